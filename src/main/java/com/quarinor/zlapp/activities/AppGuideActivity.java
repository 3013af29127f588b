/*
 * Shows a four-page swipeable introduction that is built in code. initLayout creates a white
 * RelativeLayout holding a full-screen ViewPager, a row of page dots and a hidden enter button.
 * initPages then inflates the pages, sets up their animations and wires the pager. initPages uses
 * the views that initLayout creates, so onCreate must call them in that order. Page changes move
 * the checked dot and show the enter button only on the last page; they also replay the second
 * page's user and link animations or start the third page's rotating background.
 */
package com.quarinor.zlapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.utils.AppManager;

import java.util.ArrayList;

/**
 * Lint warning is suppressed because initPages inflates every page layout with a null parent.
 */
@SuppressLint("InflateParams")
public class AppGuideActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rootLayout;
    ViewPager viewPager;
    Button enterButton;
    /**
     * Index of the dot currently drawn as checked; onPageSelected unchecks this index before
     * storing the new position.
     */
    int currentPage;
    ArrayList<View> pages;
    /**
     * Parallel to animatedViews: entry i of this list is started on entry i of animatedViews.
     */
    ArrayList<Animation> pageAnimations;
    ArrayList<View> animatedViews;
    LinearLayout dotsLayout;
    /**
     * Replaced with a new instance each time the third page (position 2) is selected.
     */
    RotateAnimation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because initPages sets the adapter on viewPager and fills dotsLayout,
        // both created here.
        initLayout();
        initPages();
    }


    /**
     * Body is empty and super is not called, so Back does nothing on this screen; the enter
     * button's onClick opens MainActivity.
     */
    @Override
    public void onBackPressed() {

    }

    void initPages() {
        LayoutInflater inflater = LayoutInflater.from(this);

        pages = new ArrayList<View>();
        pageAnimations = new ArrayList<Animation>();
        animatedViews = new ArrayList<View>();

        View page = inflater.inflate(R.layout.layout_app_guide_page_1, null);
        pages.add(page);

        // Frame animation on the first page starts as soon as the page is inflated, not when it is
        // selected.
        AnimationDrawable routerAni = (AnimationDrawable) ((ImageView) page
                .findViewById(R.id.guide_router)).getDrawable();
        routerAni.start();

        // Slides the person image in from 2.2 of its own widths to the left to its laid-out
        // position over 1 s; setFillAfter keeps it at the end point.
        TranslateAnimation personAni = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -2.2f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        personAni.setFillAfter(true);
        personAni.setDuration(1000);
        ImageView personImg = (ImageView) page
                .findViewById(R.id.guide_page_person);
        personImg.startAnimation(personAni);

        page = inflater.inflate(R.layout.layout_app_guide_page_2, null);
        pages.add(page);

        // Move from each view's position outward by multiples of its own size. For example, entry
        // 0 ends 2.2 widths left and 2.5 heights up.
        TranslateAnimation[] expandAnis = new TranslateAnimation[4];
        expandAnis[0] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2.2f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -2.5f);
        expandAnis[1] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2f);
        expandAnis[2] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.85f);
        expandAnis[3] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2f);

        // Same shape as expandAnis but with different end offsets. Entry 0 ends 2.5 widths left
        // and 2.25 heights up.
        TranslateAnimation[] narrowAnis = new TranslateAnimation[4];
        narrowAnis[0] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2.5f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -2.25f);
        narrowAnis[1] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2.5f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -2.75f);
        narrowAnis[2] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.75f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1.85f);
        narrowAnis[3] = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.5f);

        View[] users = new View[]{page.findViewById(R.id.guide_user1),
                page.findViewById(R.id.guide_user2),
                page.findViewById(R.id.guide_user3),
                page.findViewById(R.id.guide_user4)};

        View[] links = new View[]{page.findViewById(R.id.guide_link1),
                page.findViewById(R.id.guide_link2),
                page.findViewById(R.id.guide_link3),
                page.findViewById(R.id.guide_link4)};

        // Interleaves the lists so each user view gets the bouncing 1.2 s expand and each link
        // view gets the 1 s narrow. Example: animatedViews index 3 is links[1], paired with
        // pageAnimations index 3, narrowAnis[1].
        for (int i = 0; i < narrowAnis.length; i++) {
            narrowAnis[i].setFillAfter(true);
            narrowAnis[i].setDuration(1000);

            expandAnis[i].setFillAfter(true);
            expandAnis[i].setDuration(1200);
            expandAnis[i].setInterpolator(new BounceInterpolator());

            pageAnimations.add(expandAnis[i]);
            pageAnimations.add(narrowAnis[i]);
            animatedViews.add(users[i]);
            animatedViews.add(links[i]);
        }

        // Third pager page (position 2); onPageSelected looks up guide_router and guide_page_bkg
        // in it.
        page = inflater.inflate(R.layout.layout_app_guide_page_4, null);
        pages.add(page);

        // Last page (position 3); selecting it shows the enter button and hides the dots.
        page = inflater.inflate(R.layout.layout_app_guide_page_5, null);
        pages.add(page);

        routerAni = (AnimationDrawable) ((ImageView) page
                .findViewById(R.id.guide_router)).getDrawable();
        routerAni.start();

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);

                container.addView(page);

                // A null tag on the second page lets onPageSelected replay its animations; this
                // resets it whenever that page is re-created.
                if (1 == position) {
                    page.setTag(null);
                }
                return page;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pages.get(position));
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ((ImageView) dotsLayout.getChildAt(currentPage))
                        .setImageResource(R.mipmap.banner_dot_unchecked);
                // Records the new position in currentPage so the next change unchecks the right
                // dot.
                dotsLayout.getChildAt(currentPage = position);
                ((ImageView) dotsLayout.getChildAt(currentPage))
                        .setImageResource(R.mipmap.banner_dot_checked);

                // With four pages, only position 3 counts as last.
                boolean bLast = (position == pages.size() - 1);
                enterButton.setVisibility(bLast ? View.VISIBLE : View.GONE);
                dotsLayout.setVisibility(bLast ? View.GONE : View.VISIBLE);

                if (1 == position && pageAnimations.size() > 0) {
                    // Each animatedViews entry is cleared and restarted with the animation at the
                    // same index, so the users and links slide out again on every visit while the
                    // tag stays null.
                    if (null == pages.get(1).getTag()) {
                        int index = 0;
                        for (View view : animatedViews) {
                            view.clearAnimation();
                            view.startAnimation(pageAnimations.get(index++));
                        }
                    }
                } else if (2 == position) {
                    View page = pages.get(position);

                    AnimationDrawable routerAni = (AnimationDrawable) ((ImageView) page
                            .findViewById(R.id.guide_router)).getDrawable();
                    routerAni.start();

                    ImageView nptBkg = (ImageView) page
                            .findViewById(R.id.guide_page_bkg);

                    // One full turn about the view's centre every 6 s, at constant speed because
                    // of the linear interpolator, repeating without end.
                    rotateAnimation = new RotateAnimation(0, 359,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(6000);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation
                            .setRepeatCount(RotateAnimation.INFINITE);
                    // Drops any rotation from an earlier visit before the new instance is
                    // attached.
                    nptBkg.clearAnimation();
                    nptBkg.setAnimation(rotateAnimation);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // One dot per page, each with 3 dp margins on both sides, so neighbouring dots sit 6 dp
        // apart.
        int nNumOfDots = pages.size();
        int nSpace = ToastUtils.dpToPx(this, 3.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clears the row so that calling this method again cannot add a second set of dots.
        dotsLayout.removeAllViews();
        params.setMargins(nSpace, 0, nSpace, 0);
        for (int i = 0; i < nNumOfDots; ++i) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.mipmap.banner_dot_unchecked);
            dotsLayout.addView(dot, params);
        }
        // The pager opens on page 0, so dot 0 starts checked and currentPage starts at 0.
        dotsLayout.getChildAt(currentPage = 0);
        ((ImageView) dotsLayout.getChildAt(currentPage))
                .setImageResource(R.mipmap.banner_dot_checked);
    }

    void initLayout() {
        rootLayout = new RelativeLayout(this);
        viewPager = new ViewPager(this);
        dotsLayout = new LinearLayout(this);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The dot row is centred horizontally, 50 dp above the bottom edge.
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp1.bottomMargin = ToastUtils.dpToPx(this, 50.0f);
        // Added before the dots and button, so those are drawn over the pager.
        rootLayout.addView(viewPager, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(dotsLayout, lp1);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

		/*EnterButton*/
        enterButton = new Button(this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The enter button spans the width less 30 dp on each side and reuses the dots' bottom
        // margin, so it takes the dots' place on the last page.
        lp2.setMargins(ToastUtils.dpToPx(this, 30.0f), 0,
                ToastUtils.dpToPx(this, 30.0f), lp1.bottomMargin);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.addView(enterButton, lp2);
        // Hidden until onPageSelected reaches the last page.
        enterButton.setVisibility(View.GONE);
        enterButton.setText(R.string.enter);
        enterButton.setTextColor(getResources().getColor(R.color.blue));
        enterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wireframe));
        enterButton.setOnClickListener(this);


        this.setContentView(rootLayout);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class's own teardown whenever this screen is destroyed.
        AppManager.getInstance().clear();
    }
}
