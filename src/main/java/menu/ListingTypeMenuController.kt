/*
 * Wires the grid and list menu items to a shared select path. The constructor sets no visibility,
 * so the menu shows what its XML declares until update is called.
 */
package menu

import android.view.MenuItem

/**
 * The toolbar's grid/list toggle: of its two items only the one that switches to the other mode
 * is shown. A tap switches the mode and hands it to [onChange].
 */
class ListingTypeMenuController(private val gridItem: MenuItem, private val listItem: MenuItem) {

    var onChange: ((Boolean) -> Unit)? = null

    init {
        gridItem.setOnMenuItemClickListener { select(true) }
        listItem.setOnMenuItemClickListener { select(false) }
    }

    private fun select(isGrid: Boolean): Boolean {
        // Visibility is flipped before onChange runs. Returning true tells the menu the click is
        // handled.
        update(isGrid)
        onChange?.invoke(isGrid)
        return true
    }

    /** Shows the item for the mode not in use. */
    fun update(isGrid: Boolean) {
        gridItem.isVisible = !isGrid
        listItem.isVisible = isGrid
    }
}
