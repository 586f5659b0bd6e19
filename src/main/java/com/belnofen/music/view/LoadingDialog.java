package com.belnofen.music.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.belnofen.core.databinding.DialogLoadingBinding;

/**
 * A spinner shown over the screen while a request runs (the layout dialog_loading).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(DialogLoadingBinding.inflate(LayoutInflater.from(context)).getRoot());
        setCancelable(false);
    }
}
