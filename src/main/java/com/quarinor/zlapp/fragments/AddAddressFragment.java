/*
 * Lets the user add a new address, or edit or delete one passed in the arguments under
 * "address_id", and save it through AddressPresenter. Text watchers, the default switch and the
 * region picker each set or clear one of five change flags. The save text on the right is enabled
 * while any flag is set, and leaving with a flag set asks for confirmation. On save, the input is
 * validated and editedAddress is built from the original plus the form values, then sent to the
 * presenter's add or update. The presenter's callbacks may send one more update to clear another
 * address's default mark before they post a CountEvent3 and go back. addressList, filled through
 * onAddressesLoaded, supplies new ids and the addresses checked for a default mark.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.events.CountEvent3;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.presenter.view.AddressCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.AddressWheelView;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TitleField;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddAddressFragment extends BaseFragment implements LoadingView, AddressCallback {
    private TitleField ownerNameField;
    private TitleField contactField;
    private SettingBar locationBar;
    private EditText detailAddressEdit;
    private SettingBar defaultSwitchBar;
    private Button deleteButton;
    private AddressPresenter presenter;
    /**
     * originalAddress stays null in add mode, and every null check below uses that to pick between
     * add and edit behaviour; editedAddress is rebuilt on each save.
     */
    private AddressInfo originalAddress, editedAddress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_add, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        ownerNameField = (TitleField) view.findViewById(R.id.tf_owner_name);
        contactField = (TitleField) view.findViewById(R.id.tf_contact_info);
        locationBar = (SettingBar) view.findViewById(R.id.sb_at_place);
        detailAddressEdit = (EditText) view.findViewById(R.id.detail_address);
        defaultSwitchBar = (SettingBar) view.findViewById(R.id.tf_set_default);
        deleteButton = (Button) view.findViewById(R.id.bt_delete_address);
        wheelView = (AddressWheelView) view.findViewById(R.id.awl_addr_wheelbroad);
    }

    //各字段的修改标记
    private final int OWNER_NAME_TAG = 11;
    private final int PHONE_TAG = 12;
    private final int STREET_TAG = 13;
    private final int REGION_TAG = 14;
    private final int DEFAULT_TAG = 15;
    //判断哪些字段被修改过了
    private boolean ownerNameChanged = false;
    private boolean phoneChanged = false;
    private boolean streetChanged = false;
    private boolean regionChanged = false;
    private boolean defaultChanged = false;
    private List<AddressInfo> addressList = new ArrayList<>();
    /**
     * Set by saveAddress when the saved address should be the default. It is read and reset by
     * onAddressLoaded and onAddressSelected, which then unset one other default address.
     */
    private boolean needClearDefault;
    private AddressWheelView wheelView;
    /**
     * True while the region picker is open, so handleBack closes the picker instead of leaving the
     * page.
     */
    private boolean wheelShowing;
    /**
     * province, city and district stay null until the picker is confirmed; saveAddress only
     * overwrites the stored region when at least one of them is non-null.
     */
    private String province;
    private String city;
    private String district;
    private boolean fromAccountCenter;

    @Override
    protected void initData() {
        super.initData();
        locationBar.setMiddleNearToTitle();
        if (getArguments() != null) {
            // Without arguments, or without this entry, originalAddress stays null and the page
            // runs in add mode.
            originalAddress = (AddressInfo) getArguments().getSerializable("address_id");
            fromAccountCenter = getArguments().getBoolean("isFromAccountCenter");
        }
        if (null != originalAddress) {
            // A default address gets no switch, so it cannot be un-defaulted here; saveAddress
            // also keeps its isDefault value from the original.
            if (originalAddress.isDefault()) {
                defaultSwitchBar.setVisibility(View.GONE);
            }
            deleteButton.setVisibility(View.VISIBLE);
            ownerNameField.setContent(originalAddress.getName());
            contactField.setContent(originalAddress.getPhone());
            locationBar.setDetailResult("");
            locationBar.setMiddleText(originalAddress.getProvince() + originalAddress.getCity()
                    + originalAddress.getDistrict());
            detailAddressEdit.setText(originalAddress.getStreet());
            // The status value is 10 for a default address and 11 otherwise; onDelete also uses
            // 10.
            defaultSwitchBar.setSwitchStatus(originalAddress.isDefault() ? 10 : 11);
            titleView.setText(R.string.edit_address);
        } else {
            titleView.setText(R.string.add_address);
        }
        // The fragment is passed as both the LoadingView and the AddressCallback.
        // loadLocalAddresses leads to onAddressesLoaded, which fills addressList.
        presenter = new AddressPresenter(getContext(), this, this);
        presenter.loadLocalAddresses();
        backButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        leftTextView.setText(R.string.cancel);
        rightTextView.setText(R.string.save);
        // Save starts disabled and grey; only markChanged makes it clickable.
        rightTextView.setClickable(false);
        rightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));
        locationBar.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        bindFieldListeners();
    }

    //绑定点击、输入等的监听事件
    private void bindFieldListeners() {
        ownerNameField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // The text is compared with the stored name, or with "" in add mode, so undoing an
                // edit clears the flag again: "Li" edited to "Lin" marks the field, and deleting
                // back to "Li" unmarks it.
                if (!s.toString().equals(null == originalAddress ? "" : originalAddress.getName())) {
                    markChanged(OWNER_NAME_TAG);
                } else {
                    unmarkChanged(OWNER_NAME_TAG);
                }
            }

            @Override
            public void afterChanged(Editable s) {
            }
        });
        contactField.setTextChangeListener(new TitleField.TextChangeListener() {
            @Override
            public void beforeChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(null == originalAddress ? "" : originalAddress.getPhone())) {
                    markChanged(PHONE_TAG);
                } else {
                    unmarkChanged(PHONE_TAG);
                }
            }

            @Override
            public void afterChanged(Editable s) {
            }
        });
        detailAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(null == originalAddress ? "" : originalAddress.getStreet())) {
                    markChanged(STREET_TAG);
                } else {
                    unmarkChanged(STREET_TAG);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        defaultSwitchBar.setOnSwitchClickListener(new SwitchView.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(SwitchView v) {
                //开关状态改变，加载滚轮选取器要消失
                dismissWheel();
                // In add mode the original status counts as off.
                boolean originalStatus = (null != originalAddress && originalAddress.isDefault());
                if (defaultSwitchBar.isSwitchOn() == originalStatus) {
                    markChanged(DEFAULT_TAG);
                } else {
                    unmarkChanged(DEFAULT_TAG);
                }
            }
        });
        // Each touch listener returns false, so the field still takes focus and opens the keyboard
        // after the picker is hidden.
        ownerNameField.setOnEditTextTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWheel();
                return false;
            }
        });
        contactField.setOnEditTextTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWheel();
                return false;
            }
        });
        detailAddressEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWheel();
                return false;
            }
        });
    }


    //有字段被修改过，保存键可点击
    private void markChanged(int fieldTag) {
        switch (fieldTag) {
            case OWNER_NAME_TAG:
                ownerNameChanged = true;
                break;
            case PHONE_TAG:
                phoneChanged = true;
                break;
            case STREET_TAG:
                streetChanged = true;
                break;
            case REGION_TAG:
                regionChanged = true;
                break;
            case DEFAULT_TAG:
                defaultChanged = true;
                break;
            default:
                break;
        }
        // Any single changed field is enough to enable save.
        rightTextView.setClickable(true);
        rightTextView.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    //都没修改，保存键不可点击
    private void unmarkChanged(int fieldTag) {
        switch (fieldTag) {
            case OWNER_NAME_TAG:
                ownerNameChanged = false;
                break;
            case PHONE_TAG:
                phoneChanged = false;
                break;
            case STREET_TAG:
                streetChanged = false;
                break;
            case REGION_TAG:
                regionChanged = false;
                break;
            case DEFAULT_TAG:
                defaultChanged = false;
                break;
            default:
                break;
        }
        // Save is disabled again only when all five flags are clear.
        if (!phoneChanged && !ownerNameChanged && !regionChanged && !defaultChanged && !streetChanged) {
            rightTextView.setClickable(false);
            rightTextView.setTextColor(getContext().getResources().getColor(R.color.unedit_gray));
        }
    }

    private void dismissWheel() {
        wheelView.hide();
        // showRegionPicker hides the delete button, and this brings it back 300 ms later, only in
        // edit mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (originalAddress != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        wheelShowing = false;
    }

    //处理点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel runs the same discard check as the back key.
            case R.id.tv_actionbar_left:
                DeviceUtils.hideSoftInput(getContext(), v);
                bindReloadViews(v);
                break;
            case R.id.tv_actionbar_right:
                DeviceUtils.hideSoftInput(getContext(), v);
                saveAddress();
                break;
            case R.id.sb_at_place:
                DeviceUtils.hideSoftInput(getContext(), v);
                showRegionPicker();
                break;
            case R.id.bt_delete_address:
                DeviceUtils.hideSoftInput(getContext(), v);
                confirmDeleteCurrent();
                break;
            default:
                break;
        }
    }

    private void confirmDeleteCurrent() {
        confirmDelete(originalAddress);
    }

    /**
     * With the picker open, a back press only closes the picker; otherwise it goes through the
     * same unsaved-changes check as Cancel.
     */
    public void handleBack() {
        if (wheelShowing) {
            wheelView.hide();
            wheelShowing = false;
        } else {
            bindReloadViews(getView());
        }
    }

    private void bindReloadViews(View v) {
        // If any field flag is set, the page asks before discarding the edit; otherwise it goes
        // back at once.
        if (ownerNameChanged || phoneChanged || regionChanged || streetChanged || defaultChanged) {
            DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.confirm_abandon_this_edit,
                    com.quarinor.communitynative.R.string.sure, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            FragmentStackUtils.goBack(getActivity());
                        }
                    });
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }


    //弹出删除地址的确认
    private void confirmDelete(final AddressInfo address) {
        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.confirm_to_delete_this_address,
                com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        presenter.deleteAddress(address);
                    }
                });
    }

    private void saveAddress() {
        // validateInput returns true when it has shown an error toast, so this body runs only for
        // valid input.
        if (!validateInput()) {
            editedAddress = new AddressInfo();
            // All stored fields, including the id, are copied first so that any field not
            // overwritten below keeps its saved value.
            if (null != originalAddress) {
                editedAddress = new AddressInfo();
                editedAddress.setName(originalAddress.getName());
                editedAddress.setPhone(originalAddress.getPhone());
                editedAddress.setStreet(originalAddress.getStreet());
                editedAddress.setCity(originalAddress.getCity());
                editedAddress.setProvince(originalAddress.getProvince());
                editedAddress.setDistrict(originalAddress.getDistrict());
                editedAddress.setDefault(originalAddress.isDefault());
                editedAddress.setId(originalAddress.getId());
            }
            editedAddress.setName(ownerNameField.getContent());
            editedAddress.setPhone(contactField.getContent());
            // The region is replaced only if the picker was confirmed during this visit.
            if (null != province || null != city || null != district) {
                editedAddress.setProvince(province);
                editedAddress.setCity(city);
                editedAddress.setDistrict(district);
            }
            editedAddress.setStreet(detailAddressEdit.getText().toString());
            // The switch decides the default mark only when the original was not already the
            // default; a default address stays default.
            if (null == originalAddress || (null != originalAddress && !originalAddress.isDefault())) {
                editedAddress.setDefault(defaultSwitchBar.isSwitchOn());
            }
            // Turning the switch on requests the extra pass that unsets the previous default
            // address.
            if (null != addressList && defaultSwitchBar.isSwitchOn()) {
                needClearDefault = true;
            }
            // Editing the address that is already the default never needs that pass.
            if (null != originalAddress && originalAddress.isDefault()) {
                needClearDefault = false;
            }
            if (null != originalAddress) {
                presenter.updateAddress(editedAddress, R.string.updating);
            } else {
                //添加地址id自增
                int id = 1;
                // A new id is one more than the id of the last list entry: if the list ends with
                // id 7 the new id is 8, and an empty list gives 1.
                if (null != addressList && addressList.size() != 0) {
                    id = addressList.get(addressList.size() - 1).getId() + 1;
                }
                editedAddress.setId(id);
                presenter.addAddress(editedAddress);
            }
        }
    }

    //判断输入的有效性，并做出提示
    private boolean validateInput() {
        boolean needShowToast = false;
        // The checks run in order and only the first failure shows a toast. The name and street
        // are measured as their length plus StringUtils2.countChineseChars of the text. The name
        // must measure 2 to 25, the phone must match ^1\d{10}$, the region must differ from the
        // please_choose text, and the street must measure 6 to 100.
        if (TextUtils.isEmpty(ownerNameField.getContent())) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.ownername_atleast_2words);
        } else if (StringUtils2.countChineseChars(ownerNameField.getContent() + "") + ownerNameField.getContent().length() > 25
                || StringUtils2.countChineseChars(ownerNameField.getContent() + "") + ownerNameField.getContent().length() < 2) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.realname_is_between_2to25words);
        } else if (TextUtils.isEmpty(contactField.getContent())) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.please_write_your_phonenum);
        } else if (!contactField.getContent().matches("^1\\d{10}$")) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.phone_number_is_wrong);
        } else if (locationBar.getDetailResult().equals(getResources().getString(R.string.please_choose))) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.please_write_your_city);
        } else if (TextUtils.isEmpty(detailAddressEdit.getText().toString())) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.please_write_your_detail_street);
        } else if (StringUtils2.countChineseChars(detailAddressEdit.getText() + "") + detailAddressEdit.getText().length() > 100
                || StringUtils2.countChineseChars(detailAddressEdit.getText() + "") + detailAddressEdit.getText().length() < 6) {
            needShowToast = true;
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.detail_address_is_between_6to100words);
        }
        return needShowToast;
    }

    //加载滚轮选择器和确认、取消监听事件
    private void showRegionPicker() {
        // The delete button is hidden while the picker is open, and confirm or cancel restores it
        // after a delay.
        wheelShowing = true;
        deleteButton.setVisibility(View.GONE);
        wheelView.show();
        wheelView.setOnWheelClickListener(new AddressWheelView.OnWheelClickListener() {
            @Override
            public void onConfirm(String... wcontents) {
                // The picker is expected to return at least three values, in the order province,
                // city, district.
                province = wcontents[0];
                city = wcontents[1];
                district = wcontents[2];
                locationBar.setDetailResult("");
                // The three parts are joined with no separator, the same way initData shows the
                // stored region.
                locationBar.setMiddleText(wcontents[0] + wcontents[1] + wcontents[2]);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (originalAddress != null) {
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
                if (!locationBar.getDetailResult().equals(null == originalAddress ? getResources()
                        .getString(R.string.please_choose) : originalAddress.getProvince()
                        + originalAddress.getCity() + originalAddress.getDistrict())) {
                    markChanged(REGION_TAG);
                } else {
                    unmarkChanged(REGION_TAG);
                }
                wheelShowing = false;
            }

            @Override
            public void onCancel() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (originalAddress != null) {
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
                wheelShowing = false;
            }
        });
    }


    @Override
    public void onAddressesLoaded(List<AddressInfo> addresses, boolean useLocalCache) {
        // Each load replaces the list, and a null result leaves it empty.
        addressList = new ArrayList<>();
        addressList.clear();
        if (null != addresses) {
            addressList.addAll(addresses);
        }
    }

    @Override
    public void onDelete() {
        // Returns early when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // After a delete, the switch is set to 10 and hidden.
        defaultSwitchBar.setSwitchStatus(10);
        defaultSwitchBar.setVisibility(View.GONE);
    }

    @Override
    public void onAddressLoaded(AddressInfo address) {
        // While a clear is pending, the first other address marked default is unset and sent as an
        // update, and the method returns without leaving. The flag is reset before that call, so
        // the next callback goes on to finish.
        if (null != addressList && addressList.size() > 0) {
            if (needClearDefault) {
                for (AddressInfo ad : addressList) {
                    if (ad.getId() != address.getId() && ad.isDefault()) {
                        ad.setDefault(false);
                        needClearDefault = false;
                        presenter.updateAddress(ad, R.string.adding);
                        return;
                    }
                }
                // If no other default address is found, the flag is reset and the page finishes at
                // once.
                needClearDefault = false;
            }
        }
        // To finish, the loading dialog is closed, a CountEvent3 is posted, the page goes back,
        // and 138 is started when the page was opened from the account center.
        dismissDialog();
        EventBus.getDefault().post(new CountEvent3(R.string.adding));
        FragmentStackUtils.goBack(getActivity());
        if (fromAccountCenter) {
            startDelegateActivity(138);
        }
    }

    @Override
    public void onEmpty() {
        DeviceUtils.showToast(ZLApplication.getInstance(), R.string.insert_address_fail);
    }

    /**
     * Called after an update. The extra default-clearing pass needs more than one address. It
     * clears the flag, and the page stays open only when that extra update is sent.
     */
    @Override
    public void onAddressSelected(AddressInfo address) {
        if (null != addressList && addressList.size() > 1 && needClearDefault) {
            needClearDefault = false;
            for (AddressInfo addressInfo : addressList) {
                if (addressInfo.getId() != address.getId() && addressInfo.isDefault()) {
                    addressInfo.setDefault(false);
                    presenter.updateAddress(addressInfo, R.string.updating);
                    return;
                }
            }
        }
        dismissDialog();
        // The event carries adding or updating depending on whether the page was in add mode.
        EventBus.getDefault().post(new CountEvent3(null == originalAddress ? R.string.adding : R.string.updating));
        FragmentStackUtils.goBack(getActivity());
        if (null == originalAddress && fromAccountCenter) {
            startDelegateActivity(138);
        }
    }

    @Override
    public void onEdit() {
        DeviceUtils.showToast(ZLApplication.getInstance(), R.string.update_address_fail);
    }

    //删除地址的结果回调
    @Override
    public void onResult(boolean result) {
        if (result) {
            // When the deleted address was the default and others remain, the first entry of
            // addressList is marked default and sent as an update instead of leaving at once.
            if (originalAddress.isDefault() && addressList.size() > 1) {
                presenter.loadLocalAddresses();
                if (null != addressList) {
                    AddressInfo address = addressList.get(0);
                    address.setDefault(true);
                    presenter.updateAddress(address, R.string.deleting);
                }
            } else {
                EventBus.getDefault().post(new CountEvent3(R.string.deleting));
                dismissDialog();
                FragmentStackUtils.goBack(getActivity());
            }
        } else {
            DeviceUtils.showToast(ZLApplication.getInstance(), R.string.delete_address_fail);
        }
    }

    @Override
    public void showLoading(int tiptextstring) {
        showDialog(tiptextstring);
    }

    @Override
    public void updateLoadingTip(int tiptextstring) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
        // loadingDialog is also dismissed directly if it is still showing after dismissDialog.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
