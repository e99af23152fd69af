/*
 * Sorted-int lookup used by IntSparseList.
 */
package app.collection;

public final class IntArrayUtil {
	private IntArrayUtil() {
	}

	/**
	 * Binary search over the first size entries of the sorted array: the index of value, or
	 * -(insertion point) - 1 when it is absent.
	 */
	public static int binarySearch(int size, int value, int[] array) {
		int lo = 0;
		int hi = size - 1;
		while (lo <= hi) {
			// The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			int midVal = array[mid];
			if (midVal < value) {
				lo = mid + 1;
			} else if (midVal > value) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		// ~lo equals -lo - 1. Searching for 5 among {1, 3, 7} ends with lo = 2 and returns -3.
		return ~lo;
	}
}
