/*
 * Edits two values of a SharedWiFiParasBean, an online time and its cost, on two MyScaleView
 * controls. The constructor inflates the layout against the Activity's decor view without
 * attaching it. It then loads each scale's minimum, maximum and current value from the bean and
 * wires the two buttons. Cancel only dismisses. Confirm dismisses, writes each scale's current
 * step back into the same bean and passes the bean to the callback. The back key and outside
 * touches are disabled, so only the buttons close it.
 */
package com.quarinor.zlapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.beans.SharedWiFiParasBean;
import com.quarinor.zlapp.presenter.view.SharedWifiParamsCallback;

/**
 * 拖动滑动条
 *
 */
public class SharedParasDialog extends Dialog {

    private SharedWiFiParasBean paras;
    private MyScaleView timeScale, priceScale;
    private SharedWifiParamsCallback callback;

    public SharedParasDialog(@NonNull Activity activity, @NonNull SharedWiFiParasBean paras,
                             SharedWifiParamsCallback callback) {
        super(activity, R.style.ZLDialog);
        this.paras = paras;
        this.callback = callback;
        // The decor view is passed as parent so the root's layout params resolve. With
        // attachToRoot false, the view is attached later by setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.shared_set_paras, (ViewGroup) activity.getWindow().getDecorView(), 
        		false);

        timeScale = (MyScaleView) view.findViewById(R.id.msv_time);
        priceScale = (MyScaleView) view.findViewById(R.id.msv_price);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        timeScale.setMinScale(paras.getOnline_time_min());
        timeScale.setMaxScale(paras.getOnline_time_max());
        timeScale.setCurrentValue(paras.getOnline_time());
        priceScale.setMinScale(paras.getOnline_time_cost_min());
        priceScale.setMaxScale(paras.getOnline_time_cost_max());
        priceScale.setCurrentValue(paras.getOnline_time_cost());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The bean passed in is changed in place, so the caller's object already holds the
                // new values when the callback runs.
                SharedParasDialog.this.paras.setOnline_time(timeScale
                        .getCurrentStep());
                SharedParasDialog.this.paras.setOnline_time_cost(priceScale
                        .getCurrentStep());
                // The callback is called without a null check, so a confirm requires a non-null
                // callback.
                SharedParasDialog.this.callback.onParamsLoaded(SharedParasDialog.this.paras);
            }
        });
        setContentView(view);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
}
