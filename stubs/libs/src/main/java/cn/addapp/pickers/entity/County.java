// Stand-in for AndroidPickers (cn.addapp.pickers), not served by any registry: a county, as the app's city.json gives it.
package cn.addapp.pickers.entity;

public class County extends Area {
}
