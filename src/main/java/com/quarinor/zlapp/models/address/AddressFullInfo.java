/*
 * Read-only holder of a delivery address as the market sends it. The fields carry the market's own
 * key names, which AddressInfo maps its district, street and default flag onto, and they are
 * exposed only through getters.
 */
package com.quarinor.zlapp.models.address;

/**
 * A delivery address as the market returns it.
 */
public class AddressFullInfo {
    private int address_id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String county;
    private String address;
    private boolean is_default;

    public int getAddress_id() {
        return address_id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The getter keeps the field's underscore name instead of following the isDefault() form that
     * AddressInfo uses.
     */
    public boolean is_default() {
        return is_default;
    }
}
