/*
 * Shows the user's stored messages in three tabs that share one ListView and adapter. Each tab
 * load refills the single `messages` list from MessageDao, BroadcastMessageDao or ChatMessageDao.
 * Tapping a row marks it read and opens a detail, list, profile or chat screen. Edit mode and
 * long-press deletion both record chosen rows in the `selectedFlags` array and then call
 * deleteSelected. Marking and deleting post a MessageChangedEvent, which this fragment also
 * receives: it reloads the current tab, recomputes that tab's unread preference and refreshes the
 * nav bar's red points.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.events.CommunityCenterMsgCenterEvent;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.zlapp.adapter.MessageListAdapter;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.database.BroadcastMessageDao;
import com.quarinor.zlapp.database.ChatMessageDao;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.MessageChangedEvent;
import com.quarinor.zlapp.presenter.AccountPresenter;
import com.quarinor.zlapp.presenter.MessageSyncManager;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.models.community.UserNameGetModel;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ExtensionNavBar;
import com.quarinor.zlapp.views.DeleteDialog;
import com.quarinor.zlapp.presenter.view.UserNameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's row listener, the nav bar's tab listener and the view for the user-name
 * request, so every user action on the list comes back through this class.
 */
public class NewMessageCenterFragment extends BaseFragment implements MessageListAdapter.OnItemActionListener, UserNameView,
        ExtensionNavBar.OnNavBarItemClickListener {
    /**
     * Tab indices follow the order of the addItem calls in bindViews, because onNavBarItemClick
     * stores the clicked position directly as currentTab.
     */
    public static final int TAB_MESSAGE = 0;
    public static final int TAB_NOTIFICATION = 1;
    public static final int TAB_PRIVATE_LETTER = 2;

    /**
     * Codes compared against getMsgContent().getType(). In the message tab, 1001 and 2005 form the
     * commentMessages group and 1002, 2001, 2002, 2003 and 2006 form the replyMessages group.
     */
    public static final int MSG_TYPE_1001 = 1001;
    public static final int MSG_TYPE_1002 = 1002;
    public static final int MSG_TYPE_1003 = 1003;
    public static final int MSG_TYPE_1004 = 1004;
    public static final int MSG_TYPE_1005 = 1005;
    public static final int MSG_TYPE_1006 = 1006;
    public static final int MSG_TYPE_1007 = 1007;
    public static final int MSG_TYPE_1008 = 1008;

    public static final int MSG_TYPE_2001 = 2001;
    public static final int MSG_TYPE_2002 = 2002;
    public static final int MSG_TYPE_2003 = 2003;
    public static final int MSG_TYPE_2004 = 2004;
    public static final int MSG_TYPE_2005 = 2005;
    public static final int MSG_TYPE_2006 = 2006;
    public static final int MSG_TYPE_2007 = 2007;
    public static final int MSG_TYPE_2008 = 2008;
    public static final int MSG_TYPE_2009 = 2009;
    public static final int MSG_TYPE_2010 = 2010;
    public static final int MSG_TYPE_2011 = 2011;

    private ExtensionNavBar navBar;
    private ListView messageList;
    private RelativeLayout emptyLayout;
    private Button deleteButton;
    private DeleteDialog messageDialog;
    private MessageListAdapter messageAdapter;
    /**
     * The one list the adapter was built with. Loaders call clear() and add() and never reassign
     * it, so the adapter from bindViews keeps showing the current rows.
     */
    private List<CloudGetMessageModel.ResponseBean> messages =
            new ArrayList<>();
    /**
     * Every row of type 1001 or 2005 from the last message-tab load. Only its first row appears in
     * messages, but deleteSelected deletes the whole list when that row is selected.
     */
    private List<CloudGetMessageModel.ResponseBean> commentMessages =
            new ArrayList<>();
    /**
     * Every row of the reply types from the last message-tab load. Like commentMessages, one row
     * is shown and the whole list is deleted with it.
     */
    private List<CloudGetMessageModel.ResponseBean> replyMessages =
            new ArrayList<>();
    /**
     * Holds one int per row of messages, where 1 means selected. clearSelection rebuilds it after
     * each reload so its indices match the rows.
     */
    private int[] selectedFlags;
    /**
     * The long-pressed row waiting for the delete dialog; -1 when there is none.
     */
    private int pendingPosition = -1;
    private boolean editing = false;
    /**
     * Index of the tab that is shown; it decides which loader, click route and delete path are
     * used.
     */
    private int currentTab = 0;
    private int previousTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        // The super call is expected to set up titleView, rightTextView and backButton, which the
        // lines below use.
        super.bindViews(view);
        titleView.setText(R.string.title_message_center);
        rightTextView.setText(R.string.edit);
        rightTextView.setVisibility(View.VISIBLE);
        navBar = (ExtensionNavBar) view.findViewById(R.id.nav_bar);
        // The order of items here sets the tab positions that TAB_MESSAGE, TAB_NOTIFICATION and
        // TAB_PRIVATE_LETTER assume.
        navBar.addItem(R.string.message)
                .addItem(R.string.notification)
                .addItem(R.string.private_letter)
                .setInited();
        navBar.setOnNavBarItemClickListener(this);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_no_message);
        messageList = (ListView) view.findViewById(R.id.message_list);
        messageAdapter = new MessageListAdapter(getContext(), messages, true);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setListener(this);
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        // Registers this fragment as the button's click listener, so the btn_delete case in
        // onClick handles its taps.
        deleteButton.setOnClickListener(this);
        // Runs last because refreshTab touches messageList, emptyLayout, rightTextView,
        // deleteButton and the adapter, which must all be bound first.
        refreshTab(currentTab);
    }

    @Override
    protected void initData() {
        super.initData();
        // The user name is requested only while no community user id is stored, shown by a
        // negative value.
        if (AppPreferences.getInstance().getCommunityUserId() < 0) {
            AccountPresenter.loadUserName(this);
        }
        messageDialog = new DeleteDialog(getActivity());
        // The dialog is shown for a single long-pressed row. On confirm, that row's flag is set
        // and the row goes through the same deleteSelected path as an edit-mode selection.
        messageDialog.setCallback(new DeleteDialog.DeleteClickCallback() {
            @Override
            public void onDelete() {
                selectedFlags[pendingPosition] = 1;
                deleteSelected();
            }
        });
        // Registering makes onEventMainThread receive every MessageChangedEvent, including the
        // ones this fragment posts after marking or deleting.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Tells listeners whether anything is still unread when the screen closes, combining only
        // the message and private-message unread preferences.
        EventBus.getDefault().post(new CommunityCenterMsgCenterEvent(AppPreferences.getInstance().isMessageUnread() ||
                AppPreferences.getInstance().isPrivateMessageUnread()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            // The right action-bar text toggles edit mode. On entry the delete button is shown but
            // stays disabled until a row is checked, back is hidden, and the selection is cleared
            // so no old flags remain.
            case R.id.tv_actionbar_right:
                if (!editing) {
                    editing = true;
                    rightTextView.setText(R.string.finish);
                    messageAdapter.setSelectMode(true);
                    messageAdapter.notifyDataSetChanged();
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    backButton.setVisibility(View.INVISIBLE);
                    clearSelection();
                } else {
                    editing = false;
                    rightTextView.setText(R.string.edit);
                    messageAdapter.setSelectMode(false);
                    messageAdapter.notifyDataSetChanged();
                    deleteButton.setVisibility(View.GONE);
                    deleteButton.setEnabled(false);
                    backButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
            default:
                break;
        }
    }

    /**
     * Logs the tab-view event only when the tab actually changes, but reloads even when the same
     * tab is tapped. exitEditMode runs after the reload, so its clearSelection sees the new row
     * count.
     */
    @Override
    public void onNavBarItemClick(int position) {
        if (currentTab != position) {
            Log.d("xyz:", "record" + position);
            reportTabView(position);
        }
        previousTab = currentTab;
        currentTab = position;
        refreshTab(currentTab);
        exitEditMode();
    }

    @Override
    public void onItemCheckedChanged(int position, boolean checked, boolean fromAvatar) {
        // In edit mode a check only toggles the row's flag, and the delete button is enabled while
        // at least one flag is set.
        if (editing) {
            if (checked) {
                selectedFlags[position] = 1;
            } else {
                selectedFlags[position] = 0;
            }
            deleteButton.setEnabled(hasSelection());
        } else {
            Bundle bundle = new Bundle();
            switch (currentTab) {
                case TAB_MESSAGE:
                    // In the message tab, any row whose producer is not "2" opens as a single
                    // detail after being marked read. Rows with producer "2" are routed by avatar
                    // tap and type below.
                    if (!messages.get(position).getMsgContent().getProducer().equals("2")) {
                        MessageDao.getInstance().markRead(messages.get(position).getMsgId(),
                                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                                false, null);
                        // The event makes this fragment's subscriber reload the tab and recompute
                        // the unread flag, and lets other subscribers update.
                        EventBus.getDefault().post(new MessageChangedEvent());
                        bundle.putSerializable("message", messages.get(position).getMsgContent());
                        bundle.putString("msgId", messages.get(position).getMsgId());
                        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                                new MessageDetailFragment(), bundle);
                    } else if (fromAvatar && StringUtils2.isDigitsOnly(
                            messages.get(position).getMsgContent().getUserId()) && (
                            messages.get(position).getMsgContent().getType() == 1003 ||
                                    messages.get(position).getMsgContent().getType() == 1005 ||
                                    messages.get(position).getMsgContent().getType() == 1006 ||
                                    messages.get(position).getMsgContent().getType() == 2004 ||
                                    messages.get(position).getMsgContent().getType() == 2007 ||
                                    messages.get(position).getMsgContent().getType() == 2008 ||
                                    messages.get(position).getMsgContent().getType() == 2009 ||
                                    (messages.get(position).getMsgContent().getType() == 2011 &&
                                            !messages.get(position).getMsgContent().getUserId().equals("0")))) {
                        // The id is parsed only after the isDigitsOnly check above.
                        bundle.putInt("user_id",
                                Integer.valueOf(messages.get(position).getMsgContent().getUserId()));
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
                    } else if (!fromAvatar) {
                        if (messages.get(position).getMsgContent().getType() != MSG_TYPE_1001 &&
                                messages.get(position).getMsgContent().getType() != MSG_TYPE_2005 &&
                                messages.get(position).getMsgContent().getType() != MSG_TYPE_1002 &&
                                messages.get(position).getMsgContent().getType() != MSG_TYPE_2001 &&
                                messages.get(position).getMsgContent().getType() != MSG_TYPE_2002 &&
                                messages.get(position).getMsgContent().getType() != MSG_TYPE_2003 &&
                                messages.get(position).getMsgContent().getType() != MSG_TYPE_2006) {
                            MessageDao.getInstance().markRead(messages.get(position).getMsgId(),
                                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                                    false, null);
                            EventBus.getDefault().post(new MessageChangedEvent());
                        }
                        openMessageTarget(position);
                    }
                    break;
                case TAB_NOTIFICATION:
                    // Notification rows are updated in the store they came from: broadcast rows
                    // through BroadcastMessageDao and the rest through MessageDao. Both kinds then
                    // open MessageDetailFragment with the message and its msgId.
                    if (messages.get(position).getMsgContent().isBroadcast()) {
                        BroadcastMessageDao.getInstance().markAsUnread(messages.get(position).getMsgId(),
                                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
                    } else {
                        MessageDao.getInstance().markRead(messages.get(position).getMsgId(),
                                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                                false, null);
                    }
                    EventBus.getDefault().post(new MessageChangedEvent());
                    bundle.putSerializable("message", messages.get(position).getMsgContent());
                    bundle.putString("msgId", messages.get(position).getMsgId());
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                            new MessageDetailFragment(), bundle);
                    break;
                case TAB_PRIVATE_LETTER:
                    // Private-letter rows react only when userId is all digits. An avatar tap
                    // opens the profile. A body tap updates both MessageDao and ChatMessageDao for
                    // that user, then opens the chat with the user id, avatar URL and title as
                    // username.
                    if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getUserId())) {
                        if (fromAvatar) {
                            bundle.putInt("user_id",
                                    Integer.valueOf(messages.get(position).getMsgContent().getUserId()));
                            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);
                        } else {
                            MessageDao.getInstance().markRead(messages.get(position).getMsgId(),
                                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                                    true, messages.get(position).getMsgContent().getUserId());
                            ChatMessageDao.getInstance().markAsUnread(
                                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                                    messages.get(position).getMsgContent().getUserId());
                            EventBus.getDefault().post(new MessageChangedEvent());
                            bundle.putInt("userId", Integer.valueOf(messages.get(position).getMsgContent().getUserId()));
                            bundle.putString("photoUrl", messages.get(position).getMsgContent().getAvatar());
                            bundle.putString("username", messages.get(position).getMsgContent().getTitle());
                            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CHAT, bundle);
                        }
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void onItemLongPress(int position) {
        // Long press works only outside edit mode. It stores the row for the dialog's onDelete
        // callback instead of changing selectedFlags now.
        if (!editing) {
            pendingPosition = position;
            messageDialog.show();
        }
    }

    /**
     * Maps a producer "2" row's type to a destination. The two list groups pass their lead type,
     * 1001 or 1002, to CommentAndReplyListFragment. Types with no case, such as 1004, do nothing.
     * Each id-based case opens its screen only when the id string is all digits.
     */
    private void openMessageTarget(int position) {
        Bundle bundle = new Bundle();
        switch (messages.get(position).getMsgContent().getType()) {
            case MSG_TYPE_1001:
            case MSG_TYPE_2005:
                bundle.putInt("type", MSG_TYPE_1001);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new CommentAndReplyListFragment(), bundle);
                break;
            case MSG_TYPE_1002:
            case MSG_TYPE_2001:
            case MSG_TYPE_2002:
            case MSG_TYPE_2003:
            case MSG_TYPE_2006:
                bundle.putInt("type", MSG_TYPE_1002);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new CommentAndReplyListFragment(), bundle);
                break;
            case MSG_TYPE_1003:
                // The fans screen opens for the stored community user id, and only when that id is
                // not -1.
                if (AppPreferences.getInstance().getCommunityUserId() != -1) {
                    bundle.putInt("user_id", AppPreferences.getInstance().getCommunityUserId());
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_FANS, bundle);
                }
                break;
            case MSG_TYPE_1005:
            case MSG_TYPE_1007:
                // When replyId is the literal string "replyId", the thread is opened by its
                // numeric threadId with isPost false. Any other replyId value is passed through as
                // a string instead.
                if (messages.get(position).getMsgContent().getReplyId().equals("replyId")) {
                    if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getThreadId())) {
                        bundle.putBoolean("isPost", false);
                        bundle.putInt("id",
                                Integer.valueOf(messages.get(position).getMsgContent().getThreadId()));
                        CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                    }
                } else {
                    bundle.putString("replyId", messages.get(position).getMsgContent().getReplyId());
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                }
                break;
            case MSG_TYPE_1006:
            case MSG_TYPE_1008:
                if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getThreadId())) {
                    bundle.putBoolean("isPost", false);
                    bundle.putInt("id",
                            Integer.valueOf(messages.get(position).getMsgContent().getThreadId()));
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_THREAD_DETAIL, bundle);
                }
                break;
            case MSG_TYPE_2004:
            case MSG_TYPE_2007:
            case MSG_TYPE_2008:
            case MSG_TYPE_2011:
                if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getAnswerId())) {
                    bundle.putInt("id",
                            Integer.valueOf(messages.get(position).getMsgContent().getAnswerId()));
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_ANSWER_DETAIL, bundle);
                }
                break;
            case MSG_TYPE_2009:
            case MSG_TYPE_2010:
                if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getQuestionId())) {
                    bundle.putInt("id",
                            Integer.valueOf(messages.get(position).getMsgContent().getQuestionId()));
                    CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_QUESTION_DETAIL, bundle);
                }
                break;
            default:
        }
    }

    /**
     * Builds the message tab as at most two group rows followed by the other rows. Index 0 holds
     * the first row queryMessages returns for the comment group, then the first reply-group row.
     * If either group is empty, the next row moves up, which is why deleteSelected checks the type
     * and not only the index. For example, 3 comment rows, no reply rows and 5 others give 6 rows,
     * and row 0 stands for all 3 comments.
     */
    private void loadMessageTab() {
        messages.clear();
        commentMessages = MessageDao.getInstance().queryMessages(String.format(
                "username=%s and (type=1001 or type=2005)",
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())), null);
        if (commentMessages.size() > 0) {
            messages.add(commentMessages.get(0));
        }
        replyMessages = MessageDao.getInstance().queryMessages(String.format(
                "username=%s and (type=1002 or type=2001 or type=2002 or type=2003 or type=2006)",
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())), null);
        if (replyMessages.size() > 0) {
            messages.add(replyMessages.get(0));
        }
        List<CloudGetMessageModel.ResponseBean> list = new ArrayList<>();
        // Adds every row whose producer is neither 1 nor 2, with no filter on type.
        List<CloudGetMessageModel.ResponseBean> tempList = MessageDao.getInstance().
                queryMessages(String.format("username=%s and producer!=1 and producer!=2",
                        StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())), null);
        for (int i = 0; i < tempList.size(); i++) {
            list.add(tempList.get(i));
        }
        // Adds the producer 2 rows outside both groups and type 1004, so the groups appear only
        // through their lead rows. Type 1004 rows are listed in the private-letter tab.
        tempList = MessageDao.getInstance().queryMessages(String.format(
                "username=%s and producer=2 and type!=1001 and type!=1002 and type!=1004 and type!=2005 and type!=2001 and type!=2002 and type!=2003 and type!=2006",
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())), null);
        for (int i = 0; i < tempList.size(); i++) {
            list.add(tempList.get(i));
        }
        // A ResponseBean instance is passed as the Comparator. Only these extra rows are sorted,
        // and the two group rows stay in front.
        Collections.sort(list, new CloudGetMessageModel.ResponseBean());
        for (int i = 0; i < list.size(); i++) {
            messages.add(list.get(i));
        }
    }

    /**
     * Merges producer 1 rows from MessageDao with broadcast rows whose producer is 1 or whose
     * msgId is negative. The merged list is sorted as a whole, so the two sources can interleave.
     */
    private void loadNotificationTab() {
        messages.clear();
        List<CloudGetMessageModel.ResponseBean> tempList = MessageDao.getInstance().queryMessages(String.format("username=%s and producer=1",
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())), null);
        for (int i = 0; i < tempList.size(); i++) {
            messages.add(tempList.get(i));
        }
        tempList = BroadcastMessageDao.getInstance().getBroadcastMessages(String.format(
                "username=%s and (producer=1 or msgId<0)",
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())));
        for (int i = 0; i < tempList.size(); i++) {
            messages.add(tempList.get(i));
        }
        Collections.sort(messages, new CloudGetMessageModel.ResponseBean());
    }

    /**
     * Builds the private-letter tab from chat entries plus private-letter messages. Chat entries
     * are read only when a positive community user id is stored; otherwise chatMessages stays
     * empty and only the messages are listed.
     */
    private void loadChatTab() {
        messages.clear();
        List<CloudGetMessageModel.ResponseBean> tempList = MessageDao.getInstance().queryMessages(
                String.format("username=%s and type=1004 and producer=2",
                        StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())), "userId");
        List<CloudGetMessageModel.ResponseBean> chatMessages = new ArrayList<>();
        if (AppPreferences.getInstance().getCommunityUserId() > 0) {
            chatMessages = ChatMessageDao.getInstance().getChatMessages(String.format("username=%s",
                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername())),
                    String.valueOf(AppPreferences.getInstance().getCommunityUserId()));
        }
        for (int i = 0; i < chatMessages.size(); i++) {
            messages.add(chatMessages.get(i));
        }
        // Add private letters only for users that have no chat entry yet
        for (int i = 0; i < tempList.size(); i++) {
            String newUserId = tempList.get(i).getMsgContent().getUserId();
            // Rows whose userId is the literal "userId" are skipped. Other rows are added only
            // when no chat entry has the same userId. For example, chat users 5 and 9 with letters
            // from 9 and 12 give the rows chat 5, chat 9 and letter 12.
            if (!"userId".equals(newUserId)) {
                boolean needAdd = true;
                for (int j = 0; j < chatMessages.size(); j++) {
                    if (newUserId.equals(chatMessages.get(j).getMsgContent().getUserId())) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    messages.add(tempList.get(i));
                }
            }
        }
        // Every listed row whose isUnread() returns false is passed to MessageDao.markRead and
        // ChatMessageDao.markAsUnread with its userId, so each load of this tab writes to both
        // stores.
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).isUnread()) {
                MessageDao.getInstance().markRead(messages.get(i).getMsgId(),
                        StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                        true, messages.get(i).getMsgContent().getUserId());
                ChatMessageDao.getInstance().markAsUnread(
                        StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                        messages.get(i).getMsgContent().getUserId());
            }
        }
    }

    /**
     * Must run after each reload: the new zeroed array matches the current row count, and an old
     * pending long-press row is dropped.
     */
    private void clearSelection() {
        pendingPosition = -1;
        selectedFlags = new int[messages.size()];
    }

    /**
     * Returns true as soon as one flag is 1; an empty array gives false.
     */
    private boolean hasSelection() {
        boolean hasSelection = false;
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i] == 1) {
                hasSelection = true;
                break;
            }
        }
        return hasSelection;
    }

    /**
     * The notification and private-letter tabs have their own delete paths. The message tab
     * collects msgIds into one list for a single deleteMessages call.
     */
    private void deleteSelected() {
        if (currentTab == TAB_NOTIFICATION) {
            deleteNotifications();
        } else if (currentTab == TAB_PRIVATE_LETTER) {
            deleteChats();
        } else {
            List<Integer> msgIds = new ArrayList<>();
            for (int i = 0; i < selectedFlags.length; i++) {
                if (selectedFlags[i] == 1) {
                    // The first two rows may stand for the whole comment or reply group
                    if ((i == 0 || i == 1)) {
                        if (messages.get(i).getMsgContent().getType() == MSG_TYPE_1001 ||
                                messages.get(i).getMsgContent().getType() == MSG_TYPE_2005) {
                            for (int j = 0; j < commentMessages.size(); j++) {
                                // msgId strings are parsed as ints, so each must be numeric for
                                // Integer.valueOf to succeed.
                                msgIds.add(Integer.valueOf(commentMessages.get(j).getMsgId()));
                            }
                        } else if (messages.get(i).getMsgContent().getType() == MSG_TYPE_1002 ||
                                messages.get(i).getMsgContent().getType() == MSG_TYPE_2001 ||
                                messages.get(i).getMsgContent().getType() == MSG_TYPE_2002 ||
                                messages.get(i).getMsgContent().getType() == MSG_TYPE_2003 ||
                                messages.get(i).getMsgContent().getType() == MSG_TYPE_2006) {
                            for (int j = 0; j < replyMessages.size(); j++) {
                                msgIds.add(Integer.valueOf(replyMessages.get(j).getMsgId()));
                            }
                        } else {
                            msgIds.add(Integer.valueOf(messages.get(i).getMsgId()));
                        }
                    } else {
                        msgIds.add(Integer.valueOf(messages.get(i).getMsgId()));
                    }
                }
            }
            // The event, and so the reload and selection reset it triggers, is posted only when
            // the DAO reports that something changed.
            if (MessageDao.getInstance().deleteMessages(msgIds,
                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()))) {
                EventBus.getDefault().post(new MessageChangedEvent());
            }
        }
    }

    /**
     * Notifications are deleted one row at a time. The msgIds list is cleared and refilled for
     * each selected row and sent to the store matching that row's isBroadcast flag.
     */
    private void deleteNotifications() {
        boolean changed = false;
        List<Integer> msgIds = new ArrayList<>();
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i] == 1) {
                msgIds.clear();
                msgIds.add(Integer.valueOf(messages.get(i).getMsgId()));
                if (messages.get(i).getMsgContent().isBroadcast()) {
                    changed = BroadcastMessageDao.getInstance().deleteMessages(msgIds,
                            StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
                } else {
                    changed = MessageDao.getInstance().deleteMessages(msgIds,
                            StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
                }
            }
        }
        // The event is posted only when changed is true after the loop; no event is sent when
        // nothing was selected.
        if (changed) {
            EventBus.getDefault().post(new MessageChangedEvent());
        }
    }

    /**
     * Deletes by sender instead of by message: each selected row's userId removes that user's
     * private-letter messages from MessageDao and the chat entries from ChatMessageDao.
     */
    private void deleteChats() {
        List<String> userIds = new ArrayList<>();
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i] == 1) {
                userIds.add(messages.get(i).getMsgContent().getUserId());
            }
        }
        MessageDao.getInstance().deleteMessagesByUserId(true, userIds,
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
        ChatMessageDao.getInstance().deleteMessages(userIds,
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
        // Posted unconditionally, so the tab is reloaded even when the userIds list is empty.
        EventBus.getDefault().post(new MessageChangedEvent());
    }

    /**
     * Reloads the current tab, then recomputes only that tab's unread preference. A flag is
     * recomputed only while it is true, so this method can clear a flag but never set one. For
     * example, if isMessageUnread is true and the count query finds no rows with unread=0, the
     * flag becomes false and the red points update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageChangedEvent event) {
        refreshTab(currentTab);
        switch (currentTab) {
            case TAB_MESSAGE:
                if (AppPreferences.getInstance().isMessageUnread()) {
                    AppPreferences.getInstance().setMessageUnread(MessageDao.getInstance().countByQuery(
                            String.format("select * from message where unread=0 and userName=%s and (producer!=1 and type!=1004)",
                                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()))) > 0);
                }
                break;
            case TAB_NOTIFICATION:
                if (AppPreferences.getInstance().isNotificationUnread()) {
                    // The notification flag stays true if either the message table or the
                    // broadcast table still has a matching row with unread=0.
                    AppPreferences.getInstance().setNotificationUnread(MessageDao.getInstance().countByQuery(
                            String.format("select * from message where unread=0 and userName=%s and producer=1",
                                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()))) > 0
                            || BroadcastMessageDao.getInstance().queryCount(String.format(
                            "select * from broadcast_message where unread=0 and userName=%s and (producer=1 or msgId<0)",
                            StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()))) > 0);
                }
                break;
            case TAB_PRIVATE_LETTER:
                if (AppPreferences.getInstance().isPrivateMessageUnread()) {
                    // The private-letter flag checks message rows of type 1004 and producer 2,
                    // plus chat entries addressed to the stored community user id.
                    AppPreferences.getInstance().setPrivateMessageUnread(MessageDao.getInstance().countByQuery(
                            String.format("select * from message where unread=0 and userName=%s and type=1004 and producer=2",
                                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()))) > 0
                            || ChatMessageDao.getInstance().queryCount(String.format(
                            "select max(chatId), fromUserId, unread from chat_message where userName=%s group by fromTo having toUserId=%s and unread=0",
                            StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                            String.valueOf(AppPreferences.getInstance().getCommunityUserId()))) > 0);
                }
                break;
            default:
        }
        // Runs for every tab, after the preference may have changed.
        navBar.refreshRedPoints();
    }

    /**
     * An unknown tab leaves messages as it was but still refreshes the views.
     */
    private void refreshTab(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                loadMessageTab();
                break;
            case TAB_NOTIFICATION:
                loadNotificationTab();
                break;
            case TAB_PRIVATE_LETTER:
                loadChatTab();
                break;
            default:
        }
        // An empty tab hides the list and the edit action and leaves edit mode, so the delete
        // button cannot stay visible with no rows.
        if (messages.size() == 0) {
            messageList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.INVISIBLE);
            exitEditMode();
        } else {
            messageList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
        }
        messageAdapter.notifyDataSetChanged();
        // Runs after every reload so selectedFlags matches the new rows. In edit mode this leaves
        // the delete button disabled until a new check.
        clearSelection();
        if (editing) {
            deleteButton.setEnabled(hasSelection());
        }
    }

    /**
     * Callback for AccountPresenter.loadUserName, started in initData; the body does nothing.
     */
    @Override
    public void onUserNameLoaded(int userId, UserNameGetModel model) {
    }

    /**
     * Logs one analytics event per known tab; any other value logs nothing.
     */
    private void reportTabView(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                UMengUtils.logEvent(getContext(), "MCENTER_MESSAGE_LIST_SHOW");
                break;
            case TAB_NOTIFICATION:
                UMengUtils.logEvent(getContext(), "MCENTER_NOTIFICATION_LIST_SHOW");
                break;
            case TAB_PRIVATE_LETTER:
                UMengUtils.logEvent(getContext(), "MCENTER_CHAT_LIST_SHOW");
                break;
            default:
        }
    }

    /**
     * When the fragment is shown again, the tab view is reported, and the private-letter tab asks
     * MessageSyncManager to sync chat messages.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            Log.d("xyz:", "record" + currentTab);
            reportTabView(currentTab);
            if (currentTab == TAB_PRIVATE_LETTER) {
                MessageSyncManager.getInstance().syncChatMessages();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Reports the tab and starts a chat sync on every resume, the same way as when the
        // fragment is unhidden.
        super.onResume();
        Log.d("xyz:", "record" + currentTab);
        reportTabView(currentTab);
        if (currentTab == TAB_PRIVATE_LETTER) {
            MessageSyncManager.getInstance().syncChatMessages();
        }
    }

    /**
     * Full reset of edit mode. Unlike the finish branch in onClick, it also calls clearSelection.
     */
    private void exitEditMode() {
        editing = false;
        rightTextView.setText(R.string.edit);
        messageAdapter.setSelectMode(false);
        messageAdapter.notifyDataSetChanged();
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        backButton.setVisibility(View.VISIBLE);
        clearSelection();
    }

    /**
     * The first back press while editing only leaves edit mode; a later press navigates back.
     */
    public void onBackPressed() {
        if (editing) {
            exitEditMode();
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }
}
