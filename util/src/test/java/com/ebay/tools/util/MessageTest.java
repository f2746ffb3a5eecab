/*
 * Exercises the messaging layer through JUnit: Message.FACTORY builds a Message of each Kind,
 * handlers such as MessageStore, QueueMessageStore, Messager and the MUtil wrappers receive them,
 * and MessageRenderer turns them into text. Several tests pass messages through one handler and
 * then read another to see what was forwarded, recorded, drained or printed. The ordering of Kind
 * by severity drives the "same or worse" queries checked near the end.
 */
package com.ebay.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ebay.tools.util.Message.Kind;
import com.ebay.tools.util.Message.MUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageTest {

    @Test
    public void factoryBuildsEachKind() {
        Message.Factory f = Message.FACTORY;
        Throwable t = new IOException("io");
        assertSame(Kind.ABORT, f.abort("a", t).kind);
        assertSame(Kind.DEBUG, f.debug("d").kind);
        assertSame(Kind.ERROR, f.error("e").kind);
        assertSame(t, f.error("e", t).thrown);
        // An error built from only a throwable carries an empty message, not null.
        assertEquals("", f.error(t).message);
        assertSame(Kind.INFO, f.info("i").kind);
        assertSame(Kind.START, f.start("s").kind);
        assertSame(Kind.STEP, f.step("s").kind);
        assertSame(Kind.STOP, f.stop("s").kind);
        assertSame(Kind.WARNING, f.warning("w").kind);
        assertSame(Kind.WARNING, f.warning("w", t).kind);
        // An all-null constructor falls back to INFO, empty text and an empty context array.
        Message nulls = new Message(null, null, null, (Object[]) null);
        assertSame(Kind.INFO, nulls.kind);
        assertEquals("", nulls.message);
        assertEquals(0, nulls.getContext().length);
    }

    @Test
    public void storeKeepsEveryMessageAndForwardsToDelegate() {
        MessageStore delegate = new MessageStore();
        MessageStore store = new MessageStore(delegate);
        assertTrue(store.isEmpty());
        // This factory overload builds the message and hands it to the store; with a null handler
        // the message goes nowhere, so only two are recorded.
        Message.FACTORY.info("hello", store);
        store.error("broken", new IOException("io"));
        Message.FACTORY.warning("ignored", (IMessageHandler) null);
        assertEquals(2, store.allMessages().size());
        // Each message the store takes is also forwarded to the delegate, in the same order.
        assertEquals(store.allMessages(), delegate.allMessages());
        assertSame(Kind.ERROR, store.allMessages().get(1).kind);
        // Clearing the store leaves the delegate's copies in place.
        assertTrue(store.clear());
        assertTrue(store.isEmpty());
        assertEquals(2, delegate.allMessages().size());

        // Each visit waits for another thread to add a message to the store being visited.
        assertTrue(delegate.visitMessages(message -> {
            Thread adder = new Thread(() -> delegate.message(Message.FACTORY.info("late")));
            adder.start();
            try {
                adder.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }, null));
        // Two visits each add one message, giving 2 + 2 = 4; a visit that also walked the added
        // messages would never end, and an add blocked while the visit runs would leave join
        // waiting forever.
        assertEquals(4, delegate.allMessages().size());
    }

    @Test
    public void queueStoreDrainsAndReadsWithoutDraining() {
        QueueMessageStore queue = new QueueMessageStore();
        queue.message(Message.FACTORY.info("one"));
        queue.message(Message.FACTORY.warning("two"));
        // A WARNING in the queue satisfies a WARNING query but not the more severe ERROR; a null
        // kind is never matched.
        assertTrue(queue.hasSameOrWorse(Kind.WARNING));
        assertFalse(queue.hasSameOrWorse(Kind.ERROR));
        assertFalse(queue.hasSameOrWorse(null));
        // allMessages removes what it returns, so a second call is empty and no kind is found
        // afterwards.
        List<Message> drained = queue.allMessages();
        assertEquals(2, drained.size());
        assertEquals("one", drained.get(0).message);
        assertTrue(queue.allMessages().isEmpty());
        assertFalse(queue.hasSameOrWorse(Kind.OK));
    }

    @Test
    public void messagerRoutesByKind() {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try {
            // The streams are swapped to capture what Messager prints, and restored in finally so
            // that later tests keep the real console even if this one fails.
            System.setOut(new PrintStream(out, true));
            System.setErr(new PrintStream(err, true));
            Messager messager = new Messager();
            messager.info("info text");
            messager.warning("warning text");
            // A Messager built without arguments drops DEBUG messages; the third constructor
            // argument enables them.
            messager.debug("hidden debug");
            messager.error("error text", null);
            messager.abort("abort text", null);
            messager.message(Kind.ALERT, "alert text", null);
            Messager debugging = new Messager(null, null, true);
            // The pattern's {0} and {1} are filled from the arguments, printing "3 of 5".
            debugging.debug("{0} of {1}", 3, 5);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        String o = out.toString();
        String e = err.toString();
        assertTrue(o.contains("INFO: info text"));
        assertTrue(o.contains("WARNING: warning text"));
        assertTrue(o.contains("DEBUG: 3 of 5"));
        assertFalse(o.contains("hidden debug"));
        assertTrue(e.contains("ERROR: error text"));
        assertTrue(e.contains("ABORT: abort text"));
        assertTrue(e.contains("ALERT: alert text"));
        // INFO, WARNING and DEBUG go to standard output; ERROR, ABORT and ALERT go to standard
        // error, and neither stream gets the other's kinds.
        assertFalse(o.contains("ERROR") || e.contains("INFO"));
    }

    @Test
    public void messagerDelegatesAndSafeCallsReport() {
        MessageStore store = new MessageStore();
        Messager messager = new Messager(store);
        messager.info("to store");
        // A failing call returns the given fallback; both failures are reported to the store,
        // giving three messages with an ERROR last.
        assertEquals("-1", messager.safeCall(() -> {
            throw new IllegalStateException("boom");
        }, "-1"));
        assertFalse(messager.safeCall((Runnable) () -> {
            throw new IllegalStateException("boom");
        }));
        assertEquals(3, store.allMessages().size());
        assertSame(Kind.ERROR, store.allMessages().get(2).kind);
        try {
            // With a delegate store, lastSafeCallMessage is expected to throw instead of returning
            // a message.
            messager.lastSafeCallMessage();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void rendererWritesKindTextAndThrowable() {
        // DEFAULT writes the kind, a colon and the text; when a throwable is present its
        // description follows.
        assertEquals("WARNING: careful", MessageRenderer.DEFAULT.render(Message.FACTORY.warning("careful")));
        String rendered = Message.FACTORY.error("failed", new IOException("disk")).toString();
        assertTrue(rendered.startsWith("ERROR: failed"));
        assertTrue(rendered.contains("java.io.IOException: disk"));
        StringBuilder sink = new StringBuilder("x");
        // Rendering null appends nothing to the sink.
        MessageRenderer.DEFAULT.render(null, sink);
        assertEquals("x", sink.toString());
    }

    @Test
    public void mutilCountsAndFindsOverAStore() {
        MessageStore store = new MessageStore();
        assertFalse(MUtil.anyOrWorse(Kind.ERROR, store));
        // With only INFO present nothing counts as not ok; the ERROR added next changes both
        // answers.
        assertFalse(MUtil.notOk(store));
        store.message(Message.FACTORY.info("first"));
        assertFalse(MUtil.anyOrWorse(Kind.ERROR, store));
        assertFalse(MUtil.notOk(store));
        Message error = Message.FACTORY.error("second");
        store.message(error);
        store.message(Message.FACTORY.info("third"));
        assertTrue(MUtil.anyOrWorse(Kind.ERROR, store));
        assertTrue(MUtil.anyOrWorse(Kind.INFO, store));
        // ALERT ranks above ERROR, so a store whose worst message is an ERROR has nothing at ALERT
        // or worse.
        assertFalse(MUtil.anyOrWorse(Kind.ALERT, store));
        assertTrue(MUtil.notOk(store));
        assertSame(error, MUtil.getOne(store, Kind.ERROR));
        assertNull(MUtil.getOne(store, Kind.WARNING));
        assertNull(MUtil.getOne(null, Kind.ERROR));

        MUtil.Counter counter = MUtil.count(store);
        assertEquals(2, counter.count(Kind.INFO));
        // Trace: two INFO and one ERROR make a total of three; only the ERROR is WARNING or worse,
        // and toString lists just the kinds with nonzero counts.
        assertEquals(1, counter.countSameOrWorse(Kind.WARNING));
        assertEquals(3, counter.total());
        assertTrue(counter.notOk());
        assertEquals("[2 INFO, 1 ERROR]", counter.toString());
        counter.clear();
        assertEquals("[]", counter.toString());
        assertFalse(counter.notOk());
        // A single message can be counted without a store.
        assertEquals(1, MUtil.count(Message.FACTORY.abort("a", null), null).total());
        try {
            // A null kind is rejected with IllegalArgumentException rather than answered with
            // false.
            MUtil.anyOrWorse(null, store);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void abruptMessagesRecordThenUnwind() {
        MessageStore store = new MessageStore();
        // Messages below the given ERROR kind are recorded and return normally; an ERROR is
        // recorded and then unwinds with a RuntimeException whose text is "stop".
        MUtil.AbruptMessages abrupt = new MUtil.AbruptMessages(store, "stop", Kind.ERROR);
        abrupt.message(Message.FACTORY.warning("keep going"));
        try {
            abrupt.error("stop here", null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(abrupt.sameUnwinder(e));
            assertEquals("stop", e.getMessage());
        }
        try {
            // unwindOk records a message with the given text and unwinds the same way.
            abrupt.unwindOk("done");
            fail();
        } catch (RuntimeException e) {
            assertTrue(abrupt.sameUnwinder(e));
        }
        // With false the message is only recorded, so the store ends with the warning, the error,
        // "done" and "no unwind".
        abrupt.unwindIf(Message.FACTORY.info("no unwind"), false);
        // A RuntimeException made elsewhere is not recognized.
        assertFalse(abrupt.sameUnwinder(new RuntimeException()));
        assertEquals(4, store.allMessages().size());
        assertSame(Kind.ERROR, store.allMessages().get(1).kind);
        assertEquals("done", store.allMessages().get(2).message);
    }

    @Test
    public void multiplexSendsToEachHandler() {
        MessageStore one = new MessageStore();
        MessageStore two = new MessageStore();
        MUtil.MultiplexHandlers both = new MUtil.MultiplexHandlers(one, two);
        both.message(Message.FACTORY.info("hi"));
        both.error("bad", null);
        // Built from a list, the multiplexer sends only to the handlers in that list, so one gets
        // three messages and two gets two.
        MUtil.MultiplexHandlers adopted = new MUtil.MultiplexHandlers(Arrays.<IErrorHandler>asList(one));
        adopted.message(Message.FACTORY.info("only one"));
        assertEquals(3, one.allMessages().size());
        assertEquals(2, two.allMessages().size());
        assertSame(Kind.ERROR, two.allMessages().get(1).kind);
    }

    @Test
    public void kindsCompareBySeverity() {
        assertTrue(Kind.ABORT.isInvalid());
        assertTrue(Kind.ERROR.isInvalid());
        assertFalse(Kind.WARNING.isInvalid());
        // Severity order puts ERROR above WARNING and WARNING above INFO; a null kind never
        // compares as same or worse.
        assertTrue(Kind.ERROR.sameOrWorse(Kind.WARNING));
        assertFalse(Kind.INFO.sameOrWorse(Kind.WARNING));
        assertFalse(Kind.ABORT.sameOrWorse(null));
        // The flag makes the selector accept worse kinds too; without it an ERROR is rejected when
        // WARNING is asked for.
        assertTrue(new MUtil.KindSelector(Kind.WARNING, true).accept(Message.FACTORY.error("e")));
        assertFalse(new MUtil.KindSelector(Kind.WARNING).accept(Message.FACTORY.error("e")));
    }
}
