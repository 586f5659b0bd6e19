/*
 * Every activity extending this class gets its language set by LanguageUtil.initLanguage right
 * after the superclass onCreate.
 */
package com.belnofen.music.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belnofen.music.utils.LanguageUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.initLanguage(this);
    }

}
