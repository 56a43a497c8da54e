/*
 * Binds the app's shared services into a dependency container: the image loader, ads manager,
 * analytics, transfer listener, settings, the e_2 client, preview and URI factories, a thumbnail
 * loader and an analyzer provider. Each binding pairs a TypeReference key with a no-argument
 * function that builds the value. Most factories are anonymous classes that capture this module,
 * so they read the stored Context when they run rather than when registerInto runs. Only the file
 * object loader is bound with bindFactory; every other binding uses bindSingleton. The last
 * binding, the ad factory, receives the container itself so it can resolve settings from it later.
 */
package fennevio.apps.undelete.injection;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.AmrAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.AndroidCallLogsAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.AndroidMessagesAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.BmpAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.FlacAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.GifAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.JpgAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.MkvAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.Mp3Analyzer;
import fennevio.apps.undelete.storage.deep.analyzers.Mp4Analyzer;
import fennevio.apps.undelete.storage.deep.analyzers.OggAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PdfAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.RiffAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.SQLiteAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.TimeLimitedAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.ViberMessagesAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.WhatsAppMessagesAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.ZipAnalyzer;
import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;
import fennevio.apps.undelete.ui.items.EpubThumbnailLoader;
import fennevio.apps.undelete.util.AnalyzerProvider;
import fennevio.apps.undelete.util.ads.AdsManager;
import fennevio.apps.undelete.util.ads.appodeal.AppodealProvider;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import n.c.a.a.e_2;

import org.jetbrains.annotations.NotNull;

import app.registry.scope.Container;
import app.registry.scope.Submodule;

public final class AppModule implements Submodule {
   @NotNull
   private final Context context;
   @NotNull
   private final String[] analyzerClassNames;

   @NotNull
   public final Context getContext() {
      return this.context;
   }

   @NotNull
   public final String[] getAnalyzerClassNames() {
      return this.analyzerClassNames;
   }

   public AppModule(@NotNull Context context) {
      // Throws at once if a Kotlin caller passes null, before any field is set.
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.context = context;
      // The order here is the order callers see from getSupportedExtensions.
      this.analyzerClassNames = new String[]{AmrAnalyzer.class.getName(), BmpAnalyzer.class.getName(), FlacAnalyzer.class.getName(),
            JpgAnalyzer.class.getName(), Mp3Analyzer.class.getName(),
            Mp4Analyzer.class.getName(), OggAnalyzer.class.getName(), PdfAnalyzer.class.getName(),
            PngAnalyzer.class.getName(), RiffAnalyzer.class.getName(), ZipAnalyzer.class.getName(),
            GifAnalyzer.class.getName(), MkvAnalyzer.class.getName(), SQLiteAnalyzer.class.getName(),
            AndroidMessagesAnalyzer.class.getName(), AndroidCallLogsAnalyzer.class.getName(),
            ViberMessagesAnalyzer.class.getName(), WhatsAppMessagesAnalyzer.class.getName()};
   }

   @Override
   public void register(@NotNull Container intoScope) {
      Intrinsics.checkParameterIsNotNull(intoScope, "intoScope");
      // Hands off to the shared Submodule default, passing this module and the target container.
      Submodule.SubmoduleDefaults.register(this, intoScope);
   }

   @Override
   public void registerInto(@NotNull Container $this$registerInjectables) {
      Intrinsics.checkParameterIsNotNull($this$registerInjectables, "$this$registerInjectables");
      Function0<Picasso> picassoFactory = new Function0<Picasso>() {
         @Override
         @NotNull
         public final Picasso invoke() {
            Picasso.Builder builder = new Picasso.Builder(AppModule.this.getContext());
            // Adding ThumbnailLoader lets Picasso decode file-object thumbnails through it,
            // including EPUB covers.
            builder = builder.addRequestHandler(new ThumbnailLoader());
            Picasso picasso = builder.build();
            // Throws if build() returned null; the string is only the error message.
            Intrinsics.checkExpressionValueIsNotNull(picasso, "Picasso.Builder(context)\u2026}\n      }\n      ).build()");
            return picasso;
         }
      };
      $this$registerInjectables.bindSingleton(new PicassoKey(), picassoFactory);
      Function0<AdsManager> adsManagerFactory = new Function0<AdsManager>() {
         @Override
         @NotNull
         public final AdsManager invoke() {
            // Builds the manager with the fixed default config and a single-element provider list.
            AdsManager adsManager = new AdsManager(AppModule.this.getContext(), new DefaultAdsConfigProvider(), CollectionsKt.listOf(new AppodealProvider("")));
            // Initialisation runs before the instance is returned, so whoever resolves AdsManager
            // gets it already initialised.
            adsManager.initApplication();
            return adsManager;
         }
      };
      $this$registerInjectables.bindSingleton(new AdsManagerKey(), adsManagerFactory);
      Function0<FirebaseAnalytics> analyticsFactory = new Function0<FirebaseAnalytics>() {
         @Override
         @NotNull
         public final FirebaseAnalytics invoke() {
            return FirebaseAnalytics.getInstance(AppModule.this.getContext());
         }
      };
      $this$registerInjectables.bindSingleton(new FirebaseAnalyticsKey(), analyticsFactory);
      // Stateless shared lambda instances are reused as factories instead of new anonymous
      // classes.
      UtilInstanceProvider utilInstanceProvider = UtilInstanceProvider.INSTANCE;
      $this$registerInjectables.bindSingleton(new UtilServiceKey(), utilInstanceProvider);
      SettingsProvider settingsProvider = SettingsProvider.INSTANCE;
      $this$registerInjectables.bindSingleton(new UtilSettingsKey(), settingsProvider);
      Function0<e_2> clientFactory = new Function0<e_2>() {
         @Override
         @NotNull
         public final e_2 invoke() {
            // The client is created with the context and a key provider whose a() supplies its key
            // string.
            return new e_2(AppModule.this.getContext(), new EncryptionKeyProvider());
         }
      };
      $this$registerInjectables.bindSingleton(new ClientKey(), clientFactory);
      PreviewFactoryProvider previewFactoryProvider = PreviewFactoryProvider.INSTANCE;
      $this$registerInjectables.bindSingleton(new PreviewFactoryKey(), previewFactoryProvider);
      UriResolverProvider uriResolverProvider = UriResolverProvider.INSTANCE;
      $this$registerInjectables.bindSingleton(new UriProviderKey(), uriResolverProvider);
      Function0<BaseFileObjectLoader> loaderFactory = new Function0<BaseFileObjectLoader>() {
         @Override
         @NotNull
         public final BaseFileObjectLoader invoke() {
            return new EpubThumbnailLoader(AppModule.this.getContext());
         }
      };
      // a new loader is created on every lookup
      $this$registerInjectables.bindFactory(new FileObjectLoaderKey(), loaderFactory);
      // The provider handles only JPG, GIF and PNG. Any other FileType, for example EPUB, throws
      // an IllegalArgumentException whose message contains the type's string form.
      Function0<AnalyzerProvider> analyzerProviderFactory = new Function0<AnalyzerProvider>() {
         @Override
         @NotNull
         public final AnalyzerProvider invoke() {
            return new AnalyzerProvider() {
               @Override
               @NotNull
               public FileAnalyzer createAnalyzer(@NotNull Context context, @NotNull FileType type) {
                  Intrinsics.checkParameterIsNotNull(context, "context");
                  Intrinsics.checkParameterIsNotNull(type, "type");
                  // Declared as TimeLimitedAnalyzer because all three created analyzers share that
                  // type and are returned as FileAnalyzer.
                  TimeLimitedAnalyzer analyzer;
                  switch (type) {
                  case JPG:
                     analyzer = new JpgAnalyzer(context);
                     break;
                  case GIF:
                     analyzer = new GifAnalyzer(context);
                     break;
                  case PNG:
                     analyzer = new PngAnalyzer(context);
                     break;
                  default:
                     throw new IllegalArgumentException("No analyzer found for type " + type + '!');
                  }

                  return analyzer;
               }

               @Override
               @NotNull
               public String[] getSupportedExtensions() {
                  // Returns the constructor's array itself, not a copy, so it holds analyzer class
                  // names.
                  return AppModule.this.getAnalyzerClassNames();
               }
            };
         }
      };
      $this$registerInjectables.bindSingleton(new AnalyzerFactoryKey(), analyzerProviderFactory);
      // The container is passed in so the ad factory can look up AppSettings lazily, after
      // registration has finished.
      FileListProvider fileListProvider = new FileListProvider($this$registerInjectables);
      $this$registerInjectables.bindSingleton(new BaseUiKey(), fileListProvider);
   }
}
