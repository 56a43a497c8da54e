/*
 * Callback contract for a transfer: start, fractional progress, per-item results and detailed
 * errors identified by source, optional detail and target or message, plain error codes, and end
 * states for cancel, finish, success and completion.
 */
package fennevio.apps.undelete.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TransferListener {
   void onCancel(@Nullable String message);

   void onComplete();

   void onError(int code);

   void onErrorDetail(int code, @NotNull String source, @Nullable String detail, @NotNull String message);

   void onFileResult(@NotNull String source, @Nullable String detail, @NotNull String target);

   void onFinish(@Nullable String message);

   void onProgress(float progress);

   void onResult(@NotNull String source, @Nullable String detail, @NotNull String target);

   void onStart();

   void onSuccess(@Nullable String message);
}
