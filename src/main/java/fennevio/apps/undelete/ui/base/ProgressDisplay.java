package fennevio.apps.undelete.ui.base;

import android.view.View;

/**
 * A progress readout shown in a view.
 */
public interface ProgressDisplay {
    View getView();
}
