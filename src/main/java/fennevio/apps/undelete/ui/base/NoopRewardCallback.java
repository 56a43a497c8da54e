/*
 * Shared one-argument function that ignores the action it receives and returns Unit, so that
 * action never runs through it; PurchaseGateHelper substitutes it for rewardCallback when mask bit
 * 64 is set.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NoopRewardCallback extends Lambda<Unit> implements Function1<Function0<? extends Unit>, Unit> {
    public static final NoopRewardCallback INSTANCE = new NoopRewardCallback();

    NoopRewardCallback() {
        super(1);
    }

    @Override
    public final Unit invoke(@NotNull Function0<? extends Unit> it) {
        return Unit.INSTANCE;
    }
}
