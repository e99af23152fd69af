/*
 * Keys and values sit in two parallel arrays, with the first count entries sorted by key, and keys
 * are found by binary search.
 */
package app.collection;

import java.util.Arrays;

/**
 * Int keys mapped to objects, keys kept sorted. Removing only marks a slot deleted;
 * needsCompaction then tells that compact() must run before keys and count are read.
 */
public final class IntSparseList {
	private static final Object DELETED = new Object();

	public int[] keys = new int[10];
	public Object[] values = new Object[10];
	public int count;
	public boolean needsCompaction;

	public Object get(int key) {
		int i = IntArrayUtil.binarySearch(count, key, keys);
		// A deleted slot keeps its key, so the search still finds it, and this check reports it as
		// absent.
		return i < 0 || values[i] == DELETED ? null : values[i];
	}

	public void remove(int key) {
		int i = IntArrayUtil.binarySearch(count, key, keys);
		if (i >= 0 && values[i] != DELETED) {
			values[i] = DELETED;
			needsCompaction = true;
		}
	}

	public int size() {
		if (needsCompaction) {
			compact();
		}
		return count;
	}

	public void compact() {
		int kept = 0;
		for (int i = 0; i < count; i++) {
			if (values[i] != DELETED) {
				keys[kept] = keys[i];
				values[kept] = values[i];
				kept++;
			}
		}
		// The vacated tail is cleared so that dropped values are no longer referenced.
		Arrays.fill(values, kept, count, null);
		count = kept;
		needsCompaction = false;
	}

	public void put(int key, Object value) {
		// Compacting first means the insert shifts only live entries and can reuse the room freed
		// by deletions.
		if (needsCompaction) {
			compact();
		}
		int i = IntArrayUtil.binarySearch(count, key, keys);
		if (i >= 0) {
			values[i] = value;
			return;
		}
		i = ~i;
		if (count == keys.length) {
			// Full arrays double in size: the initial 10 slots grow to 20, then to 40.
			keys = Arrays.copyOf(keys, count * 2);
			values = Arrays.copyOf(values, count * 2);
		}
		// Entries from the insertion point onward shift right by one to open slot i.
		System.arraycopy(keys, i, keys, i + 1, count - i);
		System.arraycopy(values, i, values, i + 1, count - i);
		keys[i] = key;
		values[i] = value;
		count++;
	}
}
