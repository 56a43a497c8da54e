package fennevio.apps.undelete.ui.base;

/**
 * Marker interface.
 */
public interface BaseUiMarker {
}
