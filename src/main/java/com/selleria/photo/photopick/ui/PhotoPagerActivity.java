/*
 * Shows the image list passed in the intent as swipeable full-screen pages, each a fresh ImageView
 * that Glide fills from a url or a local file. A page-change listener keeps the "current/total"
 * counter in step, and the start page comes from an extra. An optional details line is filled from
 * the info extra. The save button is shown only when its extra allows it; it copies the current
 * page's image into the save folder on a worker thread and reports the outcome with a toast on the
 * UI thread.
 */
package com.selleria.photo.photopick.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selleria.photo.R;
import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.controller.PhotoPagerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Full-screen viewer over a list of images (local paths or urls) with a "current/total" counter,
 * the photo's details and, when allowed, a save button that copies the image into the save
 * folder.
 */
public class PhotoPagerActivity extends Activity {

    /**
     * Never null after onCreate, because a missing extra becomes an empty list; the adapter, the
     * indicator and the save button all read it.
     */
    private ArrayList<String> urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selleria_activity_photo_pager);
        // The list is read once, so the pager's page count stays fixed for the life of the screen.
        urls = getIntent().getStringArrayListExtra(PhotoPagerConfig.EXTRA_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        indicator = (TextView) findViewById(R.id.tv_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, as returned by instantiateItem, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoPagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap anywhere on the image closes the viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                String url = urls.get(position);
                // Any value starting with "http", including "https", is loaded as a url;
                // everything else is treated as a file path.
                if (url.startsWith("http")) {
                    Glide.with(PhotoPagerActivity.this).load(url).into(imageView);
                } else {
                    Glide.with(PhotoPagerActivity.this).load(new File(url)).into(imageView);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view when the pager drops it, so only the pages the pager
                // keeps stay in the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The position defaults to 0; ViewPager clamps it to the page range, and the indicator
        // reads the clamped value back.
        int position = getIntent().getIntExtra(PhotoPagerConfig.EXTRA_POSITION, 0);
        pager.setCurrentItem(position);
        // For the default position 0 no page change takes place, so onPageSelected does not fire
        // and the counter is set here directly.
        showIndicator(pager.getCurrentItem());

        PhotoInfoBean info = (PhotoInfoBean) getIntent().getSerializableExtra(PhotoPagerConfig.EXTRA_INFO);
        TextView infoView = (TextView) findViewById(R.id.tv_info);
        if (info != null) {
            infoView.setText(getString(R.string.selleria_photo_info, info.getName(), info.getSize(), info.getMime(), info.getTime()));
        } else {
            infoView.setVisibility(View.GONE);
        }
        // When the save path is null, a tap on save does nothing and shows no toast.
        final String savePath = getIntent().getStringExtra(PhotoPagerConfig.EXTRA_SAVE_PATH);
        View saveView = findViewById(R.id.tv_save);
        // The save button is hidden unless the save-image extra is true; a missing extra counts as
        // false.
        saveView.setVisibility(getIntent().getBooleanExtra(PhotoPagerConfig.EXTRA_SAVE_IMAGE, false) ? View.VISIBLE : View.GONE);
        final ViewPager finalPager = pager;
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whichever page is showing at the time of the tap, not the start page.
                save(urls.get(finalPager.getCurrentItem()), savePath);
            }
        });
    }

    private void showIndicator(int position) {
        // Converts the 0-based page to a 1-based count, so page 2 of 5 shows "3/5".
        indicator.setText((position + 1) + "/" + urls.size());
    }

    /**
     * Copies the image into the folder on a worker thread; an url is fetched through Glide's cache.
     */
    private void save(final String url, final String folder) {
        if (folder == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    // get() blocks until Glide has the file in its cache, which is why this runs
                    // off the UI thread.
                    File source = url.startsWith("http")
                            ? Glide.with(getApplicationContext()).load(url).downloadOnly(-1, -1).get()
                            : new File(url);
                    File dir = new File(folder);
                    dir.mkdirs();
                    // Uses the text after the last '/' as the file name, so ".../a/b.jpg" gives
                    // "b.jpg"; a value ending in '/' gives an empty name and falls back to a
                    // time-stamped ".jpg".
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    File target = new File(dir, name.isEmpty() ? System.currentTimeMillis() + ".jpg" : name);
                    // Skips the copy when source and target are the same file, because opening the
                    // output stream first would truncate the source.
                    if (!target.getCanonicalPath().equals(source.getCanonicalPath())) {
                        copy(source, target);
                    }
                    saved = true;
                } catch (Exception e) {
                    saved = false;
                }
                final boolean ok = saved;
                // The toast must be shown on the UI thread, so the result is handed back from the
                // worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotoPagerActivity.this, getString(ok ? R.string.selleria_save_ok : R.string.selleria_save_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private static void copy(File from, File to) throws IOException {
        // Both streams are closed by try-with-resources even if a read or write throws.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
