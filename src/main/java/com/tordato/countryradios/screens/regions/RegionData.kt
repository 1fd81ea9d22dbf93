/*
 * Immutable region record whose @JvmField values are plain Java fields, with no getters.
 */
package com.tordato.countryradios.screens.regions

class RegionData(@JvmField val id:Long, @JvmField val name:String, @JvmField val stationsCount:Long)
