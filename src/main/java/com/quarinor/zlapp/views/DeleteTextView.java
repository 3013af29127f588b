/*
 * A TextView that can draw a horizontal line across its full width, placed up from the bottom by
 * half the font height. With the two-argument constructor, the line is on by default, black and 1
 * wide unless XML says otherwise. Its color and width are copied into linePaint when initPaints
 * runs, and onDraw draws the line after the text.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quarinor.cloud.soho.router.R;

/**
 * 可以添加删除线的TextView
 */
public class DeleteTextView extends AppCompatTextView {
    /**
     * 是否需要画删除线
     */
    private boolean needDeleteLine;

    /**
     * 删除线颜色
     */
    private int lineColor;

    /**
     * 删除线宽度
     */
    private float lineWidth;

    /**
     * 画删除线的画笔
     */
    private Paint linePaint;

    /**
     * 测量画笔，计算baseline
     */
    private Paint measurePaint;

    /**
     * This constructor reads no attributes, so needDeleteLine stays false until it is set, and
     * the paints are created here so that onDraw can use them.
     */
    public DeleteTextView(Context context) {
        super(context);
        init();
        initPaints();
    }

    /**
     * This path reads the attributes, and readAttributes then builds the paints.
     */
    public DeleteTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        readAttributes(attrs);
    }

    private void init() {

    }

    private void readAttributes(AttributeSet attrs) {

        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.DeleteTextView);

        // Defaults when the XML omits them: the line is drawn, colored with the black resource,
        // and 1 wide.
        needDeleteLine = array.getBoolean(R.styleable.DeleteTextView_needDeleteLine, true);
        lineColor = array.getColor(R.styleable.DeleteTextView_deleteLineColor,
                getResources().getColor(R.color.black));
        lineWidth = array.getDimension(R.styleable.DeleteTextView_deleteLineWidth,
                1.0f);

        array.recycle();
        // The paints are built after the attributes are read, so linePaint takes the color and
        // width from XML.
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setDither(true);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);

        measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDeleteLine) {
            measurePaint.setTextSize(this.getTextSize());
            Paint.FontMetrics fontMetrics = measurePaint.getFontMetrics();
            // Math.ceil runs before the halving and the int cast truncates. For a font height of
            // 18.4: ceil gives 19, halved is 9.5, truncated is 9, so the line sits 9 pixels above
            // the bottom.
            int baseline = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 2);
            canvas.drawLine(0, this.getHeight() - baseline, this.getWidth(),
                    this.getHeight() - baseline, linePaint);
        }
    }

    public boolean isNeedDeleteLine() {
        return needDeleteLine;
    }

    /**
     * No redraw is requested; the change shows on the next onDraw.
     */
    public void setNeedDeleteLine(boolean needDeleteLine) {
        this.needDeleteLine = needDeleteLine;
    }

    public int getmLineColor() {
        return lineColor;
    }

    public void setmLineColor(int lineColor) {
        // Only the field changes; linePaint got its color when initPaints ran. The width setter
        // below works the same way.
        this.lineColor = lineColor;
    }

    public float getmLineWidth() {
        return lineWidth;
    }

    public void setmLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
