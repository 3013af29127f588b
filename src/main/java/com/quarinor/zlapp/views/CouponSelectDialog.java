/*
 * Bottom sheet listing game coupons: tapping one makes it the only selected coupon, refreshes the
 * list, reports the position and closes the dialog 100 ms later. The close text clears every
 * selection and notifies the close listener. The list passed to the constructor is kept by
 * reference, so selection flags set here are seen by the caller. Views are built in onCreate, so
 * setPrice must be called before the first show for its title to appear.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.GameTrialCouponAdapter;
import com.quarinor.zlapp.models.GameCouponGetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏加速优惠卷选择弹框
 */

public class CouponSelectDialog extends Dialog implements GameTrialCouponAdapter.OnCouponClickListener {

    private TextView titleView;
    private RestraintHeightListView listView;
    private TextView closeView;

    /**
     * Constructors that take no list leave this empty, so the adapter and loops see no coupons.
     */
    private List<GameCouponGetModel.GameCouponInfo> coupons = new ArrayList<>();
    private GameTrialCouponAdapter adapter;
    private String title;
    private OnCouponSelectedListener itemClickListener;
    private OnCloseListener closeListener;

    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CouponSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CouponSelectDialog(@NonNull Context context, List<GameCouponGetModel.GameCouponInfo> coupons) {
        super(context, R.style.ZLDialog);
        this.coupons = coupons;
    }

    protected CouponSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkbox);

        Window window = getWindow();
        assert window != null;
        // A transparent window background, full width, bottom gravity and half dimming make the
        // layout appear as a sheet over a darkened screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.dimAmount = 0.5f;
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * Sets the title text, which initViews reads only once when the dialog is created.
     */
    public CouponSelectDialog setPrice(String title) {
        this.title = title;
        return this;
    }

    public CouponSelectDialog setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
        return this;
    }

    public CouponSelectDialog setOnCouponSelectedListener(OnCouponSelectedListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (RestraintHeightListView) findViewById(R.id.lv_item);
        closeView = (TextView) findViewById(R.id.tv_close);

        titleView.setText(title);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Clears every flag so the shared coupons carry no selection after closing.
                for (GameCouponGetModel.GameCouponInfo coupon : coupons) {
                    coupon.setSelected(false);
                }

                // setOnCloseListener must have been called, since the listener is used without a
                // null check.
                closeListener.onClose(v);
            }
        });

        adapter = new GameTrialCouponAdapter(getContext(), coupons, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCouponClick(View button, final int position) {
        // Clearing all flags before setting one keeps at most one coupon selected; position must
        // be a valid index into coupons.
        for (GameCouponGetModel.GameCouponInfo coupon : coupons) {
            coupon.setSelected(false);
        }

        coupons.get(position).setSelected(true);

        adapter.notifyDataSetChanged();

        // After the list refresh the dialog stays open for 100 ms, then the runnable marks the
        // same coupon again and dismisses.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                coupons.get(position).setSelected(true);
                dismiss();
            }
        }, 100);

        // The selection is reported right away, before the delayed dismiss, and the listener must
        // have been set.
        itemClickListener.onCouponSelected(button, position);

    }

    public interface OnCouponSelectedListener {
        void onCouponSelected(View view, int position);
    }

    public interface OnCloseListener {
        void onClose(View view);
    }
}
