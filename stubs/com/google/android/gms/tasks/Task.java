package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task, here always complete: a result or a failure.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Throws the failure when it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        // Other failures come out here as IllegalStateException; Google Play services throws
        // RuntimeExecutionException instead.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }
}
