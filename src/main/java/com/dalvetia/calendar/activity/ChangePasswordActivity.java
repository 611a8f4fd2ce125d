/*
 * Changes the account password for the email passed in the intent. onClick validates the fields,
 * hashes the typed passwords with MD5 and posts a signed change_password request to the user
 * endpoint. A progress dialog covers the request, and cancelling the dialog cancels it. When the
 * intent supplies a password, the old-password field is hidden and that value is sent as the old
 * password instead.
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
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONObject;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;

public class ChangePasswordActivity extends ZPActionBarActivity implements View.OnClickListener {
    private String email;
    /**
     * Holds either the intent's value, sent unchanged, or the MD5 hash of what the user typed into
     * the old-password field.
     */
    private String oldPassword;
    private EditText oldPasswordView;
    private EditText passwordView;
    private EditText confirmPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getZPActionBar().setTitle(R.string.change_password);
        oldPasswordView = (EditText) findViewById(R.id.change_password_old);
        passwordView = (EditText) findViewById(R.id.change_password_new);
        confirmPasswordView = (EditText) findViewById(R.id.change_password_confirm_new);
        email = getIntent().getStringExtra("email");
        String password = getIntent().getStringExtra("password");
        // When a password is passed in, the old-password field is hidden, and onClick checks
        // whether it is shown to choose which source to use.
        if (password != null) {
            oldPasswordView.setVisibility(View.GONE);
            oldPassword = password;
        }
        ((Button) findViewById(R.id.change_password_submit)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Re-read on every click, so a corrected entry replaces the value from an earlier failed
        // attempt.
        if (oldPasswordView.isShown()) {
            oldPassword = oldPasswordView.getText().toString().trim();
            // Checks run in order: a length of at least 6 after trimming, then the RegularUtil
            // pattern. The first failure shows a toast and returns without sending a request.
            if (oldPassword.length() < 6) {
                Toast.makeText(this, R.string.password_shorter, Toast.LENGTH_LONG).show();
                return;
            }
            if (!RegularUtil.isPassword(oldPassword)) {
                Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
                return;
            }
            oldPassword = MD5.getMD5(oldPassword);
        }
        String password = passwordView.getText().toString().trim();
        String confirmPassword = confirmPasswordView.getText().toString().trim();
        if (password.length() < 6) {
            Toast.makeText(this, R.string.password_shorter, Toast.LENGTH_LONG).show();
            return;
        }
        if (!RegularUtil.isPassword(password)) {
            Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Compared as trimmed plain text, before any hashing.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_LONG).show();
            return;
        }
        User user = new User();
        user.setEmail(email);
        user.setPassword(oldPassword);
        // The new password is sent only as its MD5 hash.
        user.setNewPassword(MD5.getMD5(password));
        Map<String, String> paramMap = user.toParams();
        paramMap.put("action", "change_password");
        paramMap.put("change_password_type", "email");
        // Called after every parameter, including action and type, has been put, so the signing
        // step sees the final map.
        HttpHelper.setParamSign(this, Urls.USER, paramMap);
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams(paramMap);
        // Cancelling the dialog cancels this activity's requests, passing true so a running
        // request may be interrupted.
        final ProgressHUD hud = ProgressHUD.show(this, R.string.waiting
                , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        client.cancelRequests(ChangePasswordActivity.this, true);
                    }
                });
        client.post(this, Urls.USER, params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                hud.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A successful HTTP reply still goes through HttpHelper.httpSuccess; only when it
                // returns true is the user told and the screen closed.
                if (HttpHelper.httpSuccess(ChangePasswordActivity.this, response)) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.change_password_success, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads, for a plain-text and for a JSON error body, report the
                // status code the same way.
                HttpHelper.httpError(ChangePasswordActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(ChangePasswordActivity.this, statusCode);
            }
        });
    }
}
