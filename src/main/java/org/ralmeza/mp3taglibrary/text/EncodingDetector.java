/*
 * Decodes a byte array as Big5 and GBK and, only when neither of those fits, also as UTF-8 and
 * UTF-16, keeping each decoded string with a flag for whether that encoding looks plausible.
 * setTextData stores the bytes and reruns the whole check, and the constructor goes through it
 * too, so every getter reflects the last bytes given. Big5 and GBK are judged together by
 * comparing their decodings character by character. The Unicode check runs only after both Chinese
 * encodings have been ruled out.
 */
package org.ralmeza.mp3taglibrary.text;

/**
 * 可判斷繁體中文編碼是BIG5還是UTF-8，若為簡體中文則有可能是GBK或UTF-8。另外也可能不是中文。
 */
public class EncodingDetector {

    /**
     * Results of the last check. big5 and gbk may both be true, and utf8 and utf16 stay false
     * whenever either of them is true, because checkUnicode is then skipped.
     */
    private boolean big5, gbk, utf16, utf8;
    /**
     * Decoded forms of textData; expUTF8 and expUTF16 stay empty when checkUnicode does not run.
     */
    private String expBIG5, expGBK, expUTF16, expUTF8;
    private byte[] textData;

    /**
     * 建構式。
     *
     * @param textData 編碼流
     */
    public EncodingDetector(byte[] textData) {
        this.setTextData(textData);
    }

    /**
     * 設定編碼流，若有參數為null，會將其轉為byte[0]
     *
     * @param textData
     */
    public void setTextData(byte[] textData) {
        if (textData == null) {
            this.textData = new byte[0];
        } else {
            this.textData = textData;
        }

        // Empty input decodes to two empty strings, so it reports Big5 and GBK as true and skips
        // the Unicode check.
        this.checkEncode();
    }

    /**
     * 取得編碼流
     *
     * @return
     */
    public byte[] getTextData() {
        return textData;
    }

    /**
     * 判斷編碼
     */
    private void checkEncode() {
        expBIG5 = expGBK = expUTF8 = expUTF16 = "";

        // Both Chinese encodings start as candidates and can only be struck out, while the Unicode
        // flags are set only inside checkUnicode.
        gbk = big5 = true;
        utf8 = utf16 = false;

        // Only an unsupported charset name throws here; malformed bytes are replaced during
        // decoding rather than thrown.
        try {
            expBIG5 = new String(textData, "Big5");
        } catch (Exception ex) {
            big5 = false;
        }

        try {
            expGBK = new String(textData, "GBK");
        } catch (Exception ex) {
            gbk = false;
        }

        // Decodings of different lengths rule out both encodings. When the lengths match, only
        // positions where the decodings differ are tested, so plain ASCII bytes, which decode the
        // same in both, leave both flags true.
        int bigLength = expBIG5.length(), gbkLength = expGBK.length();

        if (bigLength == gbkLength) {
            for (int i = 0; i < bigLength; i++) {
                Character bigchar, gbkchar;
                bigchar = expBIG5.charAt(i);
                gbkchar = expGBK.charAt(i);

                if (!bigchar.equals(gbkchar)) {

                    // Once both are ruled out, the rest of the text cannot change the result.
                    if (big5 == false && gbk == false) {
                        break;
                    }

                    // A differing character keeps Big5 only if it is a key of the getT2S map; GBK
                    // survives if its character is a key of either getT2S or getS2T.
                    if (big5 && !ChineseText.getT2S().containsKey(bigchar)) {
                        big5 = false;
                    }

                    if (gbk && !ChineseText.getT2S().containsKey(gbkchar) && !ChineseText.getS2T().containsKey(gbkchar)) {
                        gbk = false;
                    }
                }
            }

            if (!big5 && !gbk) {
                this.checkUnicode();
            }
        } else {
            gbk = big5 = false;
            this.checkUnicode();
        }

    }

    /**
     * UTF-8及UTF-16判斷
     */
    private void checkUnicode() {
        utf16 = utf8 = true;

        try {
            expUTF8 = new String(textData, "utf-8");
            // A decoded text containing U+E6AC or the replacement character U+FFFD, which stands
            // for bytes that are not of this encoding, rejects it; the same test applies to UTF-16.
            if (expUTF8.contains("\uE6AC") || expUTF8.contains("\uFFFD")) {
                utf8 = false;
            }
        } catch (Exception ex) {
            utf8 = false;
        }

        try {
            expUTF16 = new String(textData, "utf-16");
            if (expUTF16.contains("\uE6AC") || expUTF16.contains("\uFFFD")) {
                utf16 = false;
            }
        } catch (Exception ex) {
            utf16 = false;
        }
    }

    /**
     * 取的BIG5文字
     *
     * @return
     */
    public String getBIG5() {

        // Returned even when isBIG5 is false; the other text getters behave the same way for their
        // flags.
        return expBIG5;
    }

    /**
     * 取得GBK文字
     *
     * @return
     */
    public String getGBK() {

        return expGBK;
    }

    /**
     * 取得UTF-8文字
     *
     * @return
     */
    public String getUTF8() {

        return expUTF8;
    }

    /**
     * 取的UTF-16文字
     *
     * @return
     */
    public String getUTF16() {

        return expUTF16;
    }

    /**
     * 是否是Big5
     *
     * @return
     */
    public boolean isBIG5() {
        return big5;
    }

    /**
     * 是否是GBK
     *
     * @return
     */
    public boolean isGBK() {
        return gbk;
    }

    /**
     * 是否是UTF-8
     *
     * @return
     */
    public boolean isUTF8() {
        return utf8;
    }

    /**
     * 是否是UTF-16
     *
     * @return
     */
    public boolean isUTF16() {
        return utf16;
    }

    /**
     * 結果的回傳值。
     *
     * @return
     */
    @Override
    public String toString() {
        return "Big5: " + this.isBIG5()
                + "\nGBK: " + this.isGBK()
                + "\nUTF-8: " + this.isUTF8()
                + "\nUTF-16: " + this.isUTF16();
    }
}
