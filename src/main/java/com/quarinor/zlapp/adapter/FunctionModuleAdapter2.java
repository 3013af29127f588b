/*
 * Lays out FunctionModule entries as grid cells a quarter of the screen wide, each with an icon, a
 * name, separator lines and one of two red markers. A module whose image resource is -1 renders as
 * an empty white cell that can still show a marker. A real module is dimmed when it is disabled,
 * marked unsupported only for remote use, and RouterSession reports remote-only access.
 * indexOfType lets callers find a module's cell position by its type.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class FunctionModuleAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FunctionModule> modules = new ArrayList<>();
    private FunctionModule mSelectedModule;
    private Context context;

    public FunctionModuleAdapter2(Context context, List<FunctionModule> modules) {
        super();
        this.modules = modules;
        this.inflater = LayoutInflater.from(context);

        this.context = context;
    }

    /**
     * 获取当前type在模块中位置
     */
    public int indexOfType(FunctionModule.FunctionType type) {
        for (int i = 0; i < modules.size(); i++) {
            if (type == modules.get(i).getType()) {
                return i;
            }
        }
        return -1;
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
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionModuleHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_function_module, null);
            holder = new FunctionModuleHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_module);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_module);
            holder.redModuleIcon = (ImageView) convertView.findViewById(R.id.red_module);
            holder.toolItem = (RelativeLayout) convertView.findViewById(R.id.rl_tool_item);
            holder.horizontalLine = convertView.findViewById(R.id.view_horizontal_line);
            holder.verticalLine = convertView.findViewById(R.id.view_vertical_line);
            holder.redPointIcon = (ImageView) convertView.findViewById(R.id.red_point);

            // Cell size is set once, at inflate time, from the screen width; a 1080-pixel width
            // gives cells 270 wide and 270 * 85 / 90 = 255 high under integer division, and
            // recycled views keep these params.
            int width = DeviceUtils.getScreenWidth(context) / 4;
            int height = width * 85 / 90;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, height);
            convertView.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (FunctionModuleHolder) convertView.getTag();
        }

        FunctionModule module = modules.get(position);
        // A -1 image resource marks a placeholder cell: icon, name and lines are hidden and the
        // background is plain white instead of the selector, but the red marker logic still runs.
        if (module.getImageRes() == -1) {
            holder.icon.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.verticalLine.setVisibility(View.GONE);
            holder.horizontalLine.setVisibility(View.GONE);
            // A red point value of 1 selects the module badge; any other value selects the small
            // red point. The other marker is hidden in this bind.
            if (module.getRedPointRes() == 1) {
                holder.redModuleIcon.setVisibility(module.isRedPointVisible() ? View.VISIBLE : View.GONE);
                holder.redPointIcon.setVisibility(View.GONE);
            } else {
                holder.redModuleIcon.setVisibility(View.GONE);
                holder.redPointIcon.setVisibility(module.isRedPointVisible() ? View.VISIBLE : View.GONE);
            }
            // The white color replaces the selector that a recycled real-module view may carry.
            holder.toolItem.setBackgroundColor(convertView.getResources().getColor(R.color.white));
        } else {
            // Everything the placeholder branch hides is shown again, since a recycled view may
            // come from a placeholder cell.
            holder.icon.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.verticalLine.setVisibility(View.VISIBLE);
            holder.horizontalLine.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(module.getImageRes());
            holder.nameText.setText(module.getNameRes());
            // Same marker choice as the placeholder branch.
            if (module.getRedPointRes() == 1) {
                holder.redModuleIcon.setVisibility(module.isRedPointVisible() ? View.VISIBLE : View.GONE);
                holder.redPointIcon.setVisibility(View.GONE);
            } else {
                holder.redModuleIcon.setVisibility(View.GONE);
                holder.redPointIcon.setVisibility(module.isRedPointVisible() ? View.VISIBLE : View.GONE);
            }
            // Restores the press selector that the placeholder branch replaced with a flat color.
            holder.toolItem.setBackgroundResource(R.drawable.tools_item_selector);
            // Dimming needs all three conditions: a disabled module marked
            // FunctionUnsupportedOnlyWhenRemote shows at 0.3 alpha only while the session is
            // remote-only, and at full alpha on local access.
            if (!module.isEnable()
                    && module.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedOnlyWhenRemote) {
                if (RouterSession.getInstance().isRemoteAccessOnly()) {
                    holder.nameText.setAlpha(0.3f);
                    holder.icon.setAlpha(0.3f);
                } else {
                    holder.nameText.setAlpha(1f);
                    holder.icon.setAlpha(1f);
                }
            } else {
                // Alpha is reset to 1 in every other case so a recycled, dimmed view does not stay
                // faded.
                holder.nameText.setAlpha(1f);
                holder.icon.setAlpha(1f);
            }
        }
        return convertView;
    }

    public class FunctionModuleHolder {
        ImageView icon;
        TextView nameText;
        ImageView redModuleIcon;
        ImageView redPointIcon;
        RelativeLayout toolItem;
        View horizontalLine;
        View verticalLine;
    }
}
