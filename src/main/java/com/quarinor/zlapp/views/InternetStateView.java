/*
 * Plays a looping frame animation on an ImageView. While running is true, a Handler posts itself a
 * message every FRAME_INTERVAL ms, and each message shows the next image from the static
 * frameImages, or from alternateFrames if the layout attribute selects it. Visibility changes
 * start and stop the loop. Detaching drops the pending message so the loop can resume on
 * re-attach.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;

public class InternetStateView extends ImageView {
        /**
         * Static, so the interval and both frame arrays are shared by every instance.
         */
        public static int FRAME_INTERVAL = 40;//帧间隔时间
        public static int[] frameImages = {};// 需要动画显示的图片
        public static int[] alternateFrames = {};//另一组需要动画显示的图片
        private int frameIndex = 0; // 当前动画帧索引
        private boolean useAlternateFrames = false;
        private boolean running = false;
        /**
         * Created without a Looper argument, so it runs on the thread that constructs the view.
         */
        private Handler frameHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (running) {//是否播放
                    if (frameIndex >= alternateFrames.length) {//最后一帧改为第一帧的图
                        frameIndex = 0;
                    }
                    if (useAlternateFrames) {
                        setImageResource(alternateFrames[frameIndex++]);//改变handle的图片
                    }else {
                        setImageResource(frameImages[frameIndex++]);//改变handle的图片
                    }
                    frameHandler.sendEmptyMessageDelayed(0, FRAME_INTERVAL);//俩帧时间差来保持动画的间隔
                }
            }
        };

        public InternetStateView(Context context) {
            super(context);
        }

        public InternetStateView(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(attrs);
        }

        private void readAttributes(AttributeSet attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.InternetStateView);
            // Index 0 of the InternetStateView styleable picks the alternate frame set.
            useAlternateFrames = typedArray.getBoolean(0,false);
            typedArray.recycle();
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            if (visibility == VISIBLE) {
                start();
            }else {
                stop();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // hasMessages guards against starting a second loop while one is still queued.
            if (running && !frameHandler.hasMessages(0)) {//离开窗口前在播放，接着播放
                frameHandler.sendEmptyMessage(0);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            frameHandler.removeMessages(0);//离开窗口时停止刷帧
            super.onDetachedFromWindow();
        }

        public void start() {
            if (!running) {
                running = true;
                frameHandler.sendEmptyMessage(0);// 发送消息
            }
        }

        public void stop() {
            // Clearing running ends the loop at the next message, which no longer reschedules.
            running = false;
            setImageResource(frameImages[0]); // 设置默认显示的图片
        }
}
