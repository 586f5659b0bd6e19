package org.ralmeza.mp3taglibrary.sample;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the image chooser show folders and the picture files that ImageIcon can read.
 */
class ImageFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
    }

    @Override
    public String getDescription() {
        return "圖片檔 (*.jpg, *.jpeg, *.png, *.gif)";
    }
}
