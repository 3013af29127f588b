package com.quarinor.phicloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quarinor.phicloud.activity.*;
import com.quarinor.phicloud.activity.setting.*;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = BasePhiboxApp.class, qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotsTmpTest {
    @Test
    public void shots() throws Exception {
        System.setProperty("phibox.base.url", "http://127.0.0.1:1/");
        UserBean user = new UserBean(); user.setId(7); user.setSex(1); user.setUserType("1"); user.setNickname("tester");
        UserSession.saveUser(user);
        BasePhiboxApp.getApplication().sendLocalBroadcast("login_broadcast_action");
        Class<?>[] cs = {PhiBoxEntryActivity.class, LoginActivity.class, MyFileActivity.class, TransferListActivity.class, BackupMainActivity.class, MyWXActivity.class, MyContactsActivity.class, SplashActivity.class, RecycleActivity.class, GeneralSettingActivity.class, AboutActivity.class};
        for (Class<?> c : cs) {
            @SuppressWarnings("unchecked") Class<? extends Activity> a = (Class<? extends Activity>) c;
            Activity act = Robolectric.buildActivity(a, new Intent(RuntimeEnvironment.getApplication(), a)).setup().get();
            for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
            View root = act.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream os = new FileOutputStream("/tmp/shots/" + c.getSimpleName() + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, os); }
        }
    }
}
