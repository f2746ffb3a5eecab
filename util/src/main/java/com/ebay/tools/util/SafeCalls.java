package com.ebay.tools.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 *
 * Helpers for making calls which, rather than throw an exception, handle the exception processing themselves.
 *
 */
public class SafeCalls {

	/**
	 * Named nulls so call sites read as "no message" and "no handler".
	 */
	private static final String NO_MESSAGE = null;

	private static final IErrorHandler NO_MESSAGER = null;

	/**
	 * Invoke a method, swallowing all non-fatal exceptions and errors, passing them to a sink owned by the caller.
	 *
	 * @param callable Object which expresses a single method. May be null. Note that declared exceptions are not required;
	 * A general exception handler is used.
	 * @param sink IErrorHandler instance which will recieve Throwable instances of each covered error. May be null.
	 * @return the (possibly null) value as known by the callable, or null if the callable is null or failed.
	 */
	public static <T> T call(Callable<T> callable, IErrorHandler sink) {
		return call(callable, NO_MESSAGE, null, sink);
	}

	/**
	 * Call a callable. Handle Exceptions and non-fatal Errors by placing them into a Result
	 * @param callable a Callable function
	 * @return a Result that contains both a possible copy of the thrown Throwable, or
	 * possible a return value.
	 * @param <T> Type of the return value
	 */
	public static <T> Util.Result<T, Throwable> call(Callable<T> callable) {
		// A one-element array lets the anonymous handler record the failure. If several reports
		// arrive, the last one wins.
		final Throwable[] sink = new Throwable[1];
        // The handler records the failure so it can be returned in the Result.
        T result = call(callable, new IErrorHandler() {
        	@Override
			public void error(String message, Throwable cause) {
        		sink[0] = cause;
        	}
        	@Override
			public void message(Message message) {
        		// Only messages whose kind reports isInvalid() count as failures. A message
        		// without a Throwable is wrapped in an Error carrying its text.
        		if (message == null || ! message.kind.isInvalid()) {
        			return;
        		} else if (message.thrown == null) {
        			sink[0] = new Error(message.message);
        		} else {
        			sink[0] = message.thrown;
        		}
        	}
        });
        // The failure is the first constructor argument. After a failure, the value is null.
        return new Util.Result<T, Throwable>(sink[0], result);

	}

	/**
	 * Invoke a method, swallowing all exceptions and non-fatal errors, passing them to a sink owned by the caller.
	 * ThreadDeath, VirtualMachineError and LinkageError are rethrown.
	 *
	 * @param callable Object which expresses a single method. May be null.
	 * @param message String describing the error. May be null.
	 * @param nullResult value to be returned if the callable is null or fails.
	 * @param sink IErrorHandler instance which will recieve Throwable instances of each covered error. May be null.
	 * @return the value returned by the callable, or nullResult.
	 */
    public static <T> T call(Callable<T> callable, String message, T nullResult, IErrorHandler sink) {
		// nullResult is returned both for a null callable and for a failure. Only the handler
		// tells these apart.
		T result = nullResult;

		if (callable == null) {

		} else {
			try {
				result = callable.call();
			} catch (Exception e) {
				if (sink != null) {
					sink.error(message, e);
				}

			} catch (ThreadDeath e) {
				throw e;

			} catch (Error e) {
				// OutOfMemoryError, StackOverflowError and linkage failures propagate. Other
				// Errors, such as AssertionError, are reported and swallowed.
				if (e instanceof VirtualMachineError) {
					throw e;
				} else if (e instanceof LinkageError) {
					throw e;
				}

				if (sink != null) {
					sink.error(message, e);
				}
			}
		}
		return result;
	}

	/**
	 * Invoke a method, swallowing all exceptions and non-fatal errors, passing them to a sink owned by the caller.
	 *
	 * @param callable Object which expresses a single method. May be null.
	 * @param nullResult value to be returned if the callable is null or fails.
	 * @param sink IErrorHandler instance which will recieve Throwable instances of each covered error. May be null.
	 * @return the value returned by the callable, or nullResult.
	 */
	public static <T> T call(Callable<T> callable, T nullResult, IErrorHandler sink) {
		return call(callable, null, nullResult, sink);
	}

    /**
     * Succeeds even if the callable returns null, since the value is discarded. An exception
     * thrown by sink.error itself propagates.
     */
    public static boolean callOk(Callable<?> callable, String message, IErrorHandler sink) {
		if (callable == null) {
			return false;
		}
		try {
			callable.call();
		} catch (Exception e) {
			if (sink != null) {
				sink.error(message, e);
			}
			return false;
		} catch (ThreadDeath e) {
			throw e;

		} catch (Error e) {
			if (e instanceof VirtualMachineError) {
				throw e;
			} else if (e instanceof LinkageError) {
				throw e;
			}
			if (sink != null) {
				sink.error(message, e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Invoke a runnable, discarding exceptions and non-fatal errors.
	 * @param runnable Runnable which will be "run". May be null.
	 * @return true if the call returned without an Exception.
	 */
	public static boolean callOk(Runnable runnable) {
		return callOk(runnable, NO_MESSAGE, NO_MESSAGER);
	}

	public static boolean callOk(Runnable run, String message, IErrorHandler sink) {
		if (run == null) {
			return false;
		}
		// Executors.callable wraps the Runnable to return null, so Runnable failures take the same
		// path as Callable ones.
		return callOk(Executors.callable(run), message, sink);
	}

	/**
	 * Invoke the callable, discarding exceptions and non-fatal errors.
	 *
	 * @param callable Object to be invoked. May be null.
	 * @return possibly null value returned by the method invocation. Null if a failure was caught, or if the Callable
	 * is null.
	 * @param <T> return value type
	 */
	public static <T> T quietCall(Callable<T> callable) {
		return call(callable, NO_MESSAGE, null, NO_MESSAGER);
	}

	/**
	 * Close the stream, discarding any failure.
	 *
	 * @param inStream InputStream to be closed. May be null.
	 */
	public static void quietClose(final InputStream inStream) {
		if (inStream == null) {
			return;
		}
		// No handler is given, so a close failure is dropped along with its message text.
		call(new Callable<Object>() {
			@Override
			public Object call() throws IOException {
				inStream.close();
				return null;
			}
		}, "Closing InputStream", null, NO_MESSAGER);
	}

	/**
	 * Close the stream, discarding any failure.
	 *
	 * @param out OuputStream to be closed. May be null.
	 */
	public static void quietClose(final OutputStream out) {
		if (out == null) {
			return;
		}
		call(new Callable<Object>() {
			@Override
			public Object call() throws IOException {
				out.close();
				return null;
			}
		}, "Closing OutputStream", null, NO_MESSAGER);
	}

	/**
	 * Close the reader, discarding any failure.
	 *
	 * @param in Reader to be closed. May be null.
	 */
	public static void quietClose(final Reader in) {
		if (in == null) {
			return;
		}
		call(new Callable<Object>() {
			@Override
			public Object call() throws IOException {
				in.close();
				return null;
			}
		}, "Closing Reader", null, NO_MESSAGER);
	}

	/**
	 * Close the writer, discarding any failure.
	 *
	 * @param out Writer to be closed. May be null.
	 */
	public static void quietClose(final Writer out) {
		if (out == null) {
			return;
		}
		call(new Callable<Object>() {
			@Override
			public Object call() throws IOException {
				out.close();
				return null;
			}
		}, "Closing Writer", null, NO_MESSAGER);
	}

	/**
	 * Invoke toString() on the target safely, discarding any failure.
	 *
	 * @param target Object on which to invoke the method. May be null.
	 * @return the string, "null" for a null target, or a failure text if toString() failed.
	 */
	public static String quietToString(Object target) {
		return quietToString(target, "toString() failed");
	}

	/**
	 * Invoke toString() on the target safely, discarding any failure.
	 *
	 * @param target Object on which to invoke the method. May be null.
	 * @param failure String returned in case the method fails. May be null.
	 * @return possibly null return value.
	 */
	public static String quietToString(final Object target, String failure) {
		// failure is passed as the result to return on failure, so a throwing toString() yields
		// failure. A toString() returning null yields null.
		return call(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (target == null) {
					return "null";
				} else {
					return target.toString();
				}
			}
		}, failure, NO_MESSAGER);
	}
	
	/**
	 * Utility class -- may never be instantiated.
	 */
	private SafeCalls() {
		Util.throwInstantiatingUtilityClassException(this);
	}
}
