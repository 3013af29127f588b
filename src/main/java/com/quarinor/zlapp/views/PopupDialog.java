/*
 * Popup driven by a PopupListGetModel response bean: construction stores the bean, and onCreate
 * logs a show event, styles the window and fills the views from it. The action button logs a
 * click, dismisses and then routes through FunctionDispatcher either to a URL target or to a
 * function id, writing values to RouterSession first. The close icon logs a cancel and dismisses.
 * Views and the dispatcher exist only after onCreate, which the platform runs on first show.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.advertising.FunctionDispatcher;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.bussiness.PopupListGetModel;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.HashMap;

public class PopupDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private FunctionDispatcher navigator;
    private PopupListGetModel.ResponseBean popupBean;
    private LinearLayout rootLayout;
    private TextView title;
    private TextView content;
    private Button button;
    private ImageView icon;
    private ImageView close;

    /**
     * Only stores its arguments; the layout and views are built later in onCreate.
     */
    public PopupDialog(Context context, PopupListGetModel.ResponseBean popupBean) {
        super(context);
        this.context = context;
        this.popupBean = popupBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> map = new HashMap<>();
        map.put("popId", this.popupBean.getPopId());
        // Logs the show event keyed by popId once per creation, before the window is set up.
        UMengUtils.logEvent(this.context, "POPUP_SHOW", map);
        // Must come before setContentView, as Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_function_popup_dialog);
        Window window = this.getWindow();
        // Transparent window background with a 50% dim behind, full width and centred; back key
        // and outside taps cannot cancel it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        this.rootLayout = (LinearLayout) findViewById(R.id.ll_popup);
        // This id and the title id come from the com.selleria.photo R class. The layout must declare
        // views under those ids.
        this.icon = (ImageView) this.findViewById(com.selleria.photo.R.id.image);
        // Runs after rootLayout and icon are found and before the image loads, since it resizes
        // both.
        adjustSize();
        ImageLoader2.loadImageWithListener(this.context, this.popupBean.getPopIconUrl(), this.icon, -1, new RequestListener() {

            // On failure the same URL is retried through plain loadImage; returning false leaves
            // Glide's normal failure handling in place.
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                ImageLoader2.loadImage(context, popupBean.getPopIconUrl(), icon);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean
                    isFirstResource) {
                return false;
            }
        });
        this.title = (TextView) this.findViewById(com.selleria.photo.R.id.title);
        this.title.setText(this.popupBean.getTitle());
        this.content = (TextView) this.findViewById(R.id.content);
        this.content.setText(this.popupBean.getContent());
        this.button = (Button) this.findViewById(R.id.button);
        this.button.setText(this.popupBean.getButtonWords());
        this.button.setOnClickListener(this);
        this.close = (ImageView) this.findViewById(R.id.iv_close);
        this.close.setOnClickListener(this);
        navigator = new FunctionDispatcher(this.context);
    }

    /**
     * Sizes from the screen: root height 31/64 and icon height 12/64 of screen height, both widths
     * the same fraction of screen width. E.g. a 1920 px tall screen gives a 930 px root and a 360
     * px icon.
     */
    private void adjustSize() {
        int screenWidth = DeviceUtils.getScreenWidth(this.context);
        int screenHeight = DeviceUtils.getScreenHeight(this.context);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.rootLayout.getLayoutParams();
        params.height = (int) (31 / 64f * screenHeight);
        params.width = (int) (screenWidth * 0.71944445f);
        this.rootLayout.setLayoutParams(params);
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) this.icon.getLayoutParams();
        imageParams.height = (int) (12 / 64f * screenHeight);
        imageParams.width = (int) (screenWidth * 0.71944445f);
        this.icon.setLayoutParams(imageParams);
    }

    /**
     * The button path dismisses before dispatching, so the next screen opens with the popup gone.
     */
    @Override
    public void onClick(View v) {
        HashMap<String, String> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.button:
                // Recorded on every button press, whatever action type follows.
                RouterSession.getInstance().setPosition(2);

                map.put("popId", this.popupBean.getPopId());
                UMengUtils.logEvent(this.context, "POPUP_GO_CLICK", map);
                dismiss();
                // Any type other than 0 or 1 only logs and dismisses.
                if (this.popupBean.getClickActionType() == 0) {// 0:url跳转,1:类型跳转
                    // When isShare is 1, popId is stored as the last URL before opening the
                    // target.
                    if (this.popupBean.getIsShare() == 1) {
                        RouterSession.getInstance().setLastUrl(this.popupBean.getPopId());
                    }
                    navigator.openTarget(
                            this.popupBean.getClickActionUrl(),
                            this.popupBean.getUrlTitle(),
                            this.popupBean.getIsShare(),
                            this.popupBean.getIsCommunity(),
                            this.popupBean.getThreadId()
                    );
                } else if (this.popupBean.getClickActionType() == 1) {
                    // popId is written through setDeviceName before the function is dispatched.
                    RouterSession.getInstance().setDeviceName(this.popupBean.getPopId());
                    navigator.dispatchFunction(this.popupBean.getClickActionFuncId());
                }
                break;
            case R.id.iv_close:
                map.put("popId", this.popupBean.getPopId());
                UMengUtils.logEvent(this.context, "POPUP_GO_CANCEL_CLICK", map);
                dismiss();
                break;
            default:
                break;
        }
    }
}
