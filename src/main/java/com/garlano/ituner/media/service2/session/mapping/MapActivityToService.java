/*
 * Converts between the command bundles sent to the media service and playable objects.
 * toCommandBundle packs a playable's identifying metadata plus a statistics source tag. toPlayable
 * and toStatisticsOpenSource unpack them on the receiving side, and the shared mapping is
 * delegated to MapCommon.
 */
package com.garlano.ituner.media.service2.session.mapping;

import static com.garlano.ituner.media.service2.session.mapping.MapKeys.BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;

public class MapActivityToService {

	/**
	 * Passed as the duration because the sender does not know it. MapCommon stores it only for
	 * podcast episodes.
	 */
	private static final long OBJECT_DURATION_UNKNOWN = -1;

	private MapActivityToService() {}

	public static Playable toPlayable(Bundle bundle, DaoSession daoSession) {
		return MapCommon.toPlayable(bundle, daoSession);
	}

	public static String toStatisticsOpenSource(Bundle bundle) {
		String value = null;
		// A missing key leaves the result null.
		if (bundle.containsKey(BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE)) {
			value = bundle.getString(BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE);
		}
		return value;
	}

	public static Bundle toCommandBundle(Context context, Playable playable, String statisticsOpenSource) {
		MediaMetadataCompat metadata = MapCommon.toMetadata(context, playable, OBJECT_DURATION_UNKNOWN, null);
		Bundle bundle = metadata.getBundle();
		bundle.putString(BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE, statisticsOpenSource);
		return bundle;
	}

}
