/*
 * Unpacks metadata published by the media service for the UI side: the music stream fields, the
 * episode duration and the playable itself. toMetadata forwards to MapCommon to build metadata.
 * Null metadata yields null or -1 rather than an exception.
 */
package com.garlano.ituner.media.service2.session.mapping;

import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_ALBUM_COVER;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_ARTIST;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_RAW_METADATA;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_SONG;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_OBJECT_DURATION;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;

public class MapServiceToActivity {

	public static MusicMetadata toMusicMetadata(MediaMetadataCompat metadata) {
		if (metadata == null) {
			return null;
		}
		// Each field is null when its key is absent. Metadata built without stream info therefore
		// still yields a non-null MusicMetadata whose fields are all null.
		return new MusicMetadata(
				metadata.getString(BUNDLE_EXTRA_MUSIC_ARTIST),
				metadata.getString(BUNDLE_EXTRA_MUSIC_SONG),
				metadata.getString(BUNDLE_EXTRA_MUSIC_ALBUM_COVER),
				metadata.getString(BUNDLE_EXTRA_MUSIC_RAW_METADATA)
		);
	}

	public static long toDuration(MediaMetadataCompat metadata) {
		if (metadata == null) {
			return -1L;
		}
		// -1 marks missing metadata, while a missing key gives 0, as for any radio. Episode
		// bundles built by MapActivityToService carry -1 as the unknown duration.
		return metadata.getBundle().getLong(BUNDLE_EXTRA_OBJECT_DURATION, 0);
	}

	public static MediaMetadataCompat toMetadata(Context context, Playable playable, long duration, MusicMetadata musicMetadata) {
		return MapCommon.toMetadata(context, playable, duration, musicMetadata);
	}

	public static Playable toPlayable(MediaMetadataCompat metadata, DaoSession daoSession) {
		return metadata != null ? MapCommon.toPlayable(metadata.getBundle(), daoSession) : null;
	}
}
