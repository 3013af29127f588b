package com.quarinor.standins;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Router stand-in pages (not part of the app): the USB disk and Daily Gain. The disk is the samba
 * stand-in's folder (SambaStandIn.disk()); usb_storage.asp reports it, its size and free space as
 * that folder's file system has them (or {@link #CAPACITY} when a test sets one), and its samba
 * settings; "umount" ejects it until the next "set". The answers are encrypted as the app's
 * UsbStorageApi reads them (AES under the app's key text, Base64). The Daily Gain pages keep the
 * switch (the router reaches the Daily Gain service while it is on), the serial number sent and the
 * result of the last format, and answer encrypted when asked encrypted; the disk information lists the one disk in MB, with its serial
 * ({@link #DISK_SERIAL}), and a format names disks by that serial and empties the folder.
 */
public final class RouterDiskPages {

    /** Keys in RouterStandIn.state. */
    public static final String MOUNTED = "disk.mounted";
    public static final String SAMBA_ENABLED = "disk.samba";
    /** Bytes the disk holds in all, when a test sets it (Long); else the folder's file system. */
    public static final String CAPACITY = "disk.capacity";
    public static final String SERIAL = "dailygain.serial";
    public static final String SWITCH = "dailygain.switch";
    /** The last format's result as getDiskFormatting.asp reports it (1 done, 0 failed, 2 running). */
    public static final String FORMATTING = "disk.formatting";
    /** The disk's serial number (a USB disk: no SATA bridge firmware numbers). */
    public static final String DISK_SERIAL = "WX41A3" + SambaStandIn.DISK.toUpperCase();

    private static final long MB = 1024 * 1024;
    private static final String ANSWER_KEY = "YOUR_DECRYPT_KEY";

    private RouterDiskPages() {
    }

    static void register(RouterStandIn router) {
        Map<String, Object> state = router.state;
        state.putIfAbsent(MOUNTED, true);
        state.putIfAbsent(SAMBA_ENABLED, true);
        state.putIfAbsent(SWITCH, 0);
        state.putIfAbsent(FORMATTING, 1);
        SnCheckStandIn.register();
        router.page("usb_storage.asp", params -> {
            String action = params.get("action");
            if ("umount".equals(action)) {
                String dev = params.getOrDefault("dev", ""); // a disk ("sda") or one of its partitions ("sda1")
                boolean known = !dev.isEmpty() && SambaStandIn.DISK.startsWith(dev) && Boolean.TRUE.equals(state.get(MOUNTED));
                state.put(MOUNTED, !known && Boolean.TRUE.equals(state.get(MOUNTED)));
                return encrypt("{\"resultcode\":" + (known ? 1 : 0) + ",\"errorcode\":" + (known ? 0 : 1) + "}");
            }
            if ("set".equals(action)) {
                state.put(SAMBA_ENABLED, "1".equals(params.get("samba_enable")));
                state.put(MOUNTED, true);
                return encrypt("{\"resultcode\":1,\"errorcode\":0}");
            }
            boolean mounted = Boolean.TRUE.equals(state.get(MOUNTED));
            return encrypt("{\"resultcode\":1,\"samba_enable\":\"" + (Boolean.TRUE.equals(state.get(SAMBA_ENABLED)) ? 1 : 0)
                    + "\",\"samba_encrypt\":\"0\",\"samba_user\":\"\",\"samba_passwd\":\"\",\"list\":["
                    + (mounted ? "{\"dev\":\"" + SambaStandIn.DISK + "\",\"devName\":\"USB\",\"total\":\"" + total()
                    + "\",\"free\":\"" + free() + "\",\"root_dir\":\"/media/\"}" : "") + "]}");
        });
        router.page("getDiskInfo.asp", params -> {
            boolean mounted = Boolean.TRUE.equals(state.get(MOUNTED));
            return answer(params, "{\"retDiskInfo\":{\"ALREADYLOGIN\":1,\"diskNum\":" + (mounted ? 1 : 0) + ",\"diskStatus\":"
                    + (Integer.valueOf(2).equals(state.get(FORMATTING)) ? 1 : 0) + ",\"diskList\":["
                    + (mounted ? "{\"diskName\":\"" + SambaStandIn.DISK + "\",\"diskFormatted\":1,\"diskSize\":\""
                    + total() / MB + "\",\"diskAvailable\":\"" + free() / MB + "\",\"HDD_FW\":\"\",\"SATA_USB_FW\":\"\""
                    + ",\"SATA_USB_SN\":\"" + DISK_SERIAL + "\",\"isAuthorized\":false}" : "") + "]}}");
        });
        router.page("dailyGainSwitch.asp", params -> {
            if ("set".equals(params.get("action"))) {
                boolean valid = "0".equals(params.get("switch")) || "1".equals(params.get("switch"));
                if (valid) {
                    state.put(SWITCH, Integer.valueOf(params.get("switch")));
                }
                return answer(params, "{\"retSetDailyGainSwitch\":{\"ALREADYLOGIN\":1,\"errorCode\":" + (valid ? 0 : 1) + "}}");
            }
            return answer(params, "{\"retGetDailyGainSwitch\":{\"ALREADYLOGIN\":1,\"switch\":" + state.get(SWITCH) + "}}");
        });
        router.page("getXingYunStatus.asp", params ->
                answer(params, "{\"retXingYunStatus\":{\"ALREADYLOGIN\":1,\"connected\":" + state.get(SWITCH) + "}}"));
        router.page("setSerialNumber.asp", params -> {
            String serial = params.getOrDefault("SN", "");
            if (!serial.isEmpty()) {
                state.put(SERIAL, serial);
            }
            return answer(params, "{\"retSetSN\":{\"ALREADYLOGIN\":1,\"errorCode\":" + (serial.isEmpty() ? 1 : 0) + "}}");
        });
        router.page("getDiskFormatting.asp", params ->
                answer(params, "{\"retGetDiskFormattingResult\":{\"ALREADYLOGIN\":1,\"diskFormatting\":" + state.get(FORMATTING) + "}}"));
        router.page("setDiskFormatting.asp", params -> {
            boolean named = Boolean.TRUE.equals(state.get(MOUNTED)) && params.getOrDefault("formatDiskList", "").contains(DISK_SERIAL);
            if (named) {
                state.put(FORMATTING, 2);
                for (File file : files()) {
                    delete(file);
                }
                state.put(FORMATTING, 1);
            }
            return answer(params, "{\"retSetDiskFormattingResult\":{\"ALREADYLOGIN\":1,\"errorCode\":" + (named ? 0 : 1) + "}}");
        });
    }

    private static File[] files() {
        File[] files = SambaStandIn.disk().listFiles();
        return files == null ? new File[0] : files;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static long used(File file) {
        File[] children = file.listFiles();
        long bytes = file.isFile() ? file.length() : 0;
        if (children != null) {
            for (File child : children) {
                bytes += used(child);
            }
        }
        return bytes;
    }

    private static long total() {
        Object capacity = RouterStandIn.get().state.get(CAPACITY);
        return capacity instanceof Long ? (Long) capacity : SambaStandIn.disk().getTotalSpace();
    }

    private static long free() {
        Object capacity = RouterStandIn.get().state.get(CAPACITY);
        return capacity instanceof Long ? Math.max(0, (Long) capacity - used(SambaStandIn.disk()))
                : SambaStandIn.disk().getUsableSpace();
    }

    /** The answer encrypted when the request came encrypted (its query as content=Base64), else plain. */
    private static String answer(Map<String, String> params, String json) throws Exception {
        return params.containsKey("content") ? encrypt(json) : json;
    }

    /** The router's encrypted answer: AES (ECB, PKCS5) under the key text's bytes, as Base64. */
    static String encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = new byte[16];
        byte[] given = ANSWER_KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, key, 0, Math.min(given.length, key.length));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }
}
