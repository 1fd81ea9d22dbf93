package com.tappx.ads;

/**
 * Ad request describing a slot with a label, a size, a width and a height.
 */
public class AdSlotSpec extends BaseAdRequest {
    /**
     * These are plain values that are never checked. Until set, the label is null and the numbers
     * are 0. Size is stored separately from width and height.
     */
    private String label;
    private int size;
    private int width;
    private int height;
    private TrackingEvent2 trackingEvent;

    /**
     * Set label.
     * @param label label of the slot
     */
    public void setLabel(String label) { this.label = label; }

    /**
     * Set size
     * @param size size
     */
    public void setSize(int size) { this.size = size; }
    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    /**
     * Get label.
     * @return label of the slot.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Get size.
     * @return current size.
     */
    public int getSize() { return size; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * The event sent once the slot's ad has loaded.
     */
    public TrackingEvent2 getTrackingEvent() { return trackingEvent; }

    public void setTrackingEvent(TrackingEvent2 trackingEvent) { this.trackingEvent = trackingEvent; }
}
