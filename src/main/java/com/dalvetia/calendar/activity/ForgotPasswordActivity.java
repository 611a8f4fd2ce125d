/*
 * Lets a user recover a password by email in two steps: request a verification code, then verify
 * it. Both steps sign a parameter map built from a User bean and post it with a progress dialog
 * that cancels the request when dismissed. A sent code starts a Timer whose task counts seconds on
 * a background thread and hands each value to a main-thread Handler, which shows the countdown on
 * the code button and re-enables it once the count passes zero. A verified code returns a password
 * that, with the email, is handed to ChangePasswordActivity before this screen closes.
 */
package com.dalvetia.calendar.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.request.User;
import com.dalvetia.calendar.utils.RegularUtil;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;

public class ForgotPasswordActivity extends ZPActionBarActivity implements View.OnClickListener {

    private TextView emailView;
    private TextView yzmView;

    private Button yzmBtn;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the boxed int posted by SecondTask.
            int second = Integer.valueOf(msg.obj.toString());
            if(second>=0){
                yzmBtn.setText(second + "秒");
            }else{
                yzmBtn.setText(R.string.get_yzm);
                yzmBtn.setEnabled(true);
                timer.cancel();
                timer = null;
            }
        }
    };
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ZPActionBar actionBar = getZPActionBar();
        actionBar.setTitle(R.string.password_find);

        emailView = (TextView) findViewById(R.id.forgot_password_email);
        yzmView = (TextView) findViewById(R.id.forgot_password_yzm);

        yzmBtn = (Button) findViewById(R.id.forgot_password_yzm_btn);
        Button submitBtn = (Button) findViewById(R.id.forgot_password_submit);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Pre-fills the email from a stored preference, or leaves it empty when none is stored.
        emailView.setText(preferences.getString("forgot_username",""));

        yzmBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String email = emailView.getText().toString().trim();
        // The email is checked first for both buttons, so neither request is sent with an invalid
        // address.
        if (!RegularUtil.isEmail(email)) {
            Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show();
            return;
        }
        final String yzm;
        switch (v.getId()) {
            case R.id.forgot_password_yzm_btn :
                sendYzm(email);
                break;
            case R.id.forgot_password_submit :
                yzm = yzmView.getText().toString().trim();
                // The code format is checked only on submit, not when requesting a code.
                if (!RegularUtil.isYzm(yzm)) {
                    Toast.makeText(this, R.string.yzm_error, Toast.LENGTH_LONG).show();
                    return;
                }

                verifyYzm(email, yzm);
                break;
        }
    }

    /**
     * Each run posts the current second and then decrements it, so the first message carries 60;
     * the constructor disables the button as soon as the task is created.
     */
    private class SecondTask extends TimerTask{

        private int second;

        public SecondTask() {
            second = 60;
            yzmBtn.setEnabled(false);
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.obj = second;
            handler.sendMessage(message);
            second--;
        }
    }

    /**
     * Asks the server to email a code, with action "send" added after the bean's own parameters
     * and before signing.
     */
    private void sendYzm(final String email) {
        User user = new User();
        user.setUsername(email);
        Map<String, String> params = user.toParams();
        params.put("action", "send");
        HttpHelper.setParamSign(this, Urls.YZM, params);
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);
        final ProgressHUD hud = ProgressHUD.show(this,R.string.waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(ForgotPasswordActivity.this, true);
            }
        });
        client.post(this, Urls.YZM, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                hud.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The countdown starts only after the server accepts the request; a failed send
                // leaves the button enabled.
                if (HttpHelper.httpSuccess(ForgotPasswordActivity.this, response)) {
                    timer = new Timer();
                    timer.schedule(new SecondTask(),0 , 1000);
                    yzmBtn.setEnabled(false);
                    Toast.makeText(ForgotPasswordActivity.this, R.string.email_yzm_sended, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(ForgotPasswordActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(ForgotPasswordActivity.this, statusCode);
            }
        });
    }

    /**
     * Sends the email and typed code with action "verify".
     */
    private void verifyYzm(final String email, String yzm) {
        User user = new User();
        user.setUsername(email);
        user.setYzm(yzm);
        Map<String, String> params = user.toParams();
        params.put("action", "verify");
        HttpHelper.setParamSign(this, Urls.YZM, params);
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);
        final ProgressHUD hud = ProgressHUD.show(this,R.string.waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(ForgotPasswordActivity.this, true);
            }
        });
        client.post(this, Urls.YZM, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                hud.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (HttpHelper.httpSuccess(ForgotPasswordActivity.this, response)) {
                    try {
                        // Only the first element of the "yzm" array is read; an empty array leaves
                        // the user on this screen with no message.
                        JSONArray yzmJSONArray = response.getJSONArray("yzm");
                        if (yzmJSONArray.length() > 0) {
                            String password = yzmJSONArray.getJSONObject(0).getString("password");
                            Intent intent = new Intent(ForgotPasswordActivity.this, ChangePasswordActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("password", password);
                            // The email and returned password go to ChangePasswordActivity, and
                            // onBackPressed then closes this screen.
                            startActivity(intent);
                            onBackPressed();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(ForgotPasswordActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(ForgotPasswordActivity.this, statusCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no more ticks are posted after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
