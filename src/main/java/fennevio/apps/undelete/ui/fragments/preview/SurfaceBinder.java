/*
 * Surface callback for the video view. Applied to a SurfaceHolder, it attaches that surface to the
 * captured MediaPlayer with setDisplay so the video renders into it. VideoPreviewFragment gives
 * its cover view one of these for each player it sets up.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SurfaceBinder extends Lambda implements Function1 {
    final MediaPlayer player;

    public final void bindSurface(@NotNull SurfaceHolder it) {
        this.player.setDisplay((SurfaceHolder)it);
    }

    @Override
    public Object invoke(Object holder) {
        this.bindSurface((SurfaceHolder)holder);
        return Unit.INSTANCE;
    }

    SurfaceBinder(MediaPlayer player) {
        super(1);
        this.player = player;
    }
}
