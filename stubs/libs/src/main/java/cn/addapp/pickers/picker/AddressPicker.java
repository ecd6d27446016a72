// Stand-in for AndroidPickers (cn.addapp.pickers), not served by any registry: a dialog with linked province, city and county
// wheels (NumberPicker) that reports the confirmed three to its OnLinkageListener.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

public class AddressPicker {

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private OnLinkageListener listener;
    private boolean canLoop = true;
    private float[] weights = {1f, 1f, 1f};
    private String[] selectedNames;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.listener = listener;
    }

    /** Whether a wheel runs on from its last item to its first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** The columns are always wheels here. */
    public void setWheelModeEnable(boolean enable) {
    }

    public void setColumnWeight(float province, float city, float county) {
        weights = new float[]{province, city, county};
    }

    /** The names the wheels open on; a name not found leaves its wheel on the first item. */
    public void setSelectedItem(String province, String city, String county) {
        selectedNames = new String[]{province, city, county};
    }

    public void show() {
        LinearLayout row = new LinearLayout(activity);
        final NumberPicker[] wheels = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(activity);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weights[i]));
        }
        int p = indexOf(provinces, selectedNames == null ? null : selectedNames[0]);
        fill(wheels[0], provinces, p);
        int c = indexOf(cities(p), selectedNames == null ? null : selectedNames[1]);
        fill(wheels[1], cities(p), c);
        fill(wheels[2], counties(p, c), indexOf(counties(p, c), selectedNames == null ? null : selectedNames[2]));
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(wheels[1], cities(newVal), 0);
                fill(wheels[2], counties(newVal, 0), 0);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(wheels[2], counties(wheels[0].getValue(), newVal), 0);
            }
        });
        // The wheels sit in a centred AlertDialog here, while the library's picker pops up from
        // the bottom of the screen.
        new AlertDialog.Builder(activity)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int p = wheels[0].getValue();
                        int c = wheels[1].getValue();
                        int co = wheels[2].getValue();
                        if (listener != null) {
                            listener.onAddressPicked(at(provinces, p), at(cities(p), c), at(counties(p, c), co));
                        }
                    }
                })
                .show();
    }

    private List<City> cities(int province) {
        Province item = at(provinces, province);
        return item == null || item.getCities() == null ? new ArrayList<City>() : item.getCities();
    }

    private List<County> counties(int province, int city) {
        City item = at(cities(province), city);
        return item == null || item.getCounties() == null ? new ArrayList<County>() : item.getCounties();
    }

    private static <T> T at(List<T> list, int index) {
        return index < list.size() ? list.get(index) : null;
    }

    private static int indexOf(List<? extends Area> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (name != null && name.equals(list.get(i).getAreaName())) {
                return i;
            }
        }
        return 0;
    }

    private void fill(NumberPicker wheel, List<? extends Area> items, int index) {
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getAreaName();
        }
        // The old names go first, so the range may change whatever their number.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(index);
        wheel.setWrapSelectorWheel(canLoop);
    }
}
