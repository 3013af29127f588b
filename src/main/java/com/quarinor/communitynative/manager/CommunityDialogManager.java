/*
 * Keeps one process-wide manager that puts up the community screens' tip, confirm and offer-reward
 * dialogs, one at a time. Each show method first returns early on a null context or while the
 * static lock is set. It then hides whichever stored confirm or tip dialog is showing, builds a
 * fresh dialog, fills in its text and listener, and shows it. The newest dialog of each kind is
 * kept in a field so that hasDialogShowing and hideDialog can find it on the next call. The lock
 * tip methods set the lock themselves, and after that only they can show anything until
 * setLocked(false) is called.
 */
package com.quarinor.communitynative.manager;

import android.content.Context;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.views.ConfirmDialog;
import com.quarinor.communitynative.views.OfferRewardDialog;
import com.quarinor.communitynative.views.TipDialog;

public class CommunityDialogManager {

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static CommunityDialogManager mDialogManager;
    /**
     * Static, so one lock holds for all callers. It is set by setLocked and by both lock tip
     * methods, and every other show method checks it.
     */
    private static boolean isLocked = false;
    /**
     * Most recent dialog of each kind, replaced on every show call; only these references are
     * looked at when deciding what to hide.
     */
    private ConfirmDialog mConfirmDialog;
    private TipDialog mTipDialog;
    private OfferRewardDialog mOfferRewardDialog;

    /**
     * Creates the instance on the first call. The null check is repeated inside the class lock so
     * two threads that both pass the outer check still create it only once.
     */
    public static CommunityDialogManager getInstance() {
        if (mDialogManager == null) {
            synchronized (CommunityDialogManager.class) {
                if (mDialogManager == null) {
                    mDialogManager = new CommunityDialogManager();
                }
            }
        }
        return mDialogManager;
    }

    // While locked, only the lock tip dialogs can be shown
    public static void setLocked(boolean isLocked) {
        // Passing false is the only way in this class to release the lock that showLockTipDialog
        // sets.
        CommunityDialogManager.isLocked = isLocked;
    }

    /**
     * Tip with only a content string resource; the button label is left unset here.
     */
    public void showTipDialog(Context context, int text,
            TipDialog.OnTipButtonClickListener onTipButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        // Hiding first keeps at most one stored confirm or tip dialog on screen; the offer-reward
        // dialog is not part of this check.
        if (hasDialogShowing()) {
            hideDialog();
        }
        mTipDialog = new TipDialog(context);
        mTipDialog.setContentText(text);
        mTipDialog.setOnTipButtonClickListener(onTipButtonClickListener);
        mTipDialog.show();
    }

    /**
     * Same as the text-only tip, but the button label is also set from a string resource.
     */
    public void showTipDialog(Context context, int text, int buttonText,
            TipDialog.OnTipButtonClickListener onTipButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mTipDialog = new TipDialog(context);
        mTipDialog.setContentText(text);
        mTipDialog.setButtonText(buttonText);
        mTipDialog.setOnTipButtonClickListener(onTipButtonClickListener);
        mTipDialog.show();
    }

    /**
     * Styled tip with a title, a theme passed to the constructor and a text color. The dialog
     * lives only in a local, so mTipDialog still points at any earlier tip, and later
     * hasDialogShowing, hideDialog and isTipDialogShowing calls do not see this one.
     */
    public void showTipDialog(Context context, int title, int content, int buttonText, int themeRes,
            int colorRes, TipDialog.OnTipButtonClickListener onTipButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        TipDialog tipDialog = new TipDialog(context, themeRes);
        tipDialog.setTitle(title);
        tipDialog.setContentText(content);
        tipDialog.setButtonText(buttonText);
        tipDialog.setOnTipButtonClickListener(onTipButtonClickListener);
        // Only this variant calls showTitle; the other tip methods never do.
        tipDialog.showTitle();
        tipDialog.setTextColor(colorRes);
        tipDialog.show();
    }

    /**
     * Takes the content as a ready string instead of a resource id, for text built at run time.
     */
    public void showTipDialog(Context context, String content, int confirm,
            TipDialog.OnTipButtonClickListener onTipButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mTipDialog = new TipDialog(context);
        mTipDialog.setContentText(content);
        mTipDialog.setButtonText(confirm);
        mTipDialog.setOnTipButtonClickListener(onTipButtonClickListener);
        mTipDialog.show();
    }

    /**
     * Shows a tip and turns the lock on. This method does not check isLocked, so it still works
     * while the lock is set. From this call on, every non-lock show method returns without showing
     * anything.
     */
    public void showLockTipDialog(Context context, int text,
            TipDialog.OnTipButtonClickListener onTipButtonClickListener) {
        // Skips a repeat. If the stored tip is showing and its text equals the string resolved
        // from this resource id, the call returns at once. A second call with the same id while
        // the first tip is still up therefore changes nothing.
        if (context == null || (mTipDialog != null && mTipDialog.isShowing() && mTipDialog
                .getContentText().equals(context.getResources().getString(text)))) {
            return;
        }
        // The lock is set before the old dialog is hidden, so it already applies to any show call
        // made from here on.
        isLocked = true;
        if (hasDialogShowing()) {
            hideDialog();
        }
        mTipDialog = new TipDialog(context);
        mTipDialog.setContentText(text);
        mTipDialog.setOnTipButtonClickListener(onTipButtonClickListener);
        mTipDialog.show();
    }

    /**
     * Lock variant that also sets the button label; its repeat check and lock behaviour match the
     * two-argument form.
     */
    public void showLockTipDialog(Context context, int text, int buttonText,
            TipDialog.OnTipButtonClickListener onTipButtonClickListener) {
        if (context == null || (mTipDialog != null && mTipDialog.isShowing() && mTipDialog
                .getContentText().equals(context.getResources().getString(text)))) {
            return;
        }
        isLocked = true;
        if (hasDialogShowing()) {
            hideDialog();
        }
        mTipDialog = new TipDialog(context);
        mTipDialog.setContentText(text);
        mTipDialog.setButtonText(buttonText);
        mTipDialog.setOnTipButtonClickListener(onTipButtonClickListener);
        mTipDialog.show();
    }

    /**
     * Confirm without a title: hideTitleView removes the title area, and only the content text is
     * set.
     */
    public void showConfirmDialog(Context context, int text,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.hideTitleView();
        mConfirmDialog.setContentText(text);
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Untitled confirm whose two buttons get colors from color resource ids. Each id is resolved
     * through CommonUtils.getColor, and setCancelButtonColor receives the cancel color first and
     * the confirm color second.
     */
    public void showConfirmDialogWithOrangeButton(Context context,
            int text, int cancelColorRes, int confirmColorRes,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.hideTitleView();
        mConfirmDialog.setContentText(text);
        mConfirmDialog.setCancelButtonColor(CommonUtils.getColor(cancelColorRes),
                CommonUtils.getColor(confirmColorRes));
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Titled confirm whose title, content and both button labels are string resource ids;
     * setButtonText takes the cancel label first.
     */
    public void showConfirmDialog(Context context, int title, int content, int cancel, int confirm,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setTitle(title);
        mConfirmDialog.setContentText(content);
        mConfirmDialog.setButtonText(cancel, confirm);
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Same as the previous variant, but the content is a plain string.
     */
    public void showConfirmDialog(Context context, int title, String content, int cancel,
            int confirm,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setTitle(title);
        mConfirmDialog.setContentText(content);
        mConfirmDialog.setButtonText(cancel, confirm);
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Titled confirm that leaves both button labels unset.
     */
    public void showConfirmDialog(Context context, int title, int content,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setTitle(title);
        mConfirmDialog.setContentText(content);
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Uses only the first cancelable flag. Passing false makes the dialog non-cancelable. Passing
     * no flag skips setCancelable entirely. The title is always R.string.dialog_title.
     */
    public void showConfirmDialog(Context context, int editText,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener,
            boolean... cancelable) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        if (cancelable != null && cancelable.length > 0) {
            mConfirmDialog.setCancelable(cancelable[0]);
        }
        mConfirmDialog.setTitle(R.string.dialog_title);
        mConfirmDialog.setContentText(editText);
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Uses the same fixed title as the varargs variant and adds custom labels; cacnel is the
     * cancel label.
     */
    public void showConfirmDialog(Context context, int editText, int cacnel, int confirm,
            ConfirmDialog.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setTitle(R.string.dialog_title);
        mConfirmDialog.setContentText(editText);
        mConfirmDialog.setButtonText(cacnel, confirm);
        mConfirmDialog.setOnConfirmButtonClickListener(onConfirmButtonClickListener);
        mConfirmDialog.show();
    }

    /**
     * Shows points as decimal text, so 50 becomes "50". The dialog is stored in
     * mOfferRewardDialog, but hasDialogShowing and hideDialog never read that field, so later show
     * calls do not hide it.
     */
    public void showOfferRewardDialog(Context context, final int points,
            OfferRewardDialog.OnOfferRewardClickListener rewardButtonClickListener) {
        if (context == null || isLocked) {
            return;
        }
        if (hasDialogShowing()) {
            hideDialog();
        }
        mOfferRewardDialog = new OfferRewardDialog(context);
        mOfferRewardDialog.setOnOfferRewardClickListener(rewardButtonClickListener);
        mOfferRewardDialog.setHintContent(String.valueOf(points));
        mOfferRewardDialog.show();
    }

    /**
     * True when the stored confirm or stored tip dialog is up; the null checks cover the time
     * before either has been created.
     */
    private boolean hasDialogShowing() {
        return (mConfirmDialog != null && mConfirmDialog.isShowing()) || (mTipDialog != null
                && mTipDialog.isShowing());
    }

    /**
     * Checks both stored dialogs on their own, so if both are showing, both are hidden.
     */
    private void hideDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.hide();
        }
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.hide();
        }
    }

    /**
     * Looks only at the dialog stored in mTipDialog; the context argument is not read.
     */
    public boolean isTipDialogShowing(Context mContext) {
        return mTipDialog != null && mTipDialog.isShowing();
    }
}
