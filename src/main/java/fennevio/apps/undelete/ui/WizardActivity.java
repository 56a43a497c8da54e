/*
 * Builds a setup and recovery wizard as a chain of tagged pages registered on the base class's
 * Wizard in onCreate, then opens the welcome page or, when root was already requested, the
 * restore-type page. Pages pass control to one another by tag through goToPage, and the three
 * file-type pages end by starting ScanActivity with the chosen volume and the types checked in the
 * shared items list. buildItems fills that list once, ChooserAdapter shows it, and taps edit it;
 * some taps first go through confirmThen, whose dialog sets the running flag that the exit action
 * checks. The app-data page loads the default app entries on a background executor and fills
 * AppListAdapter on the UI thread.
 */
package fennevio.apps.undelete.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.init.annotations.ContentLayout;

import fennevio.apps.undelete.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.sqlite.messages.AppDataApplication;
import fennevio.apps.undelete.storage.sqlite.messages.DefaultApps;
import fennevio.apps.undelete.ui.base.wizard.SlidePresenter;
import fennevio.apps.undelete.ui.base.wizard.Wizard;
import fennevio.apps.undelete.util.AppStorage;
import fennevio.apps.undelete.util.UndeleterSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.kt.actions.ActivityExtensions;
import tiny.lib.kt.actions.AsyncKt;
import tiny.lib.kt.actions.IntentExtensions;
import tiny.lib.kt.actions.LogExtensions;
import tiny.lib.kt.actions.ViewExtensions;
import tiny.lib.kt.actions.WeakContextRunner;
import tiny.lib.kt.dialog.ContextHolder;
import tiny.lib.kt.dialog.Dialogs;
import tiny.lib.misc.app.ViewHolderBase;
import tiny.lib.misc.utils.ExExecutor;

@ContentLayout("R.layout.wizard_activity")
public final class WizardActivity extends BaseWizardActivity {
    /**
     * Set to true in the constructor and never reassigned, so isAdsReloadRequired returns true.
     */
    private final boolean navigationEnabled;
    /**
     * Chooser rows shared by the file_types, generic_file_types and shred_file_types pages, so a
     * type checked on one of them stays checked on the others. buildItems fills the list; getItems
     * and the click handlers in addStep read it and change it.
     */
    private final ArrayList<ChooserItem> items;
    /**
     * Lazily computed storage permission list returned by getRequiredPermissions; it is built on
     * first access and then kept.
     */
    @NotNull
    private final Lazy permissions2;

    /**
     * Only sets up fields; no pages exist until onCreate registers them.
     */
    public WizardActivity() {
        this.navigationEnabled = true;
        this.items = new ArrayList<>();
        this.permissions2 = LazyKt.lazy(new Function0<String[]>() {
            @NotNull
            public final String[] invoke() {
                // Above API 29 only the read permission is requested. At API 29 or lower the write
                // permission is requested as well.
                return Build.VERSION.SDK_INT > 29 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE"}
                        : new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            }
        });
    }

    /**
     * Static entry used by the volume-select callbacks; buildItems does nothing once items is
     * non-empty, so calling this again keeps the current checks.
     */
    public static final void refreshItems(WizardActivity wizardActivity) {
        wizardActivity.buildItems();
    }

    /**
     * Static accessor that the file-type page actions use to read the chooser rows when they start
     * a scan.
     */
    public static final ArrayList getItems(WizardActivity wizardActivity) {
        return wizardActivity.items;
    }

    static {
        new WizardActivity.Companion(null );
    }

    /**
     * Registers every wizard page in order, sets the exit action, and posts the choice of starting
     * page. super.onCreate must run first because getWizard and the add*Page helpers come from the
     * base activity.
     */
    @Override
    protected void onCreate(Bundle bundle0) {
        super.onCreate(bundle0);
        // Remote config work runs on ExExecutor so it stays off the UI thread that is building the
        // pages.
        ExExecutor.submit(new Runnable() {
            public final void run() {
                // Defaults are set from the bundled XML before fetching, so values are available
                // even if the fetch never succeeds.
                FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
                FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
                    public final void onComplete(@NotNull Task<Void> it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        // An OnCompleteListener fires on success and on failure, so
                        // activateFetched is called whether or not the fetch worked.
                        FirebaseRemoteConfig.getInstance().activateFetched();
                    }
                });
            }
        });
        // The welcome and permissions pages both lead to the page tagged root_test; their edit
        // lambdas add nothing.
        this.addWelcomePage(
                R.string.wizardWelcomeTitle,
                R.string.wizardWelcomeText,
                "root_test",
                pb -> Unit.INSTANCE);
        this.addPermissionsPage(
                R.string.wizardPermissionsTitle,
                R.string.wizardPermissionsText,
                "root_test",
                pb -> Unit.INSTANCE);
        // Root-test page: the tag arguments name where the back and outcome paths lead, and a
        // successful test goes on to root_success.
        this.addRootTestPage(
                R.string.wizardRootTestTitle,
                R.string.wizardRootTestText,
                "welcome",
                "root_not_allowed",
                "root_not_allowed",
                "root_success",
                pb -> Unit.INSTANCE);
        // After root succeeds, the wizard continues to the restore-type page.
        this.addRootSuccessPage(
                R.string.wizardRootSuccessTitle,
                R.string.wizardRootSuccessText,
                "root_restore_type",
                pb -> Unit.INSTANCE);
        // Runs when the user chooses to scan without root on the root-not-allowed page, and opens
        // ImageScanActivity with a default intent.
        final class ImageScanLauncher extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                invoke_2();
                return Unit.INSTANCE;
            }

            public final void invoke_2() {
                WizardActivity.this.startActivity(IntentExtensions.asIntent(ImageScanActivity.class, null, 1, null));
            }

            ImageScanLauncher() {
                super(0);
            }
        }
        // Registers the page shown when root is refused, with a button that starts the image scan
        // through ImageScanLauncher.
        this.addRootNotAllowedPage(R.string.wizardRootNotAllowedTitle, R.string.wizardRootNotAllowedText, R.string.wizardScanWithoutRoot, new ImageScanLauncher());
        // Defines the root_restore_type page, whose three buttons lead to file restore, app-data
        // restore, or shredding.
        final class RestoreTypePage extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                a((Wizard.PageBuilder) obj);
                return Unit.INSTANCE;
            }

            /**
             * Sets the tag, layout and title text for the page; the button wiring is left to the
             * show action, because the views exist only after the layout is inflated.
             */
            public final void a(@NotNull Wizard.PageBuilder builder) {
                Intrinsics.checkNotNullParameter(builder, "$receiver");
                builder.setTag("root_restore_type");
                builder.setViewLayout(R.layout.wizard_restore_type);
                builder.setEnterAction(new Function1<Wizard.PageBuilder, Unit>() {
                    public Unit invoke(Wizard.PageBuilder pb) {
                        pb.setPageTitle(R.string.wizardRestoreTypeTitle);
                        pb.setPageText(R.string.wizardRestoreTypeText);
                        return Unit.INSTANCE;
                    }
                });
                final class RestoreTypeContent extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object obj) {
                        a((Wizard.PageBuilder) obj);
                        return Unit.INSTANCE;
                    }

                    /**
                     * Every button lookup is null-checked, so a layout without one of the buttons
                     * just loses that route and does not crash.
                     */
                    public final void a(@NotNull final Wizard.PageBuilder builder) {
                        Intrinsics.checkNotNullParameter(builder, "$receiver");
                        builder.setHelp(R.string.wizardRestoreTypeTitle, R.string.wizardRestoreTypeHelp);
                        View view = WizardActivity.this.findViewById(R.id.restoreFilesButton);
                        if ( view != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    // File restore starts by choosing a volume on device_list.
                                    builder.goToPage("device_list", false);
                                }
                            });
                        }
                        View view2 = WizardActivity.this.findViewById(R.id.restoreAppDataButton);
                        if ( view2 != null) {
                            view2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    // App-data restore goes straight to the app list, with no
                                    // volume step.
                                    builder.goToPage("root_restore_app_list", false);
                                }
                            });
                        }
                        View view3 = WizardActivity.this.findViewById(R.id.shredFilesButton);
                        if ( view3 != null) {
                            view3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    // Shredding uses its own volume list, which offers only
                                    // shreddable volumes.
                                    builder.goToPage("shred_device_list", false);
                                }
                            });
                        }
                        // Next is disabled and hidden, so the buttons above are the only way
                        // forward from this page.
                        builder.setNextEnabled(false);
                        builder.setNextVisible(false);
                    }

                    RestoreTypeContent() {
                        super(1);
                    }
                }
                builder.setShowAction(new RestoreTypeContent());
            }

            RestoreTypePage() {
                super(1);
            }
        }
        // Steps are added in the order written here; pages later reach each other by tag and not
        // by position.
        this.getWizard().addStep(new RestoreTypePage());
        // Defines root_restore_app_list: it shows a loading text, reloads the default apps in the
        // background each time it is shown, and opens AppDataRestoreActivity for the tapped app.
        this.getWizard().addStep(new Function1<Wizard.PageBuilder, Unit>() {
            public Unit invoke(Wizard.PageBuilder pb) {
                pb.setTag("root_restore_app_list");
                pb.setViewLayout(R.layout.wizard_app_list);
                pb.setEnterAction(new Function1<Wizard.PageBuilder, Unit>() {
                    public Unit invoke(Wizard.PageBuilder pb) {
                        Wizard.PageBuilder pb1 = pb;
                        pb1.setPageTitle(R.string.wizardAppListTitle);
                        pb1.setPageText(R.string.wizardAppListLoading);
                        // Navigation is hidden so the user leaves this page only by tapping an app
                        // or going back.
                        pb1.setNavigationVisible(false);
                        return Unit.INSTANCE;
                    }
                });
                pb.setShowAction(new Function1<Wizard.PageBuilder, Unit>() {
                    public Unit invoke(Wizard.PageBuilder pb) {
                        final Wizard.PageBuilder pb1 = pb;
                        // checkNotNull makes the page fail fast if the layout lacks appList or
                        // volumesListPresenter.
                        View view = pb1.getContentView().findViewById(R.id.appList);
                        Intrinsics.checkNotNull(view);
                        final ListView listView = (ListView) view;
                        View view2 = pb1.getContentView().findViewById(R.id.volumesListPresenter);
                        Intrinsics.checkNotNull(view2);
                        final SlidePresenter slidePresenter = (SlidePresenter) view2;
                        // All children of the presenter are hidden (visibility 8 is View.GONE)
                        // until loading finishes and showCurrentView reveals the current one.
                        for (Iterator<View> iterator = ViewExtensions.asSequence(slidePresenter).iterator(); iterator.hasNext();) {
                            View it = iterator.next();
                            if ( it != null) {
                                it.setVisibility(8);
                            }
                        }
                        // A new adapter is made on every show; onHide detaches it, so apps from an
                        // earlier visit never stay in the list.
                        final AppListAdapter adapter = new AppListAdapter(WizardActivity.this);
                        // Loading runs on the shared default executor; the block returns the
                        // Future from runOnUi so the UI update follows the background work.
                        AsyncKt.doAsync(WizardActivity.this, ContextHolder.instance.defaultExecutor(), new Function1<WeakContextRunner<WizardActivity>, Future<Object>>() {
                            @NotNull
                            public Future<Object> invoke(@NotNull WeakContextRunner<WizardActivity> runner) {
                                Future<Object> future;
                                try {
                                    // The app database and the cached apps, files and entries are
                                    // cleared before loading, so every visit starts from an empty
                                    // cache.
                                    AppStorage.INSTANCE.getCache().getAppDatabase().reset();
                                    AppStorage.INSTANCE.getCache().getApps().clear();
                                    AppStorage.INSTANCE.getCache().getFiles().clear();
                                    AppStorage.INSTANCE.getCache().getEntries().clear();
                                    AppDataApplication[] apps = DefaultApps.INSTANCE.getApps();
                                    // Each default app loads its own data with this activity as
                                    // context; if any load throws, the catch below shows the error
                                    // and the list stays empty.
                                    for (AppDataApplication app : apps) {
                                        app.load(WizardActivity.this);
                                    }
                                    AppDataApplication[] apps1 = DefaultApps.INSTANCE.getApps();
                                    final ArrayList<AppDataApplication> list = new ArrayList<>();
                                    // The array is copied into a list so that adapter.addAll can
                                    // take it on the UI thread.
                                    kotlin.collections.ArraysKt.toCollection(apps1, list);
                                    future = (Future) AsyncKt.runOnUi(WizardActivity.this, new Function0<Unit>() {
                                        public Unit invoke() {
                                            // The loading text is replaced only after loading
                                            // succeeded, so a failure leaves the loading text on
                                            // screen.
                                            pb1.setPageText(R.string.wizardAppListText);
                                            adapter.addAll(list);
                                            listView.setAdapter(adapter);
                                            // Reveals the presenter's current child, which was
                                            // hidden before loading began.
                                            SlidePresenter.showCurrentView$default(slidePresenter, false, 1, null);
                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // Starts AppDataRestoreActivity with four extras
                                                    // taken from the tapped row: type, package info,
                                                    // name and installed flag.
                                                    WizardActivity wizardActivity = WizardActivity.this;
                                                    Pair[] pairs = new Pair[4];
                                                    AppDataApplication item = adapter.getItem(position);
                                                    Intrinsics.checkNotNull(item);
                                                    pairs[0] = TuplesKt.to("app_type", item.getType());
                                                    AppDataApplication item1 = adapter.getItem(position);
                                                    Intrinsics.checkNotNull(item1);
                                                    PackageInfo info = item1.getPackageInfo2();
                                                    // A missing package info is replaced by an empty
                                                    // PackageInfo, so the extra is never null.
                                                    pairs[1] = TuplesKt.to("app_package_info", info == null ? new PackageInfo() : info);
                                                    AppDataApplication item2 = adapter.getItem(position);
                                                    Intrinsics.checkNotNull(item2);
                                                    CharSequence label = item2.getLabel();
                                                    // A null label is sent as an empty string.
                                                    pairs[2] = TuplesKt.to("app_name", label == null ? "" : label.toString());
                                                    AppDataApplication item3 = adapter.getItem(position);
                                                    Intrinsics.checkNotNull(item3);
                                                    pairs[3] = TuplesKt.to("app_resolved", item3.isInstalled());
                                                    ActivityExtensions.startActivity(wizardActivity, null, AppDataRestoreActivity.class, pairs);
                                                }
                                            });
                                            return Unit.INSTANCE;
                                        }
                                    });
                                } catch (final Throwable error) {
                                    // Any Throwable from the reset or the loads ends here, and the
                                    // error is shown in a dialog on the UI thread.
                                    future = (Future) AsyncKt.runOnUi(WizardActivity.this, new Function0<Unit>() {
                                        public Unit invoke() {
                                            try {
                                                ContextHolder.instance.getPropertyDelegates();
                                                Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                PrintStream printStream = new PrintStream(stream);
                                                error.printStackTrace(printStream);
                                                // The message joins the error text with its full
                                                // stack trace, which was printed into memory and
                                                // decoded as UTF-8.
                                                builder.message("Error: " + error.getMessage() + "\n" + stream.toString(kotlin.text.Charsets.UTF_8.name()));
                                                builder.positive(R.string.wizardErrorOk);
                                                builder.create().show();
                                            } catch (Throwable throwable) {
                                                // If the dialog cannot be built, the throwable is
                                                // rethrown unchanged through rethrow$ without being
                                                // wrapped.
                                                throw rethrow$(throwable);
                                            }
                                            return Unit.INSTANCE;
                                        }
                                    });
                                }
                                return future;
                            }
                        });
                        // When the page hides, the loading text comes back and the adapter is
                        // detached, ready for the next show to reload.
                        pb1.onHide(new Function1<Wizard.PageBuilder, Unit>() {
                            public Unit invoke(Wizard.PageBuilder pb) {
                                Wizard.PageBuilder pb1 = pb;
                                pb1.setPageText(R.string.wizardAppListLoading);
                                listView.setAdapter(null);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
        // The device_list filter accepts every volume. Choosing one opens scan_type, and the third
        // callback makes sure the chooser rows exist.
        this.addVolumeSelectPage("device_list", new Function1<StorageVolume, Boolean>() {
            public Boolean invoke(StorageVolume it) {
                StorageVolume it1 = it;
                Intrinsics.checkNotNullParameter(it1, "it");
                // No volume is filtered out of the restore list.
                return true;
            }
        }, new Function2<Wizard.PageBuilder, StorageVolume, Unit>() {
            public Unit invoke(Wizard.PageBuilder pb, StorageVolume volume) {
                Wizard.PageBuilder pb1 = pb;
                StorageVolume it = volume;
                Intrinsics.checkNotNullParameter(pb1, "$receiver");
                Intrinsics.checkNotNullParameter(it, "it");
                pb1.goToPage("scan_type", false);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                WizardActivity.refreshItems(WizardActivity.this);
                return Unit.INSTANCE;
            }
        });
        // The shred volume list shows only volumes whose isShreddable is true, and choosing one
        // goes to shred_file_types.
        this.addVolumeSelectPage("shred_device_list", new Function1<StorageVolume, Boolean>() {
            public Boolean invoke(StorageVolume it) {
                StorageVolume it1 = it;
                Intrinsics.checkNotNullParameter(it1, "it");
                return it1.isShreddable();
            }
        }, new Function2<Wizard.PageBuilder, StorageVolume, Unit>() {
            public Unit invoke(Wizard.PageBuilder pb, StorageVolume volume) {
                Wizard.PageBuilder pb1 = pb;
                StorageVolume it = volume;
                Intrinsics.checkNotNullParameter(pb1, "$receiver");
                Intrinsics.checkNotNullParameter(it, "it");
                pb1.goToPage("shred_file_types", false);
                return Unit.INSTANCE;
            }
        }, new Function0<Unit>() {
            public Unit invoke() {
                WizardActivity.refreshItems(WizardActivity.this);
                return Unit.INSTANCE;
            }
        });
        // Defines scan_type, which offers a quick scan, a deep scan that needs type selection, and
        // a generic scan that also needs type selection.
        final class ScanTypePage extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                a((Wizard.PageBuilder) obj);
                return Unit.INSTANCE;
            }

            public final void a(@NotNull Wizard.PageBuilder builder) {
                Intrinsics.checkNotNullParameter(builder, "$receiver");
                builder.setTag("scan_type");
                builder.setViewLayout(R.layout.wizard_scan_type);
                // The back and next labels are set here, but the show action later hides and
                // disables Next.
                builder.setEnterAction(new Function1<Wizard.PageBuilder, Unit>() {
                    public Unit invoke(Wizard.PageBuilder pb) {
                        pb.setPageTitle(R.string.wizardScanTypeTitle);
                        pb.setPageText(R.string.wizardScanTypeText);
                        pb.setBackText(R.string.wizardScanTypeBack);
                        pb.setNextText(R.string.wizardScanTypeNext);
                        return Unit.INSTANCE;
                    }
                });
                // Wires the scan buttons after the page view exists, using the volume chosen on
                // device_list.
                final class ScanTypeContent extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object obj) {
                        a((Wizard.PageBuilder) obj);
                        return Unit.INSTANCE;
                    }

                    public final void a(@NotNull final Wizard.PageBuilder builder) {
                        Intrinsics.checkNotNullParameter(builder, "$receiver");
                        View view = WizardActivity.this.findViewById(R.id.quickScanButton);
                        if ( view != null) {
                            // The quick scan button is shown only for a FAT volume; otherwise it
                            // is hidden (8 is View.GONE, 0 is VISIBLE).
                            view.setVisibility(WizardActivity.this.getVolume().isFatVolume() ? 0 : 8);
                        }
                        if ( view != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    WizardActivity activity = WizardActivity.this;
                                    // Quick scan starts ScanActivity at once with all three flags
                                    // false and no type list, skipping type selection.
                                    activity.startActivity(ScanActivity.Companion.newIntent(activity.getVolume(), false, false, false,
                                            null));
                                }
                            });
                        }
                        View view2 = WizardActivity.this.findViewById(R.id.deepScanButton);
                        if ( view2 != null) {
                            view2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    // Deep scan continues to the file-type chooser tagged
                                    // file_types.
                                    builder.goToPage("file_types", false);
                                }
                            });
                        }
                        View view3 = WizardActivity.this.findViewById(R.id.genericScanButton);
                        if ( view3 != null) {
                            view3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    // Generic scan uses its own chooser tag, which leads to a
                                    // different set of flags when the scan starts.
                                    builder.goToPage("generic_file_types", false);
                                }
                            });
                        }
                        // As on the restore-type page, Next is disabled and hidden, so only the
                        // buttons move on.
                        builder.setNextEnabled(false);
                        builder.setNextVisible(false);
                    }

                    ScanTypeContent() {
                        super(1);
                    }
                }
                builder.setShowAction(new ScanTypeContent());
            }

            ScanTypePage() {
                super(1);
            }
        }
        this.getWizard().addStep(new ScanTypePage());
        // Finishing action for file_types: it gathers the types of the checked rows and starts
        // ScanActivity on the current volume.
        final class FileTypesAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                a((Wizard.PageBuilder) obj);
                return Unit.INSTANCE;
            }

            public final void a(@NotNull Wizard.PageBuilder builder) {
                Intrinsics.checkNotNullParameter(builder, "$receiver");
                WizardActivity wa = WizardActivity.this;
                ScanActivity.Companion companion1 = ScanActivity.Companion;
                StorageVolume volume = wa.getVolume();
                boolean v2 = false;
                boolean v3 = false;
                // Header rows are never checked by the click handlers, so in practice the filter
                // keeps only real file types. Example: with JPEG and PNG rows checked, the list
                // passed on is those two types.
                Iterable allItems = WizardActivity.getItems(WizardActivity.this);
                List filtered = new ArrayList<>();
                for (Object element : allItems) {
                    if (((ChooserItem)element).isChecked()) {
                        ((ArrayList)filtered).add(element);
                    }
                }
                Iterable iterable1 = (List)filtered;
                // The list is pre-sized from the filtered count; collectionSizeOrDefault falls
                // back to 10 only for iterables of unknown size.
                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable1, 10));
                for (Object checkedItem : iterable1) {
                    ((ArrayList)collection).add(((ChooserItem)checkedItem).getType());
                }
                // Flags passed: second true, third false, fourth false.
                wa.startActivity(companion1.newIntent(volume, true, v3, v2, (List)collection));
            }

            FileTypesAction() {
                super(1);
            }
        }
        // addStep builds the shared chooser page under this tag and calls the action when Next is
        // tapped.
        this.addStep("file_types", new FileTypesAction());

        // Same as FileTypesAction except for the flags passed to newIntent.
        final class GenericFileTypesAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                a((Wizard.PageBuilder) obj);
                return Unit.INSTANCE;
            }

            public final void a(@NotNull Wizard.PageBuilder builder) {
                Intrinsics.checkNotNullParameter(builder, "$receiver");
                WizardActivity wa = WizardActivity.this;
                ScanActivity.Companion companion1 = ScanActivity.Companion;
                StorageVolume volume = wa.getVolume();
                boolean v1 = false;
                boolean v2 = true;
                Iterable allItems = WizardActivity.getItems(WizardActivity.this);
                List filtered = new ArrayList<>();
                for (Object element : allItems) {
                    if (((ChooserItem)element).isChecked()) {
                        ((ArrayList)filtered).add(element);
                    }
                }
                Iterable iterable1 = (List)filtered;
                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable1, 10));
                for (Object checkedItem : iterable1) {
                    ((ArrayList)collection).add(((ChooserItem)checkedItem).getType());
                }
                // Flags passed: second true, third false, fourth true.
                wa.startActivity(companion1.newIntent(volume, true, v1, v2, (List)collection));
            }

            GenericFileTypesAction() {
                super(1);
            }
        }
        this.addStep("generic_file_types", new GenericFileTypesAction());

        // Same gathering as the other file-type actions, used after a volume is chosen for
        // shredding.
        final class ShredFileTypesAction extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                a((Wizard.PageBuilder) obj);
                return Unit.INSTANCE;
            }

            public final void a(@NotNull Wizard.PageBuilder builder) {
                Intrinsics.checkNotNullParameter(builder, "$receiver");
                WizardActivity wa = WizardActivity.this;
                ScanActivity.Companion companion1 = ScanActivity.Companion;
                StorageVolume volume = wa.getVolume();
                boolean v = false;
                boolean v2 = true;
                Iterable allItems = WizardActivity.getItems(WizardActivity.this);
                List filtered = new ArrayList<>();
                for (Object element : allItems) {
                    if (((ChooserItem)element).isChecked()) {
                        ((ArrayList)filtered).add(element);
                    }
                }
                Iterable iterable1 = (List)filtered;
                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable1, 10));
                for (Object checkedItem : iterable1) {
                    ((ArrayList)collection).add(((ChooserItem)checkedItem).getType());
                }
                // Flags passed: second true, third true, fourth false. Only the flag pattern
                // separates this page from the other two.
                wa.startActivity(companion1.newIntent(volume, true, v2, v, (List)collection));
            }

            ShredFileTypesAction() {
                super(1);
            }
        }
        this.addStep("shred_file_types", new ShredFileTypesAction());

        // Registers the storage error page, which leads back to root_restore_type.
        this.addStorageErrorPage("storage_error", "root_restore_type");

        // Exit action for the wizard: it finishes straight away unless the running flag is set,
        // and then asks first.
        final class ExitGuard extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                invoke_2();
                return Unit.INSTANCE;
            }

            public final void invoke_2() {
                // running is set to true by confirmThen, so once the user has confirmed a large
                // selection, leaving the wizard needs a second confirmation.
                if (WizardActivity.this.getRunning()) {
                    ContextHolder.instance.getPropertyDelegates();
                    Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
                    builder.title(R.string.wizardExitTitle);
                    builder.message(R.string.wizardExitText);
                    final class ExitDialogListener extends Lambda implements Function1 {
                        @Override
                        public Object invoke(Object obj) {
                            a((DialogInterface) obj);
                            return Unit.INSTANCE;
                        }

                        public final void a(@NotNull DialogInterface dialog) {
                            Intrinsics.checkNotNullParameter(dialog, "$receiver");
                            WizardActivity.this.finish();
                        }

                        ExitDialogListener() {
                            super(1);
                        }
                    }
                    // The positive button reuses the exit title text as its label and finishes the
                    // activity; the negative button only closes the dialog.
                    builder.positiveListener(R.string.wizardExitTitle, new ExitDialogListener());
                    builder.negative(R.string.wizardExitStay);
                    builder.create().show();
                } else {
                    WizardActivity.this.finish();
                }
            }

            ExitGuard() {
                super(0);
            }
        }
        // The exit action must be set before navigation starts so that leaving from any page goes
        // through ExitGuard.
        this.getWizard().setExitAction(new ExitGuard());
        // The start page is chosen in a posted runnable, after every page above has been added.
        this.getWizard().post(new Runnable() {
            public final void run() {
                Wizard wizard0 = WizardActivity.this.getWizard();
                String s = "welcome";
                // When root was already requested, the welcome, permission and root-test pages are
                // skipped.
                if(UndeleterSettings.instance.isRootRequested()) {
                    s = "root_restore_type";
                }
                wizard0.goToPage(s);
            }
        });
    }

    /**
     * Resets the app database on the IO threads before super.onDestroy, so data cached by the
     * app-list page does not outlive the wizard.
     */
    @Override
    protected void onDestroy() {
        ContextHolder.instance.getThreads().submitToIo(new Function0<Unit>() {
            public final Unit invoke() {
                AppStorage.INSTANCE.getCache().getAppDatabase().reset();
                return Unit.INSTANCE;
            }
        });
        super.onDestroy();
    }

    /**
     * Adds a file-type chooser page under tag that shows the shared items list and runs edit when
     * Next is tapped. The list, its click rules and the Next state are all set up in the show
     * action.
     */
    private final void addStep(final String tag, final Function1<? super Wizard.PageBuilder, Unit> edit) {
        this.getWizard().addStep(new Function1<Wizard.PageBuilder, Unit>() {
            public Unit invoke(Wizard.PageBuilder pb) {
                Wizard.PageBuilder pb1 = pb;
                pb1.setTag(tag);
                // All three chooser pages share the same layout, and they find the list with the
                // activity's findViewById.
                pb1.setViewLayout(R.layout.wizard_file_types);
                pb1.setEnterAction(new Function1<Wizard.PageBuilder, Unit>() {
                    public Unit invoke(Wizard.PageBuilder pb) {
                        Wizard.PageBuilder pb1 = pb;
                        pb1.setPageTitle(R.string.wizardFileTypesTitle);
                        pb1.setPageText(R.string.wizardFileTypesText);
                        pb1.setBackText(R.string.wizardFileTypesBack);
                        pb1.setNextText(R.string.wizardFileTypesNext);
                        return Unit.INSTANCE;
                    }
                });
                pb1.setShowAction(new Function1<Wizard.PageBuilder, Unit>() {
                    public Unit invoke(final Wizard.PageBuilder pb) {
                        pb.setNextText(R.string.wizardStartScan);
                        // Next runs edit, which starts the scan, and then returns false, so the
                        // predicate never approves advancing to another page.
                        pb.setNextPredicate(new Function1<Wizard.PageBuilder, Boolean>() {
                            public Boolean invoke(Wizard.PageBuilder nextBuilder) {
                                edit.invoke(nextBuilder);
                                return false;
                            }
                        });
                        final ListView listView = (ListView) WizardActivity.this.findViewById(R.id.fileTypeList);
                        Context context = pb.getWizard().getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "wizard.context");
                        final ChooserAdapter adapter = new ChooserAdapter(context);
                        // Scans until a checked row is found; found ends true if any row is
                        // checked and false if the list is empty or nothing is checked.
                        boolean found = false;
                        @NotNull Iterator<ChooserItem> iterator = WizardActivity.this.items.iterator();
                        do {
                            if (iterator.hasNext()) {
                                if ( iterator.next().isChecked()) {
                                    found = true;
                                }
                            } else {
                                found = false;
                                break;
                            }
                        } while (!found);
                        // Next can only be tapped while at least one type is checked.
                        pb.setNextEnabled(found);
                        // Rows go into the adapter in buildItems order, so each header comes right
                        // before its types.
                        for (ChooserItem chooserItem : WizardActivity.this.items) {
                            adapter.add(chooserItem);
                        }
                        Intrinsics.checkNotNullExpressionValue(listView, "listView");
                        listView.setAdapter(adapter);
                        // A tap toggles one type, or, on a header, its whole category. After every
                        // change, Next is re-enabled only if some row is still checked.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                final ChooserItem item = adapter.getItem(position);
                                Intrinsics.checkNotNull(item);
                                if (!item.isHeader()) {
                                    // More than five checked types need a confirmation unless premium
                                    if (!WizardActivity.this.getErrorHandler().isPremium() && !item.isChecked()) {
                                        // Counts every checked row in all categories. Example:
                                        // with 6 checked, checking a seventh asks first; with 5
                                        // checked, the sixth is checked at once.
                                        int checkedCount = 0;
                                        for (ChooserItem chooserItem : WizardActivity.this.items) {
                                            if (chooserItem.isChecked()) {
                                                checkedCount++;
                                            }
                                        }
                                        if (checkedCount > 5) {
                                            // Only the confirmation's positive button applies the
                                            // toggle; cancel leaves the row as it was.
                                            WizardActivity.this.confirmThen(new Function0<Unit>() {
                                                public Unit invoke() {
                                                    if (!item.isHeader()) {
                                                        item.setChecked(!item.isChecked());
                                                        listView.invalidateViews();
                                                    }
                                                    boolean found = false;
                                                    for (ChooserItem chooserItem : WizardActivity.this.items) {
                                                        if (chooserItem.isChecked()) {
                                                            found = true;
                                                            break;
                                                        }
                                                    }
                                                    pb.setNextEnabled(found);
                                                    return Unit.INSTANCE;
                                                }
                                            });
                                            return;
                                        }
                                    }
                                    // Unchecking, or checking under the limit, needs no
                                    // confirmation.
                                    if (!item.isHeader()) {
                                        item.setChecked(!item.isChecked());
                                        // invalidateViews redraws the visible rows so the check
                                        // boxes show the new checked values.
                                        listView.invalidateViews();
                                    }
                                    boolean found = false;
                                    for (ChooserItem chooserItem : WizardActivity.this.items) {
                                        if (chooserItem.isChecked()) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    pb.setNextEnabled(found);
                                    return;
                                }
                                // A header checks or unchecks all types of its category
                                final Sequence<ChooserItem> group = SequencesKt.filter(CollectionsKt.asSequence(WizardActivity.this.items),
                                        new Function1<ChooserItem, Boolean>() {
                                            public Boolean invoke(@NotNull ChooserItem it) {
                                                return !it.isHeader() && it.getType().category == item.getCategory();
                                            }
                                        });
                                // Counts the category's types that are still unchecked; this
                                // decides whether a header tap checks or unchecks the group.
                                int uncheckedCount = 0;
                                for (Iterator<ChooserItem> groupIterator = group.iterator(); groupIterator.hasNext();) {
                                    if (!groupIterator.next().isChecked()) {
                                        uncheckedCount++;
                                    }
                                }
                                // With nothing left unchecked, the header tap clears the whole
                                // category.
                                if (uncheckedCount <= 0) {
                                    for (Iterator<ChooserItem> groupIterator = group.iterator(); groupIterator.hasNext();) {
                                        groupIterator.next().setChecked(false);
                                    }
                                    listView.invalidateViews();
                                    boolean found = false;
                                    for (ChooserItem chooserItem : WizardActivity.this.items) {
                                        if (chooserItem.isChecked()) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    pb.setNextEnabled(found);
                                    return;
                                }
                                // Total checked across all categories, used to foresee the count
                                // after checking the group.
                                int checkedCount = 0;
                                for (ChooserItem chooserItem : WizardActivity.this.items) {
                                    if (chooserItem.isChecked()) {
                                        checkedCount++;
                                    }
                                }
                                // Example: with 3 rows checked elsewhere and 4 unchecked in this
                                // category, 3 + 4 = 7 exceeds 5, so a non-premium user sees the
                                // confirmation. With 2 unchecked, 5 passes and the group is
                                // checked at once.
                                if (checkedCount + uncheckedCount <= 5 || WizardActivity.this.getErrorHandler().isPremium()) {
                                    for (Iterator<ChooserItem> groupIterator = group.iterator(); groupIterator.hasNext();) {
                                        groupIterator.next().setChecked(true);
                                    }
                                    listView.invalidateViews();
                                    boolean found = false;
                                    for (ChooserItem chooserItem : WizardActivity.this.items) {
                                        if (chooserItem.isChecked()) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    pb.setNextEnabled(found);
                                    return;
                                }
                                // The confirmation's positive button checks the whole group; group
                                // is a lazy sequence, so it is filtered again over items at that
                                // moment.
                                WizardActivity.this.confirmThen(new Function0<Unit>() {
                                    public Unit invoke() {
                                        for (Iterator<ChooserItem> groupIterator = group.iterator(); groupIterator.hasNext();) {
                                            groupIterator.next().setChecked(true);
                                        }
                                        listView.invalidateViews();
                                        boolean found = false;
                                        for (ChooserItem chooserItem : WizardActivity.this.items) {
                                            if (chooserItem.isChecked()) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        pb.setNextEnabled(found);
                                        return Unit.INSTANCE;
                                    }
                                });
                            }
                        });
                        // Replaces this page's show action with one that only restores the Start
                        // Scan label and re-derives Next from items, keeping the list and listener
                        // set up above.
                        pb.setShowAction(new Function1<Wizard.PageBuilder, Unit>() {
                            public Unit invoke(Wizard.PageBuilder showBuilder) {
                                showBuilder.setNextText(R.string.wizardStartScan);
                                boolean found = false;
                                for (ChooserItem chooserItem : WizardActivity.this.items) {
                                    if (chooserItem.isChecked()) {
                                        found = true;
                                        break;
                                    }
                                }
                                showBuilder.setNextEnabled(found);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Shows a confirmation dialog. Its positive button sets running and then runs block, and
     * cancel does nothing, so block runs only after the user agrees.
     */
    public final void confirmThen(@NotNull final Function0<Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        ContextHolder.instance.getPropertyDelegates();
        Dialogs.ButtonsBuilder builder = new Dialogs.ButtonsBuilder();
        builder.title(2131690018);
        builder.message(2131689575);
        final class ConfirmListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object obj) {
                a((DialogInterface) obj);
                return Unit.INSTANCE;
            }

            public final void a(@NotNull DialogInterface dialog) {
                Intrinsics.checkNotNullParameter(dialog, "$receiver");
                // running is set before block, so the exit guard asks for confirmation even if
                // block throws.
                WizardActivity.this.setRunning(true);
                block.invoke();
            }

            ConfirmListener() {
                super(1);
            }
        }
        builder.positiveListener(2131689835, new ConfirmListener());
        builder.negative(android.R.string.cancel);
        builder.create().show();
    }

    /**
     * Fills items with one header row for each category, followed by the visible types of that
     * category, in the order 1, 4, 2, 32, 8, 16. Each header carries FileType.RAW only as a
     * placeholder type, since the rest of the code reads only its category.
     */
    private void buildItems() {
        // Runs only when items is empty, so repeated calls from the volume pages keep the user's
        // checks.
        if (this.items.isEmpty()) {
            // The trailing 8 with a null marker selects the default for the checked argument, so
            // every row starts unchecked.
            this.items.add(new ChooserItem(true, 1, FileType.RAW, false, 8, null));
            FileType[] categorys = FileType.values();
            for (FileType category : categorys) {
                // Types with visibleInChooser false are left out, so a category can end up with a
                // header and no rows.
                if (category.category == 1 && category.visibleInChooser) {
                    items.add(new ChooserItem(false, category.category, category, false, 8, null));
                }
            }
            this.items.add(new ChooserItem(true, 4, FileType.RAW, false, 8, null));
            categorys = FileType.values();
            for (FileType category : categorys) {
                if (category.category == 4 && category.visibleInChooser) {
                    items.add(new ChooserItem(false, category.category, category, false, 8, null));
                }
            }
            this.items.add(new ChooserItem(true, 2, FileType.RAW, false, 8, null));
            categorys = FileType.values();
            for (FileType category : categorys) {
                if (category.category == 2 && category.visibleInChooser) {
                    items.add(new ChooserItem(false, category.category, category, false, 8, null));
                }
            }
            this.items.add(new ChooserItem(true, 32, FileType.RAW, false, 8, null));
            categorys = FileType.values();
            for (FileType category : categorys) {
                if (category.category == 32 && category.visibleInChooser) {
                    items.add(new ChooserItem(false, category.category, category, false, 8, null));
                }
            }
            this.items.add(new ChooserItem(true, 8, FileType.RAW, false, 8, null));
            categorys = FileType.values();
            for (FileType category : categorys) {
                if (category.category == 8 && category.visibleInChooser) {
                    items.add(new ChooserItem(false, category.category, category, false, 8, null));
                }
            }
            this.items.add(new ChooserItem(true, 16, FileType.RAW, false, 8, null));
            categorys = FileType.values();
            for (FileType category : categorys) {
                if (category.category == 16 && category.visibleInChooser) {
                    items.add(new ChooserItem(false, category.category, category, false, 8, null));
                }
            }
        }
    }

    /**
     * Debug-logs every added view after placing it.
     */
    @Override
    public void addContentView(@Nullable View view, @Nullable ViewGroup.LayoutParams params) {
        // Frame layouts without an id are placed into the content container
        if (view == null || view.getId() != -1 || !(view instanceof FrameLayout)) {
            super.addContentView(view, params);
        } else {
            // The cast is implicit; findViewById returns null if the layout has no container, and
            // addView would then throw.
            ViewGroup container = findViewById(R.id.container);
            container.addView(view, params);
        }
        LogExtensions.logDebugSelf(this, "addContentView: view: " + view, null, 2, null);
    }

    /**
     * Returns the cached array from permissions2, which was computed once for the running API
     * level.
     */
    @Override
    @NotNull
    public String[] getRequiredPermissions() {
        return (String[])this.permissions2.getValue();
    }

    /**
     * Always true, because navigationEnabled is fixed to true in the constructor.
     */
    @Override
    public boolean isAdsReloadRequired() {
        return this.navigationEnabled;
    }

    /**
     * Back moves through the wizard's pages and does not finish the activity directly.
     */
    @Override
    public void onBackPressed() {
        this.getWizard().goBack();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(final Throwable thr) throws T {
        // The cast to T is unchecked, so thr itself is thrown unchanged. The method never returns,
        // which lets the call site be written as a throw statement.
        throw (T)thr;
    }

    /**
     * Row holder for the app list; its three views are looked up on first access and then kept.
     */
    static final class ViewHolder extends ViewHolderBase {
        @NotNull
        private final Lazy icon;
        @NotNull
        private final Lazy title;
        @NotNull
        private final Lazy description;

        @NotNull
        public final ImageView getIcon() {
            return (ImageView)this.icon.getValue();
        }

        @NotNull
        public final TextView getDescription() {
            return (TextView)this.description.getValue();
        }

        @NotNull
        public final TextView getTitle() {
            return (TextView)this.title.getValue();
        }

        public ViewHolder(@NotNull final View root) {
            super(root);
            // NONE mode skips synchronization, since the holder is used only from the UI thread
            // that draws the list. A missing view throws from checkNotNull on first access.
            this.icon = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<ImageView>() {
                @NotNull
                public final ImageView invoke() {
                    View view = root.findViewById(fennevio.apps.undelete.R.id.icon);
                    Intrinsics.checkNotNull(view);
                    return (ImageView)view;
                }
            });
            this.title = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<TextView>() {
                @NotNull
                public final TextView invoke() {
                    View view = root.findViewById(fennevio.apps.undelete.R.id.title);
                    Intrinsics.checkNotNull(view);
                    return (TextView)view;
                }
            });
            this.description = LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<TextView>() {
                @NotNull
                public final TextView invoke() {
                    View view = root.findViewById(R.id.description);
                    Intrinsics.checkNotNull(view);
                    return (TextView)view;
                }
            });
        }
    }

    /**
     * Adapter for the chooser rows. Headers and types use different layouts, so the two view types
     * keep recycled views matched to the right layout.
     */
    static final class ChooserAdapter extends ArrayAdapter<ChooserItem> {
        @Override
        public int getViewTypeCount() {
            // Two view types: 0 for headers and 1 for file types, as getItemViewType returns.
            return 2;
        }

        @Override
        @NotNull
        public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            ChooserItem item = this.getItem(position);
            Intrinsics.checkNotNull(item);
            Intrinsics.checkNotNullExpressionValue(item, "getItem(position)!!");
            ChooserItem chooserItem = item;
            View view = convertView;
            // A recycled convertView already has the right layout, because getItemViewType keeps
            // header and type views in separate pools.
            if (view == null) {
                view = LayoutInflater.from(this.getContext()).inflate(chooserItem.isHeader() ? R.layout.wizard_file_type_header : R.layout.wizard_file_type_item, parent, false);
            }
            // A header shows its category title from getCategoryTitleRes, and a type row shows a
            // check box with the type's chooser name.
            if (chooserItem.isHeader()) {
                TextView textView = view.findViewById(fennevio.apps.undelete.R.id.title);
                textView.setText(FileType.CategoryNames.getCategoryTitleRes(chooserItem.getCategory()));
            } else {
                // The type layout uses the same title id but for a CheckBox; its checked state is
                // copied from the row every time the row is drawn.
                CheckBox checkBox = view.findViewById(fennevio.apps.undelete.R.id.title);
                Intrinsics.checkNotNullExpressionValue(checkBox, "it");
                checkBox.setText(" " + chooserItem.getType().getChooserName());
                checkBox.setChecked(chooserItem.isChecked());
            }
            Intrinsics.checkNotNullExpressionValue(view, "view");
            return view;
        }

        /**
         * The view type is derived only from isHeader, matching the layout choice in getView.
         */
        @Override
        public int getItemViewType(int position) {
            ChooserItem item = this.getItem(position);
            Intrinsics.checkNotNull(item);
            int viewType = item.isHeader() ? 0 : 1;
            return viewType;
        }

        public ChooserAdapter(@NotNull Context ctx) {
            super(ctx, 0);
        }
    }

    /**
     * One row of the type chooser: either a category header or a selectable file type, with a
     * checked flag that click handlers change in place.
     */
    protected final static class ChooserItem {
        private final int category;
        private final boolean isHeader;
        @NotNull
        private final FileType type;
        /**
         * The only mutable field; the other fields are fixed when the row is made.
         */
        private boolean checked;

        public final boolean isHeader() {
            return this.isHeader;
        }

        @NotNull
        public final FileType getType() {
            return this.type;
        }

        public ChooserItem(boolean isHeader1, int category1, @NotNull FileType type1, boolean checked1) {
            Intrinsics.checkNotNullParameter(type1, "type");
            this.isHeader = isHeader1;
            this.category = category1;
            this.type = type1;
            this.checked = checked1;
        }

        /**
         * When bit 8 of bits is set, checked becomes false whatever was passed; the marker
         * argument is ignored.
         */
        public ChooserItem(boolean isHeader1, int category1, FileType type1, boolean checked1, int bits, DefaultConstructorMarker bitVal) {
            this(isHeader1, category1, type1, (bits & 8) != 0 ? false : checked1);
        }

        public final int getCategory() {
            return this.category;
        }

        public final boolean isChecked() {
            return this.checked;
        }

        public final void setChecked(boolean checked1) {
            this.checked = checked1;
        }
    }

    /**
     * Adapter for the default apps on the app-data page; it shows each app's icon, label and
     * description.
     */
    protected final static class AppListAdapter extends ArrayAdapter<AppDataApplication> {
        public AppListAdapter(@NotNull Context ctx) {
            super(ctx, R.layout.wizard_app_list_item);
        }

        @Override
        @NotNull
        public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            AppDataApplication entry = (AppDataApplication)this.getItem(position);
            Intrinsics.checkNotNull(entry);
            Intrinsics.checkNotNullExpressionValue(entry, "getItem(position)!!");
            AppDataApplication entry1 = entry;
            View view = convertView;
            // A new row view is inflated and wrapped in a ViewHolder; recycled views reuse the
            // holder made for them.
            if (view == null) {
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.wizard_app_list_item, parent, false);
                Intrinsics.checkNotNull(view);
                view = new WizardActivity.ViewHolder(view).rootView;
                Intrinsics.checkNotNullExpressionValue(view, "ViewHolder(\n          La\u2026       )!!\n        ).root");
            }
            // Relies on getHolder returning the ViewHolder created for this row view, which is
            // then cast back.
            ViewHolderBase holder = ViewHolderBase.getHolder(view);
            Intrinsics.checkNotNullExpressionValue(holder, "ExViewHolder.obtain(view)");
            ViewHolder appListItemHolder = (ViewHolder)holder;
            appListItemHolder.getIcon().setImageDrawable(entry1.getIcon());
            appListItemHolder.getTitle().setText(entry1.getLabel());
            appListItemHolder.getDescription().setText(entry1.getDescription());
            return view;
        }
    }

    public final static class Companion {
        private Companion() {
            super();
        }

        /**
         * Public route to the private constructor; the marker argument is not used.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
