package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

@SuppressLint("NewApi")
public class DragListView extends ListView {
    // 滑动距离及坐标
    private int mDownY;
    private int mDownX;
    private int mDragY;
    private int mDragX;
    private int mToPosition;
    private int mFromPosition;

    // 拖拽的item对应的view
    private View mDragView;
    // 拖拽的item的快照
    private Bitmap mDragBitmap;
    // 拖拽监听器
    private DragListener mDragListener;

    // 处于拖拽状态中
    private boolean mDragStarted = false;

    // 拖拽相关
    private int mTopBoundary;// 拖拽区域顶部边界
    private int mBottomBoundary;// 拖拽区域底部边界

    // 滑动相关配置
    private int mTouchSlop;
    // 是否有滚动事件等待执行
    private boolean mScrollPending = false;
    private Handler mHandler;
    private Runnable mScrollRunnable;

    private float mLastMoveY;
    private long mLastScrollTime;

    private int mDragOffset;// 在拖拽view上的偏移量
    private LongPressRunnable mLongPressRunnable;
    private Context mContext;

    public DragListView(Context context) {
        this(context, null);
        mContext = context;
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mHandler = new Handler();
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                mScrollPending = false;
                if (mDragBitmap != null) {
                    mLastScrollTime = System.currentTimeMillis();
                    moveDragItem((int) mLastMoveY);
                    invalidate(); // 强制重新绘制一次mDragBitmap，使mDragBitmap能够跟着显示
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetDrag();
                for (int i = 0; i < getChildCount(); i++) {
                    View mChild = getChildAt(i);
                    mChild.setPressed(false);
                    View view = getChildAt(i);
                }
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                int pos = pointToPosition(mDownX, mDownY);
                if (pos == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }

                mToPosition = pos;
                mFromPosition = pos;
                int itemnum = mToPosition - getFirstVisiblePosition();

                ViewGroup item = (ViewGroup) getChildAt(mToPosition - getFirstVisiblePosition());
                // 确定是否可以开始拖拽（第二个条件是为了确定是否按到了列表项上）
                if ((item != null) && (mDragListener != null) && mDragListener.canStartDrag(item, mDownX, mDownY)) {
                    mDragOffset = mDownY - item.getTop();
                    mDragListener.onPrepareDrag(item);
                    item.setDrawingCacheEnabled(true);
                    mDragBitmap = Bitmap.createBitmap(item.getDrawingCache());
                    item.setDrawingCacheEnabled(false);
                    // 是否需要修改拖拽状态下的图片
                    Bitmap newBitmap = mDragListener.decorateDragBitmap(item, mDragBitmap);
                    if (newBitmap != null) {
                        // 仅仅使用修饰后的bitmap
                        mDragBitmap = newBitmap;
                    }
                    mDragStarted = false;
                    mDragY = mDownY;
                    mDragX = mDownX;
                    mDragView = item;

                    invalidate();
                    return true;
                } else {
                    mLongPressRunnable = new LongPressRunnable(itemnum);
                    mHandler.postDelayed(mLongPressRunnable, 500);
                }
                // wait trigger event:长按事件
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                mHandler.removeCallbacks(mLongPressRunnable);
                mLongPressTriggered = false;
                for (int i = 0; i < getChildCount(); i++) {

                    View mt = getChildAt(i);
                    mt.setPressed(false);
                    mt.setSelected(false);
                }
                if (mDragBitmap != null) {
                    mDragX = (int) ev.getX();
                    mDragY = (int) ev.getY();
                    resetDrag();
                    invalidate();
                    return true;
                } else {

                    setClickable(false);
                    setClickable(true);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                if (Math.abs(moveX - mDownX) > 100 || Math.abs(moveY - mDownY) > 100) {
                    mHandler.removeCallbacks(mLongPressRunnable);
                }
                if (mDragBitmap != null) {
                    // 如果没开始拖拽，则触发拖拽事件开始拖拽
                    if (!mDragStarted) {
                        for (int i = 0; i < getChildCount(); i++) {
                            View mt = getChildAt(i);
                        }
                        mDragListener.onDragStart(mToPosition, mDragView);
                        mDragStarted = true;
                    }
                    // 这里进行一些坐标的处理，防止拖动超出边界

                    y = (int) ev.getY();
                    if (y < 0) {
                        y = 0;
                    } else {
                        int height = getHeight();
                        if (y > height) {
                            y = height;
                        }
                    }
                    mLastMoveY = y;
                    moveDragItem(y);

                    // 重新赋值
                    mDragY = y;
                    mDragX = (int) ev.getX();

                    // 重绘
                    invalidate();

                    return true;
                } else {
                    if (mLongPressTriggered) {
                        mLongPressTriggered = false;
                        ViewGroup item2 = (ViewGroup) getChildAt(mToPosition - getFirstVisiblePosition());
                        if (item2 == null || mDragListener == null) {
                            break;
                        }

                        mDragOffset = mDownY - item2.getTop();
                        mDragListener.onPrepareDrag(item2);
                        item2.setDrawingCacheEnabled(true);
                        mDragBitmap = Bitmap.createBitmap(item2.getDrawingCache());
                        item2.setDrawingCacheEnabled(false);
                        // 是否需要修改拖拽状态下的图片
                        Bitmap newBitmap = mDragListener.decorateDragBitmap(item2, mDragBitmap);
                        if (newBitmap != null) {
                            // 仅仅使用修饰后的bitmap
                            mDragBitmap = newBitmap;
                        }
                        mDragStarted = false;
                        mDragY = mDownY;
                        mDragX = mDownX;
                        mDragView = item2;

                        // 如果没开始拖拽，则触发拖拽事件开始拖拽
                        if (!mDragStarted) {
                            for (int i = 0; i < getChildCount(); i++) {
                                View mt = getChildAt(i);
                                Log.d("DragDebug", "startDrag" + "第" + i + "个isSelected " + mt.isSelected());
                                Log.d("DragDebug", "startDrag" + "第" + i + "个isPressed  " + mt.isPressed());
                            }
                            mDragListener.onDragStart(mToPosition, mDragView);
                            mDragStarted = true;
                        }
                        // 这里进行一些坐标的处理，防止拖动超出边界

                        y = (int) ev.getY();
                        if (y < 0) {
                            y = 0;
                        } else {
                            int height = getHeight();
                            if (y > height) {
                                y = height;
                            }
                        }
                        mLastMoveY = y;
                        moveDragItem(y);

                        // 重新赋值
                        mDragY = y;
                        mDragX = (int) ev.getX();

                        // 重绘
                        invalidate();

                        return true;
                    }
                }

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 绘制
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null && !mDragBitmap.isRecycled()) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, null);
        }
    }

    /**
     * view的大小改变时，重新计算拖拽区域的边界
     *
     * @param w:
     * @param h:
     * @param oldw:
     * @param oldh:
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTopBoundary = dp2px(getContext(), 80);
        mBottomBoundary = h - mTopBoundary;
    }


    private boolean mLongPressTriggered = false;


    /**
     * 根据当前坐标更新拖拽的目标位置，并在接近边界时滚动列表
     */
    public void moveDragItem(int y) {
        // 根据当前坐标算出需要交换到的目标位置
        int mid = getWidth() / 2;
        int target = pointToPosition(mid, y);
        if (target != AdapterView.INVALID_POSITION) {
            int integer;

            if (mFromPosition > target) {
                integer = -1;
            } else {
                integer = 1;
            }
            for (int i = mFromPosition; integer > 0 ? i <= target : i >= target; i += integer) {
                int mPos = i - getFirstVisiblePosition();

                if ((mPos < getChildCount()) && (mPos >= 0)) {
                    int top2 = getChildAt(mPos).getTop();


                    int mPos2 = pointToPosition(0, top2);

                    if (mPos2 != INVALID_POSITION) {
                        // 有效位置
                        mToPosition = mPos2;
                    }
                    if (top2 < getChildAt(0).getTop()) {
                        mToPosition = 0;

                    } else if (top2 > getChildAt(getChildCount() - 1).getBottom()) {
                        mToPosition = this.getAdapter().getCount() - 1;
                    }
                    updateDragTarget(top2);


                }
            }

            for (int i = 0; i < getChildCount(); i++) {
                View mt = getChildAt(i);
                Log.d("DragDebug", "onMove" + "第" + i + "个isSelected " + mt.isSelected());
                Log.d("DragDebug", "onMove" + "第" + i + "个isPressed  " + mt.isPressed());
            }
            autoScroll(y);
            return;
        }
        // 当前坐标未处于有效位置时。拖拽视图滑动到列表边界继续滚动
        autoScroll(y);
    }

    /**
     * 与边界接近时滚动
     *
     * @param y:y坐标
     */
    public void autoScroll(int y) {
        // 滚过量
        int dy = 0;
        if (y < mTopBoundary) {
            if (y <= mDownY - mTouchSlop)
                // 滚动列表往下
                dy = dp2px(getContext(), 6);
        } else if (y > mBottomBoundary) {
            if (y >= mDownY + mTouchSlop)
                // 滚动列表往上
                dy = -dp2px(getContext(), 6);
        }

        if (dy != 0) {
            View v = getChildAt(mToPosition
                    - getFirstVisiblePosition());
            if (v == null) {
                return;
            }
            // 滚动一次列表
            setSelectionFromTop(mToPosition, v.getTop() + dy);
            if (!mScrollPending) {
                mScrollPending = true;
                // 时间差
                long dif = System.currentTimeMillis() - mLastScrollTime;
                // 距上次滚动不足15ms时补足到15ms，否则延迟15ms
                postDelayed(mScrollRunnable, dif <= 15 ? 15 - dif : 15);
            }
        }
    }

    /**
     * 重置拖拽状态
     */
    public void resetDrag() {

        if (mDragBitmap != null) {
            // 通知拖拽事件结束
            mDragBitmap.recycle();
            mDragBitmap = null;

            if (mDragListener != null) {
                mDragListener.onDragDrop(mToPosition, mDragView, mDragY
                        - mDragOffset, mDragX, mDragY);
            }
        }
        if (mDragView != null) {
            mDragView = null;
        }

        Log.d("dragdebug", "getSelectedItemId" + getSelectedItemId());
        mScrollPending = false;
        removeCallbacks(mScrollRunnable);
        for (int i = 0; i < getChildCount(); i++) {
            View mt = getChildAt(i);
            mt.setPressed(false);
            Log.d("DragDebug", "第" + i + "个isSelected " + mt.isSelected());
            Log.d("DragDebug", "第" + i + "个isPressed  " + mt.isPressed());
        }
    }

    /**
     * 进行拖拽内容的替换
     *
     * @param y:y轴坐标
     */
    private void updateDragTarget(int y) {
        // 判断交换位置
        if (mToPosition != mFromPosition) {

            if ((mDragListener != null) && mDragListener.canSwap(mFromPosition, mToPosition)) {
                View shang = mDragView;
                mDragView = getChildAt(mToPosition - getFirstVisiblePosition());
                mDragListener.onItemSwap(mFromPosition, mToPosition, shang, mDragView);

                // 修改之前的位置
                mFromPosition = mToPosition;
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View mt = getChildAt(i);
            mt.setPressed(false);
            Log.d("DragDebug", "onMove" + "第" + i + "个isSelected " + mt.isSelected());
            Log.d("DragDebug", "onMove" + "第" + i + "个isPressed  " + mt.isPressed());


        }
    }

    /**
     * set a Drag listener
     */
    public void setDragItemListener(DragListener listener) {
        this.mDragListener = listener;
    }

    public DragListener getDragListener() {
        return mDragListener;
    }


    /**
     * Thie DragListener interface is used to trigger an event when an item draging.
     */
    public interface DragListener {
        /*
         * Called before drag start.Return false if one don't need to drag.
         * Called when ACTION_DOWN
         */
        public boolean canStartDrag(View item, int x, int y);

        /*
         * Called when in the drag progress and check if two item can swap.
         */
        public boolean canSwap(int fromPosition, int toPosition);

        /*
         * Called when start drag,you can set a animation to the view
         */
        public void onPrepareDrag(View dragView);

        /*
         *Decorate your drag bitmap of the start draging view
         */
        public Bitmap decorateDragBitmap(View dragView, Bitmap dragBitmap);

        /*
         *A callback when drag start
         */
        public void onDragStart(int position, View dragView);

        /*
         * A callback when two item is swapped,
         */
        public void onItemSwap(int fromPosition, int toPosition, View oldShang, View nowShang);

        /*
         * end the proccess of dragging,play animations or reset status here
         */
        public void onDragDrop(int position, View dragView, int eventsY, int eventsX, int eventsRawY);


    }

    /**
     * 一个基础的Drag监听
     */
    public static abstract class BaseDragListener implements DragListener {

        public void onDragStart(int pos, View dragView) {
            if (dragView != null) {
                dragView.setVisibility(View.INVISIBLE);
            }

        }

        public void onItemSwap(int fromPosition, int toPosition, View oldSibView, View nowSibView) {
            if (oldSibView != null) {
                int animationDirection = fromPosition > toPosition ? -oldSibView.getHeight() : oldSibView.getHeight();// 在播放动画前记录下动画的方式
                TranslateAnimation translate = new TranslateAnimation(0, 0, animationDirection, 0);
                translate.setDuration(200);
                oldSibView.clearAnimation();
                oldSibView.startAnimation(translate);

                oldSibView.setVisibility(View.VISIBLE);

            }
            if (nowSibView != null) {
                nowSibView.setVisibility(View.INVISIBLE);

            }
        }

        public void onDragDrop(int i, View dragView, int headerview, int x, int y) {
            dragView.setVisibility(View.VISIBLE);
            if (dragView != null && Math.abs(headerview - dragView.getTop()) > dragView.getHeight() / 5) {// 判断当是是在松手时是移动的反回，还是行首
                AlphaAnimation alpha = new AlphaAnimation(0.5f, 1f);
                alpha.setDuration(150);
                dragView.clearAnimation();
                dragView.startAnimation(alpha);
            }
        }
    }

    public class LongPressRunnable implements Runnable {


        private int mPosition;


        public LongPressRunnable(int position) {

            mPosition = position;

        }


        @Override
        public void run() {
            mLongPressTriggered = true;

            ViewGroup item = (ViewGroup) getChildAt(mPosition);
            if (item == null) {
                return;
            }

            item.setSelected(true);
            item.setPressed(false);
        }
    }

    public int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
