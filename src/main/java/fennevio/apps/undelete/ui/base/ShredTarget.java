/*
 * Provides a shred action for screens that host shred progress, with static default bodies that
 * take the target explicitly. confirmShred shows a yes/no dialog on the main thread and, on yes,
 * runs shred on the I/O thread. shred prepares a status view on the main thread and waits for it,
 * then walks the files on the calling thread, posting per-file progress to the main thread,
 * marking each file recovered and overwriting one block of some of them. Cleanup and the
 * completion callback go through the app storage queue and end on the main thread. The abort flag
 * and shredding state come from ShredHost and are shared with the abort dialog.
 */
package fennevio.apps.undelete.ui.base;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.FileIndex;

import java.util.Collection;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import app.init.InstanceFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.dialog.Dialogs;
import tiny.lib.kt.dialog.ContextHolder;

public interface ShredTarget extends ShredHost {

    /**
     * In the default implementation, complete is handed on to shred, so it only runs if the user
     * confirms.
     */
    void confirmShred(@Nullable Collection<? extends FileObject> files, @NotNull Function0<Unit> complete);

    /**
     * The default implementation waits on main-thread setup and sleeps after each overwritten
     * file, so it expects to be called off the main thread.
     */
    void shred(@Nullable Collection<? extends FileObject> files, @NotNull Function0<Unit> complete);

    /**
     * Holds the shared bodies of the interface methods so implementers can forward to them with
     * themselves as the target.
     */
    final class ShredDefaults {

        /**
         * The dialog is built and shown inside a main-thread task; only the Yes listener moves
         * work to the I/O thread, while No leaves the files untouched and complete uncalled.
         */
        public static void confirmShred(@NotNull final ShredTarget receiver, @Nullable final Collection<? extends FileObject> files, @NotNull final Function0<Unit> complete) {
            ContextHolder.instance.getThreads().submitToMain(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    ContextHolder.instance.getPropertyDelegates();
                    Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
                    // A cancel acts like No: nothing is shredded and complete is not invoked.
                    builder.cancelable(true);

                    builder.title(R.string.shredConfirmTitle);
                    builder.message(R.string.shredConfirmText);

                    builder.positiveListener(R.string.yes, new Function1<DialogInterface, Unit>() {
                        @Override
                        public Unit invoke(DialogInterface dialogInterface) {
                            onClick(dialogInterface);
                            return Unit.INSTANCE;
                        }

                        public final void onClick(DialogInterface $receiver) {
                            // Shredding blocks on the main thread, so it is started from a background task
                            ContextHolder.instance.getThreads().submitToIo(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    execute();
                                    return Unit.INSTANCE;
                                }

                                public final void execute() {
                                    receiver.shred(files, complete);
                                }
                            });

                        }
                    });

                    builder.negative(R.string.no);

                    builder.create().show();
                }
            });
        }

        /**
         * Returns whatever the ShredHost helper reports.
         */
        public static boolean showShredAbortDialog(@NotNull ShredTarget target) {
            return ShredHost.ShredAbortHelper.showShredAbortDialog(target);
        }

        public static void shred(@NotNull final ShredTarget target, @Nullable final Collection<? extends FileObject> files, @NotNull final Function0<Unit> complete) {
            // Null or empty input does nothing at all: no progress view, no flag reset, and
            // complete is never invoked.
            if (files != null) {
                if (!files.isEmpty()) {
                    // Clearing the flag first keeps an abort left from an earlier run from
                    // skipping every file of this one.
                    target.getAbortFlag().set(false);
                    target.setShredding(true);

                    try {
                        // The get() blocks until the main thread has attached and primed the
                        // status view, so the per-file updates below reach a view already shown.
                        ContextHolder.instance.getThreads().submitToMain(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                execute();
                                return Unit.INSTANCE;
                            }

                            public final void execute() {
                                ActionMode actionMode = target.getActionMode();
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                target.getProgress().addView(target.getStatusView().getView());
                                // Max is the file count, so the progress index fi runs from 0 to
                                // size - 1 while the text starts at 1 of size.
                                target.getStatusView().setMax2(files.size());
                                target.getStatusView().updateProgressStatusResAndEta(-1,
                                        R.string.message_initializing,
                                        ContextHolder.instance.getString(R.string.restore_files_progress, 1, files.size()));
                            }
                        }).get();
                    } catch (Throwable e) {
                        // Any throwable from scheduling or waiting propagates unchanged, and the
                        // loop and cleanup below do not run.
                        throw sneakyThrow(e);
                    }

                    // A mutable holder lets the completion task created after the loop read a
                    // value the loop may have cleared.
                    final Ref.BooleanRef showToast = new Ref.BooleanRef();
                    showToast.element = true;

                    // One generator serves every file in the batch.
                    final Random random = new Random();

                    int i = 0;

                    for (final FileObject file : files) {
                        // A per-iteration copy of the index is captured by the posted progress
                        // task; for 3 files fi goes 0, 1, 2 and the texts read 1 of 3, 2 of 3, 3
                        // of 3.
                        final int fi = i++;

                        // Once aborted, the remaining files are skipped and no completion toast is shown
                        if (target.getAbortFlag().get()) {
                            showToast.element = false;
                            continue;
                        }

                        // Progress updates are posted without waiting, so they can trail the
                        // shredding; a failure there is only logged and does not stop the loop.
                        ContextHolder.instance.getThreads().submitToMain(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                execute();
                                return Unit.INSTANCE;
                            }

                            public final void execute() {
                                ShredHost receiver = target;

                                try {
                                    receiver.getStatusView().updateProgressStatusEta(fi,
                                            ContextHolder.instance.getString(R.string.shredding_file, file.getNumber()),
                                            ContextHolder.instance.getString(R.string.restore_files_progress, fi + 1, files.size()));
                                } catch (Exception e) {
                                    LogExtensions.logWarnSelf(receiver, "Error", e);
                                }
                            }
                        });

                        // Every file reached before an abort is marked recovered, including those
                        // whose block is not overwritten below.
                        file.setRecovered(true);

                        // Only files whose last-modified value is 0 are overwritten, and only the
                        // single block the locator translates 0 to.
                        if (file.getLastModified() == 0) {
                            try {
                                long blockNum = file.getLocator().translate(0L);

                                // The buffer matches the storage block size so each write replaces
                                // exactly one whole block.
                                byte[] rndBuff = new byte[file.getStorageSource().getBlockSize()];

                                // Overwrite the block three times with random data
                                for (int j = 0; j < 3; j++) {
                                    random.nextBytes(rndBuff);
                                    file.getStorageSource().writeBlock(blockNum, rndBuff);
                                }

                                file.getStorageSource().flush();
                                // After the flush the loop pauses 200 ms before the next file; a
                                // failed translate, write or flush is logged and the loop moves
                                // on.
                                SystemClock.sleep(200);
                            } catch (Exception e) {
                                LogExtensions.logWarnSelf(target, "Error", e);
                            }
                        }
                    }

                    // Cleanup touches views, so it is enqueued on the app storage queue and then
                    // runs on the main thread.
                    FileIndex.AppStorage.getInstance().enqueue(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            execute();
                            return Unit.INSTANCE;
                        }

                        public final void execute() {
                            ContextHolder.instance.getThreads();
                            // Runs inline when the queue task is already on the main thread,
                            // otherwise posts the same steps there; both paths show the toast only
                            // if no abort was seen, then remove the status view, clear the
                            // shredding state and call complete.
                            if (Thread.currentThread() == InstanceFactory.getMainThread()) {
                                if (showToast.element) {
                                    // Duration 1 is Toast.LENGTH_LONG.
                                    Toast.makeText(ContextHolder.instance, ContextHolder.instance.getString(R.string.toast_text_shred_complete), 1).show();
                                }
                                target.getProgress().removeView(target.getStatusView().getView());
                                target.setShredding(false);
                                complete.invoke();
                            } else {
                                InstanceFactory.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (showToast.element) {
                                            Toast.makeText(ContextHolder.instance, ContextHolder.instance.getString(R.string.toast_text_shred_complete), 1).show();
                                        }
                                        target.getProgress().removeView(target.getStatusView().getView());
                                        target.setShredding(false);
                                        complete.invoke();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
