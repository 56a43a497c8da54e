/*
 * A shared callback that does nothing and returns Unit; RestoreJobSetup2 sets it as the job's
 * finish hook.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyAction extends Lambda implements Function0
{
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
    }

    EmptyAction() {
        super(0);
    }
}
