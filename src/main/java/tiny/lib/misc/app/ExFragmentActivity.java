/*
 * Base FragmentActivity that gives each instance an integer id kept across recreation, registers
 * itself with ActivityRegistry, and points DialogUtils at itself on create and on every resume. In
 * onCreate the id is restored or drawn from ViewInjector, the subclass hook onBeforeApplyContent
 * runs, and then ViewInjector applies the content layout. Every setContentView overload afterwards
 * runs view injection so the @BindView fields get filled. Lifecycle callbacks keep isPaused and
 * isDestroyed flags, and the intent accessors forward to getIntent(), returning null, false, 0 or
 * the caller's default when there is no intent.
 */
package tiny.lib.misc.app;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import app.init.annotations.BindView;
import app.init.annotations.BindViewType;
import app.init.widget.ActionBarCompat;
import tiny.lib.misc.app.delegates.ViewInjector;

public abstract class ExFragmentActivity extends FragmentActivity implements View.OnClickListener, ActivityInstanceProvider {

	@BindView(BindViewType.ContentView)
	protected View contentView;
	/**
	 * setTitle checks this for null, because injection may leave it unset.
	 */
	@BindView(BindViewType.ExActionBar)
	protected ActionBarCompat actionBar;

    /**
     * -1 marks an id not yet assigned; onCreate replaces any negative value, and
     * onSaveInstanceState stores it under "__exInstId__" so a recreated activity keeps the same
     * id.
     */
    protected int activityInstanceId = -1;
    
    /**
     * Starts true, so before the first onResume the activity reports itself paused; onResume
     * clears it and onPause sets it again.
     */
    private boolean isPaused = true;
    /**
     * Set at the start of onDestroy and never cleared; the isDestroyed override returns this flag
     * instead of the platform's state.
     */
    private boolean isDestroyed;

	@Deprecated
	public <T extends View> T findViewByIdEx(int id) {
		return (T)findViewById(id);
	}

	@Override
	public void finish() {
		// Unregisters before super.finish, so the registry drops this activity as soon as
		// finishing begins.
		ActivityRegistry.unregister(this);
		super.finish();
    }
    
    @Nullable
    public String getAction() {
        // Each accessor below follows this pattern: when getIntent() is null it returns null, or
        // the given default for primitive extras, instead of throwing.
        return getIntent() !=null?getIntent().getAction():null;
    }
    
    @Override
    public int getActivityInstanceId() {
        return activityInstanceId;
    }
    
    @Nullable
    public boolean[] getBooleanArrayExtra(String name) {
        return getIntent() !=null?getIntent().getBooleanArrayExtra(name):null;
    }

    public boolean getBooleanExtra(String name, boolean defaultValue) {
        return getIntent() !=null?getIntent().getBooleanExtra(name, defaultValue):defaultValue;
    }
    
    @Nullable
    public Bundle getBundleExtra(String name) {
        return getIntent() !=null?getIntent().getBundleExtra(name):null;
    }

    @Nullable
    public byte[] getByteArrayExtra(String name) {
        return getIntent() !=null?getIntent().getByteArrayExtra(name):null;
    }

    public byte getByteExtra(String name, byte defaultValue) {
        return getIntent() !=null?getIntent().getByteExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public Set<String> getCategories() {
        return getIntent() !=null?getIntent().getCategories():null;
    }

    @Nullable
    public char[] getCharArrayExtra(String name) {
        return getIntent() !=null?getIntent().getCharArrayExtra(name):null;
    }

    public char getCharExtra(String name, char defaultValue) {
        return getIntent() !=null?getIntent().getCharExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public CharSequence getCharSequenceExtra(String name) {
        return getIntent() !=null?getIntent().getCharSequenceExtra(name):null;
    }

    @Nullable
    public Uri getData() {
        return getIntent() !=null?getIntent().getData():null;
    }

    @Nullable
    public String getDataString() {
        return getIntent() !=null?getIntent().getDataString():null;
    }

    @Nullable
    public double[] getDoubleArrayExtra(String name) {
        return getIntent() !=null?getIntent().getDoubleArrayExtra(name):null;
    }

    public double getDoubleExtra(String name, double defaultValue) {
        return getIntent() !=null?getIntent().getDoubleExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public Bundle getExtras() {
        return getIntent() !=null?getIntent().getExtras():null;
    }

    public int getFlags() {
        // With no intent the flags read as 0, the same as an intent with no flags set.
        return getIntent() !=null?getIntent().getFlags():0;
    }

    @Nullable
    public float[]  getFloatArrayExtra(String name) {
        return getIntent() !=null?getIntent().getFloatArrayExtra(name):null;
    }

    public float getFloatExtra(String name, float defaultValue) {
        return getIntent() !=null?getIntent().getFloatExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public int[]  getIntArrayExtra(String name) {
        return getIntent() !=null?getIntent().getIntArrayExtra(name):null;
    }

    public int getIntExtra(String name, int defaultValue) {
        return getIntent() !=null?getIntent().getIntExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        return getIntent() !=null?getIntent().getIntegerArrayListExtra(name):null;
    }

    @Nullable
    public long[]  getLongArrayExtra(String name) {
        return getIntent() !=null?getIntent().getLongArrayExtra(name):null;
    }

    public long getLongExtra(String name, long defaultValue) {
        return getIntent()!=null?getIntent().getLongExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public String getPackage() {
        return getIntent()!=null?getIntent().getPackage():null;
    }

    @Nullable
    public Parcelable[] getParcelableArrayExtra(String name) {
        return getIntent()!=null?getIntent().getParcelableArrayExtra(name):null;
    }

    @Nullable
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        return getIntent()!=null?getIntent().getParcelableArrayListExtra(name):null;
    }

    @Nullable
    public <T extends Parcelable> T getParcelableExtra(String name) {
        return getIntent()!=null?getIntent().getParcelableExtra(name):null;
    }

    @Nullable
    public Serializable getSerializableExtra(String name) {
        return getIntent()!=null?getIntent().getSerializableExtra(name):null;
    }

    @Nullable
    public short[] getShortArrayExtra(String name) {
        return getIntent()!=null?getIntent().getShortArrayExtra(name):null;
    }

    public short getShortExtra(String name, short defaultValue) {
        return getIntent()!=null?getIntent().getShortExtra(name, defaultValue):defaultValue;
    }

    @Nullable
    public String[] getStringArrayExtra(String name) {
        return getIntent()!=null?getIntent().getStringArrayExtra(name):null;
    }

    @Nullable
    public ArrayList<String> getStringArrayListExtra(String name) {
        return getIntent()!=null?getIntent().getStringArrayListExtra(name):null;
    }

    @Nullable
    public String getStringExtra(String name) {
        return getIntent()!=null?getIntent().getStringExtra(name):null;
    }

    public boolean hasCategory(String category) {
        // No intent means no categories and no extras, so this check and hasExtra return false.
        return getIntent()!=null?getIntent().hasCategory(category):false;
    }

    public boolean hasExtra(String name) {
        return getIntent()!=null?getIntent().hasExtra(name):false;
    }
    
    @Override
    public boolean isDestroyed() {
        // The flag turns true before super.onDestroy runs, so code reached during the parent's
        // teardown already sees the activity as destroyed.
        return isDestroyed;
    }
    
    public boolean isPaused() {
        return isPaused;
    }
    
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A restored state carries the id saved by onSaveInstanceState; a missing key falls back
        // to -1.
        if (savedInstanceState != null)
            activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
        
        // A fresh launch, or a saved state without the key, leaves -1 here, so a new id is drawn;
        // a restored id such as 7 is kept and no new id is taken.
        if (activityInstanceId < 0)
            activityInstanceId = ViewInjector.nextId();
        
        // Registration comes before super.onCreate, so the activity is already in ActivityRegistry
        // while the parent's creation runs, including any fragments it restores.
        ActivityRegistry.register(this);
		super.onCreate(savedInstanceState);
		// DialogUtils gets this activity here and again in onResume, so it follows whichever
		// activity was created or resumed last.
		DialogUtils.setActivity(this);
        // Subclasses get this hook after the parent's onCreate but before the content layout is
        // applied, for work such as reading extras first.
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
        isPaused = false;
		super.onResume();
		DialogUtils.setActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Written after super, into the same bundle the platform hands back to onCreate on
        // recreation.
        outState.putInt("__exInstId__", activityInstanceId);
	}

    /**
     * Empty by default; an override needs no call to super.
     */
    protected void onBeforeApplyContent(Bundle savedInstanceState) {
        
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView overload runs injection right after the platform installs the
		// views, so @BindView fields such as contentView and actionBar are looked up in the new
		// hierarchy.
		ViewInjector.injectViews(this, null, ExActivity.class);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}


	public void setVisibility(View view, boolean visible) {
		// false maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space; a
		// null view throws NullPointerException.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByIdEx(@Nullable View parentView, int id) {
		// A null parent yields null rather than a lookup in the activity; the unchecked cast means
		// a wrong target type only fails with ClassCastException where the caller assigns the
		// result.
		if (parentView != null) {
			return (T) parentView.findViewById(id);
		} else
			return null;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ViewInjector.injectViews(this, null, ExActivity.class);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		ViewInjector.injectViews(this, null, ExActivity.class);
	}
}
