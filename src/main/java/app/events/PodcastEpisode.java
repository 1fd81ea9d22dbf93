/*
 * Represents one podcast episode built from an API Episode record, with the parent podcast's id
 * and image URL. The episode's media URL serves as the single stream source and as the equality
 * key. The publish time, given in seconds, is formatted lazily into a cached subtitle. Image URLs
 * are rewritten to ask for a 400x400 artwork size.
 */
package app.events;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.location.Coordinates;
import app.media2.MediaType;

import com.garlano.mytuner.dataprovider.api.Episode;

public class PodcastEpisode extends BaseMedia {

    /**
     * Holds the episode's media URL. getStreams plays it and equals compares on it.
     */
    public final String guid;
    public final long episodeId;
    public final String title;
    /**
     * Unix time in seconds; getSubTitle multiplies it by 1000 for java.util.Date.
     */
    public final long publishedSeconds;
    public final long podcastId;
    /**
     * Cache filled on the first getSubTitle call and reused after that, whatever location is
     * passed.
     */
    public String subTitle;
    /**
     * A medium date format in the default locale, shared by every episode.
     */
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public final String imageUrl;

    public PodcastEpisode(Episode apiEpisode, long podcastId, String podcastImgUrl) {
        this.episodeId = apiEpisode.getEpisodeId();
        this.title = apiEpisode.getTitle();
        this.publishedSeconds = apiEpisode.getParsedDate();
        this.guid = apiEpisode.getMediaUrl();
        this.podcastId = podcastId;
        this.imageUrl = podcastImgUrl;
    }

    @Override
    public List<MediaStream> getStreams() {

        // On-demand episodes always have exactly one stream, built from the media URL.
        List<MediaStream> mediaStreams = new ArrayList<>();
        StreamUrl url = new StreamUrl(guid);

        MediaStream stream = new MediaStream(url);
        mediaStreams.add(stream);
        return mediaStreams;

    }

    @Override
    public boolean isOnDemand() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two episodes are equal when their media URLs match, and they may still differ in
        // episodeId.
        return (o instanceof PodcastEpisode) && guid.equals(((PodcastEpisode) o).guid);
    }

    public long getEpisodeId() {
        return episodeId;
    }

    @Override
    public String getImageURL() {
        // Requests the 400x400 variant of the artwork
        String format = String.format(Locale.US, "%1$dx%1$db", 400);
        // For example, ".../100x100bb.jpg" matches "100x100b" and becomes ".../400x400bb.jpg". A
        // null podcast image gives "".
        return imageUrl != null ? imageUrl.replaceAll("\\d+x\\d+b", format) : "";
    }

    @Override
    public String getMediaID() {
        // For example, episode 7 of podcast 3 gives "PodcastEpisode:7/Podcast:3".
        return "PodcastEpisode:"+  episodeId + "/Podcast:" + podcastId;
    }

    @Override
    public long getObjectId() {
        return episodeId;
    }

    @Override
    public MediaType.MediaKind getSelectedEntityType() {
        return MediaType.MediaKind.PODCAST;
    }

    @Override
    public String getSubTitle(Coordinates location) {

        if (subTitle == null) {
            // For example, 1000 seconds becomes 1,000,000 ms before formatting.
            Date date = new Date(publishedSeconds * 1000L);
            subTitle = dateFormat.format(date);
        }

        return subTitle;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(episodeId).hashCode();
    }

    public long getPodcastId() {
        return podcastId;
    }
}
