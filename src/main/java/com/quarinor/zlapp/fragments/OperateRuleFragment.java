/*
 * initData reads the type and the matching argument, fills the day and mode views, and shows the
 * mode row only for health rules. Taps toggle days and pick exactly one mode. save turns the
 * selection into a days string and, by type, calls RuleAddPresenter for adds or
 * AccessRulePresenter for edits. The two presenters report through different objects: adds through
 * addCallback, edits through this fragment's PageStateCallback methods. Both success routes post
 * events so the rule lists reload, then go back.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.ControlItemListEvent;
import com.quarinor.zlapp.events.ParentRuleSavedEvent;
import com.quarinor.zlapp.events.HealthRuleSavedEvent;
import com.quarinor.zlapp.models.custom.Client;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.presenter.AccessRulePresenter;
import com.quarinor.zlapp.presenter.RuleAddPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.PageStateCallback;
import com.quarinor.zlapp.presenter.view.StopActionCallback;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.TimeRegionView;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds or edits one time rule. The "type" argument picks the rule: 10 adds a parental-control
 * rule for the "client" argument, 11 edits the "controlItem" rule, 12 adds a health-saving
 * (Wi-Fi power) rule and 13 edits the "healthItem" rule. Days are a 7-character string from
 * Monday to Sunday ("1" = on), times are HHmm. After a save the rule lists are told to reload.
 */
public class OperateRuleFragment extends BaseFragment implements LoadingView, PageStateCallback {

    public static final int TYPE_PARENT_ADD = 10;
    public static final int TYPE_PARENT_EDIT = 11;
    public static final int TYPE_HEALTH_ADD = 12;
    public static final int TYPE_HEALTH_EDIT = 13;

    /**
     * The array index is the position in the days string, with 0 for Monday, and the order must
     * match setDays and getDays.
     */
    private static final int[] DAY_IDS = {R.id.tv_day_0, R.id.tv_day_1, R.id.tv_day_2,
            R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5, R.id.tv_day_6};
    /**
     * Parallel to MODE_VALUES by index: green is "75", healthy is "50" and sleep is "25".
     */
    private static final int[] MODE_IDS = {R.id.tv_mode_green, R.id.tv_mode_healthy, R.id.tv_mode_sleep};
    /** Wi-Fi power levels that the router stores for the modes above (see HealthSavingAdapter). */
    private static final String[] MODE_VALUES = {"75", "50", "25"};

    private int type;
    /**
     * Set only by the two edit types and passed back when updating.
     */
    private String ruleId;
    /**
     * Taken from controlItem on a parental edit and from client on a parental add. Health rules
     * never read it.
     */
    private String mac;
    /**
     * The default "50" preselects the healthy mode for a new health rule.
     */
    private String wlanStatus = "50";

    private TimeRegionView timeRegionView;
    /**
     * The sizes 7 and 3 match DAY_IDS and MODE_IDS, which the bindViews loops index in parallel.
     */
    private final TextView[] dayViews = new TextView[7];
    private final TextView[] modeViews = new TextView[3];
    private View modeLayout;

    private RuleAddPresenter addPresenter;

    /**
     * RuleAddPresenter's results. A separate object, because StopActionCallback.onStart would
     * otherwise be the fragment's own lifecycle onStart.
     */
    private final StopActionCallback addCallback = new StopActionCallback() {
        /** Parental-control rule added. */
        @Override
        public void onStart() {
            onParentRuleSaved();
        }

        /** Parental-control rule not added. */
        @Override
        public void onEnd() {
            toast(R.string.save_fail);
        }

        /** Health-saving rule added. */
        @Override
        public void onDone() {
            onHealthRuleSaved();
        }

        /** Health-saving rule not added. */
        @Override
        public void onStopped() {
            toast(R.string.save_fail);
        }

        /** Health-saving rule not added (the name RuleAddPresenter calls). */
        public void onStop6() {
            onStopped();
        }
    };
    private AccessRulePresenter updatePresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_operate_rule, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        timeRegionView = view.findViewById(R.id.time_region);
        modeLayout = view.findViewById(R.id.ll_mode);
        for (int i = 0; i < DAY_IDS.length; i++) {
            dayViews[i] = view.findViewById(DAY_IDS[i]);
            dayViews[i].setOnClickListener(this);
        }
        for (int i = 0; i < MODE_IDS.length; i++) {
            modeViews[i] = view.findViewById(MODE_IDS[i]);
            modeViews[i].setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        addPresenter = new RuleAddPresenter(this, addCallback);
        updatePresenter = new AccessRulePresenter(this, this);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        // With no arguments the page becomes a parental add with no client, and mac stays null.
        type = args == null ? TYPE_PARENT_ADD : args.getInt("type", TYPE_PARENT_ADD);
        // The default selects every day, so a new rule starts as daily.
        String days = "1111111";
        switch (type) {
            case TYPE_PARENT_EDIT:
                // args cannot be null here, because a null bundle already forced TYPE_PARENT_ADD
                // above.
                ParentControlListGetModel.ControlItem controlItem =
                        (ParentControlListGetModel.ControlItem) args.getSerializable("controlItem");
                ruleId = controlItem.getNum();
                mac = controlItem.getMAC();
                days = controlItem.getDay();
                timeRegionView.setStartTime(controlItem.getStartTime());
                timeRegionView.setEndTime(controlItem.getEndtime());
                break;
            // A new health rule keeps the defaults: every day and wlanStatus "50".
            case TYPE_HEALTH_ADD:
                break;
            case TYPE_HEALTH_EDIT:
                HealthSavingListGetModel.HealthItem healthItem =
                        (HealthSavingListGetModel.HealthItem) args.getSerializable("healthItem");
                ruleId = healthItem.getNum();
                wlanStatus = healthItem.getWlanstatus();
                days = healthItem.getDay();
                timeRegionView.setStartTime(healthItem.getStartTime());
                timeRegionView.setEndTime(healthItem.getEndTime());
                break;
            default:
                // Covers TYPE_PARENT_ADD and any unrecognised type, and both later save as a
                // parental add.
                Client client = args == null ? null : (Client) args.getSerializable("client");
                mac = client == null ? null : client.getMAC();
                break;
        }
        boolean health = isHealthRule();
        titleView.setText(health ? R.string.model_healthy : R.string.control_rule);
        // Parental rules also hold a wlanStatus, but with the row hidden it is never shown or sent
        // for them.
        modeLayout.setVisibility(health ? View.VISIBLE : View.GONE);
        setDays(days);
        // A stored value outside MODE_VALUES, such as "60", selects no mode but is kept and sent
        // unchanged on save.
        selectMode(wlanStatus);
    }

    private boolean isHealthRule() {
        return type == TYPE_HEALTH_ADD || type == TYPE_HEALTH_EDIT;
    }

    private void setDays(String days) {
        for (int i = 0; i < dayViews.length; i++) {
            // Any character other than '0' counts as on, and missing positions count as off. For
            // example, "10" turns on Monday only.
            dayViews[i].setSelected(days != null && days.length() > i && days.charAt(i) != '0');
        }
    }

    private String getDays() {
        StringBuilder builder = new StringBuilder();
        for (TextView dayView : dayViews) {
            // For example, Monday and Wednesday selected gives "1010000".
            builder.append(dayView.isSelected() ? '1' : '0');
        }
        return builder.toString();
    }

    private void selectMode(String value) {
        for (int i = 0; i < modeViews.length; i++) {
            modeViews[i].setSelected(MODE_VALUES[i].equals(value));
        }
        wlanStatus = value;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            FragmentStackUtils.goBack(getActivity());
        } else if (id == R.id.tv_actionbar_right) {
            save();
        } else {
            // A day tap toggles only that day, while a mode tap goes through selectMode so exactly
            // one mode stays selected.
            for (int i = 0; i < DAY_IDS.length; i++) {
                if (id == DAY_IDS[i]) {
                    view.setSelected(!view.isSelected());
                    return;
                }
            }
            for (int i = 0; i < MODE_IDS.length; i++) {
                if (id == MODE_IDS[i]) {
                    selectMode(MODE_VALUES[i]);
                    return;
                }
            }
        }
    }

    private void save() {
        String days = getDays();
        // A string of all zeros, "0000000", is rejected before anything is sent.
        if (!days.contains("1")) {
            toast(R.string.select_at_least_one_day);
            return;
        }
        String start = timeRegionView.getStartTime();
        String end = timeRegionView.getEndTime();
        // Edits go to updatePresenter with the ruleId, and adds go to addPresenter. The default
        // branch sends unrecognised types as a parental add.
        switch (type) {
            case TYPE_PARENT_EDIT:
                updatePresenter.updateParentControlRule(ruleId, mac, days, start, end);
                break;
            case TYPE_HEALTH_ADD:
                addPresenter.addHealthRule(wlanStatus, days, start, end);
                break;
            case TYPE_HEALTH_EDIT:
                updatePresenter.updateHealthSavingRule(ruleId, wlanStatus, days, start, end);
                break;
            default:
                addPresenter.addParentRule(mac, days, start, end);
                break;
        }
    }

    private void toast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts both events so that every list showing parental rules reloads, then closes the page.
     */
    private void onParentRuleSaved() {
        EventBus.getDefault().post(new ParentRuleSavedEvent());
        EventBus.getDefault().post(new ControlItemListEvent());
        toast(R.string.save_success);
        FragmentStackUtils.goBack(getActivity());
    }

    /**
     * Posts only the health event, so only health-rule lists reload before the page closes.
     */
    private void onHealthRuleSaved() {
        EventBus.getDefault().post(new HealthRuleSavedEvent());
        toast(R.string.save_success);
        FragmentStackUtils.goBack(getActivity());
    }

    /** AccessRulePresenter: parental-control rule updated. */
    @Override
    public void onPrev() {
        onParentRuleSaved();
    }

    /** AccessRulePresenter: parental-control rule not updated. */
    @Override
    public void onNext() {
        toast(R.string.save_fail);
    }

    /** AccessRulePresenter: health-saving rule updated. */
    @Override
    public void onRetry() {
        onHealthRuleSaved();
    }

    /** AccessRulePresenter: health-saving rule not updated. */
    @Override
    public void onSkip() {
        toast(R.string.save_fail);
    }

    @Override
    public void showLoading(int resId) {
        // Show and update both call showDialog, so a new tip replaces the current dialog text.
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int resId) {
        showDialog(resId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
