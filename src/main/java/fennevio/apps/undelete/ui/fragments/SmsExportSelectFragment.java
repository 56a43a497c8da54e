/*
 * Shows a preference-based dialog, built from the preferences XML named in its annotation and
 * titled with the restore/export choice string. When the view is created, a click on the
 * restore-to-file preference runs the caller-supplied onClick action and then dismisses the
 * dialog. Callers set onClick before the user can click. Until they do, the shared no-op action
 * runs and the dialog simply closes. The tag string is exposed through the companion object.
 */
package fennevio.apps.undelete.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import app.init.annotations.PreferencesXml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.misc.app.ExKtPreferenceDialogFragment;
import fennevio.apps.undelete.R;

@PreferencesXml("R.xml.sms_restore_preferences")
public final class SmsExportSelectFragment extends ExKtPreferenceDialogFragment
{

   @NotNull
   public static final Companion Companion = new Companion(null);

   // Константы и статические элементы
   @NotNull
   private static final String TAG = "SmsExportSelectFragment";

   // Действие при нажатии на пункт настроек
   @NotNull
   private Function0<Unit> onClick = NoOpAction.INSTANCE;

   public static final String access$getTAG$cp()
   {
      return TAG;
   }

   public final void setOnClick(@NotNull Function0<Unit> onClick)
   {
      this.onClick = onClick;
   }

   @NotNull
   public final Function0<Unit> getOnClick()
   {
      return this.onClick;
   }

   /**
    * Reads the preference through the delegate declared below, passing the property descriptor at
    * index 0 of $$delegatedProperties. onViewCreated is the only shown caller, so the lookup
    * happens once the view exists.
    */
   @NotNull
   public final Preference getPrefItemRestoreToFile()
   {
      return (Preference) this._prefItemRestoreToFileDelegate.getValue(this, $$delegatedProperties[0]);
   }

   @NotNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
   {
      // The title is set on the dialog the superclass builds, so whatever that dialog already
      // configures is kept.
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      dialog.setTitle(R.string.restore_export_choose);
      return dialog;
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      // The listener returns true to mark the click as handled.
      getPrefItemRestoreToFile().setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         @Override
         public final boolean onPreferenceClick(Preference p1)
         {
            // getOnClick is read at click time rather than when the listener is attached, so an
            // action set after onViewCreated still takes effect. The action runs before dismiss.
            SmsExportSelectFragment.this.getOnClick().invoke();
            SmsExportSelectFragment.this.dismiss();
            return true;
         }
      });
   }

   /**
    * Backs prefItemRestoreToFile. It is created from the shared ContextHolder instance with
    * default arguments, and getPrefItemRestoreToFile reads it.
    */
   private final ReadOnlyProperty _prefItemRestoreToFileDelegate = ContextHolder.createPreference$default(ContextHolder.instance, null, false,
      false, 7, null);
   static final KProperty[] $$delegatedProperties = new KProperty[]
      {Reflection.property1(new PropertyReference1Impl(SmsExportSelectFragment.class, "prefItemRestoreToFile", "getPrefItemRestoreToFile()Landroid/preference/Preference;", 0))};

   public static final class Companion
   {
      @NotNull
      public final String getTag()
      {
         return SmsExportSelectFragment.TAG;
      }

      private Companion()
      {
      }

      /**
       * The marker argument is ignored. This constructor only forwards to the private one, which
       * lets the outer class create the single Companion instance.
       */
      public Companion(DefaultConstructorMarker marker)
      {
         this();
      }
   }
}
