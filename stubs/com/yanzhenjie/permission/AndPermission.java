// Stands in for AndPermission (2.x API): with(..).runtime().permission(..).onGranted(..).onDenied(..).start() asks
// for the permissions not yet granted (through a headless support Fragment) and reports: onGranted with all of them
// when every one is granted, else onDenied with the denied ones. Without an activity it reports the current state.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private final Context context;
    private final FragmentManager manager;
    private String[] permissions = new String[0];
    private Action<List<String>> granted, denied;

    private AndPermission(Context context, FragmentManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context, context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager() : null);
    }

    public static AndPermission with(Fragment fragment) {
        return new AndPermission(fragment.getContext(), fragment.getChildFragmentManager());
    }

    public AndPermission runtime() {
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Without a support FragmentActivity or Fragment, this stub asks the system for nothing
        // and reports every missing permission as denied. AndPermission itself starts its own
        // activity to ask, so it can request from any Context.
        if (missing.isEmpty() || manager == null) {
            report(missing);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.missing = missing.toArray(new String[0]);
        manager.beginTransaction().add(fragment, "and_permission").commitAllowingStateLoss();
    }

    private void report(List<String> deniedList) {
        if (deniedList.isEmpty()) {
            if (granted != null) granted.onAction(Arrays.asList(permissions));
        } else if (denied != null) {
            denied.onAction(deniedList);
        }
    }

    /** Asks the system once it is attached, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        AndPermission request;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(missing, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> deniedList = new ArrayList<>();
            for (String permission : missing) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.report(deniedList);
        }
    }
}
