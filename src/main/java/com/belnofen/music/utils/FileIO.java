/*
 * Writes and reads text files on external storage, chiefly lyric files kept in a per-singer folder
 * under App.appLyricPath. writeLyricFile turns a song file name into a .lrc name, gets the folder
 * from exportFile and then writes the text. getLRC returns a whole file as one string.
 * forceDeleteDir removes a folder tree depth first.
 */
package com.belnofen.music.utils;

import android.os.Environment;

import com.belnofen.music.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileIO {
    public static File writeLyricFile(String singer, String songFileName, String text) {
        // Every ".mp3" is replaced, so "Song.mp3" becomes "Song.lrc"; the match is case-sensitive,
        // so "Song.MP3" is kept as is.
        songFileName = songFileName.replace(".mp3", ".lrc");
        // Null when storage is not mounted or the folder can't be made; nothing is written then.
        File exportFile = exportFile(App.appLyricPath + singer + File.separator, songFileName);
        if (exportFile != null) FileIO.writeFile(exportFile.getAbsolutePath(), text);
        return exportFile;
    }

    public static void writeFile(String path, String text) {
        try {
            // Overwrites any existing file; IO errors are printed and swallowed, so callers get no
            // signal of failure.
            FileWriter fw = new FileWriter(path);
            fw.write(text);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void readFile(String path) {
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr);

            // Prints each line to standard output; errors are printed and swallowed.
            while (br.ready()) {
                System.out.println(br.readLine());
            }

            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives null if the file can't be read. Every line, the last one included, gets "\n", so a
     * file holding "a", newline, "b" comes back as "a\nb\n".
     */
    public static String getLRC(String path) {
        String s = null;
        try {
            FileReader fr = new FileReader(path);

            BufferedReader br = new BufferedReader(fr);

            StringBuffer sb = new StringBuffer();

            String line;
            while ((line = br.readLine()) != null) sb.append(line + "\n");

            s = sb.toString();

            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    static public File exportFile(String dir, String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(dir);
            // mkdirs returns false both on failure and when the folder already exists, so exists()
            // tells the two apart; null is returned only if the folder is still missing.
            if (!path.mkdirs() && !path.exists()) {
                return null;
            }
            return new File(path, fileName);
        }
        return null;
    }

    /**
     * Makes sure App.appPath exists, then returns dir as a File without creating it or checking
     * that it lies inside App.appPath.
     */
    static public File exportFile(String dir) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(App.appPath);
            if (!path.mkdirs() && !path.exists()) {
                return null;
            }
            return new File(dir);
        }
        return null;
    }

    // 删除文件夹
    public static boolean forceDeleteDir(String dir) {
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.isDirectory()) || (!dirFile.exists())) {
            return false;
        }
        String[] files = dirFile.list();
        // Files are deleted directly and subfolders recursively before the folder itself, since a
        // folder can only be deleted once it is empty. Delete results are not checked, so true
        // means only that dir was an existing folder.
        for (int i = 0; i < files.length; i++) {
            String dirname = dirFile.getPath() + File.separator + files[i];
            File tempFile = new File(dirname);
            if (tempFile.isFile()) {
                tempFile.delete();
            }
            if (tempFile.isDirectory()) {
                // 递归删除——删除子目录
                forceDeleteDir(dirname);
            }
        }
        dirFile.delete();
        return true;
    }
}
