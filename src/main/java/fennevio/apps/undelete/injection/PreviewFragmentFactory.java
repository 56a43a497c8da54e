package fennevio.apps.undelete.injection;

import androidx.fragment.app.Fragment;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.ui.base.FragmentFactory;
import fennevio.apps.undelete.ui.fragments.preview.AudioPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.EpubPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ImagePreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.TextPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.VideoPreviewFragment;
import fennevio.apps.undelete.ui.fragments.preview.ZipPreviewFragment;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PreviewFragmentFactory implements FragmentFactory {
   PreviewFragmentFactory() {}

   @Override
   @Nullable
   public Fragment createFragment(@NotNull FileObject sFile) {
      Intrinsics.checkParameterIsNotNull(sFile, "sFile");
      // Checks run in this order, so a type whose category is 1 gets an image preview even if it
      // is EPUB. Category 0 or 8 gives text, 16 gives zip, 2 gives audio and 4 gives video; any
      // other category returns null, meaning no preview fragment.
      if(sFile.getFileType().category == 1) {
         return new ImagePreviewFragment();
      } else if(sFile.getFileType() == FileType.EPUB) {
         return new EpubPreviewFragment();
      } else if(sFile.getFileType().category == 0 || sFile.getFileType().category == 8) {
         return new TextPreviewFragment();
      } else if(sFile.getFileType().category == 16) {
         return new ZipPreviewFragment();
      } else if(sFile.getFileType().category == 2) {
         return new AudioPreviewFragment();
      } else {
         return sFile.getFileType().category == 4?new VideoPreviewFragment():null;
      }
   }
}
