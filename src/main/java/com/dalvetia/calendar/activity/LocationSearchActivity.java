/*
 * Lets the user choose the city whose weather the app shows, either from a grid of preset cities
 * whose first cell holds the device's current location or from a keyword search against the area
 * service. onCreate registers this activity as the listener for the action-bar search field, the
 * grid and the result list, and starts the location client. onReceiveLocation later fills the
 * grid's first cell, or after repeated failures puts an error marker there that can be tapped to
 * retry. Typing switches from the grid to the result list and posts a request whose reply is shown
 * only if the keyword is still current. Choosing an entry stores or clears the saved location,
 * requests weather, uploads the choice and leaves the screen.
 */
package com.dalvetia.calendar.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.weather.AreaAdapter;
import com.dalvetia.calendar.adapter.dedicated.weather.LocationAdapter;
import com.dalvetia.calendar.bean.request.PushWeather;
import com.dalvetia.calendar.bean.response.Area;
import com.dalvetia.calendar.task.PushTask;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.utils.helpers.LocationHelper;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class LocationSearchActivity extends ZPActionBarActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, BDLocationListener, AdapterView.OnItemClickListener {

    /**
     * Shown in grid cell 0 while locating; onItemClick compares the tapped text with these two
     * constants, so they must stay equal to what cell 0 can hold.
     */
    public final static String LOCATIONING="定位中..";
    public final static String LOCATION_ERROR="定位失败";
    private ViewGroup searchLayout;
    private View clearBtn;
    private TextView searchTextView;
    private EditText searchEditText;
    private GridView gridView;
    private ListView listView;
    private String district;
    private LocationAdapter locationAdapter;
    /**
     * Cell 0 starts as the LOCATIONING text and is overwritten in place by onReceiveLocation. The
     * adapter is given this same array again after each change.
     */
    private String[] cities = {"定位中..", "北京", "上海", "天津", "深圳", "重庆", "长春", "沈阳", "太原", "西安", "济南", "西宁", "兰州", "银川", "郑州", "南京", "武汉", "杭州", "合肥", "福州", "南昌", "长沙", "贵阳", "成都", "广州", "昆明", "南宁", "海口", "香港", "澳门", "台北", "高雄"};
    /**
     * Kept so location can be stopped on success, on give-up or in onDestroy, and restarted from
     * the retry cell.
     */
    private LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);

        ZPActionBar actionBar = getZPActionBar();
        actionBar.setCustomView(R.layout.actionbar_search, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setRightButtonImage(R.drawable.actionbar_icon_clear);
        searchLayout = (ViewGroup) actionBar.findViewById(R.id.actionbar_search_layout);
        searchTextView = (TextView) actionBar.findViewById(R.id.actionbar_search_text);
        searchEditText = (EditText) actionBar.findViewById(R.id.actionbar_search_edittext);
        clearBtn = actionBar.getRightImageButton();
        // Enabled only while the search field holds text; onTextChanged keeps this in step.
        clearBtn.setEnabled(false);
        searchLayout.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);

        gridView = (GridView) findViewById(R.id.location_search_grid);
        locationAdapter = new LocationAdapter(this, cities);
        gridView.setAdapter(locationAdapter);
        gridView.setOnItemClickListener(this);
        locationClient= LocationHelper.newLocation(this);
        LocationHelper.startLocation(locationClient,this);

        listView = (ListView) findViewById(R.id.location_search_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemPressed(int id) {
        switch (id) {
            case ZPActionBar.RIGHT_BUTTON_TAG://清空搜索关键字
                // Setting empty text fires onTextChanged with an empty key, which brings back the
                // grid and disables this button.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        //显示搜索框
        if (!searchEditText.isShown()) {
            searchTextView.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);
            // Clearing here also resets the grid/list state through onTextChanged.
            searchEditText.setText("");
            searchEditText.requestFocus();
            SystemServiceTool.showSoftInput(this, searchEditText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String key = s.toString();
        // Every non-empty change sends its own request, so typing three characters sends three
        // requests.
        if (key.length() > 0) {//根据搜索关键字，显示查询结果
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            clearBtn.setEnabled(true);
            requestAreas(key);
        } else {//显示默认城市
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            clearBtn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 查询城市
     *
     * @param key 搜索关键字
     */
    private void requestAreas(final String key) {
        // The map is passed to HttpHelper.setParamSign before being wrapped, so whatever that call
        // adds is included in the posted parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", key);
        HttpHelper.setParamSign(this, Urls.AREA, params);
        RequestParams requestParams = new RequestParams(params);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(this, Urls.AREA, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Drops stale replies: if "北" and then "北京" are typed and the reply for "北"
                    // arrives last, the field no longer equals "北", so the newer list is kept.
                    if (code == 0 && key.equals(searchEditText.getText().toString())) {
                        List<Area> areas = new ArrayList<Area>();
                        JSONArray areaArr = response.getJSONArray("area");
                        // A missing field in any item throws JSONException and abandons the whole
                        // reply, leaving the previous adapter in place.
                        for (int i = 0; i < areaArr.length(); i++) {
                            JSONObject areaItem = areaArr.getJSONObject(i);
                            String name = areaItem.getString("name_cn");
                            String distirct = areaItem.getString("district_cn");
                            String province = areaItem.getString("prov_cn");
                            Area area = new Area(name, distirct, province);
                            areas.add(area);
                        }

                        AreaAdapter adapter = new AreaAdapter(LocationSearchActivity.this, areas);
                        listView.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH &&
                        event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Search only hides the keyboard, because results are already requested as the text
            // changes; returning true consumes the key.
            SystemServiceTool.hideSoftInput(this, searchEditText);
            return true;
        }
        return false;
    }

    /**
     * Counts consecutive failed callbacks; it is reset on a usable fix and after giving up.
     */
    private int locationFailCount=0;
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        boolean isError=false;
        if(bdLocation==null||!bdLocation.hasAddr()){
            isError=true;
        }else{
            // The local city takes the location's district and the field district takes its city;
            // district is assigned before validation, so a failed fix can still overwrite it.
            String city=bdLocation.getDistrict();
            district=bdLocation.getCity();
            if(city==null||city.equals("")||district==null){
                isError=true;
            }else{
                locationFailCount=0;
                // Stopping on the first usable fix keeps later callbacks from replacing the chosen
                // cell.
                LocationHelper.stopLocation(locationClient);
                if(cities!=null&&locationAdapter!=null){
                    cities[0]=city;
                    locationAdapter.setCities(cities);
                    locationAdapter.notifyDataSetChanged();
                }
            }
        }
        if(isError){
            locationFailCount++;
            // The check is strictly greater, so the eleventh consecutive failure stops location
            // and shows LOCATION_ERROR.
            if(locationFailCount>10){
                locationFailCount=0;
                LocationHelper.stopLocation(locationClient);
                if(cities!=null&&locationAdapter!=null){
                    cities[0]=LOCATION_ERROR;
                    locationAdapter.setCities(cities);
                    locationAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.location_search_grid:
                String city = (String) parent.getItemAtPosition(position);
                // Tapping the error cell resets it to LOCATIONING and restarts location instead of
                // selecting a city.
                if(city.equals(LOCATION_ERROR)){
                    cities[0]=LOCATIONING;
                    locationAdapter.setCities(cities);
                    locationAdapter.notifyDataSetChanged();
                    LocationHelper.startLocation(locationClient, this);
                    return;
                }
                // The placeholder is not a city, so taps on it are ignored until a fix arrives.
                if(city.equals(LOCATIONING)){
                    return;
                }
                if (SystemServiceTool.isNetWorkOpen(this)) {
                    // Cell 0 is the located city: saved name and district are removed, and the
                    // weather request uses the located district field.
                    if (position == 0) {
                        Preferences.remove(this, "location_name");
                        Preferences.remove(this, "location_district");
                        WeatherTask.requestWeather(this,city, district);
                        PushTask.uploadWeather(this,new PushWeather(city,district));
                    } else {
                        // Preset cities have no separate district, so the city name is stored and
                        // sent as both values.
                        Preferences.put(this, "location_name", city);
                        Preferences.put(this, "location_district", city);
                        WeatherTask.requestWeather(this,city, city);
                        PushTask.uploadWeather(this,new PushWeather(city,city));
                    }
                    // Leaves only after a selection was sent; with no network the screen stays and
                    // a toast is shown.
                    onBackPressed();
                } else {
                    Toast.makeText(this, R.string.internet_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.location_search_list:
                if (SystemServiceTool.isNetWorkOpen(this)) {
                    Area area = (Area) parent.getItemAtPosition(position);
                    // Search results carry their own district, which is saved next to the name.
                    Preferences.put(this, "location_name", area.getName());
                    Preferences.put(this, "location_district", area.getDistrict());
                    WeatherTask.requestWeather(this,area.getName(), area.getDistrict());
                    PushTask.uploadWeather(this,new PushWeather(area.getName(),area.getDistrict()));
                    //返回主界面
                    onBackPressed();
                } else {
                    Toast.makeText(this, R.string.internet_error, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open search field and returns to the grid, and only leaves
                // the activity when the field is already hidden. The typed text is kept, only
                // hidden.
                if (searchEditText.isShown()) {
                    searchTextView.setVisibility(View.VISIBLE);
                    searchEditText.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so no callback reaches this activity after it is gone.
        LocationHelper.stopLocation(locationClient);
        super.onDestroy();
    }
}
