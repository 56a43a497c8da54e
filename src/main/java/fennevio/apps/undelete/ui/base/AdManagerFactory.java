/*
 * Lazily supplies the AdsManager by resolving the type carried by AdManagerTypeToken from the app
 * registry. The single INSTANCE is passed to BaseActivity's lazy property.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class AdManagerFactory extends Lambda implements Function0 {


  @NotNull
  public final Object invoke() {
    return app.registry.AppHolder.getRegistry().resolve(new AdManagerTypeToken().getType());
  }

  public AdManagerFactory() {
    super(0);
  }

  public static final AdManagerFactory INSTANCE = new AdManagerFactory();



}
