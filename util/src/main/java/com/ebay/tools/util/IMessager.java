/*
 * Adds to the error handler a shorthand for each message kind, a general message method taking
 * kind, text, throwable and extra objects, and safeCall forms for a Callable or a Runnable. Most
 * safeCall forms return a boolean; the generic one returns a value of the callable's own type.
 */
package com.ebay.tools.util;

import java.util.concurrent.Callable;

/**
 * An error handler with shorthand methods for each message kind and for safe calls.
 */
public interface IMessager extends IErrorHandler {
    public void abort(String message, Throwable thrown);

    public void debug(String message);

    public void debug(String format, Object... args);

    public void error(Throwable thrown);

    public void info(String message);

    public Message lastSafeCallMessage();

    public void message(Message.Kind kind, String message, Throwable thrown, Object... objs);

    public boolean safeCall(Callable<?> call);

    /**
     * abnormalResult has the same type E as the result, so it can be returned in the result's
     * place.
     */
    public <E> E safeCall(Callable<E> call, E abnormalResult);

    public boolean safeCall(Runnable run);

    public void warning(String message);
}
