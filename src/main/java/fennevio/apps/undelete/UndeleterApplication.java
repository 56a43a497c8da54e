package fennevio.apps.undelete;

import app.init.BaseApplication;
import app.registry.AppHolder;
import fennevio.apps.undelete.injection.AppModule;
import tiny.lib.log.TinyLogger;
import tiny.lib.sync.DropboxManager;

/**
 * The app's process: sets up the logger with its crash reports, the base libraries and the
 * registry every screen resolves its services from, and the Dropbox client's name.
 */
public class UndeleterApplication extends BaseApplication {

	@Override
	protected void onInit() {
		super.onInit();
		TinyLogger.initWithClass(this, null);
	}

	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		AppHolder.getRegistry().install(new AppModule(this));
		// Dropbox clients name the app; its app key is the vendor's and is not had (sign-in is a stand-in).
		DropboxManager.setCredentials(getPackageName(), null);
	}
}
