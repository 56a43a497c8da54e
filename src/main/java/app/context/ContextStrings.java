/*
 * Holds a Context given at construction and resolves string resource ids through it.
 */
package app.context;

import android.content.Context;

import androidx.annotation.NonNull;

public class ContextStrings {
    protected Context context;

    public ContextStrings(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public String getString(int id) {
        return context.getString(id);
    }
}
