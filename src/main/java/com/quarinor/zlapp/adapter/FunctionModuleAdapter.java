/*
 * Fills a grid of function tiles from a list of FunctionModule entries, drawing each tile in
 * getView and dimming, hiding or marking it from the module's flags. A storage-manage tile whose
 * process is running swaps its icon and title for a progress bar. notifyDataSetChanged collects
 * that running module, and scheduleProgressUpdate posts a delayed tick on the main-thread Handler
 * that advances the module's step and calls notifyDataSetChanged again, which redraws the grid and
 * may post the next tick. runningModules, progressScheduled and the module's own step are the
 * state these two methods share.
 */
package com.quarinor.zlapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FunctionModuleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list reference, so changes the
     * caller makes to it show on the next notifyDataSetChanged.
     */
    private List<FunctionModule> functionModules = new ArrayList<>();
    //如果有正在操作的模块，存于此List中
    private List<FunctionModule> runningModules = new ArrayList<>();
    /**
     * True from posting a tick until that tick runs, so notifyDataSetChanged does not post a
     * second tick while one is waiting.
     */
    private boolean progressScheduled = false;
    /**
     * Bound to the main looper, so each progress tick runs on the UI thread where views may be
     * touched.
     */
    private Handler handler = null;

    public FunctionModuleAdapter(Context context, List<FunctionModule> functionModules) {
        this.functionModules = functionModules;
        inflater = LayoutInflater.from(context);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the index of the first module of the given type, or -1 if there is none; a
     * FirmwareUpdate request also matches an UpdateFirmwareAssistant entry, so one lookup finds
     * either firmware tile.
     */
    public int indexOfType(FunctionModule.FunctionType type) {
        for (int i = 0; i < functionModules.size(); i++) {
            if (type == functionModules.get(i).getType() ||
                    (type == FunctionModule.FunctionType.FirmwareUpdate
                            && functionModules.get(i).getType() == FunctionModule.FunctionType.UpdateFirmwareAssistant)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return functionModules.size();
    }

    @Override
    public Object getItem(int position) {
        return functionModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FunctionViewHolder viewHolder;
        // Views are recycled: a new view builds its holder and stores it as the tag once, and a
        // reused view reads it back, so every branch below must set each visibility it relies on.
        if (view == null) {
            view = inflater.inflate(R.layout.item_function_module, null);
            viewHolder = new FunctionViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_module);
            viewHolder.title = (TextView) view.findViewById(R.id.tv_module);
            viewHolder.redModuleIcon = (ImageView) view.findViewById(R.id.red_module);
            viewHolder.toolItemLayout = (RelativeLayout) view.findViewById(R.id.rl_tool_item);
            viewHolder.horizontalLine = view.findViewById(R.id.view_horizontal_line);
            viewHolder.verticalLine = view.findViewById(R.id.view_vertical_line);
            viewHolder.redPoint = (ImageView) view.findViewById(R.id.red_point);
            viewHolder.storageLayout = (RelativeLayout) view.findViewById(R.id.rl_storage_running);
            viewHolder.storageIcon = (ImageView) view.findViewById(R.id.iv_storage_running);
            viewHolder.storageProgress = (ProgressBar) view.findViewById(R.id.pb_storage_running);
            viewHolder.storageText = (TextView) view.findViewById(R.id.tv_storage);
            // Four tiles fit across the screen, each 85/90 as tall as it is wide; on a
            // 1080-pixel-wide screen that is 1080/4 = 270 wide and 270*85/90 = 255 tall, in
            // integer division.
            view.setLayoutParams(new AbsListView.LayoutParams(DeviceUtils.getScreenWidth(context)
                    / 4, DeviceUtils.getScreenWidth(context) / 4 * 85 / 90));
            view.setTag(viewHolder);
        } else {
            viewHolder = (FunctionViewHolder) view.getTag();
        }
        FunctionModule module = functionModules.get(position);

        // An image resource of -1 marks an empty filler cell: all content is hidden and the
        // background is plain white instead of the selector.
        if (module.getImageRes() == -1) { //占位
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.verticalLine.setVisibility(View.GONE);
            viewHolder.horizontalLine.setVisibility(View.GONE);
            viewHolder.redModuleIcon.setVisibility(View.GONE);
            viewHolder.redPoint.setVisibility(View.GONE);
            viewHolder.toolItemLayout.setBackgroundColor(view.getResources().getColor(R.color.white));
        } else {
            // Both red markers are hidden first so a recycled view does not keep a marker shown
            // for another module.
            viewHolder.redModuleIcon.setVisibility(View.GONE);
            viewHolder.redPoint.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.verticalLine.setVisibility(View.VISIBLE);
            viewHolder.horizontalLine.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(module.getImageRes());
            viewHolder.title.setText(module.getNameRes());
            // A red-point resource of 1 selects the module-icon badge, and any other value selects
            // the small dot; either is shown only when isRedPointVisible is true.
            if (module.getRedPointRes() == 1) {
                viewHolder.redModuleIcon.setVisibility(module.isRedPointVisible() ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.redPoint.setVisibility(module.isRedPointVisible() ? View.VISIBLE : View.GONE);
            }
            viewHolder.toolItemLayout.setBackgroundResource(R.drawable.tools_item_selector);
            // Tiles unsupported because of the router stay at full opacity even when not enabled.
            if (module.isEnable() || module.getSupportStatus() == FunctionModule.FunctionSupportStatus.FunctionUnsupportedBecauseOfRouter) {
                viewHolder.title.setAlpha(1.0f);
                viewHolder.icon.setAlpha(1.0f);
            } else { //feature:low alpha value ,if module can not be clicked
                viewHolder.title.setAlpha(0.3f);
                viewHolder.icon.setAlpha(0.3f);
            }
        }

        //显示存储管理后台进度
        if (FunctionModule.FunctionType.StorageManage == module.getType()) {
            // While the process runs, the icon and title are hidden and the progress bar shows the
            // module's current step, which cycles from 0 to 4.
            if (module.isProcessRunning()) {
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.storageText.setVisibility(View.VISIBLE);
                viewHolder.storageLayout.setVisibility(View.VISIBLE);
                // The step is read from the module itself, which the progress tick advances.
                viewHolder.storageProgress.setProgress(module.getProgressStep());
                FileLogger.verbose("storageRunning", "mProgressStep:" + module.getProgressStep());
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.storageText.setVisibility(View.GONE);
                viewHolder.storageLayout.setVisibility(View.GONE);
                viewHolder.storageProgress.setProgress(0);
            }
        } else {
            // Other tiles reset the storage views and progress, since the recycled view may have
            // been a running storage tile.
            viewHolder.storageText.setVisibility(View.GONE);
            viewHolder.storageLayout.setVisibility(View.GONE);
            viewHolder.storageProgress.setProgress(0);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The running list is rebuilt on each call, and the loop stops at the first running
        // storage-manage module, so at most one module is tracked.
        runningModules.clear();
        for (FunctionModule module : this.functionModules) {
            if (FunctionModule.FunctionType.StorageManage == module.getType()
                    && module.isProcessRunning()) {
                if (module.isProcessRunning()) {
                    runningModules.add(module);
                    break;
                } else {
                    return;
                }
            }
        }
        // Only one tick is pending at a time. Each tick calls back here, so the tick repeats every
        // 300 ms while a module is running and stops once none is.
        if (!progressScheduled && !runningModules.isEmpty()) {
            scheduleProgressUpdate();
        }
    }

    private void scheduleProgressUpdate() {
        progressScheduled = true;
        // After 300 ms the tick advances the first running module's step 0, 1, 2, 3, 4, then back
        // to 0; a step of 4 or a negative step resets to 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Iterator<FunctionModule> iterator = runningModules.iterator();
                if (iterator.hasNext()) {
                    FunctionModule module = iterator.next();
                    if (module.getProgressStep() >= 0 && module.getProgressStep() < 4) {
                        module.setProgressStep((module.getProgressStep() + 1));
                    } else {
                        module.setProgressStep(0);
                    }
                    FileLogger.verbose("storageRunning", "setProgressStep:" + runningModules.size());
                }
                // The flag is cleared before notifyDataSetChanged so that call can post the next
                // tick; if no module is running by then, nothing is posted and the cycle ends.
                progressScheduled = false;
                notifyDataSetChanged();
            }
        }, 300);
    }

    /**
     * Caches a tile's child views so they are looked up once per inflated view.
     */
    public class FunctionViewHolder {
        ImageView icon;
        TextView title;
        ImageView redModuleIcon;
        RelativeLayout toolItemLayout;
        View horizontalLine;
        View verticalLine;
        ImageView redPoint;
        RelativeLayout storageLayout;
        ImageView storageIcon;
        ProgressBar storageProgress;
        TextView storageText;
    }
}
