package com.ebay.tools.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Text-based messages to report or communicate occurrences to humans.
 * 
 * <p>
 * Chief use case: a {@link #Message(Kind, String) message} is {@link #handle() handled} somewhere.
 * </p>
 * 
 * <p>
 * All public ctors delegate to the full varargs ctor via this().
 * </p>
 */
public class Message {

    public static class MUtil {

	/**
	 * Count all messages in a message source.
	 */
	public static final class Counter implements Util.Visitor<Message> {
	    /**
	     * A one-element array per kind lets the count be bumped in place without putting the entry
	     * back in the map.
	     */
	    private final HashMap<Kind, int[]> counts = new HashMap<Kind, int[]>();

	    public Counter() {
		// Every kind is seeded here, so get() in the other methods never returns null.
		for (Kind k: Kind.values()) {
		    counts.put(k, new int[1]);
		}
	    }

	    @Override
	    public final boolean accept(Message input) {
		// A null message is not counted and reports false. Every other message reports true.
		if (input == null) {
		    return false;
		} else {
		    if (input.kind != null) {
			counts.get(input.kind)[0]++;
		    }
		    return true;
		}
	    }

	    public final void addAll(Collection<Message> source) {
		if (source != null) {
		    for (Message m : source) {
			accept(m);
		    }
		}
	    }

	    public final void addAll(IMessageSource source) {
		if (source != null && !source.isEmpty()) {
		    source.visitMessages(this, Util.Visits.LoopAction.RETURN_TRUE_IF_ANY_TRUE);
		}
	    }

	    public final void addAll(Message... source) {
		if (source != null) {
		    addAll(Arrays.asList(source));
		}
	    }

	    public final void clear() {
		for (Kind k: Kind.values()) {
		    counts.get(k)[0] = 0;
		}
	    }

	    public final int count(Kind k) {
		return counts.get(k)[0];
	    }

	    /**
	     * Kinds compare by declaration order. For example, WARNING sums the counts for WARNING,
	     * ERROR, ALERT and ABORT.
	     */
	    public final int countSameOrWorse(Kind rhs) {
		int result = 0;
		for (Kind val: Kind.values()) {
		    if (val.sameOrWorse(rhs)) {
			result += counts.get(val)[0];
		    }
		}
		return result;
	    }

	    /**
	     * True once any ERROR, ALERT or ABORT has been counted.
	     */
	    public final boolean notOk() {
		for (Kind k : Kind.values()) {
		    if (k.isInvalid()) {
			if (counts.get(k)[0] > 0) {
			    return true;
			}
		    }
		}
		return false;
	    }

	    /**
	     * Kinds with a zero count are left out and the rest follow declaration order, e.g. "[2
	     * INFO, 1 ERROR]". An empty counter gives "[]".
	     */
	    @Override
	    public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean first = true;
		for (Kind k : Kind.values()) {
		    int result = counts.get(k)[0];
		    if (result > 0) {
			if (first) {
			    first = false;
			} else {
			    sb.append(", ");
			}
			sb.append(result);
			sb.append(" ");
			sb.append(k.name());
		    }
		}
		sb.append("]");
		return sb.toString();
	    }

	    public final int total() {
		int result = 0;
		for (Kind k : Kind.values()) {
		    result += counts.get(k)[0];
		}
		return result;
	    }
	}

	/**
	 * A visitor for selecting messages of similar kinds.
	 * 
	 */
	public static class KindSelector implements Util.Visitor<Message> {

	    public final Kind kind;
	    public final boolean orWorse;

	    public KindSelector(Kind kind) {
		this(kind, false);
	    }

	    public KindSelector(Kind kind, boolean orWorse) {
		this.kind = kind;
		this.orWorse = orWorse;
	    }

	    @Override
	    public boolean accept(Message input) {
		if (input == null) {
		    return false;
		}
		Kind k = input.kind;
		if (k == null) {
		    return false;
		}
		// With orWorse, a later kind in declaration order matches. For example,
		// KindSelector(WARNING, true) accepts WARNING, ERROR, ALERT and ABORT.
		return orWorse ? kind.compareTo(k) <= 0 : kind == k;
	    }
	}

	/**
	 * True if any message is {@link Kind#sameOrWorse(Kind) same or worse} as the given one.
	 */
	public static boolean anyOrWorse(final Kind kind, final IMessageSource source) {
	    Util.iaxIfNull(kind, "kind");
	    Util.iaxIfNull(source, "source");
	    if (source.isEmpty()) {
		return false;
	    } else {
		Util.Visitor<Message> findWorse = new KindSelector(kind, true);
		return source.visitMessages(findWorse, Util.Visits.LoopAction.RETURN_TRUE_ON_TRUE);
	    }
	}

	public static Counter count(IMessageSource source) {
	    final Counter result = new Counter();
	    result.addAll(source);
	    return result;
	}

	public static Counter count(Message... messages) {
	    final Counter result = new Counter();
	    if (messages != null) {
		result.addAll(Arrays.asList(messages));
	    }
	    return result;
	}

	/**
	 * Handler destined to be loaded up with an unwinding exception.
	 * 
	 */
	public static class AbruptMessages implements IErrorHandler {

	    /**
	     * Thrown if messages with a certain kind are routed to the handler.
	     */
	    public static class Unwinder extends RuntimeException {
		private static final long serialVersionUID = 1L;

		private Unwinder(String msg) {
		    super(msg);
		    return;
		}
	    }

	    private final IMessageHandler messages;
	    /**
	     * The same exception instance is thrown on every unwind, so sameUnwinder() can tell it
	     * apart, by identity, from any other runtime exception.
	     */
	    private final RuntimeException unwinder;
	    private final Kind unwindOnKind;

	    public AbruptMessages(
		    IMessageHandler messages, RuntimeException unwinder, Kind unwindOnKind) {
		super();
		Util.iaxIfNull(messages, "messages");
		Util.iaxIfNull(unwinder, "unwinder");

		// unwindOnKind may be null. sameOrWorse(null) is false, so message() then never throws,
		// but the unwind* methods still do.
		this.unwindOnKind = unwindOnKind;
		this.messages = messages;
		this.unwinder = unwinder;
	    }

	    public AbruptMessages(IMessageHandler messages, String unwindMessage, Kind unwindOnKind) {
		this(messages, new Unwinder(unwindMessage), unwindOnKind);
	    }

	    /* @see com.ebay.tools.util.IErrorHandler#error(java.lang.String, java.lang.Throwable) */
	    @Override
	    public final void error(String message, Throwable thrown) {
		message(Message.FACTORY.error(message, thrown));
	    }

	    /* @see com.ebay.tools.util.IErrorHandler#message(Message) */
	    @Override
	    public final void message(Message message) {
		if (message != null) {
		    // The message is forwarded before the throw so that the handler keeps the message that
		    // caused the unwind.
		    messages.message(message);
		    Kind potential = message.kind;
		    if (potential != null && potential.sameOrWorse(unwindOnKind)) {
			throw unwinder;
		    }
		}
	    }

	    /**
	     * True if {@code rhs} is exactly the exceptional unwinder of this object.
	     */
	    public final boolean sameUnwinder(RuntimeException rhs) {
		if (rhs == unwinder) {
		    return true;
		}
		return false;
	    }

	    public final void unwind(Message message) {
		if (message != null) {
		    messages.message(message);
		}
		// This always throws, even when the message is null.
		throw unwinder;
	    }

	    public final void unwindError(String errorMessage) {
		if (errorMessage != null) {
		    Message.FACTORY.error(errorMessage, null, messages);
		}
		throw unwinder;
	    }
	    
	    public final void unwindIf(Message message, boolean unwind) {
		if (message != null) {
		    messages.message(message);
		}
		if (unwind) {
		    throw unwinder;
		}
		return;
	    }
	    
	    /**
	     * This throws even though the message it logs is only INFO.
	     */
	    public final void unwindOk(String infoMessage) {
		if (infoMessage != null) {
		    Message.FACTORY.info(infoMessage, messages);
		}
		throw unwinder;
	    }
	    
	}

	/**
	 * Dump each message to each error handler in a list.
	 * 
	 */
	public static class MultiplexHandlers implements IErrorHandler {

	    private final java.util.List<IErrorHandler> fList;

	    public MultiplexHandlers(IErrorHandler... handlers) {
		super();
		Util.iaxIfNull(handlers, "handlers");

		this.fList = new ArrayList<IErrorHandler>();
		// The varargs are copied, so later changes to the caller's array have no effect.
		this.fList.addAll(Arrays.asList(handlers));
	    }

	    public MultiplexHandlers(List<IErrorHandler> adoptedHandlers) {
		super();
		Util.iaxIfNull(adoptedHandlers, "adoptedHandlers");
		// The list is kept by reference, so later changes to it change which handlers get
		// messages.
		this.fList = adoptedHandlers;
	    }

	    @Override
	    public void error(String message, Throwable thrown) {
		for (IErrorHandler e: fList) {
		    e.error(message, thrown);
		}
	    }

	    @Override
	    public void message(Message message) {
		// Handlers run in list order. An exception from one of them stops the ones after it.
		for (IErrorHandler e: fList) {
		    e.message(message);
		}
	    }

	}

	/**
	 * Get one message of a given kind, or null if no message of that kind is found or if either
	 * argument is null. This method is O(n).
	 * 
	 * @param selectMessage
	 *                The kind of message to locate.
	 * @return a matching message, or null
	 */
	public static Message getOne(final IMessageSource source, final Kind selectMessage) {
	    if (Util.anyNull(source, selectMessage)) {
		return null;
	    } else {
		KindSelector selector = new KindSelector(selectMessage, false);
		// A one-element array lets the anonymous visitor hand its match back out. The result is
		// the last match recorded before visiting stops.
		final Message[] sink = new Message[1];
		source.visitMessages(new Util.Visitor<Message>() {
		    @Override
		    public boolean accept(Message input) {
			if (selector.accept(input)) {
			    sink[0] = input;
			    return true;
			}
			return false;
		    }
		}, Util.Visits.LoopAction.RETURN_TRUE_ON_TRUE);
		return sink[0];
	    }
	}

	/**
	 * True if this session has any {@link Kind#MIN_INVALID invalid} messages.
	 */
	public static boolean notOk(IMessageSource source) {
	    // True for ERROR, ALERT or ABORT.
	    return MUtil.anyOrWorse(Kind.MIN_INVALID, source);
	}
    }

    /**
     * Message factory.
     */
    public static class Factory {

	public Factory() {
	    super();
	}

	public final Message abort(String message, Throwable thrown) {
	    return message(Kind.ABORT, message, thrown, DEFAULT_CONTEXT);
	}

	public final void abort(String message, Throwable thrown, IMessageHandler handler) {
	    handle(message(Kind.ABORT, message, thrown, DEFAULT_CONTEXT), handler);
	}

	public final Message debug(String message) {
	    return message(Kind.DEBUG, message);
	}

	public final void debug(String message, IMessageHandler handler) {
	    handle(message(Kind.DEBUG, message), handler);
	}

	public final Message error(String message) {
	    return message(Kind.ERROR, message, null, DEFAULT_CONTEXT);
	}

	public final Message error(String message, Throwable thrown) {
	    return message(Kind.ERROR, message, thrown, DEFAULT_CONTEXT);
	}

	public final void error(String message, Throwable thrown, IMessageHandler handler) {
	    handle(message(Kind.ERROR, message, thrown, DEFAULT_CONTEXT), handler);
	}

	/**
	 * The message text is the empty default, and the detail is in the throwable.
	 */
	public Message error(Throwable thrown) {
	    return error(DEFAULT_MESSAGE, thrown);
	}

	public final Message info(String message) {
	    return message(Kind.INFO, message);
	}

	public final void info(String message, IMessageHandler handler) {
	    handle(message(Kind.INFO, message), handler);
	}

	public Message message(Kind kind, String message, Throwable thrown, Object... context) {
	    return new Message(kind, message, thrown, context);
	}

	public Message message(Kind kind, String message) {
	    return message(kind, message, null, DEFAULT_CONTEXT);
	}

	public final Message start(String message) {
	    return message(Kind.START, message);
	}

	public final Message step(String message) {
	    return message(Kind.STEP, message);
	}

	public final void step(String message, IMessageHandler handler) {
	    handle(message(Kind.STEP, message), handler);
	}

	public final Message stop(String message) {
	    return message(Kind.STOP, message);
	}

	public final Message warning(String message) {
	    return message(Kind.WARNING, message);
	}

	public final void warning(String message, IMessageHandler handler) {
	    handle(message(Kind.WARNING, message), handler);
	}

	public final Message warning(String message, Throwable thrown) {
	    return message(Kind.WARNING, message, thrown, DEFAULT_CONTEXT);
	}

	private final void handle(
		final Message message,
		final IMessageHandler handler) {
	    // A null handler or message is a no-op.
	    if (handler != null && message != null) {
		handler.message(message);
	    }
	    return;
	}
    }

    /**
     * Has common message types.
     */
    public static enum Kind {
	/**
	 * Declaration order is severity order. isInvalid, sameOrWorse, KindSelector, Messager's stderr
	 * routing and QueueMessageStore all compare by it, so reordering changes their results.
	 */
	OK,
	START,
	STEP,
	STOP,
	DEBUG,
	INFO,
	WARNING,
	ERROR,
	ALERT,
	ABORT;

	/**
	 * Min invalid message type. Use this to test message kinds that correspond invalid operation,
	 * but are the least of those such messages.
	 */
	public static final Kind MIN_INVALID = Kind.ERROR;

	/**
	 * True if this message kind comes same or after the least of the invalid ones. If a message is
	 * here, something is wrong with the state of the computing.
	 */
	public boolean isInvalid() {
	    // False only for kinds declared before ERROR, so ERROR, ALERT and ABORT are invalid.
	    if (MIN_INVALID.compareTo(this) > 0) {
		return false;
	    } else {
		return true;
	    }
	}

	/**
	 * True if this message is the same {@link #compareTo(Enum) or later} as such.
	 * 
	 * <p>
	 * This method is not a new definition of Enum#compareTo(Object): null input returns false.
	 * </p>
	 */
	public boolean sameOrWorse(Kind kind) {
	    if (kind == null) {
		return false;
	    } else if (compareTo(kind) >= 0) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    public static final Message.Factory FACTORY = new Message.Factory();
    protected static final Kind DEFAULT_KIND = Kind.INFO;
    protected static final String DEFAULT_MESSAGE = "";
    /**
     * One shared empty array serves as the context of every message built without one.
     */
    protected static final Object[] DEFAULT_CONTEXT = new Object[0];

    public final Kind kind;
    public final String message;
    public final Throwable thrown;

    /**
     * Useful context, if any, passed by the caller at
     * {@link #Message(Kind, String, Throwable, Object...) object construction}.
     */
    private final Object[] context;

    /**
     * Create message. See {@link #Message(Kind, String, Throwable, Object...)} for details.
     */
    public Message(Kind kind, String message) {
	this(kind, message, null, DEFAULT_CONTEXT);
    }

    /**
     * Create a message with the given pieces.
     * 
     * <p>
     * The arguments, as supplied, are just dropped onto the new instance but are filtered against
     * <tt>null</tt>.
     * </p>
     * 
     * @param kind
     *                This message's kind, if any. Null causes this to be the default value, {@link
     *                #DEFAULT_KIND}.
     * @param message
     *                The message, as natural language. Null causes this to be the {@link
     *                #DEFAULT_MESSAGE}.
     * @param thrown
     *                Any associated throwable reference; pass null if none.
     * @param context
     *                Any useful, contextual objects to associate to the message, as ref's. Pass null
     *                or DEFAULT_CONTEXT if none.
     */
    public Message(Kind kind, String message, Throwable thrown, Object... context) {
	// After construction, kind and message are never null.
	this.kind = kind == null ? DEFAULT_KIND : kind;
	this.message = message == null ? DEFAULT_MESSAGE : message;
	// A non-null context array is kept by reference, which is why getContext() hands out a copy.
	this.context = context == null ? DEFAULT_CONTEXT : context;
	this.thrown = thrown;
    }

    /**
     * Create message. See {@link #DEFAULT_KIND}.
     */
    public Message(String message) {
	this(DEFAULT_KIND, message, null, DEFAULT_CONTEXT);
    }

    /**
     * Create thrown message. The message in this case is the empty string with the relevant reference
     * at {@link #thrown}.
     */
    public Message(Throwable thrown) {
	// A message built from a throwable is always of kind ERROR.
	this(Kind.ERROR, DEFAULT_MESSAGE, thrown, DEFAULT_CONTEXT);
    }
    
    /**
     * A copy of this message's context as given.
     */
    public final Object[] getContext() {
	return Util.arrayCopy(context);
    }

    public void handle() {
	handle(Util.nonNull((IMessageHandler) null));
	return;
    }

    public void handle(IMessageHandler handler) {
	handler = Util.nonNull(handler);
	handler.message(this);
	return;
    }

    @Override
    public String toString() {
	// This gives text such as "ERROR: text", followed by the rendered throwable, if any.
	return MessageRenderer.DEFAULT.render(this);
    }

}
