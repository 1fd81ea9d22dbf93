/*
 * Wraps a CacheDirProvider and makes sure the directory exists before returning it.
 */
package com.tappx.ads;

import java.io.File;

/**
 * Location of the request queue's cache on disk; the directory is created on first use.
 */
public class DiskCache {
    private final CacheDirProvider provider;

    public DiskCache(CacheDirProvider provider) {
        this.provider = provider;
    }

    public File getDirectory() {
        File dir = provider.getDirectory();
        if (!dir.exists()) {
            // Runs on each call while the directory is missing, and creates missing parent
            // directories too.
            dir.mkdirs();
        }
        return dir;
    }
}
