/*
 * Builds the home-screen module list from RouterSession's Wi-Fi info, its remote-only flag and the
 * guest and storage flags, then binds each module's icon, name and red dot. rebuildModules always
 * starts with three fixed modules and adds ParentControl when the Wi-Fi info supports it. It then
 * takes a local branch or a remote-only branch, adding some modules only while fewer than eight
 * are present. updateModules rebuilds and refreshes only when the guest or storage flag actually
 * changes. setModuleBadge toggles one module's red dot.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.MainModule;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页模块适配器
 */
public class MainModuleAdapter extends BaseAdapter {

    /**
     * Per-cell view cache kept in the cell's tag.
     */
    static class ModuleViewHolder {
        ImageView moduleIcon;
        TextView moduleName;
        ImageView redDot;
    }

    private List<MainModule> modules = new ArrayList<MainModule>();
    private LayoutInflater inflater;
    private boolean guestNetworkEnabled = false;
    private boolean wirelessEnabled = false;
    private boolean storageEnabled = false;


    public MainModuleAdapter(Context context, boolean guestNetworkEnabled, boolean wirelessEnabled,
                         boolean storageEnabled) {
        inflater = LayoutInflater.from(context);
        this.guestNetworkEnabled = guestNetworkEnabled;
        this.wirelessEnabled = wirelessEnabled;
        this.storageEnabled = storageEnabled;
        rebuildModules();
    }

    public void updateModules(boolean guestNetworkEnabled, boolean storageEnabled) {
        // Nothing is rebuilt or redrawn when both flags are unchanged.
        if (guestNetworkEnabled != this.guestNetworkEnabled || storageEnabled != this.storageEnabled) {
            this.guestNetworkEnabled = guestNetworkEnabled;
            this.storageEnabled = storageEnabled;
            rebuildModules();
            notifyDataSetChanged();
        }
    }

    public void setModuleBadge(MainModule.ModuleType module, boolean isShow) {
        // Sets the badge on the first module of that type only. If no module matches, the grid is
        // simply refreshed.
        for (MainModule m : modules) {
            if (m.getType() == module) {
                m.setVisibility(isShow);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void rebuildModules() {
        // The list is cleared and refilled in place, so the adapter's reference to it never
        // changes.
        modules.clear();
        modules.add(new MainModule(MainModule.ModuleType.ClientManagement));
        modules.add(new MainModule(MainModule.ModuleType.RouterSetting));
        modules.add(new MainModule(MainModule.ModuleType.WifiSetting));
        SettingWifiInfoGetModel.ResponseBean wInfo = RouterSession.getInstance().getWifiInfo();
        if(wInfo!=null && wInfo.isSupportParentCtr()){
            modules.add(new MainModule(MainModule.ModuleType.ParentControl));
        }
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            if (storageEnabled) {
                modules.add(new MainModule(MainModule.ModuleType.StorageManage));
            }
            modules.add(new MainModule(MainModule.ModuleType.SpeedTest));
            if (guestNetworkEnabled) {
                modules.add(new MainModule(MainModule.ModuleType.GuestNetwork));
            }
            modules.add(new MainModule(MainModule.ModuleType.Examination));

            // Local branch. For example, ParentControl, storage and guest give 3+1+1+1+1+1 = 8
            // modules, so HealthSaving, RouterInfo and AdminPwd are skipped. With none of them, 5
            // modules are present, and HealthSaving, RouterInfo and AdminPwd bring the total to 8.
            if (modules.size() < 8) {
                if(wInfo!=null && wInfo.isSupportHealthSave()){
                    modules.add(new MainModule(MainModule.ModuleType.HealthSaving));
                }
            }
            if (modules.size() < 8) {
                modules.add(new MainModule(MainModule.ModuleType.RouterInfo));
            }
            if (modules.size() < 8) {
                modules.add(new MainModule(MainModule.ModuleType.AdminPwd));
            }
        } else {
            if (guestNetworkEnabled) {
                modules.add(new MainModule(MainModule.ModuleType.GuestNetwork));
            }

            // Remote-only branch: Examination and RouterInfo are always added, and HealthSaving
            // whenever supported. With ParentControl, guest and health, the count reaches 8 at
            // RouterInfo, so AdminPwd and WirelessChannel are skipped.
            modules.add(new MainModule(MainModule.ModuleType.Examination));

            if(wInfo!=null && wInfo.isSupportHealthSave()){
                modules.add(new MainModule(MainModule.ModuleType.HealthSaving));
            }
            modules.add(new MainModule(MainModule.ModuleType.RouterInfo));

            if (modules.size() < 8) {
                modules.add(new MainModule(MainModule.ModuleType.AdminPwd));
            }

            if (modules.size() < 8) {
                modules.add(new MainModule(MainModule.ModuleType.WirelessChannel));
            }
        }
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_module, null);
            holder = new ModuleViewHolder();
            holder.moduleIcon = (ImageView) convertView.findViewById(R.id.iv_module);
            holder.moduleName = (TextView) convertView.findViewById(R.id.tv_module);
            holder.redDot = (ImageView) convertView.findViewById(R.id.red_module);
            convertView.setTag(holder);
        } else {
            holder = (ModuleViewHolder) convertView.getTag();
        }

        MainModule module = modules.get(position);
        holder.moduleIcon.setImageResource(module.getImageRes());
        holder.moduleName.setText(module.getNameRes());
        // The red dot follows the module's visibility flag, which is set through setModuleBadge.
        holder.redDot.setVisibility(module.getVisibility() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
