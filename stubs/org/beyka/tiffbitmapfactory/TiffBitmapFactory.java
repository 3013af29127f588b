// Stand-in for tiffbitmapfactory (org.beyka.tiffbitmapfactory), a native TIFF decoder which is not
// served on Maven Central. This one decodes baseline TIFF in plain Java: uncompressed strips of
// 8-bit grey, RGB or RGBA. For any other TIFF it returns null, and the caller falls back to
// BitmapFactory.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TiffBitmapFactory {

    public static Bitmap decodeFile(File file) {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
        try {
            return decode(data);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decode(byte[] d) {
        if (d.length < 8) {
            return null;
        }
        boolean le;
        if (d[0] == 'I' && d[1] == 'I') {
            le = true;
        } else if (d[0] == 'M' && d[1] == 'M') {
            le = false;
        } else {
            return null;
        }
        if (u16(d, 2, le) != 42) {
            return null;
        }
        // Only the first image directory is read, so a multi-page TIFF always gives its first
        // page, where the library can pick another page through its options.
        int ifd = (int) u32(d, 4, le);
        int count = u16(d, ifd, le);
        int width = 0, height = 0, bits = 8, compression = 1, photometric = 1, spp = 1;
        int rowsPerStrip = Integer.MAX_VALUE;
        long[] offsets = null;
        for (int i = 0; i < count; i++) {
            int e = ifd + 2 + i * 12;
            int tag = u16(d, e, le);
            int type = u16(d, e + 2, le);
            int n = (int) u32(d, e + 4, le);
            switch (tag) {
                case 256: width = (int) value(d, e, type, 0, n, le); break;
                case 257: height = (int) value(d, e, type, 0, n, le); break;
                case 258: bits = (int) value(d, e, type, 0, n, le); break;
                case 259: compression = (int) value(d, e, type, 0, n, le); break;
                case 262: photometric = (int) value(d, e, type, 0, n, le); break;
                case 277: spp = (int) value(d, e, type, 0, n, le); break;
                case 278: rowsPerStrip = (int) value(d, e, type, 0, n, le); break;
                case 273:
                    offsets = new long[n];
                    for (int k = 0; k < n; k++) {
                        offsets[k] = value(d, e, type, k, n, le);
                    }
                    break;
                default:
                    break;
            }
        }
        // PlanarConfiguration, StripByteCounts and ExtraSamples are never read, so planes stored
        // apart are read as if interleaved and a fourth sample is always taken as straight alpha.
        if (width <= 0 || height <= 0 || offsets == null || compression != 1 || bits != 8
                || (spp != 1 && spp != 3 && spp != 4) || photometric > 2) {
            return null;
        }
        int[] pixels = new int[width * height];
        int rowBytes = width * spp;
        for (int y = 0; y < height; y++) {
            int strip = y / Math.min(rowsPerStrip, height);
            int rowInStrip = y - strip * Math.min(rowsPerStrip, height);
            int p = (int) offsets[strip] + rowInStrip * rowBytes;
            for (int x = 0; x < width; x++, p += spp) {
                int r, g, b, a = 255;
                if (spp == 1) {
                    r = g = b = photometric == 0 ? 255 - (d[p] & 0xff) : d[p] & 0xff;
                } else {
                    r = d[p] & 0xff;
                    g = d[p + 1] & 0xff;
                    b = d[p + 2] & 0xff;
                    if (spp == 4) {
                        a = d[p + 3] & 0xff;
                    }
                }
                pixels[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Value k of an IFD entry of the given type (3 SHORT, 4 LONG), inline or at its offset. */
    private static long value(byte[] d, int entry, int type, int k, int n, boolean le) {
        int size = type == 3 ? 2 : 4;
        int at = n * size <= 4 ? entry + 8 : (int) u32(d, entry + 8, le);
        return type == 3 ? u16(d, at + k * 2, le) : u32(d, at + k * 4, le);
    }

    private static int u16(byte[] d, int o, boolean le) {
        return le ? (d[o] & 0xff) | (d[o + 1] & 0xff) << 8 : (d[o] & 0xff) << 8 | (d[o + 1] & 0xff);
    }

    private static long u32(byte[] d, int o, boolean le) {
        return le ? (u16(d, o, true) & 0xffffL) | (long) u16(d, o + 2, true) << 16
                : (long) u16(d, o, false) << 16 | (u16(d, o + 2, false) & 0xffffL);
    }
}
