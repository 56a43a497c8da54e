/*
 * Builds the AdFactory bound under BaseUiKey. The factory wraps a file list adapter in a
 * native-ads adapter and turns ads on only when the user is not ad-free.
 */
package fennevio.apps.undelete.injection;

import android.content.Context;

import fennevio.apps.undelete.ui.base.AdFactory;
import fennevio.apps.undelete.ui.base.BaseViewHolder;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.ads.appodeal.NativeAdsAdapter;
import fennevio.apps.undelete.util.ads.core.adapter.DelegatingAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import app.registry.scope.Container;

final class FileListProvider extends Lambda<AdFactory> implements Function0<AdFactory> {
   /**
    * Container captured at registration and used later to resolve AppSettings.
    */
   final Container $container;

   @Override
   @NotNull
   public final AdFactory invoke() {
      return new AdFactory() {
         @NotNull
         private final Lazy settings$delegate;

         @Override
         @NotNull
         public DelegatingAdapter<BaseViewHolder, FileListFragment.FileObjectAdapter> createAdController(@NotNull Context context, @NotNull FileListFragment.FileObjectAdapter adapter) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(adapter, "adapter");
            // Ads are enabled as the negation of isAdFree, read from settings when each controller
            // is created.
            return new NativeAdsAdapter<>(adapter, 40, this.getSettings().isAdFree() ^ true);
         }

         @NotNull
         public final AppSettings getSettings() {
            // The first call resolves settings from the container, and later calls reuse that
            // value.
            return (AppSettings)this.settings$delegate.getValue();
         }

         {
            // Building the Lazy here defers resolution until getSettings is first called.
            this.settings$delegate = LazyKt.lazy(new TypeResolver(FileListProvider.this.$container));
         }
      };
   }

   FileListProvider(Container container) {
      super(0);
      this.$container = container;
   }
}
