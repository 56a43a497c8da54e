package fennevio.apps.undelete.injection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import app.registry.scope.f_2;

public final class TypeResolver extends Lambda implements Function0 {
   final f_2 $container;

   @Override
   @NotNull
   public final Object invoke() {
      return this.$container.a(new SettingsTypeKey().getType());
   }

   public TypeResolver(f_2 container) {
      super(0);
      this.$container = container;
   }
}
