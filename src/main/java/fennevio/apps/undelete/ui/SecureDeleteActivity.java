/*
 * Handles share intents carrying one or more content URIs and securely deletes each file behind
 * them while a non-cancellable progress dialog shows its name. Each URI is resolved to a path
 * through the media _data column; the file type is logged, the file is removed through the app
 * storage provider, and its path is rescanned by the media scanner. A failure on any file is
 * logged and clears the success flag, but the loop continues; at the end one toast reports the
 * count or an error, and the activity finishes with RESULT_OK.
 */
package fennevio.apps.undelete.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FirebaseEventLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;
import tiny.lib.misc.app.ExKtActionBarActivity;

public final class SecureDeleteActivity extends ExKtActionBarActivity {

    /**
     * Static forwarder so the anonymous dialog listener can reach the private uriToFile.
     */
    public static final File resolveUriToFile(SecureDeleteActivity activity, Uri uri) throws FileNotFoundException {
        return activity.uriToFile(uri);
    }

    private final void secureDeleteAll(final List<? extends Uri> list) {
        // A null or empty list skips the dialog and finishes at once with RESULT_OK (-1).
        if(list != null && !list.isEmpty()) {
            ContextHolder.instance.getPropertyDelegates();
            Dialogs.AsyncProgressBuilder builder = new Dialogs.AsyncProgressBuilder();
            builder.setProgressStyle(1);
            builder.setDeterminate(false);
            builder.setCancellable(false);
            builder.title(R.string.secure_delete_title);
            builder.setDismissListener(new Function1<DialogInterface, Unit>() {
                @Override
                public Unit invoke(@NotNull DialogInterface dialog) {
                    try {
                        // Dismissing the dialog also ends the activity with RESULT_OK; an error
                        // here is logged, not thrown.
                        SecureDeleteActivity.this.setResult(-1);
                        SecureDeleteActivity.this.finish();
                    } catch (Exception e) {
                        LogExtensions.logWarnSelf(dialog, "Error", e);
                    }
                    return Unit.INSTANCE;
                }
            });
            builder.setStartListener(new Function1<Dialogs.AsyncProgressBuilder.ProgressController, Unit>() {
                @Override
                public Unit invoke(@NotNull final Dialogs.AsyncProgressBuilder.ProgressController controller) {
                    // The maximum is the URI count, but progress only advances on files that were
                    // deleted, so failures leave the bar short of it.
                    controller.postMax(list.size());
                    controller.postProgress(0);
                    // Held in a Ref so the UI callback below can read the value the loop sets.
                    final Ref.BooleanRef success = new Ref.BooleanRef();
                    success.element = true;

                    for (Uri uri : list) {
                        try {
                            // A null URI, a null cursor or an empty result throws here; the catch
                            // below logs it and marks the run failed without stopping the other
                            // files.
                            File file = SecureDeleteActivity.resolveUriToFile(SecureDeleteActivity.this, uri);
                            String message = SecureDeleteActivity.this.getString(R.string.secure_delete_message, file.getName());
                            controller.postMessage(message);
                            SecureDeleteActivity.wipeViaActivity(SecureDeleteActivity.this, file);
                            MediaScannerConnection.scanFile(SecureDeleteActivity.this, new String[]{file.getAbsolutePath()}, null, null);
                            // Pauses 300 ms per file, so ten files take at least three seconds.
                            SystemClock.sleep(300L);
                            controller.postProgress(controller.getProgress() + 1);
                        } catch (Throwable e) {
                            LogExtensions.logWarnSelf(controller, "Error on delete: ", e);
                            success.element = false;
                        }
                    }

                    // The toast and finish are posted through runOnUi; a single toast covers all
                    // files, and its plural text uses the full list size.
                    AsyncKt.runOnUi(SecureDeleteActivity.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            if (success.element) {
                                AppCompatActivity activity = SecureDeleteActivity.this;
                                Toast.makeText(activity, activity.getResources().getQuantityText(R.plurals.secure_delete_count, list.size()), 1).show();
                            } else {
                                Toast.makeText(SecureDeleteActivity.this, R.string.secure_delete_error, 1).show();
                            }

                            SecureDeleteActivity.this.setResult(-1);
                            SecureDeleteActivity.this.finish();
                            return Unit.INSTANCE;
                        }
                    });
                    return Unit.INSTANCE;
                }
            });
            new Dialogs.ProgressHandle(builder).create();
        } else {
            this.setResult(-1);
            this.finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = this.getIntent();
        String action = intent != null ? intent.getAction() : null;
        if(action != null) {
            // The hash switch only picks a case; equals then confirms the exact action string
            // before any work starts.
            switch(action.hashCode()) {
                case -1173264947:
                    if(action.equals("android.intent.action.SEND")) {
                        Parcelable stream = this.getIntent().getParcelableExtra("android.intent.extra.STREAM");
                        // A SEND intent without a stream extra throws here; the single stream is
                        // wrapped in a one-item list.
                        Intrinsics.checkNotNull(stream);
                        this.secureDeleteAll((List) CollectionsKt.listOf(stream));
                    }
                    break;
                case -58484670:
                    if(action.equals("android.intent.action.SEND_MULTIPLE")) {
                        this.secureDeleteAll(this.getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM"));
                    }
            }
        }

    }

    /**
     * Static forwarder so the anonymous dialog listener can reach the private wipeFile.
     */
    public static final void wipeViaActivity(SecureDeleteActivity activity, File file) throws RemoteException {
        activity.wipeFile(file);
    }

    private final void wipeFile(File file) throws RemoteException {
        try {
            // Logging is wrapped in its own try, so a name that fails to map to a type is only
            // logged and the delete still runs.
            FileType ft = FileType.fromFileName(file.getName());
            FirebaseEventLogger.INSTANCE.logSecureDelete(ft.name(), FileType.CategoryNames.getCategoryName(ft.category));
        } catch (Exception e) {
            LogExtensions.logWarnSelf(this, "Error", e);
        }

        // The delete goes through the app storage provider by absolute path; its RemoteException
        // is caught by the loop in secureDeleteAll.
        FileIndex.AppStorage.getInstance().getStorageProvider().delete(file.getAbsolutePath());
    }

    private final File uriToFile(Uri uri) throws FileNotFoundException {
        if(uri == null) {
            throw new FileNotFoundException();
        } else {
            // Only the _data column is read; it holds the file path for the URI.
            String[] projection = new String[]{"_data"};
            Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
            Intrinsics.checkNotNull(cursor);
            try {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                // The first row is used; the cursor is closed in finally even when reading throws.
                cursor.moveToFirst();
                return new File(cursor.getString(columnIndex));
            } finally {
                cursor.close();
            }
        }
    }
}
