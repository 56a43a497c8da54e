// Part of the device stand-in for tests: no second Android runtime can start here, so the one
// process-start step of the root service client runs the runner's main on a thread of this
// process instead of through su and app_process.
package fennevio.apps.undelete.device;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import app.context.AppContext;
import tiny.lib.root.RtServiceRunner;
import tiny.lib.root.ServiceStub;

@Implements(ServiceStub.class)
public class ShadowServiceStub {
    @RealObject
    private ServiceStub<?> real;

    @Implementation
    protected int startProcess() throws Exception {
        Method m = ServiceStub.class.getDeclaredMethod("getServiceClass");
        m.setAccessible(true);
        String runner = ((Class<?>) m.invoke(real)).getName();
        Thread thread = new Thread(() -> {
            try {
                RtServiceRunner.main(new String[] {runner, AppContext.getPackageName()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "root-process");
        thread.setDaemon(true);
        thread.start();
        return 0;
    }
}
