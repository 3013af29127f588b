/*
 * Hosts a drag-to-reorder list of function modules, with confirm and cancel buttons and a
 * first-run guide overlay. setVisible(true) fades the view in, refills the adapter from the module
 * list and slides the core area in from the right; setVisible(false) slides it out and hides the
 * whole view only when that slide ends. Confirm saves the current module list through the sort
 * manager and then tells the listener. Cancel, or the first touch that reaches this view once the
 * guide has been completed, reports onSortCancel. Set the module list before showing, because each
 * show refills the adapter from it.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.adapter.FunctionSortAdapter;
import com.quarinor.zlapp.dragsort.SortIconDragCallback;
import com.quarinor.zlapp.manager.RouterSortManager;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具拖拽的封装
 */
public class ToolsDragView extends RelativeLayout {
    private FunctionSortAdapter sortAdapter;
    /**
     * Starts empty so the adapter built in initViews has a list to wrap; the setter replaces only
     * this reference, and confirm saves whatever list this field holds.
     */
    private List<FunctionModule> sortModules = new ArrayList<>();
    private DragListView dragListView;
    private SortConfirmListener sortConfirmListener;
    private Button sureButton;
    private Button cancelButton;
    private View footerView;
    private RelativeLayout guideLayout;
    private RelativeLayout coreArea;
    private ImageView ivGuideFinish;
    private ImageView ivGuideItem;
    /**
     * 用来判断排序取消是否多次触发
     */
    boolean sortCancelled = false;

    public ToolsDragView(Context context) {
        super(context);
        initViews();
    }

    public ToolsDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ToolsDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Replaces only the field; the adapter sees the new list on the next refreshSortList or
     * setVisible(true).
     */
    public void setmRouterToolsSortModules(List<FunctionModule> modules) {
        this.sortModules = modules;
    }

    public void setmSortConfirmListener(SortConfirmListener listener) {
        sortConfirmListener = listener;
    }

    /**
     * 改变进入退出dragView的动画
     */
    public void setVisible(boolean visible) {
        // Show path: clear the one-shot cancel flag, fade in, reload the list, then slide the core
        // area from one of its own widths to the right back to its place over 350 ms.
        if (visible) {
            sortCancelled = false;
            setVisibility(View.VISIBLE);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                    R.anim.sort_list_appear);
            startAnimation(animationSet);
            refreshSortList();
            coreArea.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation
                    .RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation
                    .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(350);
            coreArea.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Hide path: the guide goes at once, the core area slides one of its own widths to the
            // right over 350 ms, and only then is the whole view hidden.
            guideLayout.setVisibility(GONE);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation
                    .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation
                    .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(350);
            coreArea.setVisibility(View.VISIBLE);
            coreArea.setVisibility(View.GONE);
            coreArea.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                            R.anim.sort_list_disappear);
                    startAnimation(animationSet);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Hands the current module list to the adapter and makes the list redraw.
     */
    public void refreshSortList() {
        sortAdapter.setFunctions(sortModules);
        sortAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FileLogger.verbose("lsy", event.getX() + "");
        // Stays silent until the sort guide has been completed, so touches during the first-run
        // guide do not cancel. The flag stops the later events of the same gesture (move, up) from
        // cancelling again, and the event always goes on to the superclass.
        if (!sortCancelled && sortConfirmListener != null && AppPreferences.getInstance().isToolsSortGuided()) {
            sortCancelled = true;
            sortConfirmListener.onSortCancel();
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        // Inflates the layout into this view, so the lookups below search it; this must run before
        // any other member touches the child views.
        inflate(getContext(), R.layout.tools_drag_sort_layout, this);
        sureButton = (Button) findViewById(R.id.btn_sure);
        // This id comes from another package's R class.
        cancelButton = (Button) findViewById(com.quarinor.communitynative.R.id.btn_cancel);
        coreArea = (RelativeLayout) findViewById(R.id.rl_core_area);
        dragListView = (DragListView) findViewById(R.id.drag_list_view);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide_view);
        ivGuideFinish = (ImageView) findViewById(R.id.iv_guide_finish);
        ivGuideItem = (ImageView) findViewById(R.id.iv_guide_item);
        // Added with no data and as not selectable, so the footer is not one of the sortable
        // items.
        footerView = inflate(getContext(), R.layout.view_footer_view_layout, null);
        dragListView.addFooterView(footerView, null, false);
        // Built on the initial empty list; refreshSortList later gives it the real modules.
        sortAdapter = new FunctionSortAdapter(sortModules, getContext());
        dragListView.setAdapter(sortAdapter);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtils.logEvent(getContext(), "TOOLPAGE_ORDER_SAVE");
                // The order is saved before the listener runs, so the listener can rely on the
                // stored order.
                RouterSortManager.getInstance().saveModuleSort(sortModules);
                if (sortConfirmListener != null) {
                    sortConfirmListener.onSortSure();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortConfirmListener != null) {
                    sortConfirmListener.onSortCancel();
                }
            }
        });
        // 点击指引页的完成按钮
        ivGuideFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the guide as done, which also lets onTouchEvent start reporting cancels.
                AppPreferences.getInstance().setToolsSortGuided();
                guideLayout.setVisibility(GONE);
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                        R.anim.sort_guide_disappear);
                guideLayout.startAnimation(animationSet);
            }
        });
        dragListView.setDragItemListener(new SortIconDragCallback(sortAdapter));
    }

    private void initGuide() {

        // The guide overlay appears with its animation only until it has been finished once.
        if (!AppPreferences.getInstance().isToolsSortGuided()) {
            guideLayout.setVisibility(VISIBLE);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim
                    .sort_guide_appear);
            guideLayout.startAnimation(animationSet);
        } else {
            guideLayout.setVisibility(GONE);
        }
        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // falling through to the list.
        guideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 指引图中的一个item的高度一定要动态适配
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx
                (getContext(), 40));
        // Sizes given in dp (40 high, 250 from the top) are converted to pixels, so the item keeps
        // the same physical size on every screen density.
        lp.topMargin = DeviceUtils.dpToPx(getContext(), 250);
        ivGuideItem.setLayoutParams(lp);

    }

    /**
     * onSortSure comes after the order is saved; onSortCancel comes from the cancel button or from
     * the first touch after the guide.
     */
    public interface SortConfirmListener {
        void onSortSure();

        void onSortCancel();
    }

}
