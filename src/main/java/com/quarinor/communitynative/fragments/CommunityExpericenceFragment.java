/*
 * Shows the user's experience-point history as a paged list with pull-to-refresh and load-more.
 * Each request goes through UserScorePresenter, which reports back through getUserScoreOk or
 * getUserScoreFail. The isRefreshing and isLoading flags tell those callbacks which spinner to
 * stop and whether to replace the list or append to it. A dismissible tip banner's hidden state is
 * stored through CookieUtils, and when it is hidden a 14dp spacer header is added to the list
 * instead.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.UserScoreModel;
import com.quarinor.communitynative.presenters.UserScorePresenter;
import com.quarinor.communitynative.presenters.interfaces.GetUserScoreListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.DateUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.BottomEndView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommunityExpericenceFragment extends BaseFragment implements GetUserScoreListener {
    private SmartRefreshLayout mRefreshLayout;
    private ListView mListView;
    private LinearLayout mEmptyLayout;
    private View mLineView;
    private UserAdapter adapter;
    private RelativeLayout scoreTipLayout;
    /**
     * Rows shown by UserAdapter. Only entries with a non-null rule are added, because getView
     * reads the rule without checking it.
     */
    private List<UserScoreModel.DetailInfo> data = new ArrayList<>();
    private UserScorePresenter presenter;
    private BottomEndView mBottomEndView;
    /**
     * URL of the next page from the last successful response. Null or empty means there are no
     * more pages, and load-more is then disabled.
     */
    private String nextPageUrl;
    /**
     * Both flags are set just before a request and cleared by whichever callback answers it.
     * isRefreshing also makes the next success clear the data before appending.
     */
    private boolean isLoading = false;
    private boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_experience, container, false));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        initRefreshAction();
        mActionBarRelativeLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.my_experience_value);
        mListView = (ListView) view.findViewById(R.id.listview);
        TextView emptyTipView = (TextView) view.findViewById(R.id.empty_tip);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emptyTipView.getLayoutParams();
        // Puts the empty-state text 19dp below the image; dip2px converts that value to pixels for
        // this screen.
        lp.topMargin = CommonUtils.dip2px(getContext(), 19);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_post_layout);
        ((ImageView) view.findViewById(R.id.empty)).setImageResource(R.mipmap.empty_integral);
        scoreTipLayout = (RelativeLayout) view.findViewById(R.id.experience_tip);
        view.findViewById(R.id.close).setOnClickListener(this);
        adapter = new UserAdapter();
        mListView.setAdapter(adapter);
        ((LinearLayout) view.findViewById(R.id.root)).setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
        // If the tip was dismissed earlier, the banner starts hidden and a spacer header replaces
        // it. The header uses -1 (MATCH_PARENT) for width and 14dp for height.
        if (CookieUtils.getInstance().getCommunityExperienceTipId()) {
            scoreTipLayout.setVisibility(View.GONE);
            View header = new View(getActivity());
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(-1, CommonUtils.dip2px(getContext(), 14));
            header.setLayoutParams(param);
            header.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
            mListView.addHeaderView(header);
        }
        mLineView = view.findViewById(R.id.line_px_1);
        emptyTipView.setText(R.string.no_score);
        // Created once and reused as the list footer, so getUserScoreOk can later remove the same
        // instance it added.
        mBottomEndView = new BottomEndView(getContext());
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        presenter = new UserScorePresenter(this);
        // The first load counts as a refresh, so its response goes through the
        // clear-and-finishRefresh path.
        isRefreshing = true;
        presenter.getUserScore(URIConsts.MY_CREDIT_URL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.close) {
            scoreTipLayout.setVisibility(View.GONE);
            CookieUtils.getInstance().saveCommunityExperienceTipId();
            // The spacer header is added only when rows are already loaded; with no data the empty
            // layout is showing and the list is hidden.
            if (data.size() != 0) {
                View header = new View(getActivity());
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(-1, CommonUtils.dip2px(getContext(), 14));
                header.setLayoutParams(param);
                header.setBackgroundColor(CommonUtils.getColor(R.color.reply_split));
                mListView.addHeaderView(header);
            }
        }
    }

    private void initRefreshAction() {
        //刷新动作
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                presenter.getUserScore(URIConsts.MY_CREDIT_URL);
            }
        });

        //加载动作
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // When there is no next page the spinner is stopped at once; without that call the
                // load-more indicator would keep spinning.
                if (nextPageUrl != null) {
                    isLoading = true;
                    presenter.getUserScore(nextPageUrl);
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
    }

    @Override
    public void getUserScoreOk(UserScoreModel model) {
        // Footer and load-more state are decided first from the new next-page URL. For example, an
        // empty URL shows the end footer once and disables load-more.
        nextPageUrl = model.getNextPageUrl();
        if (TextUtils.isEmpty(nextPageUrl)) {
            // The count check keeps the end footer from being added twice over several responses.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mBottomEndView);
            }
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mBottomEndView);
            }
            mRefreshLayout.setEnableLoadmore(true);
        }
        if (isLoading) {
            isLoading = false;
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            // Clearing here, before the new page is appended, makes a refresh replace the list
            // rather than duplicate it. It also makes the empty check below see only the fresh
            // result.
            data.clear();
            mRefreshLayout.finishRefresh();
        }
        // Shows the empty state only when the response has no items and nothing is kept from
        // earlier pages. For example, a refresh returning zero items clears data and lands here,
        // and notifyDataSetChanged drops the stale rows.
        if ((model.getData() == null || model.getData().size() == 0) && data.size() == 0) {
            adapter.notifyDataSetChanged();
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.GONE);
            if (CookieUtils.getInstance().getCommunityExperienceTipId()) {
                scoreTipLayout.setVisibility(View.GONE);
            } else {
                scoreTipLayout.setVisibility(View.VISIBLE);
            }
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            // If a load-more returns null data while rows already exist, this branch changes
            // nothing and the current list stays.
            if (model.getData() != null) {
                mLineView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                if (CookieUtils.getInstance().getCommunityExperienceTipId()) {
                    scoreTipLayout.setVisibility(View.GONE);
                } else {
                    scoreTipLayout.setVisibility(View.VISIBLE);
                }
                // Entries that are null or have a null rule are skipped, so a page of 10 with 2
                // such entries adds 8 rows.
                for (UserScoreModel.DetailInfo info : model.getData()) {
                    if (info != null && info.getRule() != null) {
                        data.add(info);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void getUserScoreFail(String errorMsg) {
        // On failure, rows already loaded are kept. Only the spinner that was active is stopped,
        // and the empty state appears only when nothing has been loaded yet.
        CommonUtils.showToast(getContext(), errorMsg);
        if (isLoading) {
            isLoading = false;
            mRefreshLayout.finishLoadmore();
        }
        if (isRefreshing) {
            isRefreshing = false;
            mRefreshLayout.finishRefresh();
        }
        if (data.size() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.GONE);
            mRefreshLayout.setEnableLoadmore(false);
        }
        // The banner follows the stored dismissal flag on every outcome, so a dismissed tip stays
        // hidden after errors too.
        if (CookieUtils.getInstance().getCommunityExperienceTipId()) {
            scoreTipLayout.setVisibility(View.GONE);
        } else {
            scoreTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the fragment's data list directly, so any change to data must be followed by
     * notifyDataSetChanged.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }


        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserScoreModel.DetailInfo info = data.get(position);
            Holder holder;
            // New row views are inflated once and their child views cached in a Holder tag;
            // recycled views reuse that Holder instead of searching the layout again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_experience, parent, false);
                holder = new Holder();
                holder.mRuleTextView = (TextView) convertView.findViewById(R.id.rule);
                holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time);
                holder.mScoreTextView = (TextView) convertView.findViewById(R.id.score);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.mRuleTextView.setText(String.valueOf(info.getRule().getName()));
            holder.mTimeTextView.setText(DateUtil.formatTime(info.getCreatedAt()));

            // Positive rewards get a "+" prefix and the positive color, e.g. 5 shows as "+5". Zero
            // and negative values use the negative color as-is, e.g. 0 shows as "0" and -3 as
            // "-3".
            if (info.getRule().getReward() > 0) {
                holder.mScoreTextView.setText(String.format("+%s", String.valueOf(info.getRule().getReward())));
                holder.mScoreTextView.setTextColor(CommonUtils.getColor(R.color.score_positive));
            } else {
                holder.mScoreTextView.setText(String.valueOf(info.getRule().getReward()));
                holder.mScoreTextView.setTextColor(CommonUtils.getColor(R.color.score_negative));
            }
            return convertView;
        }

        /**
         * Holds the three text views of one row so getView can refill them without calling
         * findViewById again.
         */
        class Holder {
            TextView mRuleTextView;
            TextView mTimeTextView;
            TextView mScoreTextView;
        }
    }
}
