/*
 * Full-screen image gallery. Callers pass a list of image URLs and a start index through start.
 * onCreate reads them in initData, then initView builds a ViewPager with one fragment per URL and
 * keeps an "n/total" counter in step as pages change. Each page fragment loads its URL with Glide
 * into a zoomable view, showing a progress bar while loading and a reload button if loading fails.
 * A tap on the image closes the activity.
 */
package com.torretro.wskcss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torretro.afinal.FinalHelper;
import com.torretro.core.activity.BaseActivity;
import com.torretro.image.PhotoView;
import com.torretro.image.PhotoViewAttacher;
import com.torretro.wskcss.adapter.FragmentPagerAdapterBase;

import java.util.ArrayList;

public class ShowImageActivity extends BaseActivity {

    private TextView countView;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private FinalHelper finalHelper;

    private ArrayList<String> imageUrls;
    private int imageCount;
    /**
     * Index of the page in view: taken from the intent, then overwritten by onPageSelected each
     * time the user changes page.
     */
    private int position;

    boolean loaded = true;


    /**
     * Opens the gallery at the first image.
     */
    public static void start(Activity context, ArrayList imageUrls) {
        start(context, imageUrls, 0);
    }

    /**
     * The list goes under KEY_IMG_ARRAY and is read back with getStringArrayListExtra, so it
     * should hold strings.
     */
    public static void start(Activity context, ArrayList imageUrls, int position) {
        Intent starter = new Intent(context, ShowImageActivity.class);
        starter.putExtra("KEY_IMG_ARRAY", imageUrls);
        starter.putExtra("KEY_POSITION", position);
        context.startActivity(starter);
    }

    /**
     * indexOf returns the first matching entry; a url that is not in the list gives -1, which is
     * passed on as the start position.
     */
    public static void start(Activity context, ArrayList imageUrls, String imageUrl) {
        start(context, imageUrls, imageUrls.indexOf(imageUrl));
    }

    public void initData() {
        finalHelper = new FinalHelper(this);
        imageUrls = getIntent().getStringArrayListExtra("KEY_IMG_ARRAY");
        // Defaults to index 1 when the intent has no KEY_POSITION; each start overload sets it.
        position = getIntent().getIntExtra("KEY_POSITION", 1);
        // imageUrls is dereferenced here, so the intent must carry the list; an empty list gives a
        // count of 0.
        imageCount = imageUrls.size();
    }

    public void initView() {
        setContentView(R.layout.wskcss_activity_show_img);

        viewPager = (ViewPager) findViewById(R.id.pager);
        countView = (TextView) findViewById(R.id.tv_count);

        countView.setText(1 + "/" + imageCount);
        // The counter is hidden when there are zero or one images.
        countView.setVisibility(imageCount > 1? View.VISIBLE : View.GONE);

        // The pager's pages are platform android.app.Fragment instances, so the platform
        // FragmentManager is passed rather than a support one.
        pagerAdapter = new ImagePagerAdapter(getFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows a one-based index: selecting index 2 out of 5 images gives "3/5".
                countView.setText(((position)+1)+"/"+imageCount);
                ShowImageActivity.this.position=position;
            }


        });
        // Jumps to the requested start page only after the adapter and listener are attached.
        viewPager.setCurrentItem(position);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView reads the imageUrls and imageCount fields that initData sets.
        initData();
        initView();
        setStatusBgColor(0);
    }

    /**
     * Reads the outer activity's imageUrls, so its page count follows that list's size.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapterBase {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {

            // position runs from 0 to getCount()-1, so it indexes imageUrls directly.
            String url = imageUrls.get(position);
            // A new fragment is created for each page; the constructor keeps the url in its
            // arguments, so a fragment the framework recreates still has it.
            Fragment fragment = new ImageDetailFragment(url);

            return fragment;
        }
    }

    @SuppressLint("ValidFragment")
    public static class ImageDetailFragment extends Fragment {

        /**
         * Filled from the fragment arguments in onCreateView, not by the constructor.
         */
        private String imageUrl;

        private ProgressBar progressBar;
        private PhotoView photoView;
        private ImageView reloadView;


        /**
         * The framework uses this no-argument constructor when it re-creates the fragment.
         */
        public ImageDetailFragment() {
        }

        public ImageDetailFragment(String imageUrl) {
            Bundle args = new Bundle();
            args.putString("url", imageUrl);
            setArguments(args);
        }


        /**
         * Runs at first display and again from the reload button. Each call shows the spinner,
         * hides the reload icon and starts a new Glide request into photoView, and the listener
         * swaps the two views back when it finishes. Both callbacks return false, so Glide goes on
         * with its default handling, which on success sets the drawable on photoView.
         */
        private void loadImage() {
            progressBar.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);

            Glide.with(getActivity()).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    reloadView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                    return false;
                }
            }).into(photoView);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The url is read before loadImage below needs it.
            imageUrl = getArguments().getString("url");
            final View v = inflater.inflate(R.layout.wskcss_image_detail_fragment, container, false);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            photoView = (PhotoView) v.findViewById(R.id.image);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // A single tap anywhere on the image closes the whole gallery, not just this
                    // page.
                    getActivity().finish();
                }
            });
            reloadView = (ImageView) v.findViewById(R.id.iv_reload);

            // Called only after all three views are found, since loadImage and its callbacks touch
            // each of them.
            loadImage();

            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImage();
                }
            });
            return v;
        }
    }
}
