/*
 * Wraps another RecyclerView adapter and splices Appodeal native ads into its list at a fixed
 * interval. Ads are kept in a SparseArray keyed by their position in the combined list, and every
 * other position is mapped back to the wrapped adapter by subtracting the ads placed before it.
 * refreshAds fills free slots one at a time from the SDK's cache. It runs at construction,
 * whenever the SDK reports loaded ads, and, through the base class, whenever the wrapped data
 * changes. Ad rows get their own view type and a holder that wires each ad's fields into an
 * Appodeal NativeAdView.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.NativeIconView;
import com.appodeal.ads.NativeMediaView;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.util.ads.core.adapter.DelegatingAdapter;

import java.util.List;

public class NativeAdsAdapter<UH extends RecyclerView.ViewHolder, UA extends RecyclerView.Adapter<UH>> extends DelegatingAdapter<UH, UA> implements NativeCallbacks {
    // View type used for native ad rows.
    private static final int AD_MARKER = 600;
    /**
     * Keys are positions in the combined list. With an interval of 5, ads land at 4, 9, 14 and so
     * on, so keys stay ascending and keyAt(size - 1) is always the last ad placed.
     */
    private SparseArray<NativeAd> nativeAds = new SparseArray<>();

    public NativeAdsAdapter(UA adapter, int adInterval, boolean adsEnabled) {
        super(adapter, adInterval, adsEnabled);
        // Registers this adapter as the SDK-wide receiver of native callbacks so onNativeLoaded
        // can place newly cached ads; the refresh right after takes any ads already cached.
        Appodeal.setNativeCallbacks(this);
        this.refreshAds();
    }

    private boolean isAdSlotFree(int position) {
        // A slot is usable only when no ad occupies it and it lies below the current combined
        // count, which grows by one with every ad placed.
        return this.nativeAds.get(position) == null && this.getItemCount() > position;
    }

    private boolean hasAdAt(int position) {
        return this.nativeAds.get(position) != null;
    }

    @Nullable
    private NativeAd loadNextAd() {
        NativeAd ad = null;
        if (adsEnabled) {
            // Asks the SDK for at most one cached ad; an empty list yields null, as does a
            // disabled adapter.
            List<NativeAd> nativeAdList = Appodeal.getNativeAds(1);
            if (!nativeAdList.isEmpty()) {
                ad = nativeAdList.get(0);
            }
        }
        return ad;
    }

    private int getAdCount() {
        return this.nativeAds != null ? this.nativeAds.size() : 0;
    }

    private int getWrappedItemCount() {
        return this.adapter != null ? this.adapter.getItemCount() : 0;
    }

    // Maps a position of this adapter to the wrapped adapter's position by skipping the ads before it.
    @Override
    public int getAdjustedPosition(int position) {
        // Example with interval 5 and ads at 4 and 9: position 10 has 10 / 5 = 2 ads before it, so
        // it maps to item 8. The min caps the offset at the ads actually placed, so with two ads
        // position 20 maps to 18. adInterval must be positive because it divides here.
        int offset = Math.min(this.nativeAds.size(), position / this.adInterval);
        return position - offset;
    }

    @Override
    public int getItemCount() {
        return this.getAdCount() + getWrappedItemCount();

    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows are recognised by the map alone, so an ad position never reaches the wrapped
        // adapter.
        if (this.hasAdAt(position)) {
            return AD_MARKER;
        } else {
            return adapter.getItemViewType(this.getAdjustedPosition(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the path, and ad holders are created only
        // for AD_MARKER.
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).bind(nativeAds.get(position));
        } else {
            // Non-ad holders came from the wrapped adapter's onCreateViewHolder, hence the cast to
            // its holder type.
            adapter.onBindViewHolder((UH) holder, this.getAdjustedPosition(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == AD_MARKER) {
            // Inflated without attaching, since RecyclerView adds the row itself.
            View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.appodeal_native_ads,
                    parent,
                    false
            );

            return new NativeAdViewHolder(nativeAdView);
        }

        // Every other view type belongs to the wrapped adapter and is created by it.
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onNativeLoaded() {
        // Each time the SDK caches new ads, try to fill further free slots.
        this.refreshAds();
    }

    @Override
    public void onNativeFailedToLoad() {

    }

    @Override
    public void onNativeShown(NativeAd nativeAd) {

    }

    @Override
    public void onNativeShowFailed(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked(NativeAd nativeAd) {

    }

    @Override
    public void onNativeExpired() {

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Releases the ad's interaction registration when its row is recycled.
        if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).unbind();
        }
    }

    private int getLastAdPosition() {
        // Next slot to try is one interval past the last placed ad, or adInterval - 1 when none is
        // placed (position 4 for an interval of 5).
        return this.nativeAds.size() > 0
                ? this.nativeAds.keyAt(this.nativeAds.size() - 1) + this.adInterval
                : this.adInterval - 1;
    }

    @Override
    public void refreshAds() {
        if (!this.adsEnabled) {
            return;
        }
        int pos = this.getLastAdPosition();
        // Places ads until a slot falls past the list's end or the SDK has none left. Each insert
        // is announced so RecyclerView can animate it, and the next slot is recomputed from the
        // new last key.
        while (this.isAdSlotFree(pos)) {
            NativeAd nativeAd = this.loadNextAd();
            if (nativeAd != null) {
                this.nativeAds.put(pos, nativeAd);
                this.notifyItemInserted(pos);
            } else {
                return;
            }

            pos = this.getLastAdPosition();
        }
    }

    /**
     * Looks up the ad layout's child views once, so bind only sets content.
     */
    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private NativeAdView adView;
        private NativeMediaView mediaView;
        private TextView titleView;
        private TextView descriptionView;
        private Button ctaView;
        private NativeIconView iconView;
        private FrameLayout providerContainer;
        private TextView ageRestrictionView;
        private RatingBar ratingView;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.native_item);
            titleView = itemView.findViewById(R.id.tv_title);
            descriptionView = itemView.findViewById(R.id.tv_description);
            ratingView = itemView.findViewById(R.id.rb_rating);
            ctaView = itemView.findViewById(R.id.b_cta);
            iconView = itemView.findViewById(R.id.icon);
            providerContainer = itemView.findViewById(R.id.provider_view);
            ageRestrictionView = itemView.findViewById(R.id.tv_age_restriction);
            mediaView = itemView.findViewById(R.id.appodeal_media_view_content);
        }

        void bind(NativeAd nativeAd) {
            titleView.setText(nativeAd.getTitle());
            descriptionView.setText(nativeAd.getDescription());
            // A zero rating hides the bar but keeps its space (INVISIBLE, not GONE). Otherwise a
            // 0.1 step lets fractional ratings such as 4.3 display.
            if (nativeAd.getRating() == 0) {
                ratingView.setVisibility(View.INVISIBLE);
            } else {
                ratingView.setVisibility(View.VISIBLE);
                ratingView.setRating(nativeAd.getRating());
                ratingView.setStepSize(0.1f);
            }

            ctaView.setText(nativeAd.getCallToAction());
            View providerView = nativeAd.getProviderView(adView.getContext());
            if (providerView != null) {
                // A View can have only one parent, and the SDK may hand back a view still attached
                // to an earlier row. So it is detached first and the container emptied before it
                // is added.
                if (providerView.getParent() != null && providerView.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) providerView.getParent();
                    viewGroup.removeView(providerView);
                }
                providerContainer.removeAllViews();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                providerContainer.addView(providerView, layoutParams);
            }
            // Without an age label the view is removed from layout entirely.
            if (nativeAd.getAgeRestrictions() != null) {
                ageRestrictionView.setText(nativeAd.getAgeRestrictions());
                ageRestrictionView.setVisibility(View.VISIBLE);
            } else {
                ageRestrictionView.setVisibility(View.GONE);
            }

            // The media view is handed to the ad view only for video ads; otherwise it is hidden.
            if (nativeAd.containsVideo()) {
                mediaView.setVisibility(View.VISIBLE);
                adView.setNativeMediaView(mediaView);
            } else {
                mediaView.setVisibility(View.GONE);
            }
            adView.setTitleView(titleView);
            adView.setDescriptionView(descriptionView);
            adView.setRatingView(ratingView);
            adView.setCallToActionView(ctaView);
            adView.setNativeIconView(iconView);
            adView.setProviderView(providerView);
            // Registration comes after every child view has been assigned to the ad view.
            adView.registerView(nativeAd);
            adView.setVisibility(View.VISIBLE);
        }

        void unbind() {
            adView.unregisterViewForInteraction();
        }
    }
}
