/*
 * City picker that returns a city name to its caller through setResult with a "data" extra. The
 * current location comes from an AMap location client, which starts locating as soon as the screen
 * opens and stops after the first callback. A refresh icon spins while a fix is pending. Cities
 * are loaded from a JSON asset, sorted by first pinyin letter, and shown in a sticky-header list
 * that a search box can filter. Picking either the located city or a list entry saves it through
 * Location and finishes the activity.
 */
package com.norberex.ly.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ResourceUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberex.ly.R;
import com.norberex.ly.bean.City;
import com.norberex.ly.bean.Location;
import com.norberex.ly.ui.adapter.CitiesAdapter;
import com.dalvanix.framework.context.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 城市选择
 */
@EActivity(R.layout.fragment_drawer_address)
public class CityChoiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CitiesAdapter adapter = new CitiesAdapter();
    @ViewById
    EditText mSearchView;
    @ViewById
    StickyListHeadersListView mAddressListView;
    @ViewById
    TextView mLocationTextView;
    @ViewById
    ImageView mRefreshLocationImageView;
    @ViewById
    View mRefreshLocationButton;
    private AMapLocationClient mLocationClient;
    private List<City> cities;
    private Animation animation;
    // 按拼音首字母排序
    private Comparator<City> mComparator = new Comparator<City>() {
        // Compares only the lowercased first character of city_pinyin, so city_pinyin must be
        // non-empty. Two cities starting with 'b' compare as equal, and Collections.sort, being
        // stable, then keeps their order from the asset file.
        public int compare(City o1, City o2) {
            String lhs = o1.city_pinyin.substring(0, 1).toLowerCase();
            String rhs = o2.city_pinyin.substring(0, 1).toLowerCase();
            char lhsFirst = lhs.charAt(0);
            char rhsFirst = rhs.charAt(0);
            return lhsFirst <= rhsFirst ? (lhsFirst == rhsFirst ? 0 : -1) : 1;
        }
    };

    /**
     * Releases the location client, clears the loaded list and cancels the rotation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        if (cities != null) {
            cities.clear();
        }

        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * The order matters: the animation and the location client must exist before
     * onLocationButtonClick uses them to start the first fix.
     */
    @AfterViews
    public void init() {
        // 设置旋转动画
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_just_for_you_ratote);
        // 匀速
        animation.setInterpolator(new LinearInterpolator());

        initLocation();
        onLocationButtonClick();

        mAddressListView.setAdapter(adapter);
        mAddressListView.setOnItemClickListener(this);
        mAddressListView.setDividerHeight(0);
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on any editor action. Returning false lets the default handling of
                // the action continue.
                onSearchClick(null);
                return false;
            }
        });
        loadCities();
    }

    /**
     * Creates the client with battery-saving mode, a 60-second interval, mock locations allowed
     * and address lookup on. The address lookup is what makes getCity available in the callback.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setInterval(60 * 1000);
        mLocationOption.setMockEnable(true);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null location changes no text. The button is still re-enabled and locating
                // stopped, so the text can stay at the locating placeholder.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        mLocationTextView.setText(amapLocation.getCity());
                        mLocationTextView.setEnabled(true);
                    } else {
                        mLocationTextView.setText("定位失败");
                        mLocationTextView.setEnabled(false);
                    }
                }
                mRefreshLocationButton.setEnabled(true);
                // Stopping after the first callback makes each button press yield a single fix.
                mLocationClient.stopLocation();
                // Replacing the infinite repeat count with 1 lets the running rotation finish
                // instead of spinning forever.
                animation.setRepeatCount(1);
            }
        });
    }

    @Click(R.id.mLocationTextLinearLayout)
    public void onCurrentLocationClick() {
        String location = mLocationTextView.getText().toString();
        // Ignores taps while the text is empty, shows the failure message, or still shows the
        // locating placeholder, so only a real city name is returned.
        if (TextUtils.isEmpty(location) || "定位失败".equals(location) || location.contains("定位中")) {
            return;
        }

        AMapLocation amapLocation = mLocationClient.getLastKnownLocation();
        // Stores the located city and coordinates and clears the selected city, so the location
        // result replaces any earlier manual choice.
        Location.get().setLocationCity(amapLocation.getCity())
                .setLocationLatitude(amapLocation.getLatitude())
                .setLocationLongitude(amapLocation.getLongitude())
                .setSelectedCity("")
                .save();

        Intent data = new Intent();
        data.putExtra("data", location);
        setResult(RESULT_OK, data);

        finish();
    }

    @Click(R.id.mRefreshLocationImageView)
    void onLocationButtonClick() {
        mRefreshLocationButton.setEnabled(false);
        mLocationTextView.setEnabled(false);
        mLocationTextView.setText("定位中...");
        animation.reset();
        animation.setRepeatCount(Animation.INFINITE);
        mRefreshLocationImageView.startAnimation(animation);
        mLocationClient.startLocation();
    }

    private void loadCities() {
        // A missing or empty asset leaves cities null; every later method checks for that before
        // using the list.
        String citiesString = ResourceUtils.geFileFromAssets(this, "cities.json");
        cities = new Gson().fromJson(citiesString, new TypeToken<List<City>>() {
        }.getType());
        if (cities != null) {
            Collections.sort(cities, mComparator);
            adapter.addAll(cities);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves and returns the city's short_name rather than its full name.
        adapter.setSelectedIndex(position);
        City city = adapter.getItem(position);
        Location.get().setSelectedCity(city.short_name).save();
        Intent data = new Intent();
        data.putExtra("data", city.short_name);
        setResult(RESULT_OK, data);
        finish();
    }

    @Click(R.id.mSearchLinearLayout)
    public void onSearchClick(View view) {
        if (cities == null) {
            return;
        }

        String searchContent = mSearchView.getText().toString();
        if (TextUtils.isEmpty(searchContent)) {
            // With an empty query, the list is restored if it was filtered. If the full list is
            // already shown, a hint toast appears instead.
            if (adapter.getCount() == cities.size()) {
                ToastUtils.show(getApplicationContext(), R.string.hint_city_search_click);
            } else {
                adapter.clear();
                adapter.addAll(cities);
            }
        } else {
            if (cities != null) {
                List<City> searchedCities = new LinkedList<>();
                for (City city : cities) {
                    // A city matches if its name or pinyin contains the query as typed, or the
                    // lowercased query equals its short_pinyin or short_name. For example, typing
                    // "BJ" can match short_pinyin "bj" but not a pinyin containing "bj".
                    if (!city.city_name.contains(searchContent) && !city.city_pinyin.contains(searchContent)
                            && !searchContent.toLowerCase().equals(city.short_pinyin)
                            && !searchContent.toLowerCase().equals(city.short_name)) {
                        continue;
                    }
                    searchedCities.add(city);
                }
                adapter.clear();
                adapter.addAll(searchedCities);
            }
        }
    }
}
