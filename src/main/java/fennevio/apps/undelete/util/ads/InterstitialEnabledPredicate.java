/*
 * Passes the configuration to the interstitial flow only when its enabled supplier returns true;
 * otherwise the flow completes empty, which still reaches the success callback.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Предикат, возвращающий true если реклама включена в адс-конфиге
 */
final class InterstitialEnabledPredicate implements Predicate<AdsConfiguration> {

    public static final InterstitialEnabledPredicate INSTANCE = new InterstitialEnabledPredicate();

    @Override
    public final boolean test(@NotNull AdsConfiguration it) {
        return it.getEnabled().invoke();
    }
}
