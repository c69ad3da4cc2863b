// Stand-in for Google Play services' Task (the real library is not served here).
package com.google.android.gms.tasks;

/** The outcome of an operation: a result or an exception once complete. */
public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    synchronized void setResult(T value) {
        result = value;
        complete = true;
        notifyAll();
    }

    synchronized void setException(Exception e) {
        exception = e;
        complete = true;
        notifyAll();
    }

    /** Waits up to millis for completion; returns whether it completed. */
    synchronized boolean waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!complete) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Throws IllegalStateException before completion, and wraps the failure if it failed. */
    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }
}
