/*
 * Completion callback that does nothing and returns Unit, for places where subscribeBy needs a
 * handler but completion needs no action.
 */
package fennevio.apps.undelete.util.ads.appodeal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
