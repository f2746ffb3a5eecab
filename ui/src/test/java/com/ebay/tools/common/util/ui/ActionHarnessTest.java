/*
 * Drives an ActionHarness subclass that logs each hook it is called for. A normal run is expected
 * to call beforeRun, getActionParameter, getActor, doAction and afterRun in that order, with the
 * message store pushed on Context.HANDLERS only while the action runs. If the store already holds
 * a message at the ERROR threshold, doAction is skipped but afterRun still runs with
 * completedNormally false. An exception from doAction is expected to end up as one ERROR message
 * carrying that throwable.
 */
package com.ebay.tools.common.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ebay.tools.util.Context;
import com.ebay.tools.util.Message;
import com.ebay.tools.util.MessageStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ActionHarnessTest {

    /** Records each step it is called for. */
    private static class Recording extends ActionHarness<String, String, Integer> {
        final List<String> steps = new ArrayList<String>();
        Boolean completedNormally;
        String result;
        Object handlerWhileRunning;
        RuntimeException failure;

        Recording(MessageStore store) {
            // ERROR is the threshold kind, the store is the handler, and "actor" and 7 are the
            // actor and parameter, so a normal result is "actor" + 7 = "actor7".
            super(Message.Kind.ERROR, store, "actor", 7);
        }

        @Override
        protected void beforeRun() {
            steps.add("beforeRun");
        }

        @Override
        protected Integer getActionParameter() {
            steps.add("getActionParameter");
            return super.getActionParameter();
        }

        @Override
        protected String getActor() {
            steps.add("getActor");
            return super.getActor();
        }

        @Override
        protected String doAction(String actor, Integer parameter) {
            steps.add("doAction");
            // Captures the top of the shared handler stack during the action, to prove the store
            // was pushed.
            handlerWhileRunning = Context.HANDLERS.peek();
            if (failure != null) {
                // Unchecked, so it leaves doAction without a throws clause and takes the failure
                // path.
                throw failure;
            }
            return actor + parameter;
        }

        @Override
        protected void afterRun(String result, String actor, Integer parameter, boolean completedNormally) {
            steps.add("afterRun");
            this.result = result;
            this.completedNormally = completedNormally;
        }
    }

    @Test
    public void runCallsEachStepWithTheHandlerPushed() {
        MessageStore store = new MessageStore();
        Recording action = new Recording(store);
        action.run();
        assertEquals("[beforeRun, getActionParameter, getActor, doAction, afterRun]", action.steps.toString());
        assertTrue(action.completedNormally);
        assertEquals("actor7", action.result);
        assertSame(store, action.handlerWhileRunning);
        // HANDLERS is static and shared by every test, so each test checks that it was popped; a
        // leftover entry would leak into later runs.
        assertTrue(Context.HANDLERS.isEmpty());
        assertTrue(store.isEmpty());
    }

    @Test
    public void messagesAtTheThresholdHaltTheAction() {
        MessageStore store = new MessageStore();
        // An info message is below the threshold, but the error message reaches it, so this single
        // error is enough to halt the action.
        store.message(Message.FACTORY.info("fine"));
        store.message(Message.FACTORY.error("broken"));
        Recording action = new Recording(store);
        action.run();
        assertFalse(action.steps.contains("doAction"));
        assertTrue(action.steps.contains("afterRun"));
        assertFalse(action.completedNormally);

        MessageStore lower = new MessageStore();
        // A warning alone is below ERROR, so the action still runs to completion.
        lower.message(Message.FACTORY.warning("only a warning"));
        Recording runs = new Recording(lower);
        runs.run();
        assertTrue(runs.completedNormally);
    }

    @Test
    public void aFailingActionReportsAnError() {
        MessageStore store = new MessageStore();
        Recording action = new Recording(store);
        action.failure = new IllegalStateException("action failed");
        action.run();
        assertFalse(action.completedNormally);
        // Exactly one message is expected: the error built from the exception, with the same
        // throwable object kept.
        assertEquals(1, store.allMessages().size());
        Message error = store.allMessages().get(0);
        assertSame(Message.Kind.ERROR, error.kind);
        assertSame(action.failure, error.thrown);
        assertTrue(Context.HANDLERS.isEmpty());
    }
}
