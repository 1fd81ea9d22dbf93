/*
 * Represents a playable track backed by a greenDAO row, built either from the database or field by
 * field from a network response. The public constructor creates a fresh row for the setters to
 * fill, and insertOrReplace stores it; get and convertList wrap existing rows. For playback it
 * offers one stream URL, is pausable and reports no file descriptor. Image URLs are resized on
 * request by rewriting their size token.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOTop;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Music extends Playable {
    /**
     * Both placeholders take the same argument, so height 400 formats as 400x400b.
     */
    private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
    private static final String SIZE_REGEX = "\\d+x\\d+b";

    private final GDAOTop mDbTop;

    private Music(GDAOTop dbTop) {
        mDbTop = dbTop;
    }

    /**
     * A null list gives null; null rows are dropped.
     */
    private static List<Music> convertList(List<GDAOTop> list) {
        if (list == null)
            return null;
        List<Music> res = new ArrayList<>();
        for (GDAOTop item : list) {
            if (item != null)
                res.add(new Music(item));
        }
        return res;
    }

    public static void delete(DaoSession session, long id) {
        session.getGDAOTopDao().deleteByKey(id);
    }

    public static Music get(DaoSession session, long id) {
        // An unknown row ID loads null, which becomes a null result.
        GDAOTop res = session.getGDAOTopDao().loadByRowId(id);
        return res != null ? new Music(res) : null;
    }

    /**
     * Writes the wrapped row, replacing any row with the same key.
     */
    public static void insertOrReplace(DaoSession session, Music music) {
        if (music.mDbTop != null)
            session.getGDAOTopDao().insertOrReplace(music.mDbTop);
    }



    public String getArtist() {
        return mDbTop.getArtist();
    }

    public String getCountryCode() {
        return mDbTop.getCountry_code();
    }

    public Long getId() {
        return mDbTop.getId();
    }

    public String getImage() {
        if(mDbTop != null) {
            return mDbTop.getImage_url();
        }
        return null;
    }

    @Override
    public long getObjectId() {
        // Unboxes the Long ID, so a Music whose ID was never set throws NullPointerException here.
        return getId();
    }

    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public String getImageURL(boolean tv) {
        return getImageURL(tv, 400);
    }

    @Override
    public String getImageURL(boolean tv, int height) {
        String url = getImage();
        String sizeTarget = String.format(
                Locale.US, SIZE_TARGET_FORMAT, height
        );

        // Every size token is rewritten, e.g. height 200 turns .../400x400bb.jpg into
        // .../200x200bb.jpg; no stored URL gives an empty string.
        return url != null ? url.replaceAll(SIZE_REGEX, sizeTarget) : "";
    }

    public String getName() {
        return mDbTop.getName();
    }

    @Override
    public String getSearchString() {
        // Name and artist joined by a space; a null field appears as the text null.
        return String.format("%s %s", getName(), getArtist());
    }

    public String getStreamUrl() {
        return mDbTop.getStream_url();
    }

    @Override
    public int getPlayerTypeFlags() {
        return 1;
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return getArtist();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public int getSelectedEntityType() {
        return 2;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public List<StreamWrapper> getUrls() {
        // Always one entry, wrapping the stored stream URL even when it is null or empty.
        List<StreamWrapper> urls = new ArrayList<>();

        URLWrapper urlWrapper = new URLWrapper(mDbTop.getStream_url());
        urls.add(new StreamWrapper(urlWrapper));

        return urls;
    }

    /**
     * Matches when artist and name are both equal; IDs are ignored, and a track with a null artist
     * or name never matches.
     */
    public boolean isTheSameMusic(Music music) {
        if (music == null)
            return false;

        String artist = this.getArtist();
        String title = this.getName();

        return artist != null && title != null && artist.equals(music.getArtist()) && title.equals(music.getName());
    }

    public void setArtist(String artist) {
        mDbTop.setArtist(artist);
    }

    public void setCountryCode(String country_code) {
        mDbTop.setCountry_code(country_code);
    }

    public void setId(Long id) {
        mDbTop.setId(id);
    }

    public void setImageUrl(String url) {
        mDbTop.setImage_url(url);
    }

    public void setName(String name) {
        mDbTop.setName(name);
    }

    public void setStreamUrl(String url) {
        mDbTop.setStream_url(url);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + getObjectId() + " (" + getTitle(null).toString() + " - " + getSubTitle(null).toString() + ")";
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        return null;
    }

    @Override
    public long getFileDescriptorOffset() {
        return -1;
    }

    @Override
    public long getFileDescriptorLength() {
        return -1;
    }

    @Override
    public Music getMusic() {
        return this;
    }

    /**
     * Starts from a fresh row for the setters to fill before it is stored.
     */
    public Music() {
        mDbTop = new GDAOTop();
    }
}
