/*
 * Shows a bottom-anchored dialog with three linked wheels for province, city and area. The data
 * comes from a JSON asset, which Gson parses into a nested Address → City → Area list. Moving the
 * province wheel rebuilds the city and area wheels, and moving the city wheel rebuilds the areas.
 * The OK button sends the selected ids and names to OnGetAddress and closes the dialog. Any level
 * that cannot be resolved is reported as empty strings.
 */
package com.melberix.yuntie.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.JListKit;
import com.melberix.yuntie.view.wheel.widget.OnWheelChangedListener;
import com.melberix.yuntie.view.wheel.widget.WheelView;
import com.melberix.yuntie.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

@SuppressWarnings("rawtypes")
public class BottomAddress extends AlertDialog implements OnWheelChangedListener,
        View.OnClickListener {

    private Context mContext;
    private WheelView mWvProvince, mWvCity, mWvArea;
    /**
     * Replaced by the parsed asset list in getAddress. The province wheel's current index is used
     * directly as an index into this list.
     */
    private List<Address> mData;
    private OnGetAddress mOnGetAddress;

    public void setOnGetAddress(OnGetAddress onGetAddress) {
        mOnGetAddress = onGetAddress;
    }

    /**
     * Touching outside the dialog cancels it, and no callback is made in that case.
     */
    public BottomAddress(Context context) {
        super(context);
        mContext = context;
        mData = JListKit.newArrayList();
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, because findViewById only finds views
        // after the layout is inflated. The window then becomes full-width and content-height,
        // pinned to the bottom, and animated with AnimBottom.
        setContentView(R.layout.bottom_address);
        initView();
        Window window = getWindow();
        LayoutParams params = new LayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setLayout(params.width, params.height);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
    }

    private void initView() {
        mWvProvince = (WheelView) findViewById(R.id.wv_province);
        mWvCity = (WheelView) findViewById(R.id.wv_city);
        mWvArea = (WheelView) findViewById(R.id.wv_area);
        mWvProvince.setWheelBackground(R.color.white);
        mWvProvince.setDrawShadows(false);
        mWvCity.setWheelBackground(R.color.white);
        mWvCity.setDrawShadows(false);
        mWvArea.setWheelBackground(R.color.white);
        mWvArea.setDrawShadows(false);

        // The dialog listens to all three wheels, but onChanged reacts only to the province and
        // city wheels.
        mWvProvince.addChangingListener(this);
        mWvCity.addChangingListener(this);
        mWvArea.addChangingListener(this);

        mWvProvince.setVisibleItems(7);
        mWvCity.setVisibleItems(7);
        mWvArea.setVisibleItems(7);

        findViewById(R.id.tv_add_ok).setOnClickListener(this);

        // Data is loaded last, after every wheel is configured, so setProvince can attach adapters
        // to ready views.
        getAddress();
    }


    private void getAddress() {
        // On an IO failure, readSqlFile returns null instead of throwing.
        String json = readSqlFile("address.txt");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic type List<Address>, which Gson
        // needs to build Address objects instead of maps.
        List<Address> list = gson.fromJson(json, new TypeToken<List<Address>>() {
        }.getType());
        mData = list;
        // Names are copied in list order, so wheel row i is mData entry i. For example, row 2 is
        // the third parsed province.
        String[] provinces = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            provinces[i] = mData.get(i).getName();
        }

        setProvince(provinces);
    }

    private void setProvince(String[] provinces) {
        mWvProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, provinces));
        mWvProvince.setCurrentItem(0);
        // Calls updateCities directly, which in turn calls updateAreas, so all three wheels are
        // filled on first display.
        updateCities();
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, OK just closes the dialog.
        if (mOnGetAddress == null) {
            dismiss();
        } else {
            // If the province index is out of range, the dialog closes without calling the
            // listener.
            if (mWvProvince.getCurrentItem() >= mData.size()) {
                dismiss();
                return;
            }
            // All six values start empty, and each level fills in only when its list exists and
            // the wheel index is in range. For example, a province with no cities reports its id
            // and name with four empty strings.
            String provinceId = "";
            String province = "";
            String cityId = "";
            String city = "";
            String areaId = "";
            String area = "";
            // Every branch, including the exception path, reports whatever values were resolved so
            // far and then dismisses.
            try {
                Address addressTemp = mData.get(mWvProvince.getCurrentItem());
                provinceId = addressTemp.getId();
                province = addressTemp.getName();
                if (addressTemp.getCity() != null && addressTemp.getCity().size() != 0) {
                    if (mWvCity.getCurrentItem() < addressTemp.getCity().size()) {
                        City cityTemp = addressTemp.getCity().get(mWvCity.getCurrentItem());
                        cityId = cityTemp.getId();
                        city = cityTemp.getName();
                        if (cityTemp.getArea() != null && cityTemp.getArea().size() != 0) {
                            if (mWvArea.getCurrentItem() < cityTemp.getArea().size()) {
                                Area areaTemp = cityTemp.getArea().get(mWvArea.getCurrentItem());
                                areaId = areaTemp.getId();
                                area = areaTemp.getName();
                                mOnGetAddress.getAddress(provinceId, province, cityId, city, areaId, area);
                                dismiss();
                            } else {
                                mOnGetAddress.getAddress(provinceId, province, cityId, city, areaId, area);
                                dismiss();
                            }
                        } else {
                            mOnGetAddress.getAddress(provinceId, province, cityId, city, areaId, area);
                            dismiss();
                        }
                    } else {
                        mOnGetAddress.getAddress(provinceId, province, cityId, city, areaId, area);
                        dismiss();
                    }
                } else {
                    mOnGetAddress.getAddress(provinceId, province, cityId, city, areaId, area);
                    dismiss();
                }
            } catch (Exception e) {
                mOnGetAddress.getAddress(provinceId, province, cityId, city, areaId, area);
                dismiss();
            }
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Area wheel changes need no rebuild here; the area index is read only when OK is clicked.
        if (wheel == mWvProvince) {
            updateCities();
        } else if (wheel == mWvCity) {
            updateAreas();
        }
    }

    @SuppressWarnings("unchecked")
    private void updateCities() {
        if (mData.size() != 0 && mWvProvince.getCurrentItem() <= mData.size()) {
            List<City> citieList = mData.get(mWvProvince.getCurrentItem())
                    .getCity();
            if (citieList != null && citieList.size() != 0) {
                String[] cities = new String[citieList.size()];
                for (int i = 0; i < citieList.size(); i++) {
                    cities[i] = citieList.get(i).getName();
                }
                mWvCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
                // Resets the city wheel to its first row, then rebuilds the areas so they match
                // that city.
                mWvCity.setCurrentItem(0);
                updateAreas();
            } else {
                // A province with no cities shows a single blank row on both the city and area
                // wheels.
                String[] citiesTemp = {""};
                mWvCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, citiesTemp));
                mWvArea.setViewAdapter(new ArrayWheelAdapter<String>(mContext, citiesTemp));
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void updateAreas() {
        if (mData.size() != 0 && mWvProvince.getCurrentItem() <= mData.size()) {
            // Looks up the city list again from the current province, so it works whether it is
            // called from updateCities or after a city wheel change.
            List<City> citieList = mData.get(mWvProvince.getCurrentItem())
                    .getCity();
            if (citieList != null && citieList.size() != 0) {
                if (mWvCity.getCurrentItem() > citieList.size()) {
                    String[] citiesTemp = {""};
                    mWvArea.setViewAdapter(new ArrayWheelAdapter<String>(mContext, citiesTemp));
                } else {
                    List<Area> araeList = mData
                            .get(mWvProvince.getCurrentItem()).getCity()
                            .get(mWvCity.getCurrentItem()).getArea();
                    // For a city without areas the area wheel shows one blank entry, matching the
                    // empty area values that onClick sends.
                    if (araeList != null && araeList.size() != 0) {
                        String[] araes = new String[araeList.size()];
                        for (int i = 0; i < araeList.size(); i++) {
                            araes[i] = araeList.get(i).getName();
                        }
                        mWvArea.setViewAdapter(new ArrayWheelAdapter<String>(mContext, araes));
                        // Resets the area wheel to its first row whenever the city changes.
                        mWvArea.setCurrentItem(0);
                    } else {
                        String[] citiesTemp = {""};
                        mWvArea.setViewAdapter(new ArrayWheelAdapter<String>(mContext, citiesTemp));
                    }
                }
            }

        }
    }

    /**
     * Reads an asset file line by line and joins the lines without separators. JSON tolerates
     * this, because line breaks are only whitespace there. It returns null when opening or reading
     * fails.
     */
    private String readSqlFile(String sqlFile) {
        String string = null;
        try {
            InputStream in = mContext.getResources().getAssets()
                    .open(sqlFile);
            InputStreamReader inReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inReader);
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            bufferedReader.close();
            inReader.close();
            in.close();
            return buffer.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return string;

    }

    /**
     * Gson fills these fields by reflection, so their names (id, name, city, area) must match the
     * JSON keys exactly.
     */
    class Address {
        String id;
        String name;
        List<City> city;

        public List<City> getCity() {
            return city;
        }

        public void setCity(List<City> city) {
            this.city = city;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    class City {
        String id;
        String name;
        List<Area> area;

        public List<Area> getArea() {
            return area;
        }

        public void setArea(List<Area> area) {
            this.area = area;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    class Area {
        String id;
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Receives the ids and names for the three levels. A level that could not be resolved arrives
     * as empty strings.
     */
    public interface OnGetAddress {
        void getAddress(String provinceId, String province, String cityId, String city,
                        String areaId, String area);
    }
}
