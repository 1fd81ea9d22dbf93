/*
 * Describes one verification script resource: an id, its URL, a MIME type and a codec, plus
 * optional parameters that can be set after construction. The Builder collects the fields as
 * strings and converts the URL only in build.
 */
package com.tappx.ads;

import java.io.Serializable;
import java.net.URL;

public class VerificationResource implements Serializable {
    private final String id;
    private final URL url;
    private final String mimeType;
    private final String codec;
    /**
     * The only mutable field; the Builder never sets it, so it stays null until setParameters is
     * called.
     */
    private String parameters;

    public VerificationResource(String id, URL url, String mimeType, String codec) {
        this.id = id;
        this.url = url;
        this.mimeType = mimeType;
        this.codec = codec;
    }

    /**
     * The verification parameters handed to the vendor's script, or null.
     */
    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public URL getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public static class Builder {
        private String id;
        private String url;
        private String mimeType;
        private String codec;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setCodec(String codec) {
            this.codec = codec;
            return this;
        }

        /**
         * Returns null instead of throwing when building the URL fails, for example for a
         * malformed URL string, so callers must check the result.
         */
        public VerificationResource build() {
            try {
                return new VerificationResource(id, new URL(url), mimeType, codec);
            } catch (Exception ignored) {
                return null;
            }
        }
    }
}
