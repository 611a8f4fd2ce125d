/*
 * Asks a server whether a newer app build exists and, if so, offers it, downloads it, checks it
 * and opens the installer. check is the user-started path: it shows a cancellable progress HUD and
 * a toast when the app is already current. autoCheck runs quietly, tells the application a new
 * build exists, and offers it only if the user last postponed more than three days ago; otherwise
 * it shows any server notice. Both pass the first entry of the response's android array to update.
 * The static progressDialog is non-null while a download runs, and then either check method
 * re-shows it instead of querying again.
 */
package com.dalvetia.calendar.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.animation.NewsPaper;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.utils.StorageUtil;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;
import com.dalvetia.calendar.widget.dialog.ZPProgressDialog;
import com.dalvetia.calendar.values.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import zwp.library.widget.ProgressHUD;

public class ApkUpdateTask {

    /**
     * Set when a download starts and cleared when it is cancelled or finishes. check and autoCheck
     * read it as a busy marker, and the download callbacks use it to show progress.
     */
    private static ZPProgressDialog progressDialog;

    public static void check(final Context context){
        // A download is already under way, so its dialog is brought back rather than starting a
        // second check.
        if(progressDialog != null){
            progressDialog.show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // HttpHelper adds its sign fields for this URL to the map before the map is wrapped in
        // RequestParams, so the posted parameters include them.
        HttpHelper.setParamSign(context, Urls.ANDROID, params);
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rps = new RequestParams(params);
        // Cancelling the HUD cancels this client's requests for the context, which aborts the
        // version query the user gave up on.
        final ProgressHUD hud = ProgressHUD.show(context, R.string.waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                client.cancelRequests(context, true);
            }
        });
        client.post(context, Urls.ANDROID, rps, new JsonHttpResponseHandler(){

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the HUD is dismissed on every
                // outcome.
                hud.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only responses that HttpHelper accepts are parsed. Any JSON or package-lookup
                // exception inside is printed and otherwise ignored, and the user sees no message.
                if(HttpHelper.httpSuccess(context, response)){
                    try {
                        JSONObject obj = response.getJSONArray("android").getJSONObject(0);
                        int version_code = obj.getInt("version_code");
                        int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        // Integer version codes are compared. For example, server 42 against
                        // installed 41 opens the update dialog, while a server code of 41 or lower
                        // shows the newest-version toast.
                        if(version_code > currentVersionCode){
                            update(context,obj);
                        }else{
                            Toast.makeText(context,R.string.newest_version,Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // This overload and the one below handle plain-text and JSON error bodies; both
                // pass only the status code to HttpHelper.httpError.
                HttpHelper.httpError(context, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                HttpHelper.httpError(context,statusCode);
            }

        });
    }

    /**
     * Sends the same signed request as check, but with no HUD and no failure handling, so it can
     * run without the user noticing.
     */
    public static void autoCheck(final Context context){
        if(progressDialog != null){
            progressDialog.show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.setParamSign(context, Urls.ANDROID, params);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rps = new RequestParams(params);
        client.post(context, Urls.ANDROID, rps, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(HttpHelper.httpSuccess(context, response)){
                    try {
                        JSONObject obj = response.getJSONArray("android").getJSONObject(0);
                        int version_code = obj.getInt("version_code");
                        int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        if(version_code > currentVersionCode){
                            // The new-build flag is set and listeners are notified with false
                            // before the postponement test. They are notified again with true only
                            // when the update dialog will actually be shown.
                            MyApplication.sharedApplication().setNewApk(true);
                            MyApplication.sharedApplication().notifyNewApkReceive(false);
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                            long time = pref.getLong("version_cancel_time", 0);
                            // 1000*60*60*24*3 is 259,200,000 ms (three days), which fits in an
                            // int. With no stored postponement the time is 0, so a newer build is
                            // offered at once.
                            if(System.currentTimeMillis() - time > 1000 * 60 * 60 * 24 * 3){
                                MyApplication.sharedApplication().notifyNewApkReceive(true);
                                update(context,obj);
                                // Returning here skips the notice, so the notice appears only when
                                // no update dialog is shown.
                                return;
                            }
                        }
                        String notice = obj.getString("notice");
                        // A notice that is empty after trimming produces no dialog.
                        if(notice != null){
                            String msg = notice.trim();
                            if(msg.length() > 0){
                                new ZPAlertDialog(context)
                                        .setTitle2(R.string.notice)
                                        .setMessage(msg)
                                        .setPositiveButton(R.string.i_know,null)
                                        .show();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the update prompt from content, size and apk_url. A missing field throws
     * JSONException to the caller's catch before any dialog appears.
     */
    private static void update(final Context context, JSONObject obj) throws JSONException{
        String content = obj.getString("content");
        double size = obj.getDouble("size");
        // Appends a size line to the message; for example, size 5.2 gives a line ending in 5.2M.
        content += "\n\n大小 : " + size + "M";
        final String url = obj.getString("apk_url");
        new ZPAlertDialog(context)
                .setTitle2(R.string.have_new_version)
                .setMessage(content)
                .setAnimation(new NewsPaper())
                .setPositiveButton(R.string.now_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new client for each download lets the cancel button cancel just this
                        // transfer.
                        final AsyncHttpClient client1 = new AsyncHttpClient();
                            // Assigning the static field here is what makes later check and
                            // autoCheck calls re-show this dialog instead of querying again.
                            progressDialog = new ZPProgressDialog(context);
                            progressDialog
                                    .setTitle2(R.string.downloading)
                                    .setPositiveButton(R.string.back_download, null)
                                    .setNegativeButton(R.string.cancel_download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    client1.cancelRequests(context,true);
                                    // Clearing the field lets the next check query the server
                                    // again.
                                    progressDialog = null;
                                }
                            })
                            .show();
                        client1.get(context, url, null, new AsyncHttpResponseHandler(){
                            @Override
                            public void onFinish() {
                                // The dialog may already be hidden, so it is cancelled only if it
                                // is still showing. The field is cleared on every outcome so new
                                // checks can run.
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.cancel();
                                }
                                progressDialog = null;
                                Toast.makeText(context,R.string.download_finish,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onProgress(long bytesWritten,long totalSize) {
                                // Progress is passed on only while the dialog is visible; a dialog
                                // sent to the background is not updated.
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.setProgress(bytesWritten,totalSize);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Saves the bytes under the last path segment of the download URL
                                // (see getFileName).
                                File desFile = StorageUtil.save(context,response, getFileName(url));
                                // Installation goes ahead only if the file was saved and matches
                                // this app's package name and signing certificates. Otherwise any
                                // saved file is deleted and a download error is shown.
                                if(desFile == null || !isSignedLikeInstalled(context, desFile)){
                                    if(desFile != null){
                                        desFile.delete();
                                    }
                                    Toast.makeText(context,R.string.download_error,Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                                    // From API 24 on, a FileProvider content URI with a read grant
                                    // is used. Its authority string has to match the provider the
                                    // app declares.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    Uri apkUri = FileProvider.getUriForFile(context,"com.dalvetia.calendar.fileProvider", desFile);
                                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                } else {
                                    // Older releases take a plain file URI. NEW_TASK is set so the
                                    // installer can start from a context that is not an activity.
                                    intent.setDataAndType(Uri.fromFile(desFile), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(intent);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(context,R.string.download_error,Toast.LENGTH_LONG).show();
                            }

                        });
                    }
                })
                .setNegativeButton(R.string.talk_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the postponement time that autoCheck compares against its
                        // three-day window.
                        Preferences.put(context,"version_cancel_time",System.currentTimeMillis());
                    }
                })
                .show();
    }

    /**
     * Returns the text after the last slash; for example, a/b/app.apk gives app.apk. A URL ending
     * in a slash gives the segment before it, because split drops trailing empty strings.
     */
    private static String getFileName(String url){
        String[] urls = url.split("/");
        return urls[urls.length - 1];
    }

    /**
     * Returns true only if the archive can be read, names this app's package, carries at least one
     * signature, and its signature set equals the installed app's. Any exception gives false.
     */
    private static boolean isSignedLikeInstalled(Context context, File apk){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if(archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0){
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if(installed.signatures == null){
                return false;
            }
            // Comparing HashSets ignores order and repeats, so signatures [A,B] match [B,A].
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
