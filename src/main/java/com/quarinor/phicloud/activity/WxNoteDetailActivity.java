/*
 * Sets a fixed title with a back button and puts the note text from the intent into a single text
 * view.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;

/**
 * Shows the text of a saved WeChat note (extra "wx_note").
 */
public class WxNoteDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_note_detail);
        customTitle.setCenterText(getString(R.string.wx_note_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        String note = getIntent().getStringExtra("wx_note");
        ((TextView) findViewById(R.id.tv_wx_note)).setText(TextUtils.isEmpty(note) ? getString(R.string.empty_content_info) : note);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            finish();
        }
    }
}
