/*
 * Button handler for the sort dialog. It saves the direction and the checked index in the
 * fragment's getErrorHandler settings, then sends on the rescan channel so the visible list is
 * rebuilt.
 */
package fennevio.apps.undelete.ui.fragments.images;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import tiny.lib.kt.dialog.Dialogs;

final class SortDialogListener extends Lambda implements Function2 {

  final Dialogs.ChoiceBuilder builder;

  final ImageScanFragment fragment;

  public final void onSortChosen(@NotNull DialogInterface receiver, int which) {
    // Only BUTTON_POSITIVE means descending; any other button stores ascending.
    fragment.getErrorHandler().setSortDescending(which == DialogInterface.BUTTON_POSITIVE);
    // The index follows the dialog's item order: 0 by scan, then size, type and date.
    fragment.getErrorHandler().setSortMode(this.builder.getSelectedIndex());
    // This is sent only after both settings are written, so the rescan, which calls getFileSorter,
    // sees them.
    ImageScanFragment.scanProviderOf(fragment).send(Unit.INSTANCE);
  }

  @Override
  public Object invoke(Object o, Object o1) {
    this.onSortChosen((DialogInterface) o, ((Number) o1).intValue());
    return Unit.INSTANCE;
  }

  SortDialogListener(Dialogs.ChoiceBuilder builder, ImageScanFragment fragment) {
    super(2);
    this.builder = builder;
    this.fragment = fragment;
  }
}
