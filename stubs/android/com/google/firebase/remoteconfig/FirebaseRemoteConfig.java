// Stand-in for Firebase Remote Config, a Google service not reachable here: it answers the
// defaults from the app's XML; a fetch brings nothing new.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import app.context.AppContext;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads the defaults XML: entries of key and value. */
    public synchronized void setDefaults(int xmlResId) {
        try (XmlResourceParser parser = AppContext.getResources().getXml(xmlResId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlResourceParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote config defaults " + xmlResId, e);
        }
    }

    /**
     * Completes successfully at once without contacting any server, so values stay the XML
     * defaults.
     */
    public Task<Void> fetch() {
        return new Task<>(true);
    }

    public boolean activateFetched() {
        return false;
    }

    public synchronized boolean getBoolean(String key) {
        // Only "true", in any case, counts as true here; Remote Config also takes values such as
        // 1, yes or on.
        return Boolean.parseBoolean(values.get(key));
    }

    public synchronized String getString(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }
}
