package com.quarinor.zlapp.models.address;

import java.util.List;

/**
 * One province of the market's region list, kept as a file for the address picker: its name and
 * its cities, each with its districts.
 */
public class ProvinceModel {
    private String name;
    private List<City> cities;

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }

    @Override
    public String toString() {
        return "ProvinceModel{" + "name='" + name + '\'' + ", cities=" + cities + '}';
    }

    public static class City {
        private String name;
        private List<String> districts;

        public String getName() {
            return name;
        }

        public List<String> getDistricts() {
            return districts;
        }

        @Override
        public String toString() {
            return "City{" + "name='" + name + '\'' + ", districts=" + districts + '}';
        }
    }
}
