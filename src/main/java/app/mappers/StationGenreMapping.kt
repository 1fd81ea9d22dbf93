package app.mappers

import app.list.SimpleItemWithCount
import catalog.StationGenre

/** A genre as a row of the world lists: its name and how many radios it has. */
fun StationGenre.toUiModel(): SimpleItemWithCount = SimpleItemWithCount(id, name, radios)
