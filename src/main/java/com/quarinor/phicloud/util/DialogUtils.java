/*
 * Builds and shows the app's dialogs and its bottom popup list. The create methods return a
 * configured Dialog without showing it, and the caller shows and dismisses it. showConfirmDialog
 * and showCallDialog show at once and keep their dialog in the static dialog field, which
 * dismissDialog closes. showPopupList keeps its PopupWindow and view in static fields, dims the
 * activity while the popup is open and hands the list to any PopupListener set beforehand;
 * dismissPopupList closes that same popup.
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.adapter.PhoneNumberAdapter;
import com.quarinor.phicloud.adapter.PopupTextAdapter;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.TransferItem;

public class DialogUtils {
    /**
     * Holds the dialog last shown by showConfirmDialog or showCallDialog. Each call replaces it,
     * so dismissDialog only closes the most recent one.
     */
    private static Dialog dialog;
    public static PopupWindow popupWindow;
    private static View popupView;

    private static TextView messageView;

    /**
     * Kept across calls, so it must be set before showPopupList to be notified for that popup.
     */
    private static PopupListener popupListener;

    /**
     * showPopupList calls the ListView overload after the popup is shown; nothing in this class
     * calls the GridView overload.
     */
    public interface PopupListener {
        void onShow(ListView listView, PopupWindow popupWindow);

        void onShow(GridView gridView, PopupWindow popupWindow);
    }

    /**
     * The content is the inner layout_dialog view rather than the inflated root, stretched to
     * match parent; touching outside does not cancel it.
     */
    public static Dialog createProgressDialog(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.progress_bar, null);
        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.layout_dialog);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_tran);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    public static Dialog createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_progress, null);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(v);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    /**
     * Same as createLoadingDialog, but msg is written into the loading text view first.
     */
    public static Dialog createLoadingDialogWithMessage(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_progress, null);
        TextView tv = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        tv.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(v);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    /**
     * The layout is set straight on the window, and unlike the loading dialogs, touching outside
     * cancels it.
     */
    public static Dialog createLayoutDialog(Context context, int layoutResId) {
        Dialog dialog = new Dialog(context, R.style.my_dialog);
        dialog.getWindow().setContentView(layoutResId);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Both buttons share one listener, which has to tell them apart by view id. Nothing here
     * dismisses on click, so the listener or dismissDialog must close the dialog.
     */
    public static void showConfirmDialog(Context context, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        Window window = dialog.getWindow();
        window.setContentView(view);
        // TYPE_SYSTEM_ALERT is a system overlay window type, which needs the SYSTEM_ALERT_WINDOW
        // permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText("当前备份是否继续使用移动网络？");
        view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(listener);
        view.findViewById(R.id.dialog_ok_tv).setOnClickListener(listener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * sex picks which option is greyed: 1 greys tv1, 0 greys tv2, and any other value leaves both
     * alone. Both options share the listener, which tells them apart by view id.
     */
    public static Dialog createSexChooseDialog(Context context, int sex, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_sex, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv1.setOnClickListener(listener);
        tv2.setOnClickListener(listener);
        if (sex == 1) {
            tv1.setTextColor(BasePhiboxApp.getApplication().getResources().getColor(R.color.font_gray7));
        } else if (sex == 0) {
            tv2.setTextColor(BasePhiboxApp.getApplication().getResources().getColor(R.color.font_gray7));
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static Dialog createHeadImageDialog(Context context, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_head_image, null);
        view.findViewById(R.id.tv1).setOnClickListener(listener);
        view.findViewById(R.id.tv2).setOnClickListener(listener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Reuses the head-image layout and relabels its two options: delete the record only, or delete
     * the record and its file.
     */
    public static Dialog createDeleteRecordDialog(Context context, TransferItem transferItem, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_head_image, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        View line = view.findViewById(R.id.line2);
        tv1.setText("删除记录");
        tv2.setText("删除记录并删除文件");
        // File ids starting with WX/ or PV/ get only the record-only option, with the second
        // option and its divider hidden; getFileId must not return null.
        if (transferItem.getFileId().startsWith("WX/") || transferItem.getFileId().startsWith("PV/")) {
            tv2.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        tv1.setOnClickListener(listener);
        tv2.setOnClickListener(listener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Each call builds a new popup and overwrites popupWindow and popupView, so dismissPopupList
     * only reaches the latest one.
     */
    public static void showPopupList(final Activity activity, String[] nameArray, boolean isCancelSignVisible) {
        popupView = View.inflate(BasePhiboxApp.getApplication(), R.layout.view_popup, null);
        TextView cancelBtn = (TextView) popupView.findViewById(R.id.tv_cancel);
        if (isCancelSignVisible) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        // The true argument makes the popup focusable. The background drawable is set because
        // PopupWindow needs one before outside touches and the back key can dismiss it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();

        // Restores full opacity however the popup is closed, undoing the 0.7 dim applied after it
        // is shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
        ListView lsv_popup = (ListView) popupView.findViewById(R.id.lv_popup);
        lsv_popup.setAdapter(new PopupTextAdapter(activity, nameArray));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupList();
            }
        });

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // showAtLocation uses this view only for its window token; the popup itself is placed at
        // the bottom of the screen.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        View parentView = parent.getChildAt(0);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(activity, 0.7f);
        if (popupListener != null) {
            popupListener.onShow(lsv_popup, popupWindow);
        }
    }

    /**
     * popupWindow is null until showPopupList has run.
     */
    public static void dismissPopupList() {
        popupWindow.dismiss();
    }

    /**
     * An alpha of 1 is fully opaque; showPopupList passes 0.7 to dim the activity behind the
     * popup.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void setPopupListener(PopupListener listener) {
        popupListener = listener;
    }

    public static AlertDialog.Builder createAlertBuilder(Context context) {
        // API 11 and newer get the Holo Light dialog theme; older versions fall back to the plain
        // dialog theme.
        return new AlertDialog.Builder(new ContextThemeWrapper(context,
                Build.VERSION.SDK_INT >= 11 ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Dialog));
    }

    /**
     * Lists the contact's numbers. Tapping one opens the dialer with that number and closes the
     * dialog.
     */
    public static void showCallDialog(final Context context, final ContactInfoBean contact) {
        dialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_phone, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_call);
        listView.setAdapter(new PhoneNumberAdapter(context, contact.getPhoneList()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhoneList().get(position).number));
                // NEW_TASK is needed when context is not an Activity, since starting an activity
                // from another context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // Closes whatever the static field holds, which is this dialog unless another
                // showConfirmDialog or showCallDialog call has replaced it.
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
