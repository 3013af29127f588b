/*
 * Turns function codes and link targets into app actions. openTarget opens either a native page by
 * numeric id or a web page. dispatchFunction sorts a code into one of three groups: codes that
 * post a FunctionEvent on the default EventBus, codes handled here by posting a CountEvent or
 * starting DelegateActivity, and unknown codes. The shared RouterSession holds the last URL, which
 * the second and third groups log as popId and then clear, and the triggered flag that several
 * codes set. fromDetail is instance state, so a value set by dispatchWithFlag also applies to
 * later plain dispatchFunction calls.
 */
package com.quarinor.zlapp.advertising;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.CountEvent;
import com.quarinor.zlapp.events.FunctionEvent;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WebViewUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class FunctionDispatcher {
    private Context context;
    /**
     * Read by sendFunctionEvent. It stays false until dispatchWithFlag sets it, then keeps its
     * last value for every later dispatch on this instance.
     */
    private boolean fromDetail = false;

    public FunctionDispatcher(Context context) {
        this.context = context;
    }

    public void openPage(String url, String title) {
        WebViewUtils2.openUrl(context, url, title);
    }

    /**
     * The native route needs isNative equal to 1 and an all-digit targetId. Any other case opens a
     * web page, using openUrlWithTitles when urlType is 1 and plain openUrl otherwise.
     */
    public void openTarget(String url, String title, int urlType, int isNative, String targetId) {
        if (isNative == 1 && targetId != null && StringUtils2.isDigitsOnly(targetId)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPost", false);
            // A digit string beyond the int range, such as "3000000000", makes Integer.valueOf
            // throw NumberFormatException.
            int curId = Integer.valueOf(targetId);
            bundle.putInt("id", curId);
            // ADID is added only when the session holds a last URL. This path reads the value
            // without clearing it, unlike dispatchFunction.
            if (RouterSession.getInstance().getLastUrl() != null) {
                bundle.putString("ADID", RouterSession.getInstance().getLastUrl());
            }
            CommonUtils.gotoFragment(context, 103, bundle);
        } else {
            if (urlType == 1) {
                WebViewUtils2.openUrlWithTitles(context, url, "可分享url", title);
            } else {
                WebViewUtils2.openUrl(context, url, title);
            }
        }
    }

    /**
     * The flag is stored before dispatching because sendFunctionEvent reads the field, not a
     * parameter.
     */
    public void dispatchWithFlag(String func, boolean isFromDetail) {
        fromDetail = isFromDetail;
        dispatchFunction(func);
    }

    /**
     * func must not be null, since equals is called on it. Only the second and third groups log
     * and clear the session's last URL; the first group leaves it in place for a later call.
     */
    public void dispatchFunction(String func) {
        if (func.equals("FUNC_1")
                || func.equals("FUNC_2")
                || func.equals("FUNC_3")
                || func.equals("FUNC_9")
                || func.equals("FUNC_10")
        ) {
            sendFunctionEvent(func);
        } else if (func.equals("FUNC_4")
                || func.equals("FUNC_5")
                || func.equals("FUNC_6")
                || func.equals("FUNC_7")
                || func.equals("FUNC_8")
                || func.equals("FUNC_11")
        ) {
            if (RouterSession.getInstance().getLastUrl() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("popId", RouterSession.getInstance().getLastUrl());
                UMengUtils.logEvent(context, "POPUP_GO_SUCCESS", map);
                RouterSession.getInstance().setLastUrl(null);
            }
            // Logging and clearing happen before the action, so the popId is reported even for a
            // code whose action only posts an event.
            handleExtraFunction(func);
        } else {
            // A code outside both lists is only logged as a failure, and the last URL is cleared;
            // nothing is opened or posted.
            if (RouterSession.getInstance().getLastUrl() != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("popId", RouterSession.getInstance().getLastUrl());
                UMengUtils.logEvent(context, "POPUP_GO_FAIL_OTHER", map);
                RouterSession.getInstance().setLastUrl(null);
            }
        }
    }

    private void sendFunctionEvent(String func) {
        // When called from the detail view with no router info loaded, the user gets a toast and
        // no event is posted for any code.
        if (fromDetail && RouterSession.getInstance().getRouterInfo() == null) {
            DeviceUtils.showToast(context, R.string.view_details_fail);
            return;
        }
        switch (func) {
            // FUNC_1 and FUNC_2 post the same SharedWiFi type and are told apart by the code
            // carried in the event. Only FUNC_2 marks the session as triggered.
            case "FUNC_1":
                FunctionModule.FunctionType type = FunctionModule.FunctionType.SharedWiFi;
                EventBus.getDefault().post(new FunctionEvent(type, func, fromDetail));
                break;
            case "FUNC_2":
                FunctionModule.FunctionType type2 = FunctionModule.FunctionType.SharedWiFi;
                RouterSession.getInstance().setFunctionTriggered(true);
                EventBus.getDefault().post(new FunctionEvent(type2, func, fromDetail));
                break;
            case "FUNC_3":
                FunctionModule.FunctionType type3 = FunctionModule.FunctionType.FirmwareUpdate;
                RouterSession.getInstance().setFunctionTriggered(true);
                EventBus.getDefault().post(new FunctionEvent(type3, func, fromDetail));
                break;
            case "FUNC_9":
                FunctionModule.FunctionType type5 = FunctionModule.FunctionType.GameAccelerate;
                RouterSession.getInstance().setFunctionTriggered(true);
                EventBus.getDefault().post(new FunctionEvent(type5, func, fromDetail));
                break;
            case "FUNC_10":
                FunctionModule.FunctionType type6 = FunctionModule.FunctionType.PhiBox;
                RouterSession.getInstance().setFunctionTriggered(true);
                EventBus.getDefault().post(new FunctionEvent(type6, func, fromDetail));
                break;
            default:
                break;
        }
    }

    private void handleExtraFunction(String function) {
        Bundle bundle = new Bundle();
        // FUNC_4 and FUNC_11 open the same delegate screen and differ only in the bundle's type
        // value, 1 or 2. Only FUNC_4 sets the triggered flag.
        switch (function) {
            case "FUNC_4":
                RouterSession.getInstance().setFunctionTriggered(true);
                bundle.putInt("type", 1);
                startDelegateActivity(124, bundle);
                break;
            case "FUNC_5":
                EventBus.getDefault().post(new CountEvent(4));
                break;
            case "FUNC_6":
                // No bundle is passed here, so the intent's bundle extra is null.
                startDelegateActivity(141, null);
                break;
            case "FUNC_7":
                EventBus.getDefault().post(new CountEvent(2));
                break;
            case "FUNC_8":
                EventBus.getDefault().post(new CountEvent(3));
                break;
            case "FUNC_11":
                bundle.putInt("type", 2);
                startDelegateActivity(124, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * A null context is skipped silently. The started screen receives the type and the bundle as
     * the extras "type" and "bundle".
     */
    public void startDelegateActivity(int type, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(context, DelegateActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        }

    }
}
