/*
 * Banner kind of Placement that adds nothing beyond the id constructor.
 */
package io.display.sdk;

public class BannerPlacement extends Placement {
    public BannerPlacement(String id) {
        super(id);
    }
}
