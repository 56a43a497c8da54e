/*
 * Exposes the UndeleterSettings singleton as the AppSettings value for the container.
 */
package fennevio.apps.undelete.injection;

import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.UndeleterSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SettingsProvider extends Lambda<AppSettings> implements Function0<AppSettings> {
   public static final SettingsProvider INSTANCE = new SettingsProvider();

   @Override
   @NotNull
   public final AppSettings invoke() {
      // Returns the existing global instance, so every lookup sees the same settings object.
      return UndeleterSettings.instance;
   }

   SettingsProvider() {
      super(0);
   }
}
