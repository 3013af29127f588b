/*
 * Shows one community thread with its replies and handles every action on them: like, favorite,
 * follow, report, share, vote, sort, and reply with photos. The fragment is the view for
 * ThreadDetailPresenter. Clicks and callbacks from the header ThreadDetailView, the
 * ReplyListAdapter rows and the ReplyView editor become presenter calls, and the results return
 * through the IThreadDetailView methods, which update the header, the reply ListView and the
 * bottom counters. Arguments choose one of three entry modes: a reply id, a thread id, or a thread
 * that was just posted. Most handlers read mThreadDetail, so they assume the first detail request
 * has already succeeded. EventBus events are received between registration in initWorkers and
 * unregistration in onDestroy.
 */
package com.quarinor.communitynative.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCompressor;
import app.image.CompressListener;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.adapters.HeaderAndFooterRecyclerViewAdapter;
import com.quarinor.communitynative.adapters.ReplyListAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.events.BrowseImageEvent;
import com.quarinor.communitynative.events.DeleteFaceOrTextEvent;
import com.quarinor.communitynative.events.ReportSuccessEvent;
import com.quarinor.communitynative.events.ShareToWeChatEvent;
import com.quarinor.communitynative.events.UpdateWebViewHeightEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.events.UserCenterEvent;
import com.quarinor.communitynative.model.CollectThreadModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.LikeThreadModel;
import com.quarinor.communitynative.model.PostMessageModel;
import com.quarinor.communitynative.model.PostReplyModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.model.ThreadDetailModel;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.model.VoteModel;
import com.quarinor.communitynative.model.share.ShareInfo;
import com.quarinor.communitynative.presenters.ThreadDetailPresenter;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.presenters.interfaces.IThreadDetailView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.viewhelper.ShareViewHelper;
import com.quarinor.communitynative.views.OptionsCircleCornerView;
import com.quarinor.communitynative.views.ReplyView;
import com.quarinor.communitynative.views.ShareBoardView;
import com.quarinor.communitynative.views.ThreadDetailView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThreadDetailFragment extends BaseFragment implements ReplyListAdapter.OnOptionClickListener, ILoadingView, IThreadDetailView,
        ShareViewHelper.OnShareItemClickListener, ReplyView.OnSubmitReplyListener, ThreadDetailView.OnOptionClickListener {

    /**
     * Directory under the public DCIM folder where compressed reply photos are written. It is
     * computed once, when the class loads, and insertImage creates it if it is missing.
     */
    private static final String PHOTO_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
            File.separator + "ZLApp" + File.separator + "Community";

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Guards paging so that a second load-more gesture does not send another request while one
     * page is still in flight. It is cleared by getThreadReplySuccess, by getThreadReplyFail, or
     * at once when there is no next page URL.
     */
    private boolean isLoadMore = false;

    private SmartRefreshLayout mRefreshLayout;
    private TextView mReplyCountText, mCollectedCountText, mLikedCountText, mNoReplyText;
    /**
     * mNextUrl holds the next-page URL from the last reply response, and an empty value means no
     * more pages. advertisementId comes from the ADID argument; when it is set, share clicks are
     * recorded as ad shares and the share helper is switched to its H5 mode.
     */
    private String mNextUrl, advertisementId = null;
    private ReplyView mReplyView;
    private int threadId;
    private ImageView mLikedImage, mCollectedImage, mReplyImage, mEndImage;
    private ReplyListAdapter mReplyListAdapter;
    private List<String> mReportOptions = new ArrayList<>();
    private List<String> mReplyOptions = new ArrayList<>();
    /**
     * Tells the shared report sheet what it acts on: true means the thread, false means
     * mReplyData. It is set just before the sheet is shown and is read again when a
     * ReportSuccessEvent or reportThreadSuccess arrives.
     */
    private boolean isReportThread;
    private OptionsCircleCornerView mReportOptionsCircleCornerView, mReplyOptionsCircleCornerView;
    private LinearLayout mOptionsLayout;
    private RelativeLayout mThreadLayout, mDeletedLayout, mFailLayout;
    /**
     * mReplyData is the reply last chosen through the reply-options sheet and is the target of its
     * reply and report items. mCurrentReplyData is the reply pinned in the header when the screen
     * opens on a specific reply.
     */
    private ThreadReplyModel.ReplyData mReplyData, mCurrentReplyData;
    private ShareBoardView mShareBoardView;
    /**
     * True once a pinned reply exists. Like and report results then also update mCurrentReplyData
     * and redraw it.
     */
    private boolean hasCurrentReply;
    private PostMessageModel.Thread thread;
    /**
     * True when the screen opens right after posting. In this mode no reply page is requested,
     * paging stays disabled, and getThreadDetailSuccess adds the footer itself.
     */
    private boolean isPost;
    private ShareViewHelper mShareViewHelper;
    /**
     * The last thread detail received. It is null until getThreadDetailSuccess first runs, and the
     * click, follow, report and submit paths dereference it.
     */
    private ThreadDetailModel mThreadDetail;
    private ThreadDetailPresenter mThreadDetailPresenter;
    private ListView mReplyListView;
    private RecyclerView mRecyclerView;
    private View mFooterView;
    private ThreadDetailView mThreadDetailView;
    /**
     * The latest list of picked images. Its size is the count the Handler waits for before
     * inserting, and insertImage compares its identity to drop results from an older pick.
     */
    private List<ImageItem> mImageItemList;
    /**
     * Maps each image's index in the pick list to the local path to insert, which is either a GIF
     * source path or a compressed file. The Handler reads keys 0 to size-1 in order, so the keys
     * must form that exact range.
     */
    private Map<Integer, String> uploadPhotos = new HashMap<>();
    private boolean needInsertPhoto = false;
    private Handler mHandler;
    /**
     * Limits the network-error toast to the first showFailLayout call on this fragment instance.
     */
    private boolean needShowNoNetWork = true;
    /**
     * Holds the sort label as displayed, a resource string, and not the value sent to the server;
     * getSort maps one to the other.
     */
    private String mReplySort;
    /**
     * Draft of the top-level comment, stored by saveReplyData and passed back to the editor when
     * the comment button reopens it. A successful saved submit empties both.
     */
    private CharSequence saveText = null;
    private List<String> savePaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_thread_detail, container, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShareBoardView != null) {
            // Hides the soft keyboard 100 ms after resuming, posted through the share board view.
            // When onResume runs before initViews has set the view, nothing is posted.
            mShareBoardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.hideSoftInputFromWindow(getContext(), mShareBoardView);
                }
            }, 100);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding tears down the thread web view. Showing it again reloads the body from
        // mThreadDetail, so if no detail was ever loaded nothing is restored.
        if (hidden) {
            mThreadDetailView.destoryView();
        } else if (mThreadDetail != null) {
            mThreadDetailView.recoverWebView(mThreadDetail.getBody());
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mReplyOptionsCircleCornerView = (OptionsCircleCornerView) view.findViewById(R.id.optionsview_reply);
        mReportOptionsCircleCornerView = (OptionsCircleCornerView) view.findViewById(R.id.optionsview_report);
        mReplyListView = (ListView) view.findViewById(R.id.lv_reply);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.reply_layout);
        mReplyView = (ReplyView) view.findViewById(R.id.replyview);
        mThreadLayout = (RelativeLayout) view.findViewById(R.id.rl_thread);
        mDeletedLayout = (RelativeLayout) view.findViewById(R.id.rl_delete);
        mCollectedImage = (ImageView) view.findViewById(R.id.iv_collected);
        mReplyImage = (ImageView) view.findViewById(R.id.iv_thread_reply);
        mLikedImage = (ImageView) view.findViewById(R.id.iv_thread_liked);
        mCollectedCountText = (TextView) view.findViewById(R.id.tv_collected_count);
        mReplyCountText = (TextView) view.findViewById(R.id.tv_reply_count);
        mLikedCountText = (TextView) view.findViewById(R.id.tv_thread_liked_count);
        mOptionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);
        mShareBoardView = (ShareBoardView) view.findViewById(R.id.shareboard);
        mFailLayout = (RelativeLayout) view.findViewById(R.id.rl_reload);
        // View.inflate with a non-null root attaches the layout to the new RelativeLayout and
        // returns that RelativeLayout. mFooterView is therefore the wrapper, and findViewById on
        // it reaches the end image and the no-reply text. It is added to the list only once the
        // last page is known.
        mFooterView = View.inflate(getContext(), R.layout.layout_thread_reply, new RelativeLayout(getContext()));
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // Registration enables the @Subscribe handlers below; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mThreadDetailPresenter = new ThreadDetailPresenter(this, this);
        mShareViewHelper = new ShareViewHelper(getActivity());
        mShareViewHelper.init(mShareBoardView);
        mShareViewHelper.setOnShareItemClickListener(this);
        // initOptions needs the option views found in initViews. initRecyclerView creates
        // mThreadDetailView, which loadThread may use through showCurrentReply, so both must run
        // before loadThread.
        initOptions();
        initRecyclerView();
        mRightImageView.setVisibility(View.GONE);
        mReplyView.setCurrentFragment(this);
        mCollectedImage.setOnClickListener(this);
        mReplyImage.setOnClickListener(this);
        mLikedImage.setOnClickListener(this);
        mReplyView.setOnSubmitReplyListener(this);
        mRightImageView.setOnClickListener(this);
        mFailLayout.setOnClickListener(this);
        // The loading dialog shown here is hidden by getThreadReplySuccess through hideLoading, or
        // by the loaded() calls on the failure paths.
        showLoading(R.string.loading);
        loadThread();
        // Each empty message asks whether uploadPhotos now has an entry for every picked image.
        // Only then does it build the path list in index order, insert it into the editor and
        // clear the map. Example with three picks and a GIF at index 1: the GIF message gives size
        // 1 of 3 and nothing happens, compressing index 0 gives 2 of 3, and compressing index 2
        // gives 3 of 3, so [p0, p1, p2] is inserted.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (uploadPhotos.size() == mImageItemList.size()) {
                    loaded();
                    List<String> mPaths = new ArrayList<String>();
                    for (int i = 0; i < uploadPhotos.size(); i++) {
                        mPaths.add(uploadPhotos.get(i));
                    }
                    mReplyView.insertCameraPhoto(mPaths);
                    uploadPhotos.clear();
                }
            }
        };
    }

    /**
     * Reads the fragment arguments and starts the requests for the entry mode. It is also rerun
     * from the reload layout. It requires non-null arguments.
     */
    private void loadThread() {
        Bundle args = getArguments();
        // Reset before reading so the field always mirrors the current arguments, including when
        // the reload layout calls this method again.
        advertisementId = null;//重置
        if (args.getString("ADID") != null) {
            advertisementId = args.getString("ADID");
        }
        // Each load starts with the by-like sort label, which getSort turns into "like" for the
        // first page URL.
        mReplySort = CommonUtils.getString(R.string.sort_by_like);
        // In reply-id mode only the reply itself is fetched here. The thread id, the thread detail
        // and the reply pages are requested later, in getReplyDetailSuccess, once the reply
        // reports its thread.
        if (args.getString("replyId") != null) {
            isPost = false;
            String replyId = args.getString("replyId");
            mThreadDetailPresenter.getReplyDetail(replyId);
        } else {
            isPost = args.getBoolean("isPost", false);
            if (!TextUtils.isEmpty(args.getString("nodeName"))) {
                mTitleTextView.setText(args.getString("nodeName"));
            }
            // In the just-posted mode the detail is requested from the serialized thread, and
            // paging is turned off because no reply pages are loaded. If the "thread" argument is
            // missing, no detail request is made at all.
            if (isPost) {
                //刚发完帖
                CommonUtils.showToast(getContext(), args.getString("msg"));
                if (args.getSerializable("thread") != null) {
                    thread = (PostMessageModel.Thread) args.getSerializable("thread");
                    threadId = thread.getId();
                    String body = thread.getBody();
                    mThreadDetailPresenter.getThreadDetail(thread.getId(), false);
                }
                mRefreshLayout.setEnableLoadmore(false);
            } else {
                threadId = args.getInt("id");
                // Paging uses mNextUrl from the previous page. Without a next URL, the load-more
                // spinner is closed at once and no request is made.
                mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
                    @Override
                    public void onLoadmore(RefreshLayout refreshLayout) {
                        if (!isLoadMore) {
                            isLoadMore = true;
                            if (TextUtils.isEmpty(mNextUrl)) {
                                isLoadMore = false;
                                mRefreshLayout.finishLoadmore();
                            } else {
                                mThreadDetailPresenter.getThreadReply(mNextUrl);
                            }
                        }
                    }
                });
                mThreadDetailPresenter.getThreadDetail(threadId, false);
                // The first page URL is THREAD_REPLY formatted with the thread id and the server
                // sort value. For example, the default label gives "like".
                mThreadDetailPresenter.getThreadReply(String.format(URIConsts.THREAD_REPLY, threadId
                        , getSort(mReplySort)));

            }
            // A reply passed in the arguments is pinned in the header at once, before the thread
            // detail returns.
            if (args.getSerializable("reply") != null) {
                hasCurrentReply = true;
                mCurrentReplyData = (ThreadReplyModel.ReplyData) args.getSerializable("reply");
            }
            if (hasCurrentReply) {
                mThreadDetailView.showCurrentReply(mCurrentReplyData);
            }
        }
    }


    /**
     * Only taps from this fragment's own web view open the image browser, so events from other
     * instances are ignored. With no thread mode given, EventBus runs this on the posting thread.
     */
    @Subscribe
    public void onEventMainThread(final BrowseImageEvent event) {
        if (event.getWebView() == mThreadDetailView.getWebView()) {
            Bundle args = new Bundle();
            args.putBoolean("frompick", false);
            args.putInt("position", event.getPosition());
            args.putSerializable("list", event.getPaths());
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new ImageBrowseFragment(), args);
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteFaceOrTextEvent event) {
        // A delete-key event for the emoji panel is forwarded to the reply editor.
        mReplyView.deleteFaceOrText();
    }

    @Subscribe
    public void onEventMainThread(final UserCenterEvent event) {
        // Opens the user center for the user id carried by the event, for example one tapped
        // inside a reply.
        Bundle args = new Bundle();
        args.putInt("user_id", event.getUserId());
        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, args);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareToWeChatEvent event) {
        mShareViewHelper.shareToWeChat(event.getErrorCode());
    }

    @Override
    public void onDestroy() {
        // Tears down the web view before unregistering, which stops further EventBus events from
        // reaching a destroyed view.
        mThreadDetailView.destoryView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initOptions() {
        // The order of these labels fixes the index the sheet reports back. Apart from "other",
        // the label text itself is sent as the report reason.
        mReportOptions.add(getResources().getString(R.string.report_navy));
        mReportOptions.add(getResources().getString(R.string.report_attack_abuse));
        mReportOptions.add(getResources().getString(R.string.report_advertisement));
        mReportOptions.add(getResources().getString(R.string.report_pornography));
        mReportOptions.add(getResources().getString(R.string.report_revolution));
        mReportOptions.add(getResources().getString(R.string.report_other));
        mReportOptions.add(getResources().getString(R.string.cancel));

        mReportOptionsCircleCornerView.initOptions(mReportOptions);
        mReportOptionsCircleCornerView.setOnOptionItemClickListener(new OptionsCircleCornerView.OnOptionItemClickListener() {
            @Override
            public void onItemClick(int index) {
                String option = mReportOptions.get(index);
                // "Other" opens ReportFragment with the target id and the ReportType ordinal.
                // ReportSuccessEvent later compares against those same ordinals.
                if (option.equals(getResources().getString(R.string.report_other))) {
                    Bundle args = new Bundle();
                    if (isReportThread) {
                        args.putInt("id", mThreadDetail.getId());
                        args.putInt("type", ReportFragment.ReportType.THREAD.ordinal());
                    } else {
                        args.putInt("id", mReplyData.getId());
                        args.putInt("type", ReportFragment.ReportType.THREAD_REPLY.ordinal());
                    }
                    FragmentUtils.enterNewF(getActivity(), R.id.rootView, ThreadDetailFragment.this, new ReportFragment(), args);
                } else {
                    // Every other label is sent straight to the presenter as the reason, for
                    // either the thread or mReplyData depending on isReportThread.
                    if (isReportThread) {//举报主贴
                        mThreadDetailPresenter.reportThread(mThreadDetail.getId(), option);
                    } else {//举报跟贴
                        mThreadDetailPresenter.reportReply(mReplyData.getId(), option);
                    }
                }
            }
        });

        mReplyOptions.add(getResources().getString(R.string.reply));
        mReplyOptions.add(getResources().getString(R.string.report));
        mReplyOptions.add(getResources().getString(R.string.cancel));

        mReplyOptionsCircleCornerView.initOptions(mReplyOptions);
        mReplyOptionsCircleCornerView.setOnOptionItemClickListener(new OptionsCircleCornerView.OnOptionItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The switch matches the tapped label against literal text, so the reply and
                // report resources must equal these literals for either branch to run.
                switch (mReplyOptions.get(index)) {
                    case "回复":
                        // An empty community username means the user has no nickname yet. They are
                        // sent to the nickname screen instead of acting, and the same gate guards
                        // the bottom-bar actions.
                        if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                        } else {
                            mReplyView.show();
                            // A reply to a reply starts empty, with setReplyData(false, "", null),
                            // so it never reuses the saved top-level draft.
                            mReplyView.setCommentData(false, mReplyData.getId());
                            mReplyView.setReplyData(false, "", null);
                            mReplyView.setHint("回复" + mReplyData.getUser().getUsername());
                        }
                        break;
                    case "举报":
                        if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                        } else {
                            // Reporting your own reply is refused by comparing the reply author's
                            // id with the signed-in user id.
                            if (mReplyData.getUser().getId() == CookieUtils.getInstance().getCommunityUserId()) {
                                CommonUtils.showToast(getContext(), R.string.report_yourself);
                            } else {
                                isReportThread = false;
                                mReportOptionsCircleCornerView.show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The thread view is added as the ListView's header, so list position 0 is the header. That is
     * why setPosition adds 1 to an adapter index.
     */
    private void initRecyclerView() {
        mThreadDetailView = new ThreadDetailView(getContext());
        mReplyListAdapter = new ReplyListAdapter(getContext(), this);

        // The header is added before setAdapter, as some older platform versions require.
        mReplyListView.addHeaderView(mThreadDetailView);
        mReplyListView.setAdapter(mReplyListAdapter);
        mThreadDetailView.setOnOptionClickListener(this);
        mReplyListView.setDivider(null);

    }


    /**
     * Picks are first stored, then processed after a 1000 ms delay on the reply view. With an
     * empty pick list nothing is queued, but mImageItemList still becomes that empty list, which
     * makes compressions still pending from an earlier pick skip their insert.
     */
    @Subscribe
    public void onEventMainThread(final UploadPhotoPathsEvent event) {
        mImageItemList = event.getmImageItemList();
        if (event.getmImageItemList().size() > 0) {
            needInsertPhoto = true;
            loading(R.string.loading);
            mReplyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared after one pass, so if several runnables are queued, only
                    // the first that finds it set does the insert.
                    if (needInsertPhoto) {
                        List<String> mPaths = new ArrayList<>();
                        int i;
                        // Runs of non-GIF paths are batched and compressed together, each with the
                        // index of its first item, while GIFs go straight into the map. Example:
                        // for [a.jpg, b.jpg, c.gif, d.jpg], reaching i=2 flushes [a, b] at 2-2=0,
                        // c is stored at 2, and after the loop i=4 flushes [d] at 4-1=3.
                        for (i = 0; i < event.getmImageItemList().size(); i++) {
                            if (event.getmImageItemList().get(i).sourcePath.endsWith(".gif")) {
                                if (mPaths.size() > 0) {
                                    insertImage(mPaths, i - mPaths.size());
                                    mPaths.clear();
                                }

                                List<String> gifpaths = new ArrayList<String>();
                                gifpaths.add(event.getmImageItemList().get(i).sourcePath);
                                // A GIF bypasses compression. Its source path is stored at its own
                                // index, and a message lets the Handler check whether all entries
                                // are present.
                                uploadPhotos.put(i, event.getmImageItemList().get(i).sourcePath);
                                mHandler.sendEmptyMessage(0);
                            } else {
                                mPaths.add(event.getmImageItemList().get(i).sourcePath);
                            }
                        }
                        if (mPaths.size() > 0) {
                            insertImage(mPaths, i - mPaths.size());
                        }
                        needInsertPhoto = false;
                    }
                }
            }, 1000);
        }

    }

    @Subscribe
    public void onEventMainThread(ReportSuccessEvent event) {
        // Only thread and thread-reply reports from ReportFragment are handled. The target comes
        // from isReportThread, which still holds the value set when the sheet was opened.
        if (event.getType() == ReportFragment.ReportType.THREAD.ordinal() || event.getType() == ReportFragment.ReportType.THREAD_REPLY.ordinal()) {
            //更新举报状态
            if (isReportThread) {
                mThreadDetailView.updateReport(isReportThread);
            } else {
                // Every list entry with the chosen reply's id is marked reported. The adapter is
                // not notified here, so rows show the change when they are next drawn.
                for (ThreadReplyModel.ReplyData replyData : mReplyListAdapter.getmReplyDatas()) {
                    if (replyData.getId() == mReplyData.getId()) {
                        replyData.setReported(true);
                    }
                }
            }
        }
    }


    @Subscribe
    public void onEventMainThread(UpdateWebViewHeightEvent event) {
        // Height updates are applied only when they come from this fragment's own web view.
        if (event.getWebView() == mThreadDetailView.getWebView()) {
            mThreadDetailView.updateWebViewHeight(event.getHeight());
        }
    }

    /**
     * Compresses one batch of paths into PHOTO_PATH. Each onSuccess appends a file path in the
     * order the callbacks arrive, and when the count reaches the batch size the paths are stored
     * from position onward. The stored result is kept only if the pick list is still the same
     * object and is not empty.
     */
    private void insertImage(final List<String> mPaths, final int position) {
        final List<String> gList = new ArrayList<>();
        final int gSize = mPaths.size();
        // Captures the pick list as it was at call time. A later UploadPhotoPathsEvent replaces
        // mImageItemList, and the identity check then drops this stale batch.
        final List<ImageItem> itemList = mImageItemList;
        File file = new File(ThreadDetailFragment.PHOTO_PATH);
        // Makes sure the target directory exists before the compressor writes there.
        if (!file.exists()) {
            file.mkdirs();
        }

        ImageCompressor.with(getContext())
                .load(mPaths)
                .ignoreBy(200)
                .setTargetDir(ThreadDetailFragment.PHOTO_PATH)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        gList.add(file.getPath());
                        if (gList.size() == gSize && itemList == mImageItemList && !itemList.isEmpty()) {
                            insertUploadPhotos(gList, position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loaded();
                        uploadPhotos.clear();
                        mImageItemList.clear();
                        CommonUtils.showToast(getContext(), R.string.insert_photo_fail);
                    }
                }).launch();
    }

    /**
     * Assigns consecutive keys starting at position, then pings the Handler. Example: position 3
     * with two paths fills keys 3 and 4.
     */
    private void insertUploadPhotos(List<String> mPaths, int position) {

        for (String mPath : mPaths) {
            uploadPhotos.put(position, mPath);
            position++;
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 设置点赞、收藏、评论的数量及状态
     */
    private void updateLayout(ThreadDetailModel threadDetail) {
        // Counts come from the model here. After that, collectThreadSuccess and likeThreadSuccess
        // change the text by plus or minus one instead of fetching again, so these fields must
        // hold plain integers.
        mCollectedCountText.setText(String.valueOf(threadDetail.getFavoriteCount()));
        updateCollect(threadDetail.isFavorite());

        mLikedCountText.setText(String.valueOf(threadDetail.getLikeCount()));
        updateLike(threadDetail.isLiked());

        mReplyCountText.setText(String.valueOf(threadDetail.getReplyCount()));
    }

    private void updateCollect(boolean isCollect) {
        // The active state uses the filled icon and orange count text, and the inactive state uses
        // the outline icon and black text; updateLike follows the same rule.
        mCollectedImage.setImageResource(isCollect ? R.mipmap.thread_collected : R.mipmap.thread_uncollected);
        mCollectedCountText.setTextColor(isCollect ? getResources().getColor(R.color.theme_orange) : getResources().getColor(R.color.black));
    }

    private void updateLike(boolean isLike) {
        mLikedImage.setImageResource(isLike ? R.mipmap.thread_liked : R.mipmap.thread_unliked);
        mLikedCountText.setTextColor(isLike ? getResources().getColor(R.color.theme_orange) : getResources().getColor(R.color.black));
    }

    private void showFailLayout() {
        // Swaps the content for the reload layout, whose click runs loadThread again. The toast
        // appears only the first time.
        mFailLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
        mRightImageView.setVisibility(View.GONE);
        if (needShowNoNetWork) {
            needShowNoNetWork = false;
            CommonUtils.showToast(getContext(), R.string.network_exception);
        }
    }

    private void changeReplySort(String replySort) {
        mThreadDetailPresenter.getThreadReply(String.format(URIConsts.THREAD_REPLY, threadId
                , getSort(replySort)));
    }

    /*
    * 获取主贴详情回调
    * */
    @Override
    public void getThreadDetailSuccess(ThreadDetailModel threadDetailModel, boolean isVoteRefresh) {
        // Any earlier failure layout is hidden, because this may follow a reload.
        mFailLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRightImageView.setVisibility(View.VISIBLE);
        mThreadDetail = threadDetailModel;
        // A refresh after voting, or after a visible reply, only redraws the vote section.
        // Counters, body, title and footer are left as they were.
        if (isVoteRefresh) {//如果是投完票刷新的，只需要更新投票栏
            mThreadDetailView.updateVote(mThreadDetail);
        } else {
            // With a pinned reply the title is always replaced by the node name. Otherwise it is
            // filled only when still empty, for example when no nodeName argument was given.
            if (hasCurrentReply) {
                mTitleTextView.setText(threadDetailModel.getNode().getName());
            }
            if (TextUtils.isEmpty(mTitleTextView.getText())) {
                mTitleTextView.setText(mThreadDetail.getNode().getName());
            }
            if (mThreadDetail.getStatus() == -3) {
                //贴子删除，去删除页面
                mOptionsLayout.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
                mDeletedLayout.setVisibility(View.VISIBLE);
                mRightImageView.setVisibility(View.GONE);
            } else {
                mThreadDetailView.updateData(threadDetailModel, isPost, hasCurrentReply);
                updateLayout(threadDetailModel);
                mThreadDetailView.loadUrl(threadDetailModel.getBody());
                // Status 0 shows the options bar, the footer and the share button; any other
                // non-deleted status hides all three.
                mOptionsLayout.setVisibility(mThreadDetail.getStatus() != 0 ? View.GONE : View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                mFooterView.setVisibility(mThreadDetail.getStatus() != 0 ? View.GONE : View.VISIBLE);
                if (mThreadDetail.getStatus() == 0) {
                    mRightImageView.setImageResource(R.mipmap.icon_share);
                    mRightImageView.setVisibility(View.VISIBLE);
                } else {
                    mRightImageView.setVisibility(View.GONE);
                }
                // In the just-posted mode no reply page was requested, so the footer is added
                // here. Its empty-state views follow the adapter count, so with no replies the
                // no-reply text shows on a white background.
                if (isPost) {
                    //刚发完帖
                    mRefreshLayout.setEnableLoadmore(false);
                    mReplyListView.addFooterView(mFooterView);
                    mFooterView.setVisibility(mThreadDetail.getStatus() == 0 ? View.VISIBLE : View.GONE);
                    mNoReplyText = (TextView) mFooterView.findViewById(R.id.tv_no_reply);
                    mEndImage = (ImageView) mFooterView.findViewById(R.id.iv_end);
                    mEndImage.setVisibility(mReplyListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                    mNoReplyText.setVisibility(mReplyListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    mThreadDetailView.setSortTextVisiable(mReplyListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                    // The background is gray when there are replies and white when there are none.
                    // The same rule is repeated in getThreadReplySuccess and replySuccess.
                    mThreadLayout.setBackgroundColor(mReplyListAdapter.getCount() > 0 ? CommunityConfig.ZLApplication.getResources().getColor(R.color.bg_gray)
                            : CommunityConfig.ZLApplication.getResources().getColor(R.color.white));
                }
            }
        }
    }

    @Override
    public void getThreadDetailFail(ErrorModel error) {
        // A server message is shown as a toast. With no message, the screen falls back to the
        // reload layout.
        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
            showFailReason(error);
        } else {
            showFailLayout();
        }
    }

    /*
    * 获取回复列表详情
    * */

    @Override
    public void getThreadReplySuccess(ThreadReplyModel threadReplyModel) {
        // Each page is appended to the adapter, and the new next URL decides whether paging
        // continues.
        hideLoading();
        isLoadMore = false;
        mRefreshLayout.finishLoadmore();
        mNextUrl = threadReplyModel.getNextPageUr();
        mReplyListAdapter.addItems(threadReplyModel.getData());
        // On the last page, paging is turned off and the footer is removed before it is added
        // again, so it is never attached twice. Example: a first page with a next URL removes the
        // footer, and a later page without one adds it exactly once.
        if (TextUtils.isEmpty(mNextUrl)) {
            mRefreshLayout.setEnableLoadmore(false);
            mReplyListView.removeFooterView(mFooterView);
            mReplyListView.addFooterView(mFooterView);
            mNoReplyText = (TextView) mFooterView.findViewById(R.id.tv_no_reply);
            mEndImage = (ImageView) mFooterView.findViewById(R.id.iv_end);
            mEndImage.setVisibility(mReplyListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            mNoReplyText.setVisibility(mReplyListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            mThreadDetailView.setSortTextVisiable(mReplyListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            mThreadLayout.setBackgroundColor(mReplyListAdapter.getCount() > 0 ? CommunityConfig.ZLApplication.getResources().getColor(R.color.bg_gray)
                    : CommunityConfig.ZLApplication.getResources().getColor(R.color.white));
        } else {
            // More pages remain, so load-more is enabled again and the end footer is kept off the
            // list.
            mRefreshLayout.setEnableLoadmore(true);
            mReplyListView.removeFooterView(mFooterView);
        }
    }

    @Override
    public void getThreadReplyFail(ErrorModel error) {
        // Clearing the guard lets the next load-more gesture retry the same mNextUrl.
        isLoadMore = false;
        mRefreshLayout.finishLoadmore();
        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
            CommonUtils.showToast(getContext(), error.getMsg());
        }
    }

    ///////////////////////关注
    @Override
    public void followUserSuccess(FollowUserModel model) {
        mThreadDetailView.setFollowImage(model.getFollowed());
    }

    @Override
    public void followUserFail(ErrorModel error) {
        showFailReason(error);
    }

    ///////////////////////收藏
    @Override
    public void collectThreadSuccess(CollectThreadModel model) {
        // The favorite count is updated locally from the current text: "5" becomes "6" on
        // favoriting and "4" on unfavoriting. A non-numeric text would make Integer.valueOf throw.
        if (model.isFavorite()) {//收藏完成后变成已收藏
            CommonUtils.showToast(getContext(), R.string.collect_success);
            mCollectedCountText.setText("" + (Integer.valueOf(mCollectedCountText.getText().toString()) + 1));
        } else {
            mCollectedCountText.setText("" + (Integer.valueOf(mCollectedCountText.getText().toString()) - 1));
        }
        updateCollect(model.isFavorite());
    }

    @Override
    public void collectThreadFail(ErrorModel error) {
        showFailReason(error);
    }

    ////////////////////////////点赞
    @Override
    public void likeThreadSuccess(LikeThreadModel model) {
        // Works like collectThreadSuccess, applied to the like count and icon.
        if (model.isLiked()) {//点赞完成后变成已点赞
            CommonUtils.showToast(getContext(), R.string.like_success);
            mLikedCountText.setText("" + (Integer.valueOf(mLikedCountText.getText().toString()) + 1));
        } else {
            mLikedCountText.setText("" + (Integer.valueOf(mLikedCountText.getText().toString()) - 1));
        }
        updateLike(model.isLiked());
    }

    @Override
    public void likeThreadFail(ErrorModel error) {
        showFailReason(error);
    }

    /////////////////////////////举报
    @Override
    public void reportThreadSuccess(ReportModel model) {
        // Covers both thread and reply reports, chosen by isReportThread. For a reply, the first
        // list entry with that id is marked, and the pinned copy is marked and redrawn too when it
        // is the same reply.
        CommonUtils.showToast(getContext(), model.getMsg());
        //更新举报状态
        if (!isReportThread) {
            for (ThreadReplyModel.ReplyData replyData : mReplyListAdapter.getmReplyDatas()) {
                if (replyData.getId() == mReplyData.getId()) {
                    replyData.setReported(true);
                    break;
                }
            }
            if (hasCurrentReply && mReplyData.getId() == mCurrentReplyData.getId()) {
                mCurrentReplyData.setReported(true);
                mThreadDetailView.showCurrentReply(mCurrentReplyData);
            }
        } else {
            mThreadDetailView.updateReport(true);
        }
    }

    @Override
    public void reportThreadFail(ErrorModel error) {
        showFailReason(error);
    }

    ///////////////////点赞回复
    @Override
    public void likeReplySuccess(LikeReplyModel model, int position) {
        //修改点赞人数、点赞状态
        ThreadReplyModel.ReplyData replyData = mReplyListAdapter.getmReplyDatas().get(position);
        // position is the adapter data index that likeReply passed to the presenter. The count
        // moves by one and the flag follows the model. The pinned reply, held in its own field, is
        // kept in step when its id matches.
        if (model.isLiked()) {//点赞完成后变成已点赞
            CommonUtils.showToast(getContext(), R.string.like_success);
            replyData.setLikeCount(replyData.getLikeCount() + 1);
            replyData.setLiked(true);
        } else {
            replyData.setLikeCount(replyData.getLikeCount() - 1);
            replyData.setLiked(false);
        }
        mReplyListAdapter.notifyDataSetChanged();
        if (hasCurrentReply) {
            if (replyData.getId() == mCurrentReplyData.getId()) {
                if (model.isLiked()) {//点赞完成后变成已点赞
                    mCurrentReplyData.setLikeCount(mCurrentReplyData.getLikeCount() + 1);
                    mCurrentReplyData.setLiked(true);
                } else {
                    mCurrentReplyData.setLikeCount(mCurrentReplyData.getLikeCount() - 1);
                    mCurrentReplyData.setLiked(false);
                }
                mThreadDetailView.showCurrentReply(mCurrentReplyData);
            }
        }
    }

    @Override
    public void likeReplyFail(ErrorModel error) {
        showFailReason(error);
    }


    @Override
    public void likeCurrentReplySuccess(LikeReplyModel model) {
        if (model.isLiked()) {//点赞完成后变成已点赞
            CommonUtils.showToast(getContext(), R.string.like_success);
            mCurrentReplyData.setLikeCount(mCurrentReplyData.getLikeCount() + 1);
            mCurrentReplyData.setLiked(true);
        } else {
            mCurrentReplyData.setLikeCount(mCurrentReplyData.getLikeCount() - 1);
            mCurrentReplyData.setLiked(false);
        }
        mThreadDetailView.showCurrentReply(mCurrentReplyData);
        for (ThreadReplyModel.ReplyData replyData : mReplyListAdapter.getmReplyDatas()) {
            if (replyData.getId() == mCurrentReplyData.getId()) {
                if (model.isLiked()) {//点赞完成后变成已点赞
                    replyData.setLikeCount(replyData.getLikeCount() + 1);
                    replyData.setLiked(true);
                } else {
                    replyData.setLikeCount(replyData.getLikeCount() - 1);
                    replyData.setLiked(false);
                }
                mReplyListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void uploadImageSuccess(String[] imgUrls, String body, boolean tosave, int replyId) {
        // Second step of a reply with photos: the uploaded image URLs and the tagged body are
        // submitted against the current thread, and the result arrives in replySuccess or
        // replyFail.
        mThreadDetailPresenter.submitReply(tosave, imgUrls, body, mThreadDetail.getId(), replyId);
    }

    @Override
    public void uploadImageFail(ErrorModel error) {
        loaded();
        showFailReason(error);
    }

    //////////////////////////////////回复、评论
    @Override
    public void replySuccess(boolean tosave, PostReplyModel postReplyModel) {
        // The first two steps record the analytics event and hide the loading dialog. When the
        // header reports replyCansee, the detail is fetched again with the refresh flag, which
        // getThreadDetailSuccess treats as a vote-only update.
        CommunityUmengUtil.record("FORUM_REPLYWINDOW_SUBMIT_SUCCESS");
        loaded();
        if (mThreadDetailView.replyCansee()) {
            mThreadDetailPresenter.getThreadDetail(threadId, true);
        }
        mReplyView.dismiss();
        // Only a submit of the saved top-level draft clears it. Replies to replies leave the draft
        // alone.
        if (tosave) {
            savePaths.clear();
            saveText = "";
        }
        CommonUtils.showToast(getContext(), postReplyModel.getMsg());
        // A reply with status 0 is inserted locally at the place the current sort gives it, and
        // the header and bottom counts go up by one. The footer views are null until the footer
        // has been added, hence the check.
        if (postReplyModel.getReply().getStatus() == 0) {
            //发送成功
            //刷新回复列表
            mReplyListAdapter.insertItem(postReplyModel.getReply(), mReplySort);
            //刷新主贴回复数量
            mThreadDetailView.insertReply();
            //刷新回复总数量
            mReplyCountText.setText(String.valueOf(Integer.valueOf(mReplyCountText.getText().toString()) + 1));
            if (mEndImage != null && mNoReplyText != null) {
                mEndImage.setVisibility(mReplyListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                mNoReplyText.setVisibility(mReplyListAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                mThreadLayout.setBackgroundColor(mReplyListAdapter.getCount() > 0 ? CommunityConfig.ZLApplication.getResources().getColor(R.color.bg_gray)
                        : CommunityConfig.ZLApplication.getResources().getColor(R.color.white));
                mThreadDetailView.setSortTextVisiable(mReplyListAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void replyFail(ErrorModel error) {
        // Hides the loading dialog left by submitReply and shows the reason.
        loaded();
        showFailReason(error);
    }

    @Override
    public void getReplyDetailSuccess(ThreadReplyModel.ReplyData replyData) {
        // Second phase of reply-id mode. The reply's thread id string is parsed, and a non-numeric
        // value would throw. Paging is then set up and the detail and first page are requested,
        // just as the thread-id branch of loadThread does. Finally the reply is pinned.
        threadId = Integer.valueOf(replyData.getThreadId());
        mRefreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (!isLoadMore) {
                    isLoadMore = true;
                    if (TextUtils.isEmpty(mNextUrl)) {
                        isLoadMore = false;
                        mRefreshLayout.finishLoadmore();
                    } else {
                        mThreadDetailPresenter.getThreadReply(mNextUrl);
                    }
                }
            }
        });
        mThreadDetailPresenter.getThreadDetail(threadId, false);
        mThreadDetailPresenter.getThreadReply(String.format(URIConsts.THREAD_REPLY, threadId, getSort(mReplySort)));
        mCollectedImage.setOnClickListener(this);
        mReplyImage.setOnClickListener(this);
        mLikedImage.setOnClickListener(this);
        mReplyView.setOnSubmitReplyListener(this);
        mRightImageView.setOnClickListener(this);
        hasCurrentReply = true;
        mCurrentReplyData = replyData;
        mThreadDetailView.showCurrentReply(mCurrentReplyData);
    }

    @Override
    public void getReplyDetailFail(ErrorModel error) {
        // Same fallback as getThreadDetailFail, except that the loading dialog is closed first.
        loaded();
        if (error != null && !TextUtils.isEmpty(error.getMsg())) {
            showFailReason(error);
        } else {
            showFailLayout();
        }
    }

    @Override
    public void voteSuccess(VoteModel model) {
        // The message is shown only when a model came back. Either way, a vote-only refresh
        // follows.
        if (model != null) {
            CommonUtils.showToast(getContext(), model.getMsg());
        }
        //投票成功，刷新数据，只需要更新投票集的结果
        mThreadDetailPresenter.getThreadDetail(threadId, true);
    }

    @Override
    public void voteFail(ErrorModel error) {
        // Even on failure, the vote section is fetched again so it shows the server's current
        // state.
        loaded();
        showFailReason(error);
        mThreadDetailPresenter.getThreadDetail(threadId, true);//刷新数据，重新获取数据
    }


    @Override
    public void goDeletedLayout() {
        // The same view switch as the status -3 branch of getThreadDetailSuccess.
        mOptionsLayout.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.GONE);
        mDeletedLayout.setVisibility(View.VISIBLE);
        mRightImageView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading(int resId) {//显示加载进度框
        loading(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {//更新进度框加载提示

    }

    @Override
    public void hideLoading() {//隐藏进度框
        loaded();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.iv_collected) {//收藏
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                mThreadDetailPresenter.collectThread(mThreadDetail.getId());
            }
        } else if (v.getId() == R.id.iv_thread_reply) {//回复
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                // A top-level comment restores the saved draft text and photos into the editor.
                mReplyView.show();
                mReplyView.setHint("写评论...");
                mReplyView.setReplyData(true, saveText, savePaths);
            }
        } else if (v.getId() == R.id.iv_thread_liked) {//点赞
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                mThreadDetailPresenter.likeThread(mThreadDetail.getId());
            }
        } else if (v.getId() == R.id.iv_right) {//分享
            //友盟统计
            if (advertisementId != null) {
                mShareViewHelper.setFromH5Share();
                final HashMap<String, String> mMap = new HashMap<>();
                mMap.put("ADID", advertisementId);
                CommunityUmengUtil.record("H5_SHARE_AD_SHARE_CLICK", mMap);
            } else {
                CommunityUmengUtil.record("FORUM_SHARE_CLICK");
            }
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                // The share URL is the share base URL followed by the thread id. An empty excerpt
                // falls back to a fixed description, and an empty thumbnail falls back to the
                // launcher icon.
                ShareInfo shareInfo = new ShareInfo(mThreadDetail.getTitle(),//title
                        mThreadDetail.getExcerpt(),//desc
                        mThreadDetail.getThumbnails(),//img
                        CommunityConfig.COMMUNITY_SHARE_URL + mThreadDetail.getId(),//url
                        "",
                        "");

                UMWeb umWeb = new UMWeb(shareInfo.getUrl());//url
                umWeb.setTitle(shareInfo.getTitle());//title
                if (!TextUtils.isEmpty(shareInfo.getDesc())) {
                    umWeb.setDescription(shareInfo.getDesc());//desc
                } else {
                    umWeb.setDescription("点击可查看详情");
                }
                if (!TextUtils.isEmpty(shareInfo.getImg())) {
                    umWeb.setThumb(new UMImage(getContext(), shareInfo.getImg()));//img
                } else {
                    umWeb.setThumb(new UMImage(getContext(), R.mipmap.ic_launcher));//img
                }
                mShareViewHelper.setUMWebAndShareInfo(umWeb, shareInfo);
                mShareBoardView.show();
            }
        } else if (v.getId() == R.id.rl_reload) {
            // Tapping the reload layout reruns the whole entry sequence with the same arguments.
            loadThread();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the reply editor's camera request is handled, and only a RESULT_OK result inserts
        // the captured photo.
        if (requestCode == mReplyView.CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mReplyView.insertCameraPhoto();
            }
        }
    }

    /*
    * 实现Webview中各种点击监听
    * */
    @Override
    public void followUser() {
        // Following the thread's author requires a nickname; the result arrives in
        // followUserSuccess or followUserFail.
        if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
        } else {
            mThreadDetailPresenter.followUser(mThreadDetail.getUserId());
        }

    }

    @Override
    public void reportThread() {
        // Reporting your own thread is refused. Otherwise the report sheet opens with the thread
        // as its target; this path has no nickname gate.
        if (mThreadDetail.getUserId() == CookieUtils.getInstance().getCommunityUserId()) {
            CommonUtils.showToast(getContext(), R.string.report_yourself);
        } else {
            isReportThread = true;
            mReportOptionsCircleCornerView.show();
        }
    }

    @Override
    public void likeCurrentReply(int mCurrentReplyDataId) {
        // The pinned reply's like goes through its own presenter call, and its result arrives in
        // likeCurrentReplySuccess.
        mThreadDetailPresenter.likeCurrentReply(mCurrentReplyDataId);
    }

    @Override
    public void commenCurrenttReply(int mCurrentReplyDataId, String mCurrentReplyDataName) {
        // Forwards to commentReply, which opens the editor for a reply to the pinned reply without
        // a nickname gate.
        commentReply(mCurrentReplyDataId, mCurrentReplyDataName);
    }

    @Override
    public void commentOrReportCurrentReply(ThreadReplyModel.ReplyData replyData) {
        // Sets the reply as the sheet's target and passes its reported state to the sheet before
        // showing it.
        if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
        } else {
            mReplyData = replyData;
            mReplyOptionsCircleCornerView.isReported(mReplyData.isReported());
            mReplyOptionsCircleCornerView.show();
        }
    }

    @Override
    public void browseCurrentPhotos(int position, ArrayList<String> mImgs) {
        browsePhotos(position, mImgs);
    }

    @Override
    public void scrollToCurrentReply(int toPos) {
        // Distance is in pixels and duration in milliseconds. Up to 3000 px the scroll takes 1000
        // ms; beyond that it takes toPos/5, for example 4000 px in 800 ms or 10000 px in 2000 ms.
        if (toPos > 3000) {//如果滚动距离过远则加快滚动
            mReplyListView.smoothScrollBy(toPos, toPos / 5);
        } else {
            mReplyListView.smoothScrollBy(toPos, 1000);
        }
    }

    @Override
    public void goUserCenter() {
        Bundle args = new Bundle();
        args.putInt("user_id", mThreadDetail.getUserId());
        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, args);
    }

    @Override
    public void goCurrentReply(final int toPos) {
        // Scrolls back up by the same distance with a 1 ms duration, which is effectively a jump.
        mReplyListView.smoothScrollBy(-toPos, 1);
    }

    @Override
    public void onShareClick() {
        // Reports the share of this thread to the server through the presenter.
        mThreadDetailPresenter.shareThread(threadId);
    }

    @Override
    public void voteThread(String voteOption) {
        // The loading dialog shown here is closed by loaded() in voteFail.
        showLoading(R.string.loading);
        mThreadDetailPresenter.voteThread(threadId, voteOption);
    }

    @Override
    public void sortReply(String mReplySort) {
        // A new label clears the list and shows loading. The first page is requested whether or
        // not the label changed.
        if (!mReplySort.equals(this.mReplySort)) {
            this.mReplySort = mReplySort;
            mReplyListAdapter.clearItems();
            showLoading(R.string.loading);
        }
        mThreadDetailPresenter.getThreadReply(String.format(URIConsts.THREAD_REPLY, threadId, getSort(this.mReplySort)));
    }

    /*
    * 实现ReplyAdapter点击事件监听
    * */
    @Override
    public void likeReply(int position, int replyId) {
        // The adapter position travels with the request so likeReplySuccess can find the row
        // again.
        mThreadDetailPresenter.likeReply(replyId, position);
    }

    @Override
    public void commentReply(int replyId, String username) {
        mReplyView.show();
        mReplyView.setCommentData(false, replyId);
        mReplyView.setReplyData(false, "", null);
        mReplyView.setHint("回复" + username);
    }

    @Override
    public void commentOrReportReply(ThreadReplyModel.ReplyData replyData) {
        // The same as commentOrReportCurrentReply, but without the nickname gate.
        mReplyData = replyData;
        mReplyOptionsCircleCornerView.isReported(mReplyData.isReported());
        mReplyOptionsCircleCornerView.show();
    }

    @Override
    public void browsePhotos(int position, ArrayList<String> mImgs) {
        // Opens the image browser at the tapped index, with frompick false to mark a viewing
        // session rather than a pick.
        Bundle args = new Bundle();
        args.putBoolean("frompick", false);
        args.putInt("position", position);
        args.putSerializable("list", mImgs);
        FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new ImageBrowseFragment(), args);

    }

    @Override
    public void goUserCenter(int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, args);
    }

    @Override
    public void setPosition(int position) {
        // Adds 1 to skip the header view, so adapter index 0 selects the first reply row.
        mReplyListView.setSelection(position + 1);
    }

    /*
    * 实现Replyview监听接口
    * */
    @Override
    public void submitReply(final boolean tosave, final List<String> mPaths, final String imgTagsText, final int replyId) {
        loading(R.string.loading);
        if (mPaths.size() <= 0) {
            mThreadDetailPresenter.submitReply(tosave, new String[]{}, imgTagsText, mThreadDetail.getId(), replyId);
        } else {
            mThreadDetailPresenter.uploadImage(mPaths, imgTagsText, tosave, replyId);
        }
    }

    @Override
    public void saveReplyData(CharSequence saveText, List<String> savePaths) {
        // Keeps the editor's draft text and its list reference so the comment button can restore
        // them.
        this.saveText = saveText;
        this.savePaths = savePaths;
    }


    private void showFailReason(ErrorModel errorModel) {
        // A null error or an empty message falls back to the generic network-error toast.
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

    private String getSort(String sort) {
        // Maps a displayed sort label to the server value. For example, the by-desc label gives
        // "desc", and any unknown label falls back to "like".
        String httpSort;
        if (CommonUtils.getString(R.string.sort_by_like).equals(sort)) {
            httpSort = "like";
        } else if (CommonUtils.getString(R.string.sort_by_desc).equals(sort)) {
            httpSort = "desc";
        } else if (CommonUtils.getString(R.string.sort_by_asc).equals(sort)) {
            httpSort = "asc";
        } else {
            httpSort = "like";
        }

        return httpSort;
    }

}
