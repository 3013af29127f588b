/*
 * Shows the app's dialogs through one shared instance, keeping the latest dialog of each kind in a
 * field so that a new request can close the ones already open. Almost every show method follows
 * the same path: log the lock state when debug mode is on, return on a null context, stop if the
 * static locked flag is set, hide whichever of the four tracked dialogs is showing, then build,
 * configure and show a fresh dialog. A few methods set locked to true, so later ordinary requests
 * are dropped until setLocked(false) or a replacing method clears it. The popup methods pick the
 * first popup whose frequency rule allows it, preload its image, show it on the UI thread and
 * record the showing in PopupCache.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.quarinor.communitynative.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.advertising.CloudBindManager;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.database.PopupCache;
import com.quarinor.zlapp.models.GameCouponGetModel;
import com.quarinor.zlapp.models.bussiness.PopupListGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.AppInfoUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DateUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.WebViewUtils2;
import com.quarinor.zlapp.views.BindDialog;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.ConfirmSelectDialog;
import com.quarinor.zlapp.views.CouponSelectDialog;
import com.quarinor.zlapp.views.EditableDialog;
import com.quarinor.zlapp.views.InviteDialog;
import com.quarinor.zlapp.views.PopupDialog;
import com.quarinor.zlapp.views.PopupDialog2;
import com.quarinor.zlapp.views.TipDialog2;
import com.quarinor.zlapp.views.TipsDialog;

import java.util.List;

/**
 * Description : manage all popup dialogs
 */
public class DialogManager {
    /**
     * Created lazily by getInstance and only ever assigned there, so every caller shares the
     * dialog fields below.
     */
    private static DialogManager instance;
    private static final String TAG = "DialogManager";

    /**
     * Latest dialog of each kind. Each show method overwrites its field with the dialog it builds.
     * Only alertDialog, confirmDialog, messageDialog and titleDialog are read by
     * isAnyDialogShowing and dismissAllDialogs.
     */
    private BindDialog alertDialog;
    private ConfirmDialog2 confirmDialog;
    private TipDialog2 messageDialog;
    private EditableDialog titleDialog;

    /**
     * These four are stored but never checked by isAnyDialogShowing or dismissAllDialogs, so
     * showing another dialog through this manager leaves them on screen.
     */
    private TipsDialog progressDialog;
    private ConfirmSelectDialog bottomDialog;
    private InviteDialog alertStyleDialog;
    private CouponSelectDialog couponDialog;
    /**
     * Static, so one lock covers the whole process. While it is true the ordinary show methods do
     * nothing. The locking, replacing, bottom, app store, popup and coupon methods still show
     * their dialogs.
     */
    private static boolean locked = false;

    /**
     * Double-checked creation. The outer test skips the monitor once the instance exists. The
     * inner test stops a thread that waited on the monitor from building a second manager.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }

        return instance;
    }

    /**
     * This is the only way to clear the lock unconditionally. The replacing methods clear it only
     * when a tracked dialog was already showing.
     */
    public static void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    /**
     * Shows a tip dialog whose message is the string resource titleId. Despite the parameter name,
     * the id goes to setMessageRes and no title is set.
     */
    public void showMessageDialogById(Context context, int titleId,
                                      TipDialog2.ClickListener listener) {
        // Debug-only trace of the two states that can stop the dialog: the lock and a missing
        // context.
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:"
                    + (context == null));
        }

        // A null context is dropped silently, since no dialog can be built without one.
        if (context == null) {
            return;
        }
        // While locked the request is dropped, not queued, and the caller gets no signal that
        // nothing appeared.
        if (!locked) {
            // Hides whichever tracked dialog is open first, so at most one of the four is visible.
            // The hidden objects stay referenced until their fields are overwritten.
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            // A fresh TipDialog2 is built on each call instead of reusing the field, so texts and
            // the listener from the previous request never carry over.
            messageDialog = new TipDialog2(context);
            messageDialog.setMessageRes(titleId);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Same flow as showMessageDialogById, but the message is passed as a String through setMessage
     * instead of a resource id.
     */
    public void showMessageDialogByText(Context context, String title, TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            messageDialog = new TipDialog2(context);
            messageDialog.setMessage(title);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Same as showMessageDialogById, with the flag handed to setFlag before the message is set,
     * and without the debug log.
     */
    public void showFlaggedMessageDialog(Context context, boolean flag, int messageId,
                                         TipDialog2.ClickListener listener) {
        if (context != null) {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                messageDialog = new TipDialog2(context);
                messageDialog.setFlag(flag);
                messageDialog.setMessageRes(messageId);
                messageDialog.setClickListener(listener);
                messageDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToast(context, "isLocked is " + locked);
                }
            }
        }
    }

    /**
     * resId is the message and buttonId the button label, both as resources.
     */
    public void showMessageDialogWithTwoIds(Context context, int resId, int buttonId,
                                            TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }

        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            messageDialog = new TipDialog2(context);
            messageDialog.setMessageRes(resId);
            messageDialog.setButtonRes(buttonId);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }

    }

    /**
     * Flagged form of showMessageDialogWithTwoIds without the debug log. The null check wraps the
     * body instead of returning early, which has the same effect.
     */
    public void showMessageDialogFlaggedWithTwoIds(Context context, boolean flag, int titleId,
                                                   int buttonId, TipDialog2.ClickListener listener) {
        if (context != null) {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                messageDialog = new TipDialog2(context);
                messageDialog.setFlag(flag);
                messageDialog.setMessageRes(titleId);
                messageDialog.setButtonRes(buttonId);
                messageDialog.setClickListener(listener);
                messageDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToast(context, "isLocked is " + locked);
                }
            }
        }
    }

    /**
     * String message with a button label resource.
     */
    public void showMessageDialogTextWithId(Context context, String title, int buttonId, TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            messageDialog = new TipDialog2(context);
            messageDialog.setMessage(title);
            messageDialog.setButtonRes(buttonId);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }

    }

    /**
     * Takes a CharSequence and passes it to setMessageText rather than setMessage, so callers need
     * not turn it into a String first.
     */
    public void showMessageDialogCharSequence(Context context, CharSequence title, int buttonId, TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            messageDialog = new TipDialog2(context);
            messageDialog.setMessageText(title);
            messageDialog.setButtonRes(buttonId);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }

    }

    /**
     * Flagged form of showMessageDialogTextWithId without the debug log. The flag is applied
     * before the message and the button.
     */
    public void showMessageDialogFlaggedText(Context context, boolean flag, String title, int buttonId,
                                             TipDialog2.ClickListener listener) {
        if (context != null) {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                messageDialog = new TipDialog2(context);
                messageDialog.setFlag(flag);
                messageDialog.setMessage(title);
                messageDialog.setButtonRes(buttonId);
                messageDialog.setClickListener(listener);
                messageDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToast(context, "isLocked is " + locked);
                }
            }
        }
    }

    /**
     * The title comes from the resource titleId and the message from the String title, despite the
     * parameter names. The button label is also a resource.
     */
    public void showMessageDialogIdTextId(Context context, int titleId, String title, int buttonId,
                                          TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            messageDialog = new TipDialog2(context);
            messageDialog.setTitleRes(titleId);
            messageDialog.setMessage(title);
            messageDialog.setButtonRes(buttonId);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Builds a TipsDialog with two image resources, a text title and a message resource.
     * progressDialog is not among the dialogs hidden by dismissAllDialogs, so a TipsDialog opened
     * earlier stays up when another dialog is shown here.
     */
    public void showTipsDialog(Context context, int tipImg, int progressImg, String title, int messageId,
                               TipsDialog.TipsClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            progressDialog = new TipsDialog(context);
            progressDialog.setTipImageRes(tipImg);
            progressDialog.setProgressImageRes(progressImg);
            progressDialog.setTitleText(title);
            progressDialog.setMessageRes(messageId);
            progressDialog.setTipsClickCallback(listener);
            progressDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * title is a resource id and messageId is the message text, despite the names. tipImg adds an
     * image to the tip dialog.
     */
    public void showMessageDialogFull(Context context, int tipImg, int title, String messageId,
                                      int buttonId, TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            messageDialog = new TipDialog2(context);
            messageDialog.setTitleRes(title);
            messageDialog.setMessage(messageId);
            messageDialog.setImageRes(tipImg);
            messageDialog.setButtonRes(buttonId);
            messageDialog.setClickListener(listener);
            messageDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Replaces any showing dialog and locks the manager, unless the same message is already shown.
     */
    public void showConfirmDialogReplacing(Context context, int messageId, TipDialog2.ClickListener listener) {
        // This method ignores the lock, so the trace only shows whether a context arrived.
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            return;
        }
        // Duplicate guard. If the tracked message dialog already shows the text that messageId
        // resolves to, the call returns before anything is hidden or locked. For example, calling
        // twice with the same id leaves the first dialog and its listener in place, and the second
        // listener is dropped.
        if (messageDialog != null && messageDialog.isShowing()) {
            String alreadyShown = messageDialog.getMessage();
            // The string is resolved through the application's resources instead of the passed
            // context, so the comparison uses the same resources whatever context the caller
            // gives.
            if (alreadyShown.equals(ZLApplication.getInstance().getResources().getString(messageId))) {
                //重复
                return;
            }
        }
        // There is no lock test here: the dialog shows even while locked, hiding whatever tracked
        // dialog is open.
        if (isAnyDialogShowing()) {
            dismissAllDialogs();
        }
        // The lock is set before the dialog shows, so every ordinary show method is ignored until
        // setLocked(false) or a replacing method clears it.
        locked = true;
        messageDialog = new TipDialog2(context);
        messageDialog.setMessageRes(messageId);
        messageDialog.setClickListener(listener);
        messageDialog.show();
    }

    /**
     * Locking variant with a flag and no debug log. It sets locked before hiding the others rather
     * than after, which changes nothing because dismissAllDialogs does not read the flag.
     */
    public void showLockedMessageDialogFlagged(Context context, boolean flag, int title,
                                               TipDialog2.ClickListener listener) {
        if (context == null) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            String alreadyShown = messageDialog.getMessage();
            if (alreadyShown.equals(ZLApplication.getInstance().getResources().getString(title))) {
                //duplicated
                return;
            }
        }
        locked = true;
        if (isAnyDialogShowing()) {
            dismissAllDialogs();
        }
        messageDialog = new TipDialog2(context);
        messageDialog.setFlag(flag);
        messageDialog.setMessageRes(title);
        messageDialog.setClickListener(listener);
        messageDialog.show();
    }

    /**
     * Locking variant with a button label. The duplicate guard compares only the message text, so
     * a repeat call with the same message but another buttonId is still ignored.
     */
    public void showLockedMessageDialogWithTwoIds(Context context, int messageId, int buttonId,
                                                  TipDialog2.ClickListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            String alreadyShown = messageDialog.getMessage();
            if (alreadyShown.equals(ZLApplication.getInstance().getResources().getString(messageId))) {
                //duplicated
                return;
            }
        }

        if (isAnyDialogShowing()) {
            dismissAllDialogs();
        }
        locked = true;
        messageDialog = new TipDialog2(context);
        messageDialog.setMessageRes(messageId);
        messageDialog.setButtonRes(buttonId);
        messageDialog.setClickListener(listener);
        messageDialog.show();
    }

    /**
     * Flagged locking variant with a button label. It uses the same message-only duplicate guard
     * and sets the lock after hiding the others.
     */
    public void showLockedMessageDialogFlaggedWithTwoIds(Context context, boolean flag, int messageId,
                                                         int buttonId, TipDialog2.ClickListener listener) {
        if (context == null) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            String alreadyShown = messageDialog.getMessage();
            if (alreadyShown.equals(ZLApplication.getInstance().getResources().getString(messageId))) {
                //duplicated
                return;
            }
        }
        if (isAnyDialogShowing()) {
            dismissAllDialogs();
        }
        locked = true;
        messageDialog = new TipDialog2(context);
        messageDialog.setFlag(flag);
        messageDialog.setMessageRes(messageId);
        messageDialog.setButtonRes(buttonId);
        messageDialog.setClickListener(listener);
        messageDialog.show();
    }

    /**
     * Shows a BindDialog that carries only the listener. Any exception while building or showing
     * it is caught and only written to the file log, so the caller never sees it.
     */
    public void showAlertDialog(Context context,
                                BindDialog.BindDialogListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        try {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                alertDialog = new BindDialog(context);
                alertDialog.setBindDialogListener(listener);
                alertDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToast(context, "isLocked is " + locked);
                }
            }
        } catch (Exception e) {
            FileLogger.debug(TAG, e.toString());
        }
    }

    /**
     * Shows a BindDialog with a tips resource and zero window padding. Failures are caught and
     * logged, as in showAlertDialog.
     */
    public void showAlertDialogWithResId(Context context, int reason_res_id, int tips_res_id,
                                         BindDialog.BindDialogListener listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            return;
        }
        try {
            // Runs before the lock test, so the router is marked offline even when the lock keeps
            // the dialog from appearing.
            RouterSession.getInstance().setRouterOnline(false);
            if (locked) {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToast(context, "isLocked is " + locked);
                }
                return;
            }
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            alertDialog = new BindDialog(context);
            alertDialog.setTipsRes(tips_res_id);

            // Guarded because getWindow may return null. The zero decor padding lets the dialog
            // content reach the window edges.
            Window dialogWindow = alertDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);// 消除边距
            }
            alertDialog.setBindDialogListener(listener);
            alertDialog.show();
        } catch (Exception e) {
            FileLogger.debug(TAG, e.toString());
        }
    }

    /**
     * Confirm dialog with a message resource. A null context does not return early. It takes the
     * first branch, which builds no dialog.
     */
    public void showConfirmDialogById(Context context, int resId, ConfirmDialog2.ConfirmClickCallback listener) {

        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToastRes(context, R.string.context_null_pointer);
            }
        } else {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                // confirmDialog is rebuilt, so a callback set by an earlier confirm request is not
                // kept.
                confirmDialog = new ConfirmDialog2(context);
                confirmDialog.setMessageRes(resId);
                confirmDialog.setConfirmClickCallback(listener);
                confirmDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToastRes(context, com.quarinor.cloud.soho.router.R.string.dialog_is_lock);
                }
            }
        }
    }

    /**
     * Flagged form of showConfirmDialogById. The flag is applied before the message.
     */
    public void showFlaggedConfirmDialog(Context context, boolean flag, int resId,
                                         ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToastRes(context, R.string.context_null_pointer);
            }
        } else {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                confirmDialog = new ConfirmDialog2(context);
                confirmDialog.setFlag(flag);
                confirmDialog.setMessageRes(resId);
                confirmDialog.setConfirmClickCallback(listener);
                confirmDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToastRes(context, com.quarinor.cloud.soho.router.R.string.dialog_is_lock);
                }
            }
        }
    }

    /**
     * title and both button labels are resources, while messageId is the message text.
     */
    public void showConfirmDialogFull(Context context, int title, String messageId,
                                      int leftText, int rightText, ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            return;
        }

        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(title);
            confirmDialog.setMessage(messageId);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            // Only this method turns off cancel on touch outside, so a tap beside the dialog does
            // not close it.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }

    }

    /**
     * Ignores the lock. If a tracked dialog was open, it is hidden and the lock is cleared. If
     * nothing was showing, the lock stays as it was: with locked true and no dialog up, this
     * dialog still shows and the lock remains set.
     */
    public void showReplacingConfirmDialog(Context context, int resId, ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToastRes(context, R.string.context_null_pointer);
            }
        } else {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
                locked = false;
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setMessageRes(resId);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        }
    }

    /**
     * Resource title, resource message and two button labels. Unlike
     * showConfirmDialogReplacingRange, it respects the lock.
     */
    public void showConfirmDialogWithRange(Context context, int resId, int messageId,
                                           int leftText, int rightText, ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToastRes(context, R.string.context_null_pointer);
            }
        } else {
            if (!locked) {
                if (isAnyDialogShowing()) {
                    dismissAllDialogs();
                }
                confirmDialog = new ConfirmDialog2(context);
                confirmDialog.setTitle(resId);
                confirmDialog.setMessageRes(messageId);
                confirmDialog.setButtonRes(leftText, rightText);
                confirmDialog.setConfirmClickCallback(listener);
                confirmDialog.show();
            } else {
                if ("qa".equals("0HWM")) {
                    DeviceUtils.showToastRes(context, com.quarinor.cloud.soho.router.R.string.dialog_is_lock);
                }
            }

        }
    }

    /**
     * Replacing form of showConfirmDialogWithRange. It ignores the lock and clears it only when a
     * tracked dialog was showing.
     */
    public void showConfirmDialogReplacingRange(Context context, int resId, int messageId,
                                                int leftText, int rightText, ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToastRes(context, R.string.context_null_pointer);
            }
        } else {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
                locked = false;
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(resId);
            confirmDialog.setMessageRes(messageId);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        }
    }

    /**
     * Despite the name, this checks the lock and neither replaces a locked dialog nor clears the
     * lock. titleId is a resource and title is the message text.
     */
    public void showConfirmDialogReplacingTitle(Context context, int titleId, String title,
                                                int leftSelectText, int rightSelectText,
                                                ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(titleId);
            confirmDialog.setMessage(title);
            confirmDialog.setButtonRes(leftSelectText, rightSelectText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Like showConfirmDialogFull with a flag applied after the title and message. Cancel on touch
     * outside is left at the dialog's default.
     */
    public void showFlaggedConfirmDialogFull(Context context, boolean flag, int resId, String messageId,
                                             int leftText, int rightText, ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(resId);
            confirmDialog.setMessage(messageId);
            confirmDialog.setFlag(flag);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Title and message both come from resources. No button labels are set here.
     */
    public void showConfirmDialogWithTitle(Context context, int titleId, int messageId,
                                           ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }

        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(titleId);
            confirmDialog.setMessageRes(messageId);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }

    }

    /**
     * The trailing varargs lets callers leave out cancelability. Only flag[0] is read, so passing
     * false keeps the back key from cancelling the dialog, and passing nothing leaves the dialog's
     * own setting.
     */
    public void showConfirmDialogCancelable(Context context, int resId, ConfirmDialog2.ConfirmClickCallback listener,
                                            boolean... flag) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            // A caller can pass an explicit null array to the varargs, hence both tests.
            if (flag != null && flag.length > 0) {
                confirmDialog.setCancelable(flag[0]);
            }
            // The title is the fixed dialog_title resource, so the caller supplies only the
            // message.
            confirmDialog.setTitle(com.quarinor.cloud.soho.router.R.string.dialog_title);
            confirmDialog.setMessageRes(resId);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Fixed title with a message resource and two button labels.
     */
    public void showConfirmDialogDefaultTitle(Context context, int messageId, int leftText, int rightText,
                                              ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }

        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(com.quarinor.cloud.soho.router.R.string.dialog_title);
            confirmDialog.setMessageRes(messageId);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Flagged form of showConfirmDialogDefaultTitle without the debug log. The flag is set after
     * the title.
     */
    public void showFlaggedConfirmDialogDefaultTitle(Context context, boolean flag, int messageId, int leftText,
                                                     int rightText, ConfirmDialog2.ConfirmClickCallback listener) {
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(com.quarinor.cloud.soho.router.R.string.dialog_title);
            confirmDialog.setFlag(flag);
            confirmDialog.setMessageRes(messageId);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Fixed title with a String message and two button labels.
     */
    public void showConfirmDialogTextDefault(Context context, String messageText, int leftText, int rightText,
                                             ConfirmDialog2.ConfirmClickCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }

        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(com.quarinor.cloud.soho.router.R.string.dialog_title);
            confirmDialog.setMessage(messageText);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Flagged form of showConfirmDialogTextDefault without the debug log.
     */
    public void showFlaggedConfirmDialogTextDefault(Context context, boolean flag, String messageText, int leftText,
                                                    int rightText, ConfirmDialog2.ConfirmClickCallback listener) {
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            confirmDialog = new ConfirmDialog2(context);
            confirmDialog.setTitle(com.quarinor.cloud.soho.router.R.string.dialog_title);
            confirmDialog.setFlag(flag);
            confirmDialog.setMessage(messageText);
            confirmDialog.setButtonRes(leftText, rightText);
            confirmDialog.setConfirmClickCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Bottom dialog with a checkbox. It ignores the lock and, when a tracked dialog was open,
     * hides it and clears the lock. bottomDialog itself is not tracked, so later show requests do
     * not hide it.
     */
    public void showBottomDialog(Context context, int resId,
                                 ConfirmSelectDialog.ConfirmSelectCheckedCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToastRes(context, R.string.context_null_pointer);
            }
        } else {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
                locked = false;
            }
            bottomDialog = new ConfirmSelectDialog(context);
            bottomDialog.setMessageRes(resId);
            bottomDialog.setCheckedCallback(listener);
            bottomDialog.showCheckBox();
            bottomDialog.show();
        }
    }

    /**
     * Shows the family bind question with a checkbox, the fixed title, the bind message and two
     * fixed buttons, reporting through a checked callback.
     */
    public void showFamilyBindDialog(Context context,
                                     ConfirmDialog2.ConfirmCheckedCallback listener) {
        if (RouterSession.isDebugMode()) {
            FileLogger.debug(TAG, "isLocked:" + locked + "  context == null:" + (context == null));
        }
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            // Unlike the other methods, this reuses the existing confirmDialog when there is one
            // and builds a new one only when the field is null. Settings not overwritten below,
            // such as a flag from an earlier request, carry over.
            if (confirmDialog == null) {

                confirmDialog = new ConfirmDialog2(context);
            }
            confirmDialog.setTitle(com.quarinor.cloud.soho.router.R.string.dialog_title);
            confirmDialog.showCheckBox();
            confirmDialog.setMessageRes(com.quarinor.cloud.soho.router.R.string.family_list_bind);
            confirmDialog.setButtonRes(R.string.sure, com.quarinor.cloud.soho.router.R.string.not_bind_right_now);
            confirmDialog.setConfirmCheckedCallback(listener);
            confirmDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }

    }

    /**
     * Editable dialog with a resource title. message goes to setText.
     */
    public void showTitleDialog(Context context, int resId, String message,
                                EditableDialog.EditClickCallback listener) {
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            titleDialog = new EditableDialog(context);
            titleDialog.setTitle(resId);
            titleDialog.setText(message);
            titleDialog.setEditClickCallback(listener);
            titleDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }

        }
    }

    /**
     * Editable dialog with a resource title and two button labels. No text is set.
     */
    public void showTitleDialogWithButtons(Context context, int resId, int leftText, int rightText,
                                           EditableDialog.EditClickCallback listener) {
        if (context == null) {
            return;
        }
        if (!locked) {
            if (isAnyDialogShowing()) {
                dismissAllDialogs();
            }
            titleDialog = new EditableDialog(context);
            titleDialog.setTitle(resId);
            titleDialog.setButtonRes(rightText, leftText);
            titleDialog.setEditClickCallback(listener);
            titleDialog.show();
        } else {
            if ("qa".equals("0HWM")) {
                DeviceUtils.showToast(context, "isLocked is " + locked);
            }
        }
    }

    /**
     * Shows the invite dialog at most once per preference setting. It ignores the lock, does not
     * hide other dialogs, and stays away while a BindDialog is on screen.
     */
    public void showAppStoreDialog(final Context context) {
        if (context == null) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        // All three conditions must hold: the preference asks for the invite, the K-code page is
        // not open (it marks the session busy until it is destroyed), and the bind dialog has not
        // been shown.
        if (AppPreferences.getInstance().isShowKcode() && !RouterSession.getInstance().isBusy()
                && !CloudBindManager.bindDialogShown) {
            alertStyleDialog = new InviteDialog(context, com.quarinor.cloud.soho.router.R.style.AlertDialogKcode);
            // Getting the offer opens a web page through WebViewUtils2 with the context captured
            // by the callback.
            alertStyleDialog.setInviteClickCallback(new InviteDialog.InviteClickCallback() {
                @Override
                public void onGet() {
                    WebViewUtils2.openUrl(context, "https://files.example/apph5/list.html", "K码特权");
                }
            });
            alertStyleDialog.show();
            // The preference is cleared right after showing, so later calls find it false and do
            // nothing until something sets it again.
            AppPreferences.getInstance().setShowKcode(false);
        }
    }

    /**
     * Walks the list in order and acts only on the first popup that shouldShowPopup accepts. The
     * return stops the loop, so later popups are never tested and never trigger its updating side
     * effect. popups must be non-null, and context must be a FragmentActivity for the cast below.
     * If no popup qualifies, nothing is shown or saved.
     */
    public void showPopupsFromList(final Context context, final List<PopupListGetModel.ResponseBean> popups, final String routeType, final String routeVersion, final String appVersion, final String updateTimeStamp) {
        for (int i = 0; i < popups.size(); i++) {
            final PopupListGetModel.ResponseBean popup = popups.get(i);
            if (shouldShowPopup(popup)) {
                // only the first matching popup is shown
                Log.d("popup:", "show one " + popup.toString());
                // Preloads the icon at 245 by 120 dp, converted to pixels, before any dialog is
                // built, so the popup appears only after its image has loaded.
                ImageLoader2.preloadImage(context, popup.getPopIconUrl(), DeviceUtils.dpToPx(context, 245.0F),
                        DeviceUtils.dpToPx(context, 120.0F), new ImageLoader2.ResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                // The loader's callback is not assumed to run on the main thread,
                                // so the dialog work is posted there through the activity.
                                if(success){
                                    ((FragmentActivity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Template 1 uses PopupDialog2 and template 0 uses
                                            // PopupDialog. Any other value shows nothing but still
                                            // records the show time below.
                                            if (popup.getShowTemplate() == 1) {
                                                new PopupDialog2(context, popup).show();
                                            } else if (popup.getShowTemplate() == 0) {
                                                new PopupDialog(context, popup).show();
                                            }

                                            // popup is the same object held in popups, so setting
                                            // its time here changes the list handed to the cache
                                            // on the next line.
                                            popup.setLastShowTime(DateUtils.getCurrentDate());
                                            // Saves the whole list with the route type, versions
                                            // and timestamp, so the cache holds the new show time
                                            // that frequency types 1 and 2 test later.
                                            PopupCache.getInstance().onPopupsLoaded(popups, routeType, routeVersion, appVersion, updateTimeStamp);
                                        }
                                    });
                                }else {
                                    // After a failed image load the list is still saved, but the
                                    // popup keeps its old show time, so it stays eligible on the
                                    // next pass.
                                    PopupCache.getInstance().onPopupsLoaded(popups, routeType, routeVersion, appVersion,updateTimeStamp);
                                }
                            }
                        });
                return;
            }
        }
    }
    /**
     * A null response means showing from the cache. A non-null response goes to showPopupsFromList
     * with the fields it carries.
     */
    public void showPopups(final Context context,PopupListGetModel.Response response) {
        if (response == null) {
            // no response: read the popups from the cache
            String model = "";
            String sw_version = "";
            String app_version = AppInfoUtils.getVersionName(ZLApplication.getInstance());

            // Router info may be absent, in which case the model and software version keep their
            // initial values as cache keys.
            SettingRouterInfoGetModel.ResponseBean routerInfoGetModel = RouterSession.getInstance().getRouterInfo();
            if (routerInfoGetModel != null) {
                model = routerInfoGetModel.getMODEL();
                sw_version = routerInfoGetModel.getSWVER();
            }
            Log.d("popup:", "show popup dialog" + model + sw_version);
            // The cache lookup is keyed by router model, router software version and app version.
            final List<PopupListGetModel.ResponseBean> popups = PopupCache.getInstance().getPopups(model, sw_version, app_version);
            // Same first-match walk as showPopupsFromList. Here the show is recorded per popup
            // through onPopupAction with its id and the current date, and a failed image load
            // records nothing.
            for (int i=0;i<popups.size();i++) {
                final PopupListGetModel.ResponseBean popup = popups.get(i);
                if (shouldShowPopup(popup)) {
                    Log.d("popup:", "show one " + popup.toString());
                    ImageLoader2.preloadImage(context, popup.getPopIconUrl(), DeviceUtils.dpToPx(context, 245.0F),
                            DeviceUtils.dpToPx(context, 120.0F), new ImageLoader2.ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if(success){
                                        ((FragmentActivity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (popup.getShowTemplate() == 1) {
                                                    new PopupDialog2(context, popup).show();
                                                } else if (popup.getShowTemplate() == 0) {
                                                    new PopupDialog(context, popup).show();
                                                }
                                                // Recorded after the template choice, so a template
                                                // other than 0 or 1 is logged as shown although no
                                                // dialog appeared.
                                                PopupCache.getInstance().onPopupAction(popup.getId(),DateUtils.getCurrentDate());
                                            }
                                        });
                                    }
                                }
                            });
                    return;
                }
            }
        }else {
            showPopupsFromList(context,response.getPopupsList(),response.getRouteType(),response.getRouteVersion(),response.getAppVersion(),response.getUpdateTimeStamp());
        }
    }

    /**
     * Coupon picker for a price and a ticket list. It ignores the lock and hides nothing.
     * couponDialog is not tracked, so other show methods leave it open.
     */
    public void showCouponDialog(Context context, String price,
                                 List<GameCouponGetModel.GameCouponInfo> ticketList,
                                 CouponSelectDialog.OnCloseListener onCloseListener,
                                 CouponSelectDialog.OnCouponSelectedListener onCouponSelectedListener) {
        if (context != null) {
            couponDialog = new CouponSelectDialog(context, ticketList);
            // Each setter returns an object that takes the next call, so configuration and show
            // run as one chained statement.
            couponDialog.setPrice(price)
                    .setOnCloseListener(onCloseListener)
                    .setOnCouponSelectedListener(onCouponSelectedListener)
                    .show();
        }
    }

    /**
     * Unknown frequency types fall through to false. For type 1, a last show time that is null or
     * empty gives true, since TextUtils.isEmpty accepts both; once a time is recorded, the result
     * is false. Type 2 passes the last time and the interval to DateUtils.isAtLeastDaysOld.
     */
    public boolean shouldShowPopup(PopupListGetModel.ResponseBean popup) {
        boolean shoot = false;
        // 0: always, 1: only if never shown, 2: once the interval has passed
        switch (popup.getPopFrequencyType()) {
            case 0:
                shoot = true;
                break;
            case 1:
                shoot = TextUtils.isEmpty(popup.getLastShowTime());
                break;
            case 2:
                shoot = DateUtils.isAtLeastDaysOld(popup.getLastShowTime(), popup.getPopFrequencyInterval());
                break;
            default:
                break;
        }
        // Side effect: every accepted popup marks the router session as updating, even if its
        // image later fails to load and nothing is shown.
        if (shoot) {
            RouterSession.getInstance().setUpdating(true);
        }
        return shoot;
    }

    /**
     * Covers only the four tracked fields, so a TipsDialog, bottom, invite or coupon dialog on
     * screen does not count.
     */
    public boolean isAnyDialogShowing() {
        return (alertDialog != null && alertDialog.isShowing())
                || (confirmDialog != null && confirmDialog.isShowing())
                || (messageDialog != null && messageDialog.isShowing())
                || (titleDialog != null && titleDialog.isShowing());
    }

    /**
     * Only visible dialogs are touched. The fields keep their references, so isShowing turns false
     * afterwards while the old objects stay held until replaced.
     */
    private void dismissAllDialogs() {
        // hides rather than dismisses the dialogs
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.hide();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.hide();

        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.hide();

        }
        if (titleDialog != null && titleDialog.isShowing()) {
            titleDialog.hide();

        }
    }

    /**
     * Reports only the dialog currently held in messageDialog.
     */
    public boolean isMessageDialogShowing(Context context) {
        return messageDialog != null && messageDialog.isShowing();
    }

    /**
     * Reports only the dialog currently held in confirmDialog, including one reused by
     * showFamilyBindDialog.
     */
    public boolean isConfirmDialogShowing(Context context) {
        return confirmDialog != null && confirmDialog.isShowing();
    }

    /**
     * Tracks the invite dialog from showAppStoreDialog, which isAnyDialogShowing does not look at.
     */
    public boolean isAlertStyleDialogShowing() {
        return alertStyleDialog != null && alertStyleDialog.isShowing();
    }

    /**
     * Closes the open dialogs, if any, and tells whether there were some.
     */
    public boolean dismissIfShowing(Context context) {
        // Uses the same four-field test, so untracked dialogs neither change the result nor get
        // closed, and the lock is left as it is.
        if (!isAnyDialogShowing()) {
            return false;
        }
        dismissAllDialogs();
        return true;
    }
}
