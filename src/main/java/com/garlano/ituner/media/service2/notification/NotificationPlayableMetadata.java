/*
 * A read-only holder for the title, description and image URL text of a playable item, stored
 * exactly as given, including null.
 */
package com.garlano.ituner.media.service2.notification;

public class NotificationPlayableMetadata {

	private CharSequence title;
	private CharSequence description;
	private CharSequence imageUrl;

	public NotificationPlayableMetadata(CharSequence title, CharSequence description, CharSequence imageUrl) {
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	public CharSequence getDescription() {
		return description;
	}

	public CharSequence getImageUrl() {
		return imageUrl;
	}

	public CharSequence getTitle() {
		return title;
	}
}
