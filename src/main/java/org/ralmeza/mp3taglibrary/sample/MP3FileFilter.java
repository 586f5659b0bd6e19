package org.ralmeza.mp3taglibrary.sample;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the file chooser show folders and .mp3 files only.
 */
class MP3FileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".mp3");
    }

    @Override
    public String getDescription() {
        return "MP3音樂檔 (*.mp3)";
    }
}
