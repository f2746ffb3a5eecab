package com.ebay.tools.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of messages that optionally forwards each message to a delegate.
 * 
 * <p>
 * The stored messages are kept in a {@link Collections#synchronizedList synchronized list}.
 * </p>
 * 
 */
public class MessageStore implements IErrorHandlerSource {
    /**
     * Adds can come from several threads. addAll() in allMessages() copies through the list's
     * synchronized toArray, so it gets one consistent snapshot; visitMessages visits such a copy.
     */
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    private final IMessageHandler delegate;

    public MessageStore() {
	this(null);
    }

    public MessageStore(IMessageHandler delegate) {
	super();
	this.delegate = delegate;
    }

    /**
     * A new copy of all the stored messages.
     */
    public List<Message> allMessages() {
	ArrayList<Message> result = new ArrayList<Message>();
	result.addAll(messages);
	return result;
    }

    public boolean clear() {
	messages.clear();
	return true;
    }

    /** @see com.ebay.tools.util.IErrorHandler#error(java.lang.String, java.lang.Throwable) */
    @Override
    public void error(String message, Throwable thrown) {
	// This goes back through message(), so errors are both stored and forwarded to the delegate.
	Message.FACTORY.error(message, thrown, this);
    }

    public boolean isEmpty() {
	return messages.isEmpty();
    }

    /**
     * Handle message by storing it in the internal collectoin. The delegate, if it exists, is
     * messaged.
     */
    @Override
    public void message(Message message) {
	// The message is stored before the delegate is called, so a failing delegate still leaves it
	// stored. Null messages are stored as well.
	messages.add(message);
	if (delegate != null) {
	    delegate.message(message);
	}
    }

    public boolean visitMessages(Util.Visitor<Message> visitor, Util.Visits.LoopAction todo) {
	boolean acted = false;
	if (visitor == null) {
	    acted = false;
	} else {
	    acted = Util.Visits.visit(allMessages(), visitor, todo);
	}
	return acted;
    }
}
