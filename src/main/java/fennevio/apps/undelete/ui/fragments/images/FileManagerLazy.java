/*
 * Supplies the fragment's AnalyzerProvider on first use by resolving it from the app registry with
 * the type captured in FileManagerTypeToken. The shared INSTANCE is what LazyKt.lazy wraps.
 */
package fennevio.apps.undelete.ui.fragments.images;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import app.registry.AppHolder;

public final class FileManagerLazy extends Lambda implements Function0 {
  public static final FileManagerLazy INSTANCE = new FileManagerLazy();

  @Override
  @NotNull
  public final Object invoke() {
    return AppHolder.getRegistry().resolve(new FileManagerTypeToken().getType());
  }

  public FileManagerLazy() {
    super(0);
  }
}
