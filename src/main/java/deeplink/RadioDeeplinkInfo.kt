/*
 * Result of resolving a radio deep link; radio may be null.
 */
package deeplink

import app.events.RadioItem

data class RadioDeeplinkInfo(val id: Long, val title: String, val isFavorite: Boolean, val radio: RadioItem?)
