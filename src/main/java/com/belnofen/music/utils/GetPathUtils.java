package com.belnofen.music.utils;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.fragment.app.FragmentActivity;

public class GetPathUtils {

    /**
     * The folder that a document tree picked with ACTION_OPEN_DOCUMENT_TREE names.
     */
    public static String getDirectoryPathFromUri(FragmentActivity activity, Uri treeUri) {
        return GetFilePathUtil.getStoragePath(DocumentsContract.getTreeDocumentId(treeUri));
    }
}
