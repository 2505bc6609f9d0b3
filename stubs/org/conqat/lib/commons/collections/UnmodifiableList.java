// Stand-in for the outside commons library's read-only list: only the members this project calls.
package org.conqat.lib.commons.collections;

import java.util.AbstractList;
import java.util.List;

/** A read-only view of another list. */
public class UnmodifiableList<E> extends AbstractList<E> {

	private final List<E> list;

	public UnmodifiableList(List<E> list) {
		this.list = list;
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public UnmodifiableIterator<E> iterator() {
		return new UnmodifiableIterator<>(list.iterator());
	}
}
