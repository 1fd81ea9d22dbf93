/*
 * Exposes five view ids as static fields for Java callers; each is looked up with findViewById on
 * an inflated layout.
 */
package app.ui.styles

import com.tordato.countryradios.R

/**
 * View ids inside the settings' preference dialogs and their list rows.
 */
object ViewIds {
    @JvmField val expandable_list = R.id.expandable_list
    @JvmField val progress_bar = R.id.progress_bar
    @JvmField val web_view = R.id.web_view
    @JvmField val icon = R.id.icon
    @JvmField val group_title = R.id.group_title
}
