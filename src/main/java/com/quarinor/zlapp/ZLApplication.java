package com.quarinor.zlapp;

import android.app.ActivityManager;
import android.content.Context;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.zlapp.models.router.HealthSavingListGetModel;
import com.quarinor.zlapp.models.router.ParentControlListGetModel;
import com.quarinor.zlapp.services.LocationHelper;

import java.util.List;

/**
 * The app's Application. One process has one Application, and the cloud module relies on its
 * BasePhiboxApp being it, so this extends BasePhiboxApp.
 */
public class ZLApplication extends BasePhiboxApp {
    private static ZLApplication instance;

    /**
     * The location service the location manager starts; set up with the app.
     */
    public LocationHelper locationService;

    /**
     * The parental-control rules of the current router, as last loaded; null when not loaded.
     */
    private List<ParentControlListGetModel.ControlItem> controlItems;

    /**
     * The health-saving (Wi-Fi schedule) items of the current router, as last loaded.
     */
    private List<HealthSavingListGetModel.HealthItem> healthItems;

    public static ZLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        locationService = new LocationHelper(getApplicationContext());
    }

    public List<ParentControlListGetModel.ControlItem> getControlItems() {
        return controlItems;
    }

    public void setControlItems(List<ParentControlListGetModel.ControlItem> controlItems) {
        this.controlItems = controlItems;
    }

    public void setHealthItems(List<HealthSavingListGetModel.HealthItem> healthItems) {
        this.healthItems = healthItems;
    }

    /**
     * Whether a service of this app with the given class name is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
