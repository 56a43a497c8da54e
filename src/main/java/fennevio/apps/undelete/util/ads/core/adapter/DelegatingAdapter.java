/*
 * Base for adapters that show another RecyclerView adapter's items with ads mixed in. It holds the
 * wrapped adapter, the ad interval and an on/off switch, and subclasses supply the position
 * mapping and the ad-filling step. Any change the wrapped adapter reports is answered with a full
 * notifyDataSetChanged followed by refreshAds, so slots opened by new items can receive ads.
 */
package fennevio.apps.undelete.util.ads.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

abstract public class DelegatingAdapter<UH extends RecyclerView.ViewHolder, UA extends RecyclerView.Adapter<UH>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected int adInterval;
    protected final UA adapter;
    protected final boolean adsEnabled;

    public DelegatingAdapter(UA adapter, int adInterval, boolean adsEnabled) {
        this.adapter = adapter;
        this.adInterval = adInterval;
        this.adsEnabled = adsEnabled;

        // Removals, moves and range changes all reuse onChanged, so each kind of change triggers a
        // full rebind rather than a targeted notification.
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                DelegatingAdapter.this.notifyDataSetChanged();

                DelegatingAdapter.this.refreshAds();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                DelegatingAdapter.this.notifyDataSetChanged();

                DelegatingAdapter.this.refreshAds();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }
        });

    }

    public UA getAdapter() {
        return adapter;
    }

    public abstract int getAdjustedPosition(int position);

    public abstract void refreshAds();
}
