package com.ebay.tools.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Identified list of objects.
 * 
 * <p>
 * Modifying operations other than {@link #add(Object)} require the key the list was created with.
 * </p>
 */
public class PList<Item> implements Iterable<Item> {

	/**
	 * Get a copy of the source's items, or an empty list if the source is null.
	 */
	public static <T> List<T> dump(PList<T> source) {
		// A null source gives an immutable empty list. Otherwise the result is a new list in
		// iteration order, which is sorted if a comparator was given.
		if (source == null) {
			return Collections.emptyList();
		}

		List<T> dump = new ArrayList<T>();
		for (T t : source) {
			dump.add(t);
		}
		return dump;
	}

	private final List<Item> fItems;

	/**
	 * Key associated with this list, if any.
	 */
	private final Object key;

	/** Optional--use only if you want re-ordered lists. */
	private final Comparator<Item> fItemComparator;

	public PList() {
		this(null);
	}

	public PList(Object key) {
		this.key = key;
		this.fItems = new ArrayList<Item>();
		this.fItemComparator = null;
	}

	public PList(Object key, List<Item> adoptedList,
			Comparator<Item> itemComparator) {
		Util.iaxIfNull("adoptedList", adoptedList);
		this.key = key;
		// The list is kept by reference, so changes made through it and through this object are
		// visible to both.
		this.fItems = adoptedList;
		this.fItemComparator = itemComparator;
	}

	/**
	 * @return true if the item was added; false if the item is null or was not added.
	 */
	public final boolean add(Item t) {
		// Null items are never added. Adding needs no key.
		return t != null && fItems.add(t);
	}

	/**
	 * @return true if cleared, false if could not clear or no-op.
	 */
	public final boolean clear(Object key) {
		if (!sameKey(this.key, key)) {
			return false;
		} else {
			fItems.clear();
			return true;
		}
	}

	public final boolean contains(Item t) {
		return t != null && fItems.contains(t);
	}

	public final boolean isEmpty() {
		return fItems.isEmpty();
	}

	/**
	 * Read-only iterator over the items, sorted by the comparator if one was given.
	 */
	@Override
	public final Iterator<Item> iterator() {
		List<Item> backingList;
		if (this.fItemComparator == null) {
			backingList = this.fItems;
		} else {
			// A comparator means a fresh sorted copy on every call. That costs O(n log n) each
			// time but leaves the stored order unchanged.
			backingList = new LinkedList<Item>();
			backingList.addAll(this.fItems);
			Collections.sort(backingList, fItemComparator);
		}
		// The unmodifiable wrapper makes remove() throw. Removing while iterating needs
		// removingIterator() with the key.
		return Collections.unmodifiableCollection(backingList).iterator();
	}

	/**
	 * @return true if removed, false if no-op or not removed.
	 */
	public final boolean remove(Item item, Object key) {
		// The key is checked first, so a wrong key never touches the list.
		if (sameKey(this.key, key) && fItems.remove(item)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ## Warning: exposed method! ##
	 * 
	 * Returns an iterator over the backing list that can remove items.
	 * 
	 * @throws UnsupportedOperationException
	 *             iff the key does not match.
	 */
	public final Iterator<Item> removingIterator(Object key)
			throws UnsupportedOperationException {
		if (sameKey(this.key, key)) {
			// This is the backing list's own iterator, in insertion order, and its remove()
			// changes the list.
			return fItems.iterator();
		} else {
			throw new UnsupportedOperationException("expected key " + this.key
					+ " got key " + key);
		}
	}

	/**
	 * The size of the internal list. Zero is empty.
	 */
	public final int size() {
		return this.fItems.size();
	}

	@Override
	public String toString() {
		return dump(this).toString();
	}

	protected boolean sameKey(Object expected, Object actual) {
		// Equal but distinct key objects do not match. Subclasses may override this.
		return expected == actual;
	}
}
