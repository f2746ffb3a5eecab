/*
 * Exercises SafeCalls and Util's Result, Lazy and Lazier through JUnit: calls that may throw are
 * run so that ordinary failures become handler messages, fallback values or Result errors, while
 * VM and linkage errors still escape. The shared FAILING callable throws a checked IOException to
 * drive the failure paths.
 */
package com.ebay.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.Callable;

import org.junit.Test;

public class SafeCallsTest {

    private static final Callable<String> FAILING = () -> {
        throw new IOException("failed call");
    };

    @Test
    public void failuresGoToTheHandlerAndGiveTheFallback() {
        MessageStore store = new MessageStore();
        assertEquals("ok", SafeCalls.call(() -> "ok", "fallback", store));
        // The context text becomes the reported message's text, and the failure itself is kept as
        // its throwable.
        assertEquals("fallback", SafeCalls.call(FAILING, "while calling", "fallback", store));
        // Without a fallback a failure gives null, and it is still reported.
        assertNull(SafeCalls.call(FAILING, store));
        assertEquals("fallback", SafeCalls.call((Callable<String>) () -> {
            throw new AssertionError("asserted");
        }, "fallback", store));
        // A null callable yields the fallback without a report, which is why three messages are
        // counted, not four.
        assertEquals("fallback", SafeCalls.call(null, "fallback", store));
        assertEquals(3, store.allMessages().size());
        assertEquals("while calling", store.allMessages().get(0).message);
        assertTrue(store.allMessages().get(0).thrown instanceof IOException);
        assertTrue(store.allMessages().get(2).thrown instanceof AssertionError);

        // Success means true even when the result is null.
        assertTrue(SafeCalls.callOk(() -> null, null, store));
        assertFalse(SafeCalls.callOk(FAILING, "callOk", store));
        assertFalse(SafeCalls.callOk((Runnable) () -> {
            throw new IllegalStateException();
        }));
        // The Runnable failure above had no handler and the null callable is not reported, so only
        // the callOk failure adds a message.
        assertFalse(SafeCalls.callOk((Callable<?>) null, null, store));
        assertEquals(4, store.allMessages().size());
    }

    @Test
    public void fatalErrorsStillPropagate() {
        MessageStore store = new MessageStore();
        try {
            SafeCalls.call((Callable<String>) () -> {
                throw new OutOfMemoryError("vm");
            }, "x", store);
            fail();
        } catch (VirtualMachineError expected) {
        }
        try {
            SafeCalls.callOk((Runnable) () -> {
                throw new NoClassDefFoundError("linkage");
            }, null, store);
            fail();
        } catch (LinkageError expected) {
        }
        // VirtualMachineError and LinkageError pass through untouched and are not reported, so the
        // store stays empty.
        assertTrue(store.isEmpty());
    }

    @Test
    public void quietCallsDropFailures() {
        assertNull(SafeCalls.quietCall(FAILING));
        assertEquals("v", SafeCalls.quietCall(() -> "v"));
        assertEquals("null", SafeCalls.quietToString(null));
        Object bad = new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        };
        // If toString throws, a fixed text or the given default is returned instead.
        assertEquals("toString() failed", SafeCalls.quietToString(bad));
        assertEquals("oops", SafeCalls.quietToString(bad, "oops"));

        final boolean[] closed = new boolean[1];
        InputStream in = new InputStream() {
            @Override
            public int read() {
                return -1;
            }

            @Override
            public void close() throws IOException {
                closed[0] = true;
                throw new IOException("close failed");
            }
        };
        // close is still attempted, and its IOException is swallowed.
        SafeCalls.quietClose(in);
        assertTrue(closed[0]);
        Reader reader = new StringReader("x");
        SafeCalls.quietClose(reader);
        try {
            // A closed StringReader throws on read, which shows that quietClose really closed it.
            reader.read();
            fail();
        } catch (IOException expected) {
        }
        SafeCalls.quietClose((InputStream) null);
    }

    @Test
    public void callReturnsAResultHoldingTheFailure() {
        // Without a handler, call returns a Result holding either the value or the throwable.
        Util.Result<String, Throwable> ok = SafeCalls.call(() -> "done");
        assertTrue(ok.noError());
        assertEquals("done", ok.result);
        assertTrue(Util.Result.hasResult(ok));
        Util.Result<String, Throwable> failed = SafeCalls.call(FAILING);
        assertFalse(failed.noError());
        assertNull(failed.result);
        assertEquals("failed call", failed.error.getMessage());
        assertTrue(failed.toString().startsWith("EResult[IStatus="));
    }

    @Test
    public void lazyCreatesOnceAndRetriesAfterNull() {
        final int[] calls = new int[1];
        final String[] next = new String[1];
        Util.Factory<String> factory = () -> {
            calls[0]++;
            return next[0];
        };
        Util.Lazy<String> lazy = new Util.Lazy<String>(factory);
        // A null from the factory is not cached, so the next get calls the factory again; once
        // "made" is returned it is kept and later factory values are ignored, giving two calls in
        // all.
        assertNull(lazy.get());
        assertFalse(lazy.created());
        next[0] = "made";
        assertEquals("made", lazy.get());
        next[0] = "other";
        assertEquals("made", lazy.get());
        assertEquals(2, calls[0]);
        assertTrue(lazy.created());
        try {
            // The factory cannot be replaced once a value exists; a fresh Lazy still accepts one.
            lazy.setFactory(factory);
            fail();
        } catch (IllegalStateException expected) {
        }
        new Util.Lazy<String>("item").setFactory(factory);
        assertNull(Util.Lazy.safeGet(null));

        calls[0] = 0;
        next[0] = null;
        MessageStore store = new MessageStore();
        Util.Lazier<String> lazier = new Util.Lazier<String>(factory, store);
        // Lazier retries after a null in the same way: two factory calls, with the second value
        // kept.
        assertNull(lazier.get());
        next[0] = "later";
        assertEquals("later", lazier.get());
        assertEquals("later", lazier.get());
        assertEquals(2, calls[0]);
        assertEquals("Lazier<String>(later)", lazier.toString());

        Util.Lazier<String> failing = new Util.Lazier<String>(() -> {
            throw new IOException("no");
        }, store);
        // A factory exception is reported to the handler as an ERROR, and get returns null.
        assertNull(failing.get());
        assertSame(Message.Kind.ERROR, store.allMessages().get(0).kind);
    }
}
