/*
 * EditText that, on paste, scans the pasted range for bracketed face texts from FaceView.facesText
 * and covers each match with a StickerSpan image. It then resets the text and puts the cursor
 * after the pasted range. Other context menu actions go to the default handling. A long press
 * posts ToggleKeyBoardEvent on the default EventBus, and the normal long-click handling still
 * runs.
 */
package com.quarinor.communitynative.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.communitynative.events.ToggleKeyBoardEvent;
import com.quarinor.communitynative.views.editor.StickerSpan;
import com.quarinor.communitynative.views.faceview.FaceView;

import org.greenrobot.eventbus.EventBus;

/**
 * 可以粘贴表情的EditText
 */

public class CommunityEditText extends AppCompatEditText implements View.OnLongClickListener {
    public CommunityEditText(Context context) {
        super(context);
        setOnLongClickListener(this);
    }

    public CommunityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    public CommunityEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClickListener(this);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        if (id == android.R.id.paste) {
            // start is where the pasted text begins. keptLength is the text length minus the
            // selected range the paste will replace.
            int start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
            int keptLength = length() - Math.abs(this.getSelectionEnd() - this.getSelectionStart());
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cmb.getPrimaryClip();
            // When the clipboard is empty or its first item has no text, the default paste runs.
            if (clip == null || clip.getItemAt(0).getText() == null) {
                return super.onTextContextMenuItem(id);
            }
            String pasteText = clip.getItemAt(0).getText().toString();
            super.onTextContextMenuItem(android.R.id.paste);
            // The pasted length is the change in total length. Keeping 10 characters and ending
            // with 18 gives 8 pasted characters starting at start.
            int pasteLength = length() - keptLength;
            SpannableString spannableString = new SpannableString(getText());
            for (int i = start; i < pasteLength + start; i++) {
                // Each '[' in the pasted range is tried as the start of a face text, taking
                // everything up to the next ']'.
                if (spannableString.charAt(i) == '[') {
                    String text = spannableString.subSequence(i, pasteLength + start).toString();
                    text = text.substring(0, text.indexOf(']') + 1);
                    for (int j = 0; j < FaceView.facesText.length; j++) {
                        if (text.equals(FaceView.facesText[j])) {
                            Context context = getContext();
                            Drawable drawable = context.getResources().getDrawable(
                                    FaceView.facesImage[j]);
                            // The bounds come from the text size but sit a few pixels higher than
                            // the ones in ChatInputView's insertFace.
                            drawable.setBounds(
                                    0, -13,
                                    (int) this.getTextSize() + 20, (int) this.getTextSize() + 7);
                            StickerSpan span = new StickerSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                            spannableString.setSpan(span, i,
                                    i + text.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Only the first matching face text is used.
                            break;
                        }
                    }

                }
            }
            // Setting the whole spanned copy as the text moves the cursor, so the selection is set
            // again to the end of the pasted range.
            this.setText(spannableString);
            this.setSelection(start + pasteLength);
            consumed = true;
        } else {
            consumed = super.onTextContextMenuItem(id);
        }
        return consumed;
    }

    @Override
    public boolean onLongClick(View v) {
        EventBus.getDefault().post(new ToggleKeyBoardEvent());
        // Returning false lets the default long-click handling run after the event is posted.
        return false;
    }


}
