/*
 * Exercises FileItemManager as a per-folder listing cache under Robolectric. A user is saved to
 * UserSession and the login broadcast is delivered before the singleton is fetched. Two folders
 * are then written with updateListInDb and read back with queryMyFileByParent, getByKey and
 * deleteByKey, so that rows are checked to stay with the key and path they were stored under.
 */
package com.quarinor.phicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.db.FileItemManager;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder's listing is cached per user in the FILE_ITEM table (greenDAO) and read back by the
 * folder's key and path, as the file manager does between server calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasePhiboxApp.class)
public class FileListCacheTest {

    /**
     * Builds a row whose thumbnail comes from its key ("k1" gives "t-k1"), so a read-back row can
     * be matched field by field to the one that was written.
     */
    private static FileItem item(String key, String name, long mtime) {
        FileItem item = new FileItem();
        item.setKey(key);
        item.setName(name);
        item.setMime("image/jpeg");
        item.setSize("2048");
        item.setMtime(mtime);
        item.setThumbnail("t-" + key);
        return item;
    }

    @Test
    public void folderListingIsCachedAndReadBackPerFolder() throws Exception {
        UserBean user = new UserBean();
        user.setId(9);
        user.setSex(1);
        UserSession.saveUser(user);
        BasePhiboxApp.getApplication().sendLocalBroadcast("login_broadcast_action");
        // Idling the main looper delivers the posted local broadcast before the cache is touched.
        shadowOf(Looper.getMainLooper()).idle();

        FileItemManager cache = FileItemManager.getInstance();
        ArrayList<FileItem> photos = new ArrayList<>();
        photos.add(item("k1", "a.jpg", 100L));
        photos.add(item("k2", "b.jpg", 200L));
        cache.updateListInDb(photos, "albumKey", "root/file/album");
        ArrayList<FileItem> other = new ArrayList<>();
        other.add(item("k3", "c.jpg", 300L));
        // A second folder is stored so that the album query has to leave out k3.
        cache.updateListInDb(other, "docKey", "root/file/doc");

        List<FileItem> read = cache.queryMyFileByParent("albumKey", "root/file/album");
        assertEquals(2, read.size());
        // The order of the returned rows is not assumed, so the k1 row is picked from whichever
        // position holds it.
        FileItem first = read.get(0).getKey().equals("k1") ? read.get(0) : read.get(1);
        assertEquals("a.jpg", first.getName());
        assertEquals("2048", first.getSize());
        assertEquals(100L, first.getMtime());
        assertEquals("t-k1", first.getThumbnail());

        // Deleting by key removes only that row: the album keeps one entry and k3 in the other
        // folder is still found.
        cache.deleteByKey("k1");
        assertNull(cache.getByKey("k1"));
        assertEquals(1, cache.queryMyFileByParent("albumKey", "root/file/album").size());
        assertTrue(cache.getByKey("k3") != null);
    }
}
