/*
 * Exercises checking helpers through JUnit: a PList whose mutators act only when handed the key it
 * was built with, the Verifier and LangUtils input checks, and the VerifierPlayground file checks.
 * The file tests get a fresh directory from the TemporaryFolder rule, which deletes it after each
 * test.
 */
package com.ebay.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChecksTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void plistChangesOnlyWithItsKey() {
        Object key = new Object();
        PList<String> list = new PList<String>(key);
        assertTrue(list.add("b"));
        assertTrue(list.add("a"));
        // Null is refused with false and not stored, so the size stays at two.
        assertFalse(list.add(null));
        assertEquals(2, list.size());
        assertTrue(list.contains("a"));
        // A key other than the list's own leaves the list unchanged: remove and clear report
        // false, and removingIterator throws.
        assertFalse(list.remove("a", new Object()));
        assertFalse(list.clear("other"));
        try {
            list.removingIterator(new Object());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // The plain iterator rejects remove even when the caller holds the key.
            Iterator<String> readOnly = list.iterator();
            readOnly.next();
            readOnly.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        Iterator<String> removing = list.removingIterator(key);
        // Iteration follows insertion order, so "b" comes first and removing it leaves only "a".
        removing.next();
        removing.remove();
        assertEquals(Arrays.asList("a"), PList.dump(list));
        assertTrue(list.remove("a", key));
        list.add("c");
        assertTrue(list.clear(key));
        assertTrue(list.isEmpty());
        assertTrue(PList.dump(null).isEmpty());
    }

    @Test
    public void plistIteratesSortedWithAComparator() {
        ArrayList<String> backing = new ArrayList<String>();
        // The comparator orders only what toString shows; the backing list keeps the insertion
        // order c, a, b.
        PList<String> sorted = new PList<String>(null, backing, (l, r) -> l.compareTo(r));
        sorted.add("c");
        sorted.add("a");
        sorted.add("b");
        assertEquals("[a, b, c]", sorted.toString());
        assertEquals(Arrays.asList("c", "a", "b"), backing);
        // A list built with a null key is cleared by passing null.
        assertTrue(sorted.clear(null));
    }

    @Test
    public void verifierNamesNullItems() {
        Verifier verifier = new Verifier(null);
        // Trace: the items are "x", null, null and the names are "a", "b", null; index 1 is
        // reported by its name "b", while index 2 has no name and becomes "item[2]". Null names
        // with no null item give null.
        assertEquals("null b, item[2]", verifier.nullErrors(new String[] {"a", "b", null}, "x", null, null));
        assertNull(verifier.nullErrors(null, "x"));
        assertNull(verifier.nullErrors(null, (Object[]) null));
    }

    @Test
    public void isIntAcceptsDigitsOnly() {
        assertTrue(LangUtils.isInt("123"));
        assertFalse(LangUtils.isInt(null));
        assertFalse(LangUtils.isInt(" "));
        // Only plain digits pass; a sign, a decimal point or blank text fails.
        assertFalse(LangUtils.isInt("-1"));
        assertFalse(LangUtils.isInt("123.4"));
        assertFalse(LangUtils.isInt("asdf"));
    }

    @Test
    public void playgroundChecksFilesAndFolders() throws Exception {
        File file = temp.newFile("data.txt");
        File dir = temp.newFolder("dir");
        File missing = new File(temp.getRoot(), "missing");
        // check is true for an acceptable input, here an existing readable regular file; a
        // directory or a missing path is false.
        assertTrue(VerifierPlayground.unreadableFile.check(file));
        assertFalse(VerifierPlayground.unreadableFile.check(dir));
        assertFalse(VerifierPlayground.unreadableFile.check(missing));
        assertTrue(VerifierPlayground.unreadableDirectory.check(dir));
        assertFalse(VerifierPlayground.unreadableDirectory.check(file));
        assertTrue(VerifierPlayground.unwritableDirectory.check(dir));
        assertFalse(VerifierPlayground.unwritableDirectory.check(missing));
        assertFalse(VerifierPlayground.unwritableDirectory.check(null));

        StringBuilder sink = new StringBuilder();
        VerifierPlayground.unreadableFile.error(missing, sink);
        // error writes a fixed prefix and the path, and prints "null" for a null path.
        assertEquals("unreadable file: " + missing, sink.toString());
        sink.setLength(0);
        VerifierPlayground.unreadableDirectory.error(null, sink);
        assertEquals("unreadable directory: null", sink.toString());
    }
}
