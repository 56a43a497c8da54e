/*
 * A shared zero-argument Kotlin function that does nothing and returns Unit.
 * SmsExportSelectFragment uses its single INSTANCE as the default onClick, so invoking an unset
 * action has no effect.
 */
package fennevio.apps.undelete.ui.fragments;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0
{
   public static final NoOpAction INSTANCE;

   @Override
   public Object invoke()
   {
      invokeVoid();
      return Unit.INSTANCE;
   }

   public final void invokeVoid()
   {
   }

   NoOpAction()
   {
      super(0);
   }

   static
   {
      NoOpAction instance = new NoOpAction();
      INSTANCE = instance;
   }
}
