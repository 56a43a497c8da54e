/*
 * Adapts a MediaPlayer to MediaController.MediaPlayerControl, wrapping each player call and
 * discarding any Throwable. Queries then report 0 or false and commands do nothing. This keeps the
 * controller's polling from throwing once the player is in an illegal state, for example after
 * release.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.media.MediaPlayer;
import android.widget.MediaController;

public final class SafeMediaPlayerControl implements MediaController.MediaPlayerControl
{

   /**
    * Pausing and seeking in both directions are always offered, without consulting the player's
    * state.
    */
   @Override
   public boolean canPause()
   {
      return true;
   }

   @Override
   public boolean canSeekBackward()
   {
      return true;
   }

   @Override
   public boolean canSeekForward()
   {
      return true;
   }

   @Override
   public int getAudioSessionId()
   {
      int r = 0;

      try
      {
         r = this.player.getAudioSessionId();
      }
      catch (Throwable ignored)
      {
      }

      return r;
   }

   /**
    * Buffering progress is never reported; the controller always sees 0.
    */
   @Override
   public int getBufferPercentage()
   {
      return 0;
   }

   @Override
   public int getCurrentPosition()
   {
      int r = 0;

      try
      {
         r = this.player.getCurrentPosition();
      }
      catch (Throwable ignored)
      {
      }

      return r;
   }

   @Override
   public int getDuration()
   {
      int r = 0;

      try
      {
         r = this.player.getDuration();
      }
      catch (Throwable ignored)
      {
      }

      return r;
   }

   @Override
   public boolean isPlaying()
   {
      boolean r = false;

      try
      {
         r = this.player.isPlaying();
      }
      catch (Throwable ignored)
      {
      }

      return r;
   }

   @Override
   public void pause()
   {
      try
      {
         this.player.pause();
      }
      catch (Throwable ignored)
      {
      }

   }

   @Override
   public void seekTo(int pos)
   {
      try
      {
         this.player.seekTo(pos);
      }
      catch (Throwable ignored)
      {
      }

   }

   @Override
   public void start()
   {
      try
      {
         this.player.start();
      }
      catch (Throwable ignored)
      {
      }

   }

   SafeMediaPlayerControl(MediaPlayer player)
   {
      this.player = player;
   }

   /**
    * The wrapped player, fixed at construction. AudioPreviewFragment passes in the prepared
    * instance.
    */
   final MediaPlayer player;
}
