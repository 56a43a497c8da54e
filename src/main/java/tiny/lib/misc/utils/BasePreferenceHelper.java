/*
 * Reads and writes boolean settings addressed by string resource ids, so callers pass resource ids
 * instead of key strings. The subclass names the SharedPreferences file. The preferences object
 * and the Resources are fetched lazily on first use and kept for later calls. Keys are resolved
 * through the application context on every call, and defaults come from boolean resources.
 */
package tiny.lib.misc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * Вспомогательный класс для сокращения синтаксиса кода при работе с настройками
 */
public abstract class BasePreferenceHelper {
    protected Context context;
    private SharedPreferences preferences;
    private Resources resources;

    protected BasePreferenceHelper(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so the helper does not hold
        // a short-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Получить значение bool настройки
     *
     * @param key          название настройки
     * @param defaultKeyId значение по умолчанию
     * @return значение настройки
     */
    public final boolean getBooleanPref(int key, int defaultKeyId) {
        return getPreferences().getBoolean(getKey(key), getDefaultBoolean(defaultKeyId));
    }

    @NonNull
    public final String getKey(int key) {
        return context.getString(key);
    }

    public final boolean getDefaultBoolean(int id) {
        // A default id of 0 means there is no default resource, so the result is false without any
        // lookup. For example, getBooleanPref(key, 0) returns false for a key that was never
        // written.
        return id != 0 && getResources().getBoolean(id);
    }

    public final SharedPreferences getPreferences() {
        if (preferences == null) {
            initPreferences();
        }

        return preferences; // invariant: preferences != null
    }

    public final Resources getResources() {
        if (resources == null) {
            resources = context.getResources();
        }

        return resources;
    }

    @NonNull
    public <T extends BasePreferenceHelper> T initPreferences() {
        if (this.preferences == null) {
            // The file is opened in private mode under the name the subclass returns.
            this.preferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        }

        //noinspection unchecked
        return (T) this;
    }

    /**
     * Записать значение bool настройки
     *
     * @param key     название настройки
     * @param idValue значение
     */
    public final void setBoolean(int key, boolean idValue) {
        writeBoolean(getPreferences(), key, idValue);
    }

    public final void writeBoolean(@NonNull SharedPreferences preferences, int key, boolean idValue) {
        // commit writes synchronously and blocks the caller until the value is stored. Its success
        // result is dropped.
        putBooleanInEditor(preferences.edit(), key, idValue).commit();
    }

    @NonNull
    public final SharedPreferences.Editor putBooleanInEditor(@NonNull SharedPreferences.Editor editor, int key, boolean idValue) {
        return editor.putBoolean(getKey(key), idValue);
    }

    @NonNull
    public abstract String getPreferencesName();
}
