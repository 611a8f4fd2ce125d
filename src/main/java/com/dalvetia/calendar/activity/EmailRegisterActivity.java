/*
 * Registers an account by email. onClick trims the three inputs and checks them in order: email
 * format, a length of at least 6, the password rule, then the match with the confirmation. The
 * first failed check shows a toast and sends nothing. Valid input becomes a signed POST to
 * Urls.USER with the password MD5-hashed. A success response stores the username, user id and
 * registration type in Preferences, sets result Codes.RESPONSE_REGISTER and closes the screen. A
 * progress HUD covers the request, and cancelling it cancels the request.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.request.User;
import com.dalvetia.calendar.utils.MD5;
import com.dalvetia.calendar.utils.RegularUtil;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;

/**
 * 注册
 */

public class EmailRegisterActivity extends ZPActionBarActivity implements View.OnClickListener {

    private EditText emailView, passwordView, confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        getZPActionBar().setTitle(R.string.email_register);

        emailView = (EditText) findViewById(R.id.email_register_email);
        passwordView = (EditText) findViewById(R.id.email_register_password);
        confirmPasswordView = (EditText) findViewById(R.id.email_register_confirm_password);
        Button submitView = (Button) findViewById(R.id.email_register_submit);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means edge spaces never count; "  abc12 " becomes "abc12", five characters, and
        // is rejected as too short.
        final String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        String confirmPassword = confirmPasswordView.getText().toString().trim();
        if (!RegularUtil.isEmail(email)) {
            Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show();

        } else if (password.length() < 6) {
            // Length is checked before RegularUtil.isPassword, so a short password always gets the
            // short-password message.
            Toast.makeText(this, R.string.password_shorter, Toast.LENGTH_LONG).show();
        } else if (!RegularUtil.isPassword(password)) {
            Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_LONG).show();
        } else {
            User user = new User();
            user.setEmail(email);
            // Only the MD5 hash of the trimmed password goes into the request parameters.
            user.setPassword(MD5.getMD5(password));
            Map<String, String> map = user.toParams();
            map.put("action", "register");
            //注册类型：邮箱
            map.put("regist_type", "email");
            HttpHelper.setParamDeviceInfo(this, map);
            // Signing runs after every other parameter is in the map, so setParamSign sees the
            // full set that is then sent.
            HttpHelper.setParamSign(this, Urls.USER, map);
            final AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams(map);

            // Cancelling the HUD cancels requests started with this activity as context, with
            // interruption allowed.
            final ProgressHUD hud = ProgressHUD.show(this, R.string.waiting, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    client.cancelRequests(EmailRegisterActivity.this, true);
                }
            });
            // This activity is passed as context so the cancel listener above can find and cancel
            // the request.
            client.post(this, Urls.USER, params, new JsonHttpResponseHandler() {

                @Override
                public void onFinish() {
                    // onFinish runs after success or failure, so the HUD is dismissed on both
                    // paths.
                    hud.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The body is parsed only when HttpHelper.httpSuccess accepts the response.
                    if (HttpHelper.httpSuccess(EmailRegisterActivity.this, response)) {
                        try {
                            Preferences.put(EmailRegisterActivity.this, "username", email);
                            // The id is read from the first object of the "user" array. If parsing
                            // throws, the exception is only printed, the username stays stored and
                            // the screen stays open.
                            String userId = response.getJSONArray("user").getJSONObject(0).getString("id");
                            Preferences.put(EmailRegisterActivity.this, "user_id", userId);
                            Preferences.put(EmailRegisterActivity.this, "regist_type", "email");
                            Toast.makeText(EmailRegisterActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
                            // The result is set before closing so the caller receives
                            // Codes.RESPONSE_REGISTER.
                            setResult(Codes.RESPONSE_REGISTER);
                            onBackPressed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // This overload handles a non-JSON error body and the next one a JSON body;
                    // both only report the status code.
                    HttpHelper.httpError(EmailRegisterActivity.this, statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    HttpHelper.httpError(EmailRegisterActivity.this, statusCode);
                }
            });
        }
    }

}
