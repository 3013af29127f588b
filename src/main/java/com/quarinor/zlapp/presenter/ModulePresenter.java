/*
 * Turns a tap on a module list item into a navigation call on a ModuleView. onModuleClicked stores
 * the view first. If the router session is not ready it posts RouterNotReadyEvent. If it is ready
 * but has no router info, it posts a MainModuleEvent carrying the module; otherwise it dispatches
 * the module directly. dispatchModule accepts at most one call per 500 ms window and switches on
 * the module type to the matching open method, using the view stored by onModuleClicked, so that
 * method must have run at least once before.
 */
package com.quarinor.zlapp.presenter;

import android.os.Handler;
import android.widget.AdapterView;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.MainModuleEvent;
import com.quarinor.zlapp.events.RouterNotReadyEvent;
import com.quarinor.zlapp.models.custom.MainModule;
import com.quarinor.zlapp.presenter.view.ModuleView;

import org.greenrobot.eventbus.EventBus;

/**
 * ModulePresenter.
 */
public class ModulePresenter {

    /**
     * Replaced on every click; dispatchModule reads whatever was stored last.
     */
    private ModuleView view;
    /**
     * True during the 500 ms after an accepted dispatch; written and cleared on the thread that
     * owns the Handler.
     */
    private boolean clickLocked = false;

    /**
     * onModuleClicked.
     */
    public void onModuleClicked(AdapterView<?> parent, int position,
            ModuleView moduleView) {
        // Stored before any checks, so even the event paths leave the latest view in place for a
        // later dispatchModule call.
        this.view = moduleView;
        if (RouterSession.getInstance().isReady()) {
            // Items that are not MainModule instances are ignored without any event.
            if (parent.getItemAtPosition(position) instanceof
                    MainModule) {
                MainModule module =
                        (MainModule) parent.getItemAtPosition(position);
                if (RouterSession.getInstance().getRouterInfo() != null) {
                    dispatchModule(module);
                } else {
                    // With no router info yet, the tapped module travels in the event instead of
                    // being opened here.
                    MainModuleEvent moduleEvent = new MainModuleEvent();
                    moduleEvent.setModule(module);
                    EventBus.getDefault().post(moduleEvent);
                }
            }
        } else {
            EventBus.getDefault().post(new RouterNotReadyEvent());
        }
    }

    /**
     * dispatchModule.
     */
    public void dispatchModule(MainModule mainModule) {
        if (!clickLocked) {
            // Set before the switch so a second tap arriving during navigation is dropped.
            clickLocked = true;
            // Ignore further clicks for a short time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 500);
            // Types without a case reach default and open nothing, but they still hold the lock
            // for 500 ms.
            switch (mainModule.getType()) {
                case RouterSetting:
                    view.openRouterSetting();
                    break;
                case ClientManagement:
                    view.openClientManagement();
                    break;
                case Examination:
                    view.openExamination();
                    break;
                case ParentControl:
                    view.openParentControl();
                    break;
                case HealthSaving:
                    view.openHealthSaving();
                    break;
                case SpeedTest:
                    view.openSpeedTest();
                    break;
                case WifiSetting:
                    view.openWifiSetting();
                    break;
                case GuestNetwork:
                    view.openGuestNetwork();
                    break;
                case WirelessExtend:
                    view.openWirelessExtend();
                    break;
                case RouterInfo:
                    view.openRouterInfo();
                    break;
                case AdminPwd:
                    view.openAdminPwd();
                    break;
                case StorageManage:
                    view.openStorageManage();
                    break;
                case WirelessChannel:
                    view.openWirelessChannel();
                    break;
                default:
                    break;

            }
        }
    }
}
