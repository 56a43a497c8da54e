/*
 * Static helpers build alert, progress and single-choice dialogs on the activity last registered
 * through setActivity, which is held weakly. The builder overloads fill up to three buttons in
 * positive, negative, neutral order, and all of them share one click listener.
 * createDialogWithView and attachButtons record each dialog's custom view in a static map so the
 * button callback can hand that view back, and drop the entry on the first click or when the view
 * detaches. CompatAlertDialog forwards show, cancel and dismiss callbacks once per show cycle and
 * builds its content once, on first show.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.context.AppContext;
import tiny.lib.log.TinyLogger;
import tiny.lib.misc.utils.AppPreferences;
import tiny.lib.misc.utils.ResourceIdResolver;

public class DialogUtils {
    /**
     * Captured once when the class loads; getStringOrNull resolves ids against it, not against the
     * registered activity.
     */
    protected static Context appContext = AppContext.getContext();

    /**
     * Weak so holding it does not keep an activity alive; getActivity yields null before any
     * setActivity call and after the activity is collected, and the builders pass that result
     * straight to their constructors.
     */
    protected static Reference<Activity> activityRef;
    public static Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Each call replaces the previous reference, so dialogs built afterwards attach to the most
     * recently registered activity.
     */
    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Cached id of the app_name string; 0 also means not yet resolved, so a lookup that yields 0
     * is repeated on every call.
     */
    private static int appNameResId;
    protected static int getAppNameResId() {
        return appNameResId != 0 ? appNameResId :
                (appNameResId = AppPreferences.resolveResourceId(AppContext.getContext(), "string", "app_name"));
    }

    /**
     * An id of 0 means no text, so callers pass 0 to leave a title, message or button label unset.
     */
    @Nullable
    protected static String getStringOrNull(int itemRes) {
        return itemRes == 0 ? null : appContext.getString(itemRes);
    }

    /**
     * Bare dialog with no buttons; createDialogWithView adds the view and buttons afterwards
     * through attachButtons.
     */
    @NonNull
    protected static AlertDialog createDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title).setMessage(message).setCancelable(cancelable);
        return builder.create();
    }

    /**
     * The int overloads treat each vararg as a string resource id, which the builder resolves when
     * it sets the button.
     */
    @NonNull
    public static AlertDialog createAlertDialog(String title, String message, boolean cancelable,
                                                @Nullable DialogInterface.OnClickListener listener,
                                                @NonNull int... buttonTexts) {
        return createBuilder(title, message, cancelable, listener, buttonTexts).create();
    }

    @NonNull
    public static AlertDialog createAlertDialog(String title, String message, boolean cancelable,
                                                @Nullable DialogInterface.OnClickListener listener,
                                                @NonNull String... buttonTexts) {
        return createBuilder(title, message, cancelable, listener, buttonTexts).create();
    }

    /**
     * Buttons are filled by position: first label positive, second negative, third neutral, and
     * any further labels are ignored. For example two labels give a positive and a negative
     * button, and a click on the second reaches the shared listener with which set to
     * DialogInterface.BUTTON_NEGATIVE.
     */
    @NonNull
    public static AlertDialog.Builder createBuilder(String title, String message, boolean cancelable,
                                                @Nullable DialogInterface.OnClickListener listener,

                                                @NonNull int... buttonTexts) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(message)
                .setCancelable(cancelable);

        if (buttonTexts.length > 0) {
            builder.setPositiveButton(buttonTexts[0], listener);
        }
        if (buttonTexts.length > 1) {
            builder.setNegativeButton(buttonTexts[1], listener);
        }
        if (buttonTexts.length > 2) {
            builder.setNeutralButton(buttonTexts[2], listener);
        }
        return builder;
    }


    /**
     * Same slot mapping as the int overload, with literal labels.
     */
    @NonNull
    public static AlertDialog.Builder createBuilder(String title, String message, boolean cancelable,
                @Nullable DialogInterface.OnClickListener listener,
                @NonNull String... buttonTexts) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(message)
                .setCancelable(cancelable);

        if (buttonTexts.length > 0) {
            builder.setPositiveButton(buttonTexts[0], listener);
        }
        if (buttonTexts.length > 1) {
            builder.setNegativeButton(buttonTexts[1], listener);
        }
        if (buttonTexts.length > 2) {
            builder.setNeutralButton(buttonTexts[2], listener);
        }
        return builder;
    }


    /**
     * Registers itself as the platform show, cancel and dismiss listener and keeps the caller's
     * listeners in its own fields, so each callback reaches the caller at most once per show cycle
     * even if the platform reports it more than once.
     */
    public static class CompatAlertDialog extends AlertDialog implements DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
        /**
         * Chosen once per process by the static block; the two-argument constructor uses
         * themeIdDefault for true and themeIdFallback for false.
         */
        public static int themeIdDefault;
        public static int themeIdFallback;
        /**
         * Looked up by name at class load; the pre-Honeycomb branch below uses it for both theme
         * slots.
         */
        public static int alertThemeId = ResourceIdResolver.getResourceId(
                "com.android.internal.R.style.Theme_Dialog_Alert");
        /**
         * Per-cycle guards: onShow sets showHandled and clears the other two, while onCancel and
         * onDismiss set their own flag and clear showHandled.
         */
        private boolean showHandled;
        private boolean dismissHandled;
        private boolean cancelHandled;
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private OnShowListener showListener;

        /**
         * Set on the first show so createContentView and onSetup run once per instance, however
         * often the dialog is shown.
         */
        private boolean initialized;

        public CompatAlertDialog(Context context) {
            this(context, true);
        }

        static {
            // API 14 and up get the device-default dark and light themes, API 11 to 13 the Holo
            // pair, and older releases the internal alert theme for both.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) //14
            {
                themeIdDefault = THEME_DEVICE_DEFAULT_DARK;
                themeIdFallback = THEME_DEVICE_DEFAULT_LIGHT;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) //11
            {
                themeIdDefault = THEME_HOLO_DARK;
                themeIdFallback = THEME_HOLO_LIGHT;
            } else //before Honeycomb
            {
                themeIdDefault = themeIdFallback = 0;
                try {
                    //use the internal alert theme resolved above for both
                    themeIdDefault = themeIdFallback = alertThemeId;
                } catch (Exception E) {
                    TinyLogger.error("Can't resolve android internal ids", E);
                }
            }
        }

        public CompatAlertDialog(Context context, boolean ownawm) {
            // The context is resolved before super runs so the dialog gets an Activity whenever
            // one is available; initListeners repeats the resolution to pick the owner activity.
            super(resolveContext(context),
                    ownawm ? themeIdDefault : themeIdFallback);
            initListeners(resolveContext(context));
        }

        /**
         * Activity contexts pass through. Other contexts are replaced by the registered activity
         * while one is registered; otherwise ContextHolder's context is used.
         */
        @Nullable
        private static Context resolveContext(Context context) {
            return context instanceof Activity ? context :
                    (getActivity() != null ? getActivity() :
                            AppContext.getContext());
        }

        private void initListeners(Context context) {
            // The super setters are called directly because the overrides below only store the
            // caller's listener; going through them would never register this dialog with the
            // platform.
            super.setOnCancelListener(this);
            super.setOnDismissListener(this);
            super.setOnShowListener(this);

            // An owner is set only when resolution produced an Activity, not when it fell back to
            // the app context.
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
        }

        /**
         * Sends the button's clicks to this dialog's onClick, which subclasses can override to
         * handle them.
         */
        public void setButtonWithListener(int whichButton, CharSequence text) {
            setButton(whichButton, text, this);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ;
        }


        @Override
        public void onCancel(DialogInterface dialog) {
            // A second cancel in the same show cycle is swallowed; clearing showHandled lets the
            // next show be forwarded.
            if (cancelHandled) {
                return;
            }
            cancelHandled = true;
            showHandled = false;
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dismissHandled) {
                return;
            }
            dismissHandled = true;
            showHandled = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Example cycle: show forwards once and clears both other flags, a cancel and then a
            // dismiss each forward once, a repeated dismiss is ignored, and the next show starts
            // over.
            if (showHandled) {
                return;
            }
            showHandled = true;
            dismissHandled = false;
            cancelHandled = false;
            if (showListener != null) {
                showListener.onShow(dialog);
            }
        }


        /**
         * Only stores the listener; the platform keeps calling this dialog, which forwards through
         * the guards above.
         */
        @Override
        public void setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
        }


        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
        }


        @Override
        public void setOnShowListener(OnShowListener listener) {
            showListener = listener;
        }


        /**
         * Hook run once, on the first show, after any view from createContentView has been set.
         */
        protected void onSetup() {
        }

        /**
         * Subclasses return custom content here, built with getContext(); null leaves the dialog
         * without a custom view.
         */
        protected @Nullable
        View createContentView(@NonNull Context context) {
            return null;
        }

        @Override
        public void setView(View view) {

            super.setView(view);
        }

        @Override
        public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {

            super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        }

        @Override
        public void show() {
            // Content is built before super.show so the view is in place when the window first
            // appears; later shows go straight to super.show.
            if (!initialized) {
                initialized = true;
                View view = createContentView(getContext());
                if (view != null) {
                    setView(view);
                }
                onSetup();
            }
            super.show();
        }

    }

    @NonNull
    public static ProgressDialog createProgressDialog(String title, String message, boolean horizontal, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // Horizontal gives a determinate bar, otherwise an indeterminate spinner.
        progressDialog.setProgressStyle(horizontal ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(!horizontal);
        return progressDialog;
    }


    /**
     * The one listener receives item taps, with which set to the item index, and button clicks,
     * with which set to a BUTTON_ constant. A null buttonTexts adds no buttons; labels beyond
     * three are ignored.
     */
    @NonNull
    public static AlertDialog createSingleChoiceDialog(String title, String message, CharSequence[] items, int selected, boolean cancelable,
                                                       @Nullable DialogInterface.OnClickListener listener,
                                                       @Nullable String... buttonTexts) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(message)
                .setSingleChoiceItems(items, selected, listener)
                .setCancelable(cancelable);

        if (buttonTexts != null) {
            if (buttonTexts.length > 0) {
                builder.setPositiveButton(buttonTexts[0], listener);
            }
            if (buttonTexts.length > 1) {
                builder.setNegativeButton(buttonTexts[1], listener);
            }
            if (buttonTexts.length > 2) {
                builder.setNeutralButton(buttonTexts[2], listener);
            }
        }

        return builder.create();
    }



    public interface OnDialogButtonListener {
        /**
         * customView is the view attachButtons registered for the dialog, or null if its entry was
         * already removed.
         */
        void onButtonClick(@NonNull DialogInterface dialog, int which, View customView);
    }

    /**
     * Resolves title and message ids through getStringOrNull, so 0 leaves either unset, and passes
     * the boolean on as the cancelable flag of the int-button overload.
     */
    @NonNull
    public static AlertDialog createAlertDialog(int titleRes, int messageRes, boolean horizontal, @Nullable DialogInterface.OnClickListener listener, int... buttonTexts) {
        return createAlertDialog(getStringOrNull(titleRes), getStringOrNull(messageRes), horizontal, listener, buttonTexts);
    }

    @NonNull
    public static AlertDialog createDialogWithView(String title, String message, boolean cancelable, View view,
                                                   @Nullable OnDialogButtonListener clickListener,
                                                   int... buttonTexts) {
        AlertDialog alertDialog = DialogUtils.createDialog(title, message, cancelable);
        attachButtons(alertDialog, view, clickListener, buttonTexts);
        return alertDialog;
    }

    @NonNull
    public static AlertDialog attachButtons(@NonNull AlertDialog alertDialog, View view, @Nullable OnDialogButtonListener clickListener, @NonNull int... buttonTexts) {
        // Shared by all three buttons; it reads the view before removing the entry so the callback
        // still receives it.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                // The entry is removed on the first click. A dialog closed without a button click
                // drops its entry when its view leaves the window.
                View customView = dialogViews.get(dialog);
                dialogViews.remove(dialog);

                if (clickListener != null) {
                    clickListener.onButtonClick(dialog, which, customView);
                }
            }
        };

        alertDialog.setView(view);

        // Labels go through getStringOrNull, so an id of 0 gives a button with a null label.
        if (buttonTexts.length > 0) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getStringOrNull(buttonTexts[0]), listener);
        }
        if (buttonTexts.length > 1) {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getStringOrNull(buttonTexts[1]), listener);
        }
        if (buttonTexts.length > 2) {
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getStringOrNull(buttonTexts[2]), listener);
        }

        // The dialog is registered even with a null view; attaching the same dialog again replaces
        // its earlier view.
        dialogViews.put(alertDialog, view);
        if (view != null) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Removes the entry only if it still maps to this view, so the detach of a
                    // view replaced by a later attachButtons call does not drop the newer entry.
                    if (dialogViews.get(alertDialog) == v) {
                        dialogViews.remove(alertDialog);
                    }
                }
            });
        }
        return alertDialog;
    }

    @NonNull
    public static AlertDialog createDialogWithView(String title, View view, @Nullable OnDialogButtonListener clickListener,
                                                   int... buttonTexts) {
        // Uses the app name as the title and the title argument as the message, always cancelable.
        return createDialogWithView(getStringOrNull(getAppNameResId()), title, true, view, clickListener, buttonTexts);
    }


    /**
     * Strong static map holding each dialog and its view until one of its buttons is clicked or
     * its view leaves the window.
     */
    @NonNull
    private static HashMap<DialogInterface, View> dialogViews = new HashMap<>();



}
