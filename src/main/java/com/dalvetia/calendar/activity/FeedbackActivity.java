/*
 * Sends user feedback to the server. On submit it collects the typed text with the app version,
 * device model, OS level, root state, CPU ABI and stored user id, signs the parameter map, and
 * posts it while a cancelable progress dialog is shown. On a successful reply it shows a toast and
 * leaves the screen; on failure HttpHelper reports the status code.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;

public class FeedbackActivity extends ZPActionBarActivity implements View.OnClickListener {

    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ZPActionBar actionBar = getZPActionBar();
        actionBar.setTitle(R.string.feedback);

        contentView = (EditText) findViewById(R.id.feedback_content);
        // Focus goes straight to the text box so the user can type at once.
        contentView.requestFocus();

        Button submitBtn = (Button) findViewById(R.id.feedback_submit);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Blank or whitespace-only input is ignored without any message.
        String content = contentView.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("content", content);
        PackageManager manager = getPackageManager();
        try {
            // If the package lookup fails, the version field is left out of the request rather
            // than aborting it.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            requestParams.put("version_name", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For example, MODEL "A1" and BRAND "b" give "A1(b)", and release "11" at SDK 30 gives
        // "11,level 30".
        requestParams.put("model_brand", Build.MODEL + "(" + Build.BRAND + ")");
        requestParams.put("release_sdk_int", Build.VERSION.RELEASE + ",level " + Build.VERSION.SDK_INT);
        try {
            // Reports root as "1" when an su binary exists in either standard system path,
            // otherwise "0".
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                requestParams.put("is_root", "1");
            } else {
                requestParams.put("is_root", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SUPPORTED_ABIS exists only from Lollipop on, and its first entry is the preferred ABI;
        // older devices use CPU_ABI.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            requestParams.put("cpu_abi", Build.SUPPORTED_ABIS[0]);
        } else {
            requestParams.put("cpu_abi", Build.CPU_ABI);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is null when no user id is stored.
        requestParams.put("user_id_pk", preferences.getString("user_id", null));
        HttpHelper.setParamDeviceInfo(this, requestParams);

        // The signature step receives the map after every other field has been put in it.
        HttpHelper.setParamSign(this, Urls.FEEDBACK, requestParams);
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams(requestParams);
        // Canceling the dialog cancels this client's requests for this activity.
        final ProgressHUD hud = ProgressHUD.show(this, R.string.waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(FeedbackActivity.this, true);
            }
        });
        client.post(this, Urls.FEEDBACK, params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog is always dismissed.
                hud.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // An HTTP success still needs HttpHelper to accept the response body before the
                // screen closes.
                if (HttpHelper.httpSuccess(FeedbackActivity.this, response)) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(FeedbackActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(FeedbackActivity.this, statusCode);
            }
        });
    }
}
