package com.belnofen.music.object;

import java.io.File;

/**
 * A row of the file manager. The rows named "b1" and "b2" are the back-to-root and up-one-level
 * rows.
 */
public class FileInfo {
    public String name;
    public String path;
    public File file;

    public FileInfo(String name, String path) {
        this(name, path, new File(path));
    }

    public FileInfo(String name, String path, File file) {
        this.name = name;
        this.path = path;
        this.file = file;
    }
}
