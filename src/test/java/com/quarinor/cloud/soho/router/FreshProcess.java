package com.quarinor.cloud.soho.router;

import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.NetStatusChangeReceiver;
import com.quarinor.zlapp.WifiStatusChangeReceiver;
import com.quarinor.zlapp.manager.DialogManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts as a fresh process would (META-INF/services): Robolectric keeps the app's statics
 * across the tests of one sandbox, so the screens an earlier test left open would still hear the
 * event bus and the network receivers, and its open dialog would still hold the dialog lock.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ((java.util.List<?>) ReflectionHelpers.getField(NetStatusChangeReceiver.getInstance(), "listeners")).clear();
        ((java.util.List<?>) ReflectionHelpers.getField(WifiStatusChangeReceiver.getInstance(), "listeners")).clear();
        ReflectionHelpers.setStaticField(RebootManager.class, "instance", null);
        DialogManager.setLocked(false);
    }
}
