/*
 * Shows one community answer with its paged reply list, and handles liking, adopting, following,
 * reporting and replying to it. On start it registers on the event bus and asks
 * AnswerDetailPresenter for the answer detail. Each detail success then requests the first reply
 * page, and later pages follow mNextUrl through the load-more listener. Presenter results come
 * back through the IAnswerDetailView callbacks, which switch between the content, reload and
 * deleted layouts and update the reply adapter. Picked reply photos are compressed (GIFs are not),
 * collected by pick index in uploadPhotos, and handed to ReplyView in pick order by mHandler.
 */
package com.quarinor.communitynative.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.CompressListener;
import app.image.ImageCompressor;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.AnswerReplyListAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.AdoptAnswerEvent;
import com.quarinor.communitynative.events.AnswerDeletedEvent;
import com.quarinor.communitynative.events.BrowseImageEvent;
import com.quarinor.communitynative.events.DeleteFaceOrTextEvent;
import com.quarinor.communitynative.events.LikeAnswerEvent;
import com.quarinor.communitynative.events.QuestionDeletedEvent;
import com.quarinor.communitynative.events.ReplyAnswerEvent;
import com.quarinor.communitynative.events.ReportAnswerDeletedEvent;
import com.quarinor.communitynative.events.ReportAnswerDeletedWithIdEvent;
import com.quarinor.communitynative.events.ReportQuestionDeletedEvent;
import com.quarinor.communitynative.events.ReportReplyDeletedEvent;
import com.quarinor.communitynative.events.ReportSuccessEvent;
import com.quarinor.communitynative.events.UpdateWebViewHeightEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.events.UserCenterEvent;
import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerDetailModel;
import com.quarinor.communitynative.model.AnswerReplyListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.model.LikeAnswerModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.presenters.AnswerDetailPresenter;
import com.quarinor.communitynative.presenters.interfaces.IAnswerDetailView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.AnswerDetailView;
import com.quarinor.communitynative.views.OptionsCircleCornerView;
import com.quarinor.communitynative.views.ReplyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for AnswerDetailPresenter and as the click listener for the header view, the
 * reply adapter and ReplyView submissions, so user actions and network results work on the same
 * shared fields.
 */
public class AnswerDetailFragment extends BaseFragment implements AnswerReplyListAdapter
        .OnOptionClickListener, IAnswerDetailView, ILoadingView, AnswerDetailView
        .OnOptionClickListener, ReplyView.OnSubmitReplyListener {

    /**
     * Target folder for compressed reply photos: a Community subfolder under the public DCIM
     * directory. It is computed once when the class loads, and insertImage creates it if it is
     * missing.
     */
    private static final String PHOTO_PATH = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
            File.separator + "ZLApp" + File.separator + "Community";
    /**
     * True while a reply page request is in flight. The load-more listener ignores repeated
     * triggers until getAnswerReplyListSuccess or getAnswerReplyListFail resets it.
     */
    private boolean mIsLoadMore = false;
    /**
     * Read from the fromQuestion argument. It is passed to AnswerDetailView.updateData, and
     * questionDeleted uses it to decide whether to close this screen or show the deleted layout.
     */
    private boolean mIsFromQuestion;
    private boolean isReportAnswer; // 是否是举报回答，false表示是举报回复
    private int mAnswerId;
    /**
     * URL of the next reply page, taken from the last response. Empty or null means there are no
     * more pages, which disables load-more and adds the footer.
     */
    private String mNextUrl;
    private LinearLayout mOptionsLayout;
    private SmartRefreshLayout mRefreshLayout;
    private ReplyView mReplyView;
    private ListView mReplyListView;
    private RelativeLayout mAnswerLayout;
    /**
     * Set on each detail success. The like, follow, report, adopt, user-center and submit actions
     * all read it, so they need a detail to have loaded first.
     */
    private AnswerDetailModel mAnswerDetailModel;
    private AnswerDetailPresenter mAnswerDetailPresenter;
    private AnswerReplyListAdapter mAnswerReplyListAdapter;
    private AnswerDetailView mAnswerDetailView;
    private AnswerReplyListModel.AnswerReply mAnswerReply; // 当前的回复对象
    private ImageView mReplyImageView, mLikedImageView, mEndImageView;
    private TextView mReplyCountTextView, mLikedCountTextView, mNoReplyTextView;
    private RelativeLayout mFailLayout, mDeletedLayout;
    private OptionsCircleCornerView mReportOptionsCircleCornerView, mReplyOptionsCircleCornerView;
    private List<String> mReportOptions = new ArrayList<>(); // 举报的选项
    private List<String> mReplyOptions = new ArrayList<>(); // 评论和举报的选项
    private List<ImageItem> mImageItemList;//需要上传的图片列表，此时还未上传
    //以（key，value）的形式存储要上传的图片，需要按照原先选择的顺序,key从0-8记录上传图片的index，value记录图片的绝对路径
    private Map<Integer, String> uploadPhotos = new HashMap<>();

    /**
     * Set when photos arrive and cleared once the delayed runnable has dispatched them. A runnable
     * that finds it false does nothing.
     */
    private boolean needInsertPhoto = false;
    /**
     * Limits the network-exception toast from showFailLayout to one per fragment instance.
     */
    private boolean needShowNoNetWork = true;
    /**
     * Draft text of a top-level reply, stored through saveReplyData and offered again on the next
     * reply tap. It is reset only after a successful top-level reply.
     */
    private CharSequence saveText = null;
    /**
     * Rebuilds the ordered photo list once uploadPhotos holds an entry for every picked image.
     */
    private Handler mHandler;
    /**
     * Image paths of the same draft. saveReplyData replaces the list, and it is cleared together
     * with saveText.
     */
    private List<String> savePaths = new ArrayList<>();
    /**
     * Reply list footer. The end icon and the no-reply text inside it are looked up only when the
     * last reply page arrives.
     */
    private View mFooterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager attaches the returned
        // view itself.
        return init(inflater.inflate(R.layout.fragment_answer_detail, container, false));
    }

    @Override
    protected void initViews(View view) {
        // Called first because mRightImageView, mTitleTextView and the back button used below are
        // not assigned in this class.
        super.initViews(view);
        mReplyOptionsCircleCornerView = (OptionsCircleCornerView) view.findViewById(R.id
                .optionsview_reply);
        mReportOptionsCircleCornerView = (OptionsCircleCornerView) view.findViewById(R.id
                .optionsview_report);
        mReplyListView = (ListView) view.findViewById(R.id.lv_reply);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.reply_layout);
        mReplyView = (ReplyView) view.findViewById(R.id.replyview);
        mAnswerLayout = (RelativeLayout) view.findViewById(R.id.rl_answer);
        mDeletedLayout = (RelativeLayout) view.findViewById(R.id.rl_delete);
        mReplyImageView = (ImageView) view.findViewById(R.id.iv_thread_reply);
        mLikedImageView = (ImageView) view.findViewById(R.id.iv_thread_liked);
        mReplyCountTextView = (TextView) view.findViewById(R.id.tv_reply_count);
        mLikedCountTextView = (TextView) view.findViewById(R.id.tv_thread_liked_count);
        mOptionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);
        mFailLayout = (RelativeLayout) view.findViewById(R.id.rl_reload);
        // View.inflate with a non-null root attaches the layout to that root and returns the root.
        // mFooterView is therefore the new RelativeLayout wrapping layout_thread_reply, and
        // findViewById on it still reaches the inner views.
        mFooterView = View.inflate(getContext(), R.layout.layout_thread_reply, new
                RelativeLayout(getContext()));

        // initListView creates mAnswerDetailView here. The bus handlers, getAnswerDetailSuccess
        // and onDestroy all dereference it later.
        initOptions();
        initListView();
        // The right-hand title button stays hidden on this screen, and the deleted and failure
        // paths hide it again.
        mRightImageView.setVisibility(View.GONE);
        mReplyView.setCurrentFragment(this);
        // Each of these views routes its clicks to onClick, which dispatches on the view id.
        mReplyImageView.setOnClickListener(this);
        mLikedImageView.setOnClickListener(this);
        mReplyView.setOnSubmitReplyListener(this);
        mRightImageView.setOnClickListener(this);
        mFailLayout.setOnClickListener(this);
        // ReplyView starts with its photo control hidden.
        mReplyView.hidePhoto();
        mTitleTextView.setText(R.string.answer);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Registered here and unregistered in onDestroy, so every @Subscribe handler below is live
        // between those two calls.
        EventBus.getDefault().register(this);
        // The presenter receives this fragment both as IAnswerDetailView and as ILoadingView.
        mAnswerDetailPresenter = new AnswerDetailPresenter(this, this);
        // getAnswerDetailSuccess does not hide this indicator. It goes away when the first reply
        // page succeeds or fails, or when the detail request fails.
        showLoading(R.string.loading);
        loadAnswer();
        // A Handler created without a Looper binds to the looper of the thread running
        // initWorkers. Messages carry no data; each one only triggers the completeness check
        // below.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Waits until every picked image has an entry. With three picks, the first two
                // messages do nothing and the third inserts all three.
                if (uploadPhotos.size() == mImageItemList.size()) {
                    List<String> setImgs = new ArrayList<>();
                    // Reads keys 0 to size-1, so ReplyView receives the images in the order they
                    // were picked, whatever order the compressions finished in.
                    for (int i = 0; i < uploadPhotos.size(); i++) {
                        setImgs.add(uploadPhotos.get(i));
                    }
                    mReplyView.insertCameraPhoto(setImgs);
                    // Cleared so the next batch starts counting from zero.
                    uploadPhotos.clear();
                }
            }
        };
    }

    /**
     * 加载回答详情数据.
     */
    private void loadAnswer() {
        // Re-read on every call, including after a reload tap, so the arguments must carry
        // fromQuestion and id.
        final Bundle bundle = getArguments();
        mIsFromQuestion = bundle.getBoolean("fromQuestion", false);
        mAnswerId = bundle.getInt("id");

        // 加载更多监听
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (!mIsLoadMore) {
                    mIsLoadMore = true;
                    // With no next page, the guard is released and the spinner stopped at once
                    // instead of sending a request.
                    if (TextUtils.isEmpty(mNextUrl)) {
                        mIsLoadMore = false;
                        mRefreshLayout.finishLoadmore();
                        return;
                    }
                    mAnswerDetailPresenter.getAnswerReplyList(mNextUrl);
                }
            }
        });
        // Only the detail is requested here; getAnswerDetailSuccess chains the first reply page.
        mAnswerDetailPresenter.getAnswerDetail(mAnswerId); // 获取详情
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BrowseImageEvent event) {
        // The identity check on the WebView ignores image taps posted by web views on other
        // screens.
        if (event.getWebView() == mAnswerDetailView.getWebView()) {
            Bundle bundle = new Bundle();
            // Opens the image browser in view mode at the tapped position, with the full path list
            // from the event.
            bundle.putBoolean("frompick", false);
            bundle.putInt("position", event.getPosition());
            bundle.putSerializable("list", event.getPaths());
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, AnswerDetailFragment.this,
                    new ImageBrowseFragment(), bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFaceOrTextEvent event) {
        // Forwards the delete request to ReplyView's input.
        mReplyView.deleteFaceOrText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserCenterEvent event) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", event.getUserId());
        // Opens the F_CENTER_USER screen for the user id carried by the event.
        CommonUtils.gotoFragment(AnswerDetailFragment.this.getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
    }

    @Override
    public void onDestroy() {
        // Releases the header's web content before unregistering from the bus.
        mAnswerDetailView.destoryView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Thread detail options list.
     */
    private void initOptions() {
        // 举报的选项
        mReportOptions.add(getResources().getString(R.string.report_navy));
        mReportOptions.add(getResources().getString(R.string.report_attack_abuse));
        mReportOptions.add(getResources().getString(R.string.report_advertisement));
        mReportOptions.add(getResources().getString(R.string.report_pornography));
        mReportOptions.add(getResources().getString(R.string.report_revolution));
        mReportOptions.add(getResources().getString(R.string.report_other));
        mReportOptions.add(getResources().getString(R.string.cancel));
        // The list serves both as the menu content and as the lookup that turns a tapped position
        // back into its text.
        mReportOptionsCircleCornerView.initOptions(mReportOptions);
        mReportOptionsCircleCornerView.setOnOptionItemClickListener(new
                OptionsCircleCornerView
                        .OnOptionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The shared isReportAnswer flag, set by reportAnswer or by the reply
                        // menu, chooses between the answer and mAnswerReply as the target.
                        String option = mReportOptions.get(position);
                        // The "other" choice opens ReportFragment for a free-text reason, passing
                        // the target id and the ReportType ordinal. The outcome comes back later
                        // as a ReportSuccessEvent.
                        if (option.equals(getResources().getString(R.string.report_other))) {
                            Bundle bundle = new Bundle();
                            if (isReportAnswer) {
                                bundle.putInt("id", mAnswerId);
                                // 举报的是回答内容
                                bundle.putInt("type", ReportFragment.ReportType.ANSWER.ordinal());
                            } else {
                                bundle.putInt("id", mAnswerReply.getId());
                                // 举报的是评论内容
                                bundle.putInt("type", ReportFragment.ReportType.ANSWER_REPLY
                                        .ordinal());
                            }
                            FragmentUtils.enterNewF(getActivity(), R.id.rootView,
                                    AnswerDetailFragment.this, new ReportFragment(), bundle);
                        } else {
                            // 直接上报所选的举报原因
                            if (isReportAnswer) {
                                // Any other choice sends its displayed text straight to the
                                // presenter as the reason.
                                mAnswerDetailPresenter.reportAnswer(mAnswerId, option);
                            } else {
                                mAnswerDetailPresenter.reportAnswerReply(mAnswerReply
                                        .getId(), option);
                            }
                        }
                    }
                });

        // 回复评论的选项
        mReplyOptions.add(getResources().getString(R.string.reply));
        mReplyOptions.add(getResources().getString(R.string.report));
        mReplyOptions.add(getResources().getString(R.string.cancel));
        mReplyOptionsCircleCornerView.initOptions(mReplyOptions);
        mReplyOptionsCircleCornerView.setOnOptionItemClickListener(new
                OptionsCircleCornerView
                        .OnOptionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Matched on the displayed text, so the two case labels must equal the
                        // values of R.string.reply and R.string.report.
                        String option = mReplyOptions.get(position);
                        switch (option) {
                            //点击回复
                            case "回复":
                                // An empty community user name sends the user to the F_NICK screen
                                // instead of opening the input.
                                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                                    CommonUtils.gotoFragment(AnswerDetailFragment.this
                                            .getContext(), CommunityDelegateActivity.F_NICK, null);
                                } else {
                                    mReplyView.show();
                                    // Targets the chosen reply; false marks this as a reply to a
                                    // comment. Passing empty draft data leaves the saved top-level
                                    // draft untouched.
                                    mReplyView.setCommentData(false, mAnswerReply.getId());
                                    mReplyView.setReplyData(false, "", null);
                                    mReplyView.setHint("回复" + mAnswerReply.getUser()
                                            .getUsername());
                                }
                                break;
                            //点击举报
                            case "举报":
                                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                                    CommonUtils.gotoFragment(AnswerDetailFragment.this
                                            .getContext(), CommunityDelegateActivity.F_NICK, null);
                                } else if (mAnswerReply.getUser().getId() == CookieUtils
                                        .getInstance().getCommunityUserId()) {
                                    CommonUtils.showToast(getContext(), R.string
                                            .report_yourself);
                                } else {
                                    // Marks the target as a reply before opening the shared report
                                    // menu.
                                    isReportAnswer = false;
                                    mReportOptionsCircleCornerView.show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 设置 list
     */
    private void initListView() {
        // The header is added before setAdapter, as ListView required on older platform versions.
        // It occupies list position 0, which setPosition accounts for.
        mAnswerDetailView = new AnswerDetailView(getContext());
        mAnswerReplyListAdapter = new AnswerReplyListAdapter(getContext(), this);
        mReplyListView.addHeaderView(mAnswerDetailView);
        mReplyListView.setAdapter(mAnswerReplyListAdapter);
        mAnswerDetailView.setOnOptionClickListener(this);
        mReplyListView.setDivider(null);
    }

    /**
     * 获取发送过来的图片集合
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadPhotoPathsEvent event) {
        // Stored before the delay so that insertImage and mHandler compare against this batch.
        mImageItemList = event.getmImageItemList();
        // An empty pick list changes nothing.
        if (event.getmImageItemList().size() > 0) {
            needInsertPhoto = true;
            loading(R.string.loading);
            // Processing starts after one second on ReplyView's message queue.
            mReplyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (needInsertPhoto) {
                        List<String> imagePaths = new ArrayList<>();
                        int i;
                        // Splits the picks into runs of non-GIF images separated by GIFs. For
                        // a.jpg, b.gif, c.jpg, d.jpg this gives: run [a] compressed from index 0,
                        // the GIF stored at key 1, and run [c, d] compressed from index 2.
                        for (i = 0; i < event.getmImageItemList().size(); i++) {
                            // 判断是否是GIF图片
                            if (event.getmImageItemList().get(i).sourcePath.endsWith
                                    (".gif")) {
                                //先插入之前的已经处理好的非gif格式图片
                                if (imagePaths.size() > 0) {
                                    // i minus the run length is the pick index of the run's first
                                    // image. In the example, at i=1 the run [a] starts at 1-1=0.
                                    insertImage(imagePaths, i - imagePaths.size());
                                    imagePaths.clear();
                                }
                                //然后开始处理gif图片
                                List<String> gifs = new ArrayList<>();
                                gifs.add(event.getmImageItemList().get(i).sourcePath);
                                // GIFs skip compression, and their source path goes straight into
                                // their own slot.
                                uploadPhotos.put(i, event.getmImageItemList().get(i)
                                        .sourcePath);
                                mHandler.sendEmptyMessage(0);
                            } else {
                                imagePaths.add(event.getmImageItemList().get(i).sourcePath);
                            }
                        }
                        // 集合最后一张不是gif
                        if (imagePaths.size() > 0) {
                            // Here i equals the list size. In the example, 4-2=2 is the starting
                            // index of the trailing run [c, d].
                            insertImage(imagePaths, i - imagePaths.size());
                        }

                        needInsertPhoto = false;
                        // Loading is hidden once the compressions are launched, not when they
                        // finish; mHandler inserts the images later.
                        loaded();
                    }
                }
            }, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportSuccessEvent event) {
        // Handles only the answer and reply report types. Which of the two was reported is read
        // from isReportAnswer, as the last opened report menu left it.
        if (event.getType() == ReportFragment.ReportType.ANSWER.ordinal() || event.getType()
                == ReportFragment.ReportType.ANSWER_REPLY.ordinal()) {
            if (isReportAnswer) {
                // 举报回答更新View
                mAnswerDetailView.updateReport(true);
            } else {
                // 举报评论更新View
                for (AnswerReplyListModel.AnswerReply answerReply : mAnswerReplyListAdapter
                        .getAnswerReplys()) {
                    // Marks every reply whose id matches the event id; the loop does not stop at
                    // the first match.
                    if (answerReply.getId() == event.getId()) {
                        answerReply.setReported(true);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateWebViewHeightEvent event) {
        if (event.getWebView() == mAnswerDetailView.getWebView()) {
            // Resizes the header's web view only when the event comes from that same view.
            mAnswerDetailView.updateWebViewHeight(event.getHeight());
        }
    }

    /**
     * 举报的回答已经被删除.
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportAnswerDeletedWithIdEvent event) {
        // Switches to the deleted layout only if the deleted answer is the one shown here.
        if (mAnswerId == event.getId()) {
            mOptionsLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mDeletedLayout.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 举报的回答已经被删除，重新获取详情.
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportAnswerDeletedEvent event) {
        // Re-fetches the detail instead of changing the layout here, so the presenter's result
        // decides which layout follows.
        mAnswerDetailPresenter.getAnswerDetail(mAnswerId);
    }

    /**
     * 问题已经被删除.
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportQuestionDeletedEvent event) {
        // Also re-fetches, letting the presenter's callbacks such as questionDeleted update the
        // screen.
        mAnswerDetailPresenter.getAnswerDetail(mAnswerId);
    }

    /**
     * 报告评论已经删除.
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReportReplyDeletedEvent event) {
        for (AnswerReplyListModel.AnswerReply answerReply : mAnswerReplyListAdapter
                .getAnswerReplys()) {
            if (answerReply.getId() == event.getId()) {
                // Status -3 is the same value getAnswerDetailSuccess treats as deleted. The
                // adapter redraws after the change, and the loop stops at the first match.
                answerReply.setStatus(-3);
                mAnswerReplyListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 将图片列表的图片按照顺序插入主题回复
     *
     * @param paths 要插入的图片路径
     * @param index 已经插入的图片数量
     */
    private void insertImage(List<String> paths, final int index) {
        final List<String> sets = new ArrayList<>();
        final int size = paths.size();
        final List<ImageItem> itemList = mImageItemList;
        // Creates the target folder before compression writes into it.
        File file = new File(PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Compression results arrive one file at a time through the listener below; launch starts
        // the work.
        ImageCompressor.with(getContext())
                .load(paths)
                .ignoreBy(200)
                .setTargetDir(PHOTO_PATH)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        sets.add(file.getPath());
                        // Counts one onSuccess per file. The identity check drops results of a
                        // batch that a newer UploadPhotoPathsEvent has replaced, and the empty
                        // check drops results after onError cleared the list.
                        if (sets.size() == size && itemList == mImageItemList && !itemList.isEmpty()) {
                            insertUploadPhotos(sets, index);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // One failure discards the whole batch: slots and the picked list are both
                        // cleared, so later successes of the same batch are ignored.
                        uploadPhotos.clear();
                        mImageItemList.clear();
                        CommonUtils.showToast(getContext(), R.string.insert_photo_fail);
                    }
                }).launch();
    }

    /**
     * 将处理好的图片put到以(key,value)的集合中
     *
     * @param list  压缩好的图片
     * @param index 起始的key
     */
    private void insertUploadPhotos(List<String> list, int index) {
        // Assigns consecutive keys starting at index. With index 2 and two files, keys 2 and 3 are
        // filled.
        for (String s : list) {
            uploadPhotos.put(index, s);
            index++;
        }
        // Each finished run triggers the handler, which inserts only once all slots are filled.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 根据数据信息更新布局.
     */
    private void updateLayout(AnswerDetailModel mAnswerDetailModel) {
        // Writes the counts as plain numbers; likeAnswerSuccess and submitAnswerReplySuccess later
        // parse these texts back.
        mLikedCountTextView.setText(String.valueOf(mAnswerDetailModel.getLikeCount()));
        updateLike(mAnswerDetailModel.isLiked());
        mReplyCountTextView.setText(String.valueOf(mAnswerDetailModel.getCommentCount()));
    }

    /**
     * 根据数据更新喜欢状态.
     *
     * @param isLiked 是否被喜欢
     */
    private void updateLike(boolean isLiked) {
        // The liked state drives both the icon and the orange or black count color.
        mLikedImageView.setImageResource(isLiked ? R.mipmap.thread_liked : R.mipmap
                .thread_unliked);
        mLikedCountTextView.setTextColor(isLiked ? getResources().getColor(R.color.theme_orange) :
                getResources().getColor(R.color.black));
    }

    /**
     * 网络加载异常时更新View.
     */
    private void showFailLayout() {
        // Replaces the content with the reload layout; tapping it calls loadAnswer again.
        mFailLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.GONE);

        // 网络加载不好toast一次.
        if (needShowNoNetWork) {
            needShowNoNetWork = false;
            CommonUtils.showToast(getContext(), R.string.network_exception);
        }
    }

    @Override
    public void getAnswerDetailSuccess(AnswerDetailModel mAnswerDetailModel) {
        // The first reply page is requested before the status is checked, so it is also requested
        // for a deleted answer. Its URL is ANSWER_REPLY_LIST formatted with the answer id.
        mAnswerDetailPresenter.getAnswerReplyList(String.format(URIConsts
                .ANSWER_REPLY_LIST, mAnswerId));
        mFailLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        this.mAnswerDetailModel = mAnswerDetailModel;

        //回答已被删除
        if (mAnswerDetailModel.getStatus() == -3) {
            mOptionsLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mDeletedLayout.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.GONE);
        } else {
            // 更新 webview
            mAnswerDetailView.updateData(mAnswerDetailModel, mIsFromQuestion);
            // 更新点赞数等
            updateLayout(mAnswerDetailModel);
            // The answer body is loaded into the header's web view after the other fields are set.
            mAnswerDetailView.loadUrl(mAnswerDetailModel.getBody());
            // The options bar and the footer show only for status 0. Other non-deleted statuses
            // show the content without them.
            mOptionsLayout.setVisibility(this.mAnswerDetailModel.getStatus() == 0 ? View
                    .VISIBLE : View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(this.mAnswerDetailModel.getStatus() == 0 ? View
                    .VISIBLE : View.GONE);
        }
    }

    @Override
    public void getAnswerDetailFail(ErrorModel error) {
        hideLoading();
        // A server message is shown as a toast and the layout stays as it is; without a message
        // the reload layout appears.
        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
            showFailReason(error);
        } else {
            showFailLayout();
        }
    }

    @Override
    public void getAnswerReplyListSuccess(AnswerReplyListModel mAnswerReplyListModel) {
        hideLoading();
        // Releases the load-more guard so the next scroll to the bottom can request again.
        mIsLoadMore = false;
        mRefreshLayout.finishLoadmore();
        mNextUrl = mAnswerReplyListModel.getNextPageUrl();
        // Appends the page, so pages accumulate in request order.
        mAnswerReplyListAdapter.addItems(mAnswerReplyListModel.getData());
        // Last page reached: load-more is disabled and the footer is added.
        if (TextUtils.isEmpty(mNextUrl)) {
            mRefreshLayout.setEnableLoadmore(false);
            // 处理回复页尾
            mReplyListView.addFooterView(mFooterView);
            mNoReplyTextView = (TextView) mFooterView.findViewById(R.id.tv_no_reply);
            mEndImageView = (ImageView) mFooterView.findViewById(R.id.iv_end);
            // With replies, the end icon shows on a gray background; with none, the no-reply text
            // shows on white.
            mEndImageView.setVisibility(mAnswerReplyListAdapter.getCount() > 0 ? View.VISIBLE :
                    View.GONE);
            mNoReplyTextView.setVisibility(mAnswerReplyListAdapter.getCount() > 0 ? View.GONE :
                    View.VISIBLE);
            mAnswerLayout.setBackgroundColor(mAnswerReplyListAdapter.getCount() > 0 ?
                    CommunityConfig.ZLApplication.getResources().getColor(R.color.bg_gray) :
                    CommunityConfig.ZLApplication.getResources().getColor(R.color.white));
        } else {
            // More pages remain, so load-more stays on and the footer is removed until the end is
            // reached.
            mRefreshLayout.setEnableLoadmore(true);
            mReplyListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void getAnswerReplyListFail(ErrorModel error) {
        hideLoading();
        // Resets the guard and stops the spinner so the user can retry the same mNextUrl.
        mIsLoadMore = false;
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void followUserSuccess(FollowUserModel mFollowUserModel) {
        // Shows the follow state returned by the server.
        mAnswerDetailView.setFollowImage(mFollowUserModel.getFollowed());
    }

    @Override
    public void adoptAnswerSuccess(AdoptModel mAdoptModel) {
        // The local model is marked adopted so adoptAnswer will not send again. Other screens
        // learn of it through AdoptAnswerEvent with the question and answer ids.
        mAnswerDetailView.upadteAdpot(true);
        mAnswerDetailModel.setAdopted(1);
        EventBus.getDefault().post(new AdoptAnswerEvent(mAnswerDetailModel.getQuestion().getId
                (), mAnswerDetailModel.getId()));
    }

    @Override
    public void likeAnswerSuccess(LikeAnswerModel mLikeAnswerModel) {
        // Adjusts the displayed count instead of reloading: "12" becomes 13 on a like and 11 on an
        // unlike. It relies on updateLayout having written a plain number.
        if (mLikeAnswerModel.isLiked()) {
            CommonUtils.showToast(getContext(), R.string.like_success);
            mLikedCountTextView.setText("" + (Integer.valueOf(mLikedCountTextView.getText()
                    .toString()) + 1));
        } else {
            mLikedCountTextView.setText("" + (Integer.valueOf(mLikedCountTextView.getText()
                    .toString()) - 1));
        }
        // Posts the new liked state for the answer id so other screens can update.
        EventBus.getDefault().post(new LikeAnswerEvent(mAnswerId, mLikeAnswerModel
                .isLiked()));
        updateLike(mLikeAnswerModel.isLiked());
    }

    @Override
    public void reportAnswerSuccess(ReportModel mReportModel) {
        CommonUtils.showToast(getContext(), mReportModel.getMsg());
        // Uses the same isReportAnswer flag as the report menu. A reply target is marked reported
        // by matching mAnswerReply's id; otherwise the header shows the reported state.
        if (!isReportAnswer) {
            for (AnswerReplyListModel.AnswerReply answerReply : mAnswerReplyListAdapter
                    .getAnswerReplys()) {
                if (answerReply.getId() == mAnswerReply.getId()) {
                    answerReply.setReported(true);
                    break;
                }
            }
        } else {
            mAnswerDetailView.updateReport(true);
        }
    }

    @Override
    public void reportAnswerReplySuccess(ReportModel mReportModel) {
        CommonUtils.showToast(getContext(), mReportModel.getMsg());
        // Marks only the first reply whose id matches mAnswerReply.
        for (AnswerReplyListModel.AnswerReply answerReply : mAnswerReplyListAdapter
                .getAnswerReplys()) {
            if (answerReply.getId() == mAnswerReply.getId()) {
                answerReply.setReported(true);
                break;
            }
        }
    }

    @Override
    public void likeAnswerReplySuccess(LikeReplyModel mLikeReplyModel, int position) {
        // position indexes the adapter's reply list, as passed through likeReply.
        AnswerReplyListModel.AnswerReply answerReply = mAnswerReplyListAdapter
                .getAnswerReplys().get(position);
        if (mLikeReplyModel.isLiked()) {
            CommonUtils.showToast(getContext(), R.string.like_success);
            // Counts are adjusted locally by one in either direction before the list redraws.
            answerReply.setLikeCount(answerReply.getLikeCount() + 1);
            answerReply.setLiked(true);
        } else {
            answerReply.setLikeCount(answerReply.getLikeCount() - 1);
            answerReply.setLiked(false);
        }
        mAnswerReplyListAdapter.notifyDataSetChanged();
    }

    @Override
    public void submitAnswerReplySuccess(boolean isAnswerReply, AnswerReplyListModel
            .AnswerReply answerReply) {
        // Records a named statistic for a successful reply.
        CommunityUmengUtil.record("FORUM_QA_ANSWER_REPLY_SUCCESS");
        mReplyView.dismiss();
        // Only a successful top-level reply clears the saved draft; a reply to a comment leaves
        // it.
        if (isAnswerReply) {
            savePaths.clear();
            saveText = "";
        }
        // Only status 0 adds the reply to the list. -2 and -1 just show the matching toast, and
        // other values do nothing.
        switch (answerReply.getStatus()) {
            case -2:
                CommonUtils.showToast(getContext(), R.string.checking_comment);
                break;
            case -1:
                CommonUtils.showToast(getContext(), R.string.check_not_pass);
                break;
            case 0:
                CommonUtils.showToast(getContext(), R.string.comment_success);
                mAnswerReplyListAdapter.insertItem(answerReply);
                mAnswerDetailView.insertReply();
                // Parses the reply count shown by updateLayout and adds one, so "4" becomes "5".
                mReplyCountTextView.setText(String.valueOf(Integer.valueOf(mReplyCountTextView
                        .getText().toString()) + 1));
                // The footer views exist only after the last reply page has loaded; before that
                // the footer is not updated.
                if (null != mEndImageView && null != mNoReplyTextView) {
                    mEndImageView.setVisibility(mAnswerReplyListAdapter.getCount() > 0 ? View
                            .VISIBLE : View.GONE);
                    mNoReplyTextView.setVisibility(mAnswerReplyListAdapter.getCount() > 0 ?
                            View.GONE : View.VISIBLE);
                    mAnswerLayout.setBackgroundColor(mAnswerReplyListAdapter.getCount() > 0 ?
                            CommunityConfig.ZLApplication.getResources().getColor(R.color
                                    .bg_gray) : CommunityConfig.ZLApplication.getResources()
                            .getColor(R.color.white));
                }
                // Tells other screens that this answer gained a reply.
                EventBus.getDefault().post(new ReplyAnswerEvent(mAnswerId));
                break;
            default:
                break;
        }
    }

    /**
     * 回答已被删除，进入已删除页面.
     */
    @Override
    public void goAnswerDeletedLayout(ErrorModel error) {
        // Closes any open reply input, switches to the deleted layout, and posts
        // AnswerDeletedEvent with the answer id.
        hideLoading();
        mReplyView.dismiss();
        mOptionsLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mDeletedLayout.setVisibility(View.VISIBLE);
        mRightImageView.setVisibility(View.GONE);
        EventBus.getDefault().post(new AnswerDeletedEvent(mAnswerId));
    }

    /**
     * 评论已被删除，更新对应评论的状态.
     *
     * @param id 回复id
     */
    @Override
    public void replyDeleted(int id) {
        // Closes the input and marks the matching reply with status -3, the deleted value used
        // elsewhere in this class.
        CommonUtils.showToast(getContext(), R.string.is_deleted);
        hideLoading();
        mReplyView.dismiss();
        for (AnswerReplyListModel.AnswerReply answerReply : mAnswerReplyListAdapter
                .getAnswerReplys()) {
            if (answerReply.getId() == id) {
                answerReply.setStatus(-3);
                mAnswerReplyListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void questionDeleted(ErrorModel error) {
        // When opened from a question, posts QuestionDeletedEvent and leaves this screen.
        // Otherwise it shows the deleted layout with the question-deleted text and the faq title.
        if (mIsFromQuestion) {
            EventBus.getDefault().post(new QuestionDeletedEvent());
            FragmentUtils.exitF(getActivity());
        } else {
            mOptionsLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            mDeletedLayout.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.GONE);
            mTitleTextView.setText(R.string.faq);
            ((TextView) mDeletedLayout.findViewById(R.id.tv_delete)).setText(R.string
                    .question_is_deleted);
        }
    }

    @Override
    public void requestFail(ErrorModel error) {
        // Shows the server message, or the network exception text when there is none.
        showFailReason(error);
    }

    @Override
    public void showLoading(int stringId) {
        loading(stringId);
    }

    /**
     * Tip updates are ignored on this screen.
     */
    @Override
    public void updateLoadingTip(int stringId) {

    }

    @Override
    public void hideLoading() {
        loaded();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on the clicked view id: back, reply, like or reload.
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.iv_thread_reply) {
            // 优先判断是否登录
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                // 写答案，弹出输入框
                mReplyView.show();
                mReplyView.setHint("写回复...");
                // 根据回答内容是否修改决定是否需要获取之前的引用值
                mReplyView.setReplyData(true, saveText, savePaths);
            }
        } else if (v.getId() == R.id.iv_thread_liked) {
            // 优先判断是否登录
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                // Likes or unlikes by the loaded answer's id; likeAnswerSuccess updates the count.
                mAnswerDetailPresenter.likeAnswer(mAnswerDetailModel.getId());
            }
        } else if (v.getId() == R.id.rl_reload) {
            // Reload re-runs the detail request, and the fail layout hides again on success.
            loadAnswer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照返回结果
        if (requestCode == mReplyView.CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mReplyView.insertCameraPhoto();
            }
        }
    }

    /**
     * 关注回答的作者.
     */
    @Override
    public void followUser() {
        // 优先判断是否登录
        if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
            // An empty community user name opens the F_NICK screen instead of following.
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
        } else {
            mAnswerDetailPresenter.followUser(mAnswerDetailModel.getUser().getId());
        }
    }

    @Override
    public void reportAnswer() {
        // Reporting one's own answer is refused with a toast.
        if (mAnswerDetailModel.getUser().getId() == CookieUtils.getInstance()
                .getCommunityUserId()) {
            CommonUtils.showToast(getContext(), R.string.report_yourself);
        } else {
            // Marks the answer as the target before opening the shared report menu.
            isReportAnswer = true;
            mReportOptionsCircleCornerView.show();
        }
    }

    @Override
    public void adoptAnswer() {
        // Sends an adopt request only while the answer is not yet marked adopted (value 1).
        if (mAnswerDetailModel.getAdopted() != 1) {
            mAnswerDetailPresenter.adoptAnswer(mAnswerId);
        }
    }

    @Override
    public void goUserCenter() {
        // 个人中心
        Bundle uerCenterBundle = new Bundle();
        // Opens the user center for the answer's author.
        uerCenterBundle.putInt("user_id", mAnswerDetailModel.getUser().getId());
        CommonUtils.gotoFragment(AnswerDetailFragment.this.getContext(), CommunityDelegateActivity.F_CENTER_USER, true,
                uerCenterBundle);
    }

    /**
     * 查看原文进入问题详情.
     */
    @Override
    public void goQuestionDetail() {
        Bundle bundle = new Bundle();
        // Opens the question this answer belongs to.
        bundle.putInt("id", mAnswerDetailModel.getQuestion().getId());
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, AnswerDetailFragment.this,
                new QuestionDetailFragment(), bundle);
    }

    /**
     * 对评论进行操作.
     *
     * @param answerReplyId 评论的id
     * @param posiition     评论的列表position
     */
    @Override
    public void likeReply(int answerReplyId, int posiition) {
        // The position travels through the presenter back to likeAnswerReplySuccess.
        mAnswerDetailPresenter.likeAnswerReply(answerReplyId, posiition);
    }

    @Override
    public void commentReply(int id, String userName) {
        // Opens the input aimed at a comment id, without the top-level draft.
        mReplyView.show();
        mReplyView.setCommentData(false, id);
        mReplyView.setReplyData(false, "", null);
        mReplyView.setHint("回复" + userName);
    }

    @Override
    public void commentOrReportReply(AnswerReplyListModel.AnswerReply answerReply) {
        // Stores the tapped reply so the reply and report choices know their target.
        mAnswerReply = answerReply;
        // 优先判断是否被举报
        mReplyOptionsCircleCornerView.isReported(mAnswerReply.isReported());
        // 评论或举报的选择
        mReplyOptionsCircleCornerView.show();
    }

    @Override
    public void browsePhotos(int position, ArrayList<String> paths) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("frompick", false);
        bundle.putInt("position", position);
        bundle.putSerializable("list", paths);
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, AnswerDetailFragment.this,
                new ImageBrowseFragment(), bundle);
    }

    @Override
    public void goUserCenter(int id) {
        // 个人中心
        Bundle uerCenterBundle = new Bundle();
        uerCenterBundle.putInt("user_id", id);
        CommonUtils.gotoFragment(AnswerDetailFragment.this.getContext(), CommunityDelegateActivity.F_CENTER_USER, true,
                uerCenterBundle);
    }

    @Override
    public void setPosition(int position) {
        // 评论滚动到对应位置.
        mReplyListView.setSelection(position + 1);
    }

    /**
     * 发送回复
     *
     * @param content 发送的数据
     * @param id      id:表示评论的id
     */
    @Override
    public void submitReply(boolean isAnswerReply, List<String> imagePaths, String content,
                            int id) {
        // Shows loading; the presenter's result callbacks later close the input and hide or keep
        // the indicator.
        loading(R.string.loading);
        mAnswerDetailPresenter.submitAnswerReply(isAnswerReply, mAnswerDetailModel.getId(),
                content, id);
    }

    @Override
    public void saveReplyData(CharSequence text, List<String> paths) {
        // Keeps ReplyView's unsent text and images for the next top-level reply tap.
        saveText = text;
        savePaths = paths;
    }

    /**
     * 提交失败的原因.
     *
     * @param error 错误提示
     */
    private void showFailReason(ErrorModel error) {
        // Falls back to the network exception text when the error is null or has an empty message.
        if (error != null) {
            if (TextUtils.isEmpty(error.getMsg())) {
                CommonUtils.showToast(getContext(), R.string.network_exception);
            } else {
                CommonUtils.showToast(getContext(), error.getMsg());
            }
        } else {
            CommonUtils.showToast(getContext(), R.string.network_exception);
        }
    }
}
