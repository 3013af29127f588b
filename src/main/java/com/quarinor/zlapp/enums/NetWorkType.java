/*
 * WAN connection types, each pairing a fixed name string with an R.string resource id returned by
 * getAliasId.
 */
package com.quarinor.zlapp.enums;

import com.quarinor.cloud.soho.router.R;

public enum NetWorkType {
    DHCP("DHCP",
            R.string.network_dhcp), PPPOE("PPPOE",
            R.string.network_pppoe), STATIC("STATIC", R.string.network_static);

    /**
     * This field is separate from Enum.name(); getName returns it, and here it matches each
     * constant's identifier.
     */
    private String name;
    private int aliasId;

    NetWorkType(String name, int aliasId) {
        this.name = name;
        this.aliasId = aliasId;
    }

    public String getName() {
        return name;
    }

    public int getAliasId() {
        return aliasId;
    }
}
