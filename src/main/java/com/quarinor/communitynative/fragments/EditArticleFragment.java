/*
 * Composes and publishes a forum article that mixes text, face icons and up to 18 photos, then
 * posts it to a chosen section. EditArticlePresenter loads the section tree, and the section pages
 * report the user's choice back through SectionIdEvent. Photos come from the camera result or from
 * album events. They are compressed into PHOTO_PATH and placed in the PhotoTextMixedEditor, with
 * an index-keyed map and a Handler putting multi-photo picks back in order. On submit, any images
 * are uploaded first, their URLs are written into the editor, and then the article itself is
 * uploaded; the EventBus registration made in initWorkers is released in onDestroy.
 */
package com.quarinor.communitynative.fragments;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.CompressListener;
import app.image.ImageCompressor;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.events.DeleteFaceOrTextEvent;
import com.quarinor.communitynative.events.SectionIdEvent;
import com.quarinor.communitynative.events.ToggleKeyBoardEvent;
import com.quarinor.communitynative.events.UploadPhotoPathsEvent;
import com.quarinor.communitynative.events.UploadPhotosEvent;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.ImageItem;
import com.quarinor.communitynative.model.PostMessageModel;
import com.quarinor.communitynative.model.SectionBean;
import com.quarinor.communitynative.model.SectionModel;
import com.quarinor.communitynative.presenters.EditArticlePresenter;
import com.quarinor.communitynative.presenters.interfaces.IEditArticleView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.MarqueeTextView;
import com.quarinor.communitynative.views.OptionsCircleCornerView;
import com.quarinor.communitynative.views.editor.FaceAndPhotoStatusListener;
import com.quarinor.communitynative.views.editor.IUploadArticleListener;
import com.quarinor.communitynative.views.editor.PhotoTextMixedEditor;
import com.quarinor.communitynative.views.faceview.FaceView;
import com.quarinor.communitynative.views.faceview.InsertFaceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布文章 Fragment
 */
public class EditArticleFragment extends BaseFragment
        implements IEditArticleView, ILoadingView, OptionsCircleCornerView.OnOptionItemClickListener,
        FaceAndPhotoStatusListener, IUploadArticleListener, InsertFaceListener {

    /**
     * Request code passed to startActivityForResult for the camera; onActivityResult reacts only
     * to this code.
     */
    private static final int CAMERA_CODE = 1;
    /**
     * Directory under the public DCIM folder that holds camera shots and compressed copies;
     * uploadArticleSuccess deletes every file directly inside it.
     */
    private static final String PHOTO_PATH = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
            + File.separator
            + "ZLApp"
            + File.separator
            + "Community";
    private List<String> mOptions = new ArrayList<>();
    private PhotoTextMixedEditor mEditor;
    private FaceView mFaceView;
    private OptionsCircleCornerView mOptionsCircleCornerView;

    /**
     * Path chosen by createCameraIntent before the camera starts, and read back in
     * onActivityResult, so it must stay set between those two calls.
     */
    private String mCameraFilePath;

    /**
     * Focus and caret position saved when the fragment is hidden and restored when it is shown
     * again.
     */
    private EditText mFocusEditText;
    private int mSelectionStart;
    private EditArticlePresenter mEditArticlePresenter;
    private TextView mSectionTextView;
    private RelativeLayout mSectionLayout;
    private ImageView mPictureImage;
    private ImageView mFaceImage;
    private RelativeLayout mFacePhotoLayout;
    /**
     * Plate id and name from the fragment arguments; mPlateId stays 0 when no arguments were
     * given.
     */
    private int mPlateId;
    private String mPlateName;
    private ArrayList<SectionBean> sectionBeanList = new ArrayList<>();
    private int sectionId;
    private String sectionName;
    /**
     * Must be true before uploadArticle will submit; it is set by a section pick, by arguments, or
     * by getSectionSuccess when the preset plate has no subsections.
     */
    private boolean isSelectSection = false;
    /**
     * Section tree from the presenter; it stays null until getSectionSuccess runs, and
     * goSectionPage is called only once it is set.
     */
    private SectionModel.Section[] sections;
    private LinearLayout mMarqueeLayout;
    private MarqueeTextView mMarqueeTextView;
    /**
     * Upper limit of photos in one article, used to size album picks; onClick checks the same
     * value as a literal 18.
     */
    private final int maxImageCount = 18;
    /**
     * Items from the latest UploadPhotoPathsEvent; the compression callbacks compare against this
     * reference to drop results from an older pick.
     */
    private List<ImageItem> mImageItemList;
    private Handler mHandler;
    /**
     * Cleared once the delayed insertion runs, so that run does its work at most once per pick.
     */
    private boolean needInsertPhoto = false;
    /**
     * Set when the section row is tapped before sections have loaded, so that getSectionSuccess
     * then opens the section page.
     */
    private boolean goSectionPage = false;
    /**
     * Maps each photo's position in mImageItemList to its final path, filled from compression
     * callbacks and GIF entries in any order.
     */
    private Map<Integer, String> uploadPhotos = new HashMap<>();
    /**
     * True when a plate was preset by arguments; goSectionPage then opens only that plate's
     * subsections.
     */
    private boolean fromSection = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_edit_article, container, false));
    }

    /**
     * Other fragments are pushed over this one (album picker, section pages), so the editor's
     * focus and selection are saved on hide and put back on show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
    protected void initViews(View view) {
        super.initViews(view);
        mEditor = (PhotoTextMixedEditor) view.findViewById(R.id.editor);
        mFaceView = (FaceView) view.findViewById(R.id.face_view);
        mPictureImage = (ImageView) view.findViewById(R.id.iv_picture);
        mFaceImage = (ImageView) view.findViewById(R.id.iv_face);
        mFacePhotoLayout = (RelativeLayout) view.findViewById(R.id.rl_face_and_photo);
        mOptionsCircleCornerView = (OptionsCircleCornerView) view.findViewById(R.id.optionsview);
        mSectionTextView = (TextView) view.findViewById(R.id.tv_section);
        mSectionLayout = (RelativeLayout) view.findViewById(R.id.rl_section);
        mMarqueeTextView = (MarqueeTextView) view.findViewById(R.id.tv_roll);
        mMarqueeLayout = (LinearLayout) view.findViewById(R.id.ll_roll);
    }

    /**
     * Registers for EventBus, wires the listeners, starts loading sections, and leaves the submit
     * button gray and unclickable until changeUploadColor enables it.
     */
    @Override
    protected void initWorkers() {
        super.initWorkers();
        initOptions();
        CommunityUmengUtil.record("FORUM_POSTPAGE_SHOW");
        EventBus.getDefault().register(this);
        mEditArticlePresenter = new EditArticlePresenter(this, this);
        mPictureImage.setOnClickListener(this);
        mFaceImage.setOnClickListener(this);
        mFaceView.setInsertFaceListener(this);
        mSectionLayout.setOnClickListener(this);
        mEditor.setFaceView(mFaceView);
        mEditor.setFaceStatusListener(this);
        mEditor.setIUploadArticleListener(this);
        mTitleTextView.setText(R.string.post_message);
        mRightTextView.setText(R.string.release);
        mRightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));
        mRightTextView.setVisibility(View.VISIBLE);
        mEditArticlePresenter.getSectionInfo();
        mRightTextView.setClickable(false);
        File file = new File(PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        mEditor.initFocus();
        // The no-argument Handler binds to the looper of the thread running initWorkers. Each
        // message checks whether every picked photo now has a path and, if so, inserts them in
        // index order.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Waits until the map holds one entry per item. For example, with 3 items and
                // entries only for 0 and 2, nothing is inserted yet; the loop reads keys 0..n-1,
                // so indices must be contiguous.
                if (uploadPhotos.size() == mImageItemList.size()) {
                    List<String> photos = new ArrayList<>();
                    for (int i = 0; i < uploadPhotos.size(); i++) {
                        photos.add(uploadPhotos.get(i));
                    }
                    mEditor.insertImage(photos);
                    // Cleared so later messages for the same pick cannot insert the photos again.
                    uploadPhotos.clear();
                }
            }
        };
        // Any arguments are treated as a preset plate. The plate counts as selected for now, and
        // getSectionSuccess may reset that if the plate has subsections.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mPlateId = bundle.getInt("plate_id");
            mPlateName = bundle.getString("plate_name");
            fromSection = true;
            sectionId = mPlateId;
            isSelectSection = true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_picture) {
            // The picker is only offered while fewer than 18 images are in the editor; the
            // keyboard is hidden first so the options view is not covered.
            if (18 <= mEditor.imageCount) {
                CommonUtils.showToast(getContext(), R.string.max_photos);
            } else {
                CommonUtils.hideSoftInputFromWindow(getContext(), v);
                mOptionsCircleCornerView.show();
            }
        } else if (v.getId() == R.id.iv_face) {
            // The face icon toggles between the face panel and the soft keyboard.
            if (mFaceView.getVisibility() == View.GONE) {
                showFaceView();
            } else {
                CommonUtils.toggleSoftInput(getContext());
                hideFaceView();
            }
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.rl_section) {
            // Opens the section page at once if sections are loaded; otherwise it requests them
            // and sets goSectionPage so the success callback navigates.
            if (sections != null && sections.length > 0) {
                goSectionPage();
            } else {
                mEditArticlePresenter.getSectionInfo();
                goSectionPage = true;
            }
        } else if (v.getId() == R.id.tv_actionbar_right) {
            CommunityUmengUtil.record("FORUM_POSTPAGE_SUBMIT_CLICK");
            // A gray text color marks the submit button as not ready; changeUploadColor and a
            // section pick switch it to white.
            if (mRightTextView.getTextColors() != getContext().getResources().getColorStateList(R.color.unedit_gray)) {
                uploadArticle();
            }
        }
    }

    /**
     * The order of these options defines the positions that onItemClick receives.
     */
    private void initOptions() {
        mOptions.add(getResources().getString(R.string.camera));
        mOptions.add(getResources().getString(R.string.from_gallery));
        mOptions.add(getResources().getString(R.string.cancel));
        mOptionsCircleCornerView.initOptions(mOptions);
        mOptionsCircleCornerView.setOnOptionItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera result is handled here; album picks arrive as EventBus events instead.
        switch (requestCode) {
            case CAMERA_CODE:
                // The camera wrote to mCameraFilePath through EXTRA_OUTPUT, so the returned Intent
                // is not read.
                if (resultCode == getActivity().RESULT_OK) {
                    List<String> filePaths = new ArrayList<>();
                    filePaths.add(mCameraFilePath);
                    insertImage(filePaths);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拍照
     *
     * @return 拍照Intent
     */
    private Intent createCameraIntent() {
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Builds the same directory as PHOTO_PATH and creates it if needed before the camera
        // writes into it.
        File dcimsFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String photoPathDir = dcimsFile.getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Community";
        File parent = new File(photoPathDir);
        parent.mkdirs();
        // A millisecond timestamp gives each shot a distinct .jpg name inside PHOTO_PATH.
        mCameraFilePath = PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(mCameraFilePath);
        Uri fileUri = Uri.fromFile(file);
        in.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return in;
    }

    /**
     * 插入图片
     *
     * @param filePaths 文件路径
     */
    private void insertImage(List<String> filePaths) {
        // Compresses the given files into PHOTO_PATH and inserts them into the editor in one
        // batch, once every file has come back. Files are not grouped by position.
        final List<String> newFilePaths = new ArrayList<>();
        final int size = filePaths.size();
        File file = new File(PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        ImageCompressor.with(getContext()).load(filePaths).ignoreBy(200).setTargetDir(PHOTO_PATH)
                .setCompressListener(new CompressListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                newFilePaths.add(file.getPath());
                // Inserts only when the count of compressed files reaches the input size; if any
                // file reports onError, that count is never reached and nothing is inserted.
                if (newFilePaths.size() == size) {
                    mEditor.insertImage(newFilePaths);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        }).launch();
    }

    /**
     * Compresses one run of consecutive non-GIF items that starts at position currentIndex in
     * mImageItemList, then records them under their positions.
     */
    private void insertImage(List<String> filePaths, final int currentIndex) {
        final List<String> newFilePaths = new ArrayList<>();
        final int size = filePaths.size();
        // Captures the list reference, so results are kept only if no newer pick has replaced
        // mImageItemList and no error has cleared it.
        final List<ImageItem> itemList = mImageItemList;
        File file = new File(PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        ImageCompressor.with(getContext()).load(filePaths).ignoreBy(200).setTargetDir(PHOTO_PATH)
                .setCompressListener(new CompressListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                newFilePaths.add(file.getPath());
                if (newFilePaths.size() == size && itemList == mImageItemList && !itemList.isEmpty()) {
                    insertUploadPhotos(newFilePaths, currentIndex);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing both collections makes any later success from the same pick fail the
                // isEmpty check, so a partial set is never inserted.
                uploadPhotos.clear();
                mImageItemList.clear();
                CommonUtils.showToast(getContext(), R.string.insert_photo_fail);
            }
        }).launch();
    }

    /**
     * Assigns consecutive keys from currentIndex. For example, with currentIndex 2 and two paths,
     * keys 2 and 3 are filled; a message then lets the Handler test for completion.
     */
    private void insertUploadPhotos(List<String> filePaths, int currentIndex) {
        int index = currentIndex;
        for (String filePath : filePaths) {
            uploadPhotos.put(index++, filePath);
        }
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void showFaceView() {
        mFaceImage.setImageResource(R.mipmap.icon_keyboard);
        CommonUtils.hideSoftInputFromWindow(getContext(), getView());
        // The face panel is shown 100 ms after the keyboard hide is requested, so both are not
        // laid out at once.
        mFaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFaceView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public void hideFaceView() {
        mFaceImage.setImageResource(R.mipmap.icon_face);
        mFaceView.setVisibility(View.GONE);
    }

    @Override
    public void showFaceAndPhotoLayout() {
        mFacePhotoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFaceAndPhotoLayout() {
        // Hides the face panel together with the toolbar, so it does not stay open on its own.
        mFaceView.setVisibility(View.GONE);
        mFacePhotoLayout.setVisibility(View.GONE);
    }

    @Override
    public void insertFace(String text) {
        mEditor.insertFace(text);
    }

    /**
     * Asks for confirmation and leaves only when the user confirms; cancelling keeps the draft
     * open.
     */
    public void onBackPressed() {
        CommunityDialogManager.getInstance()
                .showConfirmDialog(
                        getContext(), R.string.give_up_release, new ConfirmDialog.OnConfirmButtonClickListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onSure() {
                                FragmentUtils.exitF(getActivity());
                            }
                        });
    }

    @Override
    public void onItemClick(int position) {
        String option = mOptions.get(position);
        // The camera option starts the capture; other positions open the album picker, limited by
        // the remaining room.
        if (getResources().getString(R.string.camera).equals(option)) {
            startActivityForResult(createCameraIntent(), CAMERA_CODE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("loadsituation", AlbumPickFragment.LOADIMAGE);
            // The album picker allows at most 9 per pick. For example, with 12 images already in
            // the editor, 18-12=6 is passed; with 3 images, 15>9, so 9 is passed.
            if (maxImageCount - mEditor.imageCount > 9) {
                bundle.putInt("count", 9);
            } else {
                bundle.putInt("count", maxImageCount - mEditor.imageCount);
            }
            bundle.putInt("totalCount", maxImageCount);
            bundle.putBoolean("isFromPostThread", true);
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new AlbumPickFragment(), bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initWorkers, so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles a section chosen on the section pages. It marks a section as selected, turns the
     * submit button white, and shows that section's prompt if it has one.
     */
    @Subscribe
    public void onEventMainThread(SectionIdEvent event) {
        isSelectSection = true;
        if (mRightTextView.getTextColors() == getContext().getResources().getColorStateList(R.color.unedit_gray)) {
            mRightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        sectionId = event.getId();
        mSectionTextView.setText(event.getName());
        // Keeps only the text before the first '-'. For example, "Phones-Android" becomes
        // "Phones", which is later passed to the thread detail page as nodeName.
        sectionName = event.getName().contains("-") ? event.getName().substring(0, event.getName().indexOf("-"))
                : event.getName();
        mSectionTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
        // Searches every subnode for the chosen id. The subnode's own prompt wins over its parent
        // node's, a flag of "1" enables a prompt, and the marquee is hidden if no prompt or no
        // match is found.
        for (SectionModel.Section section : sections) {
            for (SectionModel.Node node : section.getNodes()) {
                for (SectionModel.SubNode subNode : node.getSubNodes()) {
                    if (subNode.getId() == sectionId) {
                        if (subNode.getIsPrompt().equals("1")) {
                            mMarqueeTextView.setText(subNode.getPrompt());
                            mMarqueeLayout.setVisibility(View.VISIBLE);
                            return;
                        } else if (node.getIsPrompt().equals("1")) {
                            mMarqueeTextView.setText(node.getPrompt());
                            mMarqueeLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            mMarqueeLayout.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }
        }
        mMarqueeLayout.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEventMainThread(final UploadPhotosEvent event) {
        insertImage(event.getPhotoList());
    }

    @Subscribe
    public void onEventMainThread(DeleteFaceOrTextEvent event) {
        mEditor.deleteFaceOrText();
    }

    @Subscribe
    public void onEventMainThread(ToggleKeyBoardEvent event) {
        hideFaceView();
    }

    /**
     * Handles an album pick. After a 1 second delay, GIF items keep their source path, and each
     * run of other items is compressed; every path is stored under its position in the pick.
     */
    @Subscribe
    public void onEventMainThread(final UploadPhotoPathsEvent event) {
        mImageItemList = event.getmImageItemList();
        if (event.getmImageItemList().size() > 0) {
            needInsertPhoto = true;
            loading(R.string.loading);
            mEditor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (needInsertPhoto) {
                        // Despite its name, this list gathers consecutive non-GIF paths until a
                        // GIF or the end of the list breaks the run.
                        ArrayList gifPath = new ArrayList();
                        int i = 0;
                        for (; i < event.getmImageItemList().size(); i++) {
                            if (event.getmImageItemList().get(i).sourcePath.endsWith(".gif")) {
                                if (gifPath.size() > 0) {
                                    // Flushes the pending run before the GIF. For example, in
                                    // [jpg, jpg, gif], at i=2 the run of 2 starts at 2-2=0.
                                    insertImage(gifPath, i - gifPath.size());
                                    gifPath.clear();
                                }
                                List<String> paths = new ArrayList<>();
                                paths.add(event.getmImageItemList().get(i).sourcePath);
                                // A GIF is stored unchanged under its own position, and the
                                // Handler is told to check whether the set is complete.
                                uploadPhotos.put(i, event.getmImageItemList().get(i).sourcePath);
                                mHandler.sendEmptyMessage(0);
                            } else {
                                gifPath.add(event.getmImageItemList().get(i).sourcePath);
                            }

                        }
                        if (gifPath.size() > 0) {
                            // Flushes the last run. After the loop i equals the list size, so for
                            // [gif, jpg, png] the run starts at 3-2=1.
                            insertImage(gifPath, i - gifPath.size());
                        }
                        needInsertPhoto = false;
                        // The loading view is removed once all work has been started, which can be
                        // before the compressions finish.
                        loaded();
                    }

                }
            }, 1000);

        }

    }

    private void goSectionPage() {
        CommonUtils.hideSoftInputFromWindow(getContext(), mEditor);
        // With a preset plate, only its subsections are offered, and nothing opens when that plate
        // has none; otherwise the full section list is shown.
        if (fromSection) {
            Bundle bundle = new Bundle();
            ArrayList<SectionBean> sectionBeanList = creatSections(sections);
            SectionBean sectionBean = null;
            for (SectionBean bean : sectionBeanList) {
                if (bean.getId() == mPlateId) {
                    sectionBean = bean;
                    break;
                }
            }
            if (sectionBean != null && sectionBean.getSubNodes() != null && sectionBean.getSubNodes().size() > 0) {
                bundle.putString("title", sectionBean.getName());
                bundle.putSerializable("subsections", (ArrayList) sectionBean.getSubNodes());
                bundle.putSerializable("sections", sectionBeanList);
                bundle.putBoolean("fromEdit", true);
                FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new SubSectionFragment(), bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("sections", creatSections(sections));
            FragmentUtils.enterNewF(getActivity(), R.id.rootView, this, new SectionFragment(), bundle);
        }
    }

    @Override
    public void showLoading(int messageId) {
        loading(messageId);
    }

    @Override
    public void updateLoadingTip(int tipId) {
    }

    @Override
    public void hideLoading() {
        loaded();
    }

    @Override
    public void getSectionSuccess(SectionModel.Section[] sections) {
        this.sections = sections;
        ArrayList<SectionBean> sectionBeanList = creatSections(sections);
        for (SectionBean bean : sectionBeanList) {
            if (bean.getId() == mPlateId) {
                if (bean.getSubNodes() != null && bean.getSubNodes().size() > 0) {
                    isSelectSection = false;
                } else {
                    isSelectSection = true;
                }
                break;
            }
        }
        // Completes a section-row tap that happened before the data arrived.
        if (goSectionPage) {
            goSectionPage = false;
            goSectionPage();
        }
    }

    @Override
    public void getSectionFail() {
        CommonUtils.showToast(getContext(), R.string.network_exception);
    }

    /**
     * Second step of submitting: the uploaded image URLs are written into the editor before the
     * article text is read, and then the article is sent.
     */
    @Override
    public void uploadImageSuccess(String[] urls) {
        mEditor.setPhotoUrl(urls);
        String title = mEditor.getTitle();
        String content = mEditor.getArticle();
        mEditArticlePresenter.uploadArticle(content, sectionId, title);
    }

    @Override
    public void uploadImageFail() {
        CommonUtils.showToast(getContext(), R.string.network_exception);
        loaded();
        mRightTextView.setClickable(true);
    }

    @Override
    public void uploadArticleSuccess(PostMessageModel model) {
        mRightTextView.setClickable(true);
        CommunityUmengUtil.record("FORUM_POSTPAGE_SUBMIT_SUCCESS");
        loaded();
        // Deletes every file directly inside PHOTO_PATH, including camera shots and compressed
        // copies, once the post is published.
        File file = new File(PHOTO_PATH);
        File[] files = file.listFiles();
        if (files != null) {
            for (File childFile : files) {
                childFile.delete();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("msg", model.getMsg());
        bundle.putSerializable("thread", model.getThread());
        bundle.putBoolean("isPost", true);
        bundle.putString("nodeName", sectionName);
        // Replaces this fragment with the new thread's detail page, so going back does not return
        // to the editor.
        FragmentUtils.replaceF(getActivity(), R.id.rootView, this, new ThreadDetailFragment(), bundle);
    }

    @Override
    public void uploadArticleFail(ErrorModel error) {
        mRightTextView.setClickable(true);
        // Shows the server message when there is one, and otherwise a generic network error.
        if (TextUtils.isEmpty(error.getMsg())) {
            CommonUtils.showToast(getContext(), R.string.network_exception);
        } else {
            CommonUtils.showToast(getContext(), error.getMsg());
        }
        loaded();
    }

    /**
     * Flattens the tree into a list. Each section gives an entry with first argument 0 and no
     * subnodes, followed by its nodes with first argument 1 and their subnodes. A node is listed
     * only if its isShow is 1 or the user is an admin, so a section with three nodes, one hidden,
     * gives three entries for a non-admin.
     */
    private ArrayList<SectionBean> creatSections(SectionModel.Section[] sections) {
        ArrayList<SectionBean> sectionBeanList = new ArrayList<>();
        for (int i = 0; i < sections.length; i++) {
            SectionModel.Section section = sections[i];
            sectionBeanList.add(new SectionBean(0, section.getId(), section.getName(), null));
            List<SectionModel.Node> nodeList = section.getNodes();
            if (nodeList.size() > 0) {
                for (int j = 0; j < nodeList.size(); j++) {
                    if (nodeList.get(j).getIsShow() == 1 || CookieUtils.getInstance().getCommunityIsAdmin()) {
                        sectionBeanList.add(
                                new SectionBean(1, nodeList.get(j).getId(), nodeList.get(j).getName(),
                                        nodeList.get(j).getSubNodes()));
                    }
                }
            }
        }
        return sectionBeanList;
    }

    /**
     * Requires a section and content that passes the editor's check. Submit is disabled until a
     * success or failure callback re-enables it, which blocks repeat sends. Images, if any, go
     * first through uploadImageSuccess; otherwise the article is sent directly.
     */
    private void uploadArticle() {
        if (!isSelectSection) {
            CommonUtils.showToast(getContext(), R.string.select_section);
        } else {
            if (mEditor.checkContent()) {
                mRightTextView.setClickable(false);
                loading(R.string.loading);
                if (mEditor.getPhotoPaths().size() > 0) {
                    mEditArticlePresenter.uploadImage(mEditor.getPhotoPaths());
                } else {
                    String title = mEditor.getTitle();
                    String content = mEditor.getArticle();
                    mEditArticlePresenter.uploadArticle(content, sectionId, title);
                }
            }
        }
    }

    /**
     * Called by the editor through IUploadArticleListener to mark the post as ready, turning the
     * submit text white and making it clickable.
     */
    @Override
    public void changeUploadColor() {
        if (mRightTextView.getTextColors() == getContext().getResources().getColorStateList(R.color.unedit_gray)) {
            mRightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        mRightTextView.setClickable(true);
    }
}
