/*
 * Base fragment for file previews. It finds the file to show from saved state or arguments and
 * passes it to the subclass's displayFile. It also manages four bound views: the progress bar, the
 * preview frame, the no-preview message and the metadata text, whose visibility marks the loading,
 * shown and error states. Subclasses call loadPreview with a block that fills a PreviewBuilder.
 * The builder's loader then runs asynchronously in LoadPreviewTask, and its callback later
 * receives the result through ShowResultHandler, which may also list the file's metadata with
 * showMetaData.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.GenericFileObject;
import fennevio.apps.undelete.util.FileIndex;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.init.annotations.ContentLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.misc.app.ExKtFragment;
import tiny.lib.misc.app.ViewBindings;

@ContentLayout("R.layout.preview_fragment")
public abstract class PreviewFragment extends ExKtFragment {
    @NotNull
    private final ReadOnlyProperty noPreviewText$delegate = ViewBindings.bindView(this, null, 1, null);
    @NotNull
    private final ReadOnlyProperty textOverflow$delegate = ViewBindings.bindView(this, null, 1, null);
    @NotNull
    private final ReadOnlyProperty previewProgress$delegate = ViewBindings.bindView(this, null, 1, null);
    @NotNull
    private final ReadOnlyProperty previewFrame$delegate = ViewBindings.bindView(this, null, 1, null);

    /**
     * The order here must match the getters below: 0 is noPreviewText, 1 textOverflow, 2
     * previewProgress and 3 previewFrame. Each getter passes its entry to the delegate's getValue.
     */
    static final /* synthetic */ KProperty[] viewProperties = new KProperty[] {
        Reflection.property1(new PropertyReference1Impl(PreviewFragment.class, "noPreviewText", "getNoPreviewText()Landroid/widget/TextView;", 0)),
        Reflection.property1(new PropertyReference1Impl(PreviewFragment.class, "textOverflow", "getTextOverflow()Landroid/widget/TextView;", 0)),
        Reflection.property1(new PropertyReference1Impl(PreviewFragment.class, "previewProgress", "getPreviewProgress()Landroid/widget/ProgressBar;", 0)),
        Reflection.property1(new PropertyReference1Impl(PreviewFragment.class, "previewFrame", "getPreviewFrame()Landroid/view/ViewGroup;", 0))
    };

    @NotNull
    protected final TextView getNoPreviewText() {
        return (TextView) this.noPreviewText$delegate.getValue(this, viewProperties[0]);
    }

    @NotNull
    protected final TextView getTextOverflow() {
        return (TextView) this.textOverflow$delegate.getValue(this, viewProperties[1]);
    }

    @NotNull
    protected final ProgressBar getPreviewProgress() {
        return (ProgressBar) this.previewProgress$delegate.getValue(this, viewProperties[2]);
    }

    @NotNull
    protected final ViewGroup getPreviewFrame() {
        return (ViewGroup) this.previewFrame$delegate.getValue(this, viewProperties[3]);
    }

    // called with the file to preview once it has been resolved
    protected abstract void displayFile(@NotNull FileObject file);

    /**
     * true shows only the progress bar. false shows the frame and the metadata text and hides the
     * progress bar and the no-preview message, so an error has to be shown again afterwards with
     * showError.
     */
    protected final void setLoading(boolean loading) {
        if (loading) {
            this.getPreviewProgress().setVisibility(View.VISIBLE);
            this.getPreviewFrame().setVisibility(View.GONE);
            this.getNoPreviewText().setVisibility(View.GONE);
            this.getTextOverflow().setVisibility(View.GONE);
        } else {
            this.getPreviewProgress().setVisibility(View.GONE);
            this.getPreviewFrame().setVisibility(View.VISIBLE);
            this.getNoPreviewText().setVisibility(View.GONE);
            this.getTextOverflow().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The index is looked up in saved state first, then in the arguments. -1 means it was
        // found in neither.
        int index = -1;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(FileIndex.AppStorage.getIndexKey(), -1);
        }
        // The arguments are read only when saved state gave no index, so a restored index wins
        // over the original one.
        if (index == -1) {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                index = arguments.getInt(FileIndex.AppStorage.getIndexKey(), -1);
            } else {
                index = -1;
            }
        }

        // Without an index no file can be identified, so the failure message is shown and
        // displayFile is never called.
        if (index == -1) {
            this.showError(R.string.no_preview_failed);
        } else {
            // A parcelled GenericFileObject is also looked up in saved state before the arguments.
            // When one is found it is used directly, and the index lookup in FileIndex is skipped,
            // although a valid index was still required to get this far.
            GenericFileObject genericFile = savedInstanceState != null ? (GenericFileObject) savedInstanceState.getParcelable("generic_fo") : null;
            if (genericFile == null) {
                Bundle arguments = this.getArguments();
                if (arguments != null) {
                    genericFile = (GenericFileObject) arguments.getParcelable("generic_fo");
                } else {
                    genericFile = null;
                }
            }

            FileObject fileObj = genericFile;
            if (fileObj == null) {
                fileObj = FileIndex.AppStorage.getInstance().getFileAt(index);
            }

            // If the index lookup yields no file, the failure message is shown instead of calling
            // displayFile.
            if (fileObj == null) {
                this.showError(R.string.no_preview_failed);
            } else {
                this.displayFile(fileObj);
            }
        }
    }

    /**
     * Kotlin default-argument bridge. Bit 0 of mask means the caller left out the id, so the
     * failure message is used; for example, mask 1 with any id calls
     * showError(R.string.no_preview_failed). A non-null marker marks a super call, which is
     * rejected.
     */
    public static void showError$default(PreviewFragment fragment, int errorMsgResId, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showError");
        } else {
            if ((mask & 1) != 0) {
                errorMsgResId = R.string.no_preview_failed;
            }

            fragment.showError(errorMsgResId);
        }
    }

    // a resource id of 0 hides the error text
    protected final void showError(int errorMsgResId) {
        // 0 only hides the message and leaves the progress bar and the frame as they are, so
        // showError(0) after setLoading(false) just clears the text. A nonzero id shows the
        // message and hides the progress bar and the frame, but not the metadata text.
        if (errorMsgResId == 0) {
            this.getNoPreviewText().setVisibility(View.GONE);
        } else {
            this.getNoPreviewText().setVisibility(View.VISIBLE);
            this.getNoPreviewText().setText(errorMsgResId);
            this.getPreviewProgress().setVisibility(View.GONE);
            this.getPreviewFrame().setVisibility(View.GONE);
        }

    }

    /**
     * The configuration block runs synchronously first, so load and callback are set before the
     * task starts. setLoading(true) then shows the spinner, and the task runs on the default
     * executor. If the block never calls load, reading the notNull delegate throws
     * IllegalStateException inside LoadPreviewTask, which turns it into the failure message.
     */
    protected final <T> void loadPreview(@NotNull FileObject file, @NotNull Function1<? super PreviewBuilder<T>, Unit> preview) {
        PreviewBuilder<T> builder = new PreviewBuilder<>();
        preview.invoke(builder);
        this.setLoading(true);
        AsyncKt.doAsync(this, ContextHolder.instance.defaultExecutor(), new LoadPreviewTask(builder, file));
    }

    /**
     * Clears and hides the text first, then appends one "label: value" line for each required tag.
     * The label is a string resource whose id comes from getIntValue(tag). For example, two
     * required tags give "Label1: v1\nLabel2: v2". The view becomes visible as soon as any tag
     * exists, even if none is required and the text stays empty.
     */
    public final void showMetaData(@NotNull FileObject file) {
        this.getTextOverflow().setVisibility(View.GONE);
        this.getTextOverflow().setText(null);
        boolean first = true;
        Iterable tags = file.getAttributes().keySet();

        for (FileType.MetaTag tag : (Iterable<FileType.MetaTag>) tags) {
            if (this.getTextOverflow().getVisibility() != View.VISIBLE) {
                this.getTextOverflow().setVisibility(View.VISIBLE);
            }

            if (tag.isRequired) {
                this.getTextOverflow().append((first ? "" : "\n") + this.getString(file.getAttributes().getIntValue(tag)) + ": " + file.getAttributes().getValue(tag));
                first = false;
            }
        }

    }

    /**
     * Per-preview configuration: a required loader, a callback that defaults to NoOpCallback, and
     * a loaded flag. The configuration block writes it before the task starts; the background task
     * then reads the loader, and ShowResultHandler reads the callback and the flag.
     */
    protected static final class PreviewBuilder<R> {
        @NotNull
        private final ReadWriteProperty load$delegate = Delegates.INSTANCE.notNull();
        @NotNull
        private Function1<? super R, Unit> callback;
        private boolean loaded;

        static final /* synthetic */ KProperty[] properties = new KProperty[] {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(PreviewBuilder.class, "load", "getLoad()Lkotlin/jvm/functions/Function1;", 0))
        };

        /**
         * Reading this before load or setLoad has been called throws IllegalStateException from
         * the notNull delegate.
         */
        @NotNull
        public final Function1<FileObject, R> getLoad() {
            return (Function1<FileObject, R>) this.load$delegate.getValue(this, properties[0]);
        }

        public final void setLoad(@NotNull Function1<? super FileObject, ? extends R> load) {
            this.load$delegate.setValue(this, properties[0], load);
        }

        // sets the loader whose result is passed to the callback
        public final void load(@NotNull Function1<? super FileObject, ? extends R> closure) {
            this.setLoad(closure);
        }

        /**
         * Only the configuration block sets this flag. When it is true, ShowResultHandler calls
         * showMetaData after the callback.
         */
        public final boolean isLoaded() {
            return this.loaded;
        }

        public final void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        // invoked with the loader's result; not called when loading fails
        @NotNull
        public final Function1<R, Unit> getCallback() {
            return (Function1<R, Unit>) this.callback;
        }

        public final void setCallback(@NotNull Function1<? super R, Unit> closure) {
            this.callback = closure;
        }

        public PreviewBuilder() {
            this.callback = NoOpCallback.instance;
        }
    }
}
