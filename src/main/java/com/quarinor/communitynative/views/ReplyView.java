/*
 * Bottom reply composer overlay: an EditText with a post button, a face panel, and a row of
 * attached photo thumbnails capped at maxImageCount. The constructor inflates the layout and then
 * wires the listeners. The host must supply an OnSubmitReplyListener, and it must set the current
 * Fragment before any photo option is tapped. Photos arrive two ways: through the camera path,
 * where createCameraIntent records mCameraFilePath and the no-argument insertCameraPhoto later
 * compresses that file, or as path lists passed to insertCameraPhoto(List). isReply is shared by
 * posting and dismissing: submitReply receives it with replyId, and dismiss saves the draft
 * through saveReplyData only while it is true.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageCompressor;
import app.image.CompressListener;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.fragments.AlbumPickFragment;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CommunityUmengUtil;
import com.quarinor.communitynative.utils.FragmentUtils;
import com.quarinor.communitynative.views.editor.StickerSpan;
import com.quarinor.communitynative.views.faceview.FaceView;
import com.quarinor.communitynative.views.faceview.InsertFaceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReplyView extends RelativeLayout implements View.OnClickListener, IDeleteImage,
        OptionsCircleCornerView.OnOptionItemClickListener, InsertFaceListener {

    private static final long ANIMATOR_DURING = 300L;
    /**
     * Camera captures and their compressed copies are written under this directory on external
     * storage, which is created on demand before use.
     */
    private static final String PHOTO_PATH =
            Environment.getExternalStorageDirectory() + File.separator + "ZLApp" + File.separator + "Community";
    /**
     * The camera intent is started with this request code.
     */
    public int CAMERA_CODE = 0x1;
    private LinearLayout mReplyLayout;
    private EditText mReplyEdit;
    private LinearLayout mPhotoLayout;
    private TextView mPostView;
    private ImageView mPictureImage;
    private ImageView mFaceImage;
    private FaceView mFaceView;
    private OnSubmitReplyListener mOnSubmitReplyListener;
    private OptionsCircleCornerView mOptionsCircleCornerView;
    /**
     * Path of the file the last camera intent was told to write; set by createCameraIntent and
     * read by insertCameraPhoto().
     */
    private String mCameraFilePath;
    /**
     * Host fragment used to start the camera activity and as the origin for the album picker;
     * onItemClick needs it set first.
     */
    private Fragment mCurrentFragment;
    private boolean isAnimating = false;
    private List<String> mOptions = new ArrayList<>();
    /**
     * Upper bound on thumbnails in mPhotoLayout; the picture button refuses to open the options
     * once the child count reaches it.
     */
    private int maxImageCount = 4;
    /**
     * Maps each face text to its drawable resource id; filled in initWork and read by insertFace.
     */
    private HashMap<String, Integer> faceMap = new HashMap<>();
    /**
     * When true, dismiss saves the draft through saveReplyData; setReplyData and setCommentData
     * both overwrite it.
     */
    private boolean isReply = false;//装载编辑框中的数据
    /**
     * Id sent back with submitReply; only setCommentData changes it, so it keeps its last value
     * (initially 0) across later setReplyData calls.
     */
    private int replyId = 0;

    public ReplyView(Context context) {
        this(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so inflation and listener wiring happen once per
     * instance.
     */
    public ReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // initWork must follow initView because it attaches listeners to the views that initView
        // looks up.
        initWork();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_reply, this);
        setBackgroundColor(Color.parseColor("#44000000"));
        mReplyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        mPhotoLayout = (LinearLayout) findViewById(R.id.ll_photo);
        mReplyEdit = (EditText) findViewById(R.id.et_reply);
        mPostView = (TextView) findViewById(R.id.tv_post);
        mPictureImage = (ImageView) findViewById(R.id.iv_picture);
        mFaceImage = (ImageView) findViewById(R.id.iv_face);
        mFaceView = (FaceView) findViewById(R.id.face_view);
        mOptionsCircleCornerView = (OptionsCircleCornerView) findViewById(R.id.optionsview);
        initOptions();
    }

    private void initWork() {
        mPostView.setOnClickListener(this);
        mPictureImage.setOnClickListener(this);
        mFaceImage.setOnClickListener(this);
        mFaceView.setInsertFaceListener(this);
        mReplyLayout.setOnClickListener(this);
        // Post starts disabled; the TextWatcher below enables it once the text has non-blank
        // content.
        mPostView.setEnabled(false);

        mReplyEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after hiding the face panel leaves the touch to the EditText, so
                // it still processes the tap itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideFaceView();
                }
                return false;
            }
        });

        // Pairs the two FaceView arrays index by index; the loop is bounded by facesImage, so
        // facesText must be at least that long.
        for (int i = 0; i < FaceView.facesImage.length; i++) {
            faceMap.put(FaceView.facesText[i], FaceView.facesImage[i]);
        }

        mReplyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit, so it sees the old text; afterTextChanged repeats the
                // check on the new text and decides the final state.
                if (s.length() <= 0 || TextUtils.isEmpty(mReplyEdit.getText().toString().trim())) {
                    mPostView.setEnabled(false);
                    mPostView.setTextColor(getResources().getColor(R.color.warm_grey));
                } else {
                    mPostView.setEnabled(true);
                    mPostView.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Post is enabled only for text with a non-whitespace character: "  " leaves it
                // disabled and grey, while " a" enables it in white.
                if (s.length() <= 0 || TextUtils.isEmpty(mReplyEdit.getText().toString().trim())) {
                    mPostView.setEnabled(false);
                    mPostView.setTextColor(getResources().getColor(R.color.warm_grey));
                } else {
                    mPostView.setEnabled(true);
                    mPostView.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        // Touches that reach the overlay itself hide the keyboard and dismiss the view; returning
        // true consumes them.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftInputFromWindow(getContext(), v);
                dismiss();
                return true;
            }
        });

    }

    public void setOnSubmitReplyListener(OnSubmitReplyListener onSubmitReplyListener) {
        mOnSubmitReplyListener = onSubmitReplyListener;
    }

    public void hidePhoto() {
        mPictureImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Over 800 characters shows a toast and stops, so 801 characters never reach submitReply
        // while exactly 800 are sent. Posting requires a listener set via
        // setOnSubmitReplyListener.
        if (v.getId() == R.id.tv_post) {
            CommunityUmengUtil.record("FORUM_REPLYWINDOW_SUBMIT_CLICK");
            if (mReplyEdit.getText().toString().length() > 800) {
                CommonUtils.showToast(getContext(), R.string.max_reply);
                return;
            }
            mOnSubmitReplyListener.submitReply(isReply, getImagePaths(), mReplyEdit.getText().toString(), replyId);
        } else if (v.getId() == R.id.iv_picture) {
            // With the default cap of 4, four thumbnails block the options sheet, while three
            // still let it open.
            if (maxImageCount <= mPhotoLayout.getChildCount()) {
                CommonUtils.showToast(getContext(), R.string.max_reply_photos);
                return;
            }
            CommonUtils.hideSoftInputFromWindow(getContext(), v);
            mOptionsCircleCornerView.show();
        } else if (v.getId() == R.id.iv_face) {
            // The face button toggles: with the panel gone it opens it; otherwise it toggles the
            // soft keyboard and closes the panel.
            if (mFaceView.getVisibility() == View.GONE) {
                showFaceView();
            } else {
                CommonUtils.toggleSoftInput(getContext());
                hideFaceView();
            }
        }
    }

    /**
     * The order here defines the positions onItemClick receives: 0 camera, 1 gallery, 2 cancel.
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
        // The choice is matched by label text rather than by position; only the camera label
        // launches the camera, and anything else takes the album branch.
        String label = mOptions.get(position);
        if (getResources().getString(R.string.camera).equals(label)) {
            mCurrentFragment.startActivityForResult(createCameraIntent(), CAMERA_CODE);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("loadsituation", AlbumPickFragment.LOADIMAGE);
            // count is the number of free slots, e.g. one existing thumbnail gives 4 - 1 = 3;
            // totalCount is a fixed 4 and does not follow maxImageCount.
            bundle.putInt("count", maxImageCount - mPhotoLayout.getChildCount());
            bundle.putInt("totalCount", 4);
            bundle.putBoolean("isFromPostThread", false);
            // The context is cast directly, so this view must live in a FragmentActivity.
            FragmentUtils
                    .enterNewF((FragmentActivity) getContext(), R.id.rootView, mCurrentFragment, new AlbumPickFragment(),
                            bundle);
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        mCurrentFragment = fragment;
    }

    public void setHint(String hint) {
        mReplyEdit.setHint(hint);
    }

    /**
     * Reads paths back from the thumbnails in display order. Every child of mPhotoLayout is a
     * ReplyImage because insertCameraPhoto(List) is the only place that adds children.
     */
    private List<String> getImagePaths() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < mPhotoLayout.getChildCount(); i++) {
            paths.add(((ReplyImage) mPhotoLayout.getChildAt(i)).getImagePath());
        }
        return paths;
    }

    /**
     * Clears existing thumbnails before re-adding, so restoring a draft does not duplicate photos.
     * The setText afterwards triggers the TextWatcher, which refreshes the post button.
     */
    public void setReplyData(boolean reply, CharSequence replyData, List<String> paths) {
        isReply = reply;
        mPhotoLayout.removeAllViews();
        this.insertCameraPhoto(paths);
        mReplyEdit.setText(replyData);
    }

    public void setCommentData(boolean isComment, int commentId) {
        isReply = isComment;
        replyId = commentId;
    }

    /**
     * Besides building the intent, this creates PHOTO_PATH and overwrites mCameraFilePath with a
     * timestamp-named .jpg, so only the most recent capture target is remembered.
     */
    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File unit = new File(PHOTO_PATH);
        unit.mkdirs(); // 创建父路径
        // 设置路径；
        mCameraFilePath = PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return intent;
    }

    /**
     * Null or empty lists are ignored. New thumbnails are appended after the existing ones in list
     * order, each with a left margin of 20; the cap is not checked here.
     */
    public void insertCameraPhoto(List<String> imagePaths) {
        if (imagePaths != null && imagePaths.size() > 0) {
            int index = mPhotoLayout.getChildCount();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            for (String imagePath : imagePaths) {
                ReplyImage image = new ReplyImage(getContext(), imagePath, this);
                mPhotoLayout.addView(image, index++, params);
            }
        }
    }

    /**
     * Reads mCameraFilePath, so createCameraIntent must have run first. Compression is
     * asynchronous: on success the output file is added through insertCameraPhoto(List); on
     * failure a toast is shown and nothing is added.
     */
    public void insertCameraPhoto() {
        final int offset = 50;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = offset;
        File file = new File(PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        ImageCompressor.with(getContext()).load(mCameraFilePath).ignoreBy(200).setTargetDir(PHOTO_PATH)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        List<String> paths = new ArrayList<>();
                        paths.add(file.getPath());
                        insertCameraPhoto(paths);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtils.showToast(getContext(), R.string.insert_photo_fail);
                    }
                }).launch();
    }

    /**
     * Called by a thumbnail created with this view as its IDeleteImage; removing it frees one slot
     * under maxImageCount.
     */
    @Override
    public void deleteImage(ReplyImage image) {
        mPhotoLayout.removeView(image);
    }

    /**
     * Swaps the button to the keyboard icon and asks the keyboard to hide; the panel becomes
     * visible 100 ms later through a posted Runnable.
     */
    private void showFaceView() {
        mFaceImage.setImageResource(R.mipmap.icon_keyboard);
        CommonUtils.hideSoftInputFromWindow(getContext(), this);
        mFaceView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mFaceView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void hideFaceView() {
        mFaceImage.setImageResource(R.mipmap.icon_face);
        mFaceView.setVisibility(GONE);
    }

    /**
     * Sends a single DEL key-down instead of editing the Editable, so the EditText's own delete
     * handling decides what is removed.
     */
    public void deleteFaceOrText() {
        mReplyEdit
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void insertFace(String faceText) {
        SpannableString spannableString = new SpannableString(faceText);
        Drawable drawable = getContext().getResources().getDrawable(faceMap.get(faceText));
        drawable.setBounds(0, -13, (int) mReplyEdit.getTextSize() + 20, (int) mReplyEdit.getTextSize() + 7);
        StickerSpan span = new StickerSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mReplyEdit.getText().insert(mReplyEdit.getSelectionStart(), spannableString);
    }

    /**
     * The draft is saved first, only when isReply is true, with the full text and the current
     * image paths. The overlay then becomes INVISIBLE rather than GONE, keeping its layout.
     */
    public void dismiss() {
        if (isReply) {
            mOnSubmitReplyListener
                    .saveReplyData(mReplyEdit.getText().subSequence(0, mReplyEdit.getText().length()), getImagePaths());
        }
        hideFaceView();
        setVisibility(INVISIBLE);

    }

    /**
     * After focusing, the caret moves to the end 100 ms later through a posted Runnable, and the
     * soft keyboard is toggled.
     */
    public void show() {
        CommunityUmengUtil.record("FORUM_REPLYWINDOW_SHOW");
        setVisibility(VISIBLE);
        mReplyEdit.requestFocus();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mReplyEdit.setSelection(mReplyEdit.getText().length());
            }
        }, 100);
        CommonUtils.toggleSoftInput(getContext());

    }

    /**
     * Host callbacks: submitReply for posting, and saveReplyData to receive the draft from dismiss
     * in the same shape that setReplyData accepts.
     */
    public interface OnSubmitReplyListener {
        void submitReply(boolean isReply, List<String> imagePaths, String text, int replyId);

        void saveReplyData(CharSequence replyData, List<String> paths);
    }
}
