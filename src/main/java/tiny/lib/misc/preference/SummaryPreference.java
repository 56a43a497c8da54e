/*
 * A preference row that shows only its summary. After the standard binding fills the row, the view
 * with the platform title id is set to GONE, so the title takes no space.
 */
package tiny.lib.misc.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Hides the title but shows the summary.
 */
public class SummaryPreference extends Preference {

    public SummaryPreference(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SummaryPreference(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        final View titleView = view.findViewById(android.R.id.title);
        // If a custom layout has no view with the standard title id, the row is left as the
        // superclass bound it.
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }
}
