/*
 * Maps between playable database objects and MediaMetadataCompat bundles. toMetadata writes an
 * object id and the playable's simple class name as a type tag, the podcast id and duration for
 * episodes, optional music stream fields, and the display title, artist and art keys. toPlayable
 * reads the id and type tag back and reloads the object, from the DAO for radios or from the
 * podcasts repository for episodes. Both directions depend on the key names in MapKeys and on the
 * simple class names matching.
 */
package com.garlano.ituner.media.service2.session.mapping;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST;
import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_ALBUM_COVER;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_ARTIST;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_RAW_METADATA;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_MUSIC_SONG;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_OBJECT_DURATION;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_OBJECT_ID;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_OBJECT_TYPE;
import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_PODCAST_ID;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.repositories.PodcastsRepository;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

public class MapCommon {

	/**
	 * Only the Radio and PodcastEpisode type tags are recognized, and any other name returns null.
	 * Episodes need the podcast id from the bundle, so a null bundle yields null for them.
	 */
	private static Playable loadPlayableFromDao(final long objectId, final String objectType, Bundle bundle, DaoSession daoSession) {
		Playable playable = null;
		if (objectType.equals(Radio.class.getSimpleName())) {
			playable = Radio.get(daoSession, objectId);
		} else if (objectType.equals(PodcastEpisode.class.getSimpleName())) {
			if (bundle == null) {
				return null;
			}

			// getLong returns 0 when the key is absent, so the episode lookup then runs with
			// podcast id 0.
			long podcastId = bundle.getLong(BUNDLE_EXTRA_PODCAST_ID);
			playable = PodcastsRepository.getInstance().getLocalEpisode(objectId, podcastId);
		}
		return playable;
	}

	public static MediaMetadataCompat toMetadata(Context context, Playable playable, long duration, MusicMetadata musicMetadata) {
		MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
		builder.putLong(BUNDLE_EXTRA_OBJECT_ID, playable.getObjectId());
		// For toPlayable to reload the object, this stored name must equal Radio or PodcastEpisode
		// exactly.
		builder.putString(BUNDLE_EXTRA_OBJECT_TYPE, playable.getClass().getSimpleName());
		if (playable instanceof PodcastEpisode) {
			builder.putLong(BUNDLE_EXTRA_PODCAST_ID, ((PodcastEpisode) playable).getPodcastId());
			// Duration is written only for episodes, so MapServiceToActivity.toDuration reads 0
			// for anything else.
			builder.putLong(BUNDLE_EXTRA_OBJECT_DURATION, duration);
		}

		if (musicMetadata != null) {
			builder.putString(BUNDLE_EXTRA_MUSIC_ARTIST, musicMetadata.getArtist());
			builder.putString(BUNDLE_EXTRA_MUSIC_SONG, musicMetadata.getSong());
			builder.putString(BUNDLE_EXTRA_MUSIC_ALBUM_COVER, musicMetadata.getAlbumCoverUrl());
			builder.putString(BUNDLE_EXTRA_MUSIC_RAW_METADATA, musicMetadata.getRawMetadata());
		}

		if (playable instanceof PodcastEpisode) {
			PodcastEpisode episode = (PodcastEpisode) playable;
			Podcast podcast = PodcastsRepository.getInstance().getLocalPodcast(episode.getPodcastId());
			// The empty default keeps the artist field set even when the podcast is not stored
			// locally.
			String podcastName = "";
			if (podcast != null)
				podcastName = podcast.getName();
			builder.putText(METADATA_KEY_TITLE, playable.getTitle(context));
			builder.putText(METADATA_KEY_ARTIST, podcastName);
			builder.putText(METADATA_KEY_ALBUM_ART_URI, playable.getImageURL(true));
		} else {
			// Non-episode playables get no artist key.
			builder.putText(METADATA_KEY_TITLE, playable.getTitle(context));
			builder.putText(METADATA_KEY_ALBUM_ART_URI, playable.getImageURL(true));
		}
		return builder.build();
	}

	public static Playable toPlayable(Bundle bundle, DaoSession daoSession) {
		final long objectId = bundle.getLong(BUNDLE_EXTRA_OBJECT_ID);
		final String objectType = bundle.getString(BUNDLE_EXTRA_OBJECT_TYPE);

		// Without a type tag nothing can be loaded. A missing id alone would read as 0 and still
		// go to lookup.
		if (objectType == null) {
			return null;
		}
		return loadPlayableFromDao(objectId, objectType, bundle, daoSession);
	}


}
