/*
 * Checks the life cycle of a job started by a JobFragment that is attached to a JobActivity: the
 * states it passes through and the order of its pause, resume and finish callbacks. The start
 * callback blocks on a latch, which keeps the job running while the test posts the pause and
 * resume scan actions on the EventBus. The job's state is read after each callback is seen, and
 * counting down the latch lets the job finish.
 */
package fennevio.apps.undelete.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennevio.apps.undelete.util.UndeleteService;
import kotlin.Unit;
import tiny.lib.misc.utils.EventBus;

@RunWith(RobolectricTestRunner.class)
public class JobTest {

    /**
     * Subclass so the test can reach attachFragment through attach.
     */
    public static class Host extends JobActivity {
        void attach(JobFragment fragment) {
            attachFragment(fragment);
        }
    }

    /**
     * A concrete subclass the test can instantiate; it adds nothing.
     */
    public static class Jobs extends JobFragment {
    }

    /**
     * Polls up to 800 times at 25 ms, about 20 seconds, draining the main looper each round, and
     * fails if the condition is still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A job runs Pending, Running, Paused, Running, Finished, with the pause and resume events of the notification. */
    @Test
    public void jobRunsThroughItsStates() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Jobs jobs = new Jobs();
        host.attach(jobs);
        shadowOf(Looper.getMainLooper()).idle();

        // Synchronized lists, because the start callback blocks on a thread other than the test's
        // while the test keeps reading and adding to them.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        List<TaskState> states = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch release = new CountDownLatch(1);
        // A one-element array lets the lambda hand the job out to the test, since locals captured
        // by a lambda must be effectively final.
        JobFragment.Job[] started = new JobFragment.Job[1];
        jobs.startJob(job -> {
            started[0] = job;
            // The state when the setup lambda runs, expected to be Pending.
            states.add(job.getState());
            job.setOnStart(() -> {
                states.add(job.getState());
                try {
                    // Blocks the start callback, keeping the job Running, until the test counts
                    // the latch down; the 10-second timeout bounds the wait.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Unit.INSTANCE;
            });
            job.setOnPause(() -> {
                calls.add("pause");
                return Unit.INSTANCE;
            });
            job.setOnResume(() -> {
                calls.add("resume");
                return Unit.INSTANCE;
            });
            job.setOnFinish(() -> {
                calls.add("finish");
                states.add(job.getState());
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        // Two states means the start callback has run: Pending from setup, then Running from
        // onStart.
        await(() -> states.size() == 2);

        EventBus.postEvent(UndeleteService.Companion.getPauseScanAction());
        await(() -> calls.contains("pause"));
        // Read once the pause callback has run, expected to be Paused.
        states.add(started[0].getState());
        EventBus.postEvent(UndeleteService.Companion.getResumeScanAction());
        await(() -> calls.contains("resume"));
        states.add(started[0].getState());

        // Lets onStart return, after which the job finishes and onFinish records Finished.
        release.countDown();
        await(() -> calls.contains("finish"));
        // The five states are, in order: the setup read, the start read, the reads after pause and
        // after resume, and the one onFinish took.
        assertEquals(Arrays.asList(TaskState.Pending, TaskState.Running, TaskState.Paused, TaskState.Running, TaskState.Finished), states);
        assertEquals(Arrays.asList("pause", "resume", "finish"), calls);
    }
}
