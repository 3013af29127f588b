/*
 * Shows the result after a VIP purchase: the storage size for the user's type and the membership
 * expiry date from the stored user session. A Handler can play a firework sequence on
 * FireworkView, and a slide-in animation helper is also defined. The start button returns to
 * PhiBoxEntryActivity and closes this screen, and onDestroy clears pending handler messages.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.FireworkView;

public class VipRechargeSuccessActivity extends BaseActivity {

    private TextView volumeText, timeText, startVipButton;
    private ImageView successImage;

    private FireworkView fireworkView;
    /**
     * Counts down from 4 in the firework handler, so a started sequence runs four bursts of four
     * launches each, 16 in all.
     */
    private int remainingBursts = 4;

    /**
     * Each message launches four fireworks at fixed positions and, while bursts remain, queues the
     * next message 200 ms later, so a sequence lasts about 800 ms.
     */
    private Handler fireworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (remainingBursts > 0) {
                fireworkView.launchFirework(260, 300, -1);
                fireworkView.launchFirework(230, 400, -1);
                fireworkView.launchFirework(460, 300, 1);
                fireworkView.launchFirework(430, 400, 1);
                remainingBursts--;
                fireworkHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_recharge_success);
        initViews();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.vip_phibox));

        fireworkView = (FireworkView) findViewById(R.id.firework);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        timeText = (TextView) findViewById(R.id.tv_time);
        startVipButton = (TextView) findViewById(R.id.tv_start_vip);
        successImage = (ImageView) findViewById(R.id.vip_recharge_success);
        startVipButton.setOnClickListener(this);

        // User type "2" shows 2T and "3" shows 5T; any other type leaves the text view's layout
        // default. The user is loaded again for each comparison and for the expiry date.
        if (UserSession.loadUser().getUserType().equals("2")) {
            volumeText.setText("2T");
        } else if (UserSession.loadUser().getUserType().equals("3")) {
            volumeText.setText("5T");
        }
        timeText.setText("会员有效期：" + UserSession.loadUser().getExpiredDate());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start_vip) {
            Intent intent = new Intent(this, PhiBoxEntryActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing PhiBoxEntryActivity and removes
            // activities above it, and finish also closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void slideInAnimation(View view) {
        // Moves the view from 200 pixels above its position into place over 500 ms; the anticipate
        // interpolator first pulls it slightly back before it travels.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -200, 0);
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages stops a running firework sequence from touching the view after the
        // activity is destroyed.
        if (fireworkHandler != null) {
            fireworkHandler.removeCallbacksAndMessages(null);
        }
    }
}
