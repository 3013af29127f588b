package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

/**
 * Dialog meant to be built through AppUpdateBuilder. The constructors only pass through to Dialog.
 */
public class AppUpdateDialog extends Dialog {

    public AppUpdateDialog(Context context) {
        super(context);
    }

    public AppUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public AppUpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Any field left null hides or skips its part of the layout in create(). Setters can be called
     * in any order or repeated, and the last value wins.
     */
    public static class AppUpdateBuilder {
        private Context context;
        private String title;
        private String content;
        private String updateTime;
        private View customContent;
        private Drawable icon;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private String thirdText;
        private DialogInterface.OnClickListener thirdListener;
        private View extraView;

        public AppUpdateBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title the String to use for the dialog title
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title the resource to use for the dialog title
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setTitleRes(int title) {
            // getText returns a CharSequence, and the String cast holds only for resources without
            // styling spans. The same holds for every other *Res setter here.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message the String to use for the dialog message
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setContent(String message) {
            this.content = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message the resource to use for the dialog message
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setContentRes(int message) {
            this.content = (String) context.getText(message);
            return this;
        }

        /**
         * Set the update time
         *
         * @param updateTime the update time text
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        /**
         * Set the Dialog icon from drawable
         *
         * @param icon the drawable to use as the icon
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Set the Dialog icon from resource
         *
         * @param iconRes the resource id of the drawable to use as the icon
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setIconRes(int iconRes) {
            this.icon = context.getResources().getDrawable(iconRes);
            return this;
        }

        /**
         * set the custom view for this dialog
         *
         * @param customContent the view to set or none
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setCustomContent(View customContent) {
            this.customContent = customContent;
            return this;
        }

        /**
         * Set a listener to be invoked when positive button of the dialog is pressed.
         *
         * @param text The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when positive button of the dialog is pressed.
         *
         * @param textId The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when negative button of the dialog is pressed.
         *
         * @param textId The resource id of the text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when negative button of the dialog is pressed.
         *
         * @param text The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when third button of the dialog is pressed.
         *
         * @param textId The resource id of the text to display for the third button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setThirdButtonRes(int textId, DialogInterface.OnClickListener listener) {
            this.thirdText = (String) context.getText(textId);
            this.thirdListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when third button of the dialog is pressed.
         *
         * @param text The text to display for the third button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         *
         * @return dialog builder
         */
        public AppUpdateBuilder setThirdButton(String text, DialogInterface.OnClickListener listener) {
            this.thirdText = text;
            this.thirdListener = listener;
            return this;
        }

        /**
         * Inflated with a null root because the view has no parent yet. Its layout params come
         * from addContentView.
         */
        @SuppressLint("InflateParams")
        public AppUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppUpdateDialog dialog = new AppUpdateDialog(context, R.style.AlertDialogAppUpdate);
            View layout = inflater.inflate(R.layout.dialog_app_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title != null) {
                ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            } else {
                // if no title
                ((TextView) layout.findViewById(R.id.dialog_title)).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.dialog_confirm_tv)).setText(positiveText);
                // A button with text but no listener stays visible with no click handler, so
                // tapping it neither reports nor dismisses.
                if (positiveListener != null) {
                    ((LinearLayout) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs before dismiss, so it can still read the dialog's
                            // views.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                ((LinearLayout) layout.findViewById(R.id.positiveButton)).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.dialog_cancel_tv)).setText(negativeText);
                if (negativeListener != null) {
                    ((LinearLayout) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                ((LinearLayout) layout.findViewById(R.id.negativeButton)).setVisibility(View.GONE);
            }
            // set the third button
            if (thirdText != null) {
                ((TextView) layout.findViewById(R.id.dialog_third_tv)).setText(thirdText);
                // The divider is made visible only when a third button is configured.
                layout.findViewById(R.id.third_divide_line).setVisibility(View.VISIBLE);
                if (thirdListener != null) {
                    ((LinearLayout) layout.findViewById(R.id.thirdButton)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The third button reports BUTTON_NEGATIVE, so a listener shared with
                            // the negative button cannot tell the two apart by the which argument.
                            thirdListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no third button just set the visibility to GONE
                ((LinearLayout) layout.findViewById(R.id.thirdButton)).setVisibility(View.GONE);
            }
            // set the content icon
            if (icon != null) {
                // With no icon, the image view keeps whatever the layout gives it.
                layout.findViewById(R.id.dialog_content_img).setBackgroundDrawable(icon);
            }
            // set the content message
            if (content != null) {
                ((TextView) layout.findViewById(R.id.dialog_content_text)).setText(content);
            } else if (customContent != null) {
                ((ViewGroup) layout.findViewById(R.id.content)).removeAllViews();
                // Reached only when content is null, so plain text wins over a custom view. The
                // custom view replaces every child of R.id.content, at full width with zero
                // margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                ((ViewGroup) layout.findViewById(R.id.content)).setLayoutParams(params);
                ((ViewGroup) layout.findViewById(R.id.content)).addView(customContent, params);
            }

            // set the update time
            if (updateTime != null) {
                // The update-time view is made visible only when a time was set.
                TextView updateTimeTV = (TextView) layout.findViewById(R.id.dialog_content_update_time);
                updateTimeTV.setVisibility(View.VISIBLE);
                updateTimeTV.setText(updateTime);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
