/*
 * Runnable that calls Container.reveal again with the caller's delay, so a layout not yet on
 * screen is rechecked at that same interval.
 */
package io.display.sdk.ads.components;

public class Container$6 implements Runnable {
	public final Container container;
	public final int visibilityDelay;

	public Container$6(Container container, int visibilityDelay) {
		this.container = container;
		this.visibilityDelay = visibilityDelay;
	}

	@Override
	public void run() {
		Container.reveal(container, visibilityDelay);
	}
}
