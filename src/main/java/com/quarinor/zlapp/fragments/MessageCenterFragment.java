/*
 * Shows the current user's stored messages in a list that works in two modes: in normal mode a tap
 * opens a message, and in edit mode taps toggle checkboxes for batch deletion. initData loads the
 * rows from MessageDao, builds the adapter and wires the click, long-click and delete listeners.
 * The editMode flag decides what an item tap does, and enterEditMode and exitEditMode swap the
 * action-bar and bottom-bar views to match. The fragment registers with EventBus in initData and
 * unregisters in onDestroy. While registered, a NewMessageEvent replaces it with
 * NewMessageCenterFragment.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.MessageSelectAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.NewMessageEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageCenterFragment extends BaseFragment {

    private ListView messageList;
    private MessageSelectAdapter messageAdapter;

    /**
     * Decides whether an item tap toggles a checkbox (true) or marks the message read and opens it
     * (false). Only enterEditMode sets it and only exitEditMode clears it.
     */
    private boolean editMode = false;

    /**
     * Holds the delete control. It starts hidden in bindViews and is shown only while edit mode is
     * on.
     */
    private RelativeLayout bottomLayout;
    private RelativeLayout noMessageLayout;
    private LinearLayout deleteLayout;
    private ImageView deleteIcon;

    /**
     * Rows loaded for the current user. Code here indexes this list with the same adjusted
     * positions the adapter's checked items use, so the two must stay in the same order.
     */
    private List<CloudGetMessageModel.ResponseBean> messages;

    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.message_center_layout, container, false));
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        // The right text view is made visible here, but initData hides it again when the user has
        // no messages.
        titleView.setText("消息中心");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.edit);
        messageList = (ListView) root.findViewById(R.id.message_list);
        bottomLayout = (RelativeLayout) root.findViewById(R.id.bottom_item);
        deleteLayout = (LinearLayout) root.findViewById(R.id.ll_delete_message);
        noMessageLayout = (RelativeLayout) root.findViewById(R.id.rl_no_message);
        deleteIcon = (ImageView) root.findViewById(R.id.iv_delete_icon);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        // 查询当前用户的消息
        messages = MessageDao.getInstance().queryMessages(
                String.format("username=%s", StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername(
                ))), null);
        messageAdapter = new MessageSelectAdapter(messages, getContext());
        // An empty result shows the no-message placeholder and hides the edit action, so edit mode
        // cannot be entered from the action bar with nothing to select.
        if (messages.size() == 0) {
            noMessageLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
        } else {
            noMessageLayout.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
        }
        View view = View.inflate(getActivity(), R.layout.view_list_header_view, null);
        // The header and footer are added with isSelectable false and before setAdapter. Because
        // of the header, every row position reported by the ListView is one more than its index in
        // messages.
        messageList.addHeaderView(view, null, false);
        messageList.addFooterView(View.inflate(getActivity(), R.layout.view_list_header_view, null), null, false);
        messageList.setAdapter(messageAdapter);
        messageList.setItemsCanFocus(true);

        deleteLayout.setOnClickListener(this);

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // 由于header View的存在，真实的消息位置要减去Header View的数量
                    messageAdapter.toggleChecked(position - 1);
                    messageAdapter.notifyDataSetChanged();
                    updateCountText();
                    // Picks the select-all icon after each toggle. For example, with 3 messages
                    // and all 3 checked, 3 >= 3 shows the all-checked icon; unchecking one gives 2
                    // < 3 and switches it back.
                    if (messageAdapter.getCheckedCount() >= messageAdapter.getCount()) { // 选中信息类型数大于信息总数
                        rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_checked);
                    } else {
                        rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_unchecked);
                    }
                } else {
                    // The read flag is cleared both in the database and on the in-memory bean. The
                    // in-memory change lets the list redraw as read without querying again.
                    MessageDao.getInstance().markRead(messages.get(position - 1).getMsgId(),
                            StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()), false,
                            null);
                    messages.get(position - 1).setUnread(false);
                    messageAdapter.notifyDataSetChanged();
                    CloudGetMessageModel.MessageResponseBean message = messages.get(position - 1).getMsgContent();

                    // Messages from source 6 skip the detail page: they open their URL directly
                    // and set the reward type marker first, which matches the source-6 branch in
                    // MessageDetailFragment.
                    if (message.getSource() == 6) {
                        AppPreferences.getInstance().setRewardTypeId("fromMessage");
                        WebViewUtils2.openUrl(getActivity(), message.getUrl(), "K码特权");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The "message" and "msgId" keys must match the ones MessageDetailFragment
                    // reads in bindViews.
                    bundle.putSerializable("message", message);
                    bundle.putString("msgId", messages.get(position - 1).getMsgId());
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, MessageCenterFragment.this,
                            new MessageDetailFragment(), bundle);


                }

            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A long press applies the same header offset, checks the pressed row and then
                // switches into edit mode. In edit mode that row is already selected.
                messageAdapter.toggleChecked(position - 1);
                enterEditMode();
                if (messageAdapter.getCheckedCount() >= messageAdapter.getCount()) {
                    rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_checked);
                } else {
                    rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_unchecked);
                }

                // Returning true consumes the long press, so the normal item click does not also
                // fire for the same gesture.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengUtils.logEvent(getContext(), "MESSAGE_LIST_PAGE_SHOW");
    }

    private void updateCountText() {
        // Shows the selection as "checked / total"; for example, 2 of 5 selected reads "2 / 5".
        // The delete icon switches to its active image once at least one item is checked.
        rightAnotherTextView.setText(messageAdapter.getCheckedCount() + " / " + messageAdapter.getCount());
        if (messageAdapter.getCheckedCount() > 0) {
            deleteIcon.setImageResource(R.mipmap.delete);
        } else {
            deleteIcon.setImageResource(R.mipmap.icon_delete);
        }
    }

    /**
     * Puts the adapter into select mode and replaces the back button with a cancel text. It also
     * shows the select-all icon, the counter and the delete bar, and starts the icon in the
     * unchecked state.
     */
    private void enterEditMode() {
        editMode = true;

        messageAdapter.setSelectMode(true);
        messageAdapter.notifyDataSetChanged();

        leftTextView.setText(R.string.cancel);
        leftTextView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.VISIBLE);
        rightAnotherTextView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_unchecked);
        rightTextView.setText("  ");
        backButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        updateCountText();
    }

    /**
     * Reverses enterEditMode and clears every check, so the next time edit mode is entered no item
     * is selected.
     */
    private void exitEditMode() {
        editMode = false;
        rightTextView.setText("编辑");
        leftTextView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        messageAdapter.setSelectMode(false);
        messageAdapter.notifyDataSetChanged();
        rightImageView.setVisibility(View.GONE);
        rightAnotherTextView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        messageAdapter.uncheckAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;

            case R.id.tv_actionbar_left:
                exitEditMode();
                break;

            case R.id.tv_actionbar_right:
                enterEditMode();
                break;

            case R.id.ll_delete_message:
                // A null checked-items result is treated as "nothing selected". A non-null result
                // with no true entry is caught later by the empty-ids check in
                // deleteSelectedMessages.
                if (messageAdapter.getCheckedItems() == null) {
                    DeviceUtils.showToast(getContext(), "请选择消息后再进行操作");
                } else {
                    deleteSelectedMessages();
                }
                break;

            case R.id.iv_right:
                toggleSelectAll();
                break;

            default:
                break;
        }
    }

    /**
     * Collects the ids of checked rows by walking the adapter positions. Each message id must
     * parse as a decimal int for Integer.valueOf to succeed.
     */
    private void deleteSelectedMessages() {
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < messageAdapter.getCount(); i++) {
            if (messageAdapter.getCheckedItems().get(i)) {

                ids.add(Integer.valueOf(messages.get(i).getMsgId()));
            }
        }


        if (ids.size() > 0) {
            DialogManager.getInstance()
                    .showConfirmDialogWithRange(getContext(), R.string.dialog_title, R.string.delete_message_tip,
                            com.quarinor.communitynative.R.string.sure, R.string.cancel, new
                                    ConfirmDialog2.ConfirmClickCallback() {
                                @Override
                                public void onConfirm() {
                                    // On success the fragment replaces itself with a new instance,
                                    // so the list is queried again from the database. On failure
                                    // the current list stays on screen and a toast is shown.
                                    if (MessageDao.getInstance().deleteMessages(ids,
                                            StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()))) {
                                        // 刷新UI
                                        FragmentStackUtils.replaceTopFragment(getActivity(), R.id.rootView,
                                                MessageCenterFragment.this, new MessageCenterFragment(),
                                                null);
                                    } else {
                                        DeviceUtils.showToast(getContext(), "删除消息失败");
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

        } else {
            DeviceUtils.showToast(getContext(), "请选择消息后再进行操作");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewMessageEvent event) {
        FragmentStackUtils
                .replaceTopFragment(getActivity(), R.id.rootView, this, new NewMessageCenterFragment(), null);

    }

    private void toggleSelectAll() {
        // If anything is left unchecked, everything is checked; otherwise everything is unchecked.
        // For example, 3 of 5 checked becomes 5 of 5, and tapping again from 5 of 5 clears all.
        if (messageAdapter.getCheckedCount() < messageAdapter.getCount()) { // 选中信息类型数小于消息总数
            messageAdapter.checkAll();
            messageAdapter.notifyDataSetChanged();
            rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_checked);
        } else { // 选中类型数等于信息总数，取消全选
            messageAdapter.uncheckAll();
            messageAdapter.notifyDataSetChanged();
            rightImageView.setImageResource(R.mipmap.icon_msg_checkbox_all_unchecked);
        }

        updateCountText();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so the destroyed fragment stops receiving
        // NewMessageEvent.
        EventBus.getDefault().unregister(this);
    }
}
