/*
 * Supplies the directory that DiskCache creates and returns for the request cache.
 */
package com.tappx.ads;

import java.io.File;

/**
 * The directory the response cache lives in.
 */
public interface CacheDirProvider {
    File getDirectory();
}
