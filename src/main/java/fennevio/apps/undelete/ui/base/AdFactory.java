/*
 * Declares one factory method that wraps a file-list adapter in a DelegatingAdapter built for a
 * given Context, with BaseViewHolder as the holder type.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;

import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.ads.core.adapter.DelegatingAdapter;

import org.jetbrains.annotations.NotNull;

public interface AdFactory {
    @NotNull DelegatingAdapter<BaseViewHolder, FileListFragment.FileObjectAdapter> createAdController(@NotNull Context context, @NotNull FileListFragment.FileObjectAdapter adapter);
}
