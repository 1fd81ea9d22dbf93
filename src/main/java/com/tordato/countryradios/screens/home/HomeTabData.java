/*
 * Holds one home tab's name and tab type, set once in the constructor (name first, then type) and
 * never changed; being Serializable lets it travel as an Intent or Bundle extra.
 */
package com.tordato.countryradios.screens.home;

import java.io.Serializable;

public class HomeTabData implements Serializable {
    public final String mTabType;
    public final String mName;

    public HomeTabData(String name, String tabType) {
        mName = name;
        mTabType = tabType;
    }
}
