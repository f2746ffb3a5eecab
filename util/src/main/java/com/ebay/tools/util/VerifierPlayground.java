/*
 * Defines file checks that pair a pass/fail test with a printable error title, built on a small
 * self-naming render base. A Check's check returns true when the input passes. Its error method
 * writes the title and delimiter, then the input.
 */
package com.ebay.tools.util;

import java.io.File;

class VerifierPlayground {

  /**
   * Passes when IOUtil reports a writable directory; the title describes the failure that error
   * prints.
   */
  public static Check<File> unwritableDirectory = new Check<File>("unwritable directory") {
    @Override
    public boolean check(File input) {
      return IOUtil.writableDirectory(input);
    }
  };

  public static Check<File> unreadableDirectory = new Check<File>("unreadable directory") {
    @Override
    public boolean check(File input) {
      return IOUtil.readableDirectory(input);
    }
  };

  public static Check<File> unreadableFile = new Check<File>("unreadable file") {
    @Override
    public boolean check(File input) {
      return IOUtil.readableFile(input);
    }
  };


  public abstract static class Check<Input> extends SelfNamed {

    private static final String NULL = "no input";

    public Check() {
      super("no input", ": ");
    }

    public Check(String errorTitle) {
      super(errorTitle, ": ");
    }

    public abstract boolean check(Input input);

    /**
     * With the default title and ": " delimiter, unreadableFile given null appends "unreadable
     * file: null". A null sink writes nothing.
     */
    public void error(Input input, StringBuilder sink) {
      if (sink != null) {
        if (!errorLabelled(input, sink))
          render(sink);
        if (input == null)
          sink.append("null");
        else if (input instanceof IWritten)
          ((IWritten) input).render(sink);
        else
          sink.append(SafeCalls.quietToString(input));
      }
    }

    /**
     * A subclass returns true after writing its own label, which suppresses the default title.
     */
    public boolean errorLabelled(Input input, StringBuilder sink) {
      return false;
    }

  }

  public interface IWritten {
    void render(StringBuilder sink);
  }

  public abstract static class SelfNamed implements IWritten {

    protected static final String NO_DELIMITER = "NO_DELIMITER";
    protected static final String COLON_DELIMITER = ": ";
    protected static final String SPACE_DELIMITER = " ";
    protected static final String EQUALS_DELIMITER = "=";
    protected static final String COMMA_DELIMITER = ",";

    private static final String NULL = "no input";

    protected static String selfName(SelfNamed me) {
      if (me == null)
        return "SelfNamed";
      else
        return Util.className(me);
    }

    protected final String selfName;
    protected final String delimiter;

    public SelfNamed() {
      this(NULL, NULL);
    }

    public SelfNamed(String name) {
      this(name, NULL);
    }

    /**
     * An empty name or delimiter collapses to the NULL sentinel. String literals are interned, so
     * Check() passing "no input" also matches it, and the name falls back to the class name.
     */
    public SelfNamed(String name, String delimiter) {
      if (Util.isEmpty(name))
        name = NULL;
      if (Util.isEmpty(delimiter))
        delimiter = NULL;

      // NULL is a sentinel, compared by identity
      this.selfName = NULL != name ? name : selfName(this);
      // A sentinel delimiter becomes null, so SelfNamed(name) renders only the name.
      this.delimiter = NULL != delimiter ? delimiter : null;
    }

    @Override
    public void render(StringBuilder sink) {
      if (sink != null) {
        sink.append(selfName);
        // NO_DELIMITER is compared by identity, so only the constant itself suppresses the
        // delimiter.
        if (delimiter != null && NO_DELIMITER != delimiter)
          sink.append(delimiter);
      }
    }

  }

}
