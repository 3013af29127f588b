/*
 * Shows a swipeable feature guide. Four fragments are put into a list that backs a pager adapter,
 * and a page-change listener keeps the dot indicator on the selected page. onCreate inflates the
 * layout before initViews looks up the pager and dots. initViews must run before initData, which
 * uses both. When the activity is destroyed, a preference flag records that the guide was shown,
 * and the back key is swallowed throughout.
 */
package com.quarinor.zlapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.fragments.GuideFifthFragment;
import com.quarinor.zlapp.fragments.GuideFirstFragment;
import com.quarinor.zlapp.fragments.GuideSecondFragment;
import com.quarinor.zlapp.fragments.GuideThirdFragment;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.views.GuideDotsView;

import java.util.ArrayList;
import java.util.List;

public class AppFeatureGuideActivity extends BaseActivity {

    /**
     * The adapter reads pages from this list by position, so list order is page order: index 0
     * holds GuideFirstFragment and index 3 holds GuideFifthFragment.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private ViewPager viewPager;

    private boolean needRefresh;
    private GuideDotsView guideDotsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        this.needRefresh = true;
        setStatusBarStyle(false);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.vp);
        guideDotsView = (GuideDotsView) findViewById(R.id.gdv);
    }

    @Override
    protected void initData() {
        super.initData();
        // Cleared first so that a repeated initData call rebuilds the four pages instead of
        // appending a second set after them.
        fragments.clear();
        fragments.add(new GuideFirstFragment());
        fragments.add(new GuideSecondFragment());
        fragments.add(new GuideThirdFragment());
        fragments.add(new GuideFifthFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page selection moves the indicator; scroll offsets and scroll-state changes
                // are ignored by the empty callbacks below.
                guideDotsView.setCurrentIndex(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written in onDestroy, so the flag is set whenever the activity is torn down, not only
        // after the last page is reached.
        AppPreferences.getInstance().setAppGuideV720(true);
    }

    /**
     * Empty with no super call, so the back key never closes the guide.
     */
    @Override
    public void onBackPressed() {
    }
}
