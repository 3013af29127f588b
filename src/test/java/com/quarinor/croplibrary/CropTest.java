/*
 * Checks that CropView crops the centred 300x300 square out of a 400x300 PNG and that BitmapSaver
 * writes that crop to a file that decodes again. The source is drawn in three colour bands, saved
 * to a temporary folder and loaded through a file Uri into a CropView laid out inside a
 * Robolectric activity.
 */
package com.quarinor.croplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make Canvas drawing and getPixel work on real pixel data, which the colour
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cropsTheMiddleSquareAndSavesIt() throws Exception {
        // 400x300: red band, green middle, blue band; the square in the middle is x 50..350
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 300, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(100, 0, 300, 300, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(300, 0, 400, 300, paint);
        File file = folder.newFile("headImage.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropView cropView = new CropView(activity);
        // The view is measured and laid out at 200x200 before load, so it has a size when cropping
        // starts.
        cropView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        cropView.layout(0, 0, 200, 200);

        cropView.load(Uri.fromFile(file)).withDefaults().start(activity);
        Bitmap output = cropView.getOutput();

        // The square's side is the shorter source side, 300, centred at x 50..350: output x 20 is
        // source x 70 (red band 0..100), 150 is 200 (green) and 280 is 330 (blue).
        assertEquals(300, output.getWidth());
        assertEquals(300, output.getHeight());
        assertEquals(Color.RED, output.getPixel(20, 150));
        assertEquals(Color.GREEN, output.getPixel(150, 150));
        assertEquals(Color.BLUE, output.getPixel(280, 150));

        // The file comes out named headThumb.jpeg whatever the last segment of the given path is,
        // here avatar.
        File saved = BitmapSaver.save(output, new File(folder.getRoot(), "avatar").getPath());
        assertEquals("headThumb.jpeg", saved.getName());
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(read);
        // The decoded file keeps the 300 width, so saving does not scale the crop.
        assertEquals(300, read.getWidth());
    }
}
