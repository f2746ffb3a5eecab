/*
 * Holds shared constants and the BundleId value type, which describes an installable bundle by id,
 * optional display name, optional v3 zip name, optional update-site URL string and a feature flag.
 * Each BundleId builds a one-line text encoding in its constructor, and that encoding drives
 * equals, hashCode and toString. decode parses the same text format back through a regular
 * expression. Instances made through create, its createFeature/createPlugin wrappers or decode are
 * registered in a static TreeMap keyed by id plus a feature marker, and values and findByName read
 * that map. The public BundleId constants are built directly by the constructor and are not
 * registered.
 */
package com.ebay.tools.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EbayConstants {

	public static final boolean TESTING = false; 
	
	/**
	 * True only for null or a zero-length string; a string of spaces counts as not empty.
	 */
	private static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * Property keys under the "autoconfig." prefix plus default update-site locations;
	 * LIBRARY_CATALOG_REQUIRED_INSTALLS_NONE holds the literal value "none" for the
	 * required-installs key.
	 */
	public static class AutoconfigConstants {
		public static final String FEATURE_ORDER_KEY = "autoconfig.feature-order";
		public static final String UPDATESITES_KEY = "autoconfig.updatesites";
		public static final String LIBRARY_CATALOG_REQUIRED_INSTALLS_KEY = "autoconfig.required-eclipse-installs";
		public static final String LIBRARY_CATALOG_OPTIONAL_INSTALLS_KEY = "autoconfig.optional-eclipse-installs";
		public static final String LIBRARY_CATALOG_REQUIRED_INSTALLS_NONE = "none";

		public static final String NEXUS_UPDATESITE = "http://nexus.corp.example/updatesite";
        public static final String MAVEN_UPDATESITE = "http://maven.corp.example/updates/sites/tools";
        public static final String NEXUS_URL = "http://nexus.corp.example";

		// misspelled duplicate of LIBRARY_CATALOG_OPTIONAL_INSTALLS_KEY
		public static final String LIBRARY_CATALOG_OPTIONIAL_INSTALLS = "autoconfig.optional-eclipse-installs";
	}

	public static final class BundleId {

		public static final BundleId QUICKBUGS = new BundleId("com.ebay.tools.quickbugs");

        public static final BundleId AUTOCONFIG = new BundleId("com.ebay.tools.autoconfig");
		public static final BundleId AUTOCONFIG_FEATURE = new BundleId("com.ebay.tools.autoconfig.feature");	
		public static final BundleId COMMON = new BundleId("com.ebay.tools.common");
		/**
		 * Built with the five-argument constructor, so it carries a v3 zip name and the feature
		 * flag: its encoding is the id, then the zip name in brackets, then "-feature", and its
		 * key ends in "(feature)".
		 */
		public static final BundleId DarwinEclipsePluginFeature = new BundleId("com.ebay.tools.v4plugin.darwin.feature", null, "DarwinEclipsePlugin", null, true);
		public static final BundleId EbayEclipsePluginUI = new BundleId("com.ebay.tools.v4.ui.ebay", "EbayEclipsePluginUI");
		public static final BundleId NexusCodeTemplatePlugin = new BundleId("com.ebay.tools.ede.editortemplates", "NexusCodeTemplatePlugin");
		public static final BundleId UTILS = new BundleId("com.ebay.tools.utils");
		public static final BundleId V4EclipsePluginCore = new BundleId("com.ebay.tools.v4.core", "V4EclipsePluginCore");
		public static final BundleId V4EclipsePluginPrebuild = new BundleId("com.ebay.tools.ede.prebuild", "V4EclipsePluginPrebuild");
		public static final BundleId V4EclipsePluginTests = new BundleId("com.ebay.tools.v4.ebay.ui.tests", "V4EclipsePluginTests");
		public static final BundleId V4EclipsePluginUI = new BundleId("com.ebay.tools.v4.ui", "V4EclipsePluginUI");


		/**
		 * Registry filled only by create and keyed by key(). A plugin and a feature may share an
		 * id because the feature key adds "(feature)".
		 */
		private final static TreeMap<String, BundleId> MAP = new TreeMap<String, BundleId>();
		private final static Object STATIC_INIT_DONE = new Object();

		/**
		 * If the key is free, the new instance is registered and returned. If an entry with the
		 * same key exists, it is returned only when its encoding is identical, otherwise this
		 * throws. Example: after create("a", null, null, null, false), calling create("a", "A",
		 * null, null, false) finds key "a", but the encodings "a" and "a(A)" differ, so it throws
		 * IllegalArgumentException.
		 */
		public static BundleId create(String id, String name, String v3ZipName, String updateSiteUrl, boolean isFeature) {
			if (id == null) System.out.println("");
			// The constructor throws IllegalArgumentException for a null or blank id before
			// anything is put in MAP.
			final BundleId created = new BundleId(id, name, v3ZipName, updateSiteUrl, isFeature);
			
			final String key = created.key();
			final BundleId saved = MAP.get(key);
			
			if (saved == null) {
				MAP.put(key, created);
				return created;
				
			} else {				
				if (created.equals(saved)) return saved;
			}
			
			throw new IllegalArgumentException("found " + saved + " while creating " + created);
		}

		public static BundleId createFeature(String id) {
			return create(id, null, null, null, true);
		}

		public static BundleId createFeature(String id, String name) {
			return create(id, name, null, null, true);
		}

		public static BundleId createPlugin(String id) {
			return create(id, null, null, null, false);
		}

		public static BundleId createPlugin(String id, String name) {
			return create(id, name, null, null, false);
		}

		/**
		 * parse encoded string into corresponding install
		 */
		public static BundleId decode(String input) {
			if (input != null) {
				final Matcher matcher = INSTALL_PATTERN.matcher(input);

				if (matcher.matches() && NUM_GROUPS <= matcher.groupCount()) {
					final String id = matcher.group(ID_GROUP);
					final String name = matcher.group(NAME_GROUP);
					final String v3ZipName = matcher.group(V3ZIPNAME_GROUP);
					final String updateSiteUrl = matcher.group(UPDATESITE_URL_GROUP);
					final boolean isFeature = matcher.group(FEATURE_GROUP) != null;

					return create(id, name, v3ZipName, updateSiteUrl, isFeature);
				}
			}

			return null;
		}

		/**
		 * Searches registered instances only, in key order, in three passes: ids first, then
		 * names, then v3 zip names. An id match on one entry therefore wins over a name match on
		 * an earlier one.
		 */
		public static BundleId findByName(String key) {
			if (key != null) {
				final BundleId[] list = values();
				final int len = list.length;

				for (int jj = 0; jj < len; jj++) {
					final BundleId id = list[jj];
					if (key.equals(id.getId())) return id;
				}

				for (int jj = 0; jj < len; jj++) {
					final BundleId id = list[jj];
					if (key.equals(id.getName())) return id;
				}

				for (int jj = 0; jj < len; jj++) {
					final BundleId id = list[jj];
					if (key.equals(id.getV3ZipName())) return id;
				}
			}

			return null;
		}

		public static BundleId[] values() {
			// STATIC_INIT_DONE reads as null only while static initialization has not yet reached
			// its declaration, and in that window an empty array is returned.
			if (STATIC_INIT_DONE == null) return new BundleId[0];

			final ArrayList<BundleId> result = new ArrayList<BundleId>();
			// The result is a new sorted array, so changing it does not change MAP.
			result.addAll(MAP.values());
			Collections.sort(result, COMPARATOR);
			return result.toArray(new BundleId[result.size()]);
		}

		/**
		 * Orders by key, with null before any instance; used to sort the output of values().
		 */
		private final static Comparator<BundleId> COMPARATOR = new Comparator<BundleId>() {

			public int compare(BundleId lhs, BundleId rhs) {
				if (lhs == rhs) return 0;
				if (lhs == null) return -1;
				if (rhs == null) return 1;

				return lhs.key().compareTo(rhs.key());
			}
		};

		/**
		 * Builds the text that decode parses. It writes the id, then "(name)" only when the name
		 * differs from the id, then "[zip]", "@<url>" and "-feature" when present. Example: id
		 * a.b, name Ab, zip z, feature true gives "a.b(Ab)[z]-feature". A name equal to the id is
		 * dropped, so decoding that text gives a null name yet an equal BundleId.
		 */
		private static String encode(BundleId bundleId) {
			final StringBuilder sb = new StringBuilder();

			if (bundleId.name == null) {
				if (bundleId.id != null) sb.append(bundleId.id);
			} else if (bundleId.id == null) {
				sb.append(bundleId.name);
			} else if (bundleId.name.equals(bundleId.id)) {
				sb.append(bundleId.name);
			} else {
				sb.append(bundleId.id);
				sb.append("(");
				sb.append(bundleId.name);
				sb.append(")");
			}

			if (bundleId.v3ZipName != null) {
				sb.append("[");
				sb.append(bundleId.v3ZipName);
				sb.append("]");
			}

			if (bundleId.updateSiteUrlInput != null) {
				sb.append("@<");
				sb.append(bundleId.updateSiteUrlInput);
				sb.append(">");
			}

			if (bundleId.isFeature) sb.append("-feature");

			return sb.toString();
		}

		/**
		 * Ids take word characters, hyphens and dots; names also allow spaces. The id is matched
		 * reluctantly, so a trailing "-feature" is read as the feature flag.
		 */
		private static final String ID_SPEC = "([\\w-.]+?)";
		private static final String NAME_SPEC = "([\\w-. ]+)";

		// id, (name), [v3 zip name], @<update site url>, -feature
		private static final String INSTALL_SPEC
		= ID_SPEC + "?(\\(" + NAME_SPEC + "\\))?(\\[" + NAME_SPEC + "\\])?(@<(.+)>)?(-feature)?";

		/**
		 * The whole id group is optional, so text with no id still matches the pattern and is then
		 * rejected by the constructor.
		 */
		private static final Pattern INSTALL_PATTERN = Pattern.compile(INSTALL_SPEC);

		/**
		 * Group numbers: 1 id, 3 name, 5 v3 zip name, 7 update-site URL, 8 the -feature suffix.
		 * Groups 2, 4 and 6 wrap the delimiters, which is why each step adds 2, and the feature
		 * group follows the URL directly.
		 */
		private static final int ID_GROUP = 1;
		private static final int NAME_GROUP = ID_GROUP + 2;
		private static final int V3ZIPNAME_GROUP = NAME_GROUP + 2;
		private static final int UPDATESITE_URL_GROUP = V3ZIPNAME_GROUP + 2;
		private static final int FEATURE_GROUP = UPDATESITE_URL_GROUP + 1;
		private static final int NUM_GROUPS = FEATURE_GROUP;

		private final String id;
		private final String name;
		private final String v3ZipName;
		private final String encoding;
		/**
		 * The id plus "(feature)" for features. It is the identity used in MAP and for sorting,
		 * whereas equals uses the whole encoding.
		 */
		private final String key;
		private final String updateSiteUrlInput;
		private final boolean isFeature;
		
		/**
		 * Parsed form of updateSiteUrlInput, filled on the first successful getUpdateSiteUrl call.
		 */
		private transient URL updateSiteUrl;



		private BundleId(String id) {
			this(id, null, null, null, false);
		}

		private BundleId(String id, String name) {
			this(id, name, null, null, false);
		}

		private BundleId(String id, String name, String v3ZipName, String updateSiteUrl, boolean isFeature) {
			if (id == null || id.trim().length() == 0) throw new IllegalArgumentException("null id and name for " + v3ZipName + "/" + updateSiteUrl);

			this.id = id;
			this.name = name;
			this.v3ZipName = v3ZipName;
			this.updateSiteUrlInput = updateSiteUrl;
			this.isFeature = isFeature;
			// Runs only after every field that encode reads has been assigned; encode does not
			// read key.
			this.encoding = encode(this);

			this.key = id + (isFeature ? "(feature)" : "");
		}

		public String encode() {
			return encoding;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o instanceof BundleId) {
				// Compares the full encoding, so two instances with the same id but a different
				// name, zip name, URL text or feature flag are not equal. hashCode uses the same
				// string, which keeps the two consistent.
				return encoding.equals(((BundleId) o).encode());
			}
			return false;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * note: decoded lazily.
		 */
		public URL getUpdateSiteUrl() {
			// A malformed URL string leaves the field null, so every call retries the parse and
			// returns null.
			if (updateSiteUrl == null && updateSiteUrlInput != null) {
				try {
					updateSiteUrl = new URL(updateSiteUrlInput);
				} catch (MalformedURLException ex) {
				}
			}
			return updateSiteUrl;
		}

		public String getUpdateSiteUrlString() {
			return updateSiteUrlInput;
		}

		public String getV3ZipName() {
			return v3ZipName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return encoding.hashCode();
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return encoding;
		}

		private String key() {
			return key;
		}

	}

}
