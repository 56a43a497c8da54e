/*
 * Plays a video preview. displayFile configures a PreviewBuilder whose loader, running in the
 * background task, creates a MediaPlayer over the file's MediaDataSource and prepares it. Its
 * callback binds the player to the cover view's surface, attaches a MediaController and starts
 * playback, and tapping the view brings the controller back. The player and the data source are
 * kept in fields so that onDestroyView and onDetach can stop, release and close them.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.ui.widgets.ExVideoView;
import fennevio.apps.undelete.util.FileIndex;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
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

@ContentLayout("R.layout.preview_fragment_video")
public final class VideoPreviewFragment extends PreviewFragment {
    @NotNull
    private final ReadOnlyProperty coverView$delegate = ViewBindings.bindView(this, null, 1, null);
    @Nullable
    private MediaPlayer player;
    @Nullable
    private MediaDataSource dataSource;

    /**
     * Single-entry array; entry 0 identifies coverView to its delegate.
     */
    static final /* synthetic */ KProperty[] viewProperties3 = new KProperty[]{Reflection.property1(new PropertyReference1Impl(VideoPreviewFragment.class, "coverView", "getCoverView()Lfahrbot/apps/undelete/ui/widgets/ExVideoView;", 0))};

    private final ExVideoView getCoverView() {
        return (ExVideoView) this.coverView$delegate.getValue(this, viewProperties3[0]);
    }

    @Override
    protected void displayFile(@NotNull FileObject file) {
        this.loadPreview(file, (new Function1() {
            @Override
            public Object invoke(Object builder) {
                this.configure((PreviewFragment.PreviewBuilder<MediaPlayer>) builder);
                return Unit.INSTANCE;
            }

            public final void configure(@NotNull PreviewFragment.PreviewBuilder<MediaPlayer> $receiver) {
                // Marking the builder loaded makes ShowResultHandler also list the file's metadata
                // after this callback runs.
                $receiver.setLoaded(true);
                $receiver.load((new Function1<FileObject, MediaPlayer>() {
                            @Nullable
                            public final MediaPlayer invoke(@NotNull FileObject it) {
                                try {
                                    MediaPlayer player = new MediaPlayer();
                                    // The file supplies its own MediaDataSource, built against
                                    // FileIndex's storage provider.
                                    MediaDataSource source = it.getMediaDataSource(FileIndex.AppStorage.getInstance().getStorageProvider());
                                    // Both stored before prepare, so teardown can release the player
                                    // and close the source even when preparation throws.
                                    VideoPreviewFragment.this.player = player;
                                    VideoPreviewFragment.this.dataSource = source;
                                    player.setDataSource(source);
                                    player.setLooping(false);
                                    // prepare() blocks until the player is ready. It runs on the
                                    // executor thread started by loadPreview, and any failure
                                    // propagates to LoadPreviewTask, which shows the failure
                                    // message.
                                    player.prepare();
                                    return player;
                                } catch (Throwable thrown) {
                                    // rethrow relies on erasure: the cast to T does nothing at
                                    // runtime, so the original Throwable, checked or not, is
                                    // thrown unchanged. The declared return type lets the call be
                                    // written as a throw.
                                    throw rethrow(thrown);
                                }
                            }

                            // lets checked exceptions pass through invoke unchanged
                            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }
                        })
                );
                $receiver.setCallback((new Function1<MediaPlayer, Unit>() {

                    // A null result skips all setup; ShowResultHandler still ends the loading
                    // state afterwards.
                    public final void onPlayerReady(@Nullable MediaPlayer player) {
                        if (player != null) {
                            VideoPreviewFragment.this.player = player;
                            VideoPreviewFragment.this.getCoverView().setSurfaceCallback(new SurfaceBinder(player));
                            VideoPreviewFragment.this.getCoverView().setup(player);
                            // false for useFastForward means the controller shows no fast-forward
                            // or rewind buttons.
                            MediaController controller = new MediaController(VideoPreviewFragment.this.getActivity(), false);
                            controller.setMediaPlayer(new PlayerControl(player));
                            VideoPreviewFragment.this.showError(0);
                            VideoPreviewFragment.this.setLoading(false);
                            controller.setAnchorView(VideoPreviewFragment.this.getPreviewFrame());
                            // Starting playback, showing the controller and wiring the tap
                            // listeners are queued through runOnUi once the anchor view is set.
                            AsyncKt.runOnUi(VideoPreviewFragment.this, (Function0) (new Function0() {

                                @Override
                                public Object invoke() {
                                    invokeTyped();
                                    return Unit.INSTANCE;
                                }

                                public final void invokeTyped() {
                                    controller.setEnabled(true);
                                    player.start();
                                    // A timeout of 0 keeps the controller visible until it is
                                    // hidden.
                                    controller.show(0);
                                    // Taps on either the cover view or the frame bring the
                                    // controller back once it has hidden.
                                    VideoPreviewFragment.this.getCoverView().setOnClickListener((new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            if (!controller.isShowing()) {
                                                controller.show(0);
                                            }

                                        }
                                    }));
                                    VideoPreviewFragment.this.getPreviewFrame().setOnClickListener((new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View it) {
                                            if (!controller.isShowing()) {
                                                controller.show(0);
                                            }

                                        }
                                    }));
                                }
                            }));
                        }
                    }

                    @Override
                    public Unit invoke(MediaPlayer player) {
                        this.onPlayerReady(player);
                        return Unit.INSTANCE;
                    }
                }));
            }
        }));
    }

    @Override
    public void onDestroyView() {
        try {
            // The player is stopped only if it is playing, and then released either way. The data
            // source is closed after the release so the player no longer reads from it. Any
            // exception is logged and super still runs.
            if (this.player != null && this.player.isPlaying()) {
                MediaPlayer playing = this.player;
                if (playing != null) {
                    playing.stop();
                }
            }
            MediaPlayer current = this.player;
            if (current != null) {
                current.release();
            }

            MediaDataSource source = this.dataSource;
            if (source != null) {
                source.close();
            }
        } catch (Exception e) {
            LogExtensions.logWarnSelf(this, "Error", e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Repeats the onDestroyView teardown on detach. Exceptions are logged, and
        // super.onDetach() still runs.
        try {
            MediaPlayer current;
            if (this.player != null && this.player.isPlaying()) {
                current = this.player;
                if (current != null) {
                    current.stop();
                }
            }

            current = this.player;
            if (current != null) {
                current.release();
            }

            MediaDataSource source = this.dataSource;
            if (source != null) {
                source.close();
            }
        } catch (Exception e) {
            LogExtensions.logWarnSelf(this, "Error", e);
        }
        super.onDetach();
    }

}
