package com.quarinor.zlapp.models.address;

import java.util.List;

/**
 * One province of the market's region list, kept as a file for the address picker: its name and
 * its cities, each with its districts. Every level is an object with a name.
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
        private List<District> districts;

        public String getName() {
            return name;
        }

        public List<District> getDistricts() {
            return districts;
        }

        @Override
        public String toString() {
            return "City{" + "name='" + name + '\'' + ", districts=" + districts + '}';
        }
    }

    public static class District {
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "District{" + "name='" + name + '\'' + '}';
        }
    }
}
