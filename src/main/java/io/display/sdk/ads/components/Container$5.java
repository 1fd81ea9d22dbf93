/*
 * Runnable that calls Container.reveal on its container with a fixed 1500 ms retry delay.
 */
package io.display.sdk.ads.components;

public class Container$5 implements Runnable {
	public final Container container;

	public Container$5(Container container) {
		this.container = container;
	}

	@Override
	public void run() {
		Container.reveal(container, 1500);
	}
}
