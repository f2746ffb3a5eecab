/*
 * Exercises Render's text helpers through JUnit: case conversion, markup escaping, throwable
 * traces, bean-tree rendering, map and primitive-array rendering, and the IntMap name lookup. The
 * nested Parent and Child beans serve as input for renderTree.
 */
package com.ebay.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RenderTest {

    @Test
    public void casesChangeTheText() {
        assertEquals("hELLO", Render.Case.NONE.render("hELLO"));
        assertEquals("HELLO", Render.Case.UPPER.render("hELLO"));
        assertEquals("hello", Render.Case.LOWER.render("hELLO"));
        assertEquals("Hello world", Render.Case.SENTENCE.render("hELLO wORLD"));
        // TITLE capitalizes after spaces and hyphens but not after underscores, and leaves the
        // other letters as given.
        assertEquals("Foo-Bar Baz_qux", Render.Case.TITLE.render("foo-bar baz_qux"));
        for (Render.Case c : Render.Case.values()) {
            assertNull(c.render(null));
        }
        // The true flag appends " *" after the sentence-cased text.
        assertEquals("First name *", Render.sentenceCase("first NAME", true));
        assertEquals("X", Render.sentenceCase("x", false));
        assertEquals("null name", Render.sentenceCase(null, true));
    }

    @Test
    public void appendEscapedReplacesMarkup() {
        StringBuilder sink = new StringBuilder();
        Render.appendEscaped(sink, "a<b & \"c\">");
        // The four characters &, <, > and " become entities; null adds nothing.
        assertEquals("a&lt;b &amp; &quot;c&quot;&gt;", sink.toString());
        Render.appendEscaped(sink, null);
        assertEquals("a&lt;b &amp; &quot;c&quot;&gt;", sink.toString());
    }

    @Test
    public void renderThrowableGivesItsTrace() {
        String rendered = Render.render(new IOException("disk full"));
        assertTrue(rendered.startsWith("java.io.IOException: disk full"));
        // The trace begins with the exception's own description and includes frames from this test
        // class.
        assertTrue(rendered.contains("at com.ebay.tools.util.RenderTest"));
        StringBuilder sink = new StringBuilder();
        Render.render(sink, null);
        assertEquals("", sink.toString());
    }

    public static class Child {
        public int getCount() {
            return 7;
        }
    }

    /**
     * Getter names become property names: getTitle gives "title", getChild nests another level,
     * and getItems gives indexed entries.
     */
    public static class Parent {
        public String getTitle() {
            return "a<b";
        }

        public Child getChild() {
            return new Child();
        }

        public List<String> getItems() {
            return Arrays.asList("x", "y");
        }
    }

    @Test
    public void renderTreeWalksBeanProperties() {
        String tree = Render.renderTree(new Parent(), "root");
        // Each node is a tag named by the value's simple class, with a dotted path from the root
        // name; values are escaped, so "a<b" appears as "a&lt;b".
        assertTrue(tree, tree.startsWith("<Parent  name=\"root\" \t>"));
        assertTrue(tree, tree.contains("<String  name=\"root.title\"  value=\"a&lt;b\" \t>"));
        assertTrue(tree, tree.contains("<Integer  name=\"root.child.count\"  value=\"7\" \t>"));
        assertTrue(tree, tree.contains("name=\"root.items[0]\"  value=\"x\""));
        assertTrue(tree, tree.contains("name=\"root.items[1]\"  value=\"y\""));
        Render.Sink sink = new Render.Sink();
        // Values and names are paired by index, with no root name.
        Render.renderTree(sink, new Object[] {"s", 1}, new String[] {"a", "b"});
        assertTrue(sink.toString().contains("name=\"a\"  value=\"s\""));
        assertTrue(sink.toString().contains("name=\"b\"  value=\"1\""));
    }

    @Test
    public void renderMapEntriesAndPrimitiveArrays() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("a", "1");
        map.put("b", null);
        assertEquals("a=1, b=null", Render.renderMapEntries(", ", "=", map));
        // Null separators are treated as empty, so the entries run together; a null map gives
        // empty text.
        assertEquals("a1bnull", Render.renderMapEntries(null, null, map));
        assertEquals("", Render.renderMapEntries(",", "=", null));

        Render.Sink sink = new Render.Sink();
        assertTrue(Render.renderPrimitiveArray(sink, new int[] {1, 2}));
        // Numbers and booleans render in brackets with commas, while a char array is written as
        // plain text.
        assertTrue(Render.renderPrimitiveArray(sink, new char[] {'h', 'i'}));
        assertTrue(Render.renderPrimitiveArray(sink, new boolean[] {true}));
        assertTrue(Render.renderPrimitiveArray(sink, new double[] {1.5}));
        // Boxed arrays and null are not primitive arrays: false is returned and nothing is
        // written, as the final sink text shows.
        assertFalse(Render.renderPrimitiveArray(sink, new Integer[] {1}));
        assertFalse(Render.renderPrimitiveArray(sink, null));
        assertEquals("[1, 2]hi[true][1.5]", sink.toString());
    }

    @Test
    public void intMapFindsNamesPerParent() {
        // Each registration ties a name to a number within a parent class, so the same number can
        // carry different names under different parents; an unknown number gives the default.
        new Render.IntMap("FIRST", 1, RenderTest.class);
        new Render.IntMap("OTHER", 1, String.class);
        assertEquals("FIRST", Render.IntMap.findName(RenderTest.class, 1, "none"));
        assertEquals("OTHER", Render.IntMap.findName(String.class, 1, "none"));
        assertEquals("none", Render.IntMap.findName(RenderTest.class, 2, "none"));
    }
}
