/*
 * Static access point to one application-wide Context: every method forwards to the protected
 * appContext field, so callers can reach resources, system services, the package manager and
 * receiver registration without holding a Context. Nothing in this class assigns that field, so it
 * must hold a Context before the first call, or each method throws NullPointerException.
 */
package app.context;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppContext {
    protected static Context appContext;

    //Application
    @NonNull
    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }

    @NonNull
    public static Context getContext() {
        return appContext;
    }

    @NonNull
    public static PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }

    @NonNull
    public static String getPackageName() {
        return appContext.getPackageName();
    }

    @NonNull
    public static Resources getResources() {
        return appContext.getResources();
    }

    @NonNull
    public static <T> T getSystemService(@NonNull String name) {
        // The cast to T is unchecked, so a name that maps to a different service type fails with
        // ClassCastException at the caller's assignment, not here.
        return (T)appContext.getSystemService(name);
    }

    @Nullable
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The key app sends its broadcasts from outside, so the receivers are exported.
        if (Build.VERSION.SDK_INT >= 33) {
            return appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        // Below API 33 the two-argument overload is used; both branches return a matching sticky
        // intent or null.
        return appContext.registerReceiver(receiver, filter);
    }

    //Resources
    @NonNull
    public static String getString(int id) {
        return appContext.getString(id);
    }

    @NonNull
    public static String getFormattedString(int id, Object... args) {
        // The resource string is used as the format pattern and args fill its placeholders.
        return appContext.getString(id, args);
    }
}
