/*
 * A rich-text editor that lays out a title field, then text blocks with images between them,
 * inside a vertical layout in a ScrollView, and turns the body into a JSON array. Every EditText
 * shares one set of listeners. The focus listener records the current block in mFocusEditText, and
 * insertImage, deleteImage and the key handling all work on that block. Inserting images splits
 * the focused block at the caret, and deleting an image joins the blocks on either side of it.
 * photoPaths is kept in layout order so that image positions line up with photoUrl entries.
 * setIUploadArticleListener must be called before any text changes or anything is inserted, and
 * setPhotoUrl must be called before getArticle.
 */
package com.quarinor.communitynative.views.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.manager.CommunityDialogManager;
import com.quarinor.communitynative.model.TextModel;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.CommunityEditText;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.faceview.FaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoTextMixedEditor extends ScrollView {
  private LinearLayout mRootView;
  public EditText mTitleEdit;
  private CommunityEditText mArticleEdit;
  private FaceAndPhotoStatusListener mFaceAndPhotoStatusListener;
  private IUploadArticleListener mIUploadArticleListener;
  private static String DEFAULT_TEXT = "\n";
  private OnClickListener onImageClickListener;
  private OnClickListener onEditTextClicklistener;
  private OnKeyListener onKeyListener;
  private InputFilter inputFilter;
  private OnFocusChangeListener onFocusChangeListener;
  private TextWatcher mTextWatcher;
  /**
   * Goes up by the number of paths passed to insertImage and down by one for each deleted image.
   */
  public int imageCount = 0;
  private FaceView mFaceView;
  private HashMap<String, Integer> faceMap = new HashMap<>();
  /**
   * Holds the EditText that most recently gained focus, or the one passed to setFocusEditText; it
   * is null until then, and the key listener, insertImage and deleteImage all dereference it.
   */
  private EditText mFocusEditText;
  /**
   * The article text size in pixels. It is read in a posted Runnable, so it stays 0 until that
   * Runnable runs.
   */
  private int faceSize;
  private View mLineView;
  private static final int DELAY_TIME = 200;
  /**
   * Indexed by an image's position among the ImageViews in the layout, as getImageContent does.
   */
  private String[] photoUrl;
  private int index = 0;
  /**
   * Paths in the layout order of the images. Entries are removed by getImageIndex, which is the
   * image's position among the ImageViews in the layout.
   */
  private List<String> photoPaths = new ArrayList<>();

  public PhotoTextMixedEditor(Context context) {
    this(context, null);
  }

  public PhotoTextMixedEditor(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoTextMixedEditor(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
    initWork();
  }

  private void initView() {
    // Passing this as the root attaches the inflated layout to the ScrollView, so the lookups
    // below search its own children.
    View mView = View.inflate(getContext(), R.layout.view_photo_text_editor, this);
    mRootView = (LinearLayout) mView.findViewById(R.id.ll_root);
    mTitleEdit = (EditText) mView.findViewById(R.id.et_title);
    mArticleEdit = (CommunityEditText) mView.findViewById(R.id.et_article);
    mLineView = mView.findViewById(R.id.line);
  }

  private void initWork() {
    onKeyListener = new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete at the start of a text block removes the image above it; Enter is swallowed in the title
        boolean consumed = true;
        // Returning true stops further handling, so a Delete at caret 0 never reaches the
        // EditText, even when deleteImage finds no image above.
        if (mFocusEditText.getSelectionStart() == 0
            && event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
          deleteImage();
        } else if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER || mFocusEditText != mTitleEdit) {
          consumed = false;
        }
        return consumed;
      }
    };

    onImageClickListener = new OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mFaceAndPhotoStatusListener != null) {
          mFaceAndPhotoStatusListener.hideFaceView();
        }
        CommunityDialogManager.getInstance().showConfirmDialog(getContext(),
            R.string.delete_picture, new ConfirmDialog.OnConfirmButtonClickListener() {

              @Override
              public void onSure() {
                // The path must be removed while v is still in the layout, because getImageIndex
                // walks the current children.
                imageCount--;
                photoPaths.remove(getImageIndex(v));
                // An image always sits between two text blocks; for an image at child 4, up is
                // child 3 and down is child 5, and down's text is appended to up with the caret
                // placed at the join.
                int index = mRootView.indexOfChild(v);
                CommunityEditText up = (CommunityEditText) mRootView.getChildAt(index - 1);
                CommunityEditText down = (CommunityEditText) mRootView.getChildAt(index + 1);
                int length = up.getText().length();
                up.append(down.getText());
                up.setSelection(length);
                mRootView.removeView(v);
                mRootView.removeView(down);
                up.requestFocus();
              }

              @Override
              public void onCancel() {
              }
            });
      }
    };

    onEditTextClicklistener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mFaceAndPhotoStatusListener != null) {
          mFaceAndPhotoStatusListener.hideFaceView();
        }
      }
    };

    onFocusChangeListener = new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is handled; the title hides the face and photo panel and any body
        // block shows it.
        if (hasFocus) {
          if (v instanceof EditText) {
            mFocusEditText = (EditText) v;
            if (mFocusEditText == mTitleEdit) {// 如果获取焦点的是标题
              if (mFaceAndPhotoStatusListener != null) {
                mFaceAndPhotoStatusListener.hideFaceAndPhotoLayout();
              }
            } else {
              if (mFaceAndPhotoStatusListener != null) {
                mFaceAndPhotoStatusListener.showFaceAndPhotoLayout();
              }
            }
          }
        }
      }
    };

    // Returns null, which keeps the edit unchanged, unless the inserted range contains a surrogate
    // char, in which case the whole source sequence is returned as the replacement.
    inputFilter = new InputFilter() {

      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
          int dend) {
        for (int i = start; i < end; i++) {
          if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
            return source;
          }
        }
        return null;
      }
    };

    mTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Dereferenced without a null check, so the upload listener must be set before the first
        // text change.
        if (s.length() > 0) {
          mIUploadArticleListener.changeUploadColor();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    mArticleEdit.addTextChangedListener(mTextWatcher);
    mArticleEdit.setOnFocusChangeListener(onFocusChangeListener);
    mArticleEdit.setOnKeyListener(onKeyListener);
    mArticleEdit.setOnClickListener(onEditTextClicklistener);
    mArticleEdit.setFilters(new InputFilter[]{inputFilter});
    mTitleEdit.addTextChangedListener(mTextWatcher);
    mTitleEdit.setOnFocusChangeListener(onFocusChangeListener);
    mTitleEdit.setOnKeyListener(onKeyListener);
    mTitleEdit.setOnClickListener(onEditTextClicklistener);
    // The title is capped at 80 chars here, while checkContent accepts only 5 to 40.
    mTitleEdit.setFilters(
        new InputFilter[]{inputFilter, new InputFilter.LengthFilter(80)});
    // Deferred with post, so a face inserted before this runs gets bounds computed from a faceSize
    // of 0.
    mArticleEdit.post(new Runnable() {
      @Override
      public void run() {
        faceSize = (int) mArticleEdit.getTextSize();
      }
    });
  }

  public void initFocus() {
    mArticleEdit.requestFocus();
    // Waits DELAY_TIME (200 ms) after requesting focus before toggling the soft keyboard.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        CommonUtils.toggleSoftInput(getContext());
      }
    }, DELAY_TIME);
  }


  public void setFaceStatusListener(FaceAndPhotoStatusListener faceAndPhotoStatusListener) {
    mFaceAndPhotoStatusListener = faceAndPhotoStatusListener;
  }

  public void setIUploadArticleListener(IUploadArticleListener iUploadArticleListener) {
    mIUploadArticleListener = iUploadArticleListener;
  }

  public void setFaceView(FaceView faceView) {
    mFaceView = faceView;
    // Pairs facesText[i] with facesImage[i] for lookups in insertFace, so facesText must be at
    // least as long as facesImage.
    for (int i = 0; i < FaceView.facesImage.length; i++) {
      faceMap.put(FaceView.facesText[i], FaceView.facesImage[i]);
    }
  }

  /**
   * Plain-text variant; like the CharSequence overload, it wires the shared listeners and filter
   * and reports a content change.
   */
  public CommunityEditText createEditText(String text) {
    mIUploadArticleListener.changeUploadColor();
    CommunityEditText editText = (CommunityEditText) LayoutInflater.from(getContext())
        .inflate(R.layout.view_edit, null);
    editText.setOnKeyListener(onKeyListener);
    editText.setOnFocusChangeListener(onFocusChangeListener);
    editText.setOnClickListener(onEditTextClicklistener);
    editText.setFilters(new InputFilter[]{inputFilter});
    editText.setText(text);
    return editText;
  }

  /**
   * Takes a CharSequence so that split text carried over by insertImage keeps its sticker spans.
   */
  public EditText createEditText(CharSequence text) {
    mIUploadArticleListener.changeUploadColor();
    CommunityEditText editText = (CommunityEditText) LayoutInflater.from(getContext())
        .inflate(R.layout.view_edit, null);
    editText.setOnKeyListener(onKeyListener);
    editText.setOnFocusChangeListener(onFocusChangeListener);
    editText.setOnClickListener(onEditTextClicklistener);
    editText.setFilters(new InputFilter[]{inputFilter});
    editText.setText(text);
    return editText;
  }


  public ImageView createImageView(String imagePath) {
    mIUploadArticleListener.changeUploadColor();
    ImageView imageView = new ImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Margins are raw pixels: 15 above and 15 below.
    layoutParams.setMargins(0, 15, 0, 15);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    // The path is appended at the end, and insertImage then moves it to its layout position.
    photoPaths.add(imagePath);
    // Loads the file into the view resized to half the screen's width and height, with a picture
    // icon as placeholder.
    ImageUtil.loadStaticImageWithResize(getContext(), new File(imagePath), imageView,
        R.mipmap.icon_forum_picture, (CommonUtils.getScreenWidth(getContext()) / 2),
        (CommonUtils.getScreenHeight(getContext()) / 2));
    imageView.setLayoutParams(layoutParams);
    imageView.setOnClickListener(onImageClickListener);
    return imageView;
  }

  public void insertImage(List<String> imagePaths) {
    // An empty list changes nothing, and the caret is left where it was.
    if (imagePaths.size() > 0) {
      imageCount = imageCount + imagePaths.size();
      int oldSize = photoPaths.size();
      String string = mFocusEditText.getText().toString();
      int position = mFocusEditText.getSelectionStart();
      int index = mRootView.indexOfChild(mFocusEditText);
      Editable editable = mFocusEditText.getText();
      CharSequence charSequence = editable.subSequence(0, position);
      CharSequence charSequence2 = editable.subSequence(position, editable.length());
      String sub1 = string.substring(0, position);
      String sub2 = string.substring(position, string.length());
      // Caret at 0: the focused block is emptied and all its text moves to the block after the
      // last image; with images [p,q], the result is block "", p, "", q, then the old text.
      if (position == 0) {
        mFocusEditText.setText("");
        int count = 1;
        for (int i = 0; i < imagePaths.size() - 1; i++) {
          mRootView.addView(createImageView(imagePaths.get(i)), index + count);
          count++;
          mRootView.addView(createEditText(""), index + count);
          count++;
        }
        mRootView.addView(createImageView(imagePaths.get(imagePaths.size() - 1)), index + count);
        count++;
        if (TextUtils.isEmpty(charSequence2)) {
          mRootView.addView(createEditText(""), index + count);
          count++;
        } else {
          mRootView.addView(createEditText(charSequence2), index + count);
          count++;
        }

      } else if (position == string.length()) {
        // Caret at the end: the focused block keeps its text, and the last image is followed by a
        // new empty block.
        int count = 1;
        for (int i = 0; i < imagePaths.size() - 1; i++) {
          mRootView.addView(createImageView(imagePaths.get(i)), index + count);
          count++;
          mRootView.addView(createEditText(""), index + count);
          count++;
        }
        mRootView.addView(createImageView(imagePaths.get(imagePaths.size() - 1)), index + count);
        count++;
        mRootView.addView(createEditText(""), index + count);
        count++;
      } else {
        // Caret in the middle: with "hello" and the caret at 2, the block keeps "he", the images
        // follow, and a new block holds "llo".
        mFocusEditText.setText(charSequence);
        int count = 1;
        for (int i = 0; i < imagePaths.size() - 1; i++) {
          mRootView.addView(createImageView(imagePaths.get(i)), index + count);
          count++;
          mRootView.addView(createEditText(""), index + count);
          count++;
        }
        mRootView.addView(createImageView(imagePaths.get(imagePaths.size() - 1)), index + count);
        count++;
        mRootView.addView(createEditText(charSequence2), index + count);
        count++;
      }
      // createImageView appended the new paths; move them to the first new image's layout position.
      int imageStart = getImageIndex(mRootView.getChildAt(index + 1));
      // With paths [a,b] and new images c,d placed before b, imageStart is 1 and the list becomes
      // [a,c,d,b]. The copy is needed because clearing the subList also empties any view of it.
      List<String> added = new ArrayList<>(photoPaths.subList(oldSize, photoPaths.size()));
      photoPaths.subList(oldSize, photoPaths.size()).clear();
      photoPaths.addAll(imageStart, added);
      // Restores the caret in the original block; in the caret-0 case the block is empty, so 0 is
      // still valid.
      mFocusEditText.setSelection(position);
    }
  }

  private void deleteImage() {
    // The focused block is at index, the image above it at index-1 and the block above that at
    // index-2; removing index before index-1 keeps the lower index valid.
    int index = mRootView.indexOfChild(mFocusEditText);
    if (mRootView.getChildAt(index - 1) instanceof ImageView) {
      imageCount--;
      photoPaths.remove(getImageIndex(mRootView.getChildAt(index - 1)));
      CommunityEditText editTextUp = (CommunityEditText) mRootView.getChildAt(index - 2);
      int length = editTextUp.getText().length();
      editTextUp.append(mFocusEditText.getText());
      editTextUp.setSelection(length);
      mRootView.removeViewAt(index);
      mRootView.removeViewAt(index - 1);
      editTextUp.requestFocus();
    }
  }

  public void insertFace(String name) {
    // getFocusedChild gives the direct child that holds focus, and only an EditText gets a face.
    View view = mRootView.getFocusedChild();
    if (view instanceof EditText) {
      CommunityEditText editText = (CommunityEditText) view;
      String face = name;
      SpannableString spannableString = new SpannableString(face);
      // name must be a key that setFaceView added, or the lookup returns null.
      Drawable drawable = getContext().getResources().getDrawable(faceMap.get(face));
      // With faceSize 40, the bounds run from (0,-13) to (60,47), so the drawable is 60 by 60.
      drawable.setBounds(0, -13, faceSize + 20, faceSize + 7);
      ImageSpan span = new StickerSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
      // The span covers the whole name, so the underlying text stays the face name, and that name
      // is what getArticle serializes.
      spannableString.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      editText.getText().insert(editText.getSelectionStart(), spannableString);
    }
  }

  /**
   * Counts only ImageView children; with children [edit, image, edit, image], the second image
   * gives 1, and a view that is not a child image gives -1.
   */
  public int getImageIndex(View view) {
    int index = 0;
    for (int i = 0; i < mRootView.getChildCount(); i++) {
      if (mRootView.getChildAt(i) instanceof ImageView) {
        if (mRootView.getChildAt(i) == view) {
          return index;
        }
        index++;
      }
    }
    return -1;
  }

  public List<String> getPhotoPaths() {
    // Returns the live list, so caller changes affect the editor's mapping.
    return photoPaths;
  }

  public void hideTitle() {
    mTitleEdit.setVisibility(View.GONE);
    mLineView.setVisibility(View.GONE);
  }

  public void setArticleHint(String hint) {
    mArticleEdit.setHint(hint);
  }

  public void setArticleHint(int hint) {
    mArticleEdit.setHint(hint);
  }

  public boolean checkContent() {
    // Passes only if the title has 5 to 40 chars and the summed body text has 5 to 10000 chars;
    // otherwise a toast is shown and false is returned.
    boolean isPass = false;
    if (mTitleEdit.getText().length() < 5
        || mTitleEdit.getText().length() > 40) {
      CommonUtils.showToast(getContext(), R.string.input_title);
    } else {
      int contentLength = 0;
      // Starts at child 2, skipping the first two children of the root layout, and counts only
      // EditText blocks.
      for (int i = 2; i < mRootView.getChildCount(); i++) {
        if (mRootView.getChildAt(i) instanceof EditText) {
          EditText editText = (EditText) mRootView.getChildAt(i);
          contentLength = contentLength + editText.getText().length();
        }
      }
      if (contentLength < 5 || contentLength > 10000) {
        CommonUtils.showToast(getContext(), R.string.input_article);
      } else {
        isPass = true;
      }
    }
    return isPass;
  }

  public int getContentLength() {
    int contentLength = 0;
    for (int i = 2; i < mRootView.getChildCount(); i++) {
      if (mRootView.getChildAt(i) instanceof EditText) {
        EditText editText = (EditText) mRootView.getChildAt(i);
        contentLength = contentLength + editText.getText().length();
      }
    }
    return contentLength;
  }

  public void setQuestionTitle(String title) {
    mTitleEdit.setText(title);
    mTitleEdit.setTextColor(getResources().getColor(R.color.warm_grey));
    mTitleEdit.setEnabled(false);
  }

  public EditText getFocusEditText() {
    return mFocusEditText;
  }

  public void setFocusEditText(EditText focusEditText) {
    mFocusEditText = focusEditText;
    mFocusEditText.requestFocus();
  }

  public int getSelection() {
    return mFocusEditText.getSelectionStart();
  }

  public void setSelection(int position) {
    mFocusEditText.setSelection(position);
  }

  public void setPhotoUrl(String[] photoUrl) {
    this.photoUrl = photoUrl;
  }

  public String getArticle() {
    // Each fragment ends with a comma, and the replace below turns the last char into the closing
    // bracket.
    StringBuilder stringBuilder = new StringBuilder("[");
    for (int i = 2; i < mRootView.getChildCount(); i++) {

      View view = mRootView.getChildAt(i);
      if (view instanceof EditText) {
        stringBuilder.append(getArticleContent((EditText) view));
      } else if (view instanceof ImageView) {
        stringBuilder.append(getImageContent((ImageView) view));
      }
    }
    stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "]");
    return stringBuilder.toString();
  }

  private String getArticleContent(EditText editText) {
    // Serialized with Gson, so the JSON field names come from TextModel.
    TextModel textModel = new TextModel("text", editText.getText().toString());
    return new Gson().toJson(textModel) + ",";
  }

  private String getImageContent(ImageView imageView) {
    // An image whose layout position has no matching entry in photoUrl adds nothing to the output.
    return getImageIndex(imageView) >= 0 && getImageIndex(imageView) < photoUrl.length ? "{\"type\":" + "\"image\",\"content\":"
        + "\"" + photoUrl[getImageIndex(imageView)] + "\"}," : "";
  }

  public String getTitle() {
    return mTitleEdit.getText().toString();
  }

  public int getcount() {
    return mRootView.getChildCount();
  }

  public void deleteFaceOrText() {
    // dispatchKeyEvent passes through onKeyListener first, so at caret 0 this removes the image
    // above rather than a char.
    mFocusEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
  }

  public void removeTitleTextWatcher() {
    // After this, title edits no longer call changeUploadColor.
    mTitleEdit.removeTextChangedListener(mTextWatcher);
  }
}
