/*
 * Key names shared by the mapping classes for values carried in metadata and command bundles.
 * Writers and readers both use these constants, so a rename changes the key on both sides at once.
 */
package com.garlano.ituner.media.service2.session.mapping;

public class MapKeys {

	private MapKeys() {}

	public static final String BUNDLE_EXTRA_OBJECT_DURATION = "EXTRA_OBJECT_DURATION";
	public static final String BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE = "EXTRA_STATISTICS_OPEN_SOURCE";
	public static final String BUNDLE_EXTRA_OBJECT_ID = "EXTRA_OBJECT_ID";
	public static final String BUNDLE_EXTRA_OBJECT_TYPE = "EXTRA_OBJECT_TYPE";
	public static final String BUNDLE_EXTRA_PODCAST_ID = "EXTRA_PODCAST_ID";

	/**
	 * Music keys are filled only when stream metadata is passed to MapCommon.toMetadata.
	 */
	public static final String BUNDLE_EXTRA_MUSIC_ARTIST = "EXTRA_MUSIC_ARTIST";
	public static final String BUNDLE_EXTRA_MUSIC_SONG = "EXTRA_MUSIC_SONG";
	public static final String BUNDLE_EXTRA_MUSIC_ALBUM_COVER = "EXTRA_MUSIC_ALBUM_COVER";
	public static final String BUNDLE_EXTRA_MUSIC_RAW_METADATA = "EXTRA_MUSIC_RAW_METADATA";

}
