/*
 * Shows an image file scaled to the screen: displayFile uses the shared loadPreview builder, whose
 * load step decodes and resamples the file from the app storage provider to the display size. Its
 * callback puts the resulting Bitmap into the bound ImageView. Screen size falls back to 600
 * pixels per side when no Resources or DisplayMetrics are available.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.FileIndex;
import fennevio.apps.undelete.util.FileUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import app.init.annotations.ContentLayout;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.app.ViewBindings;

@ContentLayout("R.layout.preview_fragment_image")
public final class ImagePreviewFragment extends PreviewFragment {

  private final ReadOnlyProperty imageView$delegate;
  /**
   * Single descriptor for the bound ImageView, read by getImageView.
   */
  static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(ImagePreviewFragment.class, "imageView", "getImageView()Landroid/widget/ImageView;", 0))};



  /**
   * Unlike the EPUB variant, a null Resources also falls back to 600 instead of throwing.
   */
  private final int computeScreenHeight() {
    Resources resources = getResources();
    if (resources != null) {
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      if (displayMetrics != null) {
        return displayMetrics.heightPixels;
      }
    }
    return 600;
  }

  private final int computeScreenWidth() {
    Resources resources = getResources();
    if (resources != null) {
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      if (displayMetrics != null) {
        return displayMetrics.widthPixels;
      }
    }
    return 600;
  }

  private final ImageView getImageView() {
        return (ImageView)this.imageView$delegate.getValue(this, $$delegatedProperties[0]);
  }

  /**
   * Static accessor for the private ImageView getter.
   */
  public static final ImageView imageViewOf(ImagePreviewFragment fragment){
     return fragment.getImageView();
  }

  @Override
  protected void displayFile(@NotNull FileObject file) {
    Intrinsics.checkNotNullParameter(file, "file");
    loadPreview(file, new Function1<PreviewFragment.PreviewBuilder<Bitmap>, Unit>() {
      @Override
      public Unit invoke(@NotNull final PreviewFragment.PreviewBuilder<Bitmap> $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        $receiver.setLoaded(true);
        $receiver.load(new Function1<FileObject, Bitmap>() {
          @Override
          @NotNull
          public final Bitmap invoke(@NotNull FileObject it) {
            Intrinsics.checkNotNullParameter(it, "it");
            // Decoding is bounded by the current screen width and height, so an image larger than
            // the display is resampled rather than loaded at full size.
            Bitmap bitmap = FileUtils.decodeAndResample(FileIndex.AppStorage.getInstance().getStorageProvider(), it, computeScreenWidth(), computeScreenHeight());
            // A null result from decodeAndResample throws here, so the callback never receives a
            // null Bitmap.
            Intrinsics.checkNotNull(bitmap);
            return bitmap;
          }
        });
        // Runs with the Bitmap returned by the load step and shows it in the ImageView.
        $receiver.setCallback(new Function1<Bitmap, Unit>() {
          @Override
          public Unit invoke(@NotNull final Bitmap it) {
            Intrinsics.checkNotNullParameter(it, "it");
            getImageView().setImageBitmap(it);
            return Unit.INSTANCE;
          }
        });
        return Unit.INSTANCE;
      }
    });
  }

  public static final int screenHeightOf(ImagePreviewFragment $receiver) {
     return $receiver.computeScreenHeight();
  }

  public static final int screenWidthOf(ImagePreviewFragment $receiver) {
     return $receiver.computeScreenWidth();
  }



  /**
   * The ImageView is resolved through ViewBindings and is read only from the callback.
   */
  public ImagePreviewFragment() {
     this.imageView$delegate = ViewBindings.bindView(this, null, 1, null);
  }

}
