package com.ebay.tools.util;

/**
 * A rendering intereface: input messages, output text representation.
 */
public interface MessageRenderer {

    public static final MessageRenderer DEFAULT = new DefaultMessageRenderer();

    /** Render a message. */
    public String render(Message message);

    /**
     * Render a message to a sink.
     * 
     * <p>
     * Behavior is sink-focused. If the sink is appended to and then an exception is thrown, the sink
     * will keep the appended value.
     * </p>
     * 
     * <p>
     * Null parameters will cause a no-op; do not throw ex's.
     * </p>
     * 
     * @param message
     *                message to append
     * @param sink
     *                appendable text reference
     */
    public void render(Message message, final StringBuilder sink);

    /**
     * Default message renderer. Subclass this to provide your own rules.
     * 
     */
    public static class DefaultMessageRenderer implements MessageRenderer {

	public DefaultMessageRenderer() {
	    super();
	}

	@Override
	public String render(Message message) {
	    StringBuilder sink = new StringBuilder();
	    render(message, sink);
	    return sink.toString();
	}

	/* @see com.ebay.tools.util.MessageRenderer#render(com.ebay.tools.util.Message) */
	@Override
	public void render(final Message message, final StringBuilder sink) {
	    if (Util.anyNull(message, sink)) {
		// No-op. Just don't render the thing. Do not throw ex's for n/a ref's.
		return;
	    }
	    
	    // If the call does not report success, the text already appended stays and the marker
	    // follows it, e.g. "ERROR: x (MessageRenderer: error rendering message)".
	    boolean ran = SafeCalls.callOk(new Runnable() {
		public void run() {
		    // The format is the kind name, ": ", and the text. A throwable is rendered after the
		    // text.
		    sink.append(message.kind);
		    sink.append(": ");
		    sink.append(message.message);
		    if (message.thrown != null) {
			Render.render(sink, message.thrown);
		    }
		}  
	    });

	    if (!ran) {
		sink.append(" (MessageRenderer: error rendering message)");
	    }
	    return;
	}
    }
}
