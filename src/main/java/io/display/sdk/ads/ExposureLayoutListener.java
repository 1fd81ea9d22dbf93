/*
 * Once the container layout has been laid out, reports its size and exposure to the ad content as
 * two events and stops listening. The sizeChange event carries [width, height] in dp; the
 * exposureChange event carries a fixed 100 followed by the layout's position and size in dp.
 */
package io.display.sdk.ads;

import android.view.View;
import android.view.ViewTreeObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExposureLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ContainerReadyCallback owner;

    public ExposureLayoutListener(ContainerReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        View layout = owner.content.container.layout;

        // Without a layout nothing is reported and the listener is not removed.
        if (layout == null) {
            return;
        }
        // Removed first so these events are sent only once, whatever later layout passes follow.
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        JSONArray screenSize = new JSONArray();
        int width = owner.content.container.getDpFromPx(owner.content.container.layout.getWidth());
        int height = owner.content.container.getDpFromPx(owner.content.container.layout.getHeight());
        screenSize.put(width);
        screenSize.put(height);
        owner.content.triggerEvent("sizeChange", screenSize);

        JSONArray exposureJsonObject = new JSONArray();
        // exposed percentage, followed by the visible rectangle in dp
        exposureJsonObject.put(100);

        try {
            JSONObject exposedRectObjects = new JSONObject();
            exposedRectObjects.put("x", owner.content.container.getDpFromPx(owner.content.container.layout.getLeft()));
            exposedRectObjects.put("y", owner.content.container.getDpFromPx(owner.content.container.layout.getTop()));
            exposedRectObjects.put("width", width);
            exposedRectObjects.put("height", height);

            exposureJsonObject.put(exposedRectObjects);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        owner.content.triggerEvent("exposureChange", exposureJsonObject);
    }
}
