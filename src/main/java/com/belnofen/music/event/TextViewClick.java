/*
 * Click listener that toggles a TextView between a single ellipsized line and full multi-line
 * text. Each click flips the state.
 */
package com.belnofen.music.event;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewClick implements View.OnClickListener {

    private TextView textView;

    /**
     * True while collapsed; the same value is passed to setSingleLine, so the first click always
     * expands.
     */
    boolean flag = true;

    public TextViewClick(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        if (flag) {
            flag = false;
            textView.setEllipsize(null);
            textView.setSingleLine(flag);
        } else {
            flag = true;
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(flag);
        }
    }
}
