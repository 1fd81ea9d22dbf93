package app.mapping

import app.list.SimpleItemWithCount
import catalog.StationCountry

/** A country as a row of the world lists: its name and how many radios it has. */
fun StationCountry.toSimpleItem(): SimpleItemWithCount = SimpleItemWithCount(id, name, radioAmount)
