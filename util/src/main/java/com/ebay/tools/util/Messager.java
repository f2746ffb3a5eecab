/*
 * Builds messages with a factory, defaulting to Message.FACTORY, and funnels every kind through
 * message(Message). When no delegate is given, the delegate is this object, and doMessage prints
 * each message to a system stream; otherwise messages go only to the delegate. Debug output
 * depends on isDebugging, and the safe-call variants hand work to SafeCalls.
 */
package com.ebay.tools.util;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.concurrent.Callable;

/**
 * An error handler that renders its messages to System streams.
 * 
 */
public class Messager implements IMessager {
    protected final Message.Factory factory;
    private final IErrorHandler delegate;
    private final boolean isDebugging;
    
    public Messager() {
	this(null, null, false);
    }
    
    public Messager(Message.Factory factory) {
	this(factory, null, false);
    }
    
    public Messager(Message.Factory factory, IErrorHandler delegate, boolean isDebugging) {
	super();
	this.factory = factory == null ? Message.FACTORY : factory;
	// A null delegate means this object prints its own messages; the identity test in
	// message(Message) relies on that.
	this.delegate = delegate == null ? this : delegate;
	this.isDebugging = isDebugging;
    }

    public Messager(IErrorHandler delegate) {
	this(null, delegate, false);
    }

    @Override
    public final void abort(String message, Throwable thrown) {
	message(factory.abort(message, thrown));
    }

    @Override
    public final void debug(String message) {
	// Debug messages are dropped unless isDebugging was set at construction; the formatting
	// variant also skips formatting then.
	if (isDebugging) {
	    message(factory.debug(message));
	}
    }

    @Override
    public final void debug(final String format, final Object... args) {
	if (isDebugging) {
	    // The second argument is the abnormal result given to SafeCalls.call, used as the debug
	    // text when formatting does not succeed.
	    String message = this.safeCall(new Callable<String>() {
		@Override
		public String call() {
		    return MessageFormat.format(format, args);
		}
	    }, "Error formatting " + format);
	    message(factory.debug(message));
	}
    }

    @Override
    public final void error(String message, Throwable thrown) {
	message(factory.error(message, thrown));
    }

    @Override
    public final void error(Throwable thrown) {
	message(factory.error(thrown));
    }

    @Override
    public final void info(String message) {
	message(factory.info(message));
    }

    @Override
    public final Message lastSafeCallMessage() {
	throw new UnsupportedOperationException();
    }

    @Override
    public final void message(Message.Kind kind, String message, Throwable thrown, Object... objs) {
	message(factory.message(kind, message, thrown, objs));
    }

    @Override
    public final void message(Message message) {
	// The identity test stops the call from looping back into itself when the delegate is this;
	// otherwise only the delegate sees the message and nothing is printed here.
	if (this == delegate) {
	    doMessage(message);
	} else {
	    delegate.message(message);
	}
    }

    @Override
    public final boolean safeCall(Callable<?> call) {
	return SafeCalls.callOk(call, null, this.delegate);
    }

    @Override
    public final <E> E safeCall(Callable<E> call, E abnormalResult) {
	return SafeCalls.call(call, abnormalResult, this);
    }

    @Override
    public boolean safeCall(Runnable run) {
	return SafeCalls.callOk(run, null, this.delegate);
    }
    
    @Override
    public final void warning(String message) {
	message(factory.warning(message));	
    }
    
    protected void doMessage(Message message) {
	if (message != null) {
	    PrintStream out = System.out;
	    // Kinds ordered after WARNING (ERROR, ALERT, ABORT) go to stderr; WARNING and all earlier
	    // kinds go to stdout.
	    if (message.kind.compareTo(Message.Kind.WARNING) > 0) {
		out = System.err;
	    }
	    out.println(message);
	}
	return;
    }

}
