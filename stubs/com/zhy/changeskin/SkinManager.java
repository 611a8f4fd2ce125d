// Stands in for ChangeSkin's SkinManager: loads a skin APK's resources and gives views tagged "skin:<name>:<attr>"
// (attr background, textColor or src) the named resource of the skin, else the app's own.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.changeskin.callback.ISkinChangingCallback;
import com.zhy.changeskin.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private final List<Activity> activities = new ArrayList<>();
    private Context context;
    private ResourceManager resourceManager;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        PrefUtils prefs = new PrefUtils(this.context);
        try {
            resourceManager = load(prefs.getPluginPath(), prefs.getPluginPkgName());
        } catch (Exception e) {
            prefs.clear();
            resourceManager = load("", "");
        }
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void changeSkin(final String apkPath, final String pkgName, final ISkinChangingCallback callback) {
        callback.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final ResourceManager loaded = load(apkPath, pkgName);
                    main.post(new Runnable() {
                        public void run() {
                            new PrefUtils(context).putPlugin(apkPath, pkgName);
                            resourceManager = loaded;
                            applyAll();
                            callback.onComplete();
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public void removeAnySkin() {
        new PrefUtils(context).clear();
        resourceManager = load("", "");
        applyAll();
    }

    public void register(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        injectSkin(activity.findViewById(android.R.id.content));
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Applies the skin to the view and every view below it whose tag is "skin:<name>:<attr>". */
    public void injectSkin(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) {
                apply(view, parts[1], parts[2]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectSkin(group.getChildAt(i));
            }
        }
    }

    private void apply(View view, String name, String attr) {
        if (attr.equals("background")) {
            Drawable drawable = resourceManager.getDrawableByName(name);
            if (drawable != null) {
                view.setBackground(drawable);
            }
        } else if (attr.equals("textColor") && view instanceof TextView) {
            ((TextView) view).setTextColor(resourceManager.getColorStateList(name));
        } else if (attr.equals("src") && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(resourceManager.getDrawableByName(name));
        }
    }

    private void applyAll() {
        for (Activity activity : activities) {
            injectSkin(activity.findViewById(android.R.id.content));
        }
    }

    /** An empty path means no skin: the app's own resources. */
    private ResourceManager load(String apkPath, String pkgName) {
        if (apkPath == null || apkPath.length() == 0) {
            return new ResourceManager(context, context.getResources(), context.getPackageName());
        }
        if (!new File(apkPath).isFile()) {
            throw new IllegalArgumentException("no skin file " + apkPath);
        }
        try {
            AssetManager assets = AssetManager.class.newInstance();
            if ((Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apkPath) == 0) {
                throw new IllegalArgumentException("not an APK: " + apkPath);
            }
            Resources app = context.getResources();
            return new ResourceManager(context, new Resources(assets, app.getDisplayMetrics(), app.getConfiguration()), pkgName);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load skin " + apkPath, e);
        }
    }
}
