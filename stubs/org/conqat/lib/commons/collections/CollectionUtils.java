// Stand-in for the outside commons library's collection helpers: only the members this project calls.
package org.conqat.lib.commons.collections;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Helpers for lists, maps and iterators. */
public class CollectionUtils {

	/** Applies the function to each element, in order. */
	public static <S, T> List<T> map(Collection<S> collection, Function<? super S, ? extends T> function) {
		return collection.stream().<T>map(function).toList();
	}

	/** A read-only view of the list. */
	public static <T> UnmodifiableList<T> asUnmodifiable(List<T> list) {
		return new UnmodifiableList<>(list);
	}

	/** Maps each key to the value at the same position, in the keys' order, until either runs out. */
	public static <K, V> Map<K, V> zipToMap(Iterator<K> keys, Iterator<V> values) {
		Map<K, V> map = new LinkedHashMap<>();
		while (keys.hasNext() && values.hasNext()) {
			map.put(keys.next(), values.next());
		}
		return map;
	}

	/** Pairs the elements at the same position, until either runs out; an element may be null. */
	public static <A, B> Iterator<Map.Entry<A, B>> zipIterators(Iterator<A> first, Iterator<B> second) {
		return new Iterator<>() {
			@Override
			public boolean hasNext() {
				return first.hasNext() && second.hasNext();
			}

			@Override
			public Map.Entry<A, B> next() {
				return new AbstractMap.SimpleImmutableEntry<>(first.next(), second.next());
			}
		};
	}
}
