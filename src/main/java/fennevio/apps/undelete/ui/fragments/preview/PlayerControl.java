/*
 * Adapts a MediaPlayer to MediaController's control interface so the on-screen controller can
 * drive playback. Each call to the player is wrapped in try/catch: actions that throw are ignored,
 * and queries fall back to 0 or false. This matters because MediaPlayer throws
 * IllegalStateException when it is called in a state it does not allow, for example after release.
 * Buffering is always reported as 0, and pause and seeking in both directions are always reported
 * as allowed.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.media.MediaPlayer;
import android.widget.MediaController;

///////////////////////////////////////////////////////////////////////////
// MediaController bridge
///////////////////////////////////////////////////////////////////////////
public final class PlayerControl implements MediaController.MediaPlayerControl {

    final MediaPlayer player;

    PlayerControl(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void start() {
        try {
            player.start();
        } catch (Exception ex) {

        }

    }

    @Override
    public void pause() {
        try {
            player.pause();
        } catch (Exception ex) {

        }
    }

    @Override
    public int getDuration() {
        try {
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void seekTo(int i) {
        try {
            // The position is in milliseconds, as MediaPlayer.seekTo expects.
            player.seekTo(i);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        try {
            return player.getAudioSessionId();
        } catch (Exception e) {
            return 0;
        }
    }
}
