/*
 * Checks CaptureActivity's decoding against codes made by QrCodeEncoder. Native graphics mode
 * gives the bitmaps real pixels that the decoder can read. One test decodes a bitmap directly. Two
 * tests go through the album button, hand back a PNG from the TemporaryFolder as the picked
 * picture, and check the result the scanner sets.
 */
package com.quarinor.qrcodesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quarinor.qrcodesdk.activity.CaptureActivity;
import com.quarinor.qrcodesdk.encoding.QrCodeEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodedTextDecodesBack() throws Exception {
        // decodeBitmap is an instance method, so a set-up activity is needed before anything can
        // be decoded.
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Bitmap code = QrCodeEncoder.createQrCode("SN:ZL2026-0042", 240);

        // The size argument gives the bitmap's width: 240 in, 240 pixels wide.
        assertEquals(240, code.getWidth());
        assertEquals("SN:ZL2026-0042", activity.decodeBitmap(code).getText());
    }

    @Test
    public void scannerDecodesPictureFromAlbum() throws Exception {
        File picture = folder.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the saved file keeps every module of the code.
            QrCodeEncoder.createQrCode("K-CODE 7731", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        // A tap on tv_album must start an ACTION_PICK intent for a result. receiveResult then
        // answers it with RESULT_OK and the file's URI, as a gallery would.
        activity.findViewById(R.id.tv_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // A decoded picture sets RESULT_OK, with the decoded text under the "result" extra.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("K-CODE 7731", shadow.getResultIntent().getStringExtra("result"));
    }

    @Test
    public void pictureWithoutCodeKeepsScannerOpen() throws Exception {
        File picture = folder.newFile("blank.png");
        // A 200x200 picture erased to opaque white contains no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        activity.findViewById(R.id.tv_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        // When nothing decodes, the scanner stays open and sets no result, so the code stays at
        // RESULT_CANCELED, the Activity default.
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
