/*
 * A Handler that can hold back messages while paused and replay them on resume. While paused,
 * dispatchMessage stores a copy of each arriving message instead of handling it. resume puts the
 * copies back at the front of the looper queue in their original order. While disabled is true,
 * every message is dropped.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PausableHandler extends Handler {
    @NonNull
    private Queue<Message> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * volatile, so a pause from another thread is seen by dispatch on the looper thread.
     */
    private volatile boolean paused;
    private boolean disabled;

    @NonNull
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            resume();
        }
    };

    public PausableHandler() {
    }

    public PausableHandler(@NonNull Looper looper) {
        super(looper);
    }

    public PausableHandler(@NonNull Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void pause() {
        // Cancels a pending posted resume, so this pause is not undone by a resume scheduled
        // earlier.
        removeCallbacks(resumeRunnable);
        paused = true;
    }

    public void resume() {
        removeCallbacks(resumeRunnable);

        paused = false;

        // Held messages are drained into a stack, so the newest is on top.
        Deque<Message> held = new ArrayDeque<>();
        while (!pendingMessages.isEmpty()) {
            held.push(pendingMessages.poll());
        }
        while (!held.isEmpty()) {
            // Each held message goes to the front in turn, newest first, so they dispatch in
            // the order they were posted: held A then B dispatch as A, B.
            sendMessageAtFrontOfQueue(held.pop());
        }
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        if (disabled) {
            return;
        }

        if (msg.getCallback() != resumeRunnable && paused) {
            // The message is copied because the looper recycles the original once dispatch
            // returns.
            pendingMessages.add(Message.obtain(msg));
            return;
        }

        super.dispatchMessage(msg);
    }
}
