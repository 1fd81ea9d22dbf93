/*
 * Holds one date per page-load mark, named after the browser's performance timing marks: from
 * navigationStart through redirect, DNS, connect, request, response and unload to the DOM events
 * and loadEventEnd. Every field is non-null, so a mark the page never reached still needs a date.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

interface WebTiming {
    val connectStart: WeplanDate
    val navigationStart: WeplanDate
    val loadEventEnd: WeplanDate
    val domLoading: WeplanDate
    val secureConnectionStart: WeplanDate
    val fetchStart: WeplanDate
    val domContentLoadedEventStart: WeplanDate
    val responseStart: WeplanDate
    val responseEnd: WeplanDate
    val domInteractive: WeplanDate
    val domainLookupEnd: WeplanDate
    val redirectStart: WeplanDate
    val requestStart: WeplanDate
    val unloadEventEnd: WeplanDate
    val unloadEventStart: WeplanDate
    val domComplete: WeplanDate
    val domainLookupStart: WeplanDate
    val loadEventStart: WeplanDate
    val domContentLoadedEventEnd: WeplanDate
    val redirectEnd: WeplanDate
    val connectEnd: WeplanDate
}
