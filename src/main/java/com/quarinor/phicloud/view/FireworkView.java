/*
 * Keeps live sparks in one list that launchFirework fills and onDraw both paints and steps. Each
 * frame draws every spark, then moves it, adds gravity to its vertical speed and ages it by one.
 * The view schedules its own frames and stops asking once the list is empty.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Bursts of falling sparks for the VIP success page. launchFirework(x, y, direction) starts one at
 * (x, y) in dp, drifting left (-1) or right (1).
 */
public class FireworkView extends View {
    private static final int[] COLORS = {0xffff5252, 0xffffd740, 0xff69f0ae, 0xff40c4ff, 0xffe040fb};
    private final List<float[]> sparks = new ArrayList<>(); // x, y, vx, vy, life, color
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public FireworkView(Context context) {
        super(context);
    }

    public FireworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void launchFirework(int x, int y, int direction) {
        float d = getResources().getDisplayMetrics().density;
        // Forty sparks per burst. i % 5 cycles through the colours, giving eight sparks of each.
        for (int i = 0; i < 40; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Each spark moves at 2 to 6 dp per frame in a random direction, and the direction
            // argument adds 1 dp per frame sideways.
            float speed = (2 + random.nextFloat() * 4) * d;
            sparks.add(new float[]{x * d, y * d, (float) Math.cos(angle) * speed + direction * d,
                    (float) Math.sin(angle) * speed, 60, COLORS[i % COLORS.length]});
        }
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        Iterator<float[]> it = sparks.iterator();
        while (it.hasNext()) {
            float[] s = it.next();
            paint.setColor((int) s[5]);
            // Fades linearly over its 60 frames of life: at life 30 the alpha is 127.
            paint.setAlpha((int) (255 * s[4] / 60));
            canvas.drawCircle(s[0], s[1], 2 * d, paint);
            s[0] += s[2];
            s[1] += s[3];
            // Gravity: 0.15 dp per frame is added to the downward speed after each step.
            s[3] += 0.15f * d;
            if (--s[4] <= 0) {
                it.remove();
            }
        }
        if (!sparks.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
