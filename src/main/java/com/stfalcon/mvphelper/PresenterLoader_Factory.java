package com.stfalcon.mvphelper;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Builds a PresenterLoader from a Context and a presenter supplied by providers, then runs the
 * members injector on the new loader before returning it. The constructor and create only keep the
 * injector and the providers, so each get call builds a new loader and asks both providers again.
 */
public final class PresenterLoader_Factory<PRESENTER extends IPresenter<?>> implements Factory<PresenterLoader<PRESENTER>> {
    private final MembersInjector<PresenterLoader<PRESENTER>> presenterLoaderMembersInjector;
    private final Provider<Context> arg0Provider;
    private final Provider<PRESENTER> arg1Provider;

    public PresenterLoader_Factory(
            MembersInjector<PresenterLoader<PRESENTER>> presenterLoaderMembersInjector, Provider<Context> arg0Provider, Provider<PRESENTER> arg1Provider) {
        this.presenterLoaderMembersInjector = presenterLoaderMembersInjector;
        this.arg0Provider = arg0Provider;
        this.arg1Provider = arg1Provider;
    }

    public static <PRESENTER extends IPresenter<?>> Factory<PresenterLoader<PRESENTER>> create(
             MembersInjector<PresenterLoader<PRESENTER>> presenterLoaderMembersInjector,  Provider<Context> arg0Provider, Provider<PRESENTER> arg1Provider) {
        return new PresenterLoader_Factory<PRESENTER>(
                presenterLoaderMembersInjector, arg0Provider, arg1Provider);
    }

    @Override 
    public PresenterLoader<PRESENTER> get() {
        // The context is requested before the presenter because Java evaluates constructor
        // arguments left to right. The result is the loader returned from injectMembers after
        // injection.
        return MembersInjectors.injectMembers(
                presenterLoaderMembersInjector,
                new PresenterLoader<PRESENTER>(arg0Provider.get(), arg1Provider.get()));
    }

}
