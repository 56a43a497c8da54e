package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A VideoView whose surface is handed to a MediaPlayer that the preview prepares itself.
 */
public class ExVideoView extends VideoView {
	private Function1<SurfaceHolder, Unit> surfaceCallback;
	private boolean surfaceReady;

	public ExVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				if (surfaceCallback != null) {
					surfaceCallback.invoke(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceReady = false;
			}
		});
	}

	/** Called with the surface holder each time the surface is created. */
	public void setSurfaceCallback(Function1<SurfaceHolder, Unit> callback) {
		surfaceCallback = callback;
	}

	/** Sizes the surface to the player's video, and hands the surface over when it already exists. */
	public void setup(MediaPlayer player) {
		getHolder().setFixedSize(player.getVideoWidth(), player.getVideoHeight());
		if (surfaceReady && surfaceCallback != null) {
			surfaceCallback.invoke(getHolder());
		}
	}
}
