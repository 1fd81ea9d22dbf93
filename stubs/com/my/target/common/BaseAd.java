// Stand-in for the myTarget SDK (not served here): the base of its ads; nothing ever loads one.
package com.my.target.common;

public abstract class BaseAd {
    public String getAdSource() {
        return null;
    }
}
