/*
 * Serves as the do-nothing click handler that ClickableRatingBar uses until another one is set.
 * The generic invoke casts its argument to View and returns Unit.
 */
package fennevio.apps.undelete.ui.widgets;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ClickableRatingBar$DefaultClickListener extends Lambda implements Function1 {
   public static final ClickableRatingBar$DefaultClickListener INSTANCE = new ClickableRatingBar$DefaultClickListener();

   @Override
   public Object invoke(Object o) {
      invoke((View) o);
      return Unit.INSTANCE;
   }

   ClickableRatingBar$DefaultClickListener() {
      // The argument 1 gives the Kotlin lambda its arity of one parameter.
      super(1);
   }

   // the default click handler does nothing
   public final void invoke(@NotNull View it) {
   }
}
