/*
 * Fills the injectable fields of an MvpActivity after it has been built. The two fragment-injector
 * providers are handed to the Dagger activity base injector, and the presenterLoader field is set
 * from its own provider. The constructor and create only keep the three providers, and nothing is
 * read from them until injectMembers runs on an activity.
 */
package com.stfalcon.mvphelper;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class MvpActivity_MembersInjector<PRESENTER extends IPresenter<? super VIEW>, VIEW>
        implements MembersInjector<MvpActivity<PRESENTER, VIEW>> {
    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;
    private final Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider;
    private final Provider<PresenterLoader<PRESENTER>> presenterLoaderProvider;

    public MvpActivity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
            Provider<PresenterLoader<PRESENTER>> presenterLoaderProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
        this.presenterLoaderProvider = presenterLoaderProvider;
    }

    public static <PRESENTER extends IPresenter<? super VIEW>, VIEW>
    MembersInjector<MvpActivity<PRESENTER, VIEW>> create(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
            Provider<PresenterLoader<PRESENTER>> presenterLoaderProvider) {
        return new MvpActivity_MembersInjector<PRESENTER, VIEW>(
                supportFragmentInjectorProvider,
                frameworkFragmentInjectorProvider,
                presenterLoaderProvider);
    }

    @Override
    public void injectMembers(MvpActivity<PRESENTER, VIEW> instance) {
        // A null target fails at once with a NullPointerException, before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The base-class injector fields are set first and the presenterLoader field last, so one
        // loader is requested from its provider for each injected activity.
        DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjectorProvider);
        DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider);
        instance.presenterLoader = presenterLoaderProvider.get();
    }

}
