package fennevio.apps.undelete.util.ads.appodeal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * Error handler for the caching run that onStart starts. It only logs the error, so the failure
 * goes no further.
 */
final class InitErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final InitErrorHandler INSTANCE = new InitErrorHandler();

    InitErrorHandler() {
        super(1);
    }

    @Override
    public Unit invoke(@NotNull Throwable err) {
        AppodealAds.log.warn("Error on init()", err);
        return Unit.INSTANCE;
    }
}
