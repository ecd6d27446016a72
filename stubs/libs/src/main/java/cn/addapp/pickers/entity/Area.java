// Stand-in for AndroidPickers (cn.addapp.pickers), not served by any registry: what a province, a city and a county share, as
// the app's city.json gives it.
package cn.addapp.pickers.entity;

public abstract class Area {

    private String areaId;
    private String areaName;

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
}
