/*
 * Looks up AppSettings in a captured container when invoked, and serves as the initialiser for
 * FileListProvider's lazy settings.
 */
package fennevio.apps.undelete.injection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import app.registry.scope.Container;

public final class TypeResolver extends Lambda implements Function0 {
   final Container $container;

   @Override
   @NotNull
   public final Object invoke() {
      // Builds a new key on each call and resolves by the type it carries.
      return this.$container.resolve(new SettingsTypeKey().getType());
   }

   public TypeResolver(Container container) {
      super(0);
      this.$container = container;
   }
}
