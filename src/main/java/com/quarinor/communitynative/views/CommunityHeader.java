/*
 * Builds the header of the community main page by inflating community_header into this
 * RelativeLayout and wiring its sections: an image banner, four shortcut entries, two vertical
 * post lists, a horizontal plate gallery and a horizontal issue list. Construction only sets up
 * views, adapters and click handlers, and data arrives later through setPostListData,
 * getPlateListOk, getIssueListOk and getBanerListOk. The plate, issue and banner methods copy
 * their input into the plates, issues and banners fields, which the click handlers index by
 * position, so clicks only resolve once the matching data method has run. Clicks open
 * CommunityDelegateActivity, either through gotoCommuntiyActivity with a type code and an "args"
 * bundle or through CommonUtils.gotoFragment.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.GalleryAdapter;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.IssueRewardAdapter;
import com.quarinor.communitynative.adapters.PostAdapter;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.model.BannerModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.MainPlateModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.GlideImageLoader;
import com.quarinor.communitynative.utils.RecyclerViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnBannerListener so that taps on the banner reach OnBannerClick with the index of the
 * tapped image.
 */
public class CommunityHeader extends RelativeLayout implements OnBannerListener {

    private Banner banner;
    private RelativeLayout mIssueRewardLayout;
    private RelativeLayout mPlateRecommendedLayout;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mGalleryAdapter;

    private RecyclerView mIssueRecyclerView;
    private IssueRewardAdapter mIssueAdapter;

    private RecyclerView mPostRecyclerView;
    private PostAdapter mPostAdapter;

    private RecyclerView mSecondThreePostRecyclerView;
    private PostAdapter mSecondThreePostAdapter;


    /**
     * Holds the same non-null entries, in the same order, that were last handed to mIssueAdapter,
     * so the issue click handler can index it by position; stays null until the first non-null
     * getIssueListOk.
     */
    private List<IssueModel.Data> issues;
    private ImageView moreView;

    /**
     * Holds the same non-null entries, in the same order, that were last handed to
     * mGalleryAdapter, so the gallery click handler can index it by position; stays null until the
     * first non-null getPlateListOk.
     */
    private List<MainPlateModel.Plate> plates;

    public CommunityHeader(Context context) {
        super(context);
        init(context);
    }

    public CommunityHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommunityHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Every init step looks its views up in the layout inflated here, so the inflate must come
     * first. Because inflate attaches the layout to this view, calling init again adds a second
     * copy of the layout.
     */
    public void init(Context context) {

        View view = inflate(context, R.layout.community_header, this);
        initBannerLayout(view);
        initMiddlePart(view);
        initFirstThreePosts(view);
        initPlateLayout(view);
        initSecondThreePosts(view);
        initIssueLayout(view);
    }


    private void initBannerLayout(View view) {
        initBannerHeight(view);
        banner = (Banner) view.findViewById(R.id.banner);
        // Starts with an empty image list so the banner is ready before any data arrives;
        // getBanerListOk later supplies the real images through update.
        banner.setImages(new ArrayList()).setImageLoader(new GlideImageLoader()).setOnBannerListener(this).start(); // 加载完毕后，调用显示；
    }

    private void initBannerHeight(View view) {
        // Despite its name, this value is the banner height: roughly 0.37 of the screen width,
        // truncated to an int. For example, a 1080 px wide screen gives a height of about 400 px.
        int width = (int) (CommonUtils.getScreenWidth(getContext()) * 0.37037037f);
        RelativeLayout capture_crop_layout = (RelativeLayout) view.findViewById(R.id.banner_layout);
        // The cast requires banner_layout's parent in community_header to be a LinearLayout; any
        // other parent type makes it throw ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) capture_crop_layout.getLayoutParams();
        lp.height = width;
        capture_crop_layout.setLayoutParams(lp);
    }

    @Override
    public void OnBannerClick(int i) {
        // Before the first getBanerListOk call there is nothing to map the index to, so the tap is
        // ignored.
        if (banners == null) {
            return;
        }
        BannerModel.Banner mb = banners.get(i);
        if (mb != null && !TextUtils.isEmpty(mb.getStatistic())) {
            CommunityMainPageNetManager.clickBaner(mb.getStatistic());
        }
        if (mb.getType() == 1) {
            Bundle bean = new Bundle();
            // The url must hold a decimal integer here, because Integer.parseInt throws
            // NumberFormatException for anything else.
            bean.putInt("id", Integer.parseInt(mb.getUrl()));
            bean.putBoolean("isPost", false);
            gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bean);
        } else if (mb.getType() == 0) {
            CommunityConfig.mCommunityConfigListener.showUrlResource(getContext(), mb.getUrl());
        }

    }


    /**
     * The more icon and each gallery item open plate screens. An item click reads plates at the
     * adapter position, so it relies on getPlateListOk having filled plates.
     */
    private void initPlateLayout(View view) {
        mPlateRecommendedLayout = (RelativeLayout) view.findViewById(R.id.main_page_plate_recommended);
        moreView = (ImageView) view.findViewById(R.id.more);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_PLATE_LIST);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mGalleryAdapter = new GalleryAdapter(getContext());
        mGalleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String result) {
                MainPlateModel.Plate item = plates.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("url", item.getDetailUrl());
                bundle.putInt("id",item.getId());
                bundle.putString("name",item.getName());
                // The bundle passes the plate's detail url, id and name to the plate detail
                // fragment.
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_PLATE_DETAIL,bundle);
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(mGalleryAdapter));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(0); // 横向
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Runs after the wrapping HeaderAndFooterRecyclerViewAdapter is set, so the spacer views
        // are added to a RecyclerView that already holds it.
        setHeadAndFoot(mRecyclerView);
    }

    /**
     * Wires the four shortcut entries to their screens; main_page_plate opens the same plate list
     * as the more icon in initPlateLayout.
     */
    private void initMiddlePart(View view) {
        view.findViewById(R.id.main_page_plate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_PLATE_LIST);
            }
        });

        view.findViewById(R.id.main_page_featured).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_FOLLOW_STATE);
            }
        });

        view.findViewById(R.id.main_page_ranklist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_MOST_WATCHED_LIST);
            }
        });

        view.findViewById(R.id.main_page_issue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the same analytics event as issue_more in initIssueLayout before opening
                // the issue list, so both entry points are counted together.
                CommunityUmengUtil.record("FORUM_QA_VISIT_FIRSTPAGE");
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST);
            }
        });
    }

    /**
     * The default LinearLayoutManager lays these posts out vertically. The click handler calls
     * item.getNode().getName(), so every post given to this adapter needs a non-null node.
     */
    private void initFirstThreePosts(View view) {
        mPostRecyclerView = (RecyclerView) view.findViewById(R.id.top_recyclerView);
        mPostAdapter = new PostAdapter(getContext());

        mPostAdapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data item) {
                Bundle bean = new Bundle();
                bean.putInt("id", item.getId());
                bean.putString("nodeName", item.getNode().getName());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bean);
            }
        });
        mPostRecyclerView.setAdapter(mPostAdapter);
        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Wired the same way as initFirstThreePosts but with its own adapter, so setPostListData can
     * fill the two lists separately.
     */
    private void initSecondThreePosts(View view){
        mSecondThreePostRecyclerView = (RecyclerView) view.findViewById(R.id.second_three_recyclerview);
        mSecondThreePostAdapter = new PostAdapter(getContext());

        mSecondThreePostAdapter.setOnItemClickListener(new PostAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(PostModel.Data item) {
                Bundle bean = new Bundle();
                bean.putInt("id", item.getId());
                bean.putString("nodeName", item.getNode().getName());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_THREAD_DETAIL, bean);
            }
        });
        mSecondThreePostRecyclerView.setAdapter(mSecondThreePostAdapter);
        mSecondThreePostRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    /**
     * The issue_more link and the issue list share the analytics event used in initMiddlePart. An
     * item click reads issues at the adapter position and opens the question detail screen with
     * that id.
     */
    private void initIssueLayout(View view) {
        mIssueRewardLayout = (RelativeLayout) view.findViewById(R.id.main_page_issue_reward_layout);
        view.findViewById(R.id.issue_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUmengUtil.record("FORUM_QA_VISIT_FIRSTPAGE");
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ISSUE_LIST);
            }
        });

        mIssueRecyclerView = (RecyclerView) view.findViewById(R.id.issue_recyclerView);
        mIssueAdapter = new IssueRewardAdapter(getContext());
        mIssueAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String result) {
                IssueModel.Data item = issues.get(position);
                Bundle bean = new Bundle();
                bean.putInt("id", item.getId());
                gotoCommuntiyActivity(CommunityDelegateActivity.F_QUESTION_DETAIL, bean);
            }
        });

        mIssueRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(mIssueAdapter));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(0); // 横向
        mIssueRecyclerView.setLayoutManager(mLayoutManager);
        setHeadAndFoot(mIssueRecyclerView);
    }

    /**
     * Adds blank spacer views to the horizontal lists: a 6 dp header and a 16 dp footer, both 67.7
     * dp tall. For example, at a density of 2 these come to 12 px and 32 px wide and about 135 px
     * tall.
     */
    private void setHeadAndFoot(RecyclerView recyclerView) {
        int height = CommonUtils.dip2px(getContext(), 67.7f);

        int head_width = CommonUtils.dip2px(getContext(), 6);
        int foot_width = CommonUtils.dip2px(getContext(), 16);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(head_width, height);
        ViewGroup.LayoutParams footlayoutParams = new ViewGroup.LayoutParams(foot_width, height);
        View header = new View(getContext());
        header.setLayoutParams(layoutParams);
        RecyclerViewUtils.setHeaderView(recyclerView, header);
        View footer = new View(getContext());
        footer.setLayoutParams(footlayoutParams);
        RecyclerViewUtils.setFooterView(recyclerView, footer);
    }


    /**
     * Passes the screen code as the "type" extra and the bundle as the "args" extra. If the view
     * has no context, nothing is started.
     */
    public void gotoCommuntiyActivity(int type, Bundle bean) {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), CommunityDelegateActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("args", bean);
            getContext().startActivity(intent);
        }
    }

    public void startAutoPlay() {
        // banner is assigned during construction, so this call and stopAutoPlay can be made any
        // time after the view is built.
        banner.startAutoPlay();
    }

    public void stopAutoPlay() {
        banner.stopAutoPlay();
    }

    /**
     * 热门帖子初始化
     */
    public void setPostListData(List<PostModel.Data> data, List<PostModel.Data> secondData) {
        // An empty or null first list hides the plate-recommended section and returns, leaving the
        // second list untouched. Otherwise the section is shown and the first adapter is reset. A
        // non-null secondData also shows mIssueRewardLayout and fills the second adapter; a null
        // secondData leaves both unchanged.
        if (data == null || data.size() == 0) {
            mPlateRecommendedLayout.setVisibility(View.GONE);
            return;
        }
        mPlateRecommendedLayout.setVisibility(View.VISIBLE);
        mPostAdapter.resetItems(data);

        if (secondData != null) {
            mIssueRewardLayout.setVisibility(View.VISIBLE);
            mSecondThreePostAdapter.resetItems(secondData);
        }


    }


    public void getPlateListOk(List<MainPlateModel.Plate> result) {
        // A null result keeps the current plates. Null entries are stripped so click positions
        // match the adapter. An empty or all-null result empties the adapter too.
        if (result != null) {
            // The list is created once and then cleared and refilled on later calls, so the field
            // keeps the same list object.
            if (plates == null) {
                plates = new ArrayList<>();
            }

            plates.clear();
            plates.addAll(result);
            Iterator<MainPlateModel.Plate> iterator = plates.iterator();
            while (iterator.hasNext()) {
                MainPlateModel.Plate item = iterator.next();
                if (item == null) {
                    iterator.remove();
                }
            }

            mGalleryAdapter.refreshAdpater(plates);
        }
    }

    public void getIssueListOk(List<IssueModel.Data> result) {
        // Same rules as getPlateListOk: null keeps the current issues, null entries are dropped,
        // and an empty result empties the adapter too.
        if (result != null) {
            // As with plates, the list is created once and then reused by clearing it.
            if (issues == null) {
                issues = new ArrayList<>();
            }
            issues.clear();
            issues.addAll(result);
            Iterator<IssueModel.Data> iterator = issues.iterator();
            while (iterator.hasNext()) {
                IssueModel.Data item = iterator.next();
                if (item == null) {
                    iterator.remove();
                }
            }
            mIssueAdapter.refreshAdpater(issues);

        }
    }

    /**
     * Holds only the entries that have a non-empty image, in the same order as the images list
     * given to banner.update, so OnBannerClick's index i maps to entry i. It stays null until the
     * first non-null getBanerListOk.
     */
    private List<BannerModel.Banner> banners;

    /**
     * A null result is ignored. Otherwise the entries are copied and filtered in a single pass
     * that drops null or imageless entries from banners and collects the remaining image strings,
     * which keeps both lists in step.
     */
    public void getBanerListOk(List<BannerModel.Banner> result) {
        if (result != null) {
            if (banners == null) {
                banners = new ArrayList<>();
            }

            banners.clear();
            banners.addAll(result);

            List<Object> images = new ArrayList<>();
            Iterator<BannerModel.Banner> iterator = banners.iterator();
            while (iterator.hasNext()) {
                BannerModel.Banner mb = iterator.next();
                if (mb == null || TextUtils.isEmpty(mb.getImage())) {
                    iterator.remove();
                } else {
                    images.add(mb.getImage());
                }
            }

            // When no entry has an image, the banner is updated with an empty list.
            banner.update(images);
        }
    }
}
