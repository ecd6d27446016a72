// Stand-in for AndroidPickers (cn.addapp.pickers), not served by any registry: a city and its counties, as the app's city.json gives it.
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class City {

    private String areaId;
    private String areaName;
    private List<County> counties = new ArrayList<>();

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
