/*
 * Shows a community user's profile page, either the signed-in user's own page or another user's,
 * chosen by comparing the "user_id" argument with the community user id from CookieUtils.
 * initViews binds the views and click listeners, and initWorkers reads the argument, registers on
 * EventBus and builds the presenter with this fragment as its listener. Each onResume asks the
 * presenter for the profile, and its callbacks fill the header, counters and follow button. Clicks
 * either open other pages through CommonUtils.gotoFragment, toggle following, or, on the own page,
 * start an avatar change. A camera shot is cropped by AvatarCrop and then uploaded, while the
 * album path ends in a LoadAvatarEvent that triggers the upload.
 */
package com.quarinor.communitynative.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.ChangeAvatarEvent;
import com.quarinor.communitynative.events.LoadAvatarEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.CommunityUserInfoModel;
import com.quarinor.communitynative.presenters.CommunityUserCenterPresenter;
import com.quarinor.communitynative.presenters.interfaces.CommunityUserCenterListener;
import com.quarinor.communitynative.utils.AvatarCrop;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.utils.NetworkUtils;
import com.quarinor.communitynative.views.CircleTransformation;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.OptionsCircleCornerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the presenter's result listener and as the click target for every bound view and for
 * the avatar options sheet, so all user input ends in onClick or onItemClick.
 */
public class CommunityUserCenterFragment extends BaseFragment implements CommunityUserCenterListener,
        OptionsCircleCornerView.OnOptionItemClickListener {

    /**
     * Request code passed with the capture intent; onActivityResult checks for it before starting
     * the crop of the captured file.
     */
    public static final int REQUEST_CAMERA = 9902;
    private ImageView mBackImageView;
    private ImageView mPhotoImageView;
    private TextView mNickTextView;
    private TextView mRoleTextView;
    private ImageView mFollowImageView;
    private TextView mPostNumTextView;
    private TextView mFollowTextView;
    private TextView mFansTextView;
    private TextView mExperienceValueTextView;
    private CommunityUserCenterPresenter mCommunityUserCenterPresenter;
    private RelativeLayout mPostNumLayout;
    private RelativeLayout mFollowNumLayout;
    private RelativeLayout mFansNumLayout;
    private RelativeLayout mExperienceNumLayout;
    /**
     * Set only in getDataOk, and only from a non-empty avatar URL; it stays null until then and is
     * passed as is to the image browser, chat and posts pages.
     */
    private String mPhotoUrl;
    /**
     * Null until the first getDataOk; while it is empty, the chat click does nothing.
     */
    private String mUsername;
    /**
     * Relation string from the server such as "followed", "unFollow" or "followEachOther",
     * compared case-insensitively; it decides whether a follow click asks for confirmation first.
     */
    private String followState;
    /**
     * -1 means no id was given, which happens when there is no arguments bundle, and it blocks the
     * followed-plate click; a bundle without "user_id" yields 0 from getInt instead.
     */
    private int userId =-1;
    private ImageView mChatImageView;

    private OptionsCircleCornerView mOptionsCircleCornerView;
    /**
     * Sheet labels in display order; onItemClick turns a tapped position back into a label, so
     * this list must stay in step with what initOptions passes to the view.
     */
    private List<String> mOptions = new ArrayList<>();
    private TextView mMyCollectTextView;
    private RelativeLayout mCollectLayout;
    /**
     * Directory on external storage, ending in a separator, that gotoCameraPage creates before
     * launching the camera; it is computed once when the class is loaded.
     */
    private static final String AVATAR_LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File
            .separator + "ZLApp" + File.separator + "Avatar" + File.separator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_user_center_layout, container, false));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mBackImageView = view.findViewById(R.id.back);
        mPhotoImageView = view.findViewById(R.id.photo);
        mNickTextView = view.findViewById(R.id.nick);
        mRoleTextView = view.findViewById(R.id.role);
        mFollowImageView = view.findViewById(R.id.follow);
        mChatImageView = view.findViewById(R.id.sixin);
        mPostNumTextView = view.findViewById(R.id.my_post_num);
        // The title of this first block is changed in initWorkers when the page belongs to another
        // user.
        mPostNumTitleTextView = view.findViewById(R.id.first_block);
        mFollowTextView = view.findViewById(R.id.my_follow_num);
        mFansTextView = view.findViewById(R.id.fans_num);
        mExperienceValueTextView = view.findViewById(R.id.my_experience_num);

        mPostNumLayout = view.findViewById(R.id.post_layout);
        mFollowNumLayout = view.findViewById(R.id.follow_layout);
        mFansNumLayout = view.findViewById(R.id.fans_layout);
        mExperienceNumLayout = view.findViewById(R.id.experience_layout);
        mFollowPlateLayout = view.findViewById(R.id.follow_plate);
        mCollectLayout = view.findViewById(R.id.my_collect);

        mMyCollectTextView = view.findViewById(R.id.my_collect_text);

        // initOptions configures this view, so the lookup must come before it.
        mOptionsCircleCornerView = view.findViewById(R.id.optionsview);
        initOptions();

        // Listeners are attached last because every view they reference must already be bound.
        initActionEvent();

    }

    /**
     * Sends every clickable view to onClick, which dispatches on view id; the counters are clicked
     * through their enclosing layouts, not their text views.
     */
    private void initActionEvent() {
        mBackImageView.setOnClickListener(this);
        mPhotoImageView.setOnClickListener(this);
        mFollowImageView.setOnClickListener(this);
        mFollowPlateLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mPostNumLayout.setOnClickListener(this);
        mFollowNumLayout.setOnClickListener(this);
        mFansNumLayout.setOnClickListener(this);
        mExperienceNumLayout.setOnClickListener(this);
        mChatImageView.setOnClickListener(this);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();
        // userId has to be read here, before the own/other comparison below and before onResume
        // uses it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("user_id");
        }
        // Pairs with the unregister in onDestroy; without it onEventMainThread would never receive
        // album results.
        EventBus.getDefault().register(this);//注册event事件
        mCommunityUserCenterPresenter = new CommunityUserCenterPresenter(this);
        // Own page: chat and follow are hidden and collections shown. Another user's page: the
        // collect and post block titles are switched to the "other" wording and chat and follow
        // are shown.
        if (userId == CookieUtils.getInstance().getCommunityUserId()) {
            mChatImageView.setVisibility(View.GONE);
            mFollowImageView.setVisibility(View.GONE);
            mCollectLayout.setVisibility(View.VISIBLE);
        } else {
            mMyCollectTextView.setText(R.string.other_collect);
            mPostNumTitleTextView.setText(R.string.other_post);
            mChatImageView.setVisibility(View.VISIBLE);
            mFollowImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the nickname, crop or album pages reloads the
        // header; the own profile needs no id, others are fetched by userId.
        if (userId == CookieUtils.getInstance().getCommunityUserId()) {
            mCommunityUserCenterPresenter.getCurrentUserInfo();
        } else {
            mCommunityUserCenterPresenter.getOtherUserInfo(userId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            FragmentUtils.exitF(getActivity());
        } else if (id == R.id.photo) {
            if (userId == CookieUtils.getInstance().getCommunityUserId()) {  //如果进到个人中心那么显示选择弹窗
                mOptionsCircleCornerView.show();
            }else { //如果进到他人中心则点击头像进到头像显示界面
                Bundle bundle = new Bundle();
                bundle.putBoolean("frompick", false);
                bundle.putInt("position", 0);
                // The browser always receives exactly one entry at position 0; if no avatar URL
                // has loaded, that entry is an empty string.
                ArrayList<String> list = new ArrayList<>();
                if (mPhotoUrl != null) {
                    list.add(mPhotoUrl);
                } else {
                    list.add("");
                }
                bundle.putSerializable("list", list);
                bundle.putBoolean("isAvatar", true);
                ImageBrowseFragment fragment = new ImageBrowseFragment();
                FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, fragment, bundle);
            }
        } else if (id == R.id.follow) {
            // One-way or mutual following asks for confirmation with the unfollow text; both paths
            // then call the same presenter follow method, and followUserOk reports the resulting
            // state.
            if (followState != null && ("followEachOther".equalsIgnoreCase(followState) || "followed"
                    .equalsIgnoreCase(followState))) {
                CommunityDialogManager.getInstance().showConfirmDialog(getActivity(), R.string.unfollow_user, new
                        ConfirmDialog.OnConfirmButtonClickListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onSure() {
                                mCommunityUserCenterPresenter.follow(userId);
                            }
                        });
            } else {
                // A follower without a community user name is sent to the nickname page instead of
                // following.
                if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
                } else {
                    mCommunityUserCenterPresenter.follow(userId);
                }
            }
        } else if (id == R.id.sixin) {
            if (CookieUtils.getInstance().getCommunityUserName().isEmpty()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_NICK, null);
            } else {
                if (!NetworkUtils.isNetworkAvailable(getContext())) { // 跳私信页面前判断网络
                    CommonUtils.showToast(getContext(), R.string.community_no_internet);
                    return;
                }
                // Chat does nothing before data loads; mPhotoUrl may be null for a user without
                // an avatar.
                if (!TextUtils.isEmpty(mUsername)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", userId);
                    bundle.putString("photoUrl", mPhotoUrl);
                    bundle.putString("username", mUsername);
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CHAT, bundle);
                }
            }
        } else if (id == R.id.post_layout) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            bundle.putString("username", mUsername);
            bundle.putString("photo", mPhotoUrl);
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_STATE, bundle);
        } else if (id == R.id.follow_layout) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_FOLLOW, bundle);
        } else if (id == R.id.fans_layout) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_FANS, bundle);
        } else if (id == R.id.experience_layout) {
            // Experience details open only on the own page; on another user's page the click is
            // ignored.
            if (userId == CookieUtils.getInstance().getCommunityUserId()) {
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_EXPERIENCE);
            }
        } else if (id == R.id.follow_plate) {  //关注的板块
            // Ignored while userId is still -1.
            if (userId != -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", userId);
                bundle.putString("title", CommonUtils.getString(R.string.follow_plate));
                CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_PLATE_LIST, bundle);
            }
        } else if (id == R.id.my_collect) {  //我收藏的帖子
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_COLLECT, bundle);
        }
    }

    @Override
    public void getDataOk(CommunityUserInfoModel communityUserInfoModel) {
        if (getActivity() != null || isAdded()) {
            // An empty avatar URL shows the default avatar drawable and leaves any earlier
            // mPhotoUrl untouched.
            if (!TextUtils.isEmpty(communityUserInfoModel.getAvatarUrl())) {
                mPhotoUrl = communityUserInfoModel.getAvatarUrl();
                ImageUtil.loadImageByPath(getActivity(), mPhotoUrl, mPhotoImageView, R.mipmap.avatar, null,
                        new CircleTransformation(getActivity()));
            } else {
                ImageUtil.loadImageById(getActivity(), R.mipmap.avatar, mPhotoImageView, -1, null, new
                        CircleTransformation(getActivity()));
            }
            mNickTextView.setText(communityUserInfoModel.getUserName());
            mUsername = communityUserInfoModel.getUserName();
            mRoleTextView.setText(communityUserInfoModel.getRole());

            // Stored before the icon is chosen so the next follow click sees the new state; an
            // unrecognised value hides the follow button.
            followState = communityUserInfoModel.getFollowed();
            if ("followed".equalsIgnoreCase(communityUserInfoModel.getFollowed())) { //已关注
                mFollowImageView.setImageResource(R.mipmap.yiguanzhu);
            } else if ("unFollow".equalsIgnoreCase(communityUserInfoModel.getFollowed())) {  //未关注
                mFollowImageView.setImageResource(R.mipmap.weiguanzhu);
            } else if ("followEachOther".equalsIgnoreCase(communityUserInfoModel.getFollowed())) { //互相关注
                mFollowImageView.setImageResource(R.mipmap.huxiangguanzhu);
            } else {
                mFollowImageView.setVisibility(View.GONE);
            }

            // The posts block shows the thread, reply, answer and question counts as one combined
            // figure.
            mPostNumTextView.setText(String.valueOf(communityUserInfoModel.getThreadCount() + communityUserInfoModel
                    .getReplyCount() + communityUserInfoModel.getAnswerCount() + communityUserInfoModel
                    .getQuestionCount()));
            mFollowTextView.setText(String.valueOf(communityUserInfoModel.getFollowCount()));
            mFansTextView.setText(String.valueOf(communityUserInfoModel.getFollowerCount()));
            mExperienceValueTextView.setText(String.valueOf(communityUserInfoModel.getScore()));
        }
    }

    @Override
    public void getDataFail(String message) {
        // Shows the presenter's message unchanged; fields and views keep whatever they showed
        // before.
        CommonUtils.showToast(getContext(), message);
    }

    @Override
    public void followUserOk(String followState) {
        // Uses the same mapping as getDataOk; keeping followState current decides whether the next
        // click asks for confirmation.
        this.followState = followState;
        if ("followed".equalsIgnoreCase(followState)) { //已关注
            mFollowImageView.setImageResource(R.mipmap.yiguanzhu);
        } else if ("unFollow".equalsIgnoreCase(followState)) {  //未关注
            mFollowImageView.setImageResource(R.mipmap.weiguanzhu);
        } else if ("followEachOther".equalsIgnoreCase(followState)) { //互相关注
            mFollowImageView.setImageResource(R.mipmap.huxiangguanzhu);
        } else {
            mFollowImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void followUserFail(String message) {
        CommonUtils.showToast(getContext(), message);
    }

    @Override
    public void uploadAvatarOk(String path) {
        loadAvatarImageView(path);
        EventBus.getDefault().post(new ChangeAvatarEvent(path));
    }

    @Override
    public void uploadAvatarFail(String message) {
        // The toast appears only while the fragment is visible, so a failure that arrives after
        // the page is hidden stays silent.
        if(isVisible()) {
            CommonUtils.showToast(getContext(), message);
        }
    }

    /**
     * Loads the path into the avatar view with a circle transformation. If that load fails,
     * onException retries with loadCircleImage using the default avatar as placeholder. Returning
     * false from both callbacks leaves Glide's normal handling in place.
     */
    public void loadAvatarImageView(final String path) {
        ImageUtil.loadImageWithTransformation(getActivity(), path, mPhotoImageView,
                -1, new RequestListener() {

            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                ImageUtil.loadCircleImage(getContext(), path, mPhotoImageView, R.mipmap.avatar);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }

        }, new CircleTransformation(getActivity()));
    }

    /**
     * Bound in initViews like the other views; initActionEvent attaches its click listener.
     */
    private RelativeLayout mFollowPlateLayout;

    /**
     * Bound in initViews; initWorkers relabels it for another user's page.
     */
    private TextView mPostNumTitleTextView;

    /**
     * Fills mOptions with the camera, gallery and cancel labels in that order and hands them to
     * the sheet, which reports taps to onItemClick.
     */
    private void initOptions() {
        mOptions.add(getResources().getString(R.string.camera));
        mOptions.add(getResources().getString(R.string.from_gallery));
        mOptions.add(getResources().getString(R.string.cancel));
        mOptionsCircleCornerView.initOptions(mOptions);
        mOptionsCircleCornerView.setOnOptionItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        String option = mOptions.get(position);
        if (getResources().getString(R.string.camera).equals(option)) {
            gotoCameraPage();
        } else {
            gotoAlbumPage();
        }
    }

    private void gotoCameraPage() {
        // EXTRA_OUTPUT makes the camera app write the full picture to AVATAR_CAMERA_IMAGE_PATH,
        // the same file onActivityResult later hands to the cropper.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = new File(AVATAR_LOCAL_PATH);
        File file = new File(AlbumGridFragment.AVATAR_CAMERA_IMAGE_PATH);
        // mkdirs also creates any missing parent directories.
        if (!path.exists()) {
            path.mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentFromCapture, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Capture and crop results are handled only on RESULT_OK; crop errors are handled further
        // down by result code alone.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Crops the captured file into AVATAR_OUTPUT_IMAGE_PATH at a fixed 1:1 ratio. The
                // crop screen is started with this fragment, and its result comes back here as
                // AvatarCrop.REQUEST_CROP.
                final Uri cameraUri = Uri.fromFile(new File(AlbumGridFragment.AVATAR_CAMERA_IMAGE_PATH));
                final Uri outputUri = Uri.fromFile(new File(AlbumGridFragment.AVATAR_OUTPUT_IMAGE_PATH));
                AvatarCrop crop = AvatarCrop.of(cameraUri, outputUri).withAspectRatio(1f, 1f);
                AvatarCrop.Options options = new AvatarCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(90);//这个质量表示是原有来100%的90%
                options.setFreeStyleCropEnabled(false);//不能拖拽调整
                // Dims everything outside a circle and hides the crop grid and frame lines.
                options.setCircleDimmedLayer(true);
                options.setShowCropGrid(false);
                options.setShowCropFrame(false);
                crop.withOptions(options).start(getContext(), this);
            }
            // 裁剪页面返回
            if (requestCode == AvatarCrop.REQUEST_CROP) {
                // The cropped file's path is uploaded; a null output URI shows a toast instead.
                Uri uri = AvatarCrop.getOutput(data);
                if (uri != null) {
                    mCommunityUserCenterPresenter.uploadAvatar(uri.getPath());
                } else {
                    CommonUtils.showToast(getActivity(), "无法裁剪");
                }
            }
        }
        // 裁剪出错
        if (resultCode == AvatarCrop.RESULT_ERROR) {
            final Throwable cropError = AvatarCrop.getError(data);
            if (cropError != null) {
                CommonUtils.showToast(getActivity(), cropError.getMessage());
            } else {
                CommonUtils.showToast(getActivity(), "Error");
            }
        }
    }

    /**
     * Opens the picture list with loadType 1. Nothing comes back through onActivityResult on this
     * path; onEventMainThread handles the following LoadAvatarEvent by uploading.
     */
    private void gotoAlbumPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("loadType", 1);
        CommonUtils.gotoFragment(getActivity(), CommunityDelegateActivity.F_PIC_LIST, false, bundle);
    }

    @Subscribe
    public void onEventMainThread(LoadAvatarEvent event) {
        mCommunityUserCenterPresenter.uploadAvatar(AlbumGridFragment.AVATAR_OUTPUT_IMAGE_PATH);
    }

}
