/*
 * Lets the user change their nickname. Tapping save in the title checks the text, updates the user
 * record loaded in onCreate, and sends it through updateUserInfo. On success the record is saved
 * to the session, result code 2001 is set, and the screen closes. The same UserBean instance is
 * shared by saveNickname and its callback, so onCreate must run before any save.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.util.Validator;

import okhttp3.Request;

/**
 * 设置昵称页面
 */
public class SetNicknameActivity extends BaseActivity {

    private EditText nicknameEdit;
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        // Loaded once here. saveNickname changes and uploads this instance, so the other fields go
        // to the server unchanged.
        user=UserSession.loadUser();
        initViews();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.set_nickname));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        customTitle.setRightText(getString(R.string.save));
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        // These views are the custom title's left image and right text, both routed to onClick by
        // id.
        findViewById(R.id.title_left_img).setOnClickListener(this);
        findViewById(R.id.title_right_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.title_left_img){
            finish();
        }else if(id== R.id.title_right_text) {//保存
            String nickname = nicknameEdit.getText().toString();
            // Only a nickname that passes every check is sent; a rejected one leaves the user with
            // a toast and no request.
            if(isValidNickname(nickname))
                saveNickname();
        }
    }

    /**
     * 昵称是否有效
     */
    private boolean isValidNickname(String nickname){
        // Checks run in order and the first failure shows its toast. Example: "a b" passes the
        // empty check and fails on the space; "ab" passes all three checks and returns true.
        boolean result = false;
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        }else if(nickname.contains(" ")){
            Toast.makeText(this, "昵称不能含有空格", Toast.LENGTH_SHORT).show();
        }else if(Validator.containsInvalidXmlChars(nickname)){
            Toast.makeText(this, "昵称不能含有表情", Toast.LENGTH_SHORT).show();
        }else{
            result = true;
        }
        return result;
    }

    /**
     * 保存昵称
     */
    private void saveNickname() {
        // The nickname is set before the request so that updateUserInfo sends the new value.
        user.setNickname(nicknameEdit.getText().toString());
        ApiManager.getInstance().updateUserInfo(user, new JsonCallback(new ApiCallback() {

            @Override
            public void onRequestStart(Request request, int id) {
            }

            @Override
            public void onSuccess(String data, MetadataBean meta, String message) {
                // Reads the field again at response time, then stores the user locally so other
                // screens get the new nickname from the session.
                user.setNickname(nicknameEdit.getText().toString());
                UserSession.saveUser(user);
                Toast.makeText(SetNicknameActivity.this, message, Toast.LENGTH_SHORT).show();
                // 2001 is the result code the calling screen receives before this one closes.
                setResult(2001);
                finish();
            }

            @Override
            public void onFailure(String code, MetadataBean meta, String message) {
                // A 402 sends the user to login. The message toast below runs for every failure,
                // and the local session is not changed.
                if(code.equals("402")){
                    ToastUtils.showShortToast(message);
                    UserSession.startLoginActivity(SetNicknameActivity.this);
                }
                ToastUtils.showShortToast(message);
            }
        }));
    }
}
