/*
 * Extension-style helpers on GDriveSync that find or create Google Drive folders and files by
 * title. Results are reported through callback holders that the caller fills in through a block
 * before any request is sent. mkdir lists entries by title, reuses a matching folder under the
 * given parent or creates one; mkdirs splits a slash path, and mkdirParts chains mkdir calls so
 * that each folder becomes the parent of the next. upsert lists entries by name, then updates an
 * untrashed match or uploads a new file, closing the caller-supplied stream once the transfer
 * ends.
 */
package fennevio.apps.undelete.util;

import com.google.api.services.drive.model.File;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tiny.lib.log.TinyLogger;
import tiny.lib.sync.GDriveSync;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DriveFolderUtils {
   /**
    * Errors arrive through onProgress as codes: the listing's or creation's own code, or -4 when a
    * request throws or a creation yields no file. On reuse, onFileSelected and then onComplete
    * fire straight from the listing callback. On creation, onFileSelected comes from the upload's
    * onComplete and the caller's onComplete comes from onFinished.
    */
   public static final void mkdir(@NotNull final GDriveSync $this$mkdir, @NotNull final String folderName, @Nullable final String parentId, @NotNull Function1<? super DriveTransferCallbacks, Unit> block) {
      Intrinsics.checkParameterIsNotNull($this$mkdir, "$this$mkdir");
      Intrinsics.checkParameterIsNotNull(folderName, "folderName");
      Intrinsics.checkParameterIsNotNull(block, "block");
      final DriveTransferCallbacks callbacks = new DriveTransferCallbacks();
      // The block runs before the request, so every callback is already set by the time a listener
      // fires.
      block.invoke(callbacks);

      try {
         $this$mkdir.requestFileList(folderName, (GDriveSync.FileListListener)(new GDriveSync.FileListListener() {
            public void onListed(@Nullable List<File> files) {
               // Only the first title-and-parent match is kept, and its trash flag is checked
               // afterwards. A trashed first match therefore leads to a new folder instead of a
               // further search.
               File match = null;
               if(files != null) {
                  // The first file of that title in the parent folder wins. A null list counts as no
                  // match.
                  Iterator<File> iterator = files.iterator();

                  while(iterator.hasNext()) {
                     File candidate = iterator.next();
                     if(Intrinsics.areEqual(folderName, candidate.getTitle()) && inFolder(candidate, parentId)) {
                        match = candidate;
                        break;
                     }
                  }
               }

               // A folder that is not explicitly trashed is reused, otherwise a new one is created.
               if(match != null && !Boolean.TRUE.equals(match.getExplicitlyTrashed())) {
                  callbacks.getOnFileSelected().invoke(match);
                  callbacks.getOnComplete().invoke();
               } else {
                  try {
                     $this$mkdir.requestCreateFolder(folderName, parentId, (GDriveSync.UploadListener)(new GDriveSync.UploadListener() {
                        public void onStarted(@Nullable String tag) {
                        }

                        public void onComplete(@Nullable String tag, @Nullable File file) {
                           if(file != null) {
                              callbacks.getOnFileSelected().invoke(file);
                           } else {
                              // A creation that finishes without a file is reported as -4, and
                              // onFinished may still call onComplete afterwards.
                              callbacks.getOnProgress().invoke(Integer.valueOf(-4));
                           }

                        }

                        public void onError(@Nullable String tag, int code) {
                           callbacks.getOnProgress().invoke(Integer.valueOf(code));
                        }

                        public void onFinished(@Nullable String tag) {
                           callbacks.getOnComplete().invoke();
                        }
                     }));
                  } catch (Exception createError) {
                     callbacks.getOnProgress().invoke(Integer.valueOf(-4));
                  }
               }

            }

            // A listing failure passes its code through onProgress and calls neither
            // onFileSelected nor onComplete.
            public void onError(int code) {
               callbacks.getOnProgress().invoke(Integer.valueOf(code));
            }

            public void onSelected(@Nullable String tag) {
            }

            public void onStarted() {
            }
         }));
      } catch (Exception e) {
         callbacks.getOnProgress().invoke(Integer.valueOf(-4));
      }

   }

   // Default-argument bridge: bit 1 of the mask means parentId was left out.
   public static void mkdirs$default(GDriveSync sync, String path, String parentId, Function1 block, int mask, Object marker) {
      if((mask & 2) != 0) {
         parentId = (String)null;
      }

      mkdirs(sync, path, parentId, block);
   }

   /**
    * The path must contain at least one non-empty segment, because mkdirParts calls first() on the
    * list. That call throws NoSuchElementException for an empty list, for example for "" or "///".
    */
   public static final void mkdirs(@NotNull GDriveSync $this$mkdirs, @NotNull String path, @Nullable String parentId, @NotNull Function1<? super DriveTransferCallbacks, Unit> block) {
      Intrinsics.checkParameterIsNotNull($this$mkdirs, "$this$mkdirs");
      Intrinsics.checkParameterIsNotNull(path, "path");
      Intrinsics.checkParameterIsNotNull(block, "block");
      DriveTransferCallbacks callbacks = new DriveTransferCallbacks();
      block.invoke(callbacks);
      // This is a plain-text split on '/' with no limit, so empty pieces are kept and then dropped
      // by the loop below; "/a//b/" yields a and b.
      Iterable segments = (Iterable)StringsKt.split(path, new String[]{"/"}, false, 0);
      Collection nonEmpty = (Collection)(new ArrayList());
      Iterator iterator = segments.iterator();

      while(iterator.hasNext()) {
         Object segment = iterator.next();
         if(!Intrinsics.areEqual((String)segment, "")) {
            nonEmpty.add(segment);
         }
      }

      mkdirParts($this$mkdirs, (List)nonEmpty, parentId, callbacks);
   }

   /**
    * Entry point for the recursion in mkdirParts; the parts and callbacks pass through unchanged.
    */
   public static final void mkdirList(GDriveSync syncManager, List<String> parts, String parentId, DriveTransferCallbacks callbacks) {
      mkdirParts(syncManager, parts, parentId, callbacks);
   }

   /**
    * Calls mkdir on the first part with its own callback holder. Only the last folder reaches the
    * caller's onFileSelected, error codes from every level reach the caller's onProgress, and the
    * caller's onComplete is not invoked by this chain. For parts a and b with parentId null, a is
    * found or made in the root, then b is found or made under a's id, and b is handed to
    * onFileSelected.
    */
   private static final void mkdirParts(final GDriveSync $this$mkdirParts, final List<String> parts, String parentId, final DriveTransferCallbacks callbacks) {
      mkdir($this$mkdirParts, CollectionsKt.first(parts), parentId, (DriveTransferCallbacks receiver) -> {
         // Each found or created folder becomes the parent of the next path part.
         receiver.setOnFileSelected((File folder) -> {
            List<String> remaining = CollectionsKt.drop(parts, 1);
            if(remaining.isEmpty()) {
               callbacks.getOnFileSelected().invoke(folder);
            } else {
               String id = folder.getId();
               // A folder without an id stops the chain with an exception here, because the next
               // level needs that id as its parentId.
               Intrinsics.checkNotNull(id);
               mkdirList($this$mkdirParts, remaining, id, callbacks);
            }
            return Unit.INSTANCE;
         });
         receiver.setOnProgress((Integer code) -> {
            callbacks.getOnProgress().invoke(code);
            return Unit.INSTANCE;
         });
         return Unit.INSTANCE;
      });
   }

   /** Whether file lies in the folder parentId, or in the root when parentId is null. */
   private static boolean inFolder(File file, @Nullable String parentId) {
      // A file with no parent list is never treated as inside any folder, root included.
      if(file.getParents() != null) {
         for(com.google.api.services.drive.model.ParentReference parent : file.getParents()) {
            // When parentId is null, only parents flagged as root count; otherwise the parent id
            // must match exactly.
            if(parentId == null ? Boolean.TRUE.equals(parent.getIsRoot()) : parentId.equals(parent.getId())) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Errors go to onError: the listing's or transfer's own code, -7 when a transfer returns no
    * file or starting one throws, and -4 when the listing request itself throws. The listing's
    * onStarted is forwarded to onStart.
    */
   public static final void upsert(@NotNull final GDriveSync $this$upsert, @NotNull final String fileName, @Nullable final String parentId, @NotNull Function1<? super DriveStreamCallbacks, Unit> block) {
      Intrinsics.checkParameterIsNotNull($this$upsert, "$this$upsert");
      Intrinsics.checkParameterIsNotNull(fileName, "fileName");
      Intrinsics.checkParameterIsNotNull(block, "block");
      final DriveStreamCallbacks callbacks = new DriveStreamCallbacks();
      block.invoke(callbacks);

      try {
         $this$upsert.requestFileList(fileName, (GDriveSync.FileListListener)(new GDriveSync.FileListListener() {
            public void onListed(@Nullable List<File> files) {
               // The stream is taken once, right after listing, and is shared by the update and
               // upload paths. Whichever path runs is responsible for closing it, either in the
               // transfer's onComplete or onError or in the catch below.
               final InputStream stream = (InputStream)callbacks.getStreamProvider().invoke();

               try {
                  File match = null;
                  if(files != null) {
                     Iterator<File> iterator = files.iterator();

                     while(iterator.hasNext()) {
                        File candidate = iterator.next();
                        // Unlike mkdir, trashed entries are skipped during the search, so a later
                        // untrashed file with the same title and parent can still be updated.
                        if(Intrinsics.areEqual(fileName, candidate.getTitle()) && inFolder(candidate, parentId) && !Boolean.TRUE.equals(candidate.getExplicitlyTrashed())) {
                           match = candidate;
                           break;
                        }
                     }
                  }

                  // An existing file that is not explicitly trashed is updated in place.
                  if(match != null) {
                     Boolean explicitlyTrashed = match.getExplicitlyTrashed();
                     if(explicitlyTrashed != null ? !explicitlyTrashed.booleanValue() : true) {
                        $this$upsert.requestUpdate(stream, match.getId(), (String)null, (GDriveSync.UpdateListener)(new GDriveSync.UpdateListener() {
                           public void onStarted(@Nullable String tag) {
                           }

                           public void onComplete(@Nullable String tag, @Nullable File file) {
                              if(file != null) {
                                 callbacks.getOnFileSelected().invoke(file);
                              } else {
                                 callbacks.getOnError().invoke(Integer.valueOf(-7));
                              }

                              // The stream is closed after the result is reported, and a close
                              // failure is only logged, so it never reaches the caller's
                              // callbacks.
                              try {
                                 InputStream it = stream;
                                 if(it != null) {
                                    it.close();
                                 }
                              } catch (Exception closeError) {
                                 TinyLogger.warn("safeCall", closeError, new Object[0]);
                              }

                           }

                           public void onError(@Nullable String tag, int code) {
                              callbacks.getOnError().invoke(Integer.valueOf(code));

                              try {
                                 InputStream it = stream;
                                 if(it != null) {
                                    it.close();
                                 }
                              } catch (Exception closeError) {
                                 TinyLogger.warn("safeCall", closeError, new Object[0]);
                              }

                           }

                           public void onFinished(@Nullable String tag) {
                           }
                        }));
                        // Returning here stops an update from also falling through to a new
                        // upload.
                        return;
                     }
                  }

                  // With no untrashed match, a new file with this name is uploaded under parentId.
                  $this$upsert.requestUpload(stream, fileName, parentId, (GDriveSync.UploadListener)(new GDriveSync.UploadListener() {
                     public void onStarted(@Nullable String tag) {
                     }

                     public void onComplete(@Nullable String tag, @Nullable File file) {
                        if(file != null) {
                           callbacks.getOnFileSelected().invoke(file);
                        } else {
                           callbacks.getOnError().invoke(Integer.valueOf(-7));
                        }

                        try {
                           InputStream it = stream;
                           if(it != null) {
                              it.close();
                           }
                        } catch (Exception closeError) {
                           TinyLogger.warn("safeCall", closeError, new Object[0]);
                        }

                     }

                     public void onError(@Nullable String tag, int code) {
                        callbacks.getOnError().invoke(Integer.valueOf(code));

                        try {
                           InputStream it = stream;
                           if(it != null) {
                              it.close();
                           }
                        } catch (Exception closeError) {
                           TinyLogger.warn("safeCall", closeError, new Object[0]);
                        }

                     }

                     public void onFinished(@Nullable String tag) {
                     }
                  }));
               } catch (Exception e) {
                  // If starting the update or upload throws, the stream is closed here, since the
                  // transfer listener may never run.
                  callbacks.getOnError().invoke(Integer.valueOf(-7));
                  if(stream != null) {
                     try {
                        stream.close();
                     } catch (Exception closeError) {
                        TinyLogger.warn("safeCall", closeError, new Object[0]);
                     }
                  }
               }

            }

            public void onError(int code) {
               callbacks.getOnError().invoke(Integer.valueOf(code));
            }

            public void onSelected(@Nullable String tag) {
            }

            public void onStarted() {
               callbacks.getOnStart().invoke();
            }
         }));
      } catch (Exception e) {
         callbacks.getOnError().invoke(Integer.valueOf(-4));
      }

   }
}
