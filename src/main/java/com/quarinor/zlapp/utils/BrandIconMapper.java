/*
 * Looks up a drawable resource id for a device brand name: it finds the name's position in
 * BRAND_NAMES and reads the icon at the same position in BRAND_ICONS, falling back to
 * R.mipmap.brand_unknown.
 */
package com.quarinor.zlapp.utils;

import com.quarinor.cloud.soho.router.R;

/**
 * Mapper of brand and icon.
 */
public class BrandIconMapper {
    private static final String[] BRAND_NAMES = {
            "apple",
            "coolpad",
            "",
            "",
            "lenovo",
            "",
            "",
            "oneplus",
            "oppo",
            "quarinor",
            "samsung",
            "smartisan",
            "sony",
            "vivo",
            "weiruan",
            "",
            "",
            "dell",
            "asus",
            "acer",
            "nokia",
            "",
            "tplink",
            "netgear",
            "360",
            "intel",
            "amazon",
            "tenda",
            "shenzhou",
            "midea",
            "haier",
            "hisense",
            "dyson",
            "gionee",
            "",
            "skyworth"};
    private static final int[] BRAND_ICONS = {};

    /**
     * Returns brand icon.
     *
     * @param brand brand name
     * @return icon resource id
     */
    public static int getBrandIcon(String brand) {
        // This default is returned unchanged for a null brand or for a name with no match.
        int icon = R.mipmap.brand_unknown;
        if (brand != null) {
            int index = -1;
            // The match is exact and case-sensitive, and the first matching position wins, so
            // "Apple" finds nothing and stays unknown.
            for (int i = 0; i < BRAND_NAMES.length; i++) {
                if (BRAND_NAMES[i].equals(brand)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                icon = BRAND_ICONS[index];
            }
        }
        return icon;
    }
}
