/*
 * A base activity that wires ad display and ad consent into every subclass. On create it works out
 * a consent status, caches it in a static field shared by all instances, and passes changes to the
 * settings and the ad manager. It then starts the ad loader and shows the banner. Pause, resume,
 * save and restore are forwarded to the ad loader; save and restore are forwarded only once a
 * consent status is cached. EventBus events remove the banner when the app becomes ad-free.
 * runWithAd gates an action behind a loaded ad, using helper lambdas for the progress dialog,
 * errors and retry.
 */
package fennevio.apps.undelete.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.UserConsentForm;
import com.google.ads.consent.UserConsentFormListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle.components.support.tiny.kt.ExKtRxAppCompatActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import fennevio.apps.undelete.core.ui.R;
import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.UndeleteService;
import fennevio.apps.undelete.util.ads.AdsManager;
import fennevio.apps.undelete.util.ads.AdsPresenterManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import tiny.lib.misc.utils.EventBus;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**************************************************
 * Provide Ad enabled activity support.
 **************************************************
 */
@SuppressWarnings("DanglingJavadoc")
public class BaseActivity extends ExKtRxAppCompatActivity implements EventBus.EventListener {

  /**************************************************
   * Static.
   **************************************************
   */

  private static final String EVENT_ADS_CONFIG_CHANGED = "ADS_CONFIG_CHANGED";
  /**
   * Purchase and ads-config events are handled the same way in onEvent.
   */
  private static final String EVENT_PURCHASE_STATE_CHANGED = "purchase_state_changed";

  public static final class Companion {
    private Companion(){
      super();
    }
  }

  /**
   * The cache is static, so a status resolved by one activity is seen by every later BaseActivity
   * in the process.
   */
  public static final void setCachedConsentStatus(ConsentStatus cachedConsentStatus) {
    BaseActivity.cachedConsentStatus = cachedConsentStatus;
  }

  public static final ConsentStatus getCachedConsentStatus() {
    return cachedConsentStatus;
  }

  /**
   * Null until the first consent callback runs; hasCachedConsentStatus tests this.
   */
  private static ConsentStatus cachedConsentStatus;

  /**************************************************
   * Members.
   **************************************************
   */

  private boolean adsReloadRequired;
  /**
   * Subclasses can override isAdsEnabledByDefault to keep the banner hidden after consent
   * resolves.
   */
  private boolean adsEnabledByDefault = true;

  /**************************************************
   * Properties.
   **************************************************
   */

  @NotNull
  public final AppSettings getErrorHandler() {
    // Resolves the AppSettings from the registry on first use and returns the same object
    // afterwards.
    return settingsLazy.getValue();
  }

  @NotNull
  public final AdsManager getAdManager() {
    return adManagerLazy.getValue();
  }


  @NotNull
  public final AdsPresenterManager getAdLoader() {
    // Built from the ad manager on first use, so the first call also resolves the ad manager.
    return adLoaderLazy.getValue();
  }


  protected boolean isAdsEnabledByDefault() {
    return adsEnabledByDefault;
  }


  public boolean isAdsReloadRequired() {
    return this.adsReloadRequired;
  }

  /**************************************************
   * Public.
   ********************************************-******
   */

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final @Nullable Intent data) {
    // Settings see every activity result before the superclass handles it.
    getErrorHandler().onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  @SuppressLint("MissingSuperCall")
  protected void onCreate(final @Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    EventBus.subscribe(this, EVENT_ADS_CONFIG_CHANGED);

    RxPermissions rxPermissions = new RxPermissions(this);

    rxPermissions.setLogging(false);

    // The banner is shown, and subclasses are told whether ads are personalized, only after
    // consent has been resolved.
    ensureConsent(personalized -> {
      if (isAdsEnabledByDefault())
        getAdLoader().showBannerById(this, R.id.adView);
      onAdsStateChanged(personalized);
      return Unit.INSTANCE;
    });

    EventBus.subscribe2(this, true,
      EVENT_ADS_CONFIG_CHANGED,
      EVENT_PURCHASE_STATE_CHANGED);

  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // The loader pauses before the superclass and resumes after it in onResume, so ad work
    // brackets the activity's active period.
    getAdLoader().onPause(this);
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(@NotNull final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Skipped until some activity in this process has cached a consent status. The loader is
    // started only after consent, so before then there is no ad state to restore.
    if (hasCachedConsentStatus())
      getAdLoader().onRestoreState(this, savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getAdLoader().onResume(this);

  }
  @Override
  protected void onSaveInstanceState(@NotNull final Bundle outState) {
    // Uses the same guard as the restore path, for the same reason.
    if (hasCachedConsentStatus())
      getAdLoader().onSaveState(this, outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * Gets a status from requestConsentStatus and pushes it to settings and the ad manager only when
   * it differs from the cache. It then may reinitialize the ad manager, starts the loader, and
   * calls success with true only for PERSONALIZED. For example, with an empty cache and
   * NON_PERSONALIZED: the cache is set, the ad manager gets false, and success(false) runs.
   */
  public final void ensureConsent(@NotNull final Function1<? super Boolean, Unit> success) {

    requestConsentStatus(it -> {
      final ConsentStatus cachedStatus = getCachedConsentStatus();
      // The first call always counts as a change because the cache starts null.
      if (cachedStatus != it) {
        setCachedConsentStatus(it);
        getErrorHandler().setAdConsent( getApplicationContext(), it);
        getAdManager().setUserPersonalizedConsent( this, it == ConsentStatus.PERSONALIZED);
      }

      // When a reload is required, the ad manager is initialized again for this activity before
      // the loader starts.
      if (isAdsReloadRequired())
        getAdManager().initMainActivity( this);

      getAdLoader().start( this);

      success.invoke(it == ConsentStatus.PERSONALIZED);
      return Unit.INSTANCE;
    });
  }

  /**
   * Decides the status in this order: ad-free users get UNKNOWN without a network request; a
   * status already stored by the consent SDK is used directly; otherwise an update is requested.
   */
  private final void requestConsentStatus(final Function1<? super ConsentStatus, Unit> callback) {
    final ConsentInformation consentInfo = ConsentInformation.getInstance(this);

    if ( getErrorHandler().isAdFree()) {
      callback.invoke(ConsentStatus.UNKNOWN);
    } else {
      if (consentInfo.getConsentStatus() != ConsentStatus.UNKNOWN) {
        final ConsentStatus consentStatus = consentInfo.getConsentStatus();
        callback.invoke(consentStatus);
      } else {
        // Asks the consent SDK for fresh consent information for the given publisher id.
        consentInfo.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
          @Override
          public void onConsentInfoUpdated(@NotNull ConsentStatus consentStatus) {
            // Outside the EEA, personalized ads are assumed whatever status came back.
            if (!consentInfo.isRequestLocationInEeaOrUnknown()) {
              callback.invoke(ConsentStatus.PERSONALIZED);
            } else if (consentStatus != ConsentStatus.UNKNOWN) {
              callback.invoke(consentStatus);
            } else {
              // The consent form is reached only inside the EEA, or where the location is unknown,
              // and with a status still UNKNOWN. A malformed privacy URL from resources escapes as
              // an unchecked exception.
              final URL url;
              try {
                url = new URL(getString(R.string.privacy_url));
              } catch (MalformedURLException e) {
                throw rethrowUnchecked(e);
              }
              final UserConsentForm.Builder builder = new UserConsentForm.Builder(BaseActivity.this, url);
              builder.withPersonalizedAdsOption();
              builder.withNonPersonalizedAdsOption();
              builder.withResetConsentText("in the app About page");
              builder.withAdProviders(getErrorHandler().getAdProviders());
              builder.withListener(new UserConsentFormListener() {
                @Override
                public void onConsentFormLoaded(@NotNull UserConsentForm form) {
                  super.onConsentFormLoaded(form);
                  // The form is shown only after it has loaded.
                  form.show();
                }

                @Override
                public void onConsentFormError(@Nullable String errorDescription) {
                  super.onConsentFormError(errorDescription);
                  // Here consentStatus is the one from onConsentInfoUpdated, which is UNKNOWN on
                  // this path. Inside the EEA the callback therefore gets UNKNOWN, and outside it
                  // gets PERSONALIZED.
                  if (consentInfo.isRequestLocationInEeaOrUnknown()) {
                    callback.invoke(consentStatus);
                  } else {
                    callback.invoke(ConsentStatus.PERSONALIZED);
                  }
                }

                @Override
                public void onConsentFormClosed(@Nullable ConsentStatus consentStatus, @Nullable Boolean userPrefersAdFree) {
                  super.onConsentFormClosed(consentStatus, userPrefersAdFree);
                  // Storing the choice lets the next call take the stored-status path instead of
                  // asking again. A null choice reaches the callback as UNKNOWN.
                  consentInfo.setConsentStatus(consentStatus);
                  callback.invoke(consentStatus == null ? ConsentStatus.UNKNOWN : consentStatus);
                }
              });
              final UserConsentForm consentForm = builder.build();
              consentForm.load();
            }
          }

          @Override
          public void onFailedToUpdateConsentInfo(@Nullable String errorDescription) {
            // A failed update gives UNKNOWN inside the EEA, or where the location is unknown, and
            // PERSONALIZED elsewhere.
            if (consentInfo.isRequestLocationInEeaOrUnknown()) {
              callback.invoke(ConsentStatus.UNKNOWN);
            } else {
              callback.invoke(ConsentStatus.PERSONALIZED);
            }
          }

          // Rethrows a checked exception without wrapping it.
          @SuppressWarnings("unchecked")
          private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The cast to T is erased, so the checked exception is thrown as is without being
            // declared. The RuntimeException return type lets callers write throw.
            throw (T) thrown;
          }
        });
      }
    }
  }


  private final boolean hasCachedConsentStatus() {
   return cachedConsentStatus != null;
  }



  @Override
  public void onEvent(@NotNull String event, @Nullable Object[] data) throws RemoteException {
    // Both events trigger the same check. If the app is not ad-free, nothing happens; otherwise
    // the menu is rebuilt and the banner is removed.
    switch (event) {
      case EVENT_ADS_CONFIG_CHANGED :
      case EVENT_PURCHASE_STATE_CHANGED :{
        if (getErrorHandler().isAdFree()) {
          invalidateOptionsMenu();
          getAdLoader().clearBannerById(this, R.id.adView);
        }
      }
      break;
    }
  }



  /**
   * Runs action after an ad has been shown successfully. Errors go to AdErrorHandler, completion
   * goes to NoOpAction, and each state goes to AdLoadStateHandler. The dialog reference starts
   * empty and is shared between the state handler and the dismiss action.
   */
  public final void runWithAd(@NotNull Function0<Unit> action) {

    final Ref.ObjectRef dialogRef = new Ref.ObjectRef<>();
    dialogRef.element = null;

    DismissDialogAction dismissAction = new DismissDialogAction(dialogRef);

    io.reactivex.Observable adSingle = getAdLoader().getAdSingle(this, this, ActivityEvent.DESTROY);

    AdLoadStateHandler adLoadStateHandler = new AdLoadStateHandler(dialogRef, dismissAction, action);


    // RxKotlin's subscribeBy takes onError, onComplete and onNext in that order.
    io.reactivex.rxkotlin.SubscribersKt.subscribeBy(adSingle,
      new AdErrorHandler(this, action),
        NoOpAction.INSTANCE, adLoadStateHandler);
  }


  /**
   * A hook that receives whether consent is personalized; by default it does nothing.
   */
  protected void onAdsStateChanged(boolean personalized) {

  }


  /**************************************************
   * Properties.
   **************************************************
   */

  @NotNull
  private final Lazy<AppSettings> settingsLazy = LazyKt.lazy(SettingsFactory.INSTANCE);

  /**
   * Resolved from the registry the first time getAdManager is called.
   */
  @NotNull
  private final Lazy<AdsManager> adManagerLazy = LazyKt.lazy(AdManagerFactory.INSTANCE);

  /**
   * Depends on getAdManager, so the ad manager is resolved before the loader is created.
   */
  @NotNull
  private final Lazy<AdsPresenterManager> adLoaderLazy = LazyKt.lazy( new Function0<AdsPresenterManager>() {
    @NotNull
    public final AdsPresenterManager invoke() {
      return BaseActivity.this.getAdManager().createAds(BaseActivity.this);
    }
  });


}
