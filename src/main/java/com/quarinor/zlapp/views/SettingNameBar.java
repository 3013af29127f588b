/*
 * Wraps a name field and a delete icon in a white row. A TextWatcher on the field keeps
 * nameContent equal to the trimmed current text and forwards each of the three change callbacks to
 * an optional TextChangeListener. The delete icon clears the field, and that change runs through
 * the same watcher. Setters push a name or hint into the field; the getters return the stored
 * strings.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;

public class SettingNameBar extends RelativeLayout implements View.OnClickListener {

    private EditText editText;
    private ImageView deleteIcon;
    /**
     * Holds the trimmed text after any edit, so a field showing "  abc " reads back as "abc".
     */
    private String nameContent;
    private String hintText;
    private TextChangeListener textChangeListener;

    public SettingNameBar(Context context) {
        super(context);
        this.initViews();
    }

    public SettingNameBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public SettingNameBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_setting_name_bar, this);
        this.setBackgroundColor(Color.WHITE);
        this.editText = (EditText) this.findViewById(R.id.edit_text_name);
        this.deleteIcon = (ImageView) this.findViewById(R.id.image_view_delete);
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every callback checks for null first, so the bar works without a listener.
                if (null != textChangeListener) {
                    textChangeListener.onBeforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trim happens before the listener is called, so a listener calling
                // getNameContent sees the current trimmed text.
                nameContent = s.toString().trim();
                if (null != textChangeListener) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != textChangeListener) {
                    textChangeListener.onAfterTextChanged(s);
                }
            }
        });
        this.deleteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the delete icon has this class as its click listener.
        switch (view.getId()) {
            case R.id.image_view_delete:
                // Clearing passes through the watcher, so nameContent becomes "" and the listener
                // is told of the change.
                this.editText.setText("");
                break;
            default:
                break;
        }
    }

    public String getNameContent() {
        return nameContent;
    }

    public void setNameContent(int strId) {
        nameContent = getResources().getString(strId);
        // setText triggers the watcher, which replaces nameContent by the trimmed text.
        this.editText.setText(nameContent);
    }

    public void setNameContent(String content) {
        // Like the resource variant, the stored value ends up trimmed once the watcher runs.
        nameContent = content;
        this.editText.setText(nameContent);
    }

    public String getHint() {
        return hintText;
    }

    /**
     * Hints bypass the watcher, so hintText keeps the string exactly as given.
     */
    public void setHint(int strId) {
        hintText = getResources().getString(strId);
        this.editText.setHint(hintText);
    }

    public void setHint(String hint) {
        hintText = hint;
        this.editText.setHint(hintText);
    }

    public void setOnTextChangeListtener(TextChangeListener listtener) {
        // Passing null stops all callbacks. nameContent still follows edits.
        this.textChangeListener = listtener;
    }

    public interface TextChangeListener {
        void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void onAfterTextChanged(Editable s);
    }

}
