package fennevio.apps.undelete.util.ads.core;

import android.app.Activity;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the operations that an ads provider should support, and is responsible for
 * creating instances of the provider.
 */
public interface AdsProviderFactory {
    /** Returns the name of the factory. */
    @NotNull
    String getName();

    /**
     * Initializes the provider.
     */
    void initialize(@NotNull Context context);

    /**
     * Unlike initialize, the consent calls and createProvider take an Activity rather than a plain
     * Context.
     */
    void requestConsent(@NotNull Activity activity);

    /**
     * Sets the consent status.
     */
    void setConsent(@NotNull Activity activity, boolean status);

    /**
     * Creates an instance of the ads provider.
     */
    @NotNull
    AdsProvider createProvider(@NotNull Activity activity);
}
