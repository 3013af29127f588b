/*
 * Shows the user's feedback history as one list built from two paged sources, replies first and
 * then threads. hasMorePages marks the reply phase and turns false when replies run out, or when
 * the list still holds fewer than 15 items after a reply page; thread feedback is loaded after
 * that. Scrolling to the bottom and stopping requests the next page of whichever phase is active,
 * and loadingPage blocks overlapping requests. Both sources append to historyItems, and a tap
 * opens ThreadDetailFragment with arguments that depend on whether the item is a reply.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.fragments.ThreadDetailFragment;
import com.quarinor.zlapp.adapter.HistoryFeedbackAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.FeedbackHistoryPresenter;
import com.quarinor.zlapp.presenter.view.FeedbackHistoryView;
import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.HistoryFeedback;
import com.quarinor.zlapp.models.community.HistoryFeedbackModel;
import com.quarinor.zlapp.models.community.HistoryReplyFeedbackModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 纪录页面
 */
public class HistoryQuestionFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, FeedbackHistoryView {
    private ListView listView;
    private LinearLayout emptyLayout;
    private HistoryFeedbackAdapter historyAdapter;
    private FeedbackHistoryPresenter historyPresenter;
    /**
     * True while reply pages are being consumed; once false, scrolling pages through thread
     * feedback instead.
     */
    private boolean hasMorePages = true;
    /**
     * Set before each scroll-triggered request and cleared by every result or error callback, so
     * idle scroll events do not send duplicate requests.
     */
    private boolean loadingPage = false;
    private List<HistoryFeedback> historyItems = new ArrayList<>();
    /**
     * Latest reply and thread page responses, kept for their next_page_url.
     */
    private HistoryReplyFeedbackModel replyModel;
    private HistoryFeedbackModel feedbackModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        titleView.setText(R.string.history_record);
        listView = (ListView) view.findViewById(R.id.product_listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_history);
        historyAdapter = new HistoryFeedbackAdapter(getContext(), historyItems);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Starts with the first reply page; thread feedback is requested only once the reply phase
     * ends.
     */
    @Override
    protected void initData() {
        super.initData();
        historyPresenter = new FeedbackHistoryPresenter(this);
        historyPresenter.loadReplyFeedbacks();
    }

    /**
     * Appends thread items with isReply false. The empty view is shown only when this page and the
     * accumulated list are both empty, so a blank last page does not hide earlier items.
     */
    @Override
    public void onFeedbackHistory(HistoryFeedbackModel model) {
        loadingPage = false;
        feedbackModel = model;
        HistoryFeedbackModel.HistoryFeedbackOneModel[] data = model.getData();
        if (data.length == 0 && historyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            for (int i = 0; i < data.length; i++) {
                historyItems.add(new HistoryFeedback(data[i].getTitle(), data[i].getCreated_at(), data[i].getId(),
                        false));
            }
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty reply page ends the reply phase and moves on to threads. Otherwise the replies are
     * appended. If the list then holds fewer than 15 items (for example 6), threads are fetched
     * right away without refreshing the adapter here, and the appended replies appear when
     * onFeedbackHistory notifies it.
     */
    @Override
    public void onReplyHistory(HistoryReplyFeedbackModel model) {
        loadingPage = false;
        replyModel = model;
        HistoryReplyFeedbackModel.HistoryReplyFeedbackOneModel[] data = model.getData();
        if (data.length == 0) {
            historyPresenter.loadThreadFeedbacks();
            hasMorePages = false;
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            for (int i = 0; i < data.length; i++) {
                historyItems.add(new HistoryFeedback(data[i].getBody_snapshot(), data[i].getCreated_at(),
                        data[i].getId(), true));
            }
            if (historyItems.size() >= 15) {
                historyAdapter.notifyDataSetChanged();
            } else {
                historyPresenter.loadThreadFeedbacks();
                hasMorePages = false;
            }
        }
    }

    /**
     * Any failure switches to the empty layout and clears loadingPage, so a later scroll can send
     * a new request.
     */
    @Override
    public void onError(ErrorModel model) {
        loadingPage = false;
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        showError(model);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            default:
                break;
        }
    }

    // 每个item被点击后，通过id跳转到对应的帖子详情界面
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Replies open with a string "replyId"; threads open with an int "id" and "isPost" set to
        // false.
        if (historyItems.get(i).isReply()) {
            Bundle bundle = new Bundle();
            bundle.putString("replyId", String.valueOf(historyItems.get(i).getId()));
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ThreadDetailFragment(), bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("id", historyItems.get(i).getId());
            bundle.putBoolean("isPost", false);
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ThreadDetailFragment(), bundle);
        }

    }

    /**
     * Acts only when scrolling settles with the last row visible and no request in flight. In the
     * reply phase, a missing next page ends that phase and loads threads. In the thread phase, the
     * saved page's next url is followed until it is null.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == SCROLL_STATE_IDLE && !loadingPage
                && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
            if (hasMorePages) {
                if (replyModel.getNext_page_url() != null) {
                    loadingPage = true;
                    historyPresenter.requestReplyFeedbacks(replyModel.getNext_page_url());
                } else {
                    hasMorePages = false;
                    loadingPage = true;
                    historyPresenter.loadThreadFeedbacks();
                }
            } else if (feedbackModel != null && feedbackModel.getNext_page_url() != null) {
                loadingPage = true;
                historyPresenter.requestThreadFeedbacks(feedbackModel.getNext_page_url());
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    /**
     * A null model or an empty message falls back to the generic network toast.
     */
    private void showError(ErrorModel model) {
        if (model != null) {
            if (TextUtils.isEmpty(model.getMsg())) {
                DeviceUtils.showToast(getContext(), R.string.please_check_network);
            } else {
                DeviceUtils.showToast(getContext(), model.getMsg());
            }
        } else {
            DeviceUtils.showToast(getContext(), R.string.please_check_network);
        }
    }
}
