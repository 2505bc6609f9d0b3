// Stand-in for the outside commons library's read-only iterator: only the members this project calls.
package org.conqat.lib.commons.collections;

import java.util.Iterator;

/** An iterator over another one that does not remove. */
public class UnmodifiableIterator<E> implements Iterator<E> {

	private final Iterator<E> iterator;

	public UnmodifiableIterator(Iterator<E> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public E next() {
		return iterator.next();
	}
}
