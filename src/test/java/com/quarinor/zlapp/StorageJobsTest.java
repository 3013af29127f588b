/*
 * Exercises the storage screens against the folder that SambaStandIn.disk returns, used as the
 * router's disk. The tests cover browsing and selecting files, downloading, deleting, uploading
 * phone photos, one-key and automatic backup, the phone list's select mode and ejecting the disk.
 * setUp joins the home network and points the session at the gateway. It also empties the disk
 * down to one known file, lists one phone photo as media and marks the disk mounted. Tests reach
 * the screen through openStorage, wait on background work through await, which polls while
 * draining the main looper, and find views by their shown text through row and texts.
 */
package com.quarinor.zlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.HomeNetwork;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.RouterDiskPages;
import com.quarinor.standins.SambaStandIn;
import com.quarinor.zlapp.activities.DelegateActivity;
import com.quarinor.zlapp.activities.MainActivity;
import com.quarinor.zlapp.services.AutoBackupService;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.backup.BackupManager;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.quarinor.zlapp.fragments.BrowseFileFragment;
import com.quarinor.zlapp.fragments.StorageSettingFragment;
import com.quarinor.zlapp.fragments.StorageAndPhoneManageFragment;
import com.quarinor.zlapp.models.custom.FunctionModule;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.cloud.soho.router.R;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The router's USB disk through samba: browse, download, delete, upload, transfer list. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /**
     * The phone photo written in setUp and listed in PhoneMedia.FILES; the backup tests compare
     * the copies with its bytes and length.
     */
    private File photo;
    /**
     * Set only by the automatic backup test, so close destroys it only when present.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        HomeNetwork.join();
        // The session's router host is the gateway, so disk requests go there.
        RouterSession.getInstance().setRouterHost(RouterStandIn.GATEWAY);
        empty(SambaStandIn.disk()); // each test starts from a disk with one file
        Files.write(new File(SambaStandIn.disk(), "notes.txt").toPath(), "on the disk".getBytes());
        PhoneMedia.install();
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        Files.write(photo.toPath(), "a photo's bytes".getBytes());
        PhoneMedia.FILES.add(photo);
        // Router info whose MAC is RouterStandIn.BSSID, stored in the session before any screen
        // opens.
        SettingRouterInfoGetModel.ResponseBean info = new SettingRouterInfoGetModel.ResponseBean();
        info.setMAC(RouterStandIn.BSSID);
        RouterSession.getInstance().setRouterInfo(info);
        // The disk starts mounted; the eject test checks that this flag turns false.
        RouterStandIn.get().state.put(RouterDiskPages.MOUNTED, true);
        AppPreferences.getInstance().setDownloadPath(""); // an earlier test's phone storage is gone: the app sets this one's
    }

    @Test
    public void storageBrowseDownloadDeleteUpload() throws Exception {
        DelegateActivity activity = openStorage();
        // await returns on timeout too, so if the disk's name never shows, the lookups that follow
        // fail.
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK));
        RecyclerView disks = activity.findViewById(R.id.rv_router_file);
        // Tapping the first disk row opens its file browser.
        disks.getChildAt(0).performClick();
        await(() -> texts(activity.getWindow().getDecorView()).contains("notes.txt"));
        View browse = FragmentStackUtils.getTopFragment(activity).getView();
        RecyclerView files = browse.findViewById(R.id.rv_file);
        int height = row(files, "notes.txt").getHeight();
        assertTrue("a file's row is " + height + " px high in a list of " + files.getHeight(),
                height > 0 && height < files.getHeight()); // a row, not a page
        // A long click enters select mode with this row picked.
        row(files, "notes.txt").performLongClick();
        await(() -> browse.findViewById(R.id.tv_download).isEnabled()); // the row is selected once the usage check ends
        // Kept so that a newer dialog after the click can be told apart; one appears only when the
        // download folder must be created.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        browse.findViewById(R.id.tv_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() != before) {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick(); // create the download folder
        }
        File downloaded = new File(AppPreferences.getInstance().getDownloadPath(), "notes.txt");
        // "on the disk" is 11 bytes, so length 11 means the whole file arrived, and the task list
        // must also show that download as done.
        await(() -> downloaded.length() == 11 && SmbTaskManager.getInstance(activity).listDownloads().stream()
                .anyMatch(task -> task.getState() == 16 && task.getNetUrl().endsWith("notes.txt"))); // done: the disk's file is closed before it is deleted
        assertEquals("on the disk", new String(Files.readAllBytes(downloaded.toPath())));
        await(() -> browse.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE); // the queued download left select mode
        // Selecting the row again for delete; the latest dialog before the click may still be the
        // folder prompt from the download.
        row(files, "notes.txt").performLongClick();
        await(() -> browse.findViewById(R.id.tv_delete).isEnabled());
        android.app.Dialog folderPrompt = ShadowDialog.getLatestDialog();
        browse.findViewById(R.id.tv_delete).performClick();
        await(() -> ShadowDialog.getLatestDialog() != folderPrompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        File onDisk = new File(SambaStandIn.disk(), "notes.txt");
        // The file on the disk must be gone once the confirmed delete reaches the router.
        await(() -> !onDisk.exists());
        assertTrue(!onDisk.exists());

        // back to the phone page: its photos category uploads a phone file to the disk
        for (int i = 0; i < 3 && FragmentStackUtils.getTopFragment(activity) instanceof BrowseFileFragment; i++) {
            activity.onBackPressed(); // the first may only leave select mode
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((android.widget.GridView) activity.findViewById(R.id.gv_phone_file)).performItemClick(null, 1, 1); // photos
        shadowOf(Looper.getMainLooper()).idle();
        // The photos category is now on top: the edit icon enters select mode, and tv_right picks
        // every photo.
        View photos = FragmentStackUtils.getTopFragment(activity).getView();
        photos.findViewById(R.id.iv_edit).performClick();
        photos.findViewById(R.id.tv_right).performClick(); // select all
        // A newer dialog after the upload click is the upload folder prompt.
        android.app.Dialog downloadPrompt = ShadowDialog.getLatestDialog();
        photos.findViewById(R.id.tv_upload).performClick();
        // The wait ends on either a new dialog or an upload folder that already exists on the
        // disk.
        await(() -> ShadowDialog.getLatestDialog() != downloadPrompt || new File(SambaStandIn.disk(), "my quarinor").exists());
        if (ShadowDialog.getLatestDialog() != downloadPrompt) {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick(); // create the upload folder
        }
        File uploaded = new File(SambaStandIn.disk(), "my quarinor/photo.jpg");
        // Equal length to the source photo means the upload finished writing.
        await(() -> uploaded.length() == photo.length());
        assertEquals("a photo's bytes", new String(Files.readAllBytes(uploaded.toPath())));

        photos.findViewById(R.id.rl_transform).performClick(); // the transfer list shows both
        shadowOf(Looper.getMainLooper()).idle();
        // The visible texts of the transfer list must name both the downloaded and the uploaded
        // file.
        List<String> transfers = texts(FragmentStackUtils.getTopFragment(activity).getView());
        assertTrue(transfers.toString(), transfers.contains("notes.txt") && transfers.contains("photo.jpg"));
    }

    @Test
    public void oneKeyBackupCopiesNewPhotos() throws Exception {
        DelegateActivity activity = openStorage();
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK));
        activity.findViewById(R.id.bt_image_upload).performClick(); // one-key backup
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so that the wait below accepts only a dialog opened by the backup button.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_backup).performClick();
        // The new dialog must have a bt_sure button before it counts as the folder prompt.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick(); // create the backup folder
        // The run has ended once a copy is found in any disk folder and the manager no longer
        // runs.
        await(() -> backedUp("photo.jpg") != null && !BackupManager.getInstance(activity).isRunning());
        assertEquals("a photo's bytes", new String(Files.readAllBytes(backedUp("photo.jpg").toPath())));

        // a second run copies only the photo taken since
        File second = new File(photo.getParentFile(), "second.jpg");
        Files.write(second.toPath(), "another photo".getBytes());
        PhoneMedia.FILES.add(second);
        // The folder exists now, so this second run asks nothing before copying.
        activity.findViewById(R.id.btn_backup).performClick();
        await(() -> backedUp("second.jpg") != null && !BackupManager.getInstance(activity).isRunning());
        // Both photos lie in one backup folder; sorting makes the check independent of the order
        // of list().
        String[] copies = backedUp("photo.jpg").getParentFile().list();
        java.util.Arrays.sort(copies);
        assertEquals("[photo.jpg, second.jpg]", java.util.Arrays.toString(copies));
    }

    @Test
    public void oneKeyBackupEndsInSuccessAfterAutomaticBackupIsTurnedOff() throws Exception {
        DelegateActivity activity = openStorage();
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK));
        AppPreferences.getInstance().setAutoBackupState(10); // automatic backup on, no backup running
        activity.findViewById(R.id.bt_image_upload).performClick(); // one-key backup
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Turning the switch off opens a confirmation dialog, which is confirmed next.
        activity.findViewById(R.id.sb_auto_backup).findViewById(R.id.switchview).performClick(); // turned off
        await(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        // Kept so that the later wait sees only the folder dialog that the backup button opens.
        android.app.Dialog turnedOff = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_backup).performClick(); // then the one photo is backed up
        await(() -> ShadowDialog.getLatestDialog() != turnedOff && ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick(); // create the backup folder
        // Success is read from the screen as well: the wait needs both the copy on the disk and
        // the backup_ok_tip text shown.
        String done = activity.getString(R.string.backup_ok_tip);
        await(() -> backedUp("photo.jpg") != null && texts(activity.getWindow().getDecorView()).contains(done));
        assertTrue(texts(activity.getWindow().getDecorView()).contains(done)); // the screen tells the backup is done
    }

    @Test
    public void phoneFilesSelectModeShowsTheCountInTheTitle() throws Exception {
        // A file and a folder at the external storage root give the phone list one row that can be
        // selected and one that cannot.
        File memo = new File(android.os.Environment.getExternalStorageDirectory(), "memo.txt");
        Files.write(memo.toPath(), "a memo".getBytes());
        File folder = new File(memo.getParentFile(), "Notes");
        folder.mkdir();
        DelegateActivity activity = openStorage();
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK));
        // The storage fragment is looked up among the manager's fragments because its title and
        // right button are checked throughout.
        View storage = activity.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> shown instanceof StorageAndPhoneManageFragment).findFirst().get().getView();
        TextView title = storage.findViewById(R.id.tv_title);
        TextView right = storage.findViewById(R.id.tv_right);
        activity.findViewById(R.id.iv_display).performClick(); // the phone page's file list: the edit icon shows
        RecyclerView files = activity.findViewById(R.id.rv_phone_file);
        await(() -> files.getChildCount() > 0);
        assertTrue(storage.findViewById(R.id.iv_edit).isShown());

        row(files, "Notes").performLongClick(); // select mode; a folder is not selected
        // The title text carries the selected count, which the folder's long click leaves at zero.
        await(() -> "已选0项".equals(title.getText().toString()));
        assertTrue(right.isShown() && activity.findViewById(R.id.ffv).isShown());
        row(files, "Notes").performClick(); // nor picked
        assertEquals(activity.getString(R.string.cannot_select_folder), ShadowToast.getTextOfLatestToast());
        right.performClick(); // 全选: memo.txt
        // Select all picks only memo.txt, so the count goes to one and the right button's text
        // changes.
        await(() -> "已选1项".equals(title.getText().toString()));
        assertEquals("全不选", right.getText().toString());
        right.performClick();
        await(() -> "已选0项".equals(title.getText().toString()));
        assertEquals("全选", right.getText().toString());

        storage.findViewById(R.id.tv_left).performClick(); // leave select mode, then enter it by the edit icon
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.findViewById(R.id.ffv).isShown());
        // The edit icon enters select mode again with no row picked.
        storage.findViewById(R.id.iv_edit).performClick();
        await(() -> "已选0项".equals(title.getText().toString()));
        assertTrue(right.isShown() && activity.findViewById(R.id.ffv).isShown());

        activity.findViewById(R.id.iv_display).performClick(); // back to the categories: no edit icon
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!storage.findViewById(R.id.iv_edit).isShown() && !right.isShown()); // and out of select mode
        memo.delete();
        folder.delete();
    }

    @Test
    public void ejectTheDiskFromStorageSettings() throws Exception {
        DelegateActivity activity = openStorage();
        await(() -> texts(activity.getWindow().getDecorView()).contains(SambaStandIn.DISK)
                && activity.findViewById(R.id.iv_setting).isShown()); // shown once the disks are listed
        // The settings icon opens StorageSettingFragment, which is awaited before its remove
        // button is pressed.
        activity.findViewById(R.id.iv_setting).performClick();
        await(() -> FragmentStackUtils.getTopFragment(activity) instanceof StorageSettingFragment);
        FragmentStackUtils.getTopFragment(activity).getView().findViewById(R.id.remove_storage).performClick();
        await(() -> "成功移除存储设备".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("成功移除存储设备", ShadowToast.getTextOfLatestToast());
        // The router's mounted flag must now be false, so the eject request reached it.
        assertEquals(Boolean.FALSE, RouterStandIn.get().state.get(RouterDiskPages.MOUNTED));
        // The regex requires dev=sda followed by a comma or a closing brace, so a request naming
        // sda1 does not match.
        assertTrue(RouterStandIn.get().received.stream().anyMatch(asked -> asked.startsWith("usb_storage.asp")
                && asked.contains("action=umount") && asked.matches(".*dev=sda[,}].*"))); // the disk, not its partition
    }

    @Test
    public void autoBackupAsksForTheFolderThenCopiesNewPhotosAndTellsWhenFull() throws Exception {
        // A new phone number with its own account lets loginToMain reach the main screen logged
        // in.
        String phone = AccountJobsTest.newPhone();
        AccountJobsTest.ACCOUNTS.addAccount(phone, "secret1");
        AccountJobsTest.loginToMain(phone, "secret1");
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume(); // in front: it listens for the backup's events and shows their dialogs
        autoBackup(); // no backup folder yet: MainActivity asks to create it
        await(() -> dialogShows(R.string.create_new_backup_folder));
        assertTrue(dialogShows(R.string.create_new_backup_folder));
        // Confirming creates the folder, and the first backup then copies photo.jpg.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        await(() -> backedUp("photo.jpg") != null && !BackupManager.getInstance(main.get()).isRunning());
        assertEquals("a photo's bytes", new String(Files.readAllBytes(backedUp("photo.jpg").toPath())));

        File second = new File(photo.getParentFile(), "second.jpg"); // the next start copies only the new photo
        Files.write(second.toPath(), "another photo".getBytes());
        PhoneMedia.FILES.add(second);
        autoBackup();
        await(() -> backedUp("second.jpg") != null && !BackupManager.getInstance(main.get()).isRunning());
        String[] copies = backedUp("photo.jpg").getParentFile().list();
        java.util.Arrays.sort(copies);
        assertEquals("[photo.jpg, second.jpg]", java.util.Arrays.toString(copies));

        File third = new File(photo.getParentFile(), "third.jpg"); // a disk with no room: MainActivity says so
        Files.write(third.toPath(), "a third photo".getBytes());
        PhoneMedia.FILES.add(third);
        // A capacity of 40 on the router makes the next run fail for space; the finally block
        // removes it so that later tests see the router without it.
        RouterStandIn.get().state.put(RouterDiskPages.CAPACITY, 40L);
        try {
            autoBackup();
            await(() -> dialogShows(R.string.auto_backup_fail_no_enough_space));
        } finally {
            RouterStandIn.get().state.remove(RouterDiskPages.CAPACITY);
        }
        assertTrue(dialogShows(R.string.auto_backup_fail_no_enough_space));
        // The failed run wrote no copy of third.jpg anywhere on the disk.
        assertEquals(null, backedUp("third.jpg"));
    }

    /** Daily automatic backup switched on, as the backup screen's frequency panel stores it, and due. */
    private void autoBackup() {
        // Stores what the frequency panel stores and asks BackupManager to schedule; that starts
        // the service through the application, but does not run it.
        AppPreferences.getInstance().setAutoBackupState(10);
        AppPreferences.getInstance().setAutoBackupFreq("每天一次");
        AppPreferences.getInstance().setAutoBackupTime(0);
        BackupManager.getInstance(main.get()).scheduleAutoBackup(main.get());
        // Started services are taken in order until the intent for AutoBackupService is found.
        Intent started;
        do { // the services the app started, in order, up to the backup's
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!AutoBackupService.class.getName().equals(started.getComponent().getClassName()));
        // The service is built from that intent here and given one start command with flags 0 and
        // start id 1, since started services are not run by themselves.
        Robolectric.buildService(AutoBackupService.class, started).create().startCommand(0, 1);
    }

    private static boolean dialogShows(int text) {
        // True only for a latest dialog that is showing and whose visible texts include the given
        // string resource; a missing or dismissed dialog gives false.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(text));
    }

    /** The storage screen (DA120), opened from its Tools tile at home (the app may write the phone's storage); closed after the test. */
    private DelegateActivity openStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Goes home, taps the StorageManage tile, then takes the DelegateActivity started for the
        // storage fragment.
        MainActivity home = RouterCloudJobsTest.atHome();
        RouterCloudJobsTest.tile(home, FunctionModule.FunctionType.StorageManage);
        return AccountJobsTest.delegate(home, DelegateActivity.F_STORAGE_MANAGE);
    }

    @After
    public void close() {
        // main stays null in the tests that do not build it.
        if (main != null) {
            main.destroy();
        }
        // AccountJobsTest's teardown runs on a new instance after each test here too.
        new AccountJobsTest().tearDown();
    }

    private static void empty(File folder) {
        // Deletes everything below the folder depth-first, children before their parent, and keeps
        // the folder itself; listFiles gives null for a plain file, which ends the recursion.
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            empty(child);
            child.delete();
        }
    }

    /** The copy of this photo in a backup folder on the disk, or null. */
    private static File backedUp(String name) {
        // Only the disk's direct subfolders are searched, and the first one holding the name wins;
        // a file at the disk's root is not counted.
        File[] folders = SambaStandIn.disk().listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            File copy = new File(folder, name);
            if (copy.exists()) {
                return copy;
            }
        }
        return null;
    }

    static View row(RecyclerView list, String text) {
        // Only rows laid out as children are searched, and a visible text must match exactly; a
        // row scrolled off screen is not found, and the error names the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 100 ms apart, draining the main looper after each sleep so that
        // callbacks posted by background work run; it returns silently on timeout, so callers
        // assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { // 30 s: the disk's copies take their time on a busy machine
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Collects in depth-first order; isShown is false when the view or any ancestor is hidden, so
     * hidden text never matches.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
