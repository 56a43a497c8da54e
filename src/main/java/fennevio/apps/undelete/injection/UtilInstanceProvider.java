/*
 * Supplies the FirebaseEventLogger singleton as the TransferListener bound in the container, so
 * transfer events go to that logger.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.FirebaseEventLogger;
import fennevio.apps.undelete.util.TransferListener;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class UtilInstanceProvider extends Lambda<TransferListener> implements Function0<TransferListener> {
   public static final UtilInstanceProvider INSTANCE = new UtilInstanceProvider();

   @Override
   @NotNull
   public final TransferListener invoke() {
      // Returns the existing object rather than creating a new listener.
      return FirebaseEventLogger.INSTANCE;
   }

   UtilInstanceProvider() {
      super(0);
   }
}
