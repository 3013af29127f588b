/*
 * Runs a screen for writing an answer to a question in a mixed photo and text editor and posting
 * it. Photos come from the camera through onActivityResult, or as a list of picked items in
 * UploadPhotoPathsEvent. Both are compressed into PHOTO_PATH before they enter the editor. Picked
 * items are collected by position in uploadPhotos, and mHandler inserts them once every position
 * is filled. Posting checks the length, uploads any photos through EditAnswerPresenter, then
 * uploads the answer text from uploadImageSuccess. The presenter's callbacks hide loading and make
 * the post button clickable again.
 */
package com.quarinor.communitynative.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.image.ImageCompressor;
import app.image.CompressListener;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.AnswerPassEvent;
import com.quarinor.communitynative.events.QuestionDeletedEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.presenters.EditAnswerPresenter;
import com.quarinor.communitynative.presenters.interfaces.IEditAnswerView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.OptionsCircleCornerView;
import com.quarinor.communitynative.views.editor.IUploadArticleListener;
import com.quarinor.communitynative.views.editor.PhotoTextMixedEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditAnswerFragment extends BaseFragment
        implements IEditAnswerView, ILoadingView, OptionsCircleCornerView.OnOptionItemClickListener,
        IUploadArticleListener {
    /**
     * Public DCIM subfolder that receives camera shots and compressed copies; initWorkers and
     * createCameraUri both create it if it is absent.
     */
    private final static String PHOTO_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath()
                    + File.separator + "ZLApp" + File.separator + "Community";
    /**
     * Limit on images in one answer, compared with mEditor.imageCount before the photo source
     * options are shown.
     */
    private final int MAX_IMAGE_COUNT = 9;
    private PhotoTextMixedEditor mEditor;//自定义的图文混合EditText
    private OptionsCircleCornerView mOptionsCircleCornerView;
    /**
     * Option labels in display order (camera, gallery, cancel); onItemClick turns the clicked
     * index back into its label.
     */
    private List<String> mOptions = new ArrayList<>();
    private EditAnswerPresenter mEditAnswerPresenter;
    /**
     * Focused field and cursor position saved when the fragment is hidden and put back when it is
     * shown again.
     */
    private EditText mFocusEditText;
    private ImageView mPictureImageView;
    private int mSelectionStart;
    /**
     * Question id from the "id" argument, or 0 when there are no arguments; it is sent with the
     * answer and in AnswerPassEvent.
     */
    private int mQuestionId;
    /**
     * Path the camera is told to write to; set when the intent is built and read back in
     * onActivityResult.
     */
    private String mCameraFilePath;
    private Handler mHandler;
    /**
     * Photo paths keyed by their index in mImageItemList; the handler inserts them only once every
     * index has a path.
     */
    private Map<Integer, String> uploadPhotos = new HashMap<>();
    /**
     * True from the arrival of a picked-photo event until its delayed run has launched the
     * inserts.
     */
    private boolean mNeedInsertPhoto = false;
    /**
     * Current picked selection, replaced by each event; its size is the count the handler waits
     * for.
     */
    private List<ImageItem> mImageItemList;
    private final static int CAMERA_CODE = 0x01;

    public EditAnswerFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_answer, container, false);
        return init(view);
    }

    @Override public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //隐藏保存选中的edittext,为了在其他界面返回后恢复之前的选中状态
        if (hidden) {
            if (mEditor != null) {
                //保存当前选中的文本框和光标位置，等返回该界面时恢复
                mFocusEditText = mEditor.getFocusEditText();
                // getSelection()为定制的获取光标位置方法
                mSelectionStart = mEditor.getSelection();
            }
        } else {
            // If the fragment is shown before it was ever hidden, a null field and position 0 are
            // passed to the editor.
            if (mEditor != null) {
                mEditor.setFocusEditText(mFocusEditText);
                mEditor.setSelection(mSelectionStart);
            }
        }
    }

    @Override protected void initViews(View view) {
        super.initViews(view);
        mEditor = view.findViewById(R.id.editor);
        mOptionsCircleCornerView = view.findViewById(R.id.optionsview);
        mPictureImageView = view.findViewById(R.id.iv_picture);
        mTitleTextView.setText(R.string.i_answer);
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText(R.string.post);
        // The post button starts gray and unclickable; changeUploadColor enables it, and the post
        // flow turns it off again while a request is running.
        mRightTextView.setClickable(false);
        mRightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));
        mEditor.initFocus();
        mEditor.hideTitle();
        mEditor.setIUploadArticleListener(this);
        mEditor.setArticleHint(R.string.answer_hint);
        mPictureImageView.setOnClickListener(this);
        initOptions();
    }

    @SuppressLint("HandlerLeak") @Override protected void initWorkers() {
        super.initWorkers();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mQuestionId = getArguments().getInt("id", 0);
        }
        File destDir = new File(PHOTO_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // Drains uploadPhotos. Compression callbacks and gif entries each send one message, so
        // this runs once per finished piece.
        mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Keys are 0 to n-1, so get(i) rebuilds the picked order whatever order
                // compression finished in. With three picks where item 1 finishes last, the
                // earlier messages see size 2 and do nothing. Clearing lets the next batch start
                // empty.
                if (uploadPhotos.size() == mImageItemList.size()) {
                    List<String> tempUploadPhotos = new ArrayList<>();
                    for (int i = 0; i < uploadPhotos.size(); i++) {
                        tempUploadPhotos.add(uploadPhotos.get(i));
                    }
                    mEditor.insertImage(tempUploadPhotos);
                    uploadPhotos.clear();
                }
            }
        };
        // The presenter gets this fragment as its view and reports through uploadAnswerSuccess,
        // uploadAnswerFail, uploadImageSuccess, uploadImageFail and questionDeleted.
        mEditAnswerPresenter = new EditAnswerPresenter(this);
    }

    private void initOptions() {
        // onItemClick matches the clicked label against R.string.camera, so the labels must come
        // from the same string resources.
        mOptions.add(getResources().getString(R.string.camera));
        mOptions.add(getResources().getString(R.string.from_gallery));
        mOptions.add(getResources().getString(R.string.cancel));
        mOptionsCircleCornerView.initOptions(mOptions);
        mOptionsCircleCornerView.setOnOptionItemClickListener(this);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_back) {
            FragmentUtils.exitF(getActivity());
        } else if (v.getId() == R.id.iv_picture) {
            // At 9 or more images a toast is shown instead of the option sheet.
            if (MAX_IMAGE_COUNT <= mEditor.imageCount) {
                CommonUtils.showToast(getContext(), R.string.max_nine_photos);
            } else {
                // The keyboard is closed before the option sheet is shown.
                CommonUtils.hideSoftInputFromWindow(getContext(), v);
                mOptionsCircleCornerView.show();
            }
        } else if (v.getId() == R.id.tv_actionbar_right) {
            judgeUploadAnswer();
        }
    }

    private void judgeUploadAnswer() {
        // The accepted length is 5 to 800 inclusive. A length of 4 or 801 only shows a toast, and
        // 5 posts.
        if (mEditor.getContentLength() < 5 || mEditor.getContentLength() > 800) {
            CommonUtils.showToast(getContext(), R.string.answer_content_count);
        } else {
            mRightTextView.setClickable(false);
            loading(R.string.loading);
            mRightTextView.setClickable(false);
            //有图片先上传图片
            if (mEditor.getPhotoPaths().size() > 0) {
                mEditAnswerPresenter.uploadImage(mEditor.getPhotoPaths());
            } else {
                //没有图片 直接上传回答
                uploadAnswer();
            }
        }
    }

    private void uploadAnswer() {
        // When photos exist, this runs from uploadImageSuccess, after setPhotoUrl has handed the
        // editor the uploaded URLs.
        String answer = mEditor.getArticle();
        mEditAnswerPresenter.uploadAnswer(mQuestionId, answer);
    }

    public void onBackPressed() {
        CommonUtils.hideSoftInputFromWindow(getContext(), mEditor);
        // An editor with no text and no photos is left at once. Otherwise a confirm dialog asks
        // first: cancel stays on the screen and sure exits.
        if (mEditor.getContentLength() <= 0 && mEditor.getPhotoPaths().size() <= 0) {
            FragmentUtils.exitF(getActivity());
        } else {
            CommunityDialogManager.getInstance()
                    .showConfirmDialog(getContext(), R.string.exit_editing_answer,
                            new ConfirmDialog.OnConfirmButtonClickListener() {
                                @Override public void onCancel() {
                                }

                                @Override public void onSure() {
                                    FragmentUtils.exitF(getActivity());
                                }
                            });
        }
    }

    @Override public void changeUploadColor() {
        // Turns the text white only when it is currently the gray state; clickability is switched
        // on either way.
        if (mRightTextView.getTextColors() ==
                getContext().getResources().getColorStateList(R.color.unedit_gray)) {
            mRightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        mRightTextView.setClickable(true);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_CODE:
                // Only CAMERA_CODE with RESULT_OK acts: the single file at mCameraFilePath is
                // compressed and inserted. A cancelled capture inserts nothing.
                if (getActivity().RESULT_OK == resultCode) {
                    List<String> pathList = new ArrayList<>();
                    pathList.add(mCameraFilePath);
                    insertImage(pathList);
                }
                break;
            default:
                break;
        }
    }

    @Override public void onItemClick(int index) {
        String tag = mOptions.get(index);
        // The camera label starts a capture for CAMERA_CODE; any other label opens the album
        // picker.
        if (getResources().getString(R.string.camera).equals(tag)) {
            startActivityForResult(createCameraIntent(), CAMERA_CODE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("loadsituation", AlbumPickFragment.LOADIMAGE);
            // Remaining slots capped at 9. With 3 images already in the editor, count is 6; with 0
            // it is 9.
            bundle.putInt("count", 9 - mEditor.imageCount > 9 ? 9 : 9 - mEditor.imageCount);
            int maxCount = 9;
            bundle.putInt("totalCount", maxCount);
            bundle.putBoolean("isFromPostThread", true);
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new AlbumPickFragment(), bundle);
        }
    }

    private Intent createCameraIntent() {
        // 启动摄像机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to this Uri, so onActivityResult
        // reads the file and not the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
        return intent;
    }

    private Uri createCameraUri() {
        File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(cameraDir.getAbsolutePath() + File.separator + "ZLApp" + File.separator
                + "Community").mkdirs();
        // Named by the current time in milliseconds plus ".jpg". The path is kept in the field
        // because onActivityResult only gets the request code.
        mCameraFilePath = PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg";
        File cameraFile = new File(mCameraFilePath);
        return Uri.fromFile(cameraFile);
    }

    @Subscribe public void onEventMainThread(final UploadPhotoPathsEvent event) {
        // Each event replaces the selection. Compression results started for an older list are
        // then dropped, because insertImage compares against this reference.
        mImageItemList = event.getmImageItemList();
        if (event.getmImageItemList().size() > 0) {
            mNeedInsertPhoto = true;
            loading(R.string.loading);
            // Insertion waits 1000 ms on the editor's queue. The flag lets the delayed run proceed
            // only while it is still set, and the run clears it when done.
            mEditor.postDelayed(new Runnable() {
                @Override public void run() {
                    if (mNeedInsertPhoto) {
                        List<String> tempImageList = new ArrayList<>();
                        int tempsize;
                        // Splits the picks into runs of non-gif paths, compressed together, and
                        // single gifs stored at their own index. For [a.jpg, b.gif, c.jpg]: at
                        // index 1 the run [a] starts at 1-1=0 and b goes to key 1. After the loop,
                        // [c] starts at 3-1=2.
                        for (tempsize = 0; tempsize < event.getmImageItemList().size(); tempsize++) {
                            if (event.getmImageItemList().get(tempsize).sourcePath.endsWith(".gif")) {
                                if (tempImageList.size() > 0) {
                                    insertImage(tempImageList, tempsize - tempImageList.size());
                                    tempImageList.clear();
                                }
                                List<String> gifTempImageList = new ArrayList<>();
                                gifTempImageList.add(event.getmImageItemList().get(tempsize).sourcePath);
                                uploadPhotos.put(tempsize, event.getmImageItemList().get(tempsize).sourcePath);
                                // Lets the handler check whether every index is now filled.
                                mHandler.sendEmptyMessage(0);
                            } else {
                                tempImageList.add(event.getmImageItemList().get(tempsize).sourcePath);
                            }
                        }
                        if (tempImageList.size() > 0) {
                            insertImage(tempImageList, tempsize - tempImageList.size());
                        }
                        mNeedInsertPhoto = false;
                        loaded();
                    }
                }
            }, 1000);
        }
    }

    private void insertImage(List<String> imageList) {
        // Camera path: compressed paths are gathered in completion order and inserted straight
        // into the editor once their count equals the input size.
        final List<String> newImageList = new ArrayList<>();
        final int sourceListSize = imageList.size();
        // 压缩图片后插入编辑器
        ImageCompressor.with(getContext()).load(imageList).ignoreBy(200)
                .setTargetDir(PHOTO_PATH).setCompressListener(new CompressListener() {
            @Override public void onStart() {
            }

            @Override public void onSuccess(File file) {
                newImageList.add(file.getPath());
                if (newImageList.size() == sourceListSize) {
                    mEditor.insertImage(newImageList);
                }
            }

            @Override public void onError(Throwable e) {
            }
        }).launch();
    }

    private void insertImage(List<String> imageList, final int start) {
        final List<String> newImageList = new ArrayList<>();
        final int sourceListSize = imageList.size();
        // Captured so that results can be checked against the selection that was current when
        // compression started.
        final List<ImageItem> itemList = mImageItemList;
        // 压缩图片后按原顺序放入待插入列表
        ImageCompressor.with(getContext()).load(imageList).ignoreBy(200)
                .setTargetDir(PHOTO_PATH).setCompressListener(new CompressListener() {
            @Override public void onStart() {
            }

            @Override public void onSuccess(File file) {
                newImageList.add(file.getPath());
                // Results are used only if the selection is unchanged and not empty. A newer
                // event, or a list cleared by onError, makes this batch drop its results.
                if (newImageList.size() == sourceListSize && itemList == mImageItemList
                        && !itemList.isEmpty()) {
                    insertUploadPhotos(newImageList, start);
                }
            }

            @Override public void onError(Throwable e) {
                // Clearing the shared list empties itemList for every pending batch, so their
                // later successes fail the isEmpty check and nothing partial is inserted.
                uploadPhotos.clear();
                mImageItemList.clear();
                CommonUtils.showToast(getContext(), R.string.insert_photo_fail);
            }
        }).launch();
    }

    private void insertUploadPhotos(List<String> imageList, int start) {
        // Gives consecutive keys from start. For start 2 and two paths, the keys are 2 and 3.
        for (String s : imageList) {
            uploadPhotos.put(start, s);
            start++;
        }
        mHandler.sendEmptyMessage(0);
    }

    @Override public void showLoading(int reason) {
        // The reason code is ignored here; updateLoadingTip below does nothing.
        loading();
    }

    @Override public void updateLoadingTip(int reason) {

    }

    @Override public void hideLoading() {
        loaded();
    }

    @Override public void uploadAnswerSuccess(AnswerListModel.Answer answer) {
        CommunityUmengUtil.record("FORUM_QA_ANSWER_SUCCESS");
        hideLoading();
        mRightTextView.setClickable(true);
        // Status -2 and -1 only show a toast. Only 0 also broadcasts AnswerPassEvent with the
        // question id and answer. Every status then leaves the screen.
        switch (answer.getStatus()) {
            case -2:
                CommonUtils.showToast(getContext(), R.string.checking_answer);
                break;
            case -1:
                CommonUtils.showToast(getContext(), R.string.check_not_pass);
                break;
            case 0:
                CommonUtils.showToast(getContext(), R.string.answer_success);
                EventBus.getDefault().post(new AnswerPassEvent(mQuestionId, answer));
                break;
        }
        FragmentUtils.exitF(getActivity());
    }

    @Override public void uploadAnswerFail(ErrorModel errorModel) {
        hideLoading();
        mRightTextView.setClickable(true);
        showFailReason(errorModel);
    }

    @Override public void uploadImageSuccess(String[] urls) {
        // The editor takes the uploaded URLs before the answer text is sent. Loading stays on
        // until the answer callback arrives.
        mEditor.setPhotoUrl(urls);
        uploadAnswer();
    }

    @Override public void uploadImageFail() {
        hideLoading();
        mRightTextView.setClickable(true);
        CommonUtils.showToast(getContext(), R.string.network_exception);
    }

    @Override public void questionDeleted(int currQuestionId) {
        // Broadcasts QuestionDeletedEvent and leaves, since the answer has no question left to
        // attach to.
        EventBus.getDefault().post(new QuestionDeletedEvent());
        FragmentUtils.exitF(getActivity());
    }

    private void showFailReason(ErrorModel errorModel) {
        // A null error, or one with an empty message, shows the generic network_exception toast;
        // otherwise the server's message is shown.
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
}
