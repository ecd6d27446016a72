// Stand-in for AndroidPickers (cn.addapp.pickers), not served by any registry: a province and its cities, as the app's city.json gives it.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class Province extends Area {

    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
