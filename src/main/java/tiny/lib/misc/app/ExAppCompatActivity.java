package tiny.lib.misc.app;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import app.init.annotations.BindView;
import app.init.annotations.BindViewType;
import tiny.lib.misc.app.delegates.ViewInjector;

/**
 * AppCompatActivity with annotation-driven view binding, activity instance
 * tracking and null-safe Intent accessors.
 *
 * <p>Features:
 * <ul>
 *   <li>Annotation-driven view binding via {@link app.init.annotations.BindView}</li>
 *   <li>Click listener hook via {@link ExAppCompatActivity#onClick(View)}</li>
 *   <li>Activity instance id kept across saved instance state</li>
 * </ul>
 */
public abstract class ExAppCompatActivity extends AppCompatActivity implements View.OnClickListener,
        ActivityInstanceProvider {
    /** Activity instance ID, kept across saved instance state. */
    protected int activityInstanceId = -1;
    
    /** Whether to auto-apply {@link app.init.annotations.BindView} annotations. */
    protected boolean applyBindViewAnnotations = true;

    /**
     * Kept by this class and returned by isDestroyed() instead of the platform's answer; it is set
     * in onDestroy and never cleared.
     */
    private boolean isDestroyed;
    /**
     * Starts true, so the activity counts as paused from creation until its first onResume.
     */
    private boolean isPaused = true;

    /** The automatically bound content view, if annotated. */
    @BindView(BindViewType.ContentView)
    protected View contentView;

    /**
     * Finds a view by its ID (type-safe wrapper).
     *
     * @param id View resource ID.
     * @param <T> Expected view type.
     * @return The view, or {@code null}.
     * @deprecated Use {@link #findViewById(int)} in subclasses.
     */
    @Deprecated
    public <T extends View> T findViewByIdEx(int id) {
        // The result type is inferred from the assignment target, so a view of another type fails
        // with ClassCastException at the caller.
        return findViewById(id);
    }

    @Override
    public void finish() {
        // Unregistration happens only here, before the platform finishes the activity. onDestroy
        // does not unregister.
        ActivityRegistry.unregister(this);
        super.finish();
    }

    /**
     * Returns the action from the launching intent.
     *
     * @return The action, or {@code null}.
     */
    @Nullable
    public String getAction() {
        // Every Intent accessor below returns null, false, 0 or the caller's default when there is
        // no Intent, instead of throwing.
        return getIntent() != null ? getIntent().getAction() : null;
    }

    /**
     * Returns the activity instance ID.
     * {@inheritDoc}
     */
    @Override
    public int getActivityInstanceId() {
        return activityInstanceId;
    }

    @Nullable
    public boolean[] getBooleanArrayExtra(String key) {
        return getIntent() != null ? getIntent().getBooleanArrayExtra(key) : null;
    }

    public boolean getBooleanExtra(String key, boolean defValue) {
        return getIntent() != null ? getIntent().getBooleanExtra(key, defValue) : defValue;
    }

    @Nullable
    public Bundle getBundleExtra(String key) {
        return getIntent() != null ? getIntent().getBundleExtra(key) : null;
    }

    @Nullable
    public byte[] getByteArrayExtra(String key) {
        return getIntent() != null ? getIntent().getByteArrayExtra(key) : null;
    }

    public byte getByteExtra(String key, byte defValue) {
        return getIntent() != null ? getIntent().getByteExtra(key, defValue) : defValue;
    }

    @Nullable
    public Set<String> getCategories() {
        return getIntent() != null ? getIntent().getCategories() : null;
    }

    @Nullable
    public char[] getCharArrayExtra(String key) {
        return getIntent() != null ? getIntent().getCharArrayExtra(key) : null;
    }

    public char getCharExtra(String key, char defValue) {
        return getIntent() != null ? getIntent().getCharExtra(key, defValue) : defValue;
    }

    @Nullable
    public CharSequence getCharSequenceExtra(String key) {
        return getIntent() != null ? getIntent().getCharSequenceExtra(key) : null;
    }

    @Nullable
    public String getDataString() {
        return getIntent() != null ? getIntent().getDataString() : null;
    }

    @Nullable
    public Uri getDataUri() {
        return getIntent() != null ? getIntent().getData() : null;
    }

    @Nullable
    public double[] getDoubleArrayExtra(String key) {
        return getIntent() != null ? getIntent().getDoubleArrayExtra(key) : null;
    }

    public double getDoubleExtra(String key, double defValue) {
        return getIntent() != null ? getIntent().getDoubleExtra(key, defValue) : defValue;
    }

    @Nullable
    public Bundle getExtras() {
        return getIntent() != null ? getIntent().getExtras() : null;
    }

    public int getFlags() {
        // With no Intent this returns 0, which reads as no flags set.
        return getIntent() != null ? getIntent().getFlags() : 0;
    }

    @Nullable
    public float[] getFloatArrayExtra(String key) {
        return getIntent() != null ? getIntent().getFloatArrayExtra(key) : null;
    }

    public float getFloatExtra(String key, float defValue) {
        return getIntent() != null ? getIntent().getFloatExtra(key, defValue) : defValue;
    }

    @Nullable
    public int[] getIntArrayExtra(String key) {
        return getIntent() != null ? getIntent().getIntArrayExtra(key) : null;
    }

    public int getIntExtra(String key, int defValue) {
        return getIntent() != null ? getIntent().getIntExtra(key, defValue) : defValue;
    }

    @Nullable
    public ArrayList<Integer> getIntegerArrayListExtra(String key) {
        return getIntent() != null ? getIntent().getIntegerArrayListExtra(key) : null;
    }

    @Nullable
    public long[] getLongArrayExtra(String key) {
        return getIntent() != null ? getIntent().getLongArrayExtra(key) : null;
    }

    public long getLongExtra(String key, long defValue) {
        return getIntent() != null ? getIntent().getLongExtra(key, defValue) : defValue;
    }

    @Nullable
    public String getPackage() {
        return getIntent() != null ? getIntent().getPackage() : null;
    }

    @Nullable
    public Parcelable[] getParcelableArrayExtra(String key) {
        return getIntent() != null ? getIntent().getParcelableArrayExtra(key) : null;
    }

    @Nullable
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String key) {
        return getIntent() != null ? getIntent().getParcelableArrayListExtra(key) : null;
    }

    @Nullable
    public <T extends Parcelable> T getParcelableExtra(String key) {
        // The element type is not checked here, so a mismatch surfaces only where the caller uses
        // the result.
        return getIntent() != null ? getIntent().getParcelableExtra(key) : null;
    }

    @Nullable
    public Serializable getSerializableExtra(String key) {
        return getIntent() != null ? getIntent().getSerializableExtra(key) : null;
    }

    @Nullable
    public short[] getShortArrayExtra(String key) {
        return getIntent() != null ? getIntent().getShortArrayExtra(key) : null;
    }

    public short getShortExtra(String key, short defValue) {
        return getIntent() != null ? getIntent().getShortExtra(key, defValue) : defValue;
    }

    @Nullable
    public String[] getStringArrayExtra(String key) {
        return getIntent() != null ? getIntent().getStringArrayExtra(key) : null;
    }

    @Nullable
    public ArrayList<String> getStringArrayListExtra(String key) {
        return getIntent() != null ? getIntent().getStringArrayListExtra(key) : null;
    }

    @Nullable
    public String getStringExtra(String key) {
        return getIntent() != null ? getIntent().getStringExtra(key) : null;
    }

    public boolean hasCategory(String category) {
        return getIntent() != null && getIntent().hasCategory(category);
    }

    /**
     * Checks whether the Intent contains an extra with the specified key.
     *
     * @param key Extra key.
     * @return {@code true} if the extra exists.
     * @see android.content.Intent#hasExtra(String)
     */
    public boolean hasExtra(String key) {
        return getIntent() != null && getIntent().hasExtra(key);
    }

    /**
     * Returns whether this Activity has been destroyed.
     *
     * @return {@code true} if destroyed.
     */
    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Returns whether this Activity is currently in the paused state.
     *
     * @return {@code true} if paused.
     */
    public boolean isPaused() {
        return isPaused;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is restored from the key written in onSaveInstanceState, and -1 means none was
        // stored. The two key strings must stay identical, or every recreation gets a new id.
        if (savedInstanceState != null) {
            activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
        }
        // A new id is drawn only when none was restored, so a recreated activity keeps the id it
        // had before.
        if (activityInstanceId < 0) {
            activityInstanceId = ViewInjector.nextId();
        }
        // Registration happens after the id is settled and before super.onCreate runs.
        ActivityRegistry.register(this);
        super.onCreate(savedInstanceState);
        DialogUtils.setActivity(this);
        // Subclasses can still change applyBindViewAnnotations here. The setContentView overloads
        // read it each time they are called.
        onBeforeApplyContent(savedInstanceState);
        ViewInjector.applyContentLayout(this);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so isDestroyed() is already true for any code run from the
        // superclass teardown.
        isDestroyed = true;
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Set before super.onPause, so isPaused() is already true while the pause is dispatched.
        isPaused = true;
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Cleared before super.onResume, so isPaused() is already false while the resume is
        // dispatched.
        isPaused = false;
        super.onResume();
        // Hand this Activity to the dialog helper again on every resume
        DialogUtils.setActivity(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the superclass has filled outState, under the same key that onCreate
        // reads.
        outState.putInt("__exInstId__", activityInstanceId);
    }

    /**
     * Hook called before the content layout is applied.
     */
    protected void onBeforeApplyContent(Bundle savedInstanceState) {

    }

    /**
     * This default does nothing; subclasses override it when they register the activity as a click
     * listener.
     */
    @Override
    public void onClick(View v) {

    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (applyBindViewAnnotations) {
            // Binding runs after the superclass has installed the hierarchy, so the bound views
            // exist. All three overloads behave the same way.
            ViewInjector.injectViews(this, null, ExAppCompatActivity.class);
        }
    }

    /**
     * API method to set the visibility of a view
     *
     * @param view    view to update
     * @param visible {@code true} for VISIBLE, {@code false} for GONE
     */
    public void setVisibility(View view, boolean visible) {
        // false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds a view by its ID within a root container view.
     *
     * @param onView Root view to search in.
     * @param id     View resource ID.
     * @param <T>    Expected view type.
     * @return The view, or {@code null}.
     */
    public <T extends View> T findViewByIdEx(@Nullable View onView, int id) {
        // A null root gives null instead of throwing.
        if (onView == null) {
            return null;
        }
        return onView.findViewById(id);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (applyBindViewAnnotations) {
            ViewInjector.injectViews(this, null, ExAppCompatActivity.class);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (applyBindViewAnnotations) {
            ViewInjector.injectViews(this, null, ExAppCompatActivity.class);
        }
    }
}
