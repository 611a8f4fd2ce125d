/*
 * Shows the signed-in user's profile as a sectioned table, lets the user edit it, and handles
 * logout. Each edit writes the new value into preferences, refreshes the table adapter and posts
 * the adapter's Personal to the server through the public static uploadPersonal. An avatar change
 * opens an image chooser; a background task then re-encodes the picked image as JPEG and puts it
 * to BOS, and only then is the avatar URL stored. Logout first starts an event sync and waits for
 * the application's event callbacks, which the isLogouting flag ties to it. Only then does it
 * clear local account data and return RESPONSE_PERSONAL.
 */
package com.dalvetia.calendar.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.baidubce.services.bos.model.PutObjectResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.SingleChooseAdapter;
import com.dalvetia.calendar.adapter.dedicated.table.PersonalTableAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.request.Personal;
import com.dalvetia.calendar.task.EventTask;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAbstractDialog;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;
import com.dalvetia.calendar.widget.dialog.ZPListDialog;
import com.dalvetia.calendar.widget.dialog.ZPTextDialog;
import com.dalvetia.calendar.values.Urls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ProgressHUD;
import zwp.library.widget.ZPTableView;

/**
 * Personal
 */
public class PersonalActivity extends ZPActionBarActivity implements View.OnClickListener, ZPTableView.OnTableRowClickListener, MyApplication.OnEventReceiveListener {

    /**
     * Holds the table rows and the current profile values. Its getters are read before each edit
     * dialog opens, and getPersonal is read after each change.
     */
    private PersonalTableAdapter adapter;
    /**
     * Progress indicator shown while the logout sync runs, hidden by whichever event callback ends
     * that sync.
     */
    private ProgressHUD hud;
    /**
     * True only between confirming logout and the next event callback, so sync results not started
     * by logout are ignored.
     */
    private boolean isLogouting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        getZPActionBar().setTitle(R.string.personal_infor);

        int[][] rowTitleIds;
        // Account type saved at login; a missing value is treated as email.
        String registType = PreferenceManager.getDefaultSharedPreferences(this).getString("regist_type", "email");

        // Email and phone accounts get a third row in section 0 for changing the password. Any
        // other type gets only avatar and account, so row 2 of section 0 can be clicked only by
        // email or phone accounts.
        switch (registType) {
            case "email":
            case "phone": {
                rowTitleIds = new int[][]{
                        {R.string.avatar, R.string.account, R.string.change_password},
                        {R.string.nickname, R.string.gender, R.string.address},
                        {R.string.cloud_data}};
                break;
            }

            default: {
                rowTitleIds = new int[][]{
                        {R.string.avatar, R.string.account},
                        {R.string.nickname, R.string.gender, R.string.address},
                        {R.string.cloud_data}};
                break;
            }
        }

        ZPTableView tableView = (ZPTableView) findViewById(R.id.personal_tableview);
        adapter = new PersonalTableAdapter(this, rowTitleIds);
        tableView.setTableAdapter(adapter);
        tableView.setOnTableRowClickListener(this);

        Button logout = (Button) findViewById(R.id.personal_logout);
        logout.setOnClickListener(this);

        // Registered here and removed in onDestroy, so sync results reach onEventReceive and
        // onEventReceiveError only while this activity exists.
        MyApplication.sharedApplication().addOnEventReceiveListeners(this);
    }

    /**
     * Only the logout button uses this listener, so every click asks for confirmation before
     * anything is cleared.
     */
    @Override
    public void onClick(View v) {
        new ZPAlertDialog(this)
                .setLevel(ZPAlertDialog.WARN)
                .setTitle2(R.string.warn)
                .setMessage(R.string.warn_logout)
                .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the sync starts, so the callback that follows is
                        // recognised as the one ending logout.
                        hud = ProgressHUD.show(PersonalActivity.this, R.string.logout_updateing, null);
                        isLogouting = true;
                        EventTask.synchEvent(PersonalActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onTableRowClick(AdapterView<?> parent, View view, final int section, final int row) {
        switch (section) {
            case 0:
                switch (row) {
                    case 0:
                        // Request code 0 is not checked on return; onActivityResult reacts to the
                        // result code alone.
                        Intent intent = new Intent(this, ImageChooseActivity.class);
                        intent.putExtra("crop", true);
                        startActivityForResult(intent, 0);
                        break;

                    case 1:
                        // Only shows the account type held by the adapter; there is nothing to
                        // edit for this row.
                        Toast.makeText(this, "账号类型:" + adapter.getRegistType(), Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
                        // The account name is passed under the key email, whether the account is
                        // an email or a phone account.
                        changePasswordIntent.putExtra("email", adapter.getUsername());
                        startActivity(changePasswordIntent);
                        break;
                }
                break;

            case 1:
                switch (row) {
                    case 0: {
                        final String nickName = adapter.getNickName();
                        new ZPTextDialog(this)
                                .setText(nickName)
                                .setTitle2(R.string.nickname)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZPTextDialog textDialog = (ZPTextDialog) dialog;
                                        String input = textDialog.getText().trim();
                                        // An empty nickname removes the preference instead of
                                        // storing a blank one, and it is uploaded. A non-empty
                                        // value is stored and uploaded only if it differs from the
                                        // one shown, so confirming an unchanged name sends
                                        // nothing.
                                        if (input.length() == 0) {
                                            Preferences.remove(PersonalActivity.this, "nick_name");
                                            // Store, then refresh, then upload: every edit in this
                                            // method follows that order.
                                            adapter.notifyDataSetChanged();
                                            uploadPersonal(PersonalActivity.this, adapter.getPersonal());
                                        } else if (!input.equals(nickName)) {
                                            Preferences.put(PersonalActivity.this, "nick_name", input);
                                            adapter.notifyDataSetChanged();
                                            uploadPersonal(PersonalActivity.this, adapter.getPersonal());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;
                    }

                    case 1: {
                        final String gender = adapter.getGender();
                        final String[] genders = getResources().getStringArray(R.array.genders);
                        new ZPListDialog(this)
                                .setAdapter(new SingleChooseAdapter(this, genders, gender))
                                .setTitle2(R.string.gender)
                                .setOnItemEventListener(new ZPAbstractDialog.OnItemEventListener() {
                                    @Override
                                    public void onItemClick(ZPAbstractDialog dialog, int position) {
                                        // position indexes the same genders array given to
                                        // SingleChooseAdapter, so it maps straight to the chosen
                                        // label. Picking the current gender changes nothing.
                                        String input = genders[position];
                                        if (!input.equals(gender)) {
                                            Preferences.put(PersonalActivity.this, "gender", input);
                                            adapter.notifyDataSetChanged();
                                            uploadPersonal(PersonalActivity.this, adapter.getPersonal());
                                        }
                                    }
                                })
                                .show();
                        break;
                    }

                    case 2: {
                        final String address = adapter.getAddress();
                        new ZPTextDialog(this)
                                .setText(address)
                                .setTitle2(R.string.address)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZPTextDialog textDialog = (ZPTextDialog) dialog;
                                        String input = textDialog.getText().trim();
                                        // Unlike the nickname, an empty address is stored as an
                                        // empty string rather than removed.
                                        if (!input.equals(address)) {
                                            Preferences.put(PersonalActivity.this, "address", input);
                                            adapter.notifyDataSetChanged();
                                            uploadPersonal(PersonalActivity.this, adapter.getPersonal());
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Builds the request from the Personal's own parameters plus the stored user id and the update
     * action, adds device info and a signature, and posts it to the PERSONAL URL.
     */
    public static void uploadPersonal(Context context, Personal personal) {
        Map<String, String> params = personal.toParams();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If no user id is stored, user_id_pk is put with a null value.
        params.put("user_id_pk", preferences.getString("user_id", null));
        params.put("action", "update");

        HttpHelper.setParamDeviceInfo(context, params);
        // Signing runs after every other parameter has been added, so the sign step sees the
        // complete map.
        HttpHelper.setParamSign(context, Urls.PERSONAL, params);
        AsyncHttpClient client = new AsyncHttpClient();

        // The plain JsonHttpResponseHandler means the reply is not acted on; the local preferences
        // already hold the new values whatever the server answers.
        client.post(Urls.PERSONAL, new RequestParams(params), new JsonHttpResponseHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an image-chooser result starts the upload; other result codes are ignored.
        if (resultCode == Codes.RESPONSE_CHOOSE_IMAGE) {
            new AsyncTask<Void, Void, PutObjectResponse>() {

                // A separate HUD local to this task; inside the task it hides the activity's
                // logout hud field.
                private ProgressHUD hud;

                @Override
                protected void onPreExecute() {
                    hud = ProgressHUD.show(PersonalActivity.this, R.string.upload_avatar, null);
                }

                @Override
                protected PutObjectResponse doInBackground(Void... voids) {
                    try {
                        Uri originalUri = data.getData();
                        InputStream in = getContentResolver().openInputStream(originalUri);
                        Bitmap bitmap;
                        // The stream is closed in finally even when decoding throws.
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }

                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // Re-encodes the picked image at JPEG quality 100 into memory, and the
                        // bytes are wrapped as an InputStream for the upload.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

                        // Object key is avatar/<user_id>.jpeg, e.g. avatar/42.jpeg for user id 42,
                        // so every upload for one user targets the same key.
                        return HttpHelper.putObjectToBOS("avatar/" + PreferenceManager.getDefaultSharedPreferences(PersonalActivity.this).getString("user_id", null) + ".jpeg", is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(PutObjectResponse putObjectResponse) {
                    hud.hide();
                    // Success needs a response that carries an ETag; anything else shows a long
                    // error toast, and no preference changes.
                    if (putObjectResponse != null && putObjectResponse.getETag() != null) {
                        // Builds the URL by replacing the userid text in the AVATAR template with
                        // the stored id, e.g. id 42 puts 42 where userid stood.
                        String url = Urls.AVATAR.replace("userid", PreferenceManager.getDefaultSharedPreferences(PersonalActivity.this).getString("user_id", ""));
                        Preferences.put(PersonalActivity.this, "avatar_url", url);
                        // The adapter cache is cleared before the refresh because the stored URL
                        // is the same for a given user on each upload.
                        adapter.clearCache();
                        adapter.notifyDataSetChanged();
                        uploadPersonal(PersonalActivity.this, adapter.getPersonal());
                    } else {
                        Toast.makeText(PersonalActivity.this, R.string.upload_avatar_error, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.sharedApplication().removeOnEventReceiveListeners(this);
    }

    @Override
    public void onEventReceive() {
        // Only the logout sync is handled here; the flag is cleared before logout runs.
        if (isLogouting) {
            isLogouting = false;
            if (hud != null) hud.hide();
            logout();
        }
    }

    @Override
    public void onEventReceiveError(String errorMsg) {
        // A failed sync still lets the user log out after a second warning. Cancelling leaves the
        // user signed in, with the flag already cleared so later syncs are ignored.
        if (isLogouting) {
            isLogouting = false;
            if (hud != null) hud.hide();
            new ZPAlertDialog(this)
                    .setLevel(ZPAlertDialog.WARN)
                    .setTitle2(R.string.warn)
                    .setMessage(R.string.warn_logout_update_error)
                    .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Clears local events, the adapter cache and each account preference listed here, then resets
     * the application's login state and notifies event listeners. It leaves through onBackPressed
     * so the caller receives RESPONSE_PERSONAL.
     */
    private void logout() {
        EventHelper.clearAll(this);
        adapter.clearCache();
        Preferences.remove(this, "user_id");
        Preferences.remove(this, "nick_name");
        Preferences.remove(this, "gender");
        Preferences.remove(this, "address");
        Preferences.remove(this, "avatar_url");
        Preferences.remove(this, "regist_type");
        Preferences.remove(this, "clock_id");
        Preferences.remove(this, "clock_time");
        MyApplication.sharedApplication().resetLoginState();
        // If this notification reaches this activity's own listener, isLogouting is already false,
        // so logout does not run a second time.
        MyApplication.sharedApplication().notifyEventReceive();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so every exit
        // through back, logout included, reports RESPONSE_PERSONAL.
        setResult(Codes.RESPONSE_PERSONAL);
        super.onBackPressed();
    }
}
