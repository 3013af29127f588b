package com.quarinor.cloud.soho.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarinor.standins.Http;
import com.quarinor.standins.StandIns;
import com.quarinor.zlapp.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

/** The app's HTTP clients reach the stand-ins by host name over HTTPS, trusting their certificate. */
@RunWith(RobolectricTestRunner.class)
public class HomeNetworkTest {

    private static final String HOST = "https://api.example/probe/text";

    @Before
    public void setUp() {
        HomeNetwork.join();
        StandIns.route(exchange -> {
            // Glide needs bytes it can decode, so .png paths get a real 4x4 PNG made from a bitmap
            // rather than text.
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                Http.send(exchange, 200, "image/png", png.toByteArray());
            } else {
                Http.send(exchange, 200, "text/plain", "hello " + exchange.getRequestURI().getPath());
            }
        }, "api.example", "/probe/");
    }

    @Test
    public void clientsReachTheStandInsOverHttps() throws Exception {
        assertEquals(StandIns.ADDRESS, DeviceUtils.getGatewayIp());

        HttpsURLConnection connection = (HttpsURLConnection) new URL(HOST).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals("hello /probe/text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        okhttp3.OkHttpClient okHttp3 = new okhttp3.OkHttpClient();
        assertEquals("hello /probe/text", okHttp3.newCall(new okhttp3.Request.Builder().url(HOST).build()).execute().body().string());

        com.squareup.okhttp.OkHttpClient okHttp2 = new com.squareup.okhttp.OkHttpClient();
        assertEquals("hello /probe/text", okHttp2.newCall(new com.squareup.okhttp.Request.Builder().url(HOST).build()).execute().body().string());

        AtomicReference<Bitmap> image = new AtomicReference<>();
        // Glide loads on its own threads and hands the bitmap over through the main looper, so the
        // target is filled only while the loop below idles that looper.
        Glide.with(RuntimeEnvironment.getApplication()).load("https://api.example/probe/a.png").asBitmap()
                .into(new SimpleTarget<Bitmap>(4, 4) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        image.set(bitmap);
                    }
                });
        // Waits at most 100 rounds of 100 ms, about 10 s; if no bitmap arrives, image.get() stays
        // null and the width check fails the test.
        for (int i = 0; i < 100 && image.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.get().getWidth() > 0);
    }
}
