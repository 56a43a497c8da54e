/*
 * A zero-argument action that AudioPreviewFragment posts to the UI thread to put a decoded cover
 * bitmap into its cover view.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SetCoverBitmapAction extends Lambda implements Function0
{
   final Bitmap bitmap$inlined;
   final AudioPreviewFragment fragment;

   @Override
   public Object invoke()
   {
      invokeVoid();
      return Unit.INSTANCE;
   }

   public final void invokeVoid()
   {
      // BitmapFactory returns null for bytes it cannot decode. In that case the bitmap is null and
      // this call clears the image.
      AudioPreviewFragment.getCoverViewOf(this.fragment).setImageBitmap(this.bitmap$inlined);
   }

   SetCoverBitmapAction(Bitmap bitmap, AudioPreviewFragment fragment, MediaMetadataRetriever retriever)
   {
      super(0);
      this.bitmap$inlined = bitmap;
      this.fragment = fragment;
   }
}
