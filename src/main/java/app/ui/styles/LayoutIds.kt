/*
 * Exposes five layout resource ids as static fields for Java callers; each is only an id, to be
 * passed to a LayoutInflater.
 */
package app.ui.styles

import com.tordato.countryradios.R

/**
 * Layout ids of the settings' preference dialogs and their list rows.
 */
object LayoutIds {
    @JvmField val expandableListPreference = R.layout.expandable_list_preference
    @JvmField val webViewPreference = R.layout.web_view_preference
    @JvmField val list_item_image = R.layout.list_item_image
    @JvmField val list_group_title = R.layout.list_group_title
    @JvmField val list_group_empty = R.layout.list_group_empty
}
