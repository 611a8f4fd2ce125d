/*
 * Requests one runtime permission and reports the outcome through OnRequestPermissionResult.
 * requestPermission answers at once when no request is needed. Otherwise it attaches a
 * RequestFragment whose plain fields carry the permission, the request code and the callback. The
 * fragment makes the request in onCreate; on the answer it calls onGranted or onRefused and then
 * removes itself. Those fields are not saved with the fragment's state, so a fragment the system
 * recreates has a null callback and removes itself without asking.
 */
package com.dalvetia.calendar.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * 申请单个运行时权限。已有权限（或6.0以下）时直接回调onGranted；否则由一个无界面的Fragment发起申请
 * 并接收结果，所以调用的Activity不必重写onRequestPermissionsResult。
 */
public class PermissionUtil {

    public void requestPermission(Activity activity, String permission, int requestCode, OnRequestPermissionResult result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            result.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permission = permission;
        fragment.requestCode = requestCode;
        fragment.result = result;
        // Adding with a null tag and no container gives a fragment with no view.
        // commitAllowingStateLoss lets this run even after the activity has saved its state, at
        // the cost that the commit can be lost if the activity is restored.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {

        private String permission;
        private int requestCode;
        private OnRequestPermissionResult result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the system has no callback and is dropped.
            if (result == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(new String[]{permission}, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for any other request code are ignored, so the callback fires only for this
            // fragment's own request.
            if (requestCode != this.requestCode) {
                return;
            }
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // falls into the else branch and counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result.onGranted();
            } else {
                result.onRefused();
            }
            // Removing the fragment after the callback limits each fragment to one request; a
            // later requestPermission call adds a new fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public interface OnRequestPermissionResult {
        void onGranted();

        void onRefused();
    }
}
