/*
 * Compound search header that inflates its own layout on construction and exposes the back button,
 * text field, listing toggle and settings button as properties for the screen to wire.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import com.tordato.countryradios.R

/**
 * The search screen's header: the back button, the search field, the listing type toggle and the
 * settings button.
 */
class SearchDynamicHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    val backButton: ImageButton
    val editText: EditText
    val listingType: ListingTypeView
    val btnSettings: ImageButton

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.search_dynamic_header, this, true)
        // The !! makes construction throw NullPointerException if the layout lacks any of these
        // ids, so the properties are never null.
        backButton = findViewById<ImageButton>(R.id.search_header_back)!!
        editText = findViewById<EditText>(R.id.search_header_input)!!
        listingType = findViewById<ListingTypeView>(R.id.search_header_listing_type)!!
        btnSettings = findViewById<ImageButton>(R.id.search_header_btn_settings)!!
    }
}
