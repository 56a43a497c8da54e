/*
 * Abstract fragment base that adds only the Marker interface to ExFragment.
 */
package tiny.lib.misc.app;

import tiny.lib.misc.app.marker.Marker;

public abstract class ExMetaPreferenceFragment extends ExFragment implements Marker {

}
