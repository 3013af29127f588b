/*
 * Shows banner images in a pager that, with more than one banner, reports a very large page count
 * and maps each page back onto the list by modulo, so the user can keep swiping. Each page is an
 * ImageView loaded from the banner's host and path. A click on it first logs an analytics event
 * and then either opens the banner's target or passes its action to the shared FunctionDispatcher.
 * The page object is the ImageView itself, so adding, matching and removing pages all handle that
 * one view.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarinor.zlapp.advertising.FunctionDispatcher;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<BussinessBannerListGetModel.ResponseBean> banners;
    private Context context;
    /**
     * Created once in the constructor and shared by every page's click handler.
     */
    private FunctionDispatcher actionHandler;

    private static final int START_POSITION = -100;

    public BannerPagerAdapter(Context context, List<BussinessBannerListGetModel.ResponseBean> banners) {
        this.banners = banners;
        this.context = context;
        actionHandler = new FunctionDispatcher(context);
    }

    @Override
    public int getCount() {
        // A single banner gives a count of 1, so the pager cannot scroll. With two or more
        // banners, Integer.MAX_VALUE lets the user swipe on in either direction, and
        // instantiateItem folds each position back into range.
        return (banners.size() == 1) ? banners.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 banners, page 7 becomes 7 % 3 = 1, the second banner.
        position %= banners.size();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final BussinessBannerListGetModel.ResponseBean banner = banners.get(position);
        String imageUrl = String.format("%s/%s", banner.getPichost(), banner.getPic());
        ImageLoader2.loadImageWithPlaceholder(context, imageUrl, imageView, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pictureType = banner.getPictype();
                String pictureAction = banner.getPicaction();
                /** UM统计 */
                HashMap<String, String> map = new HashMap<>();
                map.put("bannerId", banner.getId());
                UMengUtils.logEvent(context, "BANNER_ADV_CLICK", map);

                HashMap<String, String> urlMap = new HashMap<>();
                urlMap.clear();
                // A "url" banner opens picaction as a target and passes along the title and the
                // share, community and thread values. A "type" banner hands picaction to the
                // dispatcher. Any other type is only logged.
                switch (pictureType) {
                    case "url":
                        if (banner.getIsShare() == 1) {
                            // For a shareable banner, the banner id is stored as the session's
                            // last URL before the target opens.
                            RouterSession.getInstance().setLastUrl(banner.getId());
                        }
                        actionHandler.openTarget(banner.getPicaction(), banner.getTitle(), banner.getIsShare(), banner
                                .getIsCommunity(), banner.getThreadId());
                        break;
                    case "type":
                        actionHandler.dispatchFunction(pictureAction);
                        break;
                    default:
                        break;
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the view it added, and destroyItem removes that
        // same object.
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returns no state, so the empty restoreState above has nothing to read back.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
