/*
 * Base presenter that keeps the currently attached view and one CompositeDisposable for
 * subscriptions. onViewAttached stores the view, onViewDetached sets it back to null, and
 * onDestroy disposes every subscription added through getDisposables.
 */
package com.stfalcon.mvphelper;

import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base implementation of the Presenter using [IPresenter] interface
 *
 * @param <VIEW> The type of view this presenter binds to.
 */

public abstract class Presenter<VIEW> implements IPresenter<VIEW> {
    @Nullable
    private VIEW view;
    @NotNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NotNull
    protected final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    @Nullable
    protected final VIEW getView() {
        return this.view;
    }

    @Override
    public void onDestroy() {
        // RxJava disposes anything added to an already disposed CompositeDisposable at once, so
        // subscriptions added after onDestroy never stay active.
        this.disposables.dispose();
    }

    @Override
    public void onViewAttached(VIEW view, boolean recreated) {
        this.view = view;
    }

    @Override
    public void onViewDetached() {
        this.view = null;
    }

    protected final void setView(@Nullable VIEW view) {
        this.view = view;
    }
}
