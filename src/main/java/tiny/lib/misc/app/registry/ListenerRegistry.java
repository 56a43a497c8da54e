/*
 * Abstract MarkerHandler base that reports a fixed count of 1 and index 0 for every marker.
 * pauseAll and resumeAll walk a single static list of weak handler references shared by every
 * instance. Collected entries are skipped, and an exception from one handler is swallowed so the
 * rest still run.
 */
package tiny.lib.misc.app.registry;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.app.ItemMarker;
import tiny.lib.misc.app.MarkerHandler;
import tiny.lib.misc.utils.PausableHandler;

public abstract class ListenerRegistry<T> implements MarkerHandler<T> {

    /**
     * Static, so all registries share it; weak references let handlers be collected, and cleared
     * entries stay in the list.
     */
    @NonNull
    private static List<WeakReference<PausableHandler>> observers = new ArrayList<>();

    public void pauseAll() {
        for (int i = 0; i < observers.size(); i++) {
            PausableHandler observer = observers.get(i).get();
            if (observer != null)
                try {
                    observer.pause();
                } catch (Exception e) {
                    // a failing observer must not stop the others
                }
        }
    }

    public void resumeAll() {
        for (int i = 0; i < observers.size(); i++) {
            PausableHandler observer = observers.get(i).get();
            if (observer != null)
                try {
                    observer.resume();
                } catch (Exception e) {
                    // a failing observer must not stop the others
                }
        }
    }

    public void addListener(RegistryListener listener) {
    }

    @Override
    public int getCount(@NonNull ItemMarker<T> marker) {
        // Every marker is treated as a single item.
        return 1;
    }

    @Override
    public int getIndex(@NonNull ItemMarker<T> marker, @NonNull T dst_item, int dst_holder_uid) {
        return 0;
    }

}
