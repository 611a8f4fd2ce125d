/*
 * Shows the settings menu as a sectioned table and sends each row to its screen. The skin row
 * opens the skin picker only when SkinDao already holds skins. Otherwise it fetches the skin list
 * from the server, asking first when not on WiFi, stores it through SkinDao.synch and opens the
 * picker once that reports completion. The card manager is started for a result, and a
 * RESPONSE_CARD reply is passed on as this activity's own result before it closes.
 */
package com.dalvetia.calendar.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.table.SettingTableAdapter;
import com.dalvetia.calendar.bean.response.Skin;
import com.dalvetia.calendar.dao.SkinDao;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;
import zwp.library.widget.ZPTableView;

/**
 * Setting
 */
public class SettingActivity extends ZPActionBarActivity implements ZPTableView.OnTableRowClickListener {

    /**
     * Three sections of row titles: skin; then calendar, notification, festival and weather; then
     * card manager. The section and row numbers in onTableRowClick follow this layout.
     */
    private int[][] settings = {{R.string.setting_skin}, {R.string.setting_calendar, R.string.setting_notification, R.string.setting_festival, R.string.setting_weather}, {R.string.card_manager}};

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getZPActionBar().setTitle(R.string.setting);

        ZPTableView tableView = (ZPTableView) findViewById(R.id.setting_tableview);
        tableView.setTableAdapter(new SettingTableAdapter(this, settings));
        tableView.setOnTableRowClickListener(this);
    }

    @Override
    public void onTableRowClick(AdapterView<?> parent, View view, int section, int row) {
        // Section 0 has a single row, so its row number is not checked.
        switch (section) {
            case 0:
                SkinDao skinDao = new SkinDao(this);
                List<Skin> skins = skinDao.selectSkin();
                // Stored skins skip the network. With none stored, a non-WiFi connection prompts
                // first, and WiFi downloads straight away.
                if (skins.size() > 0) {
                    Intent intent = new Intent(SettingActivity.this, SettingSkinActivity.class);
                    startActivity(intent);
                } else if (!SystemServiceTool.isWiFi(SettingActivity.this)) {
                    new ZPAlertDialog(this)
                            .setLevel(ZPAlertDialog.NORMAL)
                            .setTitle2(R.string.alert)
                            .setMessage(R.string.download_skin)
                            .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadSkin();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                // The cancel listener is empty, so choosing it starts no download.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } else {
                    downloadSkin();
                }
                break;

            case 1:
                Intent intent;
                switch (row) {
                    case 0:
                        intent = new Intent(SettingActivity.this, SettingCalendarActivity.class);
                        startActivity(intent);
                        break;

                    case 1:
                        intent = new Intent(SettingActivity.this, SettingNotificationActivity.class);
                        startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(SettingActivity.this, SettingFestivalActivity.class);
                        startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(SettingActivity.this, SettingWeatherActivity.class);
                        startActivity(intent);
                        break;
                }
                break;

            case 2:
                // Reuses the intent local declared in case 1: its scope is the whole switch block,
                // and it is assigned here before use.
                intent = new Intent(SettingActivity.this, CardManagerActivity.class);
                // Started for a result so onActivityResult can pass RESPONSE_CARD up to this
                // activity's caller.
                startActivityForResult(intent, Codes.REQUEST_CARD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request and result codes must match. The result is then forwarded, and
        // onBackPressed closes this screen so the caller sees it.
        if (requestCode == Codes.REQUEST_CARD && resultCode == Codes.RESPONSE_CARD) {
            setResult(resultCode);
            onBackPressed();
        }
    }

    /**
     * Posts a signed request with no other parameters and shows a cancellable progress HUD. A
     * reply with code 0 is turned into Skin objects and handed to SkinDao.synch, whose listener
     * ends the HUD.
     */
    private void downloadSkin() {
        final HashMap<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(this, Urls.SKIN, params);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);

        // Cancelling the HUD cancels requests tied to this activity; that works because post is
        // given this activity as its context.
        final ProgressHUD hud = ProgressHUD.show(this, R.string.downloading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(SettingActivity.this, true);
            }
        });

        client.post(this, Urls.SKIN, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Any code other than 0 closes the HUD and is reported as a download error.
                    if (response.getInt("code") == 0) {
                        JSONArray skinsJson = response.getJSONArray("skin");
                        List<Skin> skins = new ArrayList<>();
                        // Each skin entry needs id, name, package_name, color and version. A
                        // missing or mistyped field throws JSONException and drops the whole list.
                        for (int i = 0; i < skinsJson.length(); ++i) {
                            JSONObject skinJson = skinsJson.getJSONObject(i);
                            int id = skinJson.getInt("id");
                            String name = skinJson.getString("name");
                            String packageName = skinJson.getString("package_name");
                            String color = skinJson.getString("color");
                            int version = skinJson.getInt("version");
                            skins.add(new Skin(id, name, packageName, color, version));
                        }

                        SkinDao skinDao = new SkinDao(SettingActivity.this);
                        // The listener is set before synch so both its completion and error
                        // callbacks are caught; the HUD stays up until one of them runs.
                        skinDao.setListener(new SkinDao.OnSkinDownloadListener() {
                            @Override
                            public void onSkinDownloadComplete() {
                                hud.dismiss();
                                Intent intent = new Intent(SettingActivity.this, SettingSkinActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onSkinDownloadError() {
                                hud.dismiss();
                                Toast.makeText(SettingActivity.this, R.string.download_error, Toast.LENGTH_LONG).show();
                            }
                        });
                        skinDao.synch(skins);
                    } else {
                        hud.dismiss();
                        Toast.makeText(SettingActivity.this, R.string.download_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                HttpHelper.httpError(SettingActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                HttpHelper.httpError(SettingActivity.this, statusCode);
            }
        });
    }
}
