/*
 * Hosts a WebFragment for a URL and shows a title, both passed in through start as intent extras.
 * onCreate puts the fragment in the fl_content container and sets the title on the inherited
 * tvTitle. The back key first asks the fragment to step back in its own history.
 */
package com.torretro.wskcss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torretro.core.activity.SampleBaseActivity;

public class WebViewActivity extends SampleBaseActivity {

    private WebFragment webFragment;
    private String url;
    private String title;

    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra("EXTRA_URL", url);
        starter.putExtra("EXTRA_TITLE", title);
        context.startActivity(starter);
    }

    @Override
    public View createContentView() {
        // Inflated with no parent, so the view has no layout params; they are set to match parent
        // (-1) on both axes.
        View v = getLayoutInflater().inflate(R.layout.wskcss_activity_web,null);
        v.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
        return v;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // goBack reports whether the fragment took the back step; the activity closes only when it
        // did not. webFragment is set in onCreate.
        boolean hasBack = webFragment.goBack();
        if (!hasBack)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("EXTRA_URL");
        title = getIntent().getStringExtra("EXTRA_TITLE");

        webFragment = new WebFragment(url);
        getFragmentManager().beginTransaction().replace(R.id.fl_content,webFragment).commit();

        tvTitle.setText(title);
    }
}
