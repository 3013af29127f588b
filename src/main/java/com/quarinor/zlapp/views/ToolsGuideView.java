/*
 * Draws a dimmed, step-by-step guide overlay of four images: highlight, tip, next button and
 * previous button. The host supplies the steps through setViewInfo; each step is a list whose
 * entries 0 to 3 carry those images' resource ids, positions and sizes. For currentStep,
 * bindStepImages loads the images and layoutStepViews places them. Next advances, or on the last
 * step posts ToolsGuideFinishedEvent and hides; previous steps back. show and hide fade the alpha
 * over 100 ms, and the animating flag ignores a second call until the running fade ends.
 */
package com.quarinor.zlapp.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.ToolsGuideFinishedEvent;
import com.quarinor.zlapp.models.guidehelper.ViewInfo;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义tools指导View
 */
public class ToolsGuideView extends RelativeLayout implements View.OnClickListener {
    /**
     * Fade length in milliseconds for both show and hide.
     */
    private static final long ANIMATION_DURATION = 100;
    /**
     * Positions of the highlight, tip, next and previous entries within one step's list.
     */
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INDEX_THIRD = 2;
    private static final int INDEX_FOURTH = 3;
    private int highLightResId;
    private int tipResId;
    private int clickLastResId;
    private int clickNextResId;
    private int animationMode;
    /**
     * Index into viewInfoSteps; set back to 0 only when the hide fade ends.
     */
    private int currentStep = 0;
    private ImageView highLightView;
    private ImageView tipView;
    private ImageView clickNextView;
    private ImageView clickLastView;
    /**
     * Each inner list must hold at least four entries, in the order of the INDEX constants.
     */
    private List<List<ViewInfo>> viewInfoSteps = new ArrayList<>();
    /**
     * True only while a show or hide fade is running.
     */
    private boolean animating = false;

    public ToolsGuideView(Context context) {
        super(context);
        init(context, null);
    }

    public ToolsGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public ToolsGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads by index into the ToolsGuideView styleable array, so the numbers must match that
     * array's attribute order. A missing resource attribute gives -1 and a missing mode gives 0.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ToolsGuideView);
        animationMode = ta.getInteger(2, 0);
        highLightResId = ta.getResourceId(3, -1);
        tipResId = ta.getResourceId(4, -1);
        clickLastResId = ta.getResourceId(0, -1);
        clickNextResId = ta.getResourceId(1, -1);
        ta.recycle();
    }

    private void init(Context context, AttributeSet attrs) {
        View mainView = LayoutInflater.from(context).inflate(R.layout.view_tools_guide, this);
        // A semi-transparent black background dims the screen behind the guide.
        setBackgroundColor(Color.parseColor("#99000000"));
        // Views are bound before the images are applied, because applyImageResources needs them.
        bindViews(mainView);
        readAttributes(attrs);
        applyImageResources();
    }

    private void bindViews(View mainView) {
        highLightView = (ImageView) mainView.findViewById(R.id.iv_high_light);
        tipView = (ImageView) mainView.findViewById(R.id.iv_tip);
        clickLastView = (ImageView) mainView.findViewById(R.id.iv_click_last);
        clickNextView = (ImageView) mainView.findViewById(R.id.iv_click_next);
    }

    private void applyImageResources() {
        // Initial images from the XML attributes; show replaces them with the current step's
        // images.
        ImageLoader2.loadResourceWithPlaceholder(getContext(), highLightResId, highLightView, -1);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), tipResId, tipView, -1);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), clickNextResId, clickNextView, -1);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), clickLastResId, clickLastView, -1);
        // Both buttons are routed to this view's onClick.
        clickLastView.setOnClickListener(this);
        clickNextView.setOnClickListener(this);
    }

    /**
     * 从工具页传入指引控件的位置
     */
    public void setViewInfo(final List<List<ViewInfo>> viewInfo) {
        viewInfoSteps = viewInfo;
        // If a fade is running, the new steps are bound and laid out at once; otherwise they take
        // effect on the next show or step change.
        if (animating) {
            bindStepImages();
            layoutStepViews();
        }
    }

    /**
     * Each array is indexed 0 highlight, 1 tip, 2 next, 3 previous: pos[i] holds {left, top}
     * margins, len[i] the width and hig[i] the height, so every array needs at least four entries.
     */
    public void setViewLocation(final int[][] pos, final int[] len, final int[] hig) {
        int left = pos[0][0];
        int top = pos[0][1];
        RelativeLayout.LayoutParams lp = (LayoutParams) highLightView.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = len[0];
        lp.height = hig[0];
        FileLogger.verbose("zj", "left: " + left + ", top: " + top);
        highLightView.setLayoutParams(lp);
        lp = (LayoutParams) tipView.getLayoutParams();
        left = pos[1][0];
        top = pos[1][1];
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = len[1];
        lp.height = hig[1];
        tipView.setLayoutParams(lp);
        lp = (LayoutParams) clickNextView.getLayoutParams();
        left = pos[2][0];
        top = pos[2][1];
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = len[2];
        lp.height = hig[2];
        clickNextView.setLayoutParams(lp);
        lp = (LayoutParams) clickLastView.getLayoutParams();
        left = pos[3][0];
        top = pos[3][1];
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = len[3];
        lp.height = hig[3];
        clickLastView.setLayoutParams(lp);
    }

    private void bindStepImages() {
        // currentStep must index an existing step, so at least one step has to be set before show
        // is called.
        final List<ViewInfo> viewInfos = viewInfoSteps.get(currentStep);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), viewInfos.get(INDEX_FIRST).getResId(), highLightView,
                -1);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), viewInfos.get(INDEX_SECOND).getResId(), tipView, -1);
        // Unlike the other three images, the next image is set directly rather than through the
        // loader.
        clickNextView.setImageResource(viewInfos.get(INDEX_THIRD).getResId());
        // A previous-button resource id of -1 marks a step without a back button; the view is then
        // GONE and cannot be clicked.
        if (viewInfos.get(INDEX_FOURTH).getResId() != -1) {
            clickLastView.setVisibility(VISIBLE);
            ImageLoader2.loadResourceWithPlaceholder(getContext(), viewInfos.get(INDEX_FOURTH).getResId(),
                    clickLastView, -1);
        } else {
            clickLastView.setVisibility(GONE);
        }
    }

    private void layoutStepViews() {
        final List<ViewInfo> viewInfos = viewInfoSteps.get(currentStep);
        //android 4.4上的状态栏高度
        final int statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
        LayoutParams lp;
        int left;
        int top;
        FileLogger.verbose("zj", "refreshView");
        // high light view
        left = viewInfos.get(INDEX_FIRST).getxCoordinate();
        // The highlight takes the full status-bar offset, with no 8 dp allowance.
        top = viewInfos.get(INDEX_FIRST).getyCoordinate() - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                statusBarHeight : 0);
        lp = (LayoutParams) highLightView.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = viewInfos.get(INDEX_FIRST).getWidth();
        lp.height = viewInfos.get(INDEX_FIRST).getHeight();
        highLightView.setLayoutParams(lp);
        // tip view
        lp = (LayoutParams) tipView.getLayoutParams();
        left = viewInfos.get(INDEX_SECOND).getxCoordinate();
        top = viewInfos.get(INDEX_SECOND).getyCoordinate();
        lp.leftMargin = left;
        lp.topMargin = top - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                statusBarHeight - DeviceUtils.dpToPx(getContext(), 8) : 0);
        lp.width = viewInfos.get(INDEX_SECOND).getWidth();
        lp.height = viewInfos.get(INDEX_SECOND).getHeight();
        tipView.setLayoutParams(lp);
        // click next view
        lp = (LayoutParams) clickNextView.getLayoutParams();
        left = viewInfos.get(INDEX_THIRD).getxCoordinate();
        top = viewInfos.get(INDEX_THIRD).getyCoordinate();
        lp.leftMargin = left;
        lp.topMargin = top - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                statusBarHeight - DeviceUtils.dpToPx(getContext(), 8) : 0);
        lp.width = viewInfos.get(INDEX_THIRD).getWidth();
        lp.height = viewInfos.get(INDEX_THIRD).getHeight();
        // Adds a rule to center the button horizontally within this layout.
        lp.addRule(CENTER_HORIZONTAL);
        clickNextView.setLayoutParams(lp);
        // click last view
        lp = (LayoutParams) clickLastView.getLayoutParams();
        left = viewInfos.get(INDEX_FOURTH).getxCoordinate();
        top = viewInfos.get(INDEX_FOURTH).getyCoordinate();
        lp.leftMargin = left;
        lp.topMargin = top - (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                statusBarHeight - DeviceUtils.dpToPx(getContext(), 8) : 0);
        lp.width = viewInfos.get(INDEX_FOURTH).getWidth();
        lp.height = viewInfos.get(INDEX_FOURTH).getHeight();
        lp.addRule(CENTER_HORIZONTAL);
        clickLastView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_click_last:
                // On the first step, previous does nothing.
                if (currentStep > 0) {
                    currentStep--;
                    bindStepImages();
                    layoutStepViews();
                }
                break;
            case R.id.iv_click_next:
                // With 3 steps, next advances from step 0 to 1 and from 1 to 2; at step 2 it posts
                // the finished event and fades out instead.
                if (currentStep == viewInfoSteps.size() - 1) {
                    EventBus.getDefault().post(new ToolsGuideFinishedEvent());
                    hide();
                } else {
                    currentStep++;
                    bindStepImages();
                    layoutStepViews();
                }
                break;
            default:
                break;
        }
    }

    public void show() {
        if (!animating) {
            // The current step is bound before the view becomes visible, so the fade starts with
            // the right images in place.
            bindStepImages();
            layoutStepViews();
            animating = true;
            setVisibility(View.VISIBLE);
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F);
            AnimatorSet set = new AnimatorSet();
            set.play(showAnimator);
            set.setDuration(ANIMATION_DURATION);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only clears the flag; the view stays visible.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }
    }

    public void hide() {
        // Clears the session's pending-exit flag even when a fade is running and the hide itself
        // is ignored.
        RouterSession.getInstance().setPendingExit(false);
        if (!animating) {
            animating = true;
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F);
            AnimatorSet set = new AnimatorSet();
            set.play(hideAnimator);
            set.setDuration(ANIMATION_DURATION);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Starts the next show from the first step; INVISIBLE keeps the view's layout
                    // space.
                    currentStep = 0;
                    setVisibility(View.INVISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }
    }
}
