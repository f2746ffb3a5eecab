package com.ebay.tools.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

public class Util {

    /**
     * relationship between two age values
     */
    public static enum AgeDiff {
        SAME,
        EXPECTED_OLDER,
        ACTUAL_OLDER,
        UNKNOWN,
        UNSPECIFIED,
        QUALIFIED
    };

    /**
     * The degree to which a client cares about a particular situation.
     */
    public static enum Requirement {
        /** the state is unknown or not recorded */
        UNKNOWN,
        /** the state is permitted */
        PERMITTED,
        /** the state must be absent */
        PROHIBITED,
        /** the state must be present */
        REQUIRED
    }

    public static class Visits {

        /**
         * There are four loop actions: two that quit as soon as the trigger
         * value is seen ("fast quit") and two that visit every element.
         */
        public static enum LoopAction {
            // fast quit options
            RETURN_FALSE_ON_FALSE(true, false),

            RETURN_TRUE_ON_TRUE(true, true),

            // long way around options
            RETURN_FALSE_IF_ANY_FALSE(false, false),

            RETURN_TRUE_IF_ANY_TRUE(false, true);

            /**
             * Use quick escape?
             */
            public final boolean fastQuit;
            /**
             * The quick path trigger
             */
            public final boolean trigger;

            LoopAction(boolean fastQuit, boolean trigger) {
                this.fastQuit = fastQuit;
                this.trigger = trigger;
            }

            /**
             * True only for the two fast-quit actions, and only when value equals the trigger.
             */
            boolean fastQuit(boolean value) {
                if (fastQuit && this.trigger == value) {
                    return true;
                }
                return false;
            }

            /**
             * default: visit everything, and return false if any visit returned false
             */
            public final static LoopAction DEFAULT_TODO = RETURN_FALSE_IF_ANY_FALSE;

        }

        public static LoopAction nonNull(LoopAction todo) {
            return todo == null ? LoopAction.DEFAULT_TODO : todo;
        }

        /**
         *
         * @param iterable <U> the iterable collection of items we want to visit
         *            in sequence
         * @param visitor Visitor<U> the functor we'll use on each item in <U> to
         *            do the visitations
         * @return boolean, the visitor's opinion, based on which state triggers
         *         the shortcut; with the default loop action, true unless some
         *         visit returned false
         */
        public static <U> boolean visit(Iterable<U> iterable, Visitor<U> visitor) {
            return visit(iterable, visitor, null);
        }

        /**
         *
         * @param iterable <U> the iterable collection of items we want to visit
         *            in sequence
         * @param visitor Visitor<U> the functor we'll use on each item in <U> to
         *            do the visitations
         * @param todo LoopAction how to drive the visitation; null means the default
         * @return boolean, the visitor's opinion, based on which state triggers
         *         the shortcut
         */
        public static <U> boolean visit(Iterable<U> iterable, Visitor<U> visitor, LoopAction todo) {
            return visit(iterable, null, visitor, todo);
        }

        /**
         *
         * @param iterable <U> the iterable collection of items we want to visit in sequence
         * @param selector Visitor<U> the functor we'll use on each item in <U> to determine whether we
         *            should process it with visitor; null selects everything
         * @param visitor Visitor<U> the functor we'll use on each item in <U> to do the action on
         * @param todo LoopAction what action should drive the visitation; null means the default
         * @return boolean, the visitor's opinion, based on which state triggers the shortcut
         */
        public static <U> boolean visit(Iterable<U> iterable,
                                        Visitor<U> selector,
                                        Visitor<U> visitor,
                                        LoopAction todo) {
            iaxIfNull(visitor, "visitor");
            iaxIfNull(iterable, "iterable");
            if (todo == null) {
                todo = LoopAction.DEFAULT_TODO;
            }
            final Result result = new Result(todo);
            // The selector is consulted first. An element it rejects is never passed to the
            // visitor and cannot affect the result.
            for (U element : iterable) {
                if ((selector == null || selector.accept(element))
                    && result.exit(visitor.accept(element))) {
                    break;
                }
            }
            return result.result;
        }

        public static <U> boolean visit(U[] array, Visitor<U> visitor) {
            return visit(array, null, visitor, null);
        }

        public static <U> boolean visit(U[] array, Visitor<U> visitor, LoopAction todo) {
            iaxIfNull(array, "array");
            return visit(Arrays.asList(array), null, visitor, todo);
        }

        public static <U> boolean visit(U[] array, Visitor<U> selector, Visitor<U> visitor,
                                        LoopAction todo) {
            iaxIfNull(array, "array");
            return visit(Arrays.asList(array), selector, visitor, todo);
        }

        /**
         * Entries whose key or value is not a String are skipped, and the visit stops at the first
         * false from the visitor. Entries held only as defaults of source are not seen.
         */
        public static boolean visitProperties(Properties source, DualVisitor<String, String> visitor) {
            if (source == null || visitor == null) {
                return true; // there's nothing to trigger it either way
            }
            final Set<Map.Entry<Object, Object>> entries = source.entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
                Object temp = entry.getKey();
                if (!(temp instanceof String)) {
                    continue;
                }
                String key = (String) temp;
                temp = entry.getValue();
                if (!(temp instanceof String)) {
                    continue;
                }
                String value = (String) temp;
                if (!visitor.accept(key, value)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A null array or visitor is silently ignored, and the visit result is discarded.
         */
        public static <U> void visitSafely(U[] array, Visitor<U> visitor, LoopAction todo) {
            if (array == null || visitor == null) {
                return;
            }
            visit(Arrays.asList(array), null, visitor, todo);
        }

        private Visits() {
        }

        /**
         * Gathers the selected elements themselves. Null elements are never gathered, because
         * their conversion is null.
         */
        public static class Gatherer<Sink> extends BaseGatherer<Sink, Sink> {
            @Override
            protected Sink convert(Sink input) {
                return input;
            }
        }

        public abstract static class BaseGatherer<Source, Sink>
                implements Visitor<Source> {

            /**
             * A null selector means "select everything"
             */
            protected final Visitor<Source> selector;
            /**
             * The gathered results; getResult() hands out a shallow copy.
             */
            protected final ArrayList<Sink> result;
            /**
             * False by default, meaning gather everything. If true, the first
             * element that matches the selector criteria stops the visitation.
             */
            protected final boolean stopOnFirstMatch;
            /**
             * The value accept() returns for an element that the selector rejects or that converts
             * to null.
             */
            protected final boolean resultWhenSelectorFails;

            public BaseGatherer() {
                this(null, false, true);
            }

            public BaseGatherer(Visitor<Source> selector) {
                this(selector, false, true);
            }

            public BaseGatherer(Visitor<Source> selector,
                                boolean stopOnFirstMatch,
                                boolean resultWhenSelectorFails) {
                this.selector = selector;
                this.stopOnFirstMatch = stopOnFirstMatch;
                this.resultWhenSelectorFails = resultWhenSelectorFails;
                this.result = new ArrayList<Sink>();
            }

            /**
             * Returning false ends the visit only under RETURN_FALSE_ON_FALSE. Under the default
             * action a false return just makes visit() report false, and every element is still
             * visited. A null from convert() counts as not selected, so that element is neither
             * gathered nor able to stop the loop.
             */
            public final boolean accept(Source input) {
                if (selector == null || selector.accept(input)) {
                    final Sink output = convert(input);
                    if (output != null) {
                        result.add(output);
                        if (stopOnFirstMatch) {
                            return false;
                        }
                        return true;
                    }
                }
                // This defaults to true, so elements that are not gathered do not turn a default
                // visit result to false.
                return resultWhenSelectorFails;
            }

            @SuppressWarnings("unchecked")
            public ArrayList<Sink> getResult() {
                return (ArrayList<Sink>) result.clone();
            }

            protected abstract Sink convert(Source input);

        }

        public static class Result {
            final LoopAction todo;
            protected boolean result;

            public Result() {
                this(LoopAction.DEFAULT_TODO);
            }

            public Result(LoopAction todo) {
                this.todo = todo == null ? LoopAction.DEFAULT_TODO : todo;
                // With no element visited, visit() returns this starting value: true under the two
                // "FALSE" actions and false under the two "TRUE" actions. For example, an empty
                // list under the default action gives true.
                this.result = !this.todo.trigger; // initialize to opposite of trigger
            }

            public Result(LoopAction todo, boolean defaultResult) {
                this.todo = todo == null ? LoopAction.DEFAULT_TODO : todo;
                // Here the empty-loop answer is whatever defaultResult says, not the opposite of
                // the trigger.
                this.result = defaultResult;
            }

            /**
             *
             * @param value boolean the result of some operation
             * @return true if we need to terminate loop, false to try another iteration.
             */
            public boolean exit(boolean value) {
                // Only a value equal to the trigger is ever stored. Once the result has flipped to
                // the trigger it stays there for the rest of the loop. Other values leave it
                // untouched and never end the loop.
                if (this.todo.trigger == value) {
                    this.result = value;
                    if (this.todo.fastQuit) {
                        return true;
                    }
                }
                return false;
            }

            public boolean getResult() {
                return this.result;
            }

        }
    }

    public static interface Adapter<Input, Output> {
        Output adapt(Input input);
    }

    public static interface Encoder<T> {
        String encode(T value);

        T decode(String textRepresentation);
    }

    public interface DualVisitor<Left, Right>
        extends Visitors<Left, Right> {
    }

    public static interface Factory<T> extends Callable<T> {
    }

    public static class Hold<T> {
        public T item;
        public Hold() {
        }
        public Hold(T item) {
            this.item = item;
        }
    }

    public static final class InstanceOfAdapter<T> implements IAdapter<T> {
        private final Class<T> type;

        public InstanceOfAdapter(Class<T> type) {
            this.type = type;
            iaxIfNull(type, "type");
        }

        @SuppressWarnings("unchecked")
        public T adapt(Object input) {
            return type.isInstance(input) ? (T) input : null;
        }
    }

    public static final class Lazier<T> {
        /**
         * Only this constructor can create the item lazily; the item constructor never has a
         * factory.
         */
        public Lazier(Factory<T> factory, IErrorHandler handler) {
            this.factory = factory;
            this.handler = handler;
        }

        public Lazier(T shared) {
            this.shared = shared;
        }

        public final boolean created() {
            return this.shared != null;
        }

        public final T get() {
            if (this.shared == null && this.factory != null) {
                this.shared = SafeCalls.call(this.factory, this.handler);
                // As in Lazy, a null result keeps the factory and handler so a later get()
                // retries.
                if (this.shared != null) {
                    this.handler = null;
                    this.factory = null;
                }
            }
            return this.shared;
        }

        @Override
        public final String toString() {
            final T temp = this.shared;
            if (temp == null) {
                return "Lazier<null>";
            } else {
                final String tempClassname = className(temp);
                return "Lazier<" + tempClassname + ">" + "(" + SafeCalls.quietToString(temp) + ")";
            }
        }

        private Factory<T> factory;
        private IErrorHandler handler;
        private T shared;

    }

    public static final class Lazy<T> implements Factory<T> {
        public static <T> T safeGet(Lazy<T> item) {
            return item == null ? null : item.get();
        }

        public Lazy() {
            this.ignoreSetsAfterCreation = false;
        }

        public Lazy(Factory<T> factory) {
            this.factory = factory;
            this.ignoreSetsAfterCreation = false;
        }

        public Lazy(Factory<T> factory, boolean ignoreSetsAfterCreation) {
            this.factory = factory;
            this.ignoreSetsAfterCreation = ignoreSetsAfterCreation;
        }

        /**
         * When built from an item, later setFactory and setErrorHandler calls are dropped silently
         * instead of throwing. With a null item, created() is false and the setters still take
         * effect.
         */
        public Lazy(T item) {
            this.shared = item;
            this.ignoreSetsAfterCreation = true;
        }

        // unlike get(), exceptions thrown by the factory propagate to the caller
        public T call() throws Exception {
            // call() shares the cached item with get() but never clears the factory. Once an item
            // is stored, it is returned without calling the factory again.
            final T temp = this.shared;
            if (temp != null) {
                return temp;
            } else if (this.factory != null) {
                return this.shared = this.factory.call();
            } else {
                return null;
            }
        }

        /**
         * True once a non-null item is held. A factory that returned null does not count as
         * creation.
         */
        public final boolean created() {
            return this.shared != null;
        }

        public final T get() {
            // A null from the factory leaves factory and handler in place, so the next get() calls
            // the factory again.
            if (this.shared == null && this.factory != null) {
                this.shared = SafeCalls.call(this.factory, this.handler);
                if (this.shared != null) {
                    // once the item is created, the handler and factory are
                    // no longer needed
                    this.handler = null;
                    this.factory = null;
                }
            }
            return this.shared;
        }

        public final void setErrorHandler(IErrorHandler handler) {
            // Before creation the handler can be replaced freely. After creation the call either
            // does nothing or throws, depending on ignoreSetsAfterCreation.
            if (!this.created()) {
                this.handler = handler;
            } else if (!this.ignoreSetsAfterCreation) {
                throw new IllegalStateException("error handler ignore after created");
            }
        }

        public void setFactory(Factory<T> factory) {
            if (!this.created()) {
                this.factory = factory;
            } else if (!this.ignoreSetsAfterCreation) {
                throw new IllegalStateException("factory ignore after created");
            }
        }

        @Override
        public String toString() {
            final T temp = this.shared;
            if (temp == null) {
                return "Lazy<null>";
            } else {
                final String cname = className(temp);
                return "Lazy<" + cname + ">" + "(" + SafeCalls.quietToString(temp) + ")";
            }

        }

        private final boolean ignoreSetsAfterCreation;

        private Factory<T> factory;

        private T shared;

        private IErrorHandler handler;

    }

    public static final class DuplexAdapter<Input, Output>
        implements Adapter<Input, Output> {
        public DuplexAdapter(final Adapter<Input, Output>... input) {
            // Arrays.asList is a view of the varargs array, so later writes to that array also
            // change the adapters used.
            this(input != null ? Arrays.asList(input)
                                            : Collections.<Adapter<Input, Output>>emptyList());
        }

        public DuplexAdapter(final List<Adapter<Input,
                                                Output>> input) {
            // The caller's list is held, not copied, and read on every adapt(), so later changes
            // to it take effect.
            this.adaptersProvider = new Provider<Iterable<Adapter<Input, Output>>>() {
                public Iterable<Adapter<Input, Output>> provide() {
                    if (input == null) {
                        return Collections.emptyList();
                    } else {
                        return input;
                    }
                }
            };
        }

        public DuplexAdapter(Provider<Iterable<Adapter<Input,
                                                       Output>>> adaptersProvider) {
            this.adaptersProvider = adaptersProvider;
        }

        public Output adapt(Input input) {
            if (this.adaptersProvider == null) {
                return null;
            }
            final Iterable<Adapter<Input, Output>> adapters = this.adaptersProvider.provide();
            // Adapters are tried in order and the first non-null output wins. Null adapters in the
            // list are skipped.
            return firstNonNull(input, adapters);
        }

        private final Provider<Iterable<Adapter<Input,
                                                Output>>> adaptersProvider;

    }

    public static class Equals {
        public static boolean equals(Object lhs, Object rhs) {
            final Boolean result = sameClass(lhs, rhs);
            if (result != null) {
                return result;
            }
            // Reached only when both are non-null and of exactly the same class, so a subclass
            // instance never equals a base-class instance here.
            return lhs.equals(rhs);
        }

        /**
         * @return TRUE or FALSE if decided by reference or by the exact class of
         *         either side differing from targetClass; null if undecided
         */
        public static Boolean exactClass(Object lhs, Object rhs, Class<?> targetClass) {
            iaxIfNull(targetClass, "targetClass");
            final Boolean result = referenceEqual(lhs, rhs);
            if (result != null) {
                return result;
            }
            // An exact match is required: an instance of a subclass of targetClass gives FALSE,
            // unlike in extendClass.
            if (targetClass != lhs.getClass()) {
                return Boolean.FALSE;
            }
            if (targetClass != rhs.getClass()) {
                return Boolean.FALSE;
            }
            return null;
        }

        /**
         * @return TRUE or FALSE if decided by reference or by either side not
         *         being assignable to targetClass; null if undecided
         */
        public static Boolean extendClass(Object lhs, Object rhs, Class<?> targetClass) {
            iaxIfNull(targetClass, "targetClass");
            final Boolean result = referenceEqual(lhs, rhs);
            if (result != null) {
                return result;
            }
            // Instances of subclasses of targetClass pass; only classes outside targetClass's
            // hierarchy give FALSE.
            if (!targetClass.isAssignableFrom(lhs.getClass())) {
                return Boolean.FALSE;
            }
            if (!targetClass.isAssignableFrom(rhs.getClass())) {
                return Boolean.FALSE;
            }
            return null;
        }

        /**
         * Compare source and target field by field, using the getters passed in.
         */
        @SuppressWarnings("unchecked")
        public static <T> boolean fieldEquals(T source, Object target, List<Adapter<T, Object>> fieldGetters) {
            if (fieldGetters == null) {
                throw new IllegalArgumentException("null field getters");
            }
            if (source == null) {
                throw new IllegalArgumentException("null source");
            }
            if (target == null) {
                return false;
            }
            final Class<?> sourceClass = source.getClass();
            // The target may be a subclass of the source's class but not the reverse. So
            // fieldEquals(base, sub) can be true while fieldEquals(sub, base) is false. An empty
            // getter list makes any assignable target equal.
            if (!sourceClass.isAssignableFrom(target.getClass())) {
                return false;
            }
            final T targetObject = (T) target;
            for (Adapter<T, Object> adapter : fieldGetters) {
                final Object sourceField = adapter.adapt(source);
                final Object targetField = adapter.adapt(targetObject);
                // referenceEqual settles matching nulls and identical references. Past it both
                // fields are non-null, so equals() is always called on a non-null value.
                final Boolean refEqual = referenceEqual(sourceField, targetField);
                if (refEqual != null) {
                    if (!refEqual) {
                        return false;
                    }
                    continue;
                }
                if (!sourceField.equals(targetField)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return TRUE if both are the same reference, FALSE if only one is
         *         null, or null if both are non-null and distinct
         */
        public static Boolean referenceEqual(Object lhs, Object rhs) {
            if (lhs == rhs) {
                return Boolean.TRUE;
            }
            if (lhs != null && rhs != null) {
                return null;
            }
            return Boolean.FALSE;
        }

        /**
         * @return TRUE or FALSE if decided by reference or by differing classes;
         *         null if undecided
         */
        public static Boolean sameClass(Object lhs, Object rhs) {
            final Boolean result = referenceEqual(lhs, rhs);
            if (result != null) {
                return result;
            }
            final Class<?> lc = lhs.getClass();
            final Class<?> rc = rhs.getClass();
            if (lc != rc) {
                return Boolean.FALSE;
            }
            return null;
        }

        public static <T> boolean stringEquals(T source, Object target) {
            final Boolean result = sameClass(source, target);
            // Only a FALSE from sameClass ends the check. Identical references and same-class
            // pairs both go on to the string comparison.
            if (result != null && !result) {
                return false;
            }
            final String lhs = SafeCalls.quietToString(source, "w34lmn34928734");
            final String rhs = SafeCalls.quietToString(target, "ads9234987w34l");
            return lhs.equals(rhs);
        }
    }

    public static class Split {
        public final String prefix;
        public final String suffix;

        Split(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }
    }

    public static class Result<ReturnType, ErrorType> {
        public final ReturnType result;

        public final ErrorType error;

        public static <ReturnType,
                       ErrorType> Result<ReturnType,
                                         ErrorType> error(ErrorType error) {
            return new Result<ReturnType, ErrorType>(error, null);
        }

        public static <ReturnType,
                       ErrorType> Result<ReturnType,
                                         ErrorType> error(Result<?,
                                                                 ErrorType> result) {
            iaxIfNull(result, "result");
            // Copies only the error into a Result of another result type. A Result without an
            // error is rejected.
            iaxIfNull(result.error, "result.error");
            return new Result<ReturnType, ErrorType>(result.error, null);
        }

        public static boolean hasResult(Result<?, ?> input) {
            // An error, a null input or a null result all give false. A Result with neither error
            // nor result satisfies noError() yet has no result.
            return input != null && input.noError() && input.result != null;
        }

        public static <ReturnType,
                       ErrorType> Result<ReturnType,
                                         ErrorType> result(ReturnType result) {
            return new Result<ReturnType, ErrorType>(null, result);
        }

        public Result(ErrorType error, ReturnType result) {
            this.error = error;
            this.result = result;
        }

        public boolean noError() {
            return this.error == null;
        }

        @Override
        public String toString() {
            if (!this.noError()) {
                String quietToString = SafeCalls.quietToString(this.error);
                return "EResult[IStatus=" + quietToString + "]";
            }
            String quietToString = SafeCalls.quietToString(this.result);
            return "EResult[result=" + quietToString + "]";
        }
    }

    public static interface Visitor<T> {
        /**
         * @param element T an item we want to process
         * @return boolean the visitor's verdict on the element
         */
        boolean accept(T element);
    }

    public static interface Provider<T> {
        T provide();
    }

    public static interface Visitors<Left, Right> {
        /**
         * @param left Left
         * @param right Right
         * @return boolean the visitor's verdict on the pair
         */
        boolean accept(Left left, Right right);
    }

    // shared message factory
    public final static Message.Factory MF = new Message.Factory();

    /**
     * add all the properties from [source] into [sink], adding to what's there.
     *
     * @param sink Properties the destination object that we want to "fill"
     *            with all of the [source]'s items; [sink] + [source] = [sink];
     *            if [sink] is null, 'source' is returned; if [source] is null,
     *            'sink' is returned
     * @param source Properties the object that we want to put into the
     *            [sink]; only String keys with String values are copied, and
     *            they replace any existing entries with the same key
     * @return Properties [sink] after the copy is completed; or [source], if
     *         sink is null; or null if both are null
     */
    public static Properties addAll(Properties sink,
                                    Properties source) {
        if (sink == null) {
            // The source itself is returned, not a copy, so later changes made through the result
            // also affect source.
            return source;
        }
        if (source != null) {
            final Set<Map.Entry<Object, Object>> entries = source.entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Entries held only as defaults of source are not copied, because entrySet covers
                // directly stored entries only.
                if (key instanceof String && value instanceof String) {
                    // treat this as we would a hashmap, and let new clobber old.
                    sink.setProperty((String) key, (String) value);
                }
            }
            return sink;
        }
        return sink;
    }

    /**
     * Add all the non-null elements of items, followed by the non-null
     * elements of elements.
     *
     * @param items T[] the "preferred" set of objects; may be null
     * @param elements T[] the backup set of objects; may be null
     * @return the list of non-null objects from both arrays
     */
    @SuppressWarnings("all")
    public static <T> List<T> addAllSafely(T[] items, T... elements) {
        final ArrayList<T> result = new ArrayList<T>();
        // When items and elements are the same array, input starts equal to elements and that
        // array is visited only once. Example: items {a, null} with elements {b} gives [a, b].
        // With items null, only the non-null elements of elements are returned.
        Object[] input = items != null ? items : elements;
        // only go around a second time if we started with items
        boolean twice = input != elements;
        while (input != null) {
            for (T item : (T[]) input) {
                if (item != null) {
                    result.add(item);
                }
            }
            if (twice) {
                twice = false;
                input = elements;
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Is any of the objects passed in null?
     *
     * @param inputs Object... the objects to test
     * @return true if inputs is null or any of its elements is null
     */
    public static boolean anyNull(Object... inputs) {
        if (inputs == null) {
            return true;
        }

        for (Object input : inputs) {
            if (input == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turn a varargs list into an array.
     *
     * @param <T> T the "class" of array we want to make
     * @param items T[] the items we want in the array
     * @return T[] the items
     */
    public static <T> T[] arrayAutoboxed(T... items) {
        return items;
    }

    /**
     * Copy an array into an ArrayList of the given type.
     *
     * @param <T> the desired component type
     * @param value the original array
     * @param type Class<T> the component type of the result; must be
     *            assignable from the array's component type
     * @return ArrayList<T> the elements of the array, or null if either
     *         argument is null, value is not an array, or its component type
     *         is not assignable to type
     */
    public static <T> ArrayList<T> arrayCast(Object value,
                                             Class<T> type) {
        if (value == null || type == null) {
            return null;
        }
        final Class<?> valueType = value.getClass();
        if (!valueType.isArray()) {
            return null;
        }
        final Class<?> valueComponentType = valueType.getComponentType();
        if (valueComponentType == null || !type.isAssignableFrom(valueComponentType)) {
            return null;
        }
        // Example: a String[] with type CharSequence passes the guard and gives a list of the same
        // String references.
        final ArrayList<T> result = new ArrayList<T>();

        for (Object o : (Object[]) value) {
            // because of the guard, above, we should be iterating an object[] at this point
            final T thisValue = (T) o;
            result.add(thisValue);
        }
        return result;
    }

    /**
     * Copy the elements into a new Object[].
     *
     * @param elements Object[] the elements to copy
     * @return Object[] a new array with the same elements; empty if elements
     *         is null or empty
     */
    @SuppressWarnings("hiding")
    public static Object[] arrayCopy(Object... elements) {
        final int length = arrayLength(elements);
        if (length == 0) {
            return new Object[0]; // a new, empty object[] is the "null safe" response
        }
        final Object[] result = new Object[length];
        System.arraycopy(elements, 0, result, 0, length);
        return result;
    }

    /**
     * Copy elements from one array to another. Optionally, this can skip nulls.
     *
     * @param sink T[] the array to copy (contents) to
     * @param skipNull should nulls be excluded in this copy op
     * @param source T[] elements to extract
     * @return int the number of elements that were copied from source to sink;
     *         won't be more than the sink's length
     */
    @SuppressWarnings({"all", "deprecation"})
    public static <T> int arrayCopy(T[] sink, boolean skipNull, T... source) {
        if (isEmpty(source)) {
            return 0; // nothing to copy
        } else if (isEmpty(sink)) {
            return 0; // nowhere to copy to
        }
        if (!skipNull) {
            // Nulls in source overwrite sink slots here. Only min(sink.length, source.length)
            // elements are copied, e.g. 3 when the sink has 3 slots and the source has 5.
            int copied = Math.min(sink.length, source.length);
            System.arraycopy(source, 0, sink, 0, copied);
            return copied;
        } else {
            // Example: a sink of length 2 and source {a, null, b, c} give sink {a, b} and a return
            // of 2. Sink slots past the returned count keep their old contents.
            int from = 0;
            int to = 0;
            while (to < sink.length && from < source.length) {
                // walk forward through the source, filling the sink with (only) non-null elements
                if (source[from] != null) {
                    sink[to] = source[from];
                    to++;
                }
                from++;
            }
            return to;
        }
    }

    /**
     * Copy the non-null elements into a new array whose component type is the
     * class of the first non-null element.
     *
     * @param <T> the type of our array
     * @param elements T[] the elements to copy
     * @return T[] the non-null elements
     * @throws IllegalArgumentException if elements is null or has no non-null elements
     */
    @SuppressWarnings("hiding")
    public static <T> T[] arrayCopyNonNulls(T... elements) {
        iaxIfNull(elements, "elements");
        // Two passes: the first counts the non-nulls and keeps the first one as the type sample,
        // the second copies.
        int resultLength = 0;
        // will want one for newArray
        T item = null;
        for (int i = 0; i < elements.length; i++) {
            final T thisItem = elements[i];
            if (thisItem != null) {
                if (item == null) {
                    item = thisItem;
                }
                resultLength++;
            }
        }
        if (item == null) {
            throw iax("no non-null elements");
        }
        // item supplies the component class of the new array
        final Object[] result = newArray(item, resultLength);
        // Every non-null element must be an instance of the first one's runtime class, or storing
        // it throws ArrayStoreException. For example, Number elements {1, 2L} produce an
        // Integer[2], and the Long cannot be stored.
        int j = 0;
        for (int i = 0; i < elements.length; i++) {
            final T thisItem = elements[i];
            if (thisItem != null) {
                if (j > resultLength) {
                    throw new IllegalStateException("array element set during operation");
                }
                result[j++] = thisItem;
            }
        }
        // Finding fewer non-nulls in the second pass than in the first means the array was changed
        // between the passes.
        if (j < resultLength) {
            throw new IllegalStateException("array element unset during operation");
        }
        return (T[]) result;
    }

    /**
     * @param <T> {@see arrayCopyNonNulls(T...)}
     * @param defaultValue T[] what to return if there aren't any non-null
     *            entries
     * @param elements T[] the array of T elements to extract from
     * @return T[] the array of non-nulls, or defaultValue
     */
    public static <T> T[] arrayCopyNonNulls(T[] defaultValue, T... elements) {
        // Counting first keeps a null or all-null input away from the overload that throws on it.
        final int size = countNonNulls(elements);
        if (size > 0) {
            return arrayCopyNonNulls(elements);
        } else {
            return defaultValue;
        }
    }

    /**
     * Copy the elements into an array shaped like sink.
     *
     * @param <T> the type of array
     * @param sink T[] the array used as in List.toArray(T[]) for the result
     * @param elements T[] the elements to copy into the return T[]; an empty
     *            list is used if elements is null
     * @return T[] a copy in the sink class/shape
     */
    public static <T> T[] arrayDup(T[] sink,
                                   T... elements) {
        iaxIfNull(sink, "sink");
        // never returns null
        if (elements == null) {
            // Even with no elements, a non-empty sink is returned itself, with its first slot set
            // to null.
            return Collections.<T>emptyList().toArray(sink);
        }
        final List<T> temp = Arrays.asList(elements);
        // toArray(sink) writes into sink when it is long enough, and sets the slot just past the
        // copied elements to null if sink is longer. Otherwise it returns a new array with sink's
        // runtime component type.
        return temp.toArray(sink);
    }

    public static int arrayLength(Object[] input) {
        return input == null ? 0 : input.length;
    }

    /**
     * Safely convert an array of <T> items into the equivalent ArrayList; this
     * function strips out the nulls, and always returns a new, writable list.
     *
     * @param <U> the element type of the returned list
     * @param items T[] the input array that we want to turn into an arraylist
     * @return a mutable ArrayList of the non-null items; empty if items is null
     */
    public static <U, T extends U> ArrayList<U> arrayToList(T... items) {
        // The capacity covers the whole array even though nulls are dropped.
        final int size = arrayLength(items);
        final ArrayList<U> result = new ArrayList<U>(size);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (items[i] != null) {
                    result.add(items[i]);
                }
            }
        }
        return result;
    }

    /**
     * Same as array to list, but wrapped as an unmodifiable list.
     *
     * @param <T> the class type of the items in the list
     * @param items T[] varags to turn into a list
     * @return List<T> the result of the conversion, wrapped as unmodifiable
     */
    public static <T> List<T> arrayToUnmodifiableList(T... items) {
        List<T> temp = Util.arrayToList(items);
        return Collections.unmodifiableList(temp);
    }

    /**
     * Adapter that returns its input if it is an instance of targetClass, or
     * null otherwise.
     *
     * @param <T> the class we intend to cast our object into
     * @param targetClass Class<T> the class we intend to take this object to
     * @return IAdapter<T> the cast adapter, or null if targetClass is null
     */
    public static <T> IAdapter<T> castAdapter(final Class<T> targetClass) {
        if (targetClass == null) {
            return null;
        }
        return new IAdapter<T>() {
            @SuppressWarnings("unchecked")
            public T adapt(Object input) {
                if (targetClass.isInstance(input)) {
                    return (T) input;
                }
                return null;
            }
        };
    }

    /**
     * The simple name of the class of o, or of o itself if it is a Class.
     *
     * @param o Object
     * @return the simple class name, or "NOCLASS" if o is null
     */
    public static String className(Object o) {
        if (o == null) {
            return "NOCLASS";
        } else if (o instanceof Class) {
            // getSimpleName gives e.g. "String[]" for an array class.
            return ((Class<?>) o).getSimpleName();
        } else {
            return o.getClass().getSimpleName();
        }
    }

    /**
     * Convert an array of inputs into a list of outputs, dropping any null
     * outputs.
     *
     * @param <Input> the type of elements in the array
     * @param <Output> the class of the output elements
     * @param inputs Input[] an array; may be null
     * @param adapter Adapter<Input, Output> the conversion
     * @return List<Output> the list of non-null conversions
     */
    public static <Input, Output> List<Output> convertList(Input[] inputs,
                                                           Adapter<Input, Output> adapter) {
        final List<Input> inputList = inputs == null ? null : Arrays.asList(inputs);
        return convertList(inputList, adapter);
    }

    /**
     * {@see convertList(Input[], adapter)} with a list of inputs rather than
     * an array
     *
     * @param <Input> the class of element in our input list
     * @param <Output> the class of element in our output list
     * @param inputs List<Input> the list of objects to convert; may be null
     * @param adapter Adapter<Input, Output> the conversion; must not be null
     * @return ArrayList<Output> the non-null conversions; empty if inputs is null
     */
    @SuppressWarnings("hiding")
    public static <Input, Output> ArrayList<Output> convertList(List<Input> inputs,
                                                                Adapter<Input, Output> adapter) {
        iaxIfNull(adapter, "adapter");
        final ArrayList<Output> result = new ArrayList<Output>();
        // adapter was checked above, so this only skips a null inputs list. Null elements are
        // still passed to the adapter, and null outputs are dropped.
        if (!anyNull(inputs, adapter)) {
            for (Input input : inputs) {
                final Output item = adapter.adapt(input);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Copy the elements of the list passed in.
     *
     * @param <T> the class of our input list
     * @param input List<T> the input list; may be null
     * @return a new, writable arraylist, never null
     */
    public static <T> ArrayList<T> copyList(List<T> input) {
        final ArrayList<T> result = new ArrayList<T>();
        if (!isEmpty(input)) {
            // Null elements are kept here; copyNonNulls drops them.
            result.addAll(input);
        }
        return result;
    }

    /**
     * Remove any nulls from the list we're processing, and guarantee we're
     * working with an arraylist that we can access.
     *
     * @param <T> the class of element in the list
     * @param list List<T> the list we want to process
     * @return ArrayList<T> the same objects, in the same orders, short any
     *         nulls
     */
    public static <T> ArrayList<T> copyNonNulls(List<T> list) {
        final ArrayList<T> result = new ArrayList<T>();
        if (list != null) {
            for (T t : list) {
                if (t != null) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("hiding")
    public static <T> int countNonNulls(T... elements) {
        int resultLength = 0;
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                final T thisItem = elements[i];
                if (thisItem != null) {
                    resultLength++;
                }
            }
        }
        return resultLength;
    }

    /**
     * Print the message to System.err with a "Util.debug: " prefix.
     *
     * @param message String the text to print
     * @return the message passed in
     */
    public static String debug(String message) {
        System.err.println("Util.debug: " + message);
        return message;
    }

    /**
     * Find the public no-argument constructor of a public class.
     *
     * @param <T> the class we're trying to get a default public constructor for
     * @param targetClass Class<T> the class we're trying to get a default
     *            public constructor for
     * @return Constructor<T> a default constructor, or null if no such
     *         constructor exists or it is not accessible
     */
    public static <T> Constructor<T> defaultPublicConstructor(Class<T> targetClass) {
        if (targetClass != null) {
            // A non-public class gives null even when it has a public no-argument constructor.
            if (!isPublic(targetClass)) {
                // although the security manager enforces, this prevents us from
                // trying to set something that's going to fail, anyway
                return null;
            }
            Constructor<T> result;
            try {
                result = targetClass.getConstructor();
            } catch (SecurityException e) {
                // don't propagate the security manager exception
                return null;
            } catch (NoSuchMethodException e) {
                return null;
            }
            if (isPublic(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Convert from Input to Output while traversing the enumeration.
     *
     * @param <Input>
     * @param <Output>
     * @param e Enumeration<Input> the sequentially accessible assortment of
     *            things we wish to place in a list
     * @param adapter Adapter<Input, Output> converts each Input to an Output;
     *            must not be null if e has elements
     * @return never null
     */
    public static <Input, Output> ArrayList<Output> enumToList(Enumeration<Input> e,
                                                               Adapter<Input, Output> adapter) {
        final ArrayList<Output> result = new ArrayList<Output>();
        if (e != null) {
            if (adapter == null && e.hasMoreElements()) {
                throw iax("null adapter");
            }
            while (e.hasMoreElements()) {
                // Unlike convertList, null outputs are kept in the list.
                result.add(adapter.adapt(e.nextElement()));
            }
        }
        return result;
    }

    /**
     * Take any Enumeration, and convert it into an ArrayList, so that it can
     * be iterated.
     *
     * @param <T> the class of input
     * @param e Enumeration<T>
     * @return ArrayList of T, never null
     */
    public static <T> ArrayList<T> enumToList(Enumeration<T> e) {
        final ArrayList<T> result = new ArrayList<T>();
        if (e != null) {
            while (e.hasMoreElements()) {
                result.add(e.nextElement());
            }
        }
        return result;
    }

    public static ArrayList<String> enumToStringList(Enumeration e) {
        // Null elements become the string "null".
        return enumToList(e, Adapters.TO_STRING);
    }

    public static URL fileToURL(File file) {
        if (file != null) {
            try {
                return file.toURL();
            } catch (MalformedURLException e) {
                return null;
            }
        }
        return null;
    }

    public static String fileToURLPath(File file) {
        final URL url = fileToURL(file);
        if (url != null) {
            return url.toExternalForm();
        }
        return null;
    }

    /**
     *
     * @param <Input> the type of input to all adaptions
     * @param <Output> the output type of adaptions for as long as we don't get
     *            any null responses
     * @param input Input the thing to adapt
     * @param adapters Adapter<Input, Output>... adapt "input" to output, if
     *            possible; the result of the first non-null reply is returned
     * @return Output the adapted output, or null if we get no non-null replies
     *         before the adapter list has been exhausted
     */
    public static <Input, Output> Output firstNonNull(Input input,
                                                      Adapter<Input, Output>... adapters) {
        return adapters == null ? null : firstNonNull(input, Arrays.asList(adapters));
    }

    /**
     *
     * @param <Input> the type of input to all adaptions
     * @param <Output> the output type of adaptions for as long as we don't get
     *            any null responses
     * @param input Input the thing to adapt
     * @param adapters Adapter<Input, Output> adapt "input" to output, if
     *            possible; the result of the first non-null reply is returned
     * @return Output the adapted output, or null if we get no non-null replies
     *         before the adapter list has been exhausted
     */
    public static <Input, Output> Output firstNonNull(Input input,
                                                      Iterable<Adapter<Input, Output>> adapters) {
        if (adapters != null) {
            for (Adapter<Input, Output> adapter : adapters) {
                if (adapter != null) {
                    final Output result = adapter.adapt(input);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    public static String fullName(final Method method) {
        if (method == null) {
            return "Null.Method()";
        }
        // quietCall shields us from any failure while rendering the name
        String result = SafeCalls.quietCall(new Callable<String>() {
            public String call() throws Exception {
                // For example, join(String, List) declared in Util renders as "Util.join(String,
                // List)". Array parameters render like "Object[]".
                final StringBuilder sb = new StringBuilder();
                sb.append(className(method.getDeclaringClass()));
                sb.append(".");
                sb.append(method.getName());
                sb.append("(");
                final Class<?>[] parameterTypes = method.getParameterTypes();
                boolean first = true;
                for (final Class<?> parmType : parameterTypes) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }
                    sb.append(className(parmType));
                }
                sb.append(")");
                return sb.toString();
            }
        });
        // A null here means rendering failed, and the same text as for a null method is returned.
        if (result == null) {
            result = "Null.Method()";
        }
        return result;
    }

    /**
     * Gather the public methods of a public class that the selector accepts,
     * excluding those declared by Object.
     *
     * @param targetClass Class<?> the class from which we want to extract all
     *            publicly accessible methods
     * @param selector Visitor<Method> the function we're using to "filter" out
     *            the entries we don't want in the result; if null, nothing is
     *            gathered
     * @return List<Method> the selected public methods found on the
     *         targetClass; empty if targetClass is null or not public
     */
    public static List<Method> gatherPublicMethods(Class<?> targetClass,
                                                   Visitor<Method> selector) {
        ArrayList<Method> result = new ArrayList<Method>();
        if (selector == null || !isPublic(targetClass)) {
            return result;
        } else {
            // getMethods also returns inherited public methods from superclasses and interfaces,
            // in no particular order. Methods declared by Object are dropped, but a subclass's own
            // override of, say, toString is kept.
            final Method[] candidates = targetClass.getMethods();
            for (final Method method : candidates) {
                // The selector is called before the Object check, so it also sees Object's
                // methods.
                if (isPublic(method) && selector.accept(method) && Object.class != method.getDeclaringClass()) {
                    result.add(method);
                }
            }
            return result;
        }
    }

    public static <T> Factory<T> getFactory(final Class<T> targetClass) {
        if (targetClass == null) {
            return null;
        }
        Constructor<T> constructor = defaultPublicConstructor(targetClass);
        if (constructor != null) {
            return new Factory<T>() {
                // Each call() makes a new instance. Failures in the constructor propagate from
                // call() as newInstance reports them, e.g. wrapped in InvocationTargetException.
                public T call() throws Exception {
                    return constructor.newInstance();
                }
            };
        }
        return null;
    }

    /**
     * Get an Iterable over item if it is a collection or an array.
     * <p/>
     * Note: it never returns a map.
     *
     * @param item Object the object we're interested in possibly spreading
     *               out-on-the-table
     * @return Iterable<?> the collection itself, a list view of an object
     *               array, a single-element list holding a primitive array, or
     *               null if item is null or neither a collection nor an array
     */
    public static Iterable<?> getIteratorIfMultiple(Object item) {
        if (item == null) {
            return null;
        } else if (item instanceof Collection) {
            // The collection itself is returned, not a copy, so iteration sees its live contents.
            // A Map is not a Collection and gives null.
            return (Collection<?>) item;
        } else {
            final Class<?> c = item.getClass();
            if (!c.isArray()) {
                return null;
            }
            Class<?> type = c.getComponentType();
            if (!type.isPrimitive()) {
                // A write-through list view of the object array.
                return Arrays.asList((Object[]) item);
            } else {
                // primitive arrays are not boxed; the array itself becomes the single element
                if (type == Boolean.TYPE) {
                    return Arrays.asList((boolean[]) item);
                } else if (type == Character.TYPE) {
                    return Arrays.asList((char[]) item);
                } else if (type == Byte.TYPE) {
                    return Arrays.asList((byte[]) item);
                } else if (type == Short.TYPE) {
                    return Arrays.asList((short[]) item);
                } else if (type == Integer.TYPE) {
                    return Arrays.asList((int[]) item);
                } else if (type == Long.TYPE) {
                    return Arrays.asList((long[]) item);
                } else if (type == Float.TYPE) {
                    return Arrays.asList((float[]) item);
                } else if (type == Double.TYPE) {
                    return Arrays.asList((double[]) item);
                } else if (type == Void.TYPE) { // just doesn't make sense
                    throw new IllegalArgumentException("void component type");
                } else {
                    throw new IllegalArgumentException("unrecognized component type: " + type);
                }
            }
        }
    }

    public static boolean hasNonNull(Object[] array) {
        // A null array gives false.
        if (countNonNulls(array) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Quick report on at least one of the constituents of the array being null
     *
     * @param handler IMessageHandler the handler for the nulls
     * @param names String[] optional names for the elements
     * @param inputs Object... what we're processing
     * @return boolean of any errors
     */
    public static boolean hasNullError(IMessageHandler handler,
                                       String[] names,
                                       Object... inputs) {
        return hasNullItem(Message.Kind.ERROR, handler, names, inputs);
    }

    /**
     * Quick report on at least one of the constituents of the array being null
     *
     * @param messageKind Kind what type of message to send to the handler;
     *            INFO if null
     * @param handler IMessageHandler the handler for the nulls
     * @param names String[] optional names for the elements
     * @param inputs Object... what we're processing
     * @return boolean of any errors
     */
    public static boolean hasNullItem(Message.Kind messageKind,
                                      IMessageHandler handler,
                                      String[] names,
                                      Object... inputs) {
        // A null handler is replaced with IOUtil.SILENT_HANDLER, so messages can be sent without
        // further null checks.
        handler = nonNull(handler);
        if (messageKind == null) {
            messageKind = Message.Kind.INFO;
        }
        final int namesLength = arrayLength(names);
        final int inputsLength = arrayLength(inputs);
        boolean result;
        if (inputs == null) {
            // A null inputs array produces a single message that names all the names at once, e.g.
            // "null [a, b]", and counts as an error.
            final String name = names == null ? "inputs" : arrayToList(names).toString();
            Message message = new Message(messageKind,
                                          "null " + name, null);
            handler.message(message);
            return true;
        } else {
            result = false;
            for (int i = 0; i < inputsLength; i++) {
                if (inputs[i] == null) {
                    // Names are matched by position. An element past the end of names, or with a
                    // null name, is called "element[i]". With names {"a"} and inputs {null, null},
                    // the messages are "null a" and "null element[1]".
                    final String name = i < namesLength ? names[i] : null;
                    final String shownName = name == null ? "element[" + i + "]" : name;
                    final Message message = new Message(messageKind, "null " + shownName, null);
                    handler.message(message);
                    if (!result) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shorthand for creating an IllegalArgumentException; the caller throws it.
     */
    public static IllegalArgumentException iax(String message) {
        return new IllegalArgumentException(message);
    }

    /**
     * Throw an IllegalArgumentException if args is null or empty.
     */
    public static <T> void iaxIfEmpty(String name, T... args) {
        if (isEmpty(args)) {
            throw iax("empty " + name);
        }
    }

    /**
     * Throw an IllegalArgumentException if any of the inputs is null.
     *
     * @param inputs Object... variable number of arguments to attempt to ensure
     *            are each non-null
     */
    public static void iaxIfNull(Object... inputs) {
        // Calls with three or more arguments, or with two where the second is not a String, land
        // here. The message does not say which argument was null.
        if (anyNull(inputs)) {
            throw iax("null arguments");
        }
    }

    /**
     * This way, if we pass in null, the message says null argument, but if we pass a parameter name,
     * it's qualified as such.
     *
     * @param input Object input param to test
     * @param name String optional parameter name to qualify the null test
     */
    public static void iaxIfNull(Object input,
                                 String name) {
        // A call with one object and one String, such as iaxIfNull(x, "x"), binds to this overload
        // rather than the varargs one, because Java prefers fixed arity. The String is then used
        // as a name and is not itself tested for null.
        if (input == null) {
            throw iax("null " + (name == null ? "argument" : name));
        }
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.size() == 0;
    }

    /**
     * @param array Object[] anything array we might want to test
     * @return boolean true if the passed in value is null, or contains zero
     *         elements
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(String input) {
        // Whitespace-only input counts as empty, so "  " gives true.
        return input == null || input.trim().length() == 0;
    }

    /**
     * Is this member final?
     *
     * @param field Member
     * @return false if field is null
     */
    public static boolean isFinal(Member field) {
        return field == null ? false : Modifier.isFinal(field.getModifiers());
    }

    public static boolean isPublic(Class<?> targetClass) {
        return targetClass == null ? false : Modifier.isPublic(targetClass.getModifiers());
    }

    /**
     * Is this member public?
     *
     * @return false if field is null
     */
    public static boolean isPublic(Member field) {
        return field == null ? false : Modifier.isPublic(field.getModifiers());
    }

    public static boolean isStatic(Member field) {
        return field == null ? false : Modifier.isStatic(field.getModifiers());
    }

    public static String join(final String delimiter,
                              List<?> input) {
        StringBuilder sb = new StringBuilder();
        join(sb, delimiter, input);
        return sb.toString();
    }

    /**
     * Unlike the List overload, this one drops nulls, because arrayToList strips them. join(",",
     * "a", null, "b") gives "a,b", while join(",", Arrays.asList("a", null, "b")) gives
     * "a,null,b". A null array gives "".
     */
    public static <T> String join(final String delimiterParameter,
                                  T... input) {
        if (input == null) {
            return "";
        }
        return join(delimiterParameter, arrayToList(input));
    }

    /**
     * A null delimiter joins without separators. A null sb or input appends nothing.
     */
    public static void join(StringBuilder sb,
                            final String delimiter,
                            List<?> input) {
        if (sb == null || input == null) {
            return;
        }
        boolean first = true;
        for (Object o : input) {
            if (delimiter != null) {
                if (first) {
                    first = false;
                } else {
                    sb.append(delimiter);
                }
            }
            sb.append(o == null ? "null" : o); // append appends 'null', by default, as well.

        }
    }

    public static void join(StringBuilder sb,
                            final String delimiter,
                            Object... input) {
        if (input == null) {
            return; // nothing to do
        }
        join(sb, delimiter, Arrays.asList(input));
    }

    /**
     * Utility method to load Properties from a file.
     *
     * @param file a File from which the properties can be loaded.
     * @return the loaded Properties; null if the file is not readable or
     *         could not be loaded.
     */
    public static Properties loadProperties(File file) {
        Properties result = new Properties();
        return loadProperties(file, result) ? result : null;
    }

    /**
     * Load properties from a readable file into the given Properties.
     *
     * @param file File the properties file
     * @param properties Properties the destination map
     * @return boolean true if the properties were loaded; false if either
     *         argument is unusable or reading failed
     */
    public static boolean loadProperties(File file, Properties properties) {
        if (properties != null && IOUtil.readableFile(file)) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // Properties.load(InputStream) reads ISO 8859-1 and adds to, or replaces, entries
                // already in properties. Entries read before a failure may remain.
                properties.load(in);
            } catch (IOException e) {
                return false;
            } finally {
                SafeCalls.quietClose(in);
            }
            // A failure while closing is not reported; true is returned once load succeeded.
            return true;
        }
        return false;
    }

    /**
     * Prefix the message with the context, tolerating nulls in either.
     *
     * @param message String the message; may be null
     * @param context Object the context; may be null
     * @return "context: message", or whichever is non-null, or "" if both are null
     */
    public static String messageContext(String message,
                                        Object context) {
        if (context == null) {
            if (message == null) {
                return "";
            } else {
                return message;
            }
        } else {
            if (message == null) {
                return context.toString();
            } else {
                // Example: context "Parser" and message "bad token" give "Parser: bad token".
                return context + ": " + message;
            }
        }
    }

    /**
     * Dynamically instantiate an array whose component type is the class of
     * item. A negative size is treated as zero.
     *
     * @param <T> T the class of the item from which we derive our array
     * @param item T the identification item that will result in the classtype,
     *            and by extension, the class of the array; must not be null
     * @param size int the size of the array we want to generate
     * @return a new array of the given size with component class item.getClass()
     */
    @SuppressWarnings("all")
    public static <T> T[] newArray(T item, int size) {
        iaxIfNull(item, "item");
        final Class<?> itemClass = item.getClass();
        if (size < 0) {
            size = 0;
        }
        // The component type is the runtime class: an Integer passed as a Number gives an
        // Integer[] of nulls.
        return (T[]) Array.newInstance(itemClass, size);
    }

    public static IErrorHandler nonNull(IErrorHandler handler) {
        return handler == null ? IOUtil.SILENT_HANDLER : handler;
    }

    public static IErrorHandlerSource nonNull(IErrorHandlerSource handler) {
        return handler == null ? IOUtil.SILENT_HANDLER : handler;
    }

    public static IMessageHandler nonNull(IMessageHandler handler) {
        return handler == null ? IOUtil.SILENT_HANDLER : handler;
    }

    /**
     * Return a description of the null items passed in.
     *
     * @param names String[] optional names for the null'able items
     * @param items Object[] the things we're intested in testing for
     *            "is it null, or not?"
     * @return String "null " followed by the names of the null items, or null
     *         if items is null or none are null
     */
    public static String nullErrors(String[] names, Object... items) {
        if (items == null) {
            return null;
        }

        boolean first = true;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < items.length; i++) {
            final Object item = items[i];
            if (item == null) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }

                // Example: names {"a", null} and items {null, null, "x"} give "null a, item[1]".
                // The fallback here is "item[i]", whereas hasNullItem uses "element[i]".
                final String name = names == null || i >= names.length
                    || names[i] == null ? "item[" + i + "]" : names[i];
                sb.append(name);
            }
        }

        return sb.length() > 0 ? "null " + sb : null;
    }

    public static Throwable originalException(Throwable thrown) {
        Throwable parent = thrown;
        // Follows at most 20 links of the cause chain and returns the last non-null one reached.
        // For A caused by B caused by C it returns C. A longer or cyclic chain stops at the
        // twentieth link, and a null input returns null.
        int depth = 20;
        while (depth-- > 0 && thrown != null) {
            parent = thrown;
            thrown = thrown.getCause();
        }
        return parent;
    }

    /**
     * Write a message with a trailing newline.
     *
     * @param sink PrintStream the location in which the message will be
     *            printed
     * @param message String the msg
     * @return boolean true if the message was printed; false if either
     *         argument is null
     */
    @SuppressWarnings("all")
    public static boolean println(PrintStream sink,
                                  String message) {
        if (sink == null || message == null) {
            return false;
        } else {
            sink.println(message);
            return true;
        }
    }

    /**
     * Write a formatted message with a trailing newline; if formatting fails,
     * the unformatted message is printed with a note.
     *
     * @param sink PrintStream the location in which the message will be printed
     * @param format String the format (per java.text.MessageFormat)
     * @param args Object... the arguments for the format
     * @return boolean true if the message was printed; false if sink or
     *         format is null
     */
    @SuppressWarnings("all")
    public static boolean println(final PrintStream sink,
                                  final String format,
                                  Object... args) {
        // With null args the format is printed as is, braces included, and no formatting is
        // attempted.
        if (args == null) {
            return println(sink, format);
        } else if (sink == null || format == null) {
            return false;
        }

        final String[] message = {format}; // holder so the Runnable can set the result
        boolean fmtOk = SafeCalls.callOk(new Runnable() {
            public void run() {
                // MessageFormat treats a single quote as the start of quoted text. In "can't {0}"
                // the {0} is therefore not substituted; a literal quote must be written as two
                // quotes.
                message[0] = MessageFormat.format(format, (Object[]) args); // send all the args
            }
        });
        if (!fmtOk) {
            message[0] = format + " (Util.println: failed to render args)";
        }
        sink.println(message[0]);
        return true;
    }

    public static Object[] reverse(Object[] array) {
        if (array != null) {
            // Swaps in place and returns the same array. For {1, 2, 3}, mid is 1: slots 0 and 2
            // are swapped and the middle is left alone.
            final int mid = array.length / 2;
            int to = array.length - 1;
            for (int from = 0; from < mid; from++, to--) {
                final Object t = array[to];
                array[to] = array[from];
                array[from] = t;
            }
        }
        return array;
    }

    /**
     * Store the properties into the given file.
     *
     * @param catalogFile File the destination "to write the props into" path
     * @param props Properties the properties that we want to serialize to
     *            'catalogFile', non-null
     * @return boolean true on succcess, or false on any failure or null argument
     */
    public static boolean saveProperties(File catalogFile,
                                         Properties props) {
        if (anyNull(catalogFile, props)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Replaces any existing content of the file.
            out = new FileOutputStream(catalogFile);
            // store writes a comment line and a date line before the entries, so two saves of
            // equal properties produce different files.
            props.store(out, "");
        } catch (IOException e) {
            return false;
        } finally {
            SafeCalls.quietClose(out);
        }
        return true;
    }

    /**
     * Copy the collection into a new list and sort it by natural order.
     *
     * @param <T> the class type of items in the collection
     *
     * @param collection java.util.Collection<T> the set of items we want to
     *            sort
     * @return ArrayList<T> with the items in the sorted order; empty if the
     *         collection is null or empty
     */
    public static <T extends Comparable<? super T>> ArrayList<T> sortCollection(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            // The null is taken as the varargs array itself, not as one element, so this returns a
            // new, empty, writable list.
            return Util.arrayToList(null);
        }
        final ArrayList<T> result = new ArrayList<T>();
        result.addAll(collection);
        // Collections.sort is stable, so equal elements keep their iteration order.
        Collections.sort(result);
        return result;
    }

    /**
     * Copy the collection into a new, writable list and sort it with the
     * comparator.
     *
     * @param <T> the class type of items in the collection
     * @param collection Collection<T> the collection of items we want to sort
     * @param comparator Comparator<T> the logic to apply in this sort
     * @return ArrayList<T> the items in 'collection', resorted; empty if the
     *         collection is null or empty
     */
    @SuppressWarnings("all")
    public static <T> ArrayList<T> sortCollection(Collection<T> collection,
                                                  Comparator<? super T> comparator) {
        if (collection == null) {
            return Util.arrayToList(null);
        } else if (collection.isEmpty()) {
            return Util.arrayToList(null);
        } else {
            // The comparator is checked only here. A null comparator with a null or empty
            // collection returns an empty list without error.
            iaxIfNull(comparator, "comparator");
            final ArrayList<T> result = new ArrayList<T>();
            result.addAll(collection);
            Collections.sort(result, comparator);
            return result;
        }
    }

    /**
     * Split the input around the last occurrence of the delimiter.
     *
     * @param input String the string to split into a prefix and a suffix
     * @param delimiter String the "." in dotted string prefix and suffix
     * @return Split the prefix and suffix around the delimiter, or null if
     *         either argument is null or the delimiter is not found
     */
    public static Split split(String input,
                              String delimiter) {
        if (!anyNull(input, delimiter)) {
            // Splits at the last occurrence: split("a.b.c", ".") gives prefix "a.b" and suffix
            // "c". A trailing delimiter gives an empty suffix. An empty delimiter matches at the
            // end, so the whole input becomes the prefix.
            final int loc = input.lastIndexOf(delimiter);
            if (-1 != loc) {

                final String prefix = input.substring(0, loc);
                final String suffix = input.substring(loc + delimiter.length());
                return new Split(prefix, suffix);
            }
        }
        return null;
    }

    public static String template(String template,
                                  String[] names,
                                  String[] values) {
        iaxIfNull(template, names, values);
        int max = Math.min(names.length, values.length);
        String result = template;
        // Replacements run in order on the growing result, so a later name can rewrite an earlier
        // value. With names {"$a", "$b"} and values {"$b", "x"}, "$a" becomes "x". Each name is
        // matched literally, not as a regex, and every occurrence is replaced.
        for (int i = 0; i < max; i++) {
            result = result.replace(names[i], values[i]);
        }
        return result;
    }

    /**
     * Throw an UnsupportedOperationException from the constructor of a
     * utility class.
     *
     * @param target Object the instance that was being created
     */
    public static void throwInstantiatingUtilityClassException(Object target) {
        String name = target == null ? "Utility class" : target.getClass().getName();
        throw new UnsupportedOperationException("instantiating " + name);
    }

    /**
     * Tests whether a connection can be made to the URL, without reading
     * any data.
     *
     * @param url String the potential URL endpoint
     * @return boolean true if we could connect through the 'url'
     *         connection; false if url is null or on any error.
     */
    public static boolean urlAvailable(String url) {
        if (url == null) {
            return false;
        }
        boolean result;
        try {
            URL target = new URL(url);
            // No timeouts are set, so connect() can wait as long as the platform default allows.
            // For HTTP, a successful connect says nothing of the response status.
            final URLConnection connection = target.openConnection();
            connection.connect();
            result = true;
        } catch (MalformedURLException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Tests a URL connection, with one-second connect and read timeouts.
     *
     * @param url the URL to connect to
     * @return null if the connection succeeded; otherwise an error message,
     *         also when url is null
     */
    public static String urlErrors(URL url) {
        String result;
        try {
            // A null url throws here and is caught, giving a message that ends in "null".
            final URLConnection connection = url.openConnection();
            // 1000 ms each, so an unreachable host fails in about a second instead of waiting on
            // the default timeouts.
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.connect();
            result = null;
        } catch (Exception e) {
            result = "unable to connect quickly to " + url;
        }
        return result;
    }

    private Util() {
        // Always throws, so even reflective instantiation fails.
        throwInstantiatingUtilityClassException(this);
    }

    public static class Adapters {

        public static final String NONE = "";

        public static final Adapter<Member, String> MEMBER_NAME = new Adapter<Member, String>() {
            public String adapt(Member input) {
                // Null members map to NONE rather than null, so convertList keeps an entry for
                // them.
                return input == null ? NONE : input.getName();
            }
        };

        public static final Adapter<Method, String> METHOD_NAME = new Adapter<Method, String>() {
            public String adapt(Method input) {
                return input == null ? NONE : input.getName();
            }
        };
        public static final Adapter<Object, String> TO_STRING = new Adapter<Object, String>() {
            public String adapt(Object input) {
                return input == null ? "null" : input.toString();
            }
        };

        private Adapters() {
        }
    }

    public static interface IAdapter<Output> extends Adapter<Object, Output> {
    }

    public static interface IExtractor<Input>
        extends Adapter<Input, Object> {
    }

    /**
     * A Callable that also accepts an error handler, so that the
     * implementation can report problems to it.
     *
     * @param <T>
     */
    public static interface IManagedCallable<T> extends Callable<T> {
        /**
         * Set the handler for this callable.
         *
         * @param handler IErrorHandler
         */
        void setErrorHandler(IErrorHandler handler);
    }

}
