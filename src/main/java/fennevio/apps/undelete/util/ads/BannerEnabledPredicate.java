/*
 * Lets the banner flow pass the configuration only when its enabled supplier returns true; a false
 * result leaves the flow empty, so it completes without showing anything.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Предикат, возвращающий true если реклама включена в адс-конфиге
 */
final class BannerEnabledPredicate implements Predicate<AdsConfiguration> {

    public static final BannerEnabledPredicate INSTANCE = new BannerEnabledPredicate();

    @Override
    public final boolean test(@NotNull AdsConfiguration it) {
        return it.getEnabled().invoke();
    }
}
