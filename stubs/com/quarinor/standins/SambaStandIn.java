package com.quarinor.standins;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the router's USB disk over SMB (not part of the app): Debian's samba (smbd, installed
 * by .ci/run) run with a private configuration on the stand-ins' loopback address, port 445, over a
 * temporary folder. The folder is shared as "media", as the router shares its disks
 * (smb://{gateway}/media/{dev}/...), with guests allowed and SMB1 (NT1), which jcifs 1.3.17 speaks.
 * Each subfolder of the share is one disk ({@link #DISK}). smbd runs in its own process group, since
 * it ends its whole group when it stops.
 */
public final class SambaStandIn {

    /** The one disk the router reports, a folder of the share. */
    public static final String DISK = "sda1";

    private static File root;
    private static Process smbd;

    private SambaStandIn() {
    }

    static void register() {
        if (smbd != null && smbd.isAlive()) {
            return;
        }
        try {
            File base = Files.createTempDirectory("standins-samba").toFile();
            root = new File(base, "media");
            new File(root, DISK).mkdirs();
            for (String dir : new String[] {"private", "lock", "state", "cache", "pid", "log"}) {
                new File(base, dir).mkdirs();
            }
            File conf = new File(base, "smb.conf");
            Files.write(conf.toPath(), config(base).getBytes(StandardCharsets.UTF_8));
            smbd = new ProcessBuilder("smbd", "--foreground", "-s", conf.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(base, "log/stdout")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(SambaStandIn::stop));
            for (int i = 0; i < 100 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("samba did not start (apt-get install samba): " + e, e);
        }
    }

    /** The disk's folder on this machine, as the share shows it. */
    public static File disk() {
        return new File(root, DISK);
    }

    static void stop() {
        if (smbd != null) {
            smbd.destroy();
            try {
                smbd.waitFor(5, java.util.concurrent.TimeUnit.SECONDS); // its port is free for the next run
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            smbd = null;
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(StandIns.ADDRESS, 445), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String config(File base) {
        String dir = base.getPath();
        return "[global]\n"
                + "  interfaces = " + StandIns.ADDRESS + "/8\n"
                + "  bind interfaces only = yes\n"
                + "  smb ports = 445\n"
                + "  server min protocol = NT1\n"
                + "  ntlm auth = yes\n"
                + "  map to guest = Bad User\n"
                + "  server role = standalone server\n"
                + "  private dir = " + dir + "/private\n"
                + "  lock directory = " + dir + "/lock\n"
                + "  state directory = " + dir + "/state\n"
                + "  cache directory = " + dir + "/cache\n"
                + "  pid directory = " + dir + "/pid\n"
                + "  ncalrpc dir = " + dir + "/private/ncalrpc\n"
                + "  passdb backend = tdbsam:" + dir + "/private/passdb.tdb\n"
                + "  log file = " + dir + "/log/smbd.log\n"
                + "  load printers = no\n"
                + "  printcap name = /dev/null\n"
                + "  disable spoolss = yes\n"
                + "[media]\n"
                + "  path = " + root.getPath() + "\n"
                + "  read only = no\n"
                + "  guest ok = yes\n"
                + "  force user = " + System.getProperty("user.name") + "\n";
    }
}
