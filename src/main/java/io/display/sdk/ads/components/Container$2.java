/*
 * Click listener that takes a Container and does nothing when clicked.
 */
package io.display.sdk.ads.components;

import android.view.View;

public class Container$2 implements View.OnClickListener {
    public Container$2(Container container) {
    }

    @Override
    public void onClick(View view) {
    }
}
