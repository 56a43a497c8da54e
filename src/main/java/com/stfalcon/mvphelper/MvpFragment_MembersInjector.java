/*
 * Fills the injectable fields of an MvpFragment. The child-fragment injector provider goes to the
 * Dagger fragment base injector, and the presenterLoader field is assigned from its provider. The
 * constructor and create only keep the two providers, which are consulted only when injectMembers
 * is called on a fragment instance.
 */
package com.stfalcon.mvphelper;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class MvpFragment_MembersInjector<PRESENTER extends IPresenter<? super VIEW>, VIEW>
        implements MembersInjector<MvpFragment<PRESENTER, VIEW>> {
    private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;
    private final Provider<PresenterLoader<PRESENTER>> presenterLoaderProvider;

    public MvpFragment_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
            Provider<PresenterLoader<PRESENTER>> presenterLoaderProvider) {
        this.childFragmentInjectorProvider = childFragmentInjectorProvider;
        this.presenterLoaderProvider = presenterLoaderProvider;
    }

    public static <PRESENTER extends IPresenter<? super VIEW>, VIEW>
    MembersInjector<MvpFragment<PRESENTER, VIEW>> create(
            Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
            Provider<PresenterLoader<PRESENTER>> presenterLoaderProvider) {
        return new MvpFragment_MembersInjector<PRESENTER, VIEW>(
                childFragmentInjectorProvider,
                presenterLoaderProvider);
    }

    @Override
    public void injectMembers(MvpFragment<PRESENTER, VIEW> instance) {
        // Rejects a null target before either provider is touched, so no field is set on a failed
        // call.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider);
        // The field is assigned directly, so presenterLoader must stay visible within this
        // package; one loader is requested for each injectMembers call.
        instance.presenterLoader = presenterLoaderProvider.get();
    }

}
