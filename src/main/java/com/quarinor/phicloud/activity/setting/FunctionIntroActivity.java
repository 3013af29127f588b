/*
 * Shows a static function introduction page whose only action is a back button that closes it.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;

/**
 * Function introduction
 */
public class FunctionIntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fucction_intro);
        initViews();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.function_intro));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title's left image is wired to this handler, so any other id falls through
        // without effect.
        if (id == R.id.title_left_img) {
            finish();
        }
    }
}
