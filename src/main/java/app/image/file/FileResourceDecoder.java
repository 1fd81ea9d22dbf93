package app.image.file;

import load.Options;
import load.ResourceDecoder;

import engine.Resource;

import java.io.File;

/**
 * A {@link ResourceDecoder} that performs no decoding and wraps the given {@link File}
 * in a {@link FileResource}.
 */
public class FileResourceDecoder implements ResourceDecoder<File, File> {
    @Override
    public boolean handles(File source, Options options) {
        return canHandleFile(source, options);
    }

    /**
     * Accepts every file without checking options, so this decoder claims any File source offered
     * to it.
     */
    public boolean canHandleFile(File source, Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return decodeFile(source, width, height, options);
    }

    /**
     * The width, height and options arguments are ignored; the file is passed through unchanged.
     */
    public Resource<File> decodeFile(File source, int width, int height, Options options) {
        return new FileResource(source);
    }
}
