/*
 * Fills the profile screen from the user stored in UserSession. The mobile line and avatar are set
 * once in onCreate, and the nickname is set on every onResume. Tapping the nickname opens
 * SetNicknameActivity. Because the nickname is read again in onResume, a change made there appears
 * when the user comes back.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.CircleImageView;

import java.io.File;

/**
 * The signed-in user's details: avatar (the copy the personal page saved), nickname, which opens
 * SetNicknameActivity, and the mobile number.
 */
public class MyInfoActivity extends BaseActivity {
    /**
     * Kept as a field because onResume rewrites it each time the screen returns to the front.
     */
    private TextView nicknameText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        customTitle.setCenterText(getString(R.string.my_info_title));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.leftImage.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tv_info_nickname);
        nicknameText.setOnClickListener(this);
        UserBean user = UserSession.loadUser();
        ((TextView) findViewById(R.id.tv_info_mobile)).setText(getString(R.string.my_info_mobile, user.getMobile()));
        // The path is downloadDirectory, the uid and "_avatar.jpg" joined with no separator added.
        // For example, uid 42 gives downloadDirectory followed by "42_avatar.jpg".
        File avatar = new File(AppSettings.downloadDirectory + UserSession.getUid() + "_avatar.jpg");
        // Without the file, the avatar view keeps whatever image the layout gives it.
        if (avatar.exists()) {
            ((CircleImageView) findViewById(R.id.img_info_avatar)).setImageBitmap(BitmapFactory.decodeFile(avatar.getAbsolutePath()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than in onCreate so a nickname changed in SetNicknameActivity shows on
        // return.
        nicknameText.setText(getString(R.string.my_info_nickname, UserSession.loadUser().getNickname()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_info_nickname) {
            startActivity(new Intent(this, SetNicknameActivity.class));
        }
    }
}
