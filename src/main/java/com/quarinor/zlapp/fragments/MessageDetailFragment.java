/*
 * Shows one message handed over in the fragment arguments: its title, its content as plain text or
 * as HTML with a "view details" suffix, and a formatted time. Tapping the URL row either opens a
 * web page whose title depends on the message source, or dispatches a function id through
 * FunctionDispatcher. The delete row asks for confirmation, then removes the message from the
 * broadcast store or the regular store. After deleting it posts MessageChangedEvent and goes back.
 * initData relies on the message bean that bindViews reads from the arguments.
 */
package com.quarinor.zlapp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.advertising.FunctionDispatcher;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.database.BroadcastMessageDao;
import com.quarinor.zlapp.database.MessageDao;
import com.quarinor.zlapp.events.MessageChangedEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DateUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageDetailFragment extends BaseFragment {

    private TextView messageTitleView;
    private TextView contentView;
    private TextView timeView;
    private RelativeLayout urlLayout;
    private LinearLayout deleteLayout;

    /**
     * Set from the "message" argument in bindViews. Every later method dereferences it, so the
     * fragment must be created with that argument present.
     */
    private CloudGetMessageModel.MessageResponseBean message;
    /**
     * Falls back to "0" when no "msgId" argument is given. deleteMessage parses it with
     * Integer.valueOf, so it must hold decimal digits.
     */
    private String msgId;
    private FunctionDispatcher functionRouter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.message_details_layout, container, false));
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        messageTitleView = (TextView) root.findViewById(R.id.tv_message_title);
        contentView = (TextView) root.findViewById(R.id.tv_message_content);
        timeView = (TextView) root.findViewById(R.id.tv_message_time);
        urlLayout = (RelativeLayout) root.findViewById(R.id.rl_url);
        deleteLayout = (LinearLayout) root.findViewById(R.id.ll_delete_message);

        Bundle bundle = getArguments();
        // getArguments must be non-null here; the bean arrives serialized under the key the list
        // fragment uses.
        message = (CloudGetMessageModel.MessageResponseBean) bundle.getSerializable("message");
        msgId = bundle.getString("msgId", "0");
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengUtils.logEvent(getContext(), "MESSAGE_CONTENT_PAGE_SHOW");
    }


    @Override
    protected void initData() {
        super.initData();
        functionRouter = new FunctionDispatcher(getContext());

        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_020"));


        messageTitleView.setText(message.getTitle());
        // Taken as a whole, this condition is true only when needJump is 0 and the URL is empty.
        // Only then is the content shown as plain text; every other case goes to the HTML branch.
        if (message.getNeedJump() == 0 && (message.getNeedJump() != 0 || TextUtils
                .isEmpty(message.getUrl()))) {
            contentView.setText(message.getContent());
        } else {
            if (!TextUtils.isEmpty(message.getContent())) {
                // The longer phrase is replaced first. If the order were reversed, the second
                // replacement would already have rewritten its two-character prefix, and the first
                // pattern would never match.
                message.setContent(message.getContent().replaceAll("积分抽奖", "幸运抽奖"));
                message.setContent(message.getContent().replaceAll("积分", "智慧果"));
            }
            String content = String.format("%s %s", message.getContent(), getString(R.string.click_to_view_details));

            // The overload of Html.fromHtml that takes a mode flag exists from API 24 (N). Older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentView.setText(Html.fromHtml(content));
            }
        }

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {

                // The line count is known only after layout, so the gravity is chosen in this
                // callback: left-aligned for wrapped text and centered for a single line.
                if (contentView.getLineCount() > 1) {
                    contentView.setGravity(Gravity.LEFT);
                } else {
                    contentView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                // The listener removes itself after the first pass, so the gravity is set once
                // rather than on every layout. This call requires API 16, which is why the
                // callback carries the RequiresApi annotation.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        String time = message.getTime();
        // 日期字符串先转换为时间戳，再统一格式化
        String strDate = DateUtils.formatTimestamp((DateUtils.isValidDateTime(time)
                ? DateUtils.parseTimestamp(time, "yyyy-MM-dd HH:mm") : time) + "000", "yyyy-MM-dd HH:mm");

        timeView.setText(strDate);

        titleView.setText("消息详情");
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        urlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needJump values 0 and 1 both open the URL, and an empty URL makes the tap do
                // nothing. A value of 2 routes by function id instead, and any other value is
                // ignored.
                switch (message.getNeedJump()) {
                    case 0:
                    case 1:
                        if (TextUtils.isEmpty(message.getUrl())) {
                            return;
                        }
                        switch (message.getSource()) {
                            case 1:
                                WebViewUtils2.openUrl(getActivity(), message.getUrl(), "示例社区");
                                break;
                            case 2:
                                WebViewUtils2.openUrl(getActivity(), message.getUrl(), "示例商城");
                                break;

                            // Source 6 sets the same reward type marker as the list fragment's
                            // direct-open path before loading the page.
                            case 6:
                                AppPreferences.getInstance().setRewardTypeId("fromMessage");
                                WebViewUtils2.openUrl(getActivity(), message.getUrl(), "K码特权");
                                break;

                            default:
                                WebViewUtils2.openUrl(getActivity(), message.getUrl(), "");
                                break;
                        }
                        break;
                    case 2:
                        functionRouter.dispatchWithFlag(message.getFuncId(), true);
                        // For these three function ids the hosting activity is finished after
                        // dispatch, so this page is not left underneath whatever the dispatcher
                        // opened.
                        if (message.getFuncId().equals("FUNC_5")
                                || message.getFuncId().equals("FUNC_7")
                                || message.getFuncId().equals("FUNC_8")) {
                            getActivity().finish();

                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void confirmDelete() {
        DialogManager.getInstance()
                .showConfirmDialogWithRange(getContext(), R.string.dialog_title, R.string.delete_message_tip,
                        com.quarinor.communitynative.R.string.sure, R.string.cancel, new
                                ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onConfirm() {
                                deleteMessage();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
    }

    /**
     * The store is chosen from the bean's isBroadcast flag. The delete result is not checked: the
     * event is posted and the page closes whether or not a row was removed.
     */
    private void deleteMessage() {
        List<Integer> ids = new ArrayList<>();
        ids.add(Integer.valueOf(msgId));
        if (message.isBroadcast()) {
            BroadcastMessageDao.getInstance()
                    .deleteMessages(ids, StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
        } else {
            MessageDao.getInstance()
                    .deleteMessages(ids, StringUtils2.encodeUserName(AppPreferences.getInstance().getCloudUsername()));
        }

        // 刷新UI
        EventBus.getDefault().post(new MessageChangedEvent());
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
        }
    }

}
