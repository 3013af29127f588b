/*
 * Shows one community question with its answers, loaded a page at a time, and passes the user's
 * actions on to QuestionDetailPresenter, whose results come back through the IQuestionDetailView
 * callbacks. initViews builds the list with the question as its header view and sets up the report
 * menu. initWorkers registers with EventBus, creates the presenter and calls loadQuestion, which
 * reads the "id" and "isPost" arguments and asks for the question detail. getQuestionDetailSuccess
 * stores the model that the follow, report and adopt handlers read, and requests the first answer
 * page; getAnswerListSuccess appends each page and keeps the next-page URL for load-more. The
 * EventBus subscribers apply changes made on other screens to the answers already shown, matching
 * them by answer id.
 */
package com.quarinor.communitynative.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.AnswerListAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.AdoptAnswerEvent;
import com.quarinor.communitynative.events.AnswerDeletedEvent;
import com.quarinor.communitynative.events.AnswerPassEvent;
import com.quarinor.communitynative.events.BrowseImageEvent;
import com.quarinor.communitynative.events.LikeAnswerEvent;
import com.quarinor.communitynative.events.QuestionDeletedEvent;
import com.quarinor.communitynative.events.ReplyAnswerEvent;
import com.quarinor.communitynative.events.ReportAnswerDeletedWithIdEvent;
import com.quarinor.communitynative.events.ReportQuestionDeletedEvent;
import com.quarinor.communitynative.events.ReportSuccessEvent;
import com.quarinor.communitynative.events.UpdateWebViewHeightEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.QuestionDetailModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.presenters.QuestionDetailPresenter;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.presenters.interfaces.IQuestionDetailView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.OptionsCircleCornerView;
import com.quarinor.communitynative.views.QuestionDetailView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionDetailFragment extends BaseFragment implements
        AnswerListAdapter.OnAnswerOptionClickListener, ILoadingView,
        IQuestionDetailView, QuestionDetailView.OnOptionClickListener {

    /**
     * Path under the public DCIM directory, ending in ZLApp/Community; it is computed once, when
     * the class loads.
     */
    private static final String PHOTO_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Community";
    private RelativeLayout mQuestionLayout;
    private SmartRefreshLayout mRefreshLayout;
    private ListView mAnswerListView;
    private RelativeLayout mInviteLayout;
    private RelativeLayout mAnswerLayout;
    private LinearLayout mOptionsLayout;
    private RelativeLayout mFailLayout;
    private RelativeLayout mDeletedLayout;
    private RelativeLayout mGuideLayout;
    private OptionsCircleCornerView mReportOptionsCircleCornerView;

    /**
     * Read again from the arguments on every loadQuestion call, including each reload tap.
     */
    private int mQuestionId;
    /**
     * When true, load-more is switched off in loadQuestion and the first-use guide appears after
     * 2000 ms instead of at once.
     */
    private boolean mIsPost;

    private AnswerListAdapter mAnswerListAdapter;
    private QuestionDetailPresenter mQuestionDetailPresenter;
    private QuestionDetailView mQuestionDetailView;
    private View mFooterView;
    /**
     * Null until the first getQuestionDetailSuccess; the follow, report, user-center and adopt
     * paths read it, so they depend on a detail having loaded.
     */
    private QuestionDetailModel mQuestionDetailModel;
    /**
     * Next answer page URL from the last page response; null or empty means the last page has
     * arrived.
     */
    private String mNextUrl;
    /**
     * Works as an in-flight flag for load-more: set true when a page request starts, and cleared
     * on success, on failure, or when there is no next URL.
     */
    private boolean mCanLoadMore = false;
    /**
     * Report labels in display order; onItemClick indexes this list by position and compares by
     * text, so its order must match the order passed to initOptions.
     */
    private List<String> mReportOptions = new ArrayList<>();
    /**
     * Footer children looked up only once the last page arrives; null before that, which the
     * AnswerPassEvent handler checks.
     */
    private TextView mNoReplyText;
    private ImageView mEndImage;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater,
            @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        return init(inflater.inflate(R.layout.fragment_question_detail, container, false));
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the register in initWorkers, so no further events reach
        // this fragment once it is destroyed.
        mQuestionDetailView.destoryView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mQuestionLayout = (RelativeLayout) view.findViewById(R.id.rl_question);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.question_layout);
        mAnswerListView = (ListView) view.findViewById(R.id.lv_answer);
        mInviteLayout = (RelativeLayout) view.findViewById(R.id.rl_invite);
        mAnswerLayout = (RelativeLayout) view.findViewById(R.id.rl_i_answer);
        mOptionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);
        mFailLayout = (RelativeLayout) view.findViewById(R.id.rl_reload);
        mDeletedLayout = (RelativeLayout) view.findViewById(R.id.rl_delete);
        mReportOptionsCircleCornerView = (OptionsCircleCornerView) view
                .findViewById(R.id.optionsview_report);
        mGuideLayout = (RelativeLayout) view.findViewById(R.id.rl_guide);
        // Because the parent is not null, View.inflate attaches the layout to that new
        // RelativeLayout and returns the wrapper, so mFooterView is the wrapper; findViewById on
        // it still reaches tv_no_reply and iv_end.
        mFooterView = View.inflate(getContext(), R.layout.layout_thread_reply,
                new RelativeLayout(getContext()));
        mTitleTextView.setText(R.string.faq);
        mRightImageView.setVisibility(View.GONE);
        // These four clicks are dispatched through onClick below by view id.
        mFailLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mAnswerLayout.setOnClickListener(this);
        mGuideLayout.setOnClickListener(this);
        initAnswerList();
        initOptions();
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Registered before the presenter is created and the first load starts, so events posted
        // while loading are not missed.
        EventBus.getDefault().register(this);
        mQuestionDetailPresenter = new QuestionDetailPresenter(this, this);
        loadQuestion();
    }

    private void initAnswerList() {
        mQuestionDetailView = new QuestionDetailView(getContext());
        mAnswerListAdapter = new AnswerListAdapter(getContext(), this);
        // The question view goes in as a list header, set before setAdapter; older Android
        // versions reject addHeaderView after an adapter is set.
        mAnswerListView.addHeaderView(mQuestionDetailView);
        mAnswerListView.setAdapter(mAnswerListAdapter);
        mAnswerListView.setDivider(null);
        mQuestionDetailView.setOnOptionClickListener(this);
    }

    private void initOptions() {
        mReportOptions.add(getResources().getString(R.string.report_navy));
        mReportOptions.add(getResources().getString(R.string.report_attack_abuse));
        mReportOptions.add(getResources().getString(R.string.report_advertisement));
        mReportOptions.add(getResources().getString(R.string.report_pornography));
        mReportOptions.add(getResources().getString(R.string.report_revolution));
        mReportOptions.add(getResources().getString(R.string.report_other));
        mReportOptions.add(getResources().getString(R.string.cancel));
        // The view shows the labels in list order and reports back a position into mReportOptions.
        mReportOptionsCircleCornerView.initOptions(mReportOptions);
        mReportOptionsCircleCornerView
                .setOnOptionItemClickListener(new OptionsCircleCornerView.OnOptionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The "other" choice opens ReportFragment for a free-text report, passing
                        // the question id and the QUESTION type ordinal; a preset label is sent
                        // straight to the presenter as the report reason.
                        String option = mReportOptions.get(position);
                        if (option.equals(getResources().getString(R.string.report_other))) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("id",
                                    mQuestionDetailModel.getId());
                            bundle.putInt("type", ReportFragment.ReportType.QUESTION.ordinal());
                            FragmentUtils.enterNewF(getActivity(), R.id.rootView, QuestionDetailFragment.this,
                                    new ReportFragment(), bundle);
                        } else {
                            mQuestionDetailPresenter
                                    .reportQuestion(mQuestionId,
                                            option);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (view.getId() == R.id.rl_reload) {
            loadQuestion();
        } else if (view.getId() == R.id.rl_invite) {
            // An empty community user name means the user has no nickname yet, so the nickname
            // screen opens instead of the invite search.
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                CommunityUmengUtil.record("FORUM_QA_INVENT_CLICK");
                Bundle bundle = new Bundle();
                // Opens the search screen in invite-expert mode for this question.
                bundle.putBoolean("from_invite_expert", true);
                bundle.putInt("question_id", mQuestionId);
                gotoCommuntiyActivity(CommunityDelegateActivity.F_SEARCH, bundle);
            }
        } else if (view.getId() == R.id.rl_i_answer) {
            // Same nickname check as for inviting: answering requires a community name first.
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                CommunityUmengUtil.record("FORUM_QA_ANSWER_CLICK");
                Bundle bundle = new Bundle();
                bundle.putInt("id", mQuestionId);
                FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new EditAnswerFragment(), bundle);
            }
        } else if (view.getId() == R.id.rl_guide) {
            mGuideLayout.setVisibility(View.GONE);
            // Persisting the dismissal makes the delayed check in getQuestionDetailSuccess keep
            // the guide hidden on later visits.
            CookieUtils.getInstance().setQuestionGuide(true);
        }
    }

    /**
     * Called at start and on every reload tap; it fetches the detail, sets up load-more for
     * non-post questions, and records a page-show analytics event carrying the question id.
     */
    private void loadQuestion() {
        Bundle bundle = getArguments();
        mIsPost = bundle.getBoolean("isPost", false);
        mQuestionId = bundle.getInt("id");
        mQuestionDetailPresenter.getQusetionDetail(mQuestionId);
        if (mIsPost) {
            // Posts get no paging here; the answer list is still requested after the detail
            // arrives.
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // Ignores further load-more swipes while a page request is in flight. For
                    // example, with the flag false and a next URL set, the first swipe sets the
                    // flag and sends the request, a second swipe before the reply does nothing,
                    // and getAnswerListSuccess or requestFail clears the flag.
                    if (!mCanLoadMore) {
                        mCanLoadMore = true;
                        // With no next page, the flag is cleared and the spinner closed at once,
                        // because no callback will arrive to do it.
                        if (TextUtils.isEmpty(mNextUrl)) {
                            mCanLoadMore = false;
                            mRefreshLayout.finishLoadmore();
                        } else {
                            mQuestionDetailPresenter.getAnswerList(mNextUrl);
                        }
                    }
                }
            });
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("QUESTION_ID", String.valueOf(mQuestionId));
        CommunityUmengUtil.record("FORUM_QA_QUESTIONPAGE_SHOW", param);
    }

    /**
     * Hides the content and shows the reload layout; tapping it calls loadQuestion again.
     */
    private void showFailLayout() {
        mFailLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.GONE);
    }

    /**
     * Uses the server message when it is non-empty and the generic network-exception text
     * otherwise, including when errorModel is null.
     */
    private void showFailReason(ErrorModel errorModel) {
        if (errorModel != null) {
            if (TextUtils.isEmpty(errorModel.getMsg())) {
                CommonUtils.showToast(getContext(), R.string.network_exception);
            } else {
                CommonUtils.showToast(getContext(), errorModel.getMsg());
            }
        } else {
            CommonUtils.showToast(getContext(), R.string.network_exception);
        }
    }

    @Override
    public void followUser() {
        // Follows the question's author, whose id comes from the loaded detail model.
        mQuestionDetailPresenter.followUser(mQuestionDetailModel.getUser().getId());
    }

    @Override
    public void reportQuestion() {
        // Opens the report menu set up in initOptions; the chosen option is handled in its
        // onItemClick.
        mReportOptionsCircleCornerView.show();
    }

    @Override
    public void goUserCenter() {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id",
                mQuestionDetailModel.getUser().getId());
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, this,
                new CommunityUserCenterFragment(), bundle);
    }

    @Override
    public void goTag(String name, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("tag_name", name);
        bundle.putInt("tag_id", id);
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, this,
                new IssueFilterFragment(), bundle);
    }

    @Override
    public void followQuestion() {
        // Unfollowing asks for confirmation first, while following happens at once and is recorded
        // for analytics. The same presenter call is used in both cases, and followQuestionSuccess
        // reports the resulting state.
        if (mQuestionDetailModel.isFollowed()) {
            CommunityDialogManager.getInstance()
                    .showConfirmDialog(getContext(), R.string.unfollow_question,
                            new ConfirmDialog.OnConfirmButtonClickListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onSure() {
                                    mQuestionDetailPresenter.followQuestion(mQuestionDetailModel.getId());
                                }
                            });
        } else {
            CommunityUmengUtil.record("FORUM_QA_QUESTION_ATTEN");
            mQuestionDetailPresenter.followQuestion(mQuestionDetailModel.getId());
        }
    }

    @Override
    public void getQuestionDetailSuccess(QuestionDetailModel model) {
        mQuestionDetailModel = model;
        // The first answer page is requested only for an open question (status 0) with an empty
        // adapter, so a re-fetch after events does not append the same answers twice.
        if (mQuestionDetailModel.getStatus() == 0 &&
                mAnswerListAdapter.getCount() == 0) {
            mQuestionDetailPresenter.getAnswerList(String.format(URIConsts.ANSWER_LIST,
                    mQuestionId));
        }
        // An answer id of 0 or more marks the question as having an adopted answer; the adapter
        // uses this together with the adopt period and ownership.
        mAnswerListAdapter.setAdopt(mQuestionDetailModel.getAnswerId() >= 0);
        mAnswerListAdapter.setInAdoptPeriod(mQuestionDetailModel.isInAdoptPeriod());
        // The current user owns the question when the author's id equals the community user id
        // stored in CookieUtils.
        mAnswerListAdapter
                .setQuestionUser(mQuestionDetailModel.getUser().getId() == CookieUtils.getInstance()
                        .getCommunityUserId());
        mAnswerListAdapter.notifyDataSetChanged();
        mFailLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        // status -3: the question has been deleted
        if (mQuestionDetailModel.getStatus() == -3) {
            mOptionsLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mDeletedLayout.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.GONE);
        } else {
            mQuestionDetailView.updateQuestion(mQuestionDetailModel, mIsPost);
            mQuestionDetailView.loadHtml(model.getBody());
            // The invite and answer options bar appears only for status 0.
            mOptionsLayout.setVisibility(mQuestionDetailModel.getStatus() == 0
                    ? View.VISIBLE : View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // The status and the guide flag are read when the runnable runs, not when it is
            // posted, so a guide dismissed during the 2000 ms post delay stays hidden.
            mGuideLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGuideLayout.setVisibility(
                            mQuestionDetailModel.getStatus()
                                    == 0
                                    && !CookieUtils.getInstance().getQuestionGuide()
                                    ? View.VISIBLE : View.GONE);
                }
            }, mIsPost ? 2000 : 0);

            // The end-of-list footer content is shown only for an open question.
            mFooterView
                    .setVisibility(mQuestionDetailModel.getStatus() == 0
                            ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void getQuestionDetailFail(ErrorModel errorModel) {
        // With a usable message only a toast is shown and the current content stays; with no
        // message the full reload layout replaces it.
        if (errorModel != null && !TextUtils.isEmpty(errorModel.getMsg())) {
            showFailReason(errorModel);
        } else {
            showFailLayout();
        }
    }

    @Override
    public void followQuestionSuccess(boolean isFollowed) {
        // Updating the model keeps followQuestion's confirm branch in step with the new state.
        mQuestionDetailModel.setFollowed(isFollowed);
        mQuestionDetailView.updateFollowQuestion(isFollowed);
    }

    @Override
    public void followUserSuccess(FollowUserModel model) {
        // Only the header's follow image changes; the loaded model's user data is left as it is.
        mQuestionDetailView.setFollowImage(model.getFollowed());
    }

    @Override
    public void getAnswerListSuccess(AnswerListModel model) {
        hideLoading();
        mCanLoadMore = false;
        mRefreshLayout.finishLoadmore();
        mNextUrl = model.getNextPageUrl();
        mAnswerListAdapter.addAnswers(model.getData());
        if (TextUtils.isEmpty(mNextUrl)) {
            mRefreshLayout.setEnableLoadmore(false);
            mAnswerListView.addFooterView(mFooterView);
            mNoReplyText = (TextView) mFooterView.findViewById(R.id.tv_no_reply);
            mEndImage = (ImageView) mFooterView.findViewById(R.id.iv_end);
            mEndImage.setVisibility(mAnswerListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            mNoReplyText.setVisibility(mAnswerListAdapter.getCount() <= 0 ?
                    View.VISIBLE : View.GONE);
            mQuestionLayout.setBackgroundColor(mAnswerListAdapter.getCount() > 0
                    ? CommunityConfig.ZLApplication.getResources().getColor(
                    R.color.bg_gray)
                    : CommunityConfig.ZLApplication.getResources().getColor(
                            R.color.white));
        } else {
            mRefreshLayout.setEnableLoadmore(true);
            // While more pages remain, the footer is removed so the end marker appears only after
            // the last page.
            mAnswerListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void likeAnswerSuccess(int position, boolean isLike) {
        // position indexes the adapter's answer list; the count is adjusted by one locally instead
        // of being re-fetched, for example 5 becomes 6 on a like and 4 on an unlike.
        AnswerListModel.Answer answer = mAnswerListAdapter.getAnswers().get(position);
        answer.setLiked(isLike);
        answer.setLikeCount(isLike ? answer.getLikeCount() + 1 : answer.getLikeCount() - 1);
        mAnswerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void reportQuestionSuccess(ReportModel model) {
        // Shows the server's message and marks the question as reported in the header.
        CommonUtils.showToast(getContext(), model.getMsg());
        mQuestionDetailView.updateReport(true);
    }

    @Override
    public void adoptAnswerSuccess(int position, AdoptModel model) {
        // Marks the answer adopted, flags the adapter, and stores the answer id in the model so
        // later detail handling sees an adopted answer.
        AnswerListModel.Answer answer = mAnswerListAdapter.getAnswers().get(position);
        answer.setAdopted(1);
        mAnswerListAdapter.setAdopt(true);
        mQuestionDetailModel.setAnswerId(answer.getId());
        mAnswerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestFail(ErrorModel errorModel) {
        // A failed page request clears the in-flight flag and closes the spinner, so the next
        // swipe can retry.
        if (mCanLoadMore) {
            mCanLoadMore = false;
            mRefreshLayout.finishLoadmore();
        }
        showFailReason(errorModel);
    }

    @Override
    public void goQuestionDeletedLayout(ErrorModel errorModel) {
        // Swaps the content for the deleted-question layout; the error details are not shown.
        mDeletedLayout.setVisibility(View.VISIBLE);
        mOptionsLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void answerDeleted(int position) {
        CommonUtils.showToast(getContext(), R.string.is_deleted);
        // Status -3 is the deleted status, the same value the question detail uses.
        mAnswerListAdapter.getAnswers().get(position).setStatus(-3);
        mAnswerListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnswerPassEvent event) {
        // Only answers to this question count: the header's answer count goes up and the answer is
        // inserted. The footer marker is refreshed only if the last page has already built it.
        if (event.getQuestionId() == mQuestionId) {
            mQuestionDetailView.addAnswerCount();
            mAnswerListAdapter.insertAnswer(event.getAnswer());
            if ( mEndImage != null && mNoReplyText != null) {
                mEndImage.setVisibility(mAnswerListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                mNoReplyText.setVisibility(mAnswerListAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
                mQuestionLayout.setBackgroundColor(mAnswerListAdapter.getCount() > 0
                        ? CommunityConfig.ZLApplication.getResources().getColor(
                        R.color.bg_gray)
                        : CommunityConfig.ZLApplication.getResources().getColor(
                                R.color.white));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportSuccessEvent event) {
        // Compares with the QUESTION type ordinal, the same value put in the report bundle in
        // initOptions.
        if (event.getType() == ReportFragment.ReportType.QUESTION.ordinal()) {
            mQuestionDetailView.updateReport(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateWebViewHeightEvent event) {
        // Compared by reference, so height events from web views on other screens are ignored.
        if (event.getWebView() == mQuestionDetailView.getWebView()) {
            mQuestionDetailView.updateWebViewHeight(event.getHeight());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AnswerDeletedEvent event) {
        // Marks the first answer with the deleted id as status -3 and stops searching.
        for (AnswerListModel.Answer answer : mAnswerListAdapter.getAnswers()) {
            if (answer.getId() == event.getAnswerId()) {
                answer.setStatus(-3);
                mAnswerListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LikeAnswerEvent event) {
        for (AnswerListModel.Answer answer : mAnswerListAdapter.getAnswers()) {
            if (event.getAnswerId() == answer.getId()) {
                answer.setLiked(event.isLiked());
                answer.setLikeCount(event.isLiked() ? answer.getLikeCount() + 1 : answer.getLikeCount() - 1);
                mAnswerListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReplyAnswerEvent event) {
        for (AnswerListModel.Answer answer : mAnswerListAdapter.getAnswers()) {
            if (event.getAnswerId() == answer.getId()) {
                answer.setCommentCount(answer.getCommentCount() + 1);
                mAnswerListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptAnswerEvent event) {
        // Mirrors adoptAnswerSuccess for adoptions made elsewhere; it only applies when the
        // event's question matches and the answer is already loaded.
        if (event.getQuestionId() == mQuestionId) {
            for (AnswerListModel.Answer answer : mAnswerListAdapter.getAnswers()) {
                if (event.getAnswerId() == answer.getId()) {
                    answer.setAdopted(1);
                    mAnswerListAdapter.setAdopt(true);
                    mQuestionDetailModel.setAnswerId(answer.getId());
                    mAnswerListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuestionDeletedEvent event) {
        mQuestionDetailPresenter.getQusetionDetail(mQuestionId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportQuestionDeletedEvent event) {
        // Same re-fetch as above, for a question removed after a report.
        mQuestionDetailPresenter.getQusetionDetail(mQuestionId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportAnswerDeletedWithIdEvent event) {
        // Marks a loaded answer deleted after a report removed it, matching by id.
        for (AnswerListModel.Answer answer : mAnswerListAdapter.getAnswers()) {
            if (answer.getId() == event.getId()) {
                answer.setStatus(-3);
                mAnswerListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BrowseImageEvent event) {
        // Opens the image browser only for images tapped in this question's web view, passing the
        // image paths and the tapped index.
        if (event.getWebView() == mQuestionDetailView.getWebView()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("frompick", false);
            bundle.putInt("position",
                    event.getPosition());
            bundle.putSerializable("list",
                    event.getPaths());
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this,
                    new ImageBrowseFragment(), bundle);
        }
    }

    @Override
    public void showLoading(int tipId) {
        // Delegates to the base fragment's loading indicator.
        loading(tipId);
    }

    @Override
    public void updateLoadingTip(int tipId) {

    }

    @Override
    public void hideLoading() {
        // Also called at the start of getAnswerListSuccess to close the indicator after a page
        // arrives.
        loaded();
    }

    @Override
    public void likeAnswer(int position, int id) {
        // The position is passed through so likeAnswerSuccess can find the same answer in the
        // adapter.
        mQuestionDetailPresenter.likeAnswer(position, id);
    }

    @Override
    public void goAnswerDetail(int position, int id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromQuestion", true);
        bundle.putInt("id", id);
        // Marks the navigation as coming from a question, so the answer detail screen knows where
        // it was opened from.
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, this,
                new AnswerDetailFragment(), bundle);
    }

    @Override
    public void adoptAnswer(int position, int id) {
        // The position lets adoptAnswerSuccess mark that same answer in the list.
        mQuestionDetailPresenter.adoptAnswer(position, id);
    }

    @Override
    public void goUserCenter(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        // Unlike goUserCenter() above, which pushes a fragment into this activity, this opens the
        // user center through the delegate activity with the given user id.
        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
    }

}
