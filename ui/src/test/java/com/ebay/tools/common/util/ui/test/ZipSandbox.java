/*
 * A JUnit 3 case that TestUtilsTest runs through BaseTest. Inside its sandbox it reads
 * data/hello.txt from the unzipped zip, checks that the managed property is cleared during the
 * test, then changes that property and pushes another one so the outer test can check that both
 * are restored.
 */
package com.ebay.tools.common.util.ui.test;

import java.io.File;
import java.nio.file.Files;

/**
 * A JUnit 3 test that TestUtilsTest runs; ZipSandbox.zip beside it holds data/hello.txt.
 */
public class ZipSandbox extends TestUtils.BaseTest {
    static final String MANAGED = "ZipSandbox.managed";
    static final String PUSHED = "ZipSandbox.pushed";
    /**
     * Static so TestUtilsTest can check after the run that the sandbox folder was deleted.
     */
    static File sandbox;

    @Override
    protected String[] getManagedSystemProperties() {
        return new String[] {MANAGED};
    }

    public void testSandbox() throws Exception {
        sandbox = getSandbox();
        assertTrue(sandbox.isDirectory() && sandbox.canWrite());
        assertEquals("hello from zip", new String(Files.readAllBytes(new File(sandbox, "data/hello.txt").toPath()), "UTF-8"));
        assertTrue(getTestHelper().messagesOk());
        assertNull(System.getProperty(MANAGED));
        // Changed here on purpose; BaseTest is expected to restore the outer value "before"
        // afterwards.
        System.setProperty(MANAGED, "changed");
        pushSystemProperty(PUSHED, "inside");
        assertEquals("inside", System.getProperty(PUSHED));
    }
}
