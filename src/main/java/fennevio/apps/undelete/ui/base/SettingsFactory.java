/*
 * Lazily supplies AppSettings by resolving the type carried by SettingsTypeToken from the app
 * registry, through one shared INSTANCE.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class SettingsFactory extends Lambda implements Function0 {

  @NotNull
  public final Object invoke() {
    return app.registry.AppHolder.getRegistry().resolve(new SettingsTypeToken().getType());
  }

  public SettingsFactory() {
    super(0);
  }

  public static final SettingsFactory INSTANCE = new SettingsFactory();
}
