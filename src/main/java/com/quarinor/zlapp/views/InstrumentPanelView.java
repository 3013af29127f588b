/*
 * Draws a 270-degree dial with seven labelled major ticks, the labels halving from max downward
 * with the lowest replaced by 0, and a needle that animates toward each new progress. setPargress
 * starts a Timer task that moves currentValue toward the target in fixed steps and posts redraws
 * of only the needle's square. It also grows max by half once progress passes 95% of it. onDraw
 * maps currentValue onto the dial, one 45-degree segment per label interval. Without a timer,
 * between detach and re-attach, changes jump with no animation.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InstrumentPanelView extends View {
  public static final int MAX_DURATION = 800; //动画时间 ms
  public static final int STEP_COUNT  = 20 ; //动画帧数

  /**
   * Default 2097152; each lower major label shows half of the one above.
   */
  int max = 2048 * 1024;
  int progress = 0;

  int step; //帧间值
  int currentValue; //动画当前值
  int targetValue ; //动画终止值

  /**
   * Partial invalidation square around the needle, set on the first onDraw and kept afterwards.
   */
  Rect bounds = new Rect();

  float strokeWidth;
  float tickLength; //刻度线长
  Paint majorTickPaint;
  Paint minorTickPaint;
  Paint fillPaint; //中心圆及指针
  Paint textPaint;

  TimerTask animTask; //动画任务
  Timer timer; //动画计时器


  public InstrumentPanelView(Context context) {
    this(context, null);
  }

  public InstrumentPanelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);

    timer = new Timer();
  }

  public void setMax(int max){
    setMax(max,true);
  }

  /**
   * Grows by 1.5 until progress is at most 95%: max 1000 with progress 980 becomes 1500, and 980
   * <= 1425 stops. Only the final call posts the invalidate, and only if animation is true.
   */
  public void setMax(int max,boolean animation){
    if (this.max != max){
      this.max = max;
      if ( progress > this.max * 0.95f){
        setMax((int) (getMax() * 1.5),animation);
      }else if (animation){
        postInvalidate();
      }
    }
  }

  public int getMax(){
    return max;
  }

  public int getProgress(){
    return progress;
  }

  /**
   * Animates from the old progress before storing the new one; a needed max growth posts no
   * invalidate of its own.
   */
  public void setPargress(int newProgess){
    if (this.progress != newProgess){
      animateTo(this.progress,newProgess);
      this.progress = newProgess;
      if ( newProgess > max * 0.95f){
        setMax((int) (getMax() * 1.5),false);
      }
    }
  }

  /**
   * 动画实现-跳转到某个值
   * @param start 起始值
   * @param end 终止值
   */
  void animateTo(int start, int end){
    cancelAnimation(); //取消未完成动画
    targetValue = end;
    currentValue = start;
    if (timer == null) { //已离开窗口，不播放动画
      currentValue = targetValue;
      return;
    }
    //算出每帧进度
    step = (targetValue - currentValue) / STEP_COUNT;
    // Ticks run on the Timer thread every 800 / 20 = 40 ms, hence postInvalidate instead of
    // invalidate.
    timer.schedule(animTask = new TimerTask() {
      @Override public void run() {
        currentValue += step;

        // The end test follows the sign of step; an overshooting last tick is clamped to
        // targetValue, and calling cancelAnimation from inside the task stops its repeat.
        final boolean finished = step > 0 ? currentValue >= targetValue : currentValue <= targetValue;
        if (finished) {
          currentValue = targetValue;

          postInvalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
          cancelAnimation();
        } else {
          postInvalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
      }
    }, 0, MAX_DURATION / STEP_COUNT);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (timer == null) {
      timer = new Timer(); //重新挂上窗口时再建计时器
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    cancelAnimation();
    // Ends the timer thread; a null timer makes animateTo jump until onAttachedToWindow creates a
    // new one.
    timer.cancel(); //离开窗口时结束计时线程
    timer = null;
    super.onDetachedFromWindow();
  }

  /**
   * 取消未完成动画
   */
  void cancelAnimation() {
    if (animTask != null) {
      animTask.cancel();
      animTask = null;
    }
    currentValue = targetValue;
  }

  /**
   * 初始化画笔及读取属性
   */
  void initAttributes(Context context, AttributeSet attrs) {
    //刻度线画笔
    majorTickPaint = new Paint();
    minorTickPaint = new Paint();
    textPaint = new Paint();
    majorTickPaint.setAntiAlias(true);
    minorTickPaint.setAntiAlias(true);
    textPaint.setAntiAlias(true);

    majorTickPaint.setStyle(Paint.Style.STROKE);
    minorTickPaint.setStyle(Paint.Style.STROKE);

    // Read by index from the Custom styleable: 1 tick length, 2 stroke width (both 2 sp by
    // default), 12 color, 13 text size. Index 12 colors ticks and text alike, so gray text applies
    // only when it is absent.
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Custom);
    tickLength = attributes.getDimension(1, DeviceUtils.spToPx(context,2.0f));
    strokeWidth = attributes.getDimension(2, DeviceUtils.spToPx(context,2.0f));


    int tickColor = attributes.getColor(12, 0xFFFFFFFF);
    minorTickPaint.setStrokeWidth(strokeWidth);
    majorTickPaint.setStrokeWidth(strokeWidth * 2);
    majorTickPaint.setColor(tickColor);
    minorTickPaint.setColor(tickColor);

    //其他画笔
    fillPaint = new Paint();
    fillPaint.setColor(tickColor);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);

    //绘制流量文字颜色
    textPaint.setTextSize(attributes.getDimension(13, DeviceUtils.spToPx(context, 18.0f)));
    textPaint.setColor(attributes.getColor(12, 0xFF9A9A9A));
    textPaint.setTextAlign(Paint.Align.CENTER);

    attributes.recycle();
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {
    // The sweep runs from 135 to 405 degrees in 270 / 60 = 4.5-degree steps: 61 ticks, every
    // multiple of 45 being major.
    int minimun = (int) (90 * 0.5f)+90;
    int maximum = minimun +270;
    float start = minimun;
    float step = 270/(10f*6);
    float maximumRadius = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5f;
    float tickRadius = maximumRadius * 0.85f;
    PointF center = new PointF(getWidth() * 0.5f, getHeight() * 0.5f);
    //计算流量文字
    int text = max;
    List<Integer> numList = new ArrayList<Integer>(7);
    for(int i = 6;i>=0;i--){
      numList.add(text);
      text = text/2;
    }
    numList.set(6,0);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    //当前刻度文字索引
    int num = 6;
    for (float a = start; a <= maximum; a += step) {
      PointF startPoint = polarToPoint(center, tickRadius, a);
      if (a%45==0){
        //大刻度
        PointF endPoint = polarToPoint(center, tickRadius-(tickLength * 2), a);
        drawTick(canvas, startPoint, endPoint, majorTickPaint);
        //绘制文字
        String traffic = Formatter.formatShortFileSize(getContext(),numList.get(num));
        float textW = textPaint.measureText(traffic)*1.5f;
        float textH = (float) Math.ceil(fontMetrics.descent -fontMetrics.top);
        Paint paint = new Paint();
        paint.setColor(0xFFFF3333);
        paint.setStyle(Paint.Style.FILL);
        RectF r ;
        // Places the label box outside the tick according to its position, e.g. 6 at lower left
        // goes left and below, and 3 at the top is centred above.
        switch (num){
          case 6:
            r = new RectF(startPoint.x-textW,startPoint.y,startPoint.x,startPoint.y+2*textH);
            break;
          case 5:
            r = new RectF(startPoint.x-textW,startPoint.y-0.5f*2*textH,startPoint.x,startPoint.y+0.5f*2*textH);
            break;
          case 4:
            r = new RectF(startPoint.x-textW,startPoint.y-2*textH,startPoint.x,startPoint.y);
            break;
          case 3:
            r = new RectF(startPoint.x-0.5f*textW,startPoint.y-2*textH,startPoint.x+0.5f*textW,startPoint.y);
            break;
          case 2:
            r = new RectF(startPoint.x,startPoint.y-2*textH,startPoint.x+textW,startPoint.y);
            break;
          case 1:
            r = new RectF(startPoint.x,startPoint.y-2*0.5f*textH,startPoint.x+textW,startPoint.y+2*0.5f*textH);
            break;
          case 0:
            r = new RectF(startPoint.x,startPoint.y,startPoint.x+textW,startPoint.y+2*textH);
            break;
          default:
            r = new RectF();
            break;
        }
        //字迹绘制部分需特殊处理！
        float baseY = r.top + (r.bottom - r.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(traffic,r.centerX(),baseY,textPaint);
        num--;
      }else{
        //小刻度
        PointF endPoint = polarToPoint(center, tickRadius-tickLength, a);
        drawTick(canvas, startPoint, endPoint, minorTickPaint);
      }
    }



    //绘制指针
    canvas.save();
    float currentDegrees = 0;
    //最后一个刻度值的索引
    int maxTextCount = numList.size()-1;
    //判断置于某两个值之间
    if (currentValue > 0) {
      for (int i = 0; i < maxTextCount; i++) {
        int big = numList.get(maxTextCount-i);
        int small = numList.get(maxTextCount-i-1);
        if (currentValue >= big && currentValue <= small) {
          //找到范围
          currentDegrees = 45 * (i + (currentValue - big) / (float) (small - big));
          break;
        }
      }
    }
    //中心圆
    canvas.drawCircle(center.x,center.y,tickLength*3.5f,minorTickPaint);
    canvas.translate(center.x, center.y);
    float circleRadius = tickLength*1.85f;
    float tickTopY = tickLength*3.5f;
    float tickLeftX = tickLength;
    float tickRightX = tickLength;
    float tickBottomY = tickRadius * 0.75f;
    // Needle tip reach plus half the hub radius plus one pixel, the half-size of bounds.
    float py = tickBottomY + tickTopY * 0.5f;

    py += 1;

    // The needle is built pointing up, 270 degrees on screen, so this rotation aims it at 135 +
    // currentDegrees.
    float rotateTo = currentDegrees - 135;
    canvas.rotate(rotateTo);

    Path p = new Path();
    p.addCircle(0,0,circleRadius,Path.Direction.CW); //顺时针
    p.moveTo(0 - tickLeftX, 0 - tickTopY);
    p.lineTo(0 + tickRightX, 0 - tickTopY);
    p.lineTo(0, 0 - tickBottomY);
    p.close();
    canvas.drawPath(p, fillPaint);

    canvas.restore();

    if (bounds.isEmpty()){
      bounds = new Rect((int) (center.x - py), (int) (center.y - py), (int) (center.x + py), (int) (center.y + py));
    }
  }

  /**
   * Filled circles of half the stroke width round the line's ends.
   */
  void drawTick(Canvas canvas, PointF start, PointF end, Paint paint){
    float r = paint.getStrokeWidth() * 0.5f;
    canvas.drawCircle(start.x, start.y, r, fillPaint);
    canvas.drawCircle(end.x, end.y, r, fillPaint);
    canvas.drawLine(start.x, start.y, end.x, end.y, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width size is used for both dimensions, giving a square where the height spec allows.
    int minimum = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(resolveSize(minimum, widthMeasureSpec), resolveSize(minimum, heightMeasureSpec));
  }

  PointF polarToPoint(PointF center, float r, float degrees){//r-半径，degrees-角度
    PointF pointF = new PointF();
    // Degrees to radians; y grows downward, so larger angles turn clockwise.
    pointF.x = (float) (center.x + r * Math.cos(degrees * 3.1415925f / 180.0f));
    pointF.y = (float) (center.y + r * Math.sin(degrees * 3.1415925f / 180.0f));
    return pointF;
  }
}
