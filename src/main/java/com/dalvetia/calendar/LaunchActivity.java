/*
 * Splash screen that starts the app's background pieces, shows a cached banner ad and then hands
 * off to MainCalendarActivity. onCreate starts an ad fetch, positions the slogan, asks for storage
 * permission, sets up the shared ImageLoader, starts a daemon service, runs InitTask and registers
 * the push services. It then reads a cached JSON picture list from SharedPreferencesUtils to fill
 * the ad1 view. A Timer posts to the main-thread handler after 2500 ms, and the handler opens the
 * calendar unless isDestory has been set by onDestroy or by a tap on the banner. A result for the
 * storage request code also opens the calendar directly.
 */
package com.dalvetia.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Picture;
import com.dalvetia.calendar.bean.PictureResp;
import com.dalvetia.calendar.dialog.PermissionUtil;
import com.dalvetia.calendar.dialog.PermissionsUtils;
import com.dalvetia.calendar.service.DaemonService1;
import com.dalvetia.calendar.service.DalvetiaPushIntentService;
import com.dalvetia.calendar.service.DalvetiaPushService;
import com.dalvetia.calendar.task.InitTask;
import com.dalvetia.calendar.utils.AdUtil;
import com.dalvetia.calendar.utils.MobclickEventUtlis;
import com.dalvetia.calendar.utils.SharedPreferencesUtils;
import com.ww.cva.CvaUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends FragmentActivity {

    /**
     * Request code passed to PermissionUtil for the storage request; onActivityResult matches it
     * to jump straight to the calendar.
     */
    public final static int REQUEST_PERMISSION_ACCESS_STORAGE = 1;
    private ImageView imageview;
    /**
     * Set by onDestroy and by a banner tap; the handler reads it so the delayed timer message does
     * not open the calendar after the user has left this screen or gone to the ad.
     */
    private boolean isDestory = false;
    /**
     * Stays false in this class, so the timer task always posts its message.
     */
    private boolean isSplashLoad = false;
    private ImageLoader imageLoader;

    /**
     * Created on the main thread, so the message sent from the Timer's background thread is
     * handled here on the UI thread, where starting an activity is allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isDestory) {
                startActivity(new Intent(LaunchActivity.this, MainCalendarActivity.class));
                // finishAfterTransition takes the splash off the back stack, so Back from the
                // calendar does not return here.
                ActivityCompat.finishAfterTransition(LaunchActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdUtil.getAd(MyApplication.sharedApplication());
        setContentView(R.layout.activity_launch);
        // Final so the per-picture click listeners below can reach the banner view.
        final ImageView ad1 = (ImageView) findViewById(R.id.ad1);
        initUI();
        // No extra grant callback is passed; a refusal is handled inside requestPermission.
        requestPermission(null);
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; initialising only when it is not yet inited
        // lets the splash run again without a second init, and the default options turn on memory
        // and disk caching.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
        }
        // A SecurityException from starting the service is printed and ignored, so the rest of
        // startup still runs.
        try {
            startService(new Intent(LaunchActivity.this, DaemonService1.class));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        InitTask.init(this);
        // 个推
        PushManager.getInstance().initialize(this.getApplicationContext(), DalvetiaPushService.class);
        //注册个推PushIntentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DalvetiaPushIntentService.class);
        //开机页banner广告
        String picResp = SharedPreferencesUtils.getInstance().getPicResp();
        Log.e("picResp", picResp);
        // With nothing cached no picture is parsed and ad1 keeps the visibility it has in the
        // layout.
        if (!TextUtils.isEmpty(picResp)) {
            Gson gson = new Gson();
            PictureResp pictureResp = gson.fromJson(picResp, PictureResp.class);
            if (pictureResp != null && pictureResp.getPicture() != null && pictureResp.getPicture().size() > 0) {
                // Each picture with type "1", status "1" and an image URL rewrites the same ad1
                // view and its listener, so with two matches the later one in the list is the one
                // shown and clicked.
                for (final Picture pic : pictureResp.getPicture()){
                    if (pic.getAdType().equalsIgnoreCase("1") && pic.getStatus().equalsIgnoreCase("1")) {
                        if (!TextUtils.isEmpty(pic.getImageUrl())) {
                            ad1.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(pic.getImageUrl(), ad1);
                            ad1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A picture without a target URL ignores taps, leaving the
                                    // timer to move on to the calendar.
                                    if (!TextUtils.isEmpty(pic.getUrl())) {
                                        // Setting the flag before leaving stops the pending 2500
                                        // ms timer from also opening the calendar behind the ad.
                                        isDestory = true;
                                        AdUtil.gotoAd(LaunchActivity.this, pic.getTitile(), pic.getUrl());
                                        MobclickEventUtlis.MobclickEvent(LaunchActivity.this, "WNL_1_qidongyebanner");
                                    }

                                }
                            });
                        }
                    }
                }

            }

        }
        // One-shot task: it runs once on the Timer thread after 2500 ms and only posts message 0;
        // the actual switch of screens happens in the handler.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isSplashLoad) {
                    handler.sendEmptyMessage(0);
                }
            }

        }, 2500);
    }

    /**
     * Places the slogan a quarter of the way down the screen (a 1920 px tall display gives a 480
     * px top margin) and, for store builds, hides launch_app and shows launch_tencent.
     */
    private void initUI() {
        ImageView slogan = (ImageView) findViewById(R.id.launch_slogan);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The cast requires the slogan's parent in activity_launch to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slogan.getLayoutParams();
        params.topMargin = screenHeight / 4;
        slogan.setLayoutParams(params);

        if (MyApplication.sharedApplication().isStore()) {
            findViewById(R.id.launch_app).setVisibility(View.GONE);
            findViewById(R.id.launch_tencent).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the storage request opens the calendar at once, whatever resultCode says,
        // and closes the splash.
        if (requestCode == REQUEST_PERMISSION_ACCESS_STORAGE) {
            startActivity(new Intent(this, MainCalendarActivity.class));
            ActivityCompat.finishAfterTransition(this);
        }
    }

    private void initCva() {
        CvaUtils.init(true, this);
    }

    /**
     * grantedCallback only ever receives onGranted.
     */
    public void requestPermission(final PermissionUtil.OnRequestPermissionResult grantedCallback) {
        // Requests WRITE_EXTERNAL_STORAGE under request code 1.
        new PermissionUtil().requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                REQUEST_PERMISSION_ACCESS_STORAGE, new PermissionUtil.OnRequestPermissionResult() {
                    @Override
                    public void onGranted() {
                        if (grantedCallback != null) {
                            grantedCallback.onGranted();
                        }
                    }

                    @Override
                    public void onRefused() {
                        // On a refusal the splash finishes only on API 23 and up when the system
                        // reports a rationale should be shown; otherwise the refusal is ignored
                        // and the timer still leads on to the calendar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(LaunchActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                finish();
                                return;
                            }

                        }
                    }
                });
    }

    /***
     * 申请读取手机状态权限
     */
    private void getIMIE() {
        // Asks for READ_PHONE_STATE; both result callbacks are empty, so neither outcome changes
        // anything in this activity.
        PermissionsUtils.getInstance().requestPermission(this, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons(List<String> permission) {
            }

            @Override
            public void forbitPermissons(@NonNull List<String> permission) {

            }
        }, "android.permission.READ_PHONE_STATE"
        );

    }

}
