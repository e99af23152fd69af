/*
 * Queued like a transaction; running it pops entries from the top until id entries remain.
 * Example: with five entries and id 2, it pops three.
 */
package fragment;

/**
 * Pops the back stack down to the entry with the given id, that entry included.
 */
public final class PopBackStackOp implements Runnable {
	public final FragmentManagerImpl manager;
	public final int id;

	public PopBackStackOp(FragmentManagerImpl manager, int id) {
		this.manager = manager;
		this.id = id;
	}

	@Override
	public void run() {
		while (manager.backStack.size() > id) {
			manager.popLast();
		}
	}
}
