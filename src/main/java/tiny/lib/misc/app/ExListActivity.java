/*
 * List activity base that gives each instance an id kept across state saves and registers it in
 * ActivityRegistry while alive. It passes itself to DialogUtils on create and on each resume.
 * After content is set, it injects annotated views and mirrors title changes into the bound action
 * bar. It also tracks paused and destroyed state and offers null-tolerant shortcuts for reading
 * the launch intent. onCreate settles the id, then registers, then runs the platform create, the
 * onBeforeApplyContent hook and the content layout injection, in that order.
 */
package tiny.lib.misc.app;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import app.init.annotations.BindView;
import app.init.annotations.BindViewType;
import app.init.widget.ActionBarCompat;
import tiny.lib.misc.app.delegates.ViewInjector;

/**
 * Класс списка-активити с дополнительным функционалом
 */
public abstract class ExListActivity extends ListActivity implements View.OnClickListener, ActivityInstanceProvider {

    /**
     * -1 means no id has been assigned yet. onCreate replaces any negative value with a fresh id,
     * and onSaveInstanceState stores it under "__exInstId__" so a recreated activity keeps the
     * same id.
     */
    protected int activityInstanceId = -1;
    private boolean isDestroyed;

    /**
     * Starts true because the activity is not yet resumed. onResume clears it and onPause sets it
     * again.
     */
    private boolean isPaused = true;

    /**
     * Filled by ViewInjector when it processes BindView annotations. It stays null until then,
     * which is why setTitle checks it.
     */
    @BindView(value = BindViewType.ExActionBar)
    protected ActionBarCompat actionBar;

    @BindView(value = BindViewType.ContentView)
    protected View contentView;

    @Deprecated
    @NonNull
    public <T extends View> T findViewByIdEx(int id) {
        return findViewById(id);
    }

    /**
     * Unregisters before the platform finish, so the registry drops this activity as soon as
     * finishing is requested, not at destruction.
     */
    @Override
    public void finish() {
        ActivityRegistry.unregister(this);
        super.finish();
    }

    /**
     * This and the following intent accessors each check getIntent() for null first. When there is
     * no intent they return null for objects and arrays, the caller's default for primitives, 0
     * for getFlags and false for the has-checks.
     */
    @Nullable
    public String getAction() {
        return getIntent() != null ? getIntent().getAction() : null;
    }

    @Override
    public int getActivityInstanceId() {
        return activityInstanceId;
    }

    @Nullable
    public boolean[] getBooleanArrayExtra(String name) {
        return getIntent() != null ? getIntent().getBooleanArrayExtra(name) : null;
    }

    public boolean getBooleanExtra(String name, boolean defaultValue) {
        return getIntent() != null ? getIntent().getBooleanExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public Bundle getBundleExtra(String name) {
        return getIntent() != null ? getIntent().getBundleExtra(name) : null;
    }

    @Nullable
    public byte[] getByteArrayExtra(String name) {
        return getIntent() != null ? getIntent().getByteArrayExtra(name) : null;
    }

    public byte getByteExtra(String name, byte defaultValue) {
        return getIntent() != null ? getIntent().getByteExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public Set<String> getCategories() {
        return getIntent() != null ? getIntent().getCategories() : null;
    }

    @Nullable
    public char[] getCharArrayExtra(String name) {
        return getIntent() != null ? getIntent().getCharArrayExtra(name) : null;
    }

    public char getCharExtra(String name, char defaultValue) {
        return getIntent() != null ? getIntent().getCharExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public CharSequence getCharSequenceExtra(String name) {
        return getIntent() != null ? getIntent().getCharSequenceExtra(name) : null;
    }

    @Nullable
    public Uri getData() {
        return getIntent() != null ? getIntent().getData() : null;
    }

    @Nullable
    public String getDataString() {
        return getIntent() != null ? getIntent().getDataString() : null;
    }

    @Nullable
    public double[] getDoubleArrayExtra(String name) {
        return getIntent() != null ? getIntent().getDoubleArrayExtra(name) : null;
    }

    public double getDoubleExtra(String name, double defaultValue) {
        return getIntent() != null ? getIntent().getDoubleExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public Bundle getExtras() {
        return getIntent() != null ? getIntent().getExtras() : null;
    }

    public int getFlags() {
        return getIntent() != null ? getIntent().getFlags() : 0;
    }

    @Nullable
    public float[] getFloatArrayExtra(String name) {
        return getIntent() != null ? getIntent().getFloatArrayExtra(name) : null;
    }

    public float getFloatExtra(String name, float defaultValue) {
        return getIntent() != null ? getIntent().getFloatExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public int[] getIntArrayExtra(String name) {
        return getIntent() != null ? getIntent().getIntArrayExtra(name) : null;
    }

    public int getIntExtra(String name, int defaultValue) {
        return getIntent() != null ? getIntent().getIntExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        return getIntent() != null ? getIntent().getIntegerArrayListExtra(name) : null;
    }

    @Nullable
    public long[] getLongArrayExtra(String name) {
        return getIntent() != null ? getIntent().getLongArrayExtra(name) : null;
    }

    public long getLongExtra(String name, long defaultValue) {
        return getIntent() != null ? getIntent().getLongExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public String getPackage() {
        return getIntent() != null ? getIntent().getPackage() : null;
    }

    @Nullable
    public Parcelable[] getParcelableArrayExtra(String name) {
        return getIntent() != null ? getIntent().getParcelableArrayExtra(name) : null;
    }

    @Nullable
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        return getIntent() != null ? getIntent().<T>getParcelableArrayListExtra(name) : null;
    }

    @Nullable
    public <T extends Parcelable> T getParcelableExtra(String name) {
        return getIntent() != null ? getIntent().<T>getParcelableExtra(name) : null;
    }

    @Nullable
    public Serializable getSerializableExtra(String name) {
        return getIntent() != null ? getIntent().getSerializableExtra(name) : null;
    }

    @Nullable
    public short[] getShortArrayExtra(String name) {
        return getIntent() != null ? getIntent().getShortArrayExtra(name) : null;
    }

    public short getShortExtra(String name, short defaultValue) {
        return getIntent() != null ? getIntent().getShortExtra(name, defaultValue) : defaultValue;
    }

    @Nullable
    public String[] getStringArrayExtra(String name) {
        return getIntent() != null ? getIntent().getStringArrayExtra(name) : null;
    }

    @Nullable
    public ArrayList<String> getStringArrayListExtra(String name) {
        return getIntent() != null ? getIntent().getStringArrayListExtra(name) : null;
    }

    @Nullable
    public String getStringExtra(String name) {
        return getIntent() != null ? getIntent().getStringExtra(name) : null;
    }

    public boolean hasCategory(String category) {
        return getIntent() != null ? getIntent().hasCategory(category) : false;
    }

    public boolean hasExtra(String name) {
        return getIntent() != null ? getIntent().hasExtra(name) : false;
    }

    /**
     * Overrides the platform method with a field that onDestroy sets before calling super, so it
     * reports true from the start of destruction onward.
     */
    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Empty on purpose; subclasses that act on clicks override it.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // A recreated activity reads back its old id. If the key is missing, getInt returns -1,
        // and the check below treats that like a first launch.
        if (savedInstanceState != null) {
            activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
        }

        // Example: on first launch savedInstanceState is null, so the id is still -1 and a new one
        // comes from ViewInjector.nextId(). A restored id of 5 is kept as is.
        if (activityInstanceId < 0) {
            activityInstanceId = ViewInjector.nextId();
        }

        // Runs after the id is settled, so the registry is handed an activity whose
        // getActivityInstanceId already returns its final value.
        ActivityRegistry.register(this);

        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so DialogUtils receives whichever of these activities
        // was created or resumed most recently.
        DialogUtils.setActivity(this);
        // Hook for subclasses to prepare before ViewInjector applies the content layout on the
        // next line.
        onBeforeApplyContent(savedInstanceState);

        ViewInjector.applyContentLayout(this);
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
        DialogUtils.setActivity(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so this key is added to the same bundle that onCreate reads on
        // recreation.
        outState.putInt("__exInstId__", activityInstanceId);
    }

    /**
     * @param viewId the R.id of the View to return
     * @return the view with the specified ID or <code>null</code> if the ID is invalid
     * @see #findViewByIdEx(int)
     */
    @Nullable
    public <T extends View> T findViewByIdEx(@Nullable View parentView, int viewId) {
        // A null parent short-circuits to null instead of throwing.
        if (parentView == null) {
            return null;
        }

        return (T) parentView.findViewById(viewId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Each setContentView variant sets the content first and then injects annotated views for
        // this activity, passing ExListActivity.class to the injector. Subclasses can skip
        // injection by clearing applyBindViewAnnotations before setting content.
        if (applyBindViewAnnotations) {
            ViewInjector.injectViews(this, null, ExListActivity.class);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        if (applyBindViewAnnotations) {
            ViewInjector.injectViews(this, null, ExListActivity.class);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        if (applyBindViewAnnotations) {
            ViewInjector.injectViews(this, null, ExListActivity.class);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // The platform title is always set. The action bar copy only happens once injection has
        // bound actionBar.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Удобный метод изменения видимости, для замены проверок видимости
     *
     * @param visible the visibility state
     */
    public void setVisibility(@NonNull View view, boolean visible) {
        // false maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Read by each setContentView override. It defaults to true, so injection runs unless a
     * subclass turns it off first.
     */
    protected boolean applyBindViewAnnotations = true;
}
