package com.stfalcon.mvphelper;

/**
 * A model view presenter component approach to use with [MvpFragment] and [MvpActivity].
 *
 * @param <VIEW> View, which this presenter is designated to.
 */

public interface IPresenter<VIEW> {
    /**
     * Called when a view is attached to the presenter.
     * @param view Instance of the View attached associated with the presenter.
     * @param recreated Is presenter was recreated.
     */

    void onViewAttached(VIEW view, boolean recreated);

    /**
     * View has been detached.
     */

    void onViewDetached();

    /**
     * Presenter destruction callback.
     */

    void onDestroy();

}
