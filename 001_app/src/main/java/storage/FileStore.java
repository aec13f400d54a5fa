package storage;

import java.io.File;

/**
 * The directory where settings and reports are kept.
 */
public final class FileStore {
    public final File filesDir;

    public FileStore(File filesDir) {
        this.filesDir = filesDir;
    }
}
