package com.quarinor.zlapp.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;

public class DragFloatActionBar extends AppCompatImageView {

    private int mScreenWidthHalf;

    private int mScreenWidth;

    private int mScreenHeight;
    // 状态栏
    private int mStatusHeight;
    // 虚拟按键
    private int mVirtualHeight;

    // 上一次触摸点的坐标
    private int mDownX;
    private int mDownY;

    private boolean isDragging;
    // 放大缩小执行的动画
    private AnimatorSet animatorSet;

    private ObjectAnimator scaleXAnimator;

    private ObjectAnimator scaleYAnimator;
    // 动画时间(ms)
    private final long ANIMATION_DURATION = 200;
    /**
     * 吸附时y轴的最小值
     */
    private int mInterval = 0;
    private Context mContext;

    public void setmInterval(int mInterval) {
        this.mInterval = mInterval;
        FileLogger.v("DragFloatActionBar","mInterval="+mInterval);
    }

    public int getmInterval() {
        return mInterval;
    }

    public DragFloatActionBar(Context context) {
        super(context);
        mContext=context;
        initScreenParams();
    }

    public DragFloatActionBar(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initScreenParams();
    }

    public DragFloatActionBar(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        initScreenParams();
    }

    // 初始化屏幕参数
    private void initScreenParams() {
        // 获取屏幕的宽高
        mScreenWidth = DeviceUtils.getScreenWidth(getContext());
        mScreenWidthHalf = mScreenWidth / 2;
        mScreenHeight = DeviceUtils.getScreenHeight(getContext());
        mStatusHeight = DeviceUtils.getStatusBarHeight(getContext());
        mVirtualHeight = DeviceUtils.getBottomBarHeight(getContext());
        // 初始化动画集合
        animatorSet = new AnimatorSet();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int moveX;
        int moveY;
        float afterChangeLocationX = 0;
        float afterChangeLocationY = 0;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 按下操作执行放大操作
                startScaleUpAnimation();
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = x;
                mDownY = y;
                Log.e("down---->", "getX="+getX()+"；mScreenWidthHalf="+ mScreenWidthHalf);

                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;

                moveX = x - mDownX;
                moveY = y - mDownY;
                int distance = (int) Math.sqrt(moveX * moveX + moveY * moveY);
                Log.e("distance---->", distance+"");
                if (distance < 3) {
                    isDragging = false;
                    break;
                }
                // 移动中动态设置位置
                afterChangeLocationX = moveX + getX();
                afterChangeLocationY = moveY + getY();
                // 限制x轴在屏幕范围内
                if (afterChangeLocationX < 0) {
                    afterChangeLocationX = 0;
                } else if (afterChangeLocationX > mScreenWidth - getWidth()) {
                    afterChangeLocationX = mScreenWidth - getWidth();
                }
                // 判断y轴是否已经超越最低处

                 if(afterChangeLocationY >  (mScreenHeight - getHeight()-DeviceUtils.dpToPx(mContext,60))){
                    afterChangeLocationY = mScreenHeight - getHeight()-DeviceUtils.dpToPx(mContext,60);
                }
                setX(afterChangeLocationX);
                setY(afterChangeLocationY);
                // 记录移动后的位置
                mDownX = x;
                mDownY = y;
                Log.e("move---->", "getX="+getX()+"；mScreenWidthHalf="+ mScreenWidthHalf+" "+isDragging+"  mStatusHeight="+mStatusHeight+" mVirtualHeight"+mVirtualHeight+" mScreenHeight"+mScreenHeight+"  getHeight="+getHeight()+" y="+afterChangeLocationY+"getY="+getY()+" mInterval="+mInterval);

                break;
            case MotionEvent.ACTION_UP:
                // 抬起操作执行恢复原来大小操作和吸附操作
                startScaleDownAnimation();
                // 判断是否应该取消点击事件
                if (isDragging) {
                    setPressed(false);
                }
                int endX = x;


                Log.e("ACTION_UP---->", "getX="+getX()+"；mScreenWidthHalf="+ mScreenWidthHalf);
                // 执行吸附动画

                if (endX >= mScreenWidthHalf) {
                    // 说明在右边，需要靠右吸附
                    animate().setInterpolator(new DecelerateInterpolator())
                            .setDuration(ANIMATION_DURATION)
                            .xBy(mScreenWidth - getWidth() - getX()-DeviceUtils.dpToPx(mContext,27))
                            .y(getY() < mInterval ? mInterval : getY())
                            .start();
                } else {
                    // 说明在左边，需要靠左吸附

                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(this,
                            "x", getX(), DeviceUtils.dpToPx(mContext,27));
                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(this,
                            "y", getY(), getY() < mInterval ? mInterval : getY());
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(ANIMATION_DURATION);
                    animatorSet.setInterpolator(new DecelerateInterpolator());
                    animatorSet.play(animatorX).with(animatorY);
                    animatorSet.start();
                }
                Log.e("up---->", ""+isDragging);
                break;
            default:
                break;
        }
        // 如果是拖动消耗掉点击事件
        if (isDragging) {
            return true;
        }
        // 执行父类的方法
        return super.onTouchEvent(event);
    }

    // 放大动画
    private void startScaleUpAnimation() {
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.2f);
        scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.2f);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    // 恢复动画
    private void startScaleDownAnimation() {
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.2f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.2f, 1.0f);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }
}
