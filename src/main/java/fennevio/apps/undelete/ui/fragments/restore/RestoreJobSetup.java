/*
 * Wires a JobFragment.Job that restores one file. The notification callback is set to
 * ConfigNeverSetter.INSTANCE, RestoreFetchJob runs on start and RestoreCleanupJob on finish. The
 * four Ref holders are created by the caller and shared by reference with both jobs, so the fetch
 * stores opened resources in them and cleanup closes whatever they hold.
 */
package fennevio.apps.undelete.ui.fragments.restore;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.ui.base.JobFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;

/**
 * Configures the restore
 * {@link fennevio.apps.undelete.ui.base.JobFragment.Job Job}.
 */
final class RestoreJobSetup extends Lambda implements Function1 {
    final BaseRestoreSupportFragment fragment;
    /**
     * Holds the first-stage RemoteDatabase; null until the fetch opens it.
     */
    final Ref.ObjectRef dbRef;
    final FileObject file;
    final Ref.ObjectRef cursorRef;
    final Ref.ObjectRef sourceRef;
    final Ref.ObjectRef cleanupDbRef;

    public final void configure(@NotNull JobFragment.Job receiver) {
        receiver.setOnNotification(ConfigNeverSetter.INSTANCE);
        receiver.setOnStart(new RestoreFetchJob(this, receiver));
        receiver.setOnFinish(new RestoreCleanupJob(this, receiver));
    }

    @Override
    public Object invoke(Object job) {
        configure((JobFragment.Job) job);
        return Unit.INSTANCE;
    }

    RestoreJobSetup(BaseRestoreSupportFragment fragment, Ref.ObjectRef dbRef, FileObject file, Ref.ObjectRef cursorRef, Ref.ObjectRef sourceRef, Ref.ObjectRef cleanupDbRef) {
        super(1);
        this.fragment = fragment;
        this.dbRef = dbRef;
        this.file = file;
        this.cursorRef = cursorRef;
        this.sourceRef = sourceRef;
        this.cleanupDbRef = cleanupDbRef;
    }
}
