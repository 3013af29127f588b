/*
 * Displays the user's saved addresses and runs delete and set-default actions through an
 * AddressPresenter, which reports back through the LoadingView and AddressCallback methods
 * implemented here. The constructor creates the presenter and asks it to load local addresses, and
 * onAddressesLoaded replaces the backing list. A delete records whether the removed address was
 * the default: onResult then marks the list's first entry as default, and onAddressSelected posts
 * CountEvent3 events. Setting a default saves the new default first, and onAddressSelected then
 * clears one older default. The flags deletingDefault and settingDefault carry this state from
 * each request to its callback.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.database.AddressDatabase;
import com.quarinor.zlapp.events.CountEvent3;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.address.AddressInfo;
import com.quarinor.zlapp.presenter.AddressPresenter;
import com.quarinor.zlapp.presenter.view.AddressCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.ViiLoadingDialog2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the edit views, its presenter's loading view and its
 * presenter's address callback, so every presenter result lands back in this adapter.
 */
public class AddressAdapter extends BaseAdapter implements OnClickListener, LoadingView, AddressCallback {

    private LayoutInflater inflater;
    /**
     * Receives every edit tap; the tapped view carries its row position as its tag.
     */
    private OnViewClickListener listener;
    private List<AddressInfo> addresses;
    private Context context;
    private AddressPresenter addressPresenter;
    private AddressDatabase presenter;
    /**
     * True after a delete whose target was the default address. onResult reads it to choose the
     * re-default branch, and onAddressSelected resets it.
     */
    private boolean deletingDefault;
    private ViiLoadingDialog2 loadingDialog;
    /**
     * True between a set-default request and its onAddressSelected callback, which uses it to
     * clear the previous default once.
     */
    private boolean settingDefault;

    public AddressAdapter(Context context, OnViewClickListener listener) {
        this.presenter = AddressDatabase.getInstance(context);
        this.addresses = new ArrayList<>();
        deletingDefault = false;
        settingDefault = false;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The adapter is passed twice, as the loading view and as the result callback. The load
        // that follows fills the list through onAddressesLoaded.
        addressPresenter = new AddressPresenter(context, this, this);
        addressPresenter.loadLocalAddresses();
    }

    public interface OnViewClickListener {
        void onViewClick(View view);
    }

    @Override
    public void onClick(View view) {
        // Edit text and edit icon share this handler. getView sets their tag to the row position
        // so the listener can find the address.
        listener.onViewClick(view);
    }

    @Override
    public void onAddressesLoaded(List<AddressInfo> addressInfos, boolean isClear) {
        // Starts from a new list on every load. A null argument leaves the adapter with no rows.
        addresses = new ArrayList<>();
        addresses.clear();
        if (addressInfos != null) {
            addresses.addAll(addressInfos);
        }
    }

    @Override
    public void onAddressLoaded(AddressInfo addressInfo) {

    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onDelete() {
        // After this, getCount reports zero rows because it treats a null list as empty.
        addresses = null;
    }

    /**
     * Creates the dialog once and reuses it afterwards. The label is updated on every call, but
     * show() runs only when the dialog is not already visible. Nothing happens without a context.
     */
    protected void showLoadingDialog(int tip) {
        if (context != null) {
            if (loadingDialog == null) {
                loadingDialog = new ViiLoadingDialog2(context);
            }
            loadingDialog.setLabel(tip);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // The instance is kept after dismissal, so the next showLoadingDialog reuses it.
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the outcome of a delete. Failure shows a toast. For example, with [A(default), B],
     * deleting A sets deletingDefault. onResult(true) then sees two entries, reloads, marks entry
     * 0 as default and saves it, and onAddressSelected finishes the flow. Any other successful
     * delete posts the deleting event and closes the dialog at once.
     */
    @Override
    public void onResult(boolean result) {
        if (!result) {
            DeviceUtils.showToast(context, R.string.delete_address_fail);
        } else if (deletingDefault && addresses.size() > 1) {
            addressPresenter.loadLocalAddresses();
            if (addresses != null) {
                AddressInfo address = addresses.get(0);
                address.setDefault(true);
                addressPresenter.updateAddress(address, R.string.deleting);
            }
        } else {
            EventBus.getDefault().post(new CountEvent3(R.string.deleting));
            dismissLoadingDialog();
        }
    }

    @Override
    public void showLoading(int tip) {
        showLoadingDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip) {

    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public int getCount() {
        // A null list, as left by onDelete, counts as empty.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when rows shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so the view lookups run only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.address_item_view, null);
            holder = new AddressViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_ownername);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_contact_phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_detail_address);
            holder.setDefaultIcon = (ImageView) convertView.findViewById(R.id.iv_setdefault);
            holder.defaultTextView = (TextView) convertView.findViewById(R.id.tv_default_addr);
            holder.editView = (TextView) convertView.findViewById(R.id.tv_address_edit);
            holder.deleteTextView = (TextView) convertView.findViewById(R.id.tv_address_delete);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit_icon);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        holder.nameView.setText(addresses.get(position).getName());
        holder.phoneView.setText(addresses.get(position).getPhone());
        // Joins province, city, district and street with no separator between them.
        holder.addressView.setText(String.format("%s%s%s%s", addresses.get(position).getProvince(),
                addresses.get(position).getCity(), addresses.get(position).getDistrict(),
                addresses.get(position).getStreet()));

        // The icon's selected state and the label colour (orange or gray) both follow the row's
        // default flag. They are set on every bind because rows are recycled.
        holder.setDefaultIcon.setSelected(addresses.get(position).isDefault());
        if (addresses.get(position).isDefault()) {
            holder.defaultTextView.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.defaultTextView.setTextColor(
                    context.getResources().getColor(com.quarinor.communitynative.R.color.speed_gray));
        }

        // The icon and the label both make the row the default. A tap on a row that is already
        // default does nothing.
        holder.setDefaultIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!addresses.get(position).isDefault()) {
                    setDefaultAddress(position);
                }
            }
        });

        holder.defaultTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!addresses.get(position).isDefault()) {
                    setDefaultAddress(position);
                }
            }
        });
        holder.editView.setOnClickListener(this);
        holder.editIcon.setOnClickListener(this);
        // Tags are set on every bind because a recycled view may now show a different position.
        holder.editView.setTag(position);
        holder.editIcon.setTag(position);
        // Delete asks for confirmation first. The position captured at bind time is passed on, and
        // deleteAddress checks it against the current list.
        holder.deleteTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showConfirmDialogDefaultTitle(context,
                    R.string.confirm_to_delete_this_address,
                    com.quarinor.communitynative.R.string.sure, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {

                        @Override
                        public void onConfirm() {
                            deleteAddress(position);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            }
        });

        // The delete icon follows the same confirmation path as the delete text.
        holder.deleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showConfirmDialogDefaultTitle(context,
                    R.string.confirm_to_delete_this_address,
                    com.quarinor.communitynative.R.string.sure, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {

                        @Override
                        public void onConfirm() {
                            deleteAddress(position);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            }
        });
        return convertView;
    }

    private void deleteAddress(int position) {
        AddressInfo addressInfo = null;
        // Bounds-checks against the current list, which may be null or shorter than when the row
        // was bound.
        if (addresses != null && position < addresses.size()) {
            addressInfo = addresses.get(position);
        }
        if (addressInfo != null) {
            addressPresenter.deleteAddress(addressInfo);
            // The default flag is recorded after the delete request is issued, and onResult reads
            // it later.
            deletingDefault = addressInfo.isDefault();
        }
    }

    /**
     * Caches a row's views so that rebinding does not repeat the view lookups.
     */
    class AddressViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        ImageView setDefaultIcon;

        TextView defaultTextView;
        TextView editView;
        TextView deleteTextView;

        ImageView deleteIcon;
        ImageView editIcon;
    }

    @Override
    public void onAddressSelected(AddressInfo address) {
        // For example, with A(id 1, default) and B(id 2), tapping B marks B as default and sets
        // settingDefault. Here the loop finds A, clears it and saves it. The break limits this to
        // one address. Resetting settingDefault stops any later call from clearing defaults again.
        if (addresses != null && addresses.size() > 1 && settingDefault) {
            if (addresses != null) {
                for (AddressInfo info : addresses) {
                    if (info.getId() != address.getId() && info.isDefault()) {
                        info.setDefault(false);
                        addressPresenter.updateAddress(info, R.string.updating);
                        break;
                    }
                }
            }
            settingDefault = false;
        }
        dismissLoadingDialog();
        if (deletingDefault) { // 删除默认地址
            EventBus.getDefault().post(new CountEvent3(R.string.deleting));
            deletingDefault = false;
        }
        // The updating event is posted on every call. The deleting event is posted as well when a
        // default address was deleted.
        EventBus.getDefault().post(new CountEvent3(R.string.updating));
    }

    @Override
    public void onEdit() {
        DeviceUtils.showToast(context, R.string.update_address_fail);
    }

    /**
     * The entry is marked default in memory before it is saved. settingDefault tells
     * onAddressSelected to clear the previous default afterwards.
     */
    private void setDefaultAddress(int position) {
        AddressInfo address = addresses.get(position);
        address.setDefault(true);
        addressPresenter.updateAddress(address, R.string.updating);
        settingDefault = true;
    }

}
