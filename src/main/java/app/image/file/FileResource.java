package app.image.file;

import resource.FileResourceBase;

import java.io.File;

/** Resource wrapping a {@link File}. */
public class FileResource extends FileResourceBase {
    /**
     * Wraps the given file and hands it to FileResourceBase unchanged.
     */
    public FileResource(File data) {
        super(data);
    }
}
