/*
 * Previews an audio file. displayFile hands loadPreview a setup callback that marks the builder
 * loaded, installs a loader producing a prepared MediaPlayer, and installs a ready callback that
 * wires a MediaController and starts playback on the UI thread. Before building the player, the
 * loader tries to pull embedded cover art from the file and posts any decoded bitmap to the cover
 * view; a failure there is logged, not propagated. The player and its data source are stored in
 * fields shared with onDestroyView and onDetach. Those methods stop, release and close them in
 * that order, each step guarded so one failure does not skip the rest.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.FileIndex;

import java.io.IOException;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import app.init.annotations.ContentLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.misc.app.ViewBindings;

@ContentLayout("R.layout.preview_fragment_audio")
public final class AudioPreviewFragment extends PreviewFragment
{
    /**
     * Assigned only when the ready callback receives a non-null player. It stays null until then,
     * and teardown checks for that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The source handed to the current player, kept so that teardown can close it.
     */
    private MediaDataSource dataSource;

    /**
     * Static accessor for the private cover view, used by the nested callbacks and by
     * SetCoverBitmapAction.
     */
    public static final ImageView getCoverViewOf(AudioPreviewFragment fragment) {
        return fragment.getCoverView();
    }

    private final void readEmbeddedPicture(final FileObject file) throws RemoteException, IOException {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // This source is opened only for metadata and is separate from the one the player later
        // reads.
        MediaDataSource source = file.getMediaDataSource(FileIndex.AppStorage.getInstance().getStorageProvider());
        Throwable failure = null;

        try {
            retriever.setDataSource(source);
            byte[] pictureBytes = retriever.getEmbeddedPicture();
            // A file without embedded art leaves the cover view untouched.
            if(pictureBytes != null) {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
                // Decoding happens on the calling thread; only the setImageBitmap call is posted
                // through runOnUi.
                AsyncKt.runOnUi(this, (Function0)(new SetCoverBitmapAction(bitmap, this, retriever)));
            }

            // The retriever is released on the normal path here and on the failure path in the
            // catch before the error is rethrown.
            retriever.release();
            Unit result = Unit.INSTANCE;
        } catch (Throwable error) {
            failure = error;
            retriever.release();
            throw error;
        } finally {
            // closeFinally closes the source on both paths. If closing fails while an earlier
            // error is pending, the close error is attached to that earlier error instead of
            // replacing it.
            CloseableKt.closeFinally(source, failure);
        }

    }

    @Override
    protected void displayFile(@NotNull FileObject file) {
        class PreviewSetupCallback extends Lambda implements Function1 {
            @Override
            public Object invoke(Object p1) {
                this.setupPlayer((PreviewFragment.PreviewBuilder)p1);
                return Unit.INSTANCE;
            }

            public final void setupPlayer(@NotNull final PreviewFragment.PreviewBuilder<MediaPlayer> builder) {
                builder.setLoaded(true);
                class PlayerLoader extends Lambda<MediaPlayer> implements Function1<FileObject, MediaPlayer> {
                    @Override
                    @Nullable
                    public final MediaPlayer invoke(@NotNull FileObject it) {
                        MediaPlayer player = null;
                        try {
                            try {
                                // Cover art is optional, so any exception here is only logged and
                                // the player is still built.
                                AudioPreviewFragment.this.readEmbeddedPicture(it);
                            } catch (Exception exception) {
                                LogExtensions.logWarnSelf((Object)builder, "Error", (Throwable)exception);
                            }

                            player = new MediaPlayer();
                            MediaDataSource source = it.getMediaDataSource(FileIndex.AppStorage.getInstance().getStorageProvider());
                            // The source is recorded before the player takes it. If setDataSource
                            // or prepare then fails, teardown still closes it, while the player
                            // itself is released in the catch below.
                            AudioPreviewFragment.setDataSource(AudioPreviewFragment.this, source);
                            player.setDataSource(source);
                            player.setLooping(false);
                            // prepare is synchronous, so the returned player is ready to start.
                            player.prepare();
                            return player;
                        } catch (Throwable error) {
                            if(player != null) {
                                player.release();
                            }
                            // rethrow never returns. The outer throw only lets the method end
                            // without a return value, and the original exception type propagates
                            // unchanged.
                            throw rethrow(error);
                        }
                    }

                    PlayerLoader() {
                        super(1);
                    }

                    // Пробрасывает проверяемые исключения без обёртки
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        // The unchecked cast to T lets a checked exception such as IOException
                        // escape invoke, which declares none, without being wrapped.
                        throw (T) thrown;
                    }
                }
                builder.load(new PlayerLoader());
                class PlayerReadyCallback extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object p1) {
                        this.onPlayerPrepared((MediaPlayer)p1);
                        return Unit.INSTANCE;
                    }

                    public final void onPlayerPrepared(@Nullable final MediaPlayer player) {
                        // A null player is ignored: no controller is created and no loading state
                        // changes.
                        if(player != null) {
                            AudioPreviewFragment.setMediaPlayer(AudioPreviewFragment.this, player);
                            final MediaController controller = new MediaController(AudioPreviewFragment.this.getActivity(), false);
                            // The controller reaches the player only through
                            // SafeMediaPlayerControl, so polling a player in an illegal state
                            // yields default values instead of throwing.
                            controller.setMediaPlayer((MediaController.MediaPlayerControl)(new SafeMediaPlayerControl(player)));
                            AudioPreviewFragment.this.showError(0);
                            AudioPreviewFragment.this.setLoading(false);
                            // The controller is anchored to the cover view, and that view is also
                            // where taps reopen it.
                            controller.setAnchorView((View)AudioPreviewFragment.getCoverViewOf(AudioPreviewFragment.this));
                            class StartPlayback extends Lambda implements Function0 {
                                @Override
                                public Object invoke() {
                                    this.invokeVoid();
                                    return Unit.INSTANCE;
                                }

                                public final void invokeVoid() {
                                    controller.setEnabled(true);
                                    player.start();
                                    // show(0) keeps the controller visible without a timeout until
                                    // it is hidden. The click listeners below bring it back if it
                                    // is dismissed.
                                    controller.show(0);
                                    AudioPreviewFragment.getCoverViewOf(AudioPreviewFragment.this).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            if(!controller.isShowing()) {
                                                controller.show(0);
                                            }

                                        }
                                    });
                                    AudioPreviewFragment.this.getPreviewFrame().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            if(!controller.isShowing()) {
                                                controller.show(0);
                                            }

                                        }
                                    });
                                }

                                StartPlayback() {
                                    super(0);
                                }
                            }
                            // Enabling the controller, starting playback and attaching the
                            // listeners are all posted to the UI thread.
                            AsyncKt.runOnUi(AudioPreviewFragment.this, (Function0)(new StartPlayback()));
                        }

                    }

                    PlayerReadyCallback() {
                        super(1);
                    }
                }
                builder.setCallback(new PlayerReadyCallback());
            }

            PreviewSetupCallback() {
                super(1);
            }
        }

        this.loadPreview(file, (Function1)(new PreviewSetupCallback()));
    }

    @Override
    public void onDestroyView() {
        try {
            MediaPlayer player = this.mediaPlayer;
            // stop is attempted only while the player is playing. Otherwise this step is skipped
            // and the player is just released.
            if(player != null && player.isPlaying()) {
                MediaPlayer current = this.mediaPlayer;
                if(current != null) {
                    current.stop();
                }
            }
        } catch (Exception error) {
            LogExtensions.logWarnSelf(this, "Error", (Throwable)error);
        }

        // Release runs in its own try block so that an exception from stop cannot skip it.
        try {
            MediaPlayer player = this.mediaPlayer;
            if(player != null) {
                player.release();
            }
        } catch (Exception error) {
            LogExtensions.logWarnSelf(this, "Error", (Throwable)error);
        }

        // Closing the source comes after the player is released, so the player no longer reads
        // from it.
        try {
            MediaDataSource source = this.dataSource;
            if(source != null) {
                source.close();
            }
        } catch (Exception error) {
            LogExtensions.logWarnSelf(this, "Error", (Throwable)error);
        }

        // The superclass teardown runs last, after the media resources are handled.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The same three guarded steps as in onDestroyView, in the same order, run when the
        // fragment detaches.
        try {
            MediaPlayer player = this.mediaPlayer;
            if(player != null && player.isPlaying()) {
                MediaPlayer current = this.mediaPlayer;
                if(current != null) {
                    current.stop();
                }
            }
        } catch (Exception error) {
            LogExtensions.logWarnSelf(this, "Error", (Throwable)error);
        }

        try {
            MediaPlayer player = this.mediaPlayer;
            if(player != null) {
                player.release();
            }
        } catch (Exception error) {
            LogExtensions.logWarnSelf(this, "Error", (Throwable)error);
        }

        try {
            MediaDataSource source = this.dataSource;
            if(source != null) {
                source.close();
            }
        } catch (Exception error) {
            LogExtensions.logWarnSelf(this, "Error", (Throwable)error);
        }

        super.onDetach();
    }

    private final ImageView getCoverView() {
        return (ImageView)this.coverViewDelegate.getValue(this, $$delegatedProperties[0]);
    }

    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(AudioPreviewFragment.class, "coverView", "getCoverView()Landroid/widget/ImageView;", 0))};
    /**
     * Supplies the cover ImageView to getCoverView; $$delegatedProperties[0] describes the
     * property it backs.
     */
    private final ReadOnlyProperty coverViewDelegate = ViewBindings.bindView(this, null, 1, null);

    public static final void access$readEmbeddedPicture(AudioPreviewFragment fragment, FileObject file) throws RemoteException, IOException {
        fragment.readEmbeddedPicture(file);
    }

    /**
     * Static setter used by the nested loader to record the player's source.
     */
    public static final void setDataSource(AudioPreviewFragment fragment, MediaDataSource source) {
        fragment.dataSource = source;
    }

    /**
     * Static setter used by the ready callback to record the prepared player.
     */
    public static final void setMediaPlayer(AudioPreviewFragment fragment, MediaPlayer player) {
        fragment.mediaPlayer = player;
    }
}
