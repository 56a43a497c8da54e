/*
 * Declares a single source of AdsConfiguration, delivered asynchronously as an RxJava Single.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the ads configuration.
 */
public interface AdsConfigProvider {
    @NotNull
    io.reactivex.Single<AdsConfiguration> getConfig();
}
