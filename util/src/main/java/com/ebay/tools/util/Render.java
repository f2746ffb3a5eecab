package com.ebay.tools.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to provide rendering functionality. Users may supply their own rendering
 * classes for application-specific objects, and the basic renderer will leverage their functionality.
 */

public class Render {

	/**
	 * Each constant maps a string to a display case. Every constant returns null for null input,
	 * so callers can pass optional text through without checking.
	 */
	public enum Case {
		NONE {
			@Override
			public String render(String input) {
				return input;
			}},
		UPPER {
			@Override
			public String render(String input) {
				if (input == null) {
					return input;
				}
				return input.toUpperCase();
			}},
		LOWER {
			@Override
			public String render(String input) {
				if (input == null) {
					return input;
				}
				return input.toLowerCase();
			}
		},
		SENTENCE {
			@Override
			public String render(String input) {
				return initialCap(input);
			}
		},
		TITLE {
			@Override
			public String render(String input) {
				return renderWords(input);
			}

			@Override
			protected String processWord(String word) {
				return initialCap(word);
			}
		};

		/**
		 * Only ASCII letters, digits and underscore count as word characters. Any other character,
		 * including accented letters, ends a word and is copied unchanged by renderWords.
		 */
		public static final String WORD = "[0-9_a-zA-Z]+";
		private static final Pattern WORD_REGEXP = Pattern.compile(WORD);

		/**
		 * Prepare the given string for rendering, according to the semantics of this enum value.
		 *
		 * @param input String to be prepared for rendering. May be null.
		 * @return the transformed input; null if the input is null.
		 */
		public abstract String render(String input);

		/**
		 * First character is upper-cased and the rest lower-cased, so "hELLO wORLD" becomes "Hello
		 * world". Null and empty input are returned as they are, and a one-character word is only
		 * upper-cased.
		 */
		protected static String initialCap(String word) {
			String result;
			if (word == null || word.length() <= 0) {
				result = word;
			} else {
				result = word.substring(0, 1).toUpperCase();
				if (1 < word.length()) {
					result += word.substring(1).toLowerCase();
				}
			}
			return result;
		}

		/**
		 * Identity by default. Only TITLE overrides it, so renderWords on any other constant
		 * reproduces its input.
		 */
		protected String processWord(String word) {

			return word;
		}

		/**
		 * The text between WORD matches is copied verbatim and each match goes through
		 * processWord. For TITLE, "foo-bar baz_qux" becomes "Foo-Bar Baz_qux", because the
		 * underscore keeps "baz_qux" as one word.
		 */
		protected final String renderWords(String input) {
			if (input == null) {
				return input;
			}

			Matcher matcher = WORD_REGEXP.matcher(input);
			StringBuilder result = new StringBuilder();
			int lastEnd = 0;
			int start = -1;
			int end = -1;
			while (matcher.find()) {
				start = matcher.start();
				end = matcher.end();

				if (lastEnd < start) {
					result.append(input.substring(lastEnd, start));
				}
				String word = input.substring(start, end);
				word = processWord(word);
				result.append(word);
				lastEnd = end;
			}
			// Copies the tail after the last match. When nothing matched, lastEnd is still 0 and
			// the whole input is copied.
			start = input.length();
			if (lastEnd < start) {
				result.append(input.substring(lastEnd, start));
			}
			return result.toString();
		}
	}

	/**
	 * Interface for appending strings to a destination
	 */
	public interface ISink {
		public void append(String input);
	}

	/**
	 * Base-class for sending fields to a destination.
	 */
	public static abstract class FieldSink {
		public abstract void appendField(String name, String value);
	}

	/**
	 * Base-class for sending items, data which can be represented as attibute:value tuples, to a destination.
	 */
	public static abstract class ItemSink extends FieldSink {
		/**
		 * Sink calls these in this order: startItemHeader, any appendField calls, endItemHeader,
		 * an optional body via append, then endItem.
		 */
		public abstract void appendField(String name, String value);
		public abstract void endItem(String name);
		public abstract void endItemHeader(String name);
		public abstract void startItemHeader(String name);
	}

	/**
	 * Interface that allows items, attribute: value tuples to be rendered.
	 */
	public interface ItemRenderer {
		/**
		 * Returning true claims the item and stops the renderer chain. Returning false lets the
		 * next renderer try.
		 */
		public boolean renderItem(ItemSink sink, Named input);
	}

	/**
	 * Simple class which associates a name with an object so that the object can
	 * be rendered along with its name. The value of name may be freely chosen by callers.
	 */
	public static class Named {
		public final String name;
		public final Object value;

		public Named(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	/**
	 * Given an int value, save a name to associated with the value in a parent-scoped namespace.
	 */
	public static class IntMap {

		/** Given a parent class and a value, find the name defined for it, or notFound if there is none. */
		public static String findName(Class<?> parent, int value, String notFound) {
			// The key is the parent's class name plus the value, e.g. "com.x.Foo-3". Each parent
			// therefore has its own namespace of ints.
			String key = key(parent, value);
			IntMap result = MAP.get(key);
			if (result == null) {
				return notFound;
			}
			return result.name;
		}

		/**
		 * Shared across all threads. A second IntMap with the same parent and value replaces the
		 * first, so findName returns the most recently constructed name.
		 */
		private static final ConcurrentHashMap<String, IntMap> MAP = new ConcurrentHashMap<String, IntMap>();

		public final String name;

		public final int value;

		private final Class<?> parent;

		private static final void addMap(IntMap map) {
			String key = key(map.parent, map.value);
			MAP.put(key, map);
		}

		private static final String key(Class<?> parent, int value) {
			return parent.getName() + "-" + value;
		}

		/**
		 * Construction alone registers the instance. The fields are assigned before addMap, so the
		 * registered entry is complete.
		 */
		public IntMap(String name, int value, Class<?> parent) {
			this.name = name;
			this.value = value;
			this.parent = parent;
			addMap(this);
		}

		@Override
		public String toString() {
			return "IntMap[parent=" + parent.getName() + " name=" + name + " value=" + value + "]";
		}
	}

	/**
	 * Add the given renderers to the list of object renderers.
	 * @param renderers a collection of renderers -- may be null.
	 */
	public static void addRenderers(Collection<ItemRenderer> renderers) {
		if (renderers == null) {
			return;
		}
		// Renderers are appended after the built-in defaults and only to the current thread's
		// list. The defaults are consulted first, so an added renderer never sees the types they
		// claim (Throwable, boxed primitives, String, URL, Date, primitive arrays).
		privateRendererList().addAll(renderers);
	}

	/**
	 * Add the given renderers to the list of object renderers.
	 * @param renderers a collection of renderers -- may be null.
	 */
	public static void addRenderers(ItemRenderer... renderers) {
		if (renderers == null) {
			return;
		}
		privateRendererList().addAll(Arrays.asList(renderers));
	}

	/**
	 * Insert a string into the sink, correctly escaping HTML special characters.
	 *
	 * @param sink StringBuilder to receive the escaped text. May be null.
	 * @param value String to insert. May be null;
	 */
	public static void appendEscaped(StringBuilder sink, String value) {
		// Only &, <, > and " are replaced. For example, "a<b & c" becomes "a&lt;b &amp; c". start
		// marks the first character of the pending run that has not yet been copied.
		if (Util.anyNull(sink, value)) {
			return;
		}

		char[] buf = value.toCharArray();
		int start = 0;
		for (int i = 0; i < buf.length; i++) {
			String replace = null;
			switch (buf[i]) {
			case '&':
				replace = "&amp;";
				break;

			case '<':
				replace = "&lt;";
				break;

			case '>':
				replace = "&gt;";
				break;

			case '"':
				replace = "&quot;";
				break;

			default:
				break;
			}

			if (replace != null) {
				if (start < i) {
					sink.append(value.substring(start, i));
				}
				sink.append(replace);
				start = i + 1;
			}
		}

		if (start < buf.length) {
			sink.append(value.substring(start, buf.length));
		}
	}

	/**
	 * Remove all instances of the given renderers from the list of object renderers
	 * @param renderers a collection of renderers -- may be null.
	 */
	public static void removeRenderers(Collection<ItemRenderer> renderers) {
		if (renderers == null) {
			return;
		}
		// removeAll drops every element equal to any given renderer, and only from the current
		// thread's list. Removing a default takes it out for this thread only.
		privateRendererList().removeAll(renderers);
	}

	/**
	 * Remove all instances of the given renderers from the list of object renderers
	 * @param renderers a collection of renderers -- may be null.
	 */
	public static void removeRenderers(ItemRenderer... renderers) {
		if (renderers == null) {
			return;
		}
		privateRendererList().removeAll(Arrays.asList(renderers));
	}

	/**
	 * Render the given Throwable to the given sink. If the Throwable has a cause, it will be rendered as well.
	 *
	 * @param sink ISink which will receive the rendered output.
	 * @param thrown Throwable to be rendered.
	 */
	public static void render(ISink sink, Throwable thrown) {
		// A PrintWriter built on a Writer writes straight through, so the buffer holds the full
		// trace without a flush.
		CharArrayWriter buffer = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(buffer);

		thrown = Util.originalException(thrown);
		// The printed trace already contains its own "Caused by" sections. The recursion below
		// then appends each cause's full trace again after it.
		thrown.printStackTrace(pw);
		sink.append(new String(buffer.toCharArray()));

		thrown = thrown.getCause();
		if (thrown != null) {
			sink.append("\nCaused by: ");
			render(sink, thrown);
		}
	}

	/**
	 * Render the given Throwable into the given StringBuilder. Does nothing if either is null.
	 *
	 * @param sink StringBuilder which will receive the rendered output. May be null.
	 * @param thrown Throwable to be rendered. May be null.
	 */
	public static void render(StringBuilder sink, Throwable thrown) {
		// This is the null-tolerant entry point. The ISink overload dereferences both arguments.
		if (thrown == null || sink == null) {
			return;
		}
		render(new Sink(sink), thrown);
	}

	/**
	 * Generate a string representation of a Throwable which includes the stacktrace.
	 * If the exception has causes, they are rendered also.
	 *
	 * @param thrown Throwable (or Error, or subclass).
	 * @return a stacktrace, including any causes. Never null.
	 */
	public static String render(Throwable thrown) {
		// Each call uses a fresh buffer, so the result holds only this Throwable's output.
		Sink sink = new Sink();
		render(sink, thrown);
		return sink.toString();
	}

	/**
	 * Get a string representation of all the elements in the given Map (keys and values).
	 *
	 * @param delimiter String to separate one key-value pair from the next. May be null, which means no delimiter.
	 * @param separator String to separate each key from its value. May be null, which means no separator.
	 * @param inputMap Map that contains elements to render. May be null.
	 * @return a concatenation of all key/value pairs in the map. Never null.
	 */
	public static String renderMapEntries(String delimiter, String separator, Map<String, String> inputMap) {
		if (inputMap == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Pairs follow the map's iteration order. A null key or value is appended as "null". For
		// example, {a=1, b=2} with ", " and "=" gives "a=1, b=2".
		for (Map.Entry<String, String> entry : inputMap.entrySet()) {
			if (first) {
				first = false;
			} else if(delimiter != null){
                sb.append(delimiter);
            }
			sb.append(entry.getKey());
			if (separator != null) {
				sb.append(separator);
			}
			sb.append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Render an array which is known to contain Java primitive values.
	 *
	 * @param sink ISink that will receive the data in the array. May be null.
	 * @param item Object that holds the array holdings. May be null.
	 * @return true if the object was known to be a primitive array and has been rendered into the sink.
	 */
	public static boolean renderPrimitiveArray(ISink sink, Object item) {
		if (Util.anyNull(sink, item)) {
			return false;
		}
		Class<?> type = item.getClass();
		// char[] and byte[] are emitted as text rather than as a list, and byte[] is decoded with
		// the platform default charset. Every other primitive array becomes a bracketed list, e.g.
		// int[]{1, 2} gives "[1, 2]".
		if (!(type.isArray() && type.getComponentType().isPrimitive())) {
			return false;
		} else if (item instanceof char[]) {
			sink.append(new String((char[]) item));
			return true;
		} else if (item instanceof byte[]) {
			sink.append(new String((byte[]) item));
			return true;
		} else if (item instanceof boolean[]) {
			boolean[] items = (boolean[]) item;
			sink.append("[");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sink.append(", ");
				}
				sink.append(Boolean.valueOf(items[i]).toString());
			}
			sink.append("]");
			return true;
		} else if (item instanceof short[]) {
			short[] items = (short[]) item;
			sink.append("[");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sink.append(", ");
				}
				sink.append(items[i] + "");
			}
			sink.append("]");
			return true;
		} else if (item instanceof int[]) {
			int[] items = (int[]) item;
			sink.append("[");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sink.append(", ");
				}
				sink.append(Integer.valueOf(items[i]).toString());
			}
			sink.append("]");
			return true;
		} else if (item instanceof long[]) {
			long[] items = (long[]) item;
			sink.append("[");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sink.append(", ");
				}
				sink.append(Long.valueOf(items[i]).toString());
			}
			sink.append("]");
			return true;
		} else if (item instanceof float[]) {
			float[] items = (float[]) item;
			sink.append("[");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sink.append(", ");
				}
				sink.append(Float.valueOf(items[i]).toString());
			}
			sink.append("]");
			return true;
		} else if (item instanceof double[]) {
			double[] items = (double[]) item;
			sink.append("[");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sink.append(", ");
				}
				sink.append(Double.valueOf(items[i]).toString());
			}
			sink.append("]");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Render a single primitive item.
	 *
	 * @param value Object which represents a Java primitive. May be null.
	 * @return a String representation of the object. Never null.
	 */
	public static String renderPrimitiveItemValue(Object value) {
		return value == null ? "null" : value.toString();
	}

	/**
	 * Convert the given object into a String, generating a representation of the "deep structure" of the object.
	 * Bean properties of the object are rendered recursively, up to a limited depth.
	 *
	 * @param root object which is to be rendered. May be any object.
	 * @param name String that names the object for rendering purposes.
	 * @return String representation of the object. Never null.
	 */
	public static String renderTree(Object root, String name) {
		Sink sink = new Sink();

		// A fresh visited list per call, so the same object is rendered again by a later call.
		renderTree(sink, new Named(name, root), new ArrayList<Object>());
		return sink.toString();
	}

	/**
	 * Render the given object tree into the provided sink.
	 *
	 * @param sink Sink which will receive the rendered text.
	 * @param root any object to be rendered into a String representation. May contain deep structure, which can be rendered.
	 * @param name String that names the object for rendering purposes.
	 */
	public static void renderTree(Sink sink, Object root, String name) {
		renderTree(sink, new Named(name, root), new ArrayList<Object>());
	}

	/**
	 * Render a collection of objects into the provided sink.
	 *
	 * @param sink Sink instance which will receive the rendered text. May not be null.
	 * @param roots collection of objects to be rendered. The objects may be any object, not requiring any special
	 * "capabilities". May not be null.
	 * @param names String array of names that correspond to the objects. May not be null, and must have the same
	 * length as roots.
	 */
	public static void renderTree(Sink sink, Object[] roots, String[] names) {
		Util.iaxIfNull(sink, "sink");
		Util.iaxIfNull(roots, "roots");
		Util.iaxIfNull(names, "names");
		Util.iaxIfNull(roots);
		Util.iaxIfNull(names);

		if (names.length != roots.length) {
			throw new IllegalArgumentException("different-sized arrays");
		}
		// One visited list is shared by all roots. An object already reached under an earlier root
		// is skipped under later ones, and the item limit counts across all roots together.
		ArrayList<Object> rendered = new ArrayList<Object>();
		for (int i = 0; i < names.length; i++) {
			renderTree(sink, new Named(names[i], roots[i]), rendered);
		}
	}

	/**
	 * A null name yields the literal "null name". With required set, ("first NAME", true) gives
	 * "First name *".
	 */
	public static String sentenceCase(String name, boolean required) {
		if (name == null) {
			return "null name";
		}

		name = Case.SENTENCE.render(name);
		if (required) {
			name += " *";
		}
		return name;
	}

	/**
	 * From a "root" object, get a list of named bean property values that may be rendered.
	 * Classes whose names start with "java" are not inspected.
	 * @param root Named object from which to find sub-components. May be null.
	 * @return a list, perhaps empty, of sub-objects. Never null.
	 */
	static List<Named> getSubcomponents(Named root) {
		ArrayList<Named> result = new ArrayList<Named>();
		if (root == null || root.value == null) {
			return result;
		}
		Class<?> type = root.value.getClass();

		String className = type.getName();
		// This prefix test also excludes javax and any other class name beginning with "java". JDK
		// values are rendered as leaves, not introspected.
		if (className.startsWith("java")) {

			return result;
		}
		BeanInfo beanInfo;
		try {
			beanInfo = Introspector.getBeanInfo(type);
		} catch (IntrospectionException e) {
			return result;
		}

		// Introspector also reports the "class" property from getClass(). Every bean therefore
		// gains a ".class" child, which renders as a leaf because its class name starts with
		// "java".
		PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
		Object[] NO_ARGS = new Object[0];
		for (PropertyDescriptor pd : propertyDescriptors) {
			String name = pd.getName();
			Method readMethod = pd.getReadMethod();
			if (readMethod != null) {
				// A getter that fails still yields an entry, whose value is the string
				// "<exception>". Getters are real method calls and run whatever code they contain.
				Object value = "<exception>";
				try {
					value = readMethod.invoke(root.value, NO_ARGS);
				} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				}
				// Child names form a dotted path from the root, e.g. "order.customer".
				result.add(new Named(root.name + "." + name, value));
			}
		}

		return result;
	}

	/**
	 * Return whether the given object is a primitive type. This method includes the results of calling
	 * {@link Class#isPrimitive()}, but also extends to include use by "Java programmers"  -- these
	 * account for any object that is associated with a number, and a Character, and a Boolean.
	 * @param value Object to be queried. May be null.
	 * @return true if it is thought of as a "primitive". Never true if the value is null.
	 */
	static boolean isPrimitive(Object value) {
		if (value == null) {
			return false;
		}
		Class<?> type = value.getClass();
		// Number covers every subclass, such as BigDecimal or AtomicInteger, not just the boxed
		// types.
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Character.class || type == Boolean.class) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return an unmodifiable view of the list of object renderers for the current thread.
	 */
	static List<ItemRenderer> renderListCopy() {
		// This is a read-only view backed by the thread's list, not a snapshot.
		return Collections.unmodifiableList(privateRendererList());
	}

	/**
	 * Render a single primitive item as an item with name and value fields.
	 *
	 * @param sink ItemSink which will receive the item.
	 * @param named Named object whose value represents a Java primitive. Its value may not be null.
	 * @return always true.
	 */
	static boolean renderPrimitiveItem(ItemSink sink, Named named) {
		// named.value must be non-null, because its class supplies the element name.
		Class<?> type = named.value.getClass();
		String name = Util.className(type);
		sink.startItemHeader(name);
		sink.appendField("name", renderPrimitiveItemValue(named.name));
		sink.appendField("value", renderPrimitiveItemValue(named.value));

		sink.endItemHeader(name);
		sink.endItem(name);
		return true;
	}

	/**
	 * Render a single instance of an object.
	 *
	 * @param sink Sink to which the rendered object will be written. May be null, in which case nothing is rendered.
	 * @param named Object to render. May not be null; its value may be null.
	 */
	static void renderSingleObject(final Sink sink, final Named named) {
		final Object thing = named.value;

		// Rejects a Named wrapped inside another Named, which would otherwise render as the
		// wrapper instead of its contents.
		if (thing instanceof Named) {
			throw new IllegalArgumentException("Named, not value: " + thing);
		} else if (Util.anyNull(sink, thing)) {
			return;
		} else if (Util.getIteratorIfMultiple(thing) != null) {
			return;
		}
		List<ItemRenderer> renderers = renderListCopy();
		// The first renderer returning true wins, in list order.
		for (ItemRenderer itemRenderer : renderers) {

			if (itemRenderer.renderItem(sink, named)) {
				return;
			}
		}

		// Sink always implements ISink, so the default Throwable renderer claims throwables first.
		// This branch runs only if that renderer was removed on this thread.
		if (thing instanceof Throwable) {
			Throwable thrown = (Throwable) thing;
			String name = Util.className(thrown);
			sink.startItemHeader(name);
			sink.endItemHeader(name);

			sink.append("\n<![CDATA[\n");
			render(sink, thrown);
			sink.append("\n]]>\n");
			sink.endItem(name);
		} else {
			String name = Util.className(thing);
			sink.startItemHeader(name);
			sink.appendField("name", named.name);
			sink.endItemHeader(name);
			sink.append("\n<![CDATA[\n");
			// The text goes inside CDATA without escaping.
			safeToString(sink, thing, true);
			sink.append("\n]]>\n");
			sink.endItem(name);
		}
	}

	/**
	 * Attempt to render a string for the given object. If the object cannot
	 * be rendered to a string, then its hash code is given.
	 *
	 * @param sink Sink to which the rendered object will be written. May be null, in which case nothing is rendered.
	 * @param thing Object which is to be rendered. May be null.
	 * @param prependClass boolean that if true will prepend the thing's class implementationto the rendered output.
	 */
	static void safeToString(final Sink sink, final Object thing, boolean prependClass) {
		if (sink == null) {
			return;
		}

		if (thing == null) {
			sink.append("null");
			return;
		}
		if (prependClass) {
			sink.append(Util.className(thing));
			sink.append(": ");
		}

		// A throwing toString() does not abort rendering. toString() is evaluated before anything
		// is appended, so a failure leaves only the class prefix, followed by the hash code, e.g.
		// "Foo: 12345".
		boolean success = SafeCalls.callOk(new Runnable() {
				@Override
		public void run() {
					sink.append(thing.toString());
				}
			});
		if (!success) {
			sink.append(Long.valueOf(thing.hashCode()).toString());
		}
	}

	/**
	 * Depth 0 through 3 is rendered, which is four levels. The size check runs before the add, so
	 * at most 501 values are recorded.
	 */
	private static final int MAX_RENDERING_DEPTH = 3, MAX_RENDERED_ITEMS = 500;

	private static void doRenderTree(Sink sink, Named root, ArrayList<Object> rendered, int depth) {

		if (MAX_RENDERING_DEPTH < depth || MAX_RENDERED_ITEMS < rendered.size()) {
			return;
		} else if (root == null || root.value == null) {
			return;
		}
		// contains() uses equals and scans linearly. Equal but distinct objects are rendered once,
		// and cycles stop here.
		if (rendered.contains(root.value)) {
			return;
		}
		// Recorded before descending, so a reference back to this value is skipped.
		rendered.add(root.value);
		Iterable<?> iterable = Util.getIteratorIfMultiple(root.value);
		if (iterable != null) {
			int i = 0;
			for (Object item : iterable) {
				// Indices count every element, including nulls that render nothing. The container
				// itself produces no item of its own.
				doRenderTree(sink, new Named(root.name + "[" + (i++) + "]", item), rendered, depth + 1);
			}
		} else {
			// The object is written before its properties, giving pre-order output.
			renderSingleObject(sink, root);
			for (Named child : getSubcomponents(root)) {
				doRenderTree(sink, child, rendered, depth + 1);
			}
		}
	}

	private static final boolean UNWRAP_ALL = true;

	/**
	 * Each thread gets its own renderer list, created with the defaults on first use. Changes made
	 * on one thread are invisible to others.
	 */
	private static final ThreadLocal<ArrayList<ItemRenderer>> RENDERERS = new ThreadLocal<ArrayList<ItemRenderer>>();

	/**
	 * Return the list of object renderers for the current thread. Invoking this method ensures that the list of
	 * renderers is instantiated.
	 */
	private static final ArrayList<ItemRenderer> privateRendererList() {
		ArrayList<ItemRenderer> result = RENDERERS.get();
		if (result == null) {
			result = new ArrayList<ItemRenderer>();

			//
			// Initialize the renderers with those present by default
			//

			result.add(new ItemRenderer() {
					@Override
			public boolean renderItem(ItemSink sink, Named named) {
						if (named == null) {
							return false;
						} else if (named.value instanceof Throwable && sink instanceof ISink) {
							render((ISink) sink, (Throwable) named.value);
							return true;
						} else {
							return false;
						}
					}
				});

			result.add(new ItemRenderer() {
					@Override
			public boolean renderItem(ItemSink sink, Named named) {
						if (named == null) {
							return false;
						} else if (isPrimitive(named.value)) {
							return renderPrimitiveItem(sink, named);
						} else {
							return false;
						}
					}
				});

			result.add(new ItemRenderer() {
					@Override
			public boolean renderItem(ItemSink sink, Named named) {
						if (named == null) {
							return false;
						} else if (named.value instanceof String) {
							sink.startItemHeader("String");
							sink.appendField("name", named.name);
							sink.appendField("value", (String) named.value);
							sink.endItemHeader("String");
							sink.endItem("String");
							return true;
						} else {
							return false;
						}
					}
				});

			result.add(new ItemRenderer() {
					@Override
			public boolean renderItem(ItemSink sink, Named named) {
						if (named == null) {
							return false;
						} else if (named.value instanceof URL) {
							sink.startItemHeader("URL");
							sink.appendField("name", named.name);
							sink.appendField("toString", ((URL) named.value).toString());
							sink.endItemHeader("URL");
							sink.endItem("URL");
							return true;
						} else {
							return false;
						}
					}
				});

			result.add(new ItemRenderer() {
					@Override
			public boolean renderItem(ItemSink sink, Named named) {
						if (named == null) {
							return false;
						} else if (named.value instanceof Date) {
							sink.startItemHeader("Date");
							sink.appendField("name", named.name);
							// Uses the default-locale date style, which drops the time of day.
							String value = DateFormat.getDateInstance().format((Date) named.value);
							sink.appendField("value", value);
							sink.endItemHeader("Date");
							sink.endItem("Date");
							return true;
						} else {
							return false;
						}
					}
				});

			result.add(new ItemRenderer() {
					@Override
			public boolean renderItem(ItemSink sink, Named named) {
						if (sink instanceof ISink) {
							return renderPrimitiveArray((ISink) sink, named.value);
						} else {
							return false;
						}
					}
				});

			// Stored only after all defaults are added, so the list is never seen partly filled.
			RENDERERS.set(result);
		}
		return result;
	}

	/**
	 * Render the given named object and its "deep structure" into the sink, starting at depth zero.
	 *
	 * @param sink Sink which will receive the rendered text.
	 * @param root Named object which is to be rendered. May be any object. Note that the object is accompanied by a name.
	 * @param rendered List to avoid rendering the same object multiple times.
	 */
	private static void renderTree(Sink sink, Named root, ArrayList<Object> rendered) {
		doRenderTree(sink, root, rendered, 0);
	}

	/**
	 * Utility class -- may never be instantiated.
	 */
	private Render() {
		Util.throwInstantiatingUtilityClassException(this);
	}

	/**
	 * Builds XML-like markup. The String renderer with name "n" and value "v" produces `<String
	 * name="n"  value="v" \t>\n\n</String>\n`.
	 */
	public static class Sink extends ItemSink implements ISink {

		private final StringBuilder sink;

		public Sink() {
			this(new StringBuilder());
		}

		/**
		 * A null builder is allowed. All writes are then ignored, toString() gives "" and length()
		 * gives 0.
		 */
		public Sink(StringBuilder sink) {
			this.sink = sink;
		}

		@Override
		public void append(String input) {
			if (sink != null) {
				sink.append(input);
			}
		}

		@Override
		public void appendField(String name, String value) {
			if (sink != null) {
				append(" ");
				append(name);
				append("=\"");
				// Writes escaped text straight into the builder. A null value leaves empty quotes,
				// name="", and the name itself is not escaped.
				appendEscaped(sink, value);
				append("\" ");
			}
		}

		public void clear() {
			if (sink != null) {
				sink.setLength(0);
			}
		}

		@Override
		public void endItem(String name) {
			append("\n</");
			append(name);
			append(">\n");
		}

		@Override
		public void endItemHeader(String name) {
			// The name is unused here. Only endItem repeats it in the closing tag.
			append("\t>\n");
		}

		public int length() {
			return sink == null ? 0 : sink.length();
		}

		@Override
		public void startItemHeader(String name) {
			append("<");
			append(name);
			append(" ");

		}

		@Override
		public String toString() {
			return sink == null ? "" : sink.toString();
		}
	};
}
