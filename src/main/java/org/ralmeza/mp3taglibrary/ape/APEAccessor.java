package org.ralmeza.mp3taglibrary.ape;

import org.ralmeza.mp3taglibrary.Accessor;
import org.ralmeza.mp3taglibrary.MP3File;

/**
 * APEAccessor是一個抽象類別，APEv2Accessor繼承它。<br>
 * APEAccessor定義APE存取類別的相關行為。<br>
 * APE存取類別應繼承此類別。
 * @param <T> 標籤
 */
public abstract class APEAccessor<T extends APE> extends Accessor<T> {

    /**
     * 以檔案路徑生成一個標籤存取物件。
     * @param filePath 檔案路徑
     * @throws Exception 生成物件失敗
     */
    public APEAccessor(String filePath) throws Exception {
        // These constructors only hand their arguments to Accessor; APEv2Accessor supplies the
        // format-specific reading and writing by overriding initialMP3File and writeChange.
        super(filePath);
    }
    /**
     * 以MP3File類別物件生成一個標籤存取物件。
     * @param file MP3File類別物件
     * @throws Exception 生成物件失敗
     */
    public APEAccessor(MP3File file) throws Exception {
        super(file);
    }
    /**
     * 以檔案路徑生成一個標籤存取物件。
     * @param filePath 檔案路徑
     * @param fullySearch true：完全搜尋、false：搜尋一次
     * @throws Exception 生成物件失敗
     */
    public APEAccessor(String filePath, boolean fullySearch) throws Exception {
        // fullySearch is passed through unchanged; APEv2Accessor reads it as scanning backwards
        // byte by byte rather than checking one position.
        super(filePath, fullySearch);
    }
    /**
     * 以MP3File類別物件生成一個標籤存取物件。
     * @param file MP3File類別物件
     * @param fullySearch true：完全搜尋、false：搜尋一次
     * @throws Exception 生成物件失敗
     */
    public APEAccessor(MP3File file, boolean fullySearch) throws Exception {
        super(file, fullySearch);
    }
    
}
