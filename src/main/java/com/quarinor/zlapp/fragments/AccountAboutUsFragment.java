package com.quarinor.zlapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.util.StringUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.activities.FactoryInfoActivity;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;

public class AccountAboutUsFragment extends BaseFragment implements View.OnClickListener {

    private TextView versionText;

    private ImageView logoImage;

    private static final String WEBSITE_URL = "http://www.vendor.example";

    private TextView websiteText = null;

    private TextView phoneText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = initView(inflater.inflate(R.layout.fragment_about_us, container, false));
        websiteText = (TextView) contentView.findViewById(R.id.tv_website);
        websiteText.setOnClickListener(AccountAboutUsFragment.this);
        phoneText = (TextView) contentView.findViewById(R.id.tv_phone);
        phoneText.setOnClickListener(AccountAboutUsFragment.this);
        TextView copyRight = (TextView) contentView.findViewById(R.id.about_copyright);
        String copyrightText = String.format(getString(R.string.copyright), DeviceUtils.getCurrentYear());
        copyRight.setText(copyrightText);

        versionText = (TextView) contentView.findViewById(R.id.tv_versions);
        String ver = AppInfoUtils.getVersionName(getContext());
        // A blank or missing version shows a fixed "unknown" string. Otherwise the label is the
        // app name, a "v", then the version.
        if (StringUtils.isBlank(ver)) {
          versionText.setText(R.string.about_us_versionName_unknown);
        } else {
            versionText.setText(String.format(
                    "%sv%s", getResources().getString(R.string.phi_router), ver));
        }

        // Three taps on the version within 3 seconds open the factory info screen
        versionText.setOnClickListener(new View.OnClickListener() {
            // Counts down from 3 with each tap, and is restored to 3 after the third tap is
            // handled.
            private int clickCount = 3;

            private long firstClickTime = 0;

            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // The first tap only records the start time. Later taps update lastClickTime.
                if (clickCount == 3) {
                    firstClickTime = SystemClock.elapsedRealtime();
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                clickCount--;
                // If the taps so far span more than 3000 ms, the newest tap becomes the start of a
                // new window with two taps left. For example, taps at 0, 4000 and 5000 ms restart
                // at 4000, and a fourth tap at 6000 then opens the screen, because 6000 - 4000 <
                // 3000.
                if (clickCount < 2 && lastClickTime - firstClickTime > 3000) {
                    firstClickTime = lastClickTime;
                    clickCount = 2;
                }
                if (clickCount < 1) {
                    // A span of exactly 3000 ms passes neither check, so nothing opens but the
                    // counter still resets.
                    if (lastClickTime - firstClickTime < 3000) {
                        Intent intent = new Intent(getActivity(), FactoryInfoActivity.class);
                        startActivity(intent);
                    }
                    clickCount = 3;
                    firstClickTime = 0;
                    lastClickTime = 0;
                }
            }
        });
        return contentView;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.about_us);
        backButton.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon pops this fragment through FragmentStackUtils. The other two cases
                // launch external apps.
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_website:
                Uri uri = Uri.parse(WEBSITE_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tv_phone:
                // Dials whatever the phone label shows, trimmed and prefixed with "tel:".
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                String content = phoneText.getText().toString().trim();
                String telPrefix = "tel:";
                content = telPrefix + content;
                Intent dialIntent = new Intent();
                dialIntent.setAction(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(content));
                startActivity(dialIntent);
                break;
            default:
                break;
        }
    }
}
