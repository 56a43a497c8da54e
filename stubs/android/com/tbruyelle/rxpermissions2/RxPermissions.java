// Stand-in for RxPermissions, which no registry here serves: answers from Android's
// permission state, asking nothing.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One value: whether every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        for (String p : permissions) {
            if (!isGranted(p)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
