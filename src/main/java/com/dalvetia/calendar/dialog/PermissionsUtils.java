/*
 * Requests Android runtime permissions through AndPermission from one lazily created shared
 * instance and passes the result to a callback supplied by the caller. The two requestPermission
 * overloads build the same request. One ties it to a Context and the other to a support Fragment.
 * Each request sends the granted permission list to passPermissons and the denied list to
 * forbitPermissons. The request is sent only when start() is called. requestPermission never reads
 * or changes the instance fields, so each call's outcome depends only on its own arguments.
 */
package com.dalvetia.calendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * @describe 权限申请util
 */

public class PermissionsUtils {

    /**
     * 读取通讯录权限
     */
    public static final int REQUEST_PERMISSION_CONTACTS = 1;

    /**
     * 读写手机权限
     */
    public static final int REQUEST_PERMISSION_PHONE = 2;

    /**
     * 获取位置权限
     */
    public static final int REQUEST_PERMISSION_LOCATION = 3;


    /**
     * 设置权限级别  没有权限
     */
    private static final int PERMISSIONS_LEVEL = 0;

    /**
     * 设置权限级别  通讯录权限
     */
    private static final int PERMISSIONS_LEVEL1 = 1;

    /**
     * 设置权限级别  读取手机状态
     */
    private static final int PERMISSIONS_LEVEL2 = 2;

    private int PERMISSIONS_CONTACTS = PERMISSIONS_LEVEL;
    private int PERMISSIONS_PHONE = PERMISSIONS_LEVEL;
    private int PERMISSIONS_LOCATION = PERMISSIONS_LEVEL;

    /**
     * Holds the single shared instance. It stays null until the first call to getInstance.
     */
    private static PermissionsUtils permissionsUtils;

    private int requestPermissionCode = REQUEST_PERMISSION_CONTACTS;

    private PermissionsUtils() {

    }


    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * null check has no locking, so the first call is expected to come from one thread.
     */
    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * The callback must not be null, because both actions call it without a check. The permission
     * strings go straight to AndPermission. The outcome arrives later through one of the two
     * actions, not as a return value.
     */
    public void requestPermission(Context context, final IPermissionsResult iPermissionsResult, String... permissions) {
        // Nothing is requested until start() is called at the end of this chain. Without it,
        // neither action would ever run.
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are allowed.
                        iPermissionsResult.passPermissons(permissions);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // Permissions are not allowed.
                        iPermissionsResult.forbitPermissons(permissions);
                    }
                }).start();

    }

    /**
     * Does the same as the Context overload, but ties the request to a support Fragment instead of
     * a Context.
     */
    public void requestPermission(Fragment fragment, final IPermissionsResult iPermissionsResult, String... permissions) {
        AndPermission.with(fragment)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are allowed.
                        iPermissionsResult.passPermissons(permissions);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // Permissions are not allowed.
                        iPermissionsResult.forbitPermissons(permissions);
                    }
                }).start();

    }


    /**
     * Receives the list of permissions for each outcome. passPermissons gets the granted list and
     * forbitPermissons gets the denied list.
     */
    public interface IPermissionsResult {
        void passPermissons(List<String> permission);

        void forbitPermissons(List<String> permission);
    }

}
