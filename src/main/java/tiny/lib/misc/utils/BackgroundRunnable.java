/*
 * A runnable base whose subclasses can hand extra work to InstanceFactory.post.
 */
package tiny.lib.misc.utils;

import app.init.InstanceFactory;

public abstract class BackgroundRunnable implements Runnable {
    protected void runAsync(Runnable what) {
        InstanceFactory.post(what);
    }
}
