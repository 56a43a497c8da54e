/*
 * Base Activity that keeps one instance id across recreation by saving it in the instance state.
 * It registers itself with ActivityRegistry in onCreate and unregisters in finish, and it points
 * DialogUtils at itself on create and resume. It tracks its own paused and destroyed flags and,
 * after each setContentView, fills @BindView fields through ViewInjector. Most of its members are
 * Intent getters that return null, false, 0 or the given default when no intent is present.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.init.widget.ActionBarCompat;
import app.init.annotations.BindView;
import app.init.annotations.BindViewType;
import tiny.lib.misc.app.delegates.ViewInjector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public abstract class ExActivity extends Activity implements View.OnClickListener, ActivityInstanceProvider {

	/**
	 * setTitle checks this for null before use, since it is filled only by view injection.
	 */
	@BindView(BindViewType.ExActionBar)
	protected ActionBarCompat actionBar;
	/*
	 * Variables to hold common objects.
	 */
	@BindView(BindViewType.ContentView)
	protected View contentView;
	/**
	 * -1 means no id yet; onCreate replaces any negative value with ViewInjector.nextId().
	 */
	protected int activityInstanceId = -1;
	/**
	 * A subclass can set this to false before setContentView to skip field injection.
	 */
	protected boolean applyBindViewAnnotations = true;
	/**
	 * isPaused starts as true, so the activity reads as paused until its first onResume.
	 */
	private boolean isPaused = true, isDestroyed;

	@Deprecated
	@NonNull
	public <T extends View> T findViewByIdEx(int id) {
		return findViewById(id);
	}

	@Override
	public void finish() {
		// Unregistration happens only here, on an explicit finish(); onDestroy does not touch the
		// registry.
		ActivityRegistry.unregister(this);
		super.finish();
	}

	@Nullable
	public String getAction() {
		// This and the Intent wrappers below give a fallback value instead of calling into a null
		// intent.
		return getIntent() != null ? getIntent().getAction() : null;
	}

	@Override
	public int getActivityInstanceId() {
		return activityInstanceId;
	}

	@Nullable
	public boolean[] getBooleanArrayExtra(String key) {
		return getIntent() != null ? getIntent().getBooleanArrayExtra(key) : null;
	}

	public boolean getBooleanExtra(String key, boolean defaultValue) {
		return getIntent() != null ? getIntent().getBooleanExtra(key, defaultValue) : defaultValue;
	}

	@Nullable
	public Bundle getBundleExtra(String key) {
		return getIntent() != null ? getIntent().getBundleExtra(key) : null;
	}

	@Nullable
	public byte[] getByteArrayExtra(String key) {
		return getIntent() != null ? getIntent().getByteArrayExtra(key) : null;
	}

	public byte getByteExtra(String key, byte defaultValue) {
		return getIntent() != null ? getIntent().getByteExtra(key, defaultValue) : defaultValue;
	}

	@Nullable
	public Set<String> getCategories() {
		return getIntent() != null ? getIntent().getCategories() : null;
	}

	@Nullable
	public char[] getCharArrayExtra(String key) {
		return getIntent() != null ? getIntent().getCharArrayExtra(key) : null;
	}

	public char getCharExtra(String key, char defaultValue) {
		return getIntent() != null ? getIntent().getCharExtra(key, defaultValue) : defaultValue;
	}

	@Nullable
	public CharSequence getCharSequenceExtra(String key) {
		return getIntent() != null ? getIntent().getCharSequenceExtra(key) : null;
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
	public double[] getDoubleArrayExtra(String key) {
		return getIntent() != null ? getIntent().getDoubleArrayExtra(key) : null;
	}

	public double getDoubleExtra(String key, double defaultValue) {
		return getIntent() != null ? getIntent().getDoubleExtra(key, defaultValue) : defaultValue;
	}

	@Nullable
	public Bundle getExtras() {
		return getIntent() != null ? getIntent().getExtras() : null;
	}

	public int getFlags() {
		return getIntent() != null ? getIntent().getFlags() : 0;
	}

	@Nullable
	public float[] getFloatArrayExtra(String key) {
		return getIntent() != null ? getIntent().getFloatArrayExtra(key) : null;
	}

	public float getFloatExtra(String key, float defaultValue) {
		return getIntent() != null ? getIntent().getFloatExtra(key, defaultValue) : defaultValue;
	}

	@Nullable
	public int[] getIntArrayExtra(String key) {
		return getIntent() != null ? getIntent().getIntArrayExtra(key) : null;
	}

	public int getIntExtra(String key, int defaultValue) {
		return getIntent() != null ? getIntent().getIntExtra(key, defaultValue) : defaultValue;
	}

	@Nullable
	public ArrayList<Integer> getIntegerArrayListExtra(String key) {
		return getIntent() != null ? getIntent().getIntegerArrayListExtra(key) : null;
	}

	@Nullable
	public long[] getLongArrayExtra(String key) {
		return getIntent() != null ? getIntent().getLongArrayExtra(key) : null;
	}

	public long getLongExtra(String key, long defaultValue) {
		return getIntent() != null ? getIntent().getLongExtra(key, defaultValue) : defaultValue;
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

	public short getShortExtra(String key, short defaultValue) {
		return getIntent() != null ? getIntent().getShortExtra(key, defaultValue) : defaultValue;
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

	public boolean hasExtra(String key) {
		return getIntent() != null && getIntent().hasExtra(key);
	}

	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	public boolean isPaused() {
		return isPaused;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		// The saved id is restored before registering, so the registry sees the same id the
		// previous instance had.
		if (savedInstanceState != null) {
			activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
		}

		if (activityInstanceId < 0) {
			activityInstanceId = ViewInjector.nextId();
		}

		ActivityRegistry.register(this);

		super.onCreate(savedInstanceState);

		// onResume sets this again, so DialogUtils points at whichever activity resumed last.
		DialogUtils.setActivity(this);

		// The hook runs after super.onCreate and before ViewInjector.applyContentLayout, which
		// makes it the last point to change fields such as applyBindViewAnnotations.
		onBeforeApplyContent(savedInstanceState);

		ViewInjector.applyContentLayout(this);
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
		this.isPaused = false;
		super.onResume();

		DialogUtils.setActivity(this);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate, or every recreation gets a new id.
		outState.putInt("__exInstId__", activityInstanceId);
	}

	protected void onBeforeApplyContent(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		// Empty body
	}

	@Override
	public void setContentView(int layoutResID) {


		// Injection has to follow super.setContentView so the views it looks up already exist;
		// ExActivity.class is passed as the class argument to injectViews.
		super.setContentView(layoutResID);
		if (applyBindViewAnnotations) {
			ViewInjector.injectViews(this, null, ExActivity.class);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// Copies the title onto the injected action bar when one was bound.
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public void setVisibility(@NonNull View view, boolean value) {
		view.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	@Nullable
	public <T extends View> T findViewByIdEx(@Nullable View parent, int id) {
		// Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, and
		// a null parent gives null.
		return parent == null ? null : (T) parent.findViewById(id);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Same injection step as setContentView(int), so every content path binds the annotated
		// fields.
		if (applyBindViewAnnotations) {
			ViewInjector.injectViews(this, null, ExActivity.class);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		if (applyBindViewAnnotations) {
			ViewInjector.injectViews(this, null, ExActivity.class);
		}
	}
}
