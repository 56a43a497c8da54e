/*
 * No-argument factory that returns a new FileUriResolver on each call; AppModule binds its shared
 * INSTANCE as a singleton.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.content.UriResolver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class UriResolverProvider extends Lambda<UriResolver> implements Function0<UriResolver> {
   /**
    * Shared instance; it holds no state.
    */
   public static final UriResolverProvider INSTANCE = new UriResolverProvider();

   @Override
   @NotNull
   public final UriResolver invoke() {
      return new FileUriResolver();
   }

   UriResolverProvider() {
      super(0);
   }
}
