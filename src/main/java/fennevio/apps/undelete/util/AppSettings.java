/*
 * Declares the app's settings contract: getters and setters for sorting, size limit, theme,
 * analytics, ad consent, the selected folder, premium state and scan options. SorterFactory builds
 * the file-list comparators, keyed by an integer sort mode, with each key holding an ascending and
 * a descending comparator. Holder is a stateless singleton that is forced to load when the
 * interface itself initializes.
 */
package fennevio.apps.undelete.util;

import android.content.Context;
import android.content.Intent;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentStatus;

import fennevio.apps.undelete.storage.FileObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AppSettings {
   /**
    * This is not a compile-time constant, so it is computed when the interface is initialized.
    * That computation calls checkInitialized, which initializes Holder, and the value is always
    * true.
    */
   boolean initialized = checkInitialized();

   // Makes Holder load together with this interface.
   static boolean checkInitialized() {
      AppSettings.Holder holder = AppSettings.Holder.INSTANCE;
      return true;
   }

   @NotNull
   Comparator<FileObject> getFileSorter();

   @NotNull
   String getBackupPath();

   @NotNull
   List<AdProvider> getAdProviders();

   void resetConsent();

   void setSortMode(int sortMode);

   void setSortDescending(boolean descending);

   void setSizeLimit(long sizeLimit);

   void setDarkMode(boolean enabled);

   void setAnalyticsEnabled(boolean enabled);

   void setAutoStartScans(boolean enabled);

   long getSizeLimit();

   boolean isSyncEnabled();

   boolean isAnalyticsOn();

   void setAdConsent(@NotNull Context context, @NotNull ConsentStatus status);

   void setSelectedFolder(@Nullable String folder);

   void setShowHidden(boolean showHidden);

   boolean isPremium();

   /** True while the user owns the ad-free key. */
   boolean isAdFree();

   void setPremium(boolean premium);

   @Nullable
   String getSelectedFolder();

   boolean isDeepScan();

   int getSortMode();

   void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

   boolean isDarkMode();

   boolean isHiddenIncluded();

   void setViewMode(int viewMode);

   boolean isAutoStartScans();

   /** True until the user has been asked for a review once. */
   /** Image results show only pictures that carry EXIF data. */
   boolean isExifOnly();

   void setExifOnly(boolean exifOnly);

   /** The scan screen's tab header shows on the first scan after it is set. */
   boolean isPagerHeaderVisible();

   void setPagerHeaderVisible(boolean visible);

   boolean isReviewPending();

   void setReviewPending(boolean pending);

   /** The Google Drive folder restored files go under. */
   @NotNull
   String driveRootFolder();

   public static final class SorterFactory {
      /**
       * Builds a new map on each call. Keys are 0 for kind, 1 for content size, 2 for file type
       * and 3 for timestamp, and each maps to a two-element array where index 0 sorts ascending
       * and index 1 sorts descending.
       */
      @NotNull
      public static Map<Integer, Comparator<FileObject>[]> buildSorters(@NotNull AppSettings settings) {
         // A null entry is compared as kind 0, so it sorts with kind-0 files; for example, kinds
         // 2, null and 1 ascend to null, 1, 2.
         return MapsKt.mapOf(new Pair[]{TuplesKt.to(Integer.valueOf(0), new Comparator[]{(Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               return Intrinsics.compare(o1 != null?o1.getFileKind():0, o2 != null?o2.getFileKind():0);
            }

            @NotNull
            public String toString() {
               return "SORTER_NATURAL/ORDER_ASC";
            }
         }), (Comparator)(new Comparator<FileObject>() {
            // The descending variants swap the operands instead of negating the result, so equal
            // elements still compare as 0.
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               return Intrinsics.compare(o2 != null?o2.getFileKind():0, o1 != null?o1.getFileKind():0);
            }

            @NotNull
            public String toString() {
               return "SORTER_NATURAL/ORDER_DESC";
            }
         })}), TuplesKt.to(Integer.valueOf(1), new Comparator[]{(Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               long left = o1 != null?o1.getContentSize():0L;
               long right = o2 != null?o2.getContentSize():0L;
               // The explicit three-way comparison avoids subtracting two longs, which could
               // overflow when narrowed to an int result.
               return left < right?-1:(left == right?0:1);
            }

            @NotNull
            public String toString() {
               return "SORTER_SIZE/ORDER_ASC";
            }
         }), (Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               long left = o2 != null?o2.getContentSize():0L;
               long right = o1 != null?o1.getContentSize():0L;
               return left < right?-1:(left == right?0:1);
            }

            @NotNull
            public String toString() {
               return "SORTER_SIZE/ORDER_DESC";
            }
         })}), TuplesKt.to(Integer.valueOf(2), new Comparator[]{(Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               // Types are compared by their text form, and String.valueOf turns a missing file or
               // type into the text "null". If types print as "AUDIO" and "IMAGE", "null" sorts
               // after both because lowercase letters follow uppercase ones in String.compareTo.
               String left = String.valueOf(o1 != null?o1.getFileType():null);
               String right = String.valueOf(o2 != null?o2.getFileType():null);
               return left.compareTo(right);
            }

            @NotNull
            public String toString() {
               return "SORTER_TYPE/ORDER_ASC";
            }
         }), (Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               String left = String.valueOf(o2 != null?o2.getFileType():null);
               String right = String.valueOf(o1 != null?o1.getFileType():null);
               return left.compareTo(right);
            }

            @NotNull
            public String toString() {
               return "SORTER_TYPE/ORDER_DESC";
            }
         })}), TuplesKt.to(Integer.valueOf(3), new Comparator[]{(Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               // A missing entry counts as timestamp 0, so it comes first when ascending and last
               // when descending.
               long left = o1 != null?o1.getTimestamp():0L;
               long right = o2 != null?o2.getTimestamp():0L;
               return left < right?-1:(left == right?0:1);
            }

            @NotNull
            public String toString() {
               return "SORTER_DATE/ORDER_ASC";
            }
         }), (Comparator)(new Comparator<FileObject>() {
            public int compare(@Nullable FileObject o1, @Nullable FileObject o2) {
               long left = o2 != null?o2.getTimestamp():0L;
               long right = o1 != null?o1.getTimestamp():0L;
               return left < right?-1:(left == right?0:1);
            }

            @NotNull
            public String toString() {
               return "SORTER_DATE/ORDER_DESC";
            }
         })})});
      }

      public static void onActivityResult(@NotNull AppSettings settings, int requestCode, int resultCode, @Nullable Intent data) {
      }
   }

   /**
    * The private constructor leaves INSTANCE, created once when the class initializes, as the only
    * instance.
    */
   public static final class Holder {
      static final AppSettings.Holder INSTANCE = new AppSettings.Holder();

      private Holder() {
      }
   }
}
