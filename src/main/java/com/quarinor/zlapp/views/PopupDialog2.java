/*
 * Shows a campaign popup image described by a PopupListGetModel.ResponseBean, with a close icon,
 * and logs UMeng events for its display and for each click. The constructor only stores fields.
 * onCreate, run when the dialog is first shown, logs POPUP_SHOW, sets up a transparent, dimmed,
 * full-width window, makes the dialog non-cancelable and calls initView. initView sizes the image
 * from the screen, loads it through ImageLoader2 and creates the FunctionDispatcher. A click on
 * the image updates RouterSession and either opens a URL or runs a function, depending on the
 * click action type. The close icon only logs and dismisses.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class PopupDialog2 extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * Supplies the popup id, image URL and click action fields. It must be non-null, because
     * onCreate and onClick read it without a check.
     */
    private PopupListGetModel.ResponseBean popup;

    private ImageView backgroundView;

    private ImageView closeView;

    private FunctionDispatcher actionRouter;

    /**
     * 新建活动弹窗
     */
    public PopupDialog2(Context context, PopupListGetModel.ResponseBean popup) {
        super(context);
        this.context = context;
        this.popup = popup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> map = new HashMap<>();
        map.put("popId", popup.getPopId());
        UMengUtils.logEvent(context, "POPUP_SHOW", map);
        // Window features must be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_operation_popup_dialog);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Together with FLAG_DIM_BEHIND above, this darkens the content behind the popup by half.
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The back key and outside touches cannot close it, so only the close icon or a click on
        // the image dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        // Sets the image view's layout size before the image load begins.
        adjustSize();

        ImageLoader2
                .loadImageWithListener(context, popup.getPopIconUrl(), backgroundView,
                        -1,
                        new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model,
                                                       Target target,
                                                       boolean isFirstResource) {
                                // On a failed load, the same URL is requested again through plain
                                // loadImage. Returning false leaves Glide's default failure
                                // handling in place.
                                ImageLoader2
                                        .loadImage(context, popup.getPopIconUrl(),
                                                backgroundView);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource,
                                                           Object model, Target target,
                                                           boolean isFromMemoryCache,
                                                           boolean isFirstResource) {
                                return false;
                            }
                        });
        backgroundView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        // Created at the end of initView. onClick on the image relies on it.
        actionRouter = new FunctionDispatcher(context);
    }

    private void adjustSize() {
        int screenWidth = DeviceUtils.getScreenWidth(context);
        int screenHeight = DeviceUtils.getScreenHeight(context);

        // The cast requires the image view's parent to be a LinearLayout; any other parent makes
        // it throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backgroundView.getLayoutParams();
        // The casts truncate. For example, a screen 1000 px wide and 1200 px high gives a height
        // of 550 and a width of 712.
        params.height = (int) (0.45833334F * screenHeight);
        params.width = (int) (screenWidth * 0.712963F);
        backgroundView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> map = new HashMap<>();
        switch (v.getId()) {

            case R.id.iv_bg:
                RouterSession.getInstance().setPosition(2);
                //统计用户点击了活动弹窗的图片
                map.put("popId", popup.getPopId());
                UMengUtils.logEvent(context, "POPUP_GO_CLICK", map);
                this.dismiss();
                // Action type 0 opens the click URL with its title, share, community and thread
                // settings. Type 1 runs the function id through the dispatcher. Any other value
                // only logs and dismisses.
                if (popup.getClickActionType() == 0) {//点击打开链接
                    if (popup.getIsShare() == 1) {
                        // With sharing on, the popup id is stored through setLastUrl before the
                        // target opens.
                        RouterSession.getInstance().setLastUrl(popup.getPopId());
                    }
                    actionRouter.openTarget(popup.getClickActionUrl(), popup.getUrlTitle(), popup.getIsShare(), popup.getIsCommunity(), popup.getThreadId());

                } else if (popup.getClickActionType() == 1) {
                    // The popup id is stored through setDeviceName before the function is
                    // dispatched.
                    RouterSession.getInstance().setDeviceName(popup.getPopId());
                    actionRouter.dispatchFunction(popup.getClickActionFuncId());
                }
                break;
            case R.id.iv_close:
                //统计用户点击了活动弹窗的关闭按钮
                map.put("popId", popup.getPopId());
                UMengUtils.logEvent(context, "POPUP_GO_CANCEL_CLICK", map);
                this.dismiss();
                break;

        }
    }

}
