/*
 * Exercises Util's static helpers through JUnit: visiting with loop actions, class-aware equality,
 * array and list copying, joining and templating text, null reporting, properties files,
 * reflection and URL checks. The Positive visitor and the visit helper let each loop-action case
 * assert both the returned answer and how many elements were visited before the loop stopped.
 */
package com.ebay.tools.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ebay.tools.util.Util.Visits.LoopAction;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Counts the visits and answers whether the element is positive. */
    private static class Positive implements Util.Visitor<Integer> {
        /**
         * Count of accept calls, read by the tests to see where a visit stopped.
         */
        int visits;

        @Override
        public boolean accept(Integer element) {
            visits++;
            return element > 0;
        }
    }

    /**
     * Runs one visit over the items, checks the visit count and returns the visit's answer; the
     * action's name labels a failed count.
     */
    private static boolean visit(LoopAction todo, int expectedVisits, Integer... items) {
        Positive visitor = new Positive();
        boolean result = Util.Visits.visit(Arrays.asList(items), visitor, todo);
        assertEquals(todo.toString(), expectedVisits, visitor.visits);
        return result;
    }

    @Test
    public void visitFollowsEachLoopAction() {
        // Trace: with 1, -1, 2 the visit stops at -1 after two calls and returns false; without a
        // false element every item is visited and the result is true.
        assertFalse(visit(LoopAction.RETURN_FALSE_ON_FALSE, 2, 1, -1, 2));
        assertTrue(visit(LoopAction.RETURN_FALSE_ON_FALSE, 2, 1, 2));
        // The visit stops at the first positive element, here the second; with none, both are
        // visited and the result is false.
        assertTrue(visit(LoopAction.RETURN_TRUE_ON_TRUE, 2, -1, 1, 2));
        assertFalse(visit(LoopAction.RETURN_TRUE_ON_TRUE, 2, -1, -2));
        // The IF_ANY actions visit every element before answering.
        assertFalse(visit(LoopAction.RETURN_FALSE_IF_ANY_FALSE, 3, -1, 1, 2));
        assertTrue(visit(LoopAction.RETURN_TRUE_IF_ANY_TRUE, 3, -1, 1, -2));
        // An empty list gives false here, but true with the default action on the next line.
        assertFalse(visit(LoopAction.RETURN_TRUE_ON_TRUE, 0));
        assertTrue(Util.Visits.visit(new ArrayList<Integer>(), new Positive()));
        Positive selected = new Positive();
        // The selector filters out -1 before the visitor sees it, so two visits happen and both
        // succeed.
        assertTrue(Util.Visits.visit(new Integer[] {1, -1, 2}, e -> e != -1, selected, null));
        assertEquals(2, selected.visits);
        Util.Visits.Gatherer<Integer> gatherer = new Util.Visits.Gatherer<Integer>();
        Util.Visits.visit(new Integer[] {1, null, 3}, gatherer);
        // The null element does not reach the gatherer's result.
        assertEquals(Arrays.asList(1, 3), gatherer.getResult());
        try {
            Util.Visits.visit((List<Integer>) null, new Positive());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void equalsComparesExactClassThenValue() {
        assertTrue(Util.Equals.equals(null, null));
        assertFalse(Util.Equals.equals("a", null));
        assertTrue(Util.Equals.equals(new String("a"), "a"));
        // Both lists are empty and List.equals would call them equal, but their differing classes
        // make this false.
        assertFalse(Util.Equals.equals(new ArrayList<String>(), new java.util.LinkedList<String>()));
        // null is returned when the classes pass the test, here two Strings or two Numbers, and
        // Boolean.FALSE when they fail it.
        assertNull(Util.Equals.sameClass("a", "b"));
        assertSame(Boolean.FALSE, Util.Equals.exactClass(1, 1L, Integer.class));
        assertNull(Util.Equals.extendClass(1, 2L, Number.class));
        assertSame(Boolean.FALSE, Util.Equals.extendClass(1, "x", Number.class));
        assertTrue(Util.Equals.stringEquals(new StringBuilder("x"), new StringBuilder("x")));
        List<Util.Adapter<String, Object>> getters = new ArrayList<Util.Adapter<String, Object>>();
        getters.add(input -> input.length());
        // Only the listed getters are compared: both strings have length 3, so they count as equal
        // despite different text.
        assertTrue(Util.Equals.fieldEquals("abc", "xyz", getters));
        assertFalse(Util.Equals.fieldEquals("abc", "xy", getters));
    }

    @Test
    public void arrayAndListHelpers() {
        assertEquals(Arrays.asList("a", "b"), Util.arrayToList("a", null, "b"));
        assertArrayEquals(new String[] {"a", "b"}, Util.arrayCopyNonNulls(null, "a", "b"));
        // With only a null item to add, the result holds just the given "d".
        assertArrayEquals(new String[] {"d"}, Util.arrayCopyNonNulls(new String[] {"d"}, (String) null));
        String[] sink = new String[2];
        // Non-null items are copied until the sink is full: "a" and "b" fill both slots, "c" is
        // dropped, and the count 2 is returned.
        assertEquals(2, Util.arrayCopy(sink, true, new String[] {"a", null, "b", "c"}));
        assertArrayEquals(new String[] {"a", "b"}, sink);
        assertEquals(0, Util.arrayCopy((Object[]) null).length);
        assertEquals(Arrays.asList("a", "b"), Util.arrayCast(new String[] {"a", "b"}, CharSequence.class));
        // A single element that is not a String makes the whole cast fail with null.
        assertNull(Util.arrayCast(new Integer[] {1}, String.class));
        assertEquals(Arrays.asList("x", "y"), Util.addAllSafely(new String[] {"x", null}, "y"));
        assertArrayEquals(new Object[] {3, 2, 1}, Util.reverse(new Object[] {1, 2, 3}));
        assertEquals(Arrays.asList(1, 2, 3), Util.sortCollection(Arrays.asList(3, 1, 2)));
        assertEquals(Arrays.asList("b", "a"), Util.sortCollection(Arrays.asList("a", "b"), (l, r) -> r.compareTo(l)));
        assertEquals(Arrays.asList("a", null), Util.copyList(Arrays.asList("a", null)));
        // copyList keeps nulls, while copyNonNulls drops them.
        assertEquals(Arrays.asList("a"), Util.copyNonNulls(Arrays.asList("a", null)));
        // Null results from the converter are left out of the list.
        assertEquals(Arrays.asList("1", "2"), Util.convertList(new Integer[] {1, null, 2}, i -> i == null ? null : i.toString()));
        assertEquals(2, Util.countNonNulls("a", null, "b"));
        assertTrue(Util.hasNonNull(new Object[] {null, 1}));
        assertFalse(Util.hasNonNull(null));
        assertEquals(1, ((List<?>) Util.getIteratorIfMultiple(new int[] {1, 2})).size());
        assertNull(Util.getIteratorIfMultiple("x"));
        assertEquals(Integer.class, Util.newArray(1, 2).getClass().getComponentType());
        // Whitespace-only text counts as empty.
        assertTrue(Util.isEmpty("  "));
        assertTrue(Util.isEmpty((Object[]) null));
        // The adapters are tried in order on the input; the first gives null, so the second's "c"
        // is returned.
        assertEquals("c", Util.firstNonNull("c", input -> null, input -> input));
    }

    @Test
    public void textHelpers() {
        // The varargs join skips nulls while the list form writes "null"; a null separator adds
        // nothing between items.
        assertEquals("a,b", Util.join(",", "a", null, "b"));
        assertEquals("a,null,b", Util.join(",", Arrays.asList("a", null, "b")));
        assertEquals("", Util.join(",", (Object[]) null));
        StringBuilder sb = new StringBuilder();
        Util.join(sb, null, Arrays.asList(1, 2));
        assertEquals("12", sb.toString());
        // The split is made at the last separator; text without it gives null.
        Util.Split split = Util.split("a.b.c", ".");
        assertEquals("a.b", split.prefix);
        assertEquals("c", split.suffix);
        assertNull(Util.split("abc", "."));
        // Trace: "$a" is replaced by "$b" first, then every "$b" by "x", so both placeholders end
        // as "x".
        assertEquals("x and x", Util.template("$a and $b", new String[] {"$a", "$b"}, new String[] {"$b", "x"}));
        assertEquals("Parser: bad", Util.messageContext("bad", "Parser"));
        assertEquals("bad", Util.messageContext("bad", null));
        assertEquals("String", Util.className("s"));
        assertEquals("NOCLASS", Util.className(null));
    }

    @Test
    public void nullChecksNameTheNullItems() {
        assertEquals("null b, item[2]", Util.nullErrors(new String[] {"a", "b"}, "x", null, null));
        assertNull(Util.nullErrors(null, "x"));
        MessageStore store = new MessageStore();
        // Trace: the items are null, "y", null and the names are {"a"}; index 0 is reported as
        // "null a", index 2 has no name and becomes "null element[2]", each as a WARNING in the
        // store.
        assertTrue(Util.hasNullItem(Message.Kind.WARNING, store, new String[] {"a"}, null, "y", null));
        assertEquals("null a", store.allMessages().get(0).message);
        assertEquals("null element[2]", store.allMessages().get(1).message);
        assertSame(Message.Kind.WARNING, store.allMessages().get(0).kind);
        assertFalse(Util.hasNullError(store, null, "x"));
        // A null item array itself counts as a null error.
        assertTrue(Util.hasNullError(null, new String[] {"a", "b"}, (Object[]) null));
        assertTrue(Util.anyNull("a", null));
        try {
            Util.iaxIfNull(null, "thing");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("null thing", e.getMessage());
        }
        // The cause chain is followed down to the innermost throwable.
        assertTrue(Util.originalException(new RuntimeException(new Error("root"))) instanceof Error);
    }

    @Test
    public void propertiesRoundTripThroughAFile() throws Exception {
        File file = new File(temp.getRoot(), "settings.properties");
        Properties props = new Properties();
        props.setProperty("key", "value");
        props.setProperty("other", "two words");
        assertTrue(Util.saveProperties(file, props));
        // What was saved loads back equal; a missing file or a directory gives null.
        assertEquals(props, Util.loadProperties(file));
        assertNull(Util.loadProperties(new File(temp.getRoot(), "missing.properties")));
        assertNull(Util.loadProperties(temp.getRoot()));
        assertFalse(Util.saveProperties(null, props));
        Properties sink = new Properties();
        sink.setProperty("key", "old");
        // Values from the added properties replace existing ones for the same key.
        assertEquals("value", Util.addAll(sink, props).getProperty("key"));
    }

    public static class Bean {
        public Bean() {
        }

        public String getName() {
            return "bean";
        }

        public void setName(String name) {
        }
    }

    @Test
    public void reflectionHelpers() throws Exception {
        List<Method> getters = Util.gatherPublicMethods(Bean.class, m -> m.getName().startsWith("get"));
        assertEquals(1, getters.size());
        assertEquals("Bean.getName()", Util.fullName(getters.get(0)));
        // A null filter selects no methods.
        assertTrue(Util.gatherPublicMethods(Bean.class, null).isEmpty());
        Util.Factory<Bean> factory = Util.getFactory(Bean.class);
        assertNotNull(factory.call());
        // Each call of the factory creates a new instance.
        assertTrue(factory.call() != factory.call());
        assertNull(Util.getFactory(Util.class));
        assertNull(Util.getFactory(null));
    }

    @Test
    public void urlErrorsForAnUnreachableUrl() throws Exception {
        int port;
        // Opening a socket on port 0 yields a free port, and closing it leaves nothing listening
        // there, so the connection check must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        URL url = new URL("http://127.0.0.1:" + port + "/");
        assertEquals("unable to connect quickly to " + url, Util.urlErrors(url));
        assertFalse(Util.urlAvailable(url.toString()));
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket stays open while the check runs, so the connection succeeds and no error
            // text is returned.
            assertNull(Util.urlErrors(new URL("http://127.0.0.1:" + socket.getLocalPort() + "/")));
        }
        assertEquals("unable to connect quickly to null", Util.urlErrors(null));
    }
}
