/*
 * Builds a video Ad from the inline part of a parsed ad entry. createCreative walks the inline
 * creatives in order and uses the first one that offers a usable video URL. It fills the model
 * with the title, duration, image lists per orientation, a chosen image and tracking URLs. Media
 * files must be MP4 or 3GPP with a URL and a positive width and height, and the one with the
 * lowest scoreSize wins.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VideoCreativeSelector extends BaseParser {
    /**
     * The type attribute must match one of these strings exactly; any other casing or added
     * parameters are rejected.
     */
    public static final List SUPPORTED_MIME_TYPES = Arrays.asList("video/mp4", "video/3gpp");

    public VideoCreativeSelector(Context context, AdSettings settings) {
        super(context, settings);
    }

    /**
     * Builds an ad from the inline part of the entry, or returns null if there is none.
     * The inline tracking URLs are added to the given list.
     */
    public Ad createCreativeFromResponse(
            List mediaFiles, 
            AdEntry adEntry) {
        
        InLine inLine = adEntry.getInLine();
        if (inLine == null) {
            return null;
        }
        
        return createCreative(inLine, mediaFiles);
    }

    public final Ad createCreative(
            InLine inLine, 
            List mediaFiles) {
        
        List<AdExtension> impressions = inLine.getCreatives();
        for (AdExtension creative : impressions) {
            String clickThrough = pickBestMediaUrl(creative.getMediaFiles());
            // A creative with no usable media file is skipped rather than failing the whole
            // inline. If no creative qualifies, the method returns null.
            if (clickThrough == null) {
                continue;
            }
            
            Ad model = new Ad();
            model.setTitle(inLine.getTitle());
            applyCreative(creative, model);
            model.setDuration(creative.getDuration());
            model.setMediaUrl(clickThrough);
            List files = inLine.getImages();
            setOrientationMedia(model, files);
            model.setImage(selectImage(files));
            // The caller's list is extended in place and then given to the model as its tracking
            // list, so the caller also sees the added inline URLs.
            mediaFiles.addAll(inLine.getTrackingUrls());
            model.setTrackingUrls(mediaFiles);
            fillFromInLine(inLine, model);
            return model;
        }
        return null;
    }

    public final void setOrientationMedia(Ad model, List nodes) {
        setOrientationFiles(model, nodes, Orientation.LANDSCAPE);
        setOrientationFiles(model, nodes, Orientation.PORTRAIT);
    }

    public final void setOrientationFiles(Ad model, List nodes, Orientation orientation) {
        // Works on a copy, not the inline's list. At most min(size, 3) picks are tried, ending
        // early if the copy becomes empty, and null picks are dropped. Example: five images give
        // three tries, two images give two.
        List picked = new ArrayList(nodes);
        List files = new ArrayList(nodes.size());
        int limit = Math.min(picked.size(), 3);
        for (int i = limit; i > 0 && !picked.isEmpty(); --i) {
            Tracker file = pickForOrientation(picked, orientation, true);
            if (file != null) {
                files.add(file);
            }
        }
        
        if (orientation == Orientation.LANDSCAPE) {
            model.setLandscapeImages(files);
        } else if (orientation == Orientation.PORTRAIT) {
            model.setPortraitImages(files);
        }
    }
    
    /**
     * Returns the URL of the supported media file with the lowest size score, or null.
     */
    public final String pickBestMediaUrl(List nodes) {
        String clickTrough = null;
        double bestScore = Double.POSITIVE_INFINITY;
        
        // Removing rejected nodes from this copy leaves the caller's list unchanged.
        for (Iterator it = new ArrayList(nodes).iterator(); it.hasNext();) {
            Object nextNode = it.next();
            MediaFileNode node = (MediaFileNode) nextNode;
            
            String contentType = node.getType();
            String mediaUrl = node.getText();
            if (!SUPPORTED_MIME_TYPES.contains(contentType) || mediaUrl == null) {
                it.remove();
                continue;
            }
            Integer width = node.getWidth();
            Integer height = node.getHeight();
            
            // Files without a positive width and height pass the type check but can never be
            // chosen. Example: scores of 2.0 then 0.5 keep the second URL. An equal score keeps
            // the earlier URL because the comparison is strict.
            if (width != null && width > 0 && height != null && height > 0) {
                double score = scoreSize(width, height);
                if (score < bestScore) {
                    clickTrough = mediaUrl;
                    bestScore = score;
                }
            }
        }
        return clickTrough;
    }
}
