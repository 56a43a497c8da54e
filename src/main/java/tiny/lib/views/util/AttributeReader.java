/*
 * Reads android-namespace attributes by bare name and returns the given default when the
 * AttributeSet is null, as it is for views built in code.
 */
package tiny.lib.views.util;

import android.util.AttributeSet;

/**
 * Reads attributes of the android: namespace from an AttributeSet.
 */
public final class AttributeReader {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private AttributeReader() {
    }

    public static int getResourceId(AttributeSet attrs, String name, int def) {
        // Returns the id of a resource reference, unlike getInteger, which reads a literal int
        // value.
        return attrs == null ? def : attrs.getAttributeResourceValue(ANDROID_NS, name, def);
    }

    public static int getInteger(AttributeSet attrs, String name, int def) {
        return attrs == null ? def : attrs.getAttributeIntValue(ANDROID_NS, name, def);
    }
}
