// Stands in for ChangeSkin's ResourceManager: finds a colour or drawable by resource name in the skin, else in the app.
package com.zhy.changeskin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceManager {
    private final Resources skin, app;
    private final String skinPkg, appPkg;

    ResourceManager(Context context, Resources skin, String skinPkg) {
        this.app = context.getResources();
        this.appPkg = context.getPackageName();
        this.skin = skin;
        this.skinPkg = skinPkg;
    }

    /** The drawable (or colour, or mipmap) with this name; null if neither skin nor app has it. */
    public Drawable getDrawableByName(String name) {
        Drawable drawable = drawable(skin, skinPkg, name);
        return drawable != null ? drawable : drawable(app, appPkg, name);
    }

    public int getColor(String name) {
        int id = skin.getIdentifier(name, "color", skinPkg);
        return id != 0 ? skin.getColor(id, null) : app.getColor(app.getIdentifier(name, "color", appPkg), null);
    }

    public ColorStateList getColorStateList(String name) {
        int id = skin.getIdentifier(name, "color", skinPkg);
        return id != 0 ? skin.getColorStateList(id, null) : app.getColorStateList(app.getIdentifier(name, "color", appPkg), null);
    }

    private static Drawable drawable(Resources resources, String pkg, String name) {
        for (String type : new String[]{"drawable", "color", "mipmap"}) {
            int id = resources.getIdentifier(name, type, pkg);
            if (id != 0) {
                return resources.getDrawable(id, null);
            }
        }
        return null;
    }
}
