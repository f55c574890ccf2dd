package view.compat;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tasks.CompletionCallback;

/**
 * Holds a copy-on-write list of pending runnables, a map of entries by key and a completion
 * callback. cancel removes the entries stored under a null element and null key, and when a map
 * entry is found it detaches that entry's target from its owner and clears the target. It then
 * runs the completion callback whether or not anything was removed.
 */
public final class PendingTasks {
    public final CopyOnWriteArrayList pendingRunnables = new CopyOnWriteArrayList();
    public final HashMap tasksByKey = new HashMap();
    public final CompletionCallback onComplete;

    public PendingTasks(CompletionCallback onComplete) {
        this.onComplete = onComplete;
    }

    public final void cancel() {
        this.pendingRunnables.remove(null);
        PendingEntry pendingRunnable = (PendingEntry) this.tasksByKey.remove(null);
        if (pendingRunnable != null) {
            pendingRunnable.owner.detach(pendingRunnable.target);
            // Clearing the target after detaching means the entry no longer holds a reference to
            // it.
            pendingRunnable.target = null;
        }
        this.onComplete.run();
    }
}
