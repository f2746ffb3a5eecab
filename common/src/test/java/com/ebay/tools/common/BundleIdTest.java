/*
 * Tests the BundleId registry: create and decode calls give back one shared instance per key
 * instead of a new object. Each test uses its own id prefix because the registry is static and
 * keeps ids made by earlier tests in the same JVM. values() returns all of those ids, so the
 * sorting test filters on its prefix. The tests cover reuse, the encoded text and its round trip
 * through decode, rejection of conflicting or blank input, findByName's lookup order and the order
 * of values().
 */
package com.ebay.tools.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ebay.tools.common.EbayConstants.BundleId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BundleIdTest {

    @Test
    public void createRegistersOncePerKey() {
        BundleId plugin = BundleId.createPlugin("create.id", "Create Name");
        // A plugin and a feature with the same id are separate keys. The repeated createPlugin
        // call gives back the first instance, while createFeature makes a new one that is not
        // equal to it.
        assertSame(plugin, BundleId.createPlugin("create.id", "Create Name"));
        BundleId feature = BundleId.createFeature("create.id", "Create Name");
        assertNotSame(plugin, feature);
        assertFalse(plugin.equals(feature));
        assertEquals("create.id(Create Name)-feature", feature.encode());
        assertSame(feature, BundleId.decode(feature.encode()));
        // The last argument of create selects the feature kind, so this call finds the feature
        // registered just above.
        assertSame(feature, BundleId.create("create.id", "Create Name", null, null, true));
        try {
            // Registering an existing plugin id under a different name is rejected.
            BundleId.createPlugin("create.id", "Another Name");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            BundleId.createPlugin(" ");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("create.id(Create Name)", plugin.encode());
        assertEquals("plain.id-feature", BundleId.createFeature("plain.id").toString());
        // The name is left out of the encoded form when it equals the id.
        assertEquals("same.id", BundleId.createPlugin("same.id", "same.id").encode());
    }

    @Test
    public void decodeReadsEachPart() {
        // Encoded parts: the id, the name in parentheses, the zip name in square brackets and the
        // update site URL inside @<...>.
        BundleId decoded = BundleId.decode("some.id(Some Name)[zip]@<http://host/site>");
        assertEquals("some.id", decoded.getId());
        assertEquals("Some Name", decoded.getName());
        assertEquals("zip", decoded.getV3ZipName());
        assertEquals("http://host/site", decoded.getUpdateSiteUrlString());
        assertEquals("http://host/site", decoded.getUpdateSiteUrl().toString());
        assertEquals("some.id(Some Name)[zip]@<http://host/site>", decoded.encode());
        assertSame(decoded, BundleId.decode(decoded.encode()));

        BundleId feature = BundleId.decode("some.id-feature");
        assertNotSame(decoded, feature);
        assertEquals("some.id", feature.getId());
        assertNull(feature.getName());
        assertNull(feature.getUpdateSiteUrl());
        assertNull(BundleId.decode(null));
        assertNull(BundleId.decode("bad id!"));
        // Text with no URL scheme still decodes, but getUpdateSiteUrl gives null for it.
        assertNull(BundleId.decode("bad.url@<no-scheme>").getUpdateSiteUrl());
    }

    @Test
    public void findByNameTriesIdThenNameThenZip() {
        BundleId byName = BundleId.create("find.a", "find.b", "find.zip", null, false);
        BundleId byId = BundleId.createPlugin("find.b");
        // find.b is byName's name and byId's id, and the id match wins.
        assertSame(byId, BundleId.findByName("find.b"));
        assertSame(byName, BundleId.findByName("find.a"));
        assertSame(byName, BundleId.findByName("find.zip"));
        assertNull(BundleId.findByName("find.none"));
        assertNull(BundleId.findByName(null));
    }

    @Test
    public void valuesAreSortedByKey() {
        BundleId.createPlugin("sort.b", "B");
        BundleId.createFeature("sort.a", "Feature A");
        BundleId.createPlugin("sort.a", "Plugin A");
        List<String> names = new ArrayList<String>();
        for (BundleId id : BundleId.values()) {
            if (id.getId().startsWith("sort.")) {
                names.add(id.getName());
            }
        }
        // Same id: the plugin sorts before the feature, and sort.a comes before sort.b.
        assertEquals(Arrays.asList("Plugin A", "Feature A", "B"), names);
    }
}
