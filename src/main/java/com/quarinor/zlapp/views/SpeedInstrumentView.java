/*
 * Draws a circular speed gauge on an Android View: a 270-degree ring running clockwise from the
 * lower left to the lower right, split into eight segments over a nine-value scale, with the
 * reading as text on a central disc and an optional result line below. Callers drive it with
 * setProgress, which animates an internal animValue toward the new byte rate on a java.util.Timer
 * thread that calls postInvalidate on each tick, or with setLatency, which switches the centre
 * text to a latency string. onDraw recomputes the centre, then paints the disc, ring, outline,
 * scale ticks and result text in that order. drawScaleLabels rebuilds the scale list that
 * drawGauge reads whenever setMax has cleared it.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedInstrumentView extends View {
    public static final int ANIMATION_STEPS = 20;
    public static final int COLOR_GRAY = -4671304;
    public static final int COLOR_LIGHT_GRAY = -986896;
    public static final int COLOR_ORANGE = -32768;
    public static final int COLOR_TEXT_GRAY = -14013910;
    public static final int COLOR_WHITE = -1;
    public static final int DEFAULT_DURATION = 800;
    /**
     * Per-tick increment that the timer task adds to animValue; it is signed, so the same task
     * also moves the fill downward.
     */
    private int animStep;
    private int animTarget;
    /**
     * Value the ring fill is drawn from; it trails progress during an animation, while the centre
     * text already shows progress.
     */
    private int animValue;
    private Paint arcPaint;
    /**
     * Current repeating task, or null when no animation runs.
     */
    private TimerTask animTask;
    private float centerX;
    private float centerY;
    private Paint dialPaint;
    private String latency;
    /**
     * Centre line of the ring; the gray track and the segment paths span radius ± 14dp.
     */
    private float radius;
    private Paint resultPaint;
    private float innerRadius = 0.0f;
    private Timer timer = null;
    private PointF center = null;
    private float labelRadius = 0.0f;
    /**
     * Scale bounds stored largest first with 0 last; an empty list tells drawScaleLabels to
     * rebuild it from maxValue.
     */
    private ArrayList<Integer> scaleValues = new ArrayList<>(9);
    private Paint scalePaint = null;
    private Paint tickPaint = null;
    /**
     * 20 × 1048576, so the default top label reads 20M.
     */
    private int maxValue = 20971520;
    private int progress = 0;
    private int lastValue = 0;
    private Paint valuePaint = null;
    /**
     * Starts true, so the centre shows latency text until setProgress or reset is called.
     */
    private boolean latencyMode = true;
    private String valueText = "";
    private String decimalText = "";
    private String unitText = "";
    private String resultText = "";
    /**
     * Starts true, which draws the ring as eight gray segments with no outline; only reset clears
     * it.
     */
    private boolean empty = true;

    public SpeedInstrumentView(Context context) {
        this(context, null);
    }

    public SpeedInstrumentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedInstrumentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.latency = "";
        init(context, attrs);
        // animateTo schedules on this timer, so it must exist before the first setProgress.
        this.timer = new Timer();
    }

    public void setValue(int value) {
        this.valueText = value + "";
        this.unitText = "KB/s";
        postInvalidate();
    }

    public void setResultText(String text) {
        this.resultText = text;
        postInvalidate();
    }

    /**
     * Clearing scaleValues makes the next draw rebuild the labels. If progress is above 95% of the
     * new maximum, the maximum grows by half and the check repeats: with progress 990000 and max
     * 1000000 the limit 950000 is exceeded, so setMax(1500000) runs and stops there, and only that
     * last call acts on repaint.
     */
    public void setMax(int max, boolean repaint) {
        if (this.maxValue == max) {
            return;
        }
        this.maxValue = max;
        this.scaleValues.clear();
        if (this.progress > this.maxValue * 0.95f) {
            setMax((int) (1.5d * getMax()), repaint);
        } else if (repaint) {
            postInvalidate();
        }
    }

    public int getMax() {
        return this.maxValue;
    }

    public void setLatency(String latency) {
        this.latencyMode = true;
        this.latency = latency;
        postInvalidate();
    }

    /**
     * Switches to speed mode with a zero reading and clears empty, which turns on the light-gray
     * track and the outline; animValue and any running animation are left as they are.
     */
    public void reset() {
        this.latencyMode = false;
        this.progress = 0;
        this.resultText = "";
        this.empty = false;
        postInvalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * progress changes at once for the text, while animateTo eases animValue from the old value.
     * When progress is already zero no animation runs, so clearing animValue here is what empties
     * the ring.
     */
    public void setProgress(int progress) {
        this.latencyMode = false;
        if (progress == 0) {
            this.animValue = 0;
        }
        if (this.progress != progress) {
            animateTo(this.progress, progress);
            this.progress = progress;
        }
    }

    // Moves the displayed value from begin to end in 20 steps, one step every 40 ms.
    public void animateTo(int begin, int end) {
        // Cancelling first keeps a single task running; stopAnimation snaps animValue to the old
        // target, which the next line replaces with begin.
        stopAnimation();
        this.animValue = begin;
        this.animTarget = end;
        // Integer division truncates: going from 0 to 1010 gives a step of 50 and needs a 21st
        // tick, which is clamped to 1010. A gap smaller than 20 gives step 0, which is replaced by
        // the whole gap so a single tick finishes.
        this.animStep = (this.animTarget - begin) / 20;
        if (this.animStep == 0) {
            this.animStep = this.animTarget - begin;
        }
        this.animTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, hence postInvalidate rather than invalidate.
                SpeedInstrumentView.this.animValue += SpeedInstrumentView.this.animStep;
                boolean done;
                // The sign of the step picks the overshoot test; a zero step falls to the second
                // test and ends at once.
                if (SpeedInstrumentView.this.animStep > 0) {
                    done = SpeedInstrumentView.this.animValue >= SpeedInstrumentView.this.animTarget;
                } else {
                    done = SpeedInstrumentView.this.animValue <= SpeedInstrumentView.this.animTarget;
                }
                if (done) {
                    SpeedInstrumentView.this.animValue = SpeedInstrumentView.this.animTarget;
                    SpeedInstrumentView.this.postInvalidate();
                    SpeedInstrumentView.this.stopAnimation();
                    return;
                }
                SpeedInstrumentView.this.postInvalidate();
            }
        };
        // With zero delay the first increment happens immediately, then one every 40 ms.
        this.timer.schedule(this.animTask, 0L, 40L);
    }

    /**
     * Also jumps straight to the end: animValue takes animTarget whether or not a task was
     * running.
     */
    public void stopAnimation() {
        if (this.animTask != null) {
            this.animTask.cancel();
            this.animTask = null;
        }
        this.animValue = this.animTarget;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw, so a change in layout size needs no separate
        // callback.
        this.centerX = getWidth() * 0.5f;
        this.centerY = getHeight() * 0.5f;
        this.center = new PointF(getWidth() * 0.5f, getHeight() * 0.5f);
        // drawGauge reads scaleValues, which drawScaleLabels fills later in this sequence whenever
        // setMax has emptied it.
        drawValue(canvas);
        drawGauge(canvas);
        drawLatencyMarks(canvas);
        drawScaleLabels(canvas);
        drawResultText(canvas);
    }

    public void init(Context context, AttributeSet attrs) {
        this.valuePaint = new Paint();
        this.arcPaint = new Paint();
        this.dialPaint = new Paint();
        this.tickPaint = new Paint();
        this.scalePaint = new Paint();
        this.resultPaint = new Paint();
        // The disc (59dp) sits inside the ring band (106–134dp), and the tick circle at 95dp lies
        // between the two.
        this.innerRadius = dpToPx(context, 59.0f);
        this.radius = dpToPx(context, 120.0f);
        this.labelRadius = dpToPx(context, 95.0f);
        this.valuePaint.setColor(COLOR_ORANGE);
        this.valuePaint.setAntiAlias(true);
        this.valuePaint.setStyle(Paint.Style.FILL);
        this.valuePaint.setStrokeWidth(10.0f);
        this.valuePaint.setStrokeCap(Paint.Cap.ROUND);
        this.arcPaint.setColor(COLOR_LIGHT_GRAY);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        // 28dp matches the ±14dp band in setPath, so the gray track and the segment paths cover
        // the same ring.
        this.arcPaint.setStrokeWidth(dpToPx(context, 28.0f));
        this.dialPaint.setColor(COLOR_ORANGE);
        this.dialPaint.setAlpha(50);
        this.dialPaint.setAntiAlias(true);
        this.dialPaint.setStyle(Paint.Style.STROKE);
        this.tickPaint.setColor(COLOR_ORANGE);
        this.tickPaint.setAntiAlias(true);
        this.tickPaint.setStyle(Paint.Style.STROKE);
        this.tickPaint.setStrokeWidth(dpToPx(context, 2.0f));
        this.scalePaint.setColor(COLOR_ORANGE);
        this.scalePaint.setAntiAlias(true);
        this.scalePaint.setTextSize(spToPx(context, 10.0f));
        this.scalePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawValue(Canvas canvas) {
        if (this.latencyMode) {
            this.decimalText = "";
            // A latency string containing a dot is shown whole with no unit. Otherwise a trailing
            // "ms", or failing that the last character, becomes the unit: "35ms" gives 35 and ms,
            // and "2s" gives 2 and s.
            if (this.latency.contains(".")) {
                this.valueText = this.latency;
                this.unitText = "";
            } else if (this.latency.contains("ms")) {
                this.valueText = this.latency.substring(0, this.latency.length() - 2);
                this.unitText = this.latency.substring(this.latency.length() - 2);
            } else if (this.latency.isEmpty()) {
                this.valueText = "";
                this.unitText = "";
            } else {
                this.valueText = this.latency.substring(0, this.latency.length() - 1);
                this.unitText = this.latency.substring(this.latency.length() - 1);
            }
        } else {
            this.valueText = "";
            this.decimalText = "";
            this.unitText = "";
            // The text uses progress, the target, not animValue. For 1572864 formatSpeed returns
            // "1.5MB", which splits into "1." kept with the integer part, "5" drawn smaller, and
            // "MB/s"; "512KB" gives 512 and KB/s.
            String speedText = formatSpeed(this.progress);
            if (speedText.contains("KB") || speedText.contains("MB") || speedText.contains("GB")) {
                if (speedText.contains(".")) {
                    this.valueText = speedText.substring(0, speedText.indexOf(".") + 1);
                    this.decimalText = speedText.substring(speedText.indexOf(".") + 1, speedText.length() - 2);
                } else {
                    this.valueText = speedText.substring(0, speedText.length() - 2);
                }
                this.unitText = speedText.substring(speedText.length() - 2) + "/s";
            } else if (speedText.contains("B")) {
                this.valueText = speedText.substring(0, speedText.length() - 1);
                // A zero byte reading is labelled KB/s; any other byte count keeps B/s.
                if ("0".equals(this.valueText.trim())) {
                    this.unitText = "KB/s";
                } else {
                    this.unitText = "B/s";
                }
            }
        }
        this.valuePaint.setColor(COLOR_ORANGE);
        canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, this.valuePaint);
        this.valuePaint.setColor(COLOR_WHITE);
        this.valuePaint.setTextSize(spToPx(getContext(), 28.0f));
        // Each part is measured at the size it is drawn with, 28sp and 24sp, so the pair can be
        // centred as one run, with the decimals starting where the integer part ends.
        float valueTextWidth = measureTextWidth(this.valuePaint, this.valueText);
        this.valuePaint.setTextSize(spToPx(getContext(), 24.0f));
        float decimalTextWidth = measureTextWidth(this.valuePaint, this.decimalText);
        this.valuePaint.setTextSize(spToPx(getContext(), 28.0f));
        canvas.drawText(this.valueText, this.centerX - (0.5f * (valueTextWidth + decimalTextWidth)), this.centerY, this.valuePaint);
        this.valuePaint.setTextSize(spToPx(getContext(), 24.0f));
        canvas.drawText(this.decimalText, (0.5f * (valueTextWidth + decimalTextWidth)) + this.centerX - decimalTextWidth, this.centerY, this.valuePaint);
        this.valuePaint.setTextSize(spToPx(getContext(), 20.0f));
        // The unit is centred on its own, 29dp below the number's baseline.
        canvas.drawText(this.unitText, this.centerX - (0.5f * measureTextWidth(this.valuePaint, this.unitText)), this.centerY + dpToPx(getContext(), 29.0f), this.valuePaint);
    }

    public void drawGauge(Canvas canvas) {
        int segments = 0;
        // rect is used only for the light-gray track.
        RectF rect = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
        if (this.empty) {
            // drawSegments gets 8, so it fills the whole ring in gray and draws no partial piece.
            drawSegments(COLOR_GRAY, 8, 0.0f, canvas);
        } else {
            this.arcPaint.setColor(COLOR_LIGHT_GRAY);
            this.arcPaint.setStyle(Paint.Style.STROKE);
            this.arcPaint.setStrokeWidth(dpToPx(getContext(), 28.0f));
            canvas.drawArc(rect, 135.0f, 270.0f, false, this.arcPaint);
        }
        // Walks the bounds upward from index 8, which holds 0. Each pair [scaleValues[n],
        // scaleValues[n-1]] is one segment, and each pair that misses animValue counts as one
        // fully filled segment.
        int nSize = this.scaleValues.size() - 1;
        float angle = 0.0f;
        if (this.animValue > 0) {
            while (true) {
                if (nSize <= 0) {
                    break;
                }
                int left = this.scaleValues.get(nSize).intValue();
                int right = this.scaleValues.get(nSize - 1).intValue();
                if (this.animValue < left || this.animValue > right) {
                    segments++;
                    nSize--;
                } else {
                    // The first four segments span 45 degrees each, the last four 22.5 degrees each.
                    float ratio = (float) (this.animValue - left) / (right - left);
                    // With the default scale and animValue 196608, the pairs 0–65536 and
                    // 65536–131072 miss, so segments is 2, ratio is (196608 − 131072) / 131072 =
                    // 0.5, and angle is 112.5 degrees past the start.
                    if (segments >= 4) {
                        angle = ((segments - 4) + ratio) * 22.5f;
                        angle += 180.0f;
                    } else {
                        angle = (segments + ratio) * 45.0f;
                    }
                    break;
                }
            }
        }
        // A value above the top bound ends the loop with segments 8 and angle 0, which fills the
        // full ring; zero or negative values skip the loop and leave only an empty partial piece.
        drawSegments(COLOR_ORANGE, segments, angle, canvas);
    }

    public void drawSegments(int color, int segments, float angle, Canvas canvas) {
        this.arcPaint.setColor(color);
        this.arcPaint.setStyle(Paint.Style.FILL);
        this.arcPaint.setStrokeWidth(1.0f);
        // Segment i starts at 135 + 45i degrees for i < 4 and at 315 + 22.5(i − 4) for i ≥ 4, so
        // the eight segments run from 135 to 405 (45) degrees. FILL style is needed because
        // setPath returns closed outlines.
        for (int i = 0; i < segments; i++) {
            // Alpha steps through 80, 105 and so on up to 255 at i = 7, so the fill darkens toward
            // the high end and stays within 0–255.
            this.arcPaint.setAlpha((i * 25) + 80);
            Path path = new Path();
            if (i < 4) {
                setPath(path, (i * 45) + 135, 45.0f);
                canvas.drawPath(path, this.arcPaint);
            } else {
                setPath(path, ((i - 4) * 22.5f) + 315.0f, 22.5f);
                canvas.drawPath(path, this.arcPaint);
            }
        }
        // The partial piece starts where the full segments end and sweeps the rest of angle, which
        // is ratio × 45 or ratio × 22.5 degrees; segments 2 with angle 112.5 gives begin 225 and
        // sweep 22.5.
        if (segments < 8) {
            this.arcPaint.setAlpha((segments * 25) + 80);
            Path path2 = new Path();
            float begin = (segments * 45) + 135;
            float sweep = angle - (segments * 45);
            if (segments >= 4) {
                begin = 315.0f + ((segments - 4) * 22.5f);
                sweep = (angle - 180.0f) - ((segments - 4) * 22.5f);
            }
            setPath(path2, begin, sweep);
            canvas.drawPath(path2, this.arcPaint);
        }
    }

    public void drawLatencyMarks(Canvas canvas) {
        // Outlines the ring band in translucent orange: arcs at radius ± 14dp, plus radial lines
        // at 135 and 45 degrees that close both ends. Nothing is drawn while empty.
        if (!this.empty) {
            float radioOffset = dpToPx(getContext(), 14.0f);
            RectF arc = new RectF((this.centerX - this.radius) - radioOffset, (this.centerY - this.radius) - radioOffset, this.centerX + this.radius + radioOffset, this.centerY + this.radius + radioOffset);
            canvas.drawArc(arc, 135.0f, 270.0f, false, this.dialPaint);
            RectF arc2 = new RectF((this.centerX - this.radius) + radioOffset, (this.centerY - this.radius) + radioOffset, (this.centerX + this.radius) - radioOffset, (this.centerY + this.radius) - radioOffset);
            canvas.drawArc(arc2, 135.0f, 270.0f, false, this.dialPaint);
            PointF point3 = polarPoint(this.center, this.radius + radioOffset, 135.0f);
            PointF point4 = polarPoint(this.center, this.radius - radioOffset, 135.0f);
            canvas.drawLine(point3.x, point3.y, point4.x, point4.y, this.dialPaint);
            PointF point5 = polarPoint(this.center, this.radius + radioOffset, 45.0f);
            PointF point6 = polarPoint(this.center, this.radius - radioOffset, 45.0f);
            canvas.drawLine(point5.x, point5.y, point6.x, point6.y, this.dialPaint);
        }
    }

    public void drawScaleLabels(Canvas canvas) {
        PointF start;
        PointF end;
        int max = this.maxValue;
        // Scale values are built when empty, from the maximum down: halved each step, divided by 5 at step 6.
        if (this.scaleValues.size() == 0) {
            // With the default maximum 20971520 the list becomes 20971520, 10485760, 5242880,
            // 1048576, 524288, 262144, 131072, 65536, 32768. Index 8 is then set to 0, so the
            // labels read 0K, 64K, 128K, 256K, 512K, 1M, 5M, 10M and 20M.
            for (int i = 8; i >= 0; i--) {
                if (!this.scaleValues.contains(max)) {
                    this.scaleValues.add(Integer.valueOf(max));
                }
                if (i == 6) {
                    max /= 5;
                } else {
                    max /= 2;
                }
            }
            this.scaleValues.set(8, 0);
        }
        for (int i = 0; i <= 8; i++) {
            if (i <= 4) {
                // Ticks 0-4 are 45 degrees apart and the rest 22.5 degrees apart, matching
                // the segment bounds. The extra 15 is raw pixels, not dp.
                start = polarPoint(this.center, this.labelRadius + 15.0f, (i * 45) + 135);
                end = polarPoint(this.center, this.labelRadius, (i * 45) + 135);
            } else {
                start = polarPoint(this.center, this.labelRadius + 15.0f, 337.5f + ((i - 5) * 22.5f));
                end = polarPoint(this.center, this.labelRadius, 337.5f + ((i - 5) * 22.5f));
            }
            // Index 8 − i turns the largest-first list into tick order, so tick 0 at 135 degrees
            // shows 0.
            int value = this.scaleValues.get(8 - i).intValue();
            String label = "";
            // Both units use integer division, so 1572864 would read 1M.
            if (value < 1048576) {
                label = (value / 1024) + "K";
            } else if (value >= 1048576) {
                label = (value / 1048576) + "M";
            }
            Paint.FontMetrics fm = this.scalePaint.getFontMetrics();
            float textWidth = this.scalePaint.measureText(label) - 1.0f;
            float textHeight = (float) Math.ceil(fm.descent - fm.top);
            RectF rect = null;
            // Each case places the label box on the inward side of the tick's inner end: to the
            // right of the left-hand ticks, below the top ones, to the left of the right-hand
            // ones, and above the end for the two bottom ticks.
            switch (i) {
                case 0:
                    rect = new RectF(end.x, end.y - textHeight, end.x + textWidth, end.y);
                    break;
                case 1:
                    rect = new RectF(end.x + (0.1f * textWidth), end.y - (0.5f * textHeight), end.x + (1.1f * textWidth), end.y + (0.5f * textHeight));
                    break;
                case 2:
                    rect = new RectF(end.x, end.y, end.x + textWidth, end.y + textHeight);
                    break;
                case 3:
                    rect = new RectF(end.x - (0.5f * textWidth), end.y, end.x + (0.5f * textWidth), end.y + textHeight);
                    break;
                case 4:
                    rect = new RectF(end.x - textWidth, end.y, end.x, end.y + textHeight);
                    break;
                case 5:
                    rect = new RectF(end.x - (1.1f * textWidth), end.y - (0.5f * textHeight), end.x - (0.1f * textWidth), end.y + (0.5f * textHeight));
                    break;
                case 6:
                    rect = new RectF(end.x - (1.1f * textWidth), end.y - (0.5f * textHeight), end.x - (0.1f * textWidth), end.y + (0.5f * textHeight));
                    break;
                case 7:
                    rect = new RectF(end.x - (1.1f * textWidth), end.y - (0.5f * textHeight), end.x - (0.1f * textWidth), end.y + (0.5f * textHeight));
                    break;
                case 8:
                    rect = new RectF(end.x - textWidth, end.y - textHeight, end.x, end.y);
                    break;
                default:
                    rect = new RectF();
                    break;
            }
            // This baseline centres the font's top-to-bottom extent vertically in rect; the text
            // is drawn at rect's centre x because scalePaint aligns to CENTER.
            float baseline = rect.top + ((((rect.bottom - rect.top) - fm.bottom) + fm.top) / 2.0f) - fm.top;
            canvas.drawLine(start.x, start.y, end.x, end.y, this.tickPaint);
            canvas.drawText(label, rect.centerX(), baseline, this.scalePaint);
        }
    }

    public void drawResultText(Canvas canvas) {
        this.resultPaint.setAntiAlias(true);
        this.resultPaint.setColor(COLOR_TEXT_GRAY);
        this.resultPaint.setTextSize(spToPx(getContext(), 15.0f));
        // The baseline sits 122dp below the centre, just past the 120dp ring radius.
        canvas.drawText(this.resultText, this.centerX - (0.5f * measureTextWidth(this.resultPaint, this.resultText)), this.centerY + dpToPx(getContext(), 122.0f), this.resultPaint);
    }

    public void setPath(Path path, float begin, float sweep) {
        // Builds a closed ring sector between radius − 14dp and radius + 14dp. It starts at the
        // outer start point, draws a radial line inward, follows the inner arc forward by sweep,
        // draws a radial line outward, then follows the outer arc back by −sweep.
        RectF rect1 = new RectF((this.centerX - this.radius) + dpToPx(getContext(), 14.0f), (this.centerY - this.radius) + dpToPx(getContext(), 14.0f), (this.centerX + this.radius) - dpToPx(getContext(), 14.0f), (this.centerY + this.radius) - dpToPx(getContext(), 14.0f));
        RectF rect2 = new RectF((this.centerX - this.radius) - dpToPx(getContext(), 14.0f), (this.centerY - this.radius) - dpToPx(getContext(), 14.0f), this.centerX + this.radius + dpToPx(getContext(), 14.0f), this.centerY + this.radius + dpToPx(getContext(), 14.0f));
        PointF begin1 = polarPoint(this.center, this.radius + dpToPx(getContext(), 14.0f), begin);
        path.moveTo(begin1.x, begin1.y);
        PointF begin2 = polarPoint(this.center, this.radius - dpToPx(getContext(), 14.0f), begin);
        path.lineTo(begin2.x, begin2.y);
        path.arcTo(rect1, begin, sweep);
        PointF end1 = polarPoint(this.center, this.radius + dpToPx(getContext(), 14.0f), begin + sweep);
        path.lineTo(end1.x, end1.y);
        path.arcTo(rect2, begin + sweep, -sweep);
        path.close();
    }

    public PointF polarPoint(PointF center, float radius, float angle) {
        PointF point = new PointF();
        // Angles are degrees measured clockwise on screen from the positive x axis, because canvas
        // y grows downward: 270 gives the point straight above the centre, and 135 the lower left.
        point.x = (float) (Math.cos(angle * 3.1415925f / 180.0f) * radius + center.x);
        point.y = (float) (Math.sin(angle * 3.1415925f / 180.0f) * radius + center.y);
        return point;
    }

    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public String formatSpeed(int speed) {
        double cacuValue = speed;
        String speedStr = "";
        // The thresholds are powers of 1024: below 1024 the value is shown in whole bytes, below
        // 1048576 in truncated KB (1536 gives 1KB), and above that in MB with one decimal.
        if (speed < 1024) {
            speedStr = speed + "B";
        } else if (speed >= 1024 && speed < 1048576) {
            speedStr = (speed / 1024) + "KB";
        } else if (speed >= 1048576) {
            // String.format uses the default locale, so the separator can be a comma; drawValue
            // then finds no dot and keeps the whole number as valueText.
            speedStr = String.format("%.1f", Double.valueOf(cacuValue / 1048576.0d)) + "MB";
        }
        return speedStr;
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating: 14dp at density 2.75 is
        // 38.5, which gives 39.
        return (int) ((dp * scale) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Same rounding, but with scaledDensity, so text sizes follow the user's font scale.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((sp * scale) + 0.5f);
    }
}
