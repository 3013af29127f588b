/*
 * Screen for writing a question: a title and a mixed photo-and-text body in PhotoTextMixedEditor,
 * a tag choice and a reward amount, published through AskQuestionPresenter. Photos come from the
 * camera (onActivityResult) or from an album selection delivered as an UploadPhotoPathsEvent.
 * Non-gif photos are compressed into PHOTO_PATH, and each result is stored in uploadPhotos under
 * its position in the selection. mHandler inserts the whole selection in order once every position
 * is filled. Publishing goes judgeUploadQuestion, then image upload, then uploadImageSuccess, then
 * uploadQuestion. A success empties PHOTO_PATH and opens the question detail. The gray text color
 * of the release button serves as its disabled flag.
 */
package com.quarinor.communitynative.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.CompressListener;
import app.image.ImageCompressor;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.adapters.ChosenTagAdapter;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.FruitRewardEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.model.PostQuestionModel;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.presenters.AskQuestionPresenter;
import com.quarinor.communitynative.presenters.interfaces.IAskQuestionView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.OptionsCircleCornerView;
import com.quarinor.communitynative.views.TagGridView;
import com.quarinor.communitynative.views.TagView;
import com.quarinor.communitynative.views.editor.IUploadArticleListener;
import com.quarinor.communitynative.views.editor.PhotoTextMixedEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 提问
 *
 * @file AskQuestionFragment.java
 */

public class AskQuestionFragment extends BaseFragment implements IAskQuestionView, ILoadingView,
        OptionsCircleCornerView.OnOptionItemClickListener, TagView.ChooseTagListener,
        IUploadArticleListener {

    /**
     * Folder under the public DCIM directory. Camera shots and compressed copies are written here,
     * and every file in it is deleted after a successful post.
     */
    private static final String PHOTO_PATH = Environment.getExternalStoragePublicDirectory
            (Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "ZLApp" + File
            .separator + "Community";
    /**
     * Request code that onActivityResult matches to recognise a camera capture.
     */
    private static final int CAMERA_CODE = 1;
    /**
     * Limit on images in the editor. It is checked against mEditor.imageCount before the photo
     * options open and is passed to the album picker as totalCount.
     */
    private final int MAX_IMAGE_COUNT = 4;
    private RelativeLayout mPhotoLayout;
    private ImageView mPictureImage;
    /**
     * Focus field and caret position saved when the fragment is hidden and restored when it is
     * shown again.
     */
    private EditText mFocusEditText;
    private int mSelectionStart;
    private PhotoTextMixedEditor mEditor;
    private OptionsCircleCornerView mOptionsCircleCornerView;
    /**
     * Option labels in display order. onItemClick maps a clicked index back to its label text.
     */
    private List<String> mOptions = new ArrayList<>();
    /**
     * Path of the pending camera shot. It is set in createCameraIntent and read in
     * onActivityResult.
     */
    private String mCameraFilePath;
    /**
     * Latest album selection. Its size is the number of positions mHandler waits for, and
     * compression callbacks compare against this reference to drop results from an older
     * selection.
     */
    private List<ImageItem> mImageItemList;
    /**
     * Position in the selection mapped to a local image path. Positions are filled out of order by
     * asynchronous compression, and mHandler reads keys 0 to size-1.
     */
    private Map<Integer, String> uploadPhotos = new HashMap<>();
    private Handler mHandler;
    private AskQuestionPresenter mAskQuestionPresenter;
    private RelativeLayout mTagLayout;
    private LinearLayout mRewardLayout;
    private TagGridView mTagGridView;
    private ImageView mRewardImageView;
    private TextView mRewardTextView;
    private ImageView mTagImageView;
    private TagView mTagView;
    private ChosenTagAdapter mChosenTagAdapter;
    /**
     * Chosen tags. The list is shared with mChosenTagAdapter and sent as comma-joined ids; at
     * least one is required to publish.
     */
    private List<TagTypeModel.TagModel> mChosenTags = new ArrayList<>();
    /**
     * Reward set from FruitRewardEvent. It must be above zero to publish.
     */
    private int mRewardScore = 0;
    /**
     * Lets the delayed runnable in the album event handler run only while a selection is pending;
     * it is reset when that runnable finishes.
     */
    private boolean mNeedInsertPhoto = false;
    /**
     * True while the tag panel is open in place of the photo bar.
     */
    private boolean mIsChoosingTag = false;
    /**
     * Whether tag types have loaded. Tapping the tag row retries the request while this is false.
     */
    private boolean mGetTagSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle
            savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_ask_question, container, false);
        // The inflated layout goes to the base class init, and its result becomes this fragment's
        // view.
        return init(contentView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stores the editor's focused field and caret, and showing puts them back, so
        // returning from a screen opened over this one resumes typing at the same spot.
        if (hidden) {
            if (mEditor != null) {
                mFocusEditText = mEditor.getFocusEditText();
                mSelectionStart = mEditor.getSelection();
            }
        } else {
            if (mEditor != null) {
                mEditor.setFocusEditText(mFocusEditText);
                mEditor.setSelection(mSelectionStart);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super, paired with the registration in initWorkers, so no events
        // arrive after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        mTagImageView = (ImageView) contentView.findViewById(R.id.iv_tag);
        mTagLayout = (RelativeLayout) contentView.findViewById(R.id.rl_tag);
        mRewardLayout = (LinearLayout) contentView.findViewById(R.id.ll_reward);
        mRewardImageView = (ImageView) contentView.findViewById(R.id.iv_reward);
        mRewardTextView = (TextView) contentView.findViewById(R.id.tv_reward);
        mTagGridView = (TagGridView) contentView.findViewById(R.id.tgv);
        mTagView = (TagView) contentView.findViewById(R.id.tag_view);
        mPhotoLayout = (RelativeLayout) contentView.findViewById(R.id.rl_photo);
        mEditor = (PhotoTextMixedEditor) contentView.findViewById(R.id.editor);
        mOptionsCircleCornerView = (OptionsCircleCornerView) contentView.findViewById(R
                .id.optionsview);
        mPictureImage = (ImageView) contentView.findViewById(R.id.iv_picture);

        // Each of these clicks is routed to onClick and dispatched by view id.
        mTagLayout.setOnClickListener(this);
        mRewardLayout.setOnClickListener(this);
        mPictureImage.setOnClickListener(this);
        mTagView.setOnClickListener(this);
        mTitleTextView.setText(R.string.ask_question);
        mRightTextView.setText(R.string.release);
        // Release starts gray and not clickable. The gray color state list is later compared to
        // decide whether release is enabled.
        mRightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));
        mRightTextView.setClickable(false);
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setOnClickListener(this);
        mBackImageView.setVisibility(View.VISIBLE);
        mEditor.removeTitleTextWatcher();
        mEditor.initFocus();
        mEditor.setIUploadArticleListener(this);
        mEditor.setArticleHint(R.string.ask_question_hint);
        // Requires non-null arguments; the "title" entry pre-fills the question title.
        mEditor.setQuestionTitle(getArguments().getString("title"));

        // The adapter holds mChosenTags itself, so changing the list and calling
        // notifyDataSetChanged is enough to refresh the grid.
        mChosenTagAdapter = new ChosenTagAdapter(getContext(), mChosenTags);
        mTagGridView.setAdapter(mChosenTagAdapter);
        // Applies the initial not-choosing state: tag panel hidden, photo bar shown, reward row
        // active.
        updateChoosingTagView();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initWorkers() {
        super.initWorkers();
        initOptions();
        EventBus.getDefault().register(this);
        mAskQuestionPresenter = new AskQuestionPresenter(this, this);
        // Requests tag types at once; the result arrives in getTagTypesSuccess or getTagTypesFail.
        mAskQuestionPresenter.getTagTypes();
        // Ensures the photo folder exists before any capture or compression writes into it.
        File file = new File(PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The handler runs on the thread that created it, so the editor is updated from that
        // thread even though compression callbacks may fire elsewhere.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Inserts only when every position of the selection is present. Example: with 3
                // selected items, keys 0, 1 and 2 may arrive in any batch order; at size 3 the
                // list is built as 0, 1, 2, inserted, and the map is cleared for the next
                // selection.
                if (uploadPhotos.size() == mImageItemList.size()) {
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < uploadPhotos.size(); i++) {
                        list.add(uploadPhotos.get(i));
                    }
                    mEditor.insertImage(list);
                    uploadPhotos.clear();
                }
            }
        };
        judgeShowGuide();//显示 悬赏 引导。
    }


    private void judgeShowGuide() {
        // The guide flag is set before the dialog shows, so the guide appears only once even if it
        // is dismissed at once.
        if (!CookieUtils.getInstance().getOfferFruitGuide()) {
            CookieUtils.getInstance().setOfferFruitGuide(true);
            new TipGuideDialog(getContext()).show();
        }
    }

    /**
     * 悬赏果粒引导框
     */
    private class TipGuideDialog extends Dialog {
        private Context mContext;

        private TipGuideDialog(@NonNull Context context) {
            super(context, R.style.DialogStyle);
            mContext = context;
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Positioning happens after the window is attached, when the decor view has its
            // WindowManager params. With RIGHT gravity, x is the offset from the right edge: 24dp
            // from the right and 78dp from the top.
            View decorView = getWindow().getDecorView();
            WindowManager.LayoutParams wl = (WindowManager.LayoutParams) decorView
                    .getLayoutParams();
            wl.gravity = Gravity.TOP | Gravity.RIGHT;
            wl.x = CommonUtils.dip2px(mContext, 24f);
            wl.y = CommonUtils.dip2px(mContext, 78f);
            getWindow().getWindowManager().updateViewLayout(decorView, wl);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The whole content is a single wrap-content ImageView, so the dialog takes the size
            // of the guide image.
            ImageView view = new ImageView(mContext);
            view.setImageResource(R.mipmap.guide_offer_fruit);
            getWindow().addContentView(view, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));

        }
    }


    ////////////////////////////// 拍照 相册 选择功能 start //////////////////////////////
    private void initOptions() {
        // Order sets the index: 0 is camera, 1 is gallery, 2 is cancel.
        mOptions.add(getResources().getString(R.string.camera));
        mOptions.add(getResources().getString(R.string.from_gallery));
        mOptions.add(getResources().getString(R.string.cancel));
        mOptionsCircleCornerView.initOptions(mOptions);
        mOptionsCircleCornerView.setOnOptionItemClickListener(this);
    }

    @Override
    public void onItemClick(int index) {
        String item = mOptions.get(index);
        // Choice is made by comparing label text. The camera label starts a capture; the else
        // branch opens the album picker.
        if (getResources().getString(R.string.camera).equals(item)) {
            Intent intent = createCameraIntent();
            startActivityForResult(intent, CAMERA_CODE);
        } else {
            Bundle albumBundle = new Bundle();
            // Remaining slots equal 4 minus the images already in the editor, capped at 9.
            // Example: 1 image present gives count 3.
            int count = 4 - mEditor.imageCount;
            albumBundle.putInt("loadsituation", AlbumPickFragment.LOADIMAGE);
            albumBundle.putInt("count", count > 9 ? 9 : count);
            albumBundle.putInt("totalCount", MAX_IMAGE_COUNT);
            albumBundle.putBoolean("isFromPostThread", true);
            albumBundle.putBoolean("isSupportGif", false);
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new AlbumPickFragment(), albumBundle);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_picture) {
            // At the limit, only a toast shows; otherwise the keyboard is hidden so it does not
            // cover the option sheet.
            if (MAX_IMAGE_COUNT <= mEditor.imageCount) {
                CommonUtils.showToast(getContext(), R.string.max_four_photos);
            } else {
                CommonUtils.hideSoftInputFromWindow(getContext(), view);
                mOptionsCircleCornerView.show();
            }
        } else if (view.getId() == R.id.tv_actionbar_right) {//提交
            // Release is treated as enabled only when its text colors are not the gray state list;
            // a click while gray does nothing.
            if (mRightTextView.getTextColors() != getContext().getResources().getColorStateList
                    (R.color.unedit_gray)) {
                CommunityUmengUtil.record("FORUM_QA_ASK_CLICK");
                judgeUploadQuestion();
            }
        } else if (view.getId() == R.id.iv_back) {
            CommonUtils.hideSoftInputFromWindow(getContext(), mEditor);
            FragmentUtils.exitF(getActivity());
        } else if (view.getId() == R.id.rl_tag) {
            // Retries the tag fetch if the last attempt failed, then toggles the panel.
            if (!mGetTagSuccess) {
                mAskQuestionPresenter.getTagTypes();
            }
            mIsChoosingTag = !mIsChoosingTag;
            updateChoosingTagView();
        } else if (view.getId() == R.id.ll_reward) {
            CommonUtils.hideSoftInputFromWindow(getContext(), mEditor);
            // Hides the keyboard, then opens the reward screen over rootView.
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new OfferRewardFragment
                    (), null);
        } else if (view.getId() == R.id.tag_view) {
            hideTagView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled. The image was written to mCameraFilePath
        // through EXTRA_OUTPUT and is compressed as a one-item batch.
        if (requestCode == CAMERA_CODE && getActivity().RESULT_OK == resultCode) {
            List<String> list = new ArrayList<>();
            list.add(mCameraFilePath);
            insertImage(list);
        }
    }

    private void updateChoosingTagView() {
        CommonUtils.hideSoftInputFromWindow(getContext(), mTagView);
        // In choosing mode the arrow points up, the reward row is grayed and not clickable, the
        // tag panel shows and the photo bar hides; leaving the mode reverses each of these.
        mTagImageView.setImageResource(mIsChoosingTag ? R.mipmap.icon_triangle_up : R.mipmap.icon_triangle_down);

        mRewardLayout.setClickable(!mIsChoosingTag);
        mRewardTextView.setTextColor(getResources().getColor(mIsChoosingTag ? R.color.color_cdcdcd : R.color.reward));
        mRewardImageView.setImageDrawable(getResources().getDrawable(mIsChoosingTag ? R.mipmap.icon_reward_gray : R.mipmap.icon_reward));

        mTagView.setVisibility(mIsChoosingTag ? View.VISIBLE : View.GONE);
        mPhotoLayout.setVisibility(mIsChoosingTag ? View.GONE : View.VISIBLE);
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalStorageDirectory = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DCIM);
        File file = new File(externalStorageDirectory.getAbsolutePath() + File
                .separator + "ZLApp" + File
                .separator + "Community");
        // Creates the same folder as PHOTO_PATH, then names the shot by the current time in
        // milliseconds with a .jpg suffix.
        file.mkdirs();
        mCameraFilePath = PHOTO_PATH + File.separator
                + System.currentTimeMillis() + ".jpg";
        // Passes a file Uri so the camera app saves the full image to that path.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * Compresses camera photos and inserts them into the editor in one call. That happens once the
     * number of compressed files equals the number of inputs. A failure is not counted, so that
     * batch is then not inserted.
     */
    private void insertImage(final List<String> list) {
        final List<String> compressImages = new ArrayList<>();
        final int size = list.size();
        ImageCompressor.with(getContext())
                .load(list)
                .ignoreBy(200)
                .setTargetDir(PHOTO_PATH)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        compressImages.add(file.getPath());
                        if (compressImages.size() == size) {
                            mEditor.insertImage(compressImages);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                })
                .launch();
    }

    /**
     * Compresses one run of non-gif album photos. index is the selection position of the first
     * path, and the compressed results go into uploadPhotos starting at that key.
     */
    private void insertImage(final List<String> list, final int index) {
        final List<String> compressImages = new ArrayList<>();
        final int size = list.size();
        // Snapshot of the selection at launch. Results are used only if that same list is still
        // current and not empty, so a newer selection or a cleared one discards them.
        final List<ImageItem> itemList = mImageItemList;
        ImageCompressor.with(getContext())
                .load(list)
                .ignoreBy(200)
                .setTargetDir(PHOTO_PATH)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        compressImages.add(file.getPath());
                        if (compressImages.size() == size && itemList == mImageItemList
                                && !itemList.isEmpty()) {
                            // Example: a batch of two paths starting at index 2 fills keys 2 and
                            // 3.
                            insertUploadPhotos(compressImages, index);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure both the map and the selection are cleared, so mHandler stops
                        // waiting for this selection, and a toast shows.
                        uploadPhotos.clear();
                        mImageItemList.clear();
                        CommonUtils.showToast(getContext(), R.string.insert_photo_fail);
                    }
                })
                .launch();
    }

    private void insertUploadPhotos(List<String> compressImages, int index) {
        // Paths go to consecutive keys from index in list order, which keeps the selection order.
        // Each batch posts a message, and mHandler decides whether the selection is complete.
        for (String path : compressImages) {
            uploadPhotos.put(index, path);
            index += 1;
        }
        mHandler.sendEmptyMessage(0);
    }

    ////////////////////////////// 拍照 相册 选择功能 end //////////////////////////////

    ////////////////////////////// 上传图片，上传提问 start //////////////////////////////

    private void judgeUploadQuestion() {
        // Checks in this order: at least one tag, content no longer than 800, then a reward above
        // zero. Only the first failed check shows a toast.
        if (mChosenTags.size() <= 0) {
            CommonUtils.showToast(getContext(), R.string.choose_tag);
        } else if (mEditor.getContentLength() > 800) {
            CommonUtils.showToast(getContext(), R.string.question_content_count);
        } else if (mRewardScore <= 0) {
            CommonUtils.showToast(getContext(), R.string.please_reward_fruit);
        } else {
            // Release is disabled while submitting. With photos, the images are uploaded first,
            // and uploadImageSuccess then posts the question.
            mRightTextView.setClickable(false);
            loading(R.string.loading);
            if (mEditor.getPhotoPaths().size() > 0) {
                mAskQuestionPresenter.uploadImage(mEditor.getPhotoPaths());
            } else {
                uploadQuestion();
            }
        }
    }

    private void uploadQuestion() {
        String questionTitle = mEditor.getTitle();
        String questionContent = mEditor.getArticle();
        // Joins tag ids with commas and no trailing comma. Example: ids 3, 7 and 12 give "3,7,12".
        StringBuilder tagIds = new StringBuilder();
        for (int i = 0; i < mChosenTags.size(); i++) {
            tagIds.append(mChosenTags.get(i).getId());
            if (i != mChosenTags.size() - 1) {
                tagIds.append(",");
            }
        }
        mAskQuestionPresenter.uploadQuestion(questionContent, mRewardScore, tagIds.toString(), questionTitle);
    }

    ////////////////////////////// 上传图片，上传提问 end //////////////////////////////

    ////////////////////////////// EventBus start //////////////////////////////

    @Subscribe
    public void onEventMainThread(final UploadPhotoPathsEvent event) {
        // Stores the new selection, shows loading, and processes it one second later through the
        // editor's message queue.
        mImageItemList = event.getmImageItemList();
        if (event.getmImageItemList().size() > 0) {
            mNeedInsertPhoto = true;
            loading(R.string.loading);
            mEditor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNeedInsertPhoto) {
                        ArrayList<String> list = new ArrayList<String>();
                        int i = 0;
                        for (i = 0; i < event.getmImageItemList().size(); i++) {
                            // A gif is not compressed. Any pending run of ordinary photos is
                            // flushed first, starting at i - list.size(), and then the gif path is
                            // stored at its own position. Example: [a.jpg, b.jpg, c.gif, d.jpg]
                            // gives batch [a, b] at 0, c at key 2, and after the loop, with i
                            // equal to 4, batch [d] at 3.
                            if (event.getmImageItemList().get(i).sourcePath.endsWith(".gif")) {
                                if (list.size() > 0) {
                                    insertImage(list, i - list.size());//先处理一次
                                    list.clear();
                                }

                                List<String> urlList = new ArrayList<String>();
                                urlList.add(event.getmImageItemList().get(i).sourcePath);
                                uploadPhotos.put(i, event.getmImageItemList().get(i).sourcePath);
                                mHandler.sendEmptyMessage(0);
                            } else {
                                list.add(event.getmImageItemList().get(i).sourcePath);
                            }
                        }
                        if (list.size() > 0) {
                            insertImage(list, i - list.size());
                        }
                        // Loading ends once the batches are dispatched; compression may still be
                        // running.
                        mNeedInsertPhoto = false;
                        loaded();

                    }
                }

            }, 1000);

        }
    }

    @Subscribe
    public void onEventMainThread(FruitRewardEvent event) {
        // Stores the reward, shows it in the reward label, and turns release from gray to white.
        mRewardScore = event.getScore();
        mRewardTextView.setText("悬赏：" + mRewardScore);
        if (mRightTextView.getTextColors() == getContext().getResources().getColorStateList
                (R.color.unedit_gray)) {
            mRightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    ////////////////////////////// EventBus end //////////////////////////////

    ////////////////////////////// IAskQuestionView start //////////////////////////////

    @Override
    public void showLoading(int strId) {
        loading(strId);
    }

    @Override
    public void updateLoadingTip(int strId) {

    }

    @Override
    public void hideLoading() {
        loaded();
    }

    @Override
    public void changeUploadColor() {
        // Switches release from gray to white and makes it clickable.
        if (mRightTextView.getTextColors() == getContext().getResources().getColorStateList
                (R.color.unedit_gray)) {
            mRightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        mRightTextView.setClickable(true);
    }

    @Override
    public void uploadImageSuccess(String[] urls) {
        // The uploaded URLs go to the editor before uploadQuestion reads its title and article.
        mEditor.setPhotoUrl(urls);
        uploadQuestion();
    }

    @Override
    public void uploadImageFail() {
        // Shows a network toast, ends loading, and re-enables release so the user can retry.
        CommonUtils.showToast(getContext(), R.string.network_exception);
        hideLoading();
        mRightTextView.setClickable(true);
    }

    @Override
    public void uploadQuestionSuccess(PostQuestionModel model) {
        CommunityUmengUtil.record("FORUM_QA_ASK_SUCCESS");
        mRightTextView.setClickable(true);
        hideLoading();
        // Deletes every file directly inside PHOTO_PATH; listFiles returns null if the folder is
        // missing, and a failed delete is ignored.
        File file = new File(PHOTO_PATH);
        File[] files = file.listFiles();//删除图片所在文件夹里的所有文件
        if (files != null) {
            for (File itemFile : files) {
                itemFile.delete();
            }
        }
        // Status -2, -1 and 0 each show their own toast; any other status shows none, and
        // navigation still follows.
        switch (model.getStatus()) {
            case -2:
                CommonUtils.showToast(getContext(), R.string.checking_question);
                break;
            case -1:
                CommonUtils.showToast(getContext(), R.string.check_not_pass);
                break;
            case 0:
                CommonUtils.showToast(getContext(), R.string.submit_success);
                break;
        }
        // Opens the detail of the new question by id with isPost set, using
        // exitToLastCountFandEnterNewF with a count of 2.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPost", true);
        bundle.putInt("id", model.getId());
        FragmentUtils.exitToLastCountFandEnterNewF(getActivity(), R.id.rootView, 2, new
                QuestionDetailFragment(), bundle);
    }

    @Override
    public void uploadQuestionFail(ErrorModel errorModel) {
        mRightTextView.setClickable(true);
        // Shows the server message when there is one; otherwise it falls back to the network
        // toast.
        if (TextUtils.isEmpty(errorModel.getMsg())) {
            CommonUtils.showToast(getContext(), R.string.network_exception);
        } else {
            CommonUtils.showToast(getContext(), errorModel.getMsg());
        }
        hideLoading();
    }

    @Override
    public void bannedToPost() {
        // Re-enables release, shows the banned toast, and ends loading.
        mRightTextView.setClickable(true);
        CommonUtils.showToast(getContext(), R.string.banned_to_post);
        hideLoading();
    }

    @Override
    public void getTagTypesSuccess(List<TagTypeModel> tagTypeModels) {
        // The choose listener is attached only after tag types load, so tag choices start once
        // there are tags.
        mTagView.setTagTypes(tagTypeModels, 4);
        mTagView.setChooseTagListener(this);
        mGetTagSuccess = true;
    }

    @Override
    public void getTagTypesFail(ErrorModel errorModel) {
        // Clearing the flag makes the next tap on the tag row request tag types again.
        mGetTagSuccess = false;
    }

    ////////////////////////////// IAskQuestionView end //////////////////////////////

    ////////////////////////////// ChooseTagListener start //////////////////////////////

    @Override
    public void chooseTag(TagTypeModel.TagModel tag) {
        // Any tag change turns release from gray to white.
        if (mRightTextView.getTextColors() == getContext().getResources().getColorStateList
                (R.color.unedit_gray)) {
            mRightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        // A deselected tag is removed by matching id. The loop breaks right after the removal, so
        // iteration does not continue on the changed list.
        if (!tag.isSelected()) {
            for (TagTypeModel.TagModel model : mChosenTags) {
                if (model.getId() == tag.getId()) {
                    mChosenTags.remove(model);
                    mChosenTagAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            // A selected tag is appended to the shared list, and the adapter is refreshed.
            mChosenTags.add(tag);
            mChosenTagAdapter.notifyDataSetChanged();
        }
        // The grid shows only while at least one tag is chosen.
        mTagGridView.setVisibility(mChosenTags.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideTagView() {
        // Closes the tag panel and restores the photo bar and reward row through
        // updateChoosingTagView.
        mIsChoosingTag = false;
        updateChoosingTagView();
    }

    ////////////////////////////// ChooseTagListener end //////////////////////////////

}
