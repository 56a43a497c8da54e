/*
 * The gate for getAdSingle: the configuration passes only when its enabled supplier returns true,
 * and otherwise the state stream completes without emitting anything.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Предикат, возвращающий true если реклама включена в адс-конфиге
 */
final class PresenterEnabledPredicate implements Predicate<AdsConfiguration> {

    public static final PresenterEnabledPredicate INSTANCE = new PresenterEnabledPredicate();

    @Override
    public final boolean test(@NotNull AdsConfiguration it) {
        return it.getEnabled().invoke();
    }
}
