/*
 * A FrameLayout that holds a FileObject and the StorageVolume it belongs to. Callers set and read
 * both. Each of the four constructors passes its arguments to the matching FrameLayout constructor
 * and then calls init.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.StorageVolume;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThumbnailView extends FrameLayout {
  @Nullable
  public final FileObject getItem() {
    return this.item;
  }

  @Nullable
  public final StorageVolume getVolume() {
    return this.volume;
  }

  public final void setItem(@Nullable FileObject item) {
    this.item = item;
  }

  public final void setVolume(@Nullable StorageVolume volume) {
    this.volume = volume;
  }

  private final void init() {
  }

  /**
   * The FrameLayout constructor that takes defStyleRes exists only from API level 21.
   */
  public ThumbnailView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.init();
  }

  public ThumbnailView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.init();
  }

  public ThumbnailView(@NotNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.init();
  }

  public ThumbnailView(@NotNull Context context) {
    super(context);
    this.init();
  }

  /**
   * Both item and volume are null until their setters are called.
   */
  @Nullable
  private FileObject item;
  @Nullable
  private StorageVolume volume;
}
