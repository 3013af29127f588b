package com.quarinor.zlapp.models.address;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A delivery address as the app keeps it (local table and screens). Sent to the market as JSON,
 * district, street and the default flag go under the market's names (county, address,
 * is_default), the ones AddressFullInfo reads back.
 */
public class AddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    @SerializedName("county")
    private String district;
    @SerializedName("address")
    private String street;
    @SerializedName("is_default")
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
