/*
 * No-argument factory that returns a new PreviewFragmentFactory on each call; AppModule registers
 * its shared INSTANCE as a singleton binding.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.ui.base.FragmentFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class PreviewFactoryProvider extends Lambda<FragmentFactory> implements Function0<FragmentFactory> {
   /**
    * Shared instance; it holds no state.
    */
   public static final PreviewFactoryProvider INSTANCE = new PreviewFactoryProvider();

   @Override
   @NotNull
   public final FragmentFactory invoke() {
      return new PreviewFragmentFactory();
   }

   PreviewFactoryProvider() {
      super(0);
   }
}
