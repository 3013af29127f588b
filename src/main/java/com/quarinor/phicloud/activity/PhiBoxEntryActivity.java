package com.quarinor.phicloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseBroadcastAty;
import com.quarinor.phicloud.fragment.RadioFragment;
import com.quarinor.phicloud.util.UserSession;

/**
 * The cloud drive's main screen: RadioFragment with its Home and Personal tabs. When a request
 * reports the token failed, it sends the user to sign in again.
 */
public class PhiBoxEntryActivity extends BaseBroadcastAty {
    public static final String ACTION_TOKEN_FAILED = "com_quarinor_phibox_token_failed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customTitle.setVisibility(View.GONE);
        setContentView(R.layout.activity_phibox_entry);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.phibox_entry_content, RadioFragment.newInstance(""), "radio")
                    .commit();
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{ACTION_TOKEN_FAILED};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        if (ACTION_TOKEN_FAILED.equals(intent.getAction())) {
            UserSession.startLoginActivity(this);
            finish();
        }
    }
}
