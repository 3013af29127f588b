/*
 * A text field inflated with a delete area that resets its content to a string resource when
 * tapped. A TextWatcher keeps the cursor at the end and strips a leading zero from any text of two
 * or more characters. getContent and setContent read and write the field directly.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;

/**
 * 可删除的自定义EditText
 */
public class DeletableEditText extends RelativeLayout {
    private LinearLayout deleteContainer;
    private EditText input;

    public DeletableEditText(Context context) {
        super(context);
        initViews();
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化布局中的控制器，点击X删除入口
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_deletable_edittext, this);
        input = (EditText) findViewById(R.id.et_deletable_input_content);
        deleteContainer = (LinearLayout) findViewById(R.id.ll_deletable_delete_content);
        deleteContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is set to the loading_no_title string resource, not cleared to empty,
                // and this also passes through the watcher below.
                input.setText(getResources().getString(R.string.loading_no_title));
            }
        });
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cursor is moved to the end after every change, including changes made by
                // setText.
                input.setSelection(s.toString().length());
                /* 长度至少为2，并且以0开头时，首位的0移除 */
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 2 && s.toString()
                        .indexOf("0") == 0) {
                    // setText calls this watcher again, so zeros are stripped one per call: "007"
                    // becomes "07" and then "7". A lone "0" stays, because it is shorter than 2.
                    input.setText(s.toString().substring(1, s.toString().length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    /**
     * @return the input value
     */
    public String getContent() {
        return input.getText().toString();
    }

    /**
     * Sets the content on the edittext.
     *
     * @param content set content on the input
     */
    public void setContent(String content) {
        input.setText(content);
        // Places the cursor after the last character of the new content.
        input.setSelection(input.length());
    }
}
