/*
 * Bottom tab host that swaps a HomeFragment and a PersonalFragment in the sub_content container
 * through the child fragment manager. initTabs runs from onCreateView: it creates both fragments,
 * shows the home one and marks the home icon as selected. Each tab click sets the matching icon
 * pair and replaces the container's content with that tab's fragment, reusing the instance kept in
 * a field.
 */
package com.quarinor.phicloud.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;

public class RadioFragment extends Fragment implements View.OnClickListener {

    /**
     * Stores the string under "args"; onCreateView reads it back but only tests whether it is
     * empty.
     */
    public static RadioFragment newInstance(String args) {
        RadioFragment homeFragment = new RadioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    private HomeFragment homeFragment;
    private PersonalFragment personalFragment;

    private LinearLayout homeTab;
    private LinearLayout personTab;
    private LinearLayout radioGroup;
    private TextView titleText;

    private ImageView homeIcon;
    private ImageView meIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_group, container, false);

        radioGroup = (LinearLayout) view.findViewById(R.id.radio_group);
        homeIcon = (ImageView) view.findViewById(R.id.rb_home);
        meIcon = (ImageView) view.findViewById(R.id.rb_me);
        personTab = (LinearLayout) view.findViewById(R.id.rb_person_layout);
        homeTab = (LinearLayout) view.findViewById(R.id.rb_home_layout);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String str = bundle.getString("args");
            if (!TextUtils.isEmpty(str)) {
            }
        }

        initTabs();

        homeTab.setOnClickListener(this);
        personTab.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on every onCreateView, so each new view gets new HomeFragment and PersonalFragment
     * instances, which replace those held in the fields.
     */
    private void initTabs() {
        homeIcon.setImageResource(R.mipmap.home_fill);
        meIcon.setImageResource(R.mipmap.person);

        android.support.v4.app.FragmentTransaction fragmentTransaction =
                getChildFragmentManager().beginTransaction();

        homeFragment = HomeFragment.newInstance();
        personalFragment = PersonalFragment.newInstance();

        fragmentTransaction.replace(R.id.sub_content,
                homeFragment);

        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Each click builds its own transaction from getChildFragmentManager and finishes it once after
        // the switch. A click on any other view reaches that final call with nothing added.
        android.support.v4.app.FragmentTransaction fragmentTransaction =
                getChildFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.rb_home_layout:
                homeIcon.setImageResource(R.mipmap.home_fill);
                meIcon.setImageResource(R.mipmap.person);
                // The null check keeps the instance made by initTabs; a new one is created only
                // when the field is empty.
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                fragmentTransaction.replace(R.id.sub_content,
                        homeFragment);
                break;
            case R.id.rb_person_layout:
                homeIcon.setImageResource(R.mipmap.home);
                meIcon.setImageResource(R.mipmap.person_fill);
                // Same reuse rule as for the home tab: the PersonalFragment from initTabs is kept
                // unless the field is null.
                if (personalFragment == null) {
                    personalFragment = PersonalFragment.newInstance();
                }
                fragmentTransaction.replace(R.id.sub_content,
                        personalFragment);
                break;

            default:
                break;
        }
        fragmentTransaction.commit();
    }
}
