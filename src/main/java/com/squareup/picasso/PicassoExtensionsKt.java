package com.squareup.picasso;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Contains useful extensions for [Picasso] class.
 */

public final class PicassoExtensionsKt {
    /**
     * Clear in-memory cache in [Picasso] instance
     */
    public static final void clearCache(@NotNull Picasso $this$clearCache) {
        // Parameter check supplied by the Kotlin runtime for the non-null receiver.
        Intrinsics.checkNotNullParameter($this$clearCache, "$this$clearCache");
        // Affects every caller sharing this Picasso instance, not only the current screen.
        $this$clearCache.cache.clear();
    }
}
