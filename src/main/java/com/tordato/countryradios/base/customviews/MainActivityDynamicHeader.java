/*
 * Compound header view that inflates its own layout and exposes the settings button and
 * listing-type toggle to its owner; clicks on the search field are routed through
 * setOnSearchClickListener.
 */
package com.tordato.countryradios.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tordato.countryradios.R;

/**
 * The header above the main tabs' lists: a search field that opens the search screen, the
 * listing type toggle and the settings button.
 */
public class MainActivityDynamicHeader extends LinearLayout {
    private final View searchField;
    private final ListingTypeView listingType;
    private final ImageButton btnSettings;

    public MainActivityDynamicHeader(Context context) {
        // Used when built from code; passes no attributes.
        this(context, null);
    }

    public MainActivityDynamicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below find them; an id absent from the layout leaves its field null.
        LayoutInflater.from(context).inflate(R.layout.main_activity_dynamic_header, this, true);
        searchField = findViewById(R.id.header_search_field);
        listingType = findViewById(R.id.header_listing_type);
        btnSettings = findViewById(R.id.header_btn_settings);
    }

    public ImageButton getBtnSettings() {
        return btnSettings;
    }

    public ListingTypeView getListingType() {
        return listingType;
    }

    public void setOnSearchClickListener(View.OnClickListener listener) {
        searchField.setOnClickListener(listener);
    }
}
