// Stand-in for Google Play services' Tasks (the real library is not served here).
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {

    private Tasks() {
    }

    /** A task that is already complete with the given result. */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<T>();
        task.setResult(result);
        return task;
    }

    /** A task that has already failed with the given exception. */
    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<T>();
        task.setException(e);
        return task;
    }

    /** Blocks until the task completes; its failure comes out as ExecutionException. */
    public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.waitFor(unit.toMillis(timeout))) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
