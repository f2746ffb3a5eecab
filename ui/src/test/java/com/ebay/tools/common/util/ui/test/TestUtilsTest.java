/*
 * Checks TestUtils helpers. BaseTest runs the JUnit 3 case ZipSandbox inside a sandbox unzipped
 * from its zip and restores managed and pushed system properties afterwards. TestHelper is run for
 * a case that has no zip. PipeTest runs are matched against an expected value or exception class.
 * The diff and naming helpers are checked against exact text.
 */
package com.ebay.tools.common.util.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;
import junit.framework.TestResult;

import org.junit.Test;

public class TestUtilsTest {

    @Test
    public void baseTestGetsAnUnzippedSandboxAndRestoresProperties() {
        // MANAGED is set beforehand so ZipSandbox can see it cleared during its run and this test
        // can see "before" restored; PUSHED is cleared so its removal afterwards can be checked.
        System.setProperty(ZipSandbox.MANAGED, "before");
        System.clearProperty(ZipSandbox.PUSHED);
        TestResult result = new TestResult();
        TestUtils.readTestCase(ZipSandbox.class).run(result);
        assertEquals(1, result.runCount());
        // The message shows the first failure's text, if there is one.
        assertTrue(result.failures().hasMoreElements() ? result.failures().nextElement().toString() : "", result.wasSuccessful());
        // The sandbox folder is expected to be deleted once the case finishes.
        assertFalse(ZipSandbox.sandbox.exists());
        assertEquals("before", System.getProperty(ZipSandbox.MANAGED));
        assertNull(System.getProperty(ZipSandbox.PUSHED));
        // Removes the property so later tests in the same JVM start without it.
        System.clearProperty(ZipSandbox.MANAGED);
    }

    /** A test case with no zip of its own. */
    public static class NoZip extends TestCase {
        public NoZip() {
            super("noZip");
        }
    }

    @Test
    public void helperReportsAMissingZip() throws Exception {
        // NoZip has no zip beside it, so setUp is expected to leave a message that makes
        // messagesOk false and failOnMessages(ERROR) throw.
        TestUtils.TestHelper helper = new TestUtils.TestHelper(new NoZip());
        helper.setUp();
        File sandbox = helper.getSandbox();
        assertTrue(sandbox.isDirectory());
        assertFalse(helper.messagesOk());
        try {
            helper.failOnMessages(com.ebay.tools.util.Message.Kind.ERROR);
            fail();
        } catch (AssertionFailedError expected) {
        }
        helper.tearDown();
        assertFalse(sandbox.exists());

        // The extra true argument means the missing zip is expected not to produce a message, so
        // messagesOk stays true.
        TestUtils.TestHelper skipping = new TestUtils.TestHelper(new NoZip(), true);
        skipping.setUp();
        skipping.getSandbox();
        assertTrue(skipping.messagesOk());
        skipping.tearDown();
        System.clearProperty("got-error");
    }

    /** Parses its input as an integer. */
    private static class ParseInt extends TestUtils.PipeTest<String, Integer> {
        ParseInt(String input, Integer expected) {
            super(input, expected);
        }

        ParseInt(String input, Class<? extends Throwable> expected) {
            super(input, expected);
        }

        @Override
        protected Integer test(String input) {
            return Integer.valueOf(input);
        }
    }

    @Test
    public void pipeTestsReportFailingPipes() {
        ParseInt good = new ParseInt("12", 12);
        ParseInt thrown = new ParseInt("x", NumberFormatException.class);
        ParseInt wrong = new ParseInt("13", 12);
        ParseInt unexpected = new ParseInt("y", 1);
        // Only wrong (13 ≠ 12) and unexpected ("y" throws while 1 was expected) fail; thrown
        // passes because NumberFormatException was the expected outcome.
        List<ParseInt> failures = TestUtils.PipeTest.runTests(good, thrown, wrong, unexpected);
        assertEquals(Arrays.asList(wrong, unexpected), failures);
        assertTrue(good.passed());
        assertEquals("PASS", thrown.toString());
        assertTrue(wrong.diffs().contains("expected: \"12\""));
        assertTrue(unexpected.getException() instanceof NumberFormatException);
        try {
            // In JUnit form a failing pipe throws AssertionFailedError with the diff text, here
            // actual "2" against expected 3.
            TestUtils.PipeTest.runJUnitTests(new ParseInt("2", 3));
            fail();
        } catch (AssertionFailedError expected) {
            assertTrue(expected.getMessage().contains("actual: \"2\""));
        }
        try {
            // A pipe test that has already run throws IllegalStateException when run again.
            good.run();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void diffHelpers() {
        // Order is ignored (null means no difference), but counts are not: a,a,b and a,b,b differ.
        assertNull(TestUtils.elementDiffs(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        assertNotNull(TestUtils.elementDiffs(Arrays.asList("a", "a", "b"), Arrays.asList("a", "b", "b")));
        TestUtils.assertSameArgs(new Object[] {"a", null}, new Object[] {"a", null}, false);
        assertEquals("\nexpected: \"[a]\"\n  actual: \"[b]\"\n", TestUtils.elementDiffs(Arrays.asList("a"), Arrays.asList("b")));
        // A null expected is reported as "unexpected", and a null actual as "missing".
        assertEquals("unexpected: \"x\"", TestUtils.expectedActual(null, "x"));
        assertTrue(TestUtils.expectedActual("x", null).startsWith("missing: \"x\""));
        StringBuilder sink = new StringBuilder();
        // Against expected [a, b], the actual b and c leave c unexpected and a missing, and the
        // unexpected part is written first.
        TestUtils.expectedActual(sink, Arrays.asList("a", "b"), "b", "c");
        assertEquals("unexpected [c]missing [a]", sink.toString());
        // The name is simple class name, dot, test name, then the suffix in parentheses; with no
        // test, the result is only the suffix.
        assertEquals("NoZip.noZip(step)", TestUtils.fullName(new NoZip(), "step"));
        assertEquals("suffix", TestUtils.fullName(null, "suffix"));
        assertEquals("String.String", TestUtils.fullName("s", null));
    }
}
