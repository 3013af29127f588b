/*
 * Checks under Robolectric that the user identity UniqueIdManager returns is the name-based UUID
 * of the device's ANDROID_ID, and that it stays unchanged after that setting changes.
 */
package com.wbtech.ums;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UniqueIdManagerTest {

    @Test
    public void oneStableIdPerDevice() throws Exception {
        // The static singleton is cleared by reflection so that this test does not reuse an
        // instance left by another test.
        Field instance = UniqueIdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c9a7e33b2d410");

        String id = UniqueIdManager.getInstance(app).getUserIdentity();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000001");

        // The expected value is the version 3 (MD5, name-based) UUID of the ID's UTF-8 bytes, in
        // text form.
        assertEquals(UUID.nameUUIDFromBytes("5f1c9a7e33b2d410".getBytes(Charset.forName("UTF-8"))).toString(), id);
        assertEquals(id, UniqueIdManager.getInstance(app).getUserIdentity());
    }
}
