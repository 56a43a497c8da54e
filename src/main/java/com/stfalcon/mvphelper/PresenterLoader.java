/*
 * Loader that holds one presenter instance so that the LoaderManager keeps it rather than the
 * view. Starting the loader delivers the stored presenter as its result, and resetting it calls
 * onDestroy on the presenter and drops the reference.
 */
package com.stfalcon.mvphelper;

import android.content.Context;

import androidx.loader.content.Loader;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A implementation of [Loader] class which holds presenter instance.
 *
 * @param <PRESENTER> Presenter instance to hold.
 */

public final class PresenterLoader<PRESENTER extends IPresenter<?>> extends Loader<PRESENTER> {
    @Nullable
    private PRESENTER presenter;

    public PresenterLoader(@NotNull Context context, @Nullable PRESENTER presenter) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.presenter = presenter;
    }

    @Nullable
    public final PRESENTER getPresenter() {
        return this.presenter;
    }

    @Override
    protected void onReset() {
        PRESENTER presenter;
        // The presenter is read into a local before the null check, and a null presenter is
        // skipped. The field is cleared in either case, so a later start delivers null.
        presenter = this.presenter;
        if (presenter != null) {
            presenter.onDestroy();
        }
        this.presenter = null;
    }

    @Override
    protected void onStartLoading() {
        this.deliverResult(this.presenter);
    }

    public final void setPresenter(@Nullable PRESENTER presenter) {
        this.presenter = presenter;
    }
}
