/*
 * Runs the login screen, which signs a user in by email and password or through QQ or Weibo, and
 * then stores the returned profile fields in preferences. Email login checks the input, sends one
 * signed POST to Urls.USER and closes the screen on success. A third-party login chains callbacks:
 * the SDK authorizes, the provider's profile API fills a Personal, then a register request runs,
 * and if the server answers -2001 the same User is sent again as a login. The Tencent instance,
 * the Weibo access token and the two progress HUD fields carry state between these callbacks, so
 * each step depends on the one before it having stored its value. Every successful path sets
 * Codes.RESPONSE_LOGIN as the result before the activity closes.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.request.Personal;
import com.dalvetia.calendar.bean.request.User;
import com.dalvetia.calendar.utils.MD5;
import com.dalvetia.calendar.utils.RegularUtil;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.values.Urls;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;

/**
 * Handles every button click itself through onClick. It also forwards activity results to the QQ
 * and Weibo SDKs, because both of them report their authorization through onActivityResult.
 */
public class LoginActivity extends ZPActionBarActivity implements View.OnClickListener {

    /**
     * Kept as fields because login() reads their text when the submit button is clicked, long
     * after onCreate has looked them up.
     */
    private EditText emailView;
    private EditText passwordView;

    /**
     * Holds the openid and access token once QQLoginListener succeeds. qqRegister reads
     * getOpenId() from it, so it must not be replaced between those two steps.
     */
    private Tencent mTencent;               // 腾讯SDK
    private SsoHandler mSsoHandler;         // 新浪SDK
    /**
     * Set only in SinaAuthListener.onComplete. sinaRegister reads its uid later, so that method
     * must run only after a successful authorization.
     */
    private Oauth2AccessToken mAccessToken; // 新浪token

    /**
     * Each HUD is created in onClick when a third-party login starts and stays open across several
     * async callbacks. The register and login steps later attach cancel listeners to it, and every
     * end state closes it through qqHudDismiss or sinaHudDismiss.
     */
    private ProgressHUD qqHud;
    private ProgressHUD sinaHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getZPActionBar().setTitle(R.string.login);

        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);
        Button loginButton = (Button) findViewById(R.id.login_submit);
        Button forgotPasswordButton = (Button) findViewById(R.id.login_forgot_password);
        Button registerButton = (Button) findViewById(R.id.login_email_register);
        ImageButton otherQQ = (ImageButton) findViewById(R.id.login_other_qq);
        ImageButton otherSina = (ImageButton) findViewById(R.id.login_other_sina);

        // Prefills the email box from the "username" key, or leaves it empty if the key is absent.
        // A successful email login saves the typed email under a key with the same name.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String username = settings.getString("username", "");
        emailView.setText(username);

        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        otherQQ.setOnClickListener(this);
        otherSina.setOnClickListener(this);

        // 创建腾讯SDK
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        // 新浪
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Built here so the SsoHandler already exists when onActivityResult forwards the
        // authorization result to it, and when the Weibo button calls authorize.
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
    }

    /**
     * Closes the QQ progress HUD if there is one. It catches IllegalArgumentException so a dismiss
     * that fails, for example after the window is gone, only prints a stack trace and does not
     * crash the callback that called it.
     */
    public void qqHudDismiss() {
        if (qqHud != null) {
            try {
                qqHud.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does for the Weibo HUD what qqHudDismiss does for the QQ HUD.
     */
    public void sinaHudDismiss() {
        if (sinaHud != null) {
            try {
                sinaHud.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the SDK request codes to their SDKs. Any other request code passes through the
        // switch and reaches the register check below.
        switch (requestCode) {
            case 11101:     // QQ登录
                Tencent.onActivityResultData(requestCode, resultCode, data, new QQLoginListener());
                break;
            case 32973:     // 新浪SSO授权
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                break;
        }
        // Checked whatever the request code was. If the register screen returns RESPONSE_REGISTER,
        // this screen passes that same code to its own caller and closes.
        if (resultCode == Codes.RESPONSE_REGISTER) {
            setResult(resultCode);
            onBackPressed();
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Both values are trimmed before they are checked. For example, "  abc123 " becomes
        // "abc123", which is 6 characters long, so it passes the length test.
        final String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();

        // The checks run in order: email format, then a minimum length of 6, then the password
        // pattern. The first check that fails shows its own toast and stops the login with no
        // request sent.
        if (!RegularUtil.isEmail(email)) {
            Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show();
            return;
        }
        if (password.length() < 6) {
            Toast.makeText(this, R.string.password_shorter, Toast.LENGTH_LONG).show();
            return;
        }
        if (!RegularUtil.isPassword(password)) {
            Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
            return;
        }

        User user = new User();
        user.setEmail(email);
        // The server receives only the MD5 of the trimmed password, never the plain text.
        user.setPassword(MD5.getMD5(password));

        // The action and login_type entries are added to the map that User builds, so one
        // endpoint, Urls.USER, can serve both login and register.
        Map<String, String> params = user.toParams();
        params.put("action", "login");
        params.put("login_type", "email");

        // Runs after every entry has been put into the map, so it sees the final parameters before
        // they are wrapped into RequestParams.
        HttpHelper.setParamSign(LoginActivity.this, Urls.USER, params);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);

        // Cancelling the HUD cancels all requests this client has tied to this activity. The final
        // true argument lets requests that are already running be interrupted.
        final ProgressHUD hud = ProgressHUD.show(this, R.string.waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(LoginActivity.this, true);
            }
        });
        client.post(LoginActivity.this, Urls.USER, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                hud.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A response that does not pass httpSuccess saves nothing and leaves the screen
                // open.
                if (HttpHelper.httpSuccess(LoginActivity.this, response)) {
                    try {
                        Preferences.put(LoginActivity.this, "username", email);
                        // Takes the first element of the "user" array. If that array or any field
                        // read below is missing, a JSONException is thrown, and the keys already
                        // written stay written while the screen remains open.
                        JSONObject userJsonObject = response.getJSONArray("user").getJSONObject(0);
                        Preferences.put(LoginActivity.this, "user_id", userJsonObject.getString("id"));
                        Preferences.put(LoginActivity.this, "regist_type", userJsonObject.getString("regist_type"));
                        Preferences.put(LoginActivity.this, "nick_name", userJsonObject.getString("nick_name"));
                        Preferences.put(LoginActivity.this, "gender", userJsonObject.getString("gender"));
                        Preferences.put(LoginActivity.this, "address", userJsonObject.getString("address"));
                        Preferences.put(LoginActivity.this, "avatar_url", userJsonObject.getString("avatar_url"));
                        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_LONG).show();
                        // The result is set before onBackPressed so the calling activity receives
                        // RESPONSE_LOGIN when this one finishes.
                        setResult(Codes.RESPONSE_LOGIN);
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (HttpHelper.httpErrorCustom(response)) {
                    // On the error that httpErrorCustom recognizes, the email that was tried is
                    // saved under "forgot_username".
                    Preferences.put(LoginActivity.this, "forgot_username", email);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // JsonHttpResponseHandler calls one of two onFailure overloads depending on
                // whether the error body could be parsed as JSON. Both are overridden so that each
                // kind of failure is reported.
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                login();
                break;
            case R.id.login_forgot_password:    // 忘记密码
                Intent forgotPassword = new Intent(this, ForgotPasswordActivity.class);
                startActivity(forgotPassword);
                break;
            case R.id.login_email_register:     // 立即注册
                Intent register = new Intent(this, EmailRegisterActivity.class);
                // Started for a result so that RESPONSE_REGISTER can come back through
                // onActivityResult and close this screen as well.
                startActivityForResult(register, Codes.REQUEST_REGISTER);
                break;
            case R.id.login_other_qq:
                // 点击登录按钮
                qqHud = ProgressHUD.show(this, R.string.waiting, null);
                // Asks only for the "get_simple_userinfo" scope. The result arrives in the
                // QQLoginListener passed here, or in the one created in onActivityResult.
                mTencent.login(LoginActivity.this, "get_simple_userinfo", new QQLoginListener());
                break;
            case R.id.login_other_sina:
                sinaHud = ProgressHUD.show(this, R.string.waiting, null);
                // The result comes back through SinaAuthListener, either directly or after
                // mSsoHandler.authorizeCallBack runs in onActivityResult.
                mSsoHandler.authorize(new SinaAuthListener());
                break;
        }
    }

    /**
     * 1.QQ注册
     *
     * @param personal
     */
    private void qqRegister(final Personal personal) {
        // The QQ id is the openid that QQLoginListener stored on mTencent. The user is declared
        // final-effective because the -2001 branch sends the same object on to qqLogin.
        User user = new User();
        user.setQqId(mTencent.getOpenId());

        Map<String, String> params = user.toParams();
        params.put("action", "register");
        params.put("regist_type", "qq");
        HttpHelper.setParamSign(LoginActivity.this, Urls.USER, params);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);
        // If the HUD exists, its cancel listener is replaced so that a cancel now stops this
        // register request.
        if (qqHud != null) {
            qqHud.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    client.cancelRequests(LoginActivity.this, true);
                }
            });
        }
        // This handler has no onFinish. The HUD must stay open when code -2001 hands off to
        // qqLogin, so each branch closes it on its own.
        client.post(LoginActivity.this, Urls.USER, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The code is read directly, not through HttpHelper.httpSuccess. That lets 0
                    // (new account), -2001 and any other value each take its own path.
                    int code = response.getInt("code");
                    if (code == 0) {
                        qqHudDismiss();
                        JSONArray array = response.getJSONArray("user");
                        JSONObject userJsonObject = array.getJSONObject(0);
                        String userId = userJsonObject.getString("id");

                        // On a new registration the profile comes from the QQ Personal, and
                        // "regist_type" is fixed to "qq", not read from the server.
                        Preferences.put(LoginActivity.this, "user_id", userId);
                        Preferences.put(LoginActivity.this, "regist_type", "qq");
                        Preferences.put(LoginActivity.this, "nick_name", personal.getNickName());
                        Preferences.put(LoginActivity.this, "gender", personal.getGender());
                        Preferences.put(LoginActivity.this, "address", personal.getAddress());
                        Preferences.put(LoginActivity.this, "avatar_url", personal.getAvatarUrl());
                        // Sends the QQ profile to the server, because the register request itself
                        // carried only the QQ id.
                        PersonalActivity.uploadPersonal(LoginActivity.this, personal);
                        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_LONG).show();
                        setResult(Codes.RESPONSE_LOGIN);
                        onBackPressed();
                    } else if (code == -2001)   // 已注册
                        qqLogin(user);
                    else {
                        // Any code other than 0 or -2001 ends the flow with a generic login error.
                        qqHudDismiss();
                        Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing code or user field ends the flow here. The HUD is closed because
                    // onFinish would not do it.
                    qqHudDismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP and parse failures close the HUD before the error is reported, which keeps
                // the closing behaviour of the success branches.
                qqHudDismiss();
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                qqHudDismiss();
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }
        });
    }

    /**
     * 2.QQ登录（register失败后执行）
     *
     * @param user
     */
    private void qqLogin(User user) {
        // Receives the same User built in qqRegister, so it carries the QQ id. Only the action is
        // changed to login and the login_type is set to qq.
        Map<String, String> params = user.toParams();
        params.put("action", "login");
        params.put("login_type", "qq");
        HttpHelper.setParamSign(LoginActivity.this, Urls.USER, params);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);
        // Replaces the cancel listener set during register so that a cancel stops this new client.
        // Unlike qqRegister, there is no null check on qqHud here.
        qqHud.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(LoginActivity.this, true);
            }
        });
        client.post(LoginActivity.this, Urls.USER, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // The login request is the last step, so onFinish can close the HUD on every
                // outcome.
                qqHudDismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // On an existing account the stored profile comes from the server's user object,
                // not from QQ. Unlike the email login, "username" is not written.
                if (HttpHelper.httpSuccess(LoginActivity.this, response)) {
                    try {
                        JSONObject userJsonObject = response.getJSONArray("user").getJSONObject(0);
                        Preferences.put(LoginActivity.this, "user_id", userJsonObject.getString("id"));
                        Preferences.put(LoginActivity.this, "regist_type", userJsonObject.getString("regist_type"));
                        Preferences.put(LoginActivity.this, "nick_name", userJsonObject.getString("nick_name"));
                        Preferences.put(LoginActivity.this, "gender", userJsonObject.getString("gender"));
                        Preferences.put(LoginActivity.this, "address", userJsonObject.getString("address"));
                        Preferences.put(LoginActivity.this, "avatar_url", userJsonObject.getString("avatar_url"));
                        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_LONG).show();
                        setResult(Codes.RESPONSE_LOGIN);
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }
        });
    }

    /**
     * 1.sina注册
     */
    private void sinaRegister(final Personal personal) {
        // Uses the uid from the token stored by SinaAuthListener. Calling this before a successful
        // authorization would find mAccessToken unset.
        User user = new User();
        user.setSinaId(mAccessToken.getUid());
        Map<String, String> params = user.toParams();
        params.put("action", "register");
        params.put("regist_type", "sina");
        HttpHelper.setParamSign(LoginActivity.this, Urls.USER, params);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);

        // Replaces any earlier cancel listener so a cancel stops this register request. Unlike the
        // QQ path, sinaHud is used without a null check.
        sinaHud.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(LoginActivity.this, true);
            }
        });

        // Works the same way as the QQ register handler: no onFinish, so the HUD can stay open
        // when code -2001 moves on to sinaLogin.
        client.post(LoginActivity.this, Urls.USER, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Code 0 means the server created the account. The profile fields then come
                    // from the Weibo Personal, and "regist_type" is fixed to "sina".
                    if (code == 0) {
                        sinaHudDismiss();
                        JSONArray array = response.getJSONArray("user");
                        JSONObject userJsonObject = array.getJSONObject(0);
                        String userId = userJsonObject.getString("id");

                        Preferences.put(LoginActivity.this, "user_id", userId);
                        Preferences.put(LoginActivity.this, "regist_type", "sina");
                        Preferences.put(LoginActivity.this, "nick_name", personal.getNickName());
                        Preferences.put(LoginActivity.this, "gender", personal.getGender());
                        Preferences.put(LoginActivity.this, "address", personal.getAddress());
                        Preferences.put(LoginActivity.this, "avatar_url", personal.getAvatarUrl());
                        // Uploads the Weibo profile separately, because the register request sent
                        // only the Weibo id.
                        PersonalActivity.uploadPersonal(LoginActivity.this, personal);
                        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_LONG).show();
                        setResult(Codes.RESPONSE_LOGIN);
                        onBackPressed();
                    } else if (code == -2001)   // 已注册
                        sinaLogin(user);
                    else {
                        // Any code other than 0 or -2001 closes the HUD and shows the generic
                        // login error.
                        sinaHudDismiss();
                        Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    sinaHudDismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                sinaHudDismiss();
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sinaHudDismiss();
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }
        });
    }

    /**
     * 2.sina登录
     */
    private void sinaLogin(User user) {
        // Reuses the User from sinaRegister, which carries the Weibo id, and sends it with action
        // login and login_type sina.
        Map<String, String> params = user.toParams();
        params.put("action", "login");
        params.put("login_type", "sina");
        HttpHelper.setParamSign(LoginActivity.this, Urls.USER, params);

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams(params);

        // Points the HUD's cancel action at this new client instead of the register client.
        sinaHud.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(LoginActivity.this, true);
            }
        });
        client.post(LoginActivity.this, Urls.USER, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // The last network step of the Weibo flow, so the HUD is closed here whatever the
                // outcome.
                sinaHudDismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Stores the profile that the server returns for the existing account, in the same
                // order as the QQ login.
                if (HttpHelper.httpSuccess(LoginActivity.this, response)) {
                    try {
                        JSONObject userJsonObject = response.getJSONArray("user").getJSONObject(0);
                        Preferences.put(LoginActivity.this, "user_id", userJsonObject.getString("id"));
                        Preferences.put(LoginActivity.this, "regist_type", userJsonObject.getString("regist_type"));
                        Preferences.put(LoginActivity.this, "nick_name", userJsonObject.getString("nick_name"));
                        Preferences.put(LoginActivity.this, "gender", userJsonObject.getString("gender"));
                        Preferences.put(LoginActivity.this, "address", userJsonObject.getString("address"));
                        Preferences.put(LoginActivity.this, "avatar_url", userJsonObject.getString("avatar_url"));
                        Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_LONG).show();
                        setResult(Codes.RESPONSE_LOGIN);
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                HttpHelper.httpError(LoginActivity.this, statusCode);
            }
        });
    }

    /**
     * 登录->获取token->获取个人信息->注册
     */
    private class QQLoginListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            try {
                JSONObject json = (JSONObject) o;
                String openID = json.getString("openid");
                String token = json.getString("access_token");
                // The value is multiplied by 1000 and turned into a string. For example, 7200
                // becomes "7200000", which is then passed to setAccessToken.
                String expires = json.getLong("expires_in") * 1000 + "";
                // The openid and token must be set before getQQToken() is read below, because
                // UserInfo takes the token object from mTencent.
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(token, expires);
                // 获取用户个人信息
                UserInfo userInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
                // The profile request goes on to QQInfoListener, which starts the register step.
                userInfo.getUserInfo(new QQInfoListener());
            } catch (Exception e) {
                // Parse errors print a stack trace and close the HUD without a toast, unlike
                // onError.
                e.printStackTrace();
                qqHudDismiss();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // An SDK error ends the QQ flow: the HUD closes and a login error toast is shown.
            qqHudDismiss();
            Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            // The user backed out of QQ authorization, so the HUD closes silently.
            qqHudDismiss();
        }
    }

    /**
     * 获取个人信息->register
     */
    private class QQInfoListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            try {
                JSONObject object = (JSONObject) o;
                String nickName = object.getString("nickname");
                String gender = object.getString("gender");
                // Province and city are joined with no separator. For example, "Hubei" and "Wuhan"
                // give "HubeiWuhan".
                String address = object.getString("province") + object.getString("city");
                // Reads the "figureurl_qq_2" field as the avatar URL.
                String avatarUrl = object.getString("figureurl_qq_2");
                Personal personal = new Personal(nickName, gender, address, avatarUrl);
                qqRegister(personal);
            } catch (JSONException e) {
                e.printStackTrace();
                qqHudDismiss();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Works like QQLoginListener.onError, but fires when the profile request fails.
            qqHudDismiss();
            Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            qqHudDismiss();
        }
    }

    /**
     * 获取个人信息->register
     */
    private class SinaInfoListner implements RequestListener {

        @Override
        public void onComplete(String response) {
            try {
                JSONObject object = new JSONObject(response);
                String nickName = object.getString("screen_name");
                String gender_flag = object.getString("gender");
                // Maps "m" to 男 and "f" to 女. Any other value, including an empty one, becomes "".
                String gender = gender_flag.equals("m") ? "男" : gender_flag.equals("f") ? "女" : "";
                // The Weibo "location" field is used as the address without change.
                String city = object.getString("location");
                String url = object.getString("avatar_large");
                Personal personal = new Personal(nickName, gender, city, url);
                sinaRegister(personal);
            } catch (JSONException e) {
                e.printStackTrace();
                sinaHudDismiss();
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            // A failed profile request ends the Weibo flow with a login error toast.
            sinaHudDismiss();
            Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 授权->获取个人信息
     */
    private class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Stores the token in the field first, so sinaRegister can later read its uid.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session closes the HUD without a toast and starts no profile request.
            if (mAccessToken.isSessionValid()) {

                // Sends the uid and access token of this authorization as query parameters to the
                // profile request.
                WeiboParameters params = new WeiboParameters("YOUR_SINA_APP_KEY");
                params.put("uid", mAccessToken.getUid());
                params.put("access_token", mAccessToken.getToken());// 这里的 accessToken 是授权之后获得唯一标识accessToken
                String url = "https://api.weibo.com/2/users/show.json";
                AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(LoginActivity.this);
                // Runs a GET on the users/show endpoint asynchronously, and SinaInfoListner
                // receives the raw response text.
                weiboRunner.requestAsync(url, params, "GET", new SinaInfoListner());
            } else {
                sinaHudDismiss();
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An authorization error ends the Weibo flow with a login error toast.
            sinaHudDismiss();
            Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            // The user cancelled the Weibo authorization, so only the HUD is closed.
            sinaHudDismiss();
        }
    }
}
