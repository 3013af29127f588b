/*
 * Shows the signed-in user's stored comment or reply/mention messages and lets the user open, mark
 * read or delete them. The "type" argument picks which message type codes are loaded from
 * MessageDao, filtered by the encoded cloud username. Any change to the stored messages (delete or
 * mark read) posts a MessageUpdatedEvent, which this fragment also receives; the handler reloads
 * the list and rebuilds the selection state. Deletion works from either the checked rows in edit
 * mode or a single long-pressed row confirmed in a dialog.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.activities.CommunityDelegateActivity;
import com.quarinor.communitynative.base.BaseFragment;
import com.quarinor.communitynative.fragments.AnswerDetailFragment;
import com.quarinor.communitynative.fragments.QuestionDetailFragment;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.zlapp.adapter.MessageListAdapter;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.MessageUpdatedEvent;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.views.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentAndReplyListFragment extends BaseFragment implements MessageListAdapter.OnItemActionListener {


    /**
     * Type codes are matched against the type stored with each message; comments use 1001 and
     * 2005, and reply/mention lists use 1002, 2001, 2002, 2003 and 2006.
     */
    public static final int TYPE_COMMENT = 1001;

    public static final int TYPE_REPLY = 1002;

    public static final int TYPE_QUESTION = 2001;

    public static final int TYPE_ANSWER_FIRST = 2002;

    public static final int TYPE_ANSWER_SECOND = 2003;

    public static final int TYPE_ANSWER_THIRD = 2005;

    public static final int TYPE_ANSWER_FOURTH = 2006;

    private ListView messageList;

    private RelativeLayout noMessageLayout;

    private Button deleteButton;

    private DeleteDialog confirmDialog;

    private int messageType = 0;

    private boolean editMode = false;

    /**
     * Row picked by a long press for single deletion through the confirm dialog; -1 means none.
     */
    private int selectedPosition = -1;

    /**
     * One flag per row of messages, where 1 means selected for deletion and 0 means not; it is
     * rebuilt at the current list size whenever the selection is reset.
     */
    private int[] selectedFlags;

    // adapter for message list
    private MessageListAdapter adapter;

    // messages displayed in list view
    private List<CloudGetMessageModel.ResponseBean> messages = new ArrayList<CloudGetMessageModel.ResponseBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_comment_and_reply_list, container, false));
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // Only TYPE_COMMENT gets the comment title; any other value, including a missing argument
        // that reads as 0, gets the reply/mention title.
        messageType = getArguments().getInt("type");
        if (messageType == TYPE_COMMENT) {
            mTitleTextView.setText(R.string.comment);
        } else {
            mTitleTextView.setText(R.string.reply_or_at);
        }

        mRightTextView.setText(R.string.edit);
        mRightTextView.setVisibility(View.VISIBLE);

        messageList = (ListView) rootView.findViewById(R.id.message_list);
        adapter = new MessageListAdapter(getContext(), messages, false);
        messageList.setAdapter(adapter);
        adapter.setListener(this);
        noMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_message);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // The list and the adapter share the same list object, so refreshing fills messages in
        // place and then notifies the adapter.
        refreshList(messageType);
    }

    @Override
    protected void initWorkers() {
        super.initWorkers();

        // Registration here is paired with the unregister in onDestroy so that the event handler
        // stops once the fragment is gone.
        EventBus.getDefault().register(this);
        confirmDialog = new DeleteDialog(getActivity());
        confirmDialog.setCallback(new DeleteDialog.DeleteClickCallback() {
            @Override
            public void onDelete() {
                // Marks only the long-pressed row; deleteSelected then deletes every flagged row,
                // and any flags still set from before are included.
                selectedFlags[selectedPosition] = 1;
                deleteSelected();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                // Leaving edit mode mirrors exitEditMode, but the selection is not reset here.
                // Entering it clears the selection, and the delete button stays disabled until a
                // row is checked.
                if (editMode) {
                    editMode = false;
                    mRightTextView.setText(R.string.edit);
                    adapter.setSelectMode(false);
                    adapter.notifyDataSetChanged();
                    deleteButton.setVisibility(View.GONE);
                    deleteButton.setEnabled(false);
                    mBackImageView.setVisibility(View.VISIBLE);
                } else {
                    editMode = true;
                    mRightTextView.setText(R.string.finish);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(false);
                    // The back arrow is hidden while editing, so leaving edit mode is done with
                    // the right action text or handleBack.
                    mBackImageView.setVisibility(View.INVISIBLE);
                    resetSelection();
                }
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
        }
    }

    @Override
    public void onItemCheckedChanged(int position, boolean checked, boolean hideCheckBox) {
        if (editMode) {
            if (checked) {
                selectedFlags[position] = 1;
            } else {
                selectedFlags[position] = 0;
            }
            deleteButton.setEnabled(hasSelection());
        } else if (hideCheckBox) {
            Bundle bundle = new Bundle();
            // Integer.valueOf throws NumberFormatException if the user id string is not a valid
            // int.
            bundle.putInt("user_id", Integer.valueOf(messages.get(position).getMsgContent().getUserId()));
            CommonUtils.gotoFragment(getContext(), CommunityDelegateActivity.F_CENTER_USER, true, bundle);//打开个人信息界面
        }else {
            MessageDao.getInstance().markRead(messages.get(position).getMsgId(),
                    StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()), false, null);
            // This event also reaches onEventMainThread here, which reloads the list from the
            // database.
            EventBus.getDefault().post(new MessageUpdatedEvent());

            Bundle bundle = new Bundle();
            int type = messages.get(position).getMsgContent().getType();
            if (type == 1001 || type == 1002) {
                // The literal "replyId" is treated as the case with no specific reply, so the
                // thread is opened by its numeric id instead; a non-numeric thread id opens
                // nothing.
                if (messages.get(position).getMsgContent().getReplyId().equals("replyId")) {
                    if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getThreadId())) {
                        bundle.putBoolean("isPost", false);
                        bundle.putInt("id", Integer.valueOf(messages.get(position).getMsgContent().getThreadId()));
                        gotoCommuntiyActivity(103, bundle);
                    }
                } else {
                    bundle.putString("replyId", messages.get(position).getMsgContent().getReplyId());
                    gotoCommuntiyActivity(103, bundle);
                }

            } else if (type == TYPE_QUESTION) {
                // Question and answer targets open only when the id string is digits only;
                // otherwise the tap just marks the message read.
                if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getQuestionId())) {
                    bundle.putInt("id", Integer.valueOf(messages.get(position).getMsgContent().getQuestionId()));
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new QuestionDetailFragment(), bundle);
                }
            } else if (type == TYPE_ANSWER_FIRST || type == TYPE_ANSWER_SECOND || type == TYPE_ANSWER_THIRD
                    || type == TYPE_ANSWER_FOURTH) {
                if (StringUtils2.isDigitsOnly(messages.get(position).getMsgContent().getAnswerId())) {
                    bundle.putInt("id", Integer.valueOf(messages.get(position).getMsgContent().getAnswerId()));
                    FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new AnswerDetailFragment(), bundle);
                }
            }
        }
    }

    @Override
    public void onItemLongPress(int position) {
        // Long press is ignored in edit mode, where rows are selected with their check boxes
        // instead.
        if (!editMode) {
            selectedPosition = position;
            confirmDialog.show();
        }
    }

    /**
     * After this, no row is flagged and hasSelection returns false until a row is checked again.
     */
    private void resetSelection() {
        selectedPosition = -1;
        selectedFlags = new int[messages.size()];
    }

    /**
     * Returns true at the first flagged row; an empty array returns false.
     */
    private boolean hasSelection() {
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i] == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects the message ids of flagged rows, for example flags {0,1,1} select rows 1 and 2.
     * With no flags set, an empty id list is passed to the DAO.
     */
    private void deleteSelected() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < selectedFlags.length; i++) {
            if (selectedFlags[i] == 1) {
                ids.add(Integer.valueOf(messages.get(i).getMsgId()));
            }
        }

        boolean succeed = MessageDao.getInstance().deleteMessages(ids,
                StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
        // Only a successful delete posts the event; on failure the list is not reloaded and the
        // flags stay as they were.
        if (succeed) {
            EventBus.getDefault().post(new MessageUpdatedEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageUpdatedEvent event) {
        refreshList(messageType);
    }

    /**
     * Type values other than TYPE_COMMENT and TYPE_REPLY load nothing, so the list keeps whatever
     * it already held, which is empty at first.
     */
    private void refreshList(int type) {
        switch (type) {
            case TYPE_COMMENT:
                loadCommentMessages();
                break;
            case TYPE_REPLY:
                loadReplyMessages();
                break;
        }

        // An empty list hides the edit action and forces edit mode off, since nothing is left to
        // select.
        if (messages.size() == 0) {
            messageList.setVisibility(View.GONE);
            noMessageLayout.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.INVISIBLE);
            exitEditMode();
        } else {
            messageList.setVisibility(View.VISIBLE);
            noMessageLayout.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        // Reset after every reload because row positions may have shifted and the flag array must
        // match the new size.
        resetSelection();
        if (editMode) {
            deleteButton.setEnabled(hasSelection());
        }
    }

    /**
     * Loads types 1001 and 2005 for the current user; messages is cleared first so results are not
     * appended to old rows.
     */
    private void loadCommentMessages() {

        messages.clear();

        List<CloudGetMessageModel.ResponseBean> msgReceived =
                MessageDao.getInstance().queryMessages(String.format(
                        "username=%s and (type=%d or type=%d)",
                        StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                        TYPE_COMMENT,TYPE_ANSWER_THIRD),null);

        for (int i = 0; i < msgReceived.size(); i++) {
            messages.add(msgReceived.get(i));
        }
    }

    /**
     * Loads reply, question and the answer types 2002, 2003 and 2006; type 2005 goes to the
     * comment list instead.
     */
    private void loadReplyMessages() {

        messages.clear();
        List<CloudGetMessageModel.ResponseBean> msgAtOrReply =
                MessageDao.getInstance().queryMessages(String.format(
                        "username=%s and " + "(type=%d or " + "type=%d or " + "type=%d or " + "type=%d" + " or "
                                + "type=%d)",
                        StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()),
                        TYPE_REPLY, TYPE_QUESTION, TYPE_ANSWER_FIRST, TYPE_ANSWER_SECOND,TYPE_ANSWER_FOURTH),null);

        for (int i = 0; i < msgAtOrReply.size(); i++) {
            messages.add(msgAtOrReply.get(i));
        }
    }

    /**
     * Back first leaves edit mode, and only a second back leaves the fragment.
     */
    public void handleBack() {
        if (editMode) {
            exitEditMode();
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }

    /**
     * Unlike the edit toggle in onClick, this also clears the selection so stale flags cannot be
     * deleted later.
     */
    private void exitEditMode() {
        editMode = false;
        mRightTextView.setText(R.string.edit);
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
        deleteButton.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        mBackImageView.setVisibility(View.VISIBLE);
        resetSelection();
    }

}
