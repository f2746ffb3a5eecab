package com.ebay.tools.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A multi-threaded store of messages.
 * 
 * <p>
 * Useful when threads process and send updates about what job they're working on to a centralized
 * message store, used maybe by the main, "monitoring" thread.
 * </p>
 * 
 */
public class QueueMessageStore implements IMessageHandler {

	public QueueMessageStore() {
		super();
	}

	private final ConcurrentLinkedQueue<Message> queue = new ConcurrentLinkedQueue<Message>();

	/**
	 * Removes and returns all the queued messages.
	 */
	public List<Message> allMessages() {
		final ArrayList<Message> result = new ArrayList<Message>();
		// The queue is drained. A second call returns only messages added after the first call.
		new MessagePoller() {
			@Override
			protected boolean poll(Message message) {
				result.add(message);
				return true;
			}
		}.poll();
		return result;
	}

	public boolean clear() {
		queue.clear();
		return true;
	}

	public boolean hasSameOrWorse(Message.Kind kind) {
		boolean result = false;
		if (kind == null) {
			result = false;
		} else {
			for (Message m : queue) {
				// A message matches when its kind is the same as or later than the given kind.
				// This only reads the queue and removes nothing.
				if (kind.compareTo(m.kind) <= 0) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Handle message by storing it in the internal collection.
	 */
	public void message(Message message) {
		// ConcurrentLinkedQueue rejects null, so a null message throws NullPointerException.
		queue.add(message);
	}

	/**
	 * This is an inner class so that poll() drains this store's own queue.
	 */
	public abstract class MessagePoller {

		public final void poll() {
			Message m;
			while ((m = queue.poll()) != null) {
				// A message for which poll() returns false has already been taken off the queue,
				// and it stays removed.
				if (!poll(m)) {
					break;
				} else {
					continue;
				}
			}
		}

		/** @return true to keep polling. */
		protected abstract boolean poll(Message message);
	}

}
