package com.ebay.tools.common.util.ui.test;

import com.ebay.tools.util.IErrorHandlerSource;
import com.ebay.tools.util.IMessageSource;
import com.ebay.tools.util.IOUtil;
import com.ebay.tools.util.Message;
import com.ebay.tools.util.MessageStore;
import com.ebay.tools.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/** Static Utilities for testing */
public class TestUtils
{
	public static class BaseTest extends TestCase
	{
		// unique instance, compared by identity to tell whether a zip name was given
		private static final String NOZIPNAME = new Object().toString();
		private TestHelper testHelper;
		final String zipName;

		public BaseTest()
		{ zipName = NOZIPNAME; }

		protected BaseTest(String zipName, boolean notImportant)
		{ this.zipName = zipName; }

		/** Outputs message store on fail */
		@Override
		public void runBare() throws Throwable
		{
			boolean completedNormally = false;
			try
			{
				super.runBare();
				// Reached only if super.runBare returned. Any throw from setUp, the test or
				// tearDown leaves it false, and the finally block prints the stored messages while
				// the throwable keeps propagating.
				completedNormally = true;
			}
			finally
			{
				if ((!completedNormally) && (testHelper != null))
					testHelper.printMessages(this, System.err, true);
			}
		}

		/**
		 * zip contents are unzipped here after setup completes to test helper will delete
		 */
		protected java.io.File getSandbox()
		{ return getTestHelper().getSandbox(); }

		protected TestHelper getTestHelper()
		{ return testHelper; }

		protected void pushSystemProperty(String name, String newValue)
		{ getTestHelper().pushSystemProperty(name, newValue); }

		/**
		 * @return properties that should be removed from the system and reverted to original value when they exist; otherwise no action will be taken <br>
		 *         Return null for no action.
		 */
		protected String[] getManagedSystemProperties()
		{ return null; }

		/** sets up the test helper */
		@Override
		protected void setUp() throws Exception
		{
			super.setUp();
			testHelper = setupTestHelper();
		}

		protected TestHelper setupTestHelper() throws Exception
		{
			TestHelper result;
			if ((NOZIPNAME == zipName))
				result = new TestHelper(this);
			else
				// note created as anon class
				result = new TestHelper(this)
				{
					@Override
					protected String getZipName(TestCase testCase)
					{ return zipName; }
				};
			result.setUp();
			// the messages from the set up are in message store.
			String[] managedProperties = getManagedSystemProperties();
			if (Util.hasNonNull(managedProperties))
			{
				for (String key : managedProperties)
				{
					if (null != key)
					{
						// The old value must be read before clearing. A missing key is stored as
						// the CLEAR constant so tearDown can tell it apart from a real value.
						managedSystemProperties.put(key, System.getProperty(key, TestHelper.CLEAR));
						System.clearProperty(key);
					}
				}
			}
			return result;
		}

		/** includes {@link TestHelper#tearDown()} */
		@Override
		protected void tearDown() throws Exception
		{
			// Managed properties are restored before the helper's tearDown, which then restores
			// pushed properties and deletes registered files.
			for (String key : managedSystemProperties.keySet())
			{
				if (null != key)
				{
					String oldvalue = managedSystemProperties.get(key);
					// The identity test works because getProperty returned the CLEAR constant
					// itself for a missing key. A key that was absent is cleared again rather than
					// set to the text "CLEAR".
					if (TestHelper.CLEAR == oldvalue)
						System.clearProperty(key);
					else
						System.setProperty(key, oldvalue);
				}
			}
			//////// base class tear down
			getTestHelper().tearDown();
			super.tearDown();
		}

		private final Map<String, String> managedSystemProperties = new HashMap<String, String>();
	}

	/** Pipe classes get input and an {@link Exception} or output. */
	public static abstract class PipeTest<Input, Output> implements Callable<Output>, Runnable
	{
		protected static final String OK = "";

		public static <T extends PipeTest<?, ?>> void runJUnitTests(T ... tests)
		{
			// The failure message joins each failed test's toString, one debugString per line.
			List<T> failures = runTests(tests);
			if (!Util.isEmpty(failures))
				Assert.fail(Util.join("\n", failures));
		}

		public static <T extends PipeTest<?, ?>> List<T> runTests(T ... tests)
		{
			List<T> result = new ArrayList<T>();
			for (T t : tests)
			{
				t.run();
				if (!t.passed())
					result.add(t);
			}
			return result;
		}

		@Override
		public final Output call() throws Exception
		{
			try
			{
				actualOutput = test(input);
				return actualOutput;
			}
			finally
			{
				// Set in finally so a throwing test also counts as run. actualOutput then keeps
				// its previous value, null for a fresh test.
				done = true;
			}
		}

		/** Outputs on the form
		 * 
		 * <pre>
		 * &lt;name&gt;: &lt;diffs&gt;<br>
		 * &lt;name&gt;: PASS
		 * </pre>
		 */
		public void debugString(StringBuilder sink)
		{
			String name = testName();
			if (name != null)
				sink.append(name).append(": ");
			String diffs = diffs();
			if (validResult(diffs))
				sink.append("PASS");
			else
				sink.append(diffs);
		}

		/** Return nonempty if there are diffs */
		public final String diffs()
		{
			// Before run this returns OK (empty), but passed() is still false because validResult
			// also requires done.
			if (!done)
				return OK;
			// A non-null diffs field replaces the computed comparison entirely.
			if (diffs == null)
			{
				// With the exception constructor, expectedOutput is null and a throw leaves
				// actualOutput null, so only the exception diff can be nonempty. With the output
				// constructor it is the reverse, unless both sides differ.
				String objResult = diff(expectedOutput, actualOutput);
				String exResult = diff(expectedExceptionClass, actualException);
				if (validResult(objResult))
					return exResult;
				else if (validResult(exResult))
					return objResult;
				else
					return objResult + "\n" + exResult;
			}
			else
				return diffs;
		}

		public final boolean done()
		{ return done; }

		public final Throwable getException()
		{ return actualException; }
		public final Output getOutput()
		{ return actualOutput; }

		public final boolean passed()
		{ return validResult(diffs()); }

		public PipeTest(Input input, Class<? extends Throwable> expectedExceptionClass)
		{
			this.input = input;
			this.expectedExceptionClass = expectedExceptionClass;
			this.expectedOutput = null;
		}

		public PipeTest(Input input, Output expectedOutput)
		{
			this.input = input;
			this.expectedOutput = expectedOutput;
			this.expectedExceptionClass = null;
		}

		/** Run the test but trap any {@link Exception} */
		@Override
		public final void run()
		{
			// A PipeTest is single-use; runTests aborts its loop with this exception if given a
			// test that already ran.
			if (done)
				throw new IllegalStateException("unable to run twice");
			try
			{
				call();
			}
			// pass through these
			catch (ThreadDeath shouldNotHappen)
			{ throw shouldNotHappen; }
			catch (VirtualMachineError shouldHappen)
			{ throw shouldHappen; }
			catch (LinkageError shouldNotHappen)
			{ throw shouldNotHappen; }
			catch (Exception e)
			{ actualException = e; }
			catch (Error e)
			{ actualException = e; }
		}

		public final void runJUnitTest()
		{
			run();
			if (!passed())
			{
				AssertionFailedError err = new AssertionFailedError(toString());
				// The trapped exception becomes the cause, so its stack trace shows in the JUnit
				// report.
				if (actualException != null)
					err.initCause(actualException);
				throw err;
			}
		}

		@Override
		public final String toString()
		{
			StringBuilder sink = new StringBuilder();
			debugString(sink);
			return sink.toString();
		}

		/** Override to do a better diff test. Return nonempty if there are differences. */
		protected String diff(Class<? extends Throwable> lhs, Throwable rhs)
		{
			if (lhs == null)
			{
				// No exception expected passes only when none was thrown. Otherwise a thrown
				// subclass of the expected class also passes.
				if (rhs == null)
					return OK;
			}
			else if ((rhs != null) && lhs.isAssignableFrom(rhs.getClass()))
				return OK;
			return TestUtils.expectedActual(lhs, rhs);
		}

		/** Override to do a better diff test. Return nonempty if there are differences. */
		protected String diff(Output lhs, Output rhs)
		{
			Boolean z = Util.Equals.sameClass(lhs, rhs);
			// A true result from Util.Equals.sameClass counts as a match without calling equals.
			if (((z != null) && z) || ((lhs != null) && lhs.equals(rhs)))
				return OK;
			// else
			return TestUtils.expectedActual(lhs, rhs);
		}

		// run test
		protected abstract Output test(Input input) throws Exception;
		/** @return the name of the test, or null for default value */
		protected String testName()
		{ return null; }

		/** @return true if the test has run and the results are empty */
		protected boolean validResult(String results)
		{
			// Empty or null results pass only after the test has run.
			if (done && Util.isEmpty(results))
				return true;
			else
				return false;
		}

		/** Valid after run has completed */
		protected Output actualOutput;

		/** Valid after run has completed */
		protected Throwable actualException;
		/** Returned by {@link #diffs()} when set */
		protected String diffs;

		public final Input input;
		public final Output expectedOutput;
		public final Class<? extends Throwable> expectedExceptionClass;
		private boolean done;
	}

	/** Helper writes to store then cleans up on tear down */
	public static class TestHelper
	{
		public TestHelper(TestCase testCase)
		{ this(testCase, false); }

		public TestHelper(TestCase testCase, boolean skipTestZip)
		{
			this.testCase = testCase;
			this.skipTestZip = skipTestZip;
			this.messageStore = new MessageStore()
			{
				@Override
				public void message(Message message)
				{
					// Any ERROR message, including those from installTestZips, also sets a
					// process-wide system property before the store records it.
					if (message.kind == Message.Kind.ERROR)
						System.setProperty("got-error", "true");
					super.message(message);
				}
			};
		}

		public final void addFileToDelete(File file)
		{
			if (null != file)
				deletions.add(file);
		}

		public void error(String method, Throwable exception, Object ... params)
		{ messageStore.message(new Message(Message.Kind.ERROR, method, exception, params)); }

		public final IErrorHandlerSource getErrorHandler()
		{ return messageStore; }

		public final IMessageSource getMessageSource()
		{ return messageStore; }

		public final File getSandbox()
		{
			// Created lazily, at most once per setUp. It is registered for deletion, and test zips
			// are installed, only when the directory is writable.
			if (sandboxUseGetSandboxMethod == null)
			{
				sandboxUseGetSandboxMethod = TestUtils.makeSandboxDir(testCase);
				if (IOUtil.writableDirectory(sandboxUseGetSandboxMethod))
				{
					addFileToDelete(sandboxUseGetSandboxMethod);
					// for test zips named by {package}/{class}.zip in classpath at root
					if (!skipTestZip)
						installTestZips(sandboxUseGetSandboxMethod, testCase);
				}
			}
			return sandboxUseGetSandboxMethod;
		}

		public final boolean messagesOk()
		{ return !Message.MUtil.anyOrWorse(Message.Kind.MIN_INVALID, messageStore); }

		/** Print messages into out if the structure contains messages. 
		 * @param testCase one is optional
		 * @param out one is optional
		 * @param skipIfEmpty set to true to skip empty stores */
		public void printMessages(TestCase testCase, java.io.PrintStream out, boolean skipIfEmpty)
		{
			if (out == null)
				;
			else
			{
				Message.MUtil.Counter counter = Message.MUtil.count(messageStore);
				if (skipIfEmpty && (counter.total() == 0))
					; // they asked
				else
				{
					List<Message> messages = messageStore.allMessages();
					if (testCase != null)
						out.println("### Messages for test " + fullName(testCase, null));
					out.println(counter);
					for (Message m : messages)
					{ out.println(m); }
				}
			}
		}

		/** clear the system test property, and do nothing when the argument is null */
		public final void clearSystemProperty(String name)
		{
			if (name != null)
				System.clearProperty(name);
		}

		/** push the system test property, and do nothing when the argument is null */
		public final void pushSystemProperty(String name, String newValue)
		{
			if (name != null)
			{
				// A null newValue leaves the current value in place but still records it for
				// restore in tearDown.
				String oldValue = System.getProperty(name);
				if (oldValue == null)
					oldValue = CLEAR;
				cache.setProperty(name, oldValue);
				if (newValue != null)
					System.setProperty(name, newValue);
			}
		}

		/** true to skip deleting registered file deletions */
		public final void setSkipDeletes(boolean skipDeletes)
		{ this.skipDeletes = skipDeletes; }

		/** reset field values */
		public void setUp() throws Exception
		{
			cache.clear();
			deletions.clear();
			// Cleared here so printMessages and failOnMessages see only messages from this test.
			messageStore.clear();// only accumulate from now on
			sandboxUseGetSandboxMethod = null; // set on get!
			skipDeletes = false;
		}

		/** clean up that affects system properties or files */
		public void tearDown() throws Exception
		{
			// Deletions run in registration order even if a file is gone; skipDeletes leaves them
			// for inspection.
			if (!skipDeletes)
				for (File file : deletions)
				{ IOUtil.delete(file); }
			//extraneous property handling
			for (String key : Util.enumToStringList(cache.propertyNames()))
			{
				String oldvalue = cache.getProperty(key);
				// The cache holds the CLEAR reference for names that were absent when pushed, so
				// identity tells "remove" apart from a stored value.
				if (CLEAR == oldvalue)
					System.clearProperty(key);
				else
					System.setProperty(key, oldvalue);
			}
		}

		public void failOnMessages(Message.Kind atLeast)
		{
			IMessageSource messages = getMessageSource();
			Message.MUtil.Counter counter = Message.MUtil.count(messages);
			int n = counter.countSameOrWorse(atLeast);
			if (0 < n)
				Assert.fail(messages.allMessages().toString());
		}

		protected String getZipName(TestCase testCase)
		{
			String name = testCase.getClass().getName();
			// A class com.x.FooTest maps to com/x/FooTest.zip, looked up from the root of the
			// class loader.
			name = name.replace('.', '/') + ".zip";
			return name;
		}

		protected boolean installTestZips(File sandbox, TestCase testCase)
		{
			String zipName = getZipName(testCase);
			if (zipName == null)
				return false;
			InputStream toExtract = testCase.getClass().getClassLoader().getResourceAsStream(zipName);
			if (toExtract != null)
			{
				// The zip is first copied into the sandbox under its resource path, then unzipped
				// into the sandbox root. IOUtil returns non-null text on failure, which is logged
				// as an error.
				File zipFile = new File(sandbox, zipName);
				try
				{
					String zipFailed = IOUtil.write(toExtract, zipFile);
					if (zipFailed != null)
					{
						error("installTestZips", null, zipFailed);
						return false;
					}
					zipFailed = IOUtil.unzip(zipFile, sandbox);
					if (zipFailed != null)
					{
						error("installTestZips", null, zipFailed);
						return false;
					}
					return true; // success
				}
				catch (IOException e)
				{
					error("installTestZips", e, sandbox, testCase);
					return false;
				}
			}
			// Also reached when getZipName gave a name but no such resource exists.
			error("installTestZips no test zips (return null from getZipName())", null, sandbox, testCase);
			return false;
		}

		protected final List<File> deletions = new ArrayList<File>();
		/** Sources: System clear tag and system property old values */
		protected final java.util.Properties cache = new Properties();

		protected static final String CLEAR = "CLEAR";
		private final MessageStore messageStore;
		private final TestCase testCase;
		private final boolean skipTestZip;
		/** This field must remain hidden! */
		private java.io.File sandboxUseGetSandboxMethod; // set on get!
		/** true to skip the registered deletions on {@link #tearDown()} */
		private boolean skipDeletes;
	}

	/**
	 * Passing this to printMessages prints nothing, since a null stream is skipped.
	 */
	public static final PrintStream DEFAULT_OUTPUT = null;

	public static final String PROP_DEBUG = "TestUtils.debug";
	/** When the property exists and is set to true these tests run. */
	public static final String PROP_ISCHECKINTESTS = "TestUtils.isCheckinTests";
	/** true => actual errors (as opposed to test flow messages) go to System.err otherwise System.out. */
	public static final String PROP_SINK = "TestUtils.errorOut";

	/** When the property exists and is set to true these tests run. */
	public static final String PROP_ISRUNNINGUNDERPDE = "TestUtils.isRunningUnderPDE";

	public static <T> T assertFirst(List<T> source)
	{ return first(source, true); }

	public static void assertNoEelementDiffs(Collection<? extends Object> lhs, Collection<? extends Object> rhs)
	{
		String diff = elementDiffs(lhs, rhs);
		if (diff != null)
			Assert.fail(diff);
	}

	/** @return source if you want */
	public static <T> T assertNotNull(T source)
	{
		Assert.assertNotNull(source);
		return source;
	}

	/**
	 * @param same
	 *            true => ==; false => equals
	 * @param lhs -
	 *            can be null. Fails if not same as rhs
	 * @param rhs -
	 *            can be null. Fails if not same as lhs
	 */
	public static void assertSameArgs(Object[] lhs, Object[] rhs, boolean same)
	{
		if (lhs == null)
		{
			if (rhs != null)
				throwFail("unexpected " + Arrays.asList(rhs));
		}
		else if (rhs == null)
			throwFail("expected " + Arrays.asList(lhs));
		else if (lhs.length != rhs.length)
			throwFail("expected " + Arrays.asList(lhs) + " actual " + Arrays.asList(rhs));
		else
			for (int i = 0; i < rhs.length; i++)
			{
				if (same)
				{
					if (rhs[i] != lhs[i])
						throwFail("expected [" + i + "]: " + lhs[i] + " got " + rhs[i]);
				}
				else if (rhs[i] == null)
				{
					if (lhs[i] != null)
						throwFail("expected " + lhs[i]);
				}
				else if (!rhs[i].equals(lhs[i]))
					throwFail("expected " + lhs[i] + " got " + rhs[i]);
			}
	}

	/** @return null when both collections hold the same elements, otherwise {@link #expectedActual(Object, Object)} */
	public static String elementDiffs(Collection<? extends Object> lhs, Collection<? extends Object> rhs)
	{
		int lhsSize = (lhs == null) ? -1 : lhs.size();
		int rhsSize = (rhs == null) ? -1 : rhs.size();
		// Null counts as size -1, so a null collection never matches an empty one. When sizes
		// match, each rhs element removes one equal lhs element, so duplicates are counted.
		if (lhsSize != rhsSize)
			return expectedActual(lhs, rhs);
		else if (lhs != null)
		{
			List<Object> temp = new LinkedList<Object>();
			temp.addAll(lhs);
			for (Object element : rhs)
				temp.remove(element);
			if (!temp.isEmpty())
				return expectedActual(lhs, rhs);
		}
		return null; // no diffs
	}

	/**
	 * @param last
	 *            - can be array, collection or object. If error message builds trying to be smart - may not work
	 * @param actual
	 *            - can be array, collection or object.
	 * @return the diffs as text
	 */
	public static String expectedActual(Object last, Object actual)
	{
		StringBuilder results = new StringBuilder();
		expectedActual(results, last, actual);
		return results.toString();
	}

	/**
	 * Compares as sets, ignoring order and duplicates. Appends nothing when each side contains the
	 * other; otherwise it lists unexpected elements (in rhs only) before missing ones (in lhs
	 * only).
	 */
	public static <T> void expectedActual(StringBuilder sink, Collection<T> lhs, T ... rhs)
	{
		if ((lhs == null) || (rhs == null))
			expectedActual(sink, (Object) lhs, (Object) rhs);
		else
		{
			Collection<T> left = new ArrayList<T>();
			Collection<T> right = new ArrayList<T>();
			left.addAll(lhs);
			right.addAll(Arrays.asList(rhs));
			if (!left.containsAll(right))
			{
				Collection<T> temp = new ArrayList<T>();
				temp.addAll(right);
				temp.removeAll(left);
				sink.append("unexpected ");
				list(sink, temp);
			}
			if (!right.containsAll(left))
			{
				Collection<T> temp = new ArrayList<T>();
				temp.addAll(left);
				temp.removeAll(right);
				sink.append("missing ");
				list(sink, temp);
			}
		}
	}

	public static void expectedActual(StringBuilder sink, Object lhs, Object rhs)
	{
		if (sink == null)
			return;
		// Null lhs with non-null rhs writes only the "unexpected" line. Both null still writes
		// expected/actual lines showing null.
		if (lhs == null)
		{
			if (rhs != null)
			{
				sink.append("unexpected: \"").append(rhs).append("\"");
				return;
			}
		}
		else if (rhs == null)
			sink.append("missing: \"").append(lhs).append("\"");
		sink.append("\n").append("expected: \"").append(lhs).append("\"");
		sink.append("\n").append("  actual: \"").append(rhs).append("\"");
		sink.append("\n");
	}

	/** @param message
	 *            - can be null: if thrown is non null it's getMessage is used, otherwise "failed"
	 * @param thrown -
	 *            can be null
	 * @return fresh exception */
	public static AssertionFailedError failThrown(String message, Throwable thrown)
	{
		if (message == null)
			message = (thrown == null) ? "failed" : thrown.getMessage();
		AssertionFailedError result = new AssertionFailedError(message);
		if (thrown != null)
			result.initCause(thrown);
		return result;
	}

	/** @param doAsserts
	 *            - do asserts for each time */
	public static <T> T first(List<T> source, boolean doAsserts)
	{
		if (!doAsserts)
		{
			if ((source == null) || (source.isEmpty()))
				return null;
			else
				return source.get(0);
		}
		else
		{
			Assert.assertNotNull(source);
			Assert.assertTrue(!source.isEmpty());
			T result = source.get(0);
			Assert.assertNotNull(result);
			return result;
		}
	}

	/**
	 * Expands to classname.name<br>
	 * (suffix)
	 * @param testSource
	 *            - the test or test suite. Optional
	 * @param suffix
	 *            - a method name or other information. Optional
	 * @return a full name
	 */
	public static String fullName(Object testSource, String suffix)
	{
		if (testSource == null)
			return suffix;
		//else
		if (suffix == null)
			suffix = "";
		else
			suffix = "(" + suffix + ")";
		String className = Util.className(testSource);
		className += ".";
		if (testSource instanceof TestCase)
			className += ((TestCase) testSource).getName();
		else if (testSource instanceof TestSuite)
			className += ((TestSuite) testSource).getName();
		else
			className += testSource.getClass().getSimpleName();
		className += suffix;
		return className;
	}

	/** @return if {@link #PROP_ISCHECKINTESTS} is defined and set to {@code true} these tests run otherwise not. */
	public static boolean isCheckinTests()
	{ return Boolean.getBoolean(PROP_ISCHECKINTESTS); }

	/** @return if {@link #PROP_ISRUNNINGUNDERPDE} is defined and set to {@code true} these tests run otherwise not. */
	public static boolean isRunningUnderPDE()
	{ return Boolean.getBoolean(PROP_ISRUNNINGUNDERPDE); }

	public static void list(StringBuilder sink, Collection<?> collection)
	{
		if (sink == null)
			return;
		//else
		final String LIST_START = "[";
		final String LIST_DELIM = ", ";
		final String LIST_END = "]";
		sink.append(LIST_START);
		if (collection != null)
		{
			boolean first = true;
			for (Object o : collection)
			{
				if (first)
					first = false;
				else
					sink.append(LIST_DELIM);
				sink.append(o);
			}
		}
		sink.append(LIST_END);
	}

	/** @return sandboxDir if it exists and can be written to*/
	public static File makeSandboxDir(File sandboxDir)
	{
		if (sandboxDir != null)
		{
			if (IOUtil.writableDirectory(sandboxDir, true))
				return sandboxDir;
			else
				throw new Error("Sandbox dir is not writable: " + sandboxDir);
		}
		else
			return null;
	}

	/** @return a sandbox dir for this test, named by a timestamp when test is null. Can be null */
	public static File getSandboxDir(Object test)
	{
		String name = (test == null) ? ("test-" + System.currentTimeMillis()) : fullName(test, null);
		File sandBoxBaseDir = null;
		if (name != null)
		{
			sandBoxBaseDir = IOUtil.getTempDir();
			if (IOUtil.writableDirectory(sandBoxBaseDir))
				sandBoxBaseDir = new File(sandBoxBaseDir, name);
		}
		return sandBoxBaseDir;
	}

	/** @return same as makeSandboxDir(Object) with file param */
	public static File makeSandboxDir(Object test)
	{
		File sandboxDir = getSandboxDir(test);
		return makeSandboxDir(sandboxDir);
	}

	/**
	 * reflexively calls item.suite() if the method accepts no args and is public and returns junit.framework.Test
	 * @param item can be null!
	 * @returns null if can't
	 */
	public static Test readSuiteMethod(Object item)
	{
		if (item == null)
			return null;
		//else
		Class<?> perfClasz = item.getClass();
		// only public classes
		if (!Util.isPublic(perfClasz))
			return null;
		Method suite = null;
		// try to call item.suite();
		try
		{
			suite = perfClasz.getMethod("suite");
			if (suite == null)
				return null;
			// was public at class level, but still must be enforced at method level:
			if (!Util.isPublic(suite))
				return null;
			if (!Test.class.isAssignableFrom(suite.getReturnType()))
				return null;
			// getMethod finds only public methods. A non-static suite() makes invoke throw, and
			// that, like any other exception, yields null.
			return (Test) suite.invoke(null /* static method */);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** 
	 * @param clasz
	 *            - a {@link TestCase}
	 * @return null or a junit suite from {@link TestSuite}
	 */
	public static Test readTestCase(Class<?> clasz)
	{
		if (!TestCase.class.isAssignableFrom(clasz))
			return null;
		//else
		TestSuite result = new TestSuite(clasz);
		return result;
	}

	/** 
	 * @return null or a junit suite from {@link TestSuite}
	 */
	public static Test readTestCase(Object perfTestCase)
	{
		if (perfTestCase == null)
			return null;
		else
			return readTestCase(perfTestCase.getClass());
	}

	private static void throwFail(String string)
	{ Assert.fail(string); }
}
