/*
 * Builds a fragment transaction as a list of TransactionOps and queues itself on the manager
 * through commit; when the manager runs it, it applies each op in order. A replace removes every
 * other added fragment with the same container id and records them in its op, so pop can undo the
 * ops in reverse and put them back. With addToBackStack set, removed fragments keep their
 * instances, and the transaction is pushed onto the manager's back stack.
 */
package fragment;

import java.util.ArrayList;

/**
 * A fragment transaction: its ops run together on the main thread after commit, and with
 * addToBackStack set, Back undoes them.
 */
public final class FragmentAdder implements Runnable {
	public final FragmentManagerImpl manager;
	public final ArrayList<TransactionOp> ops = new ArrayList<>();
	public boolean allowBackStack = true;
	public boolean addToBackStack;
	public String backStackName;

	public FragmentAdder(FragmentManagerImpl manager) {
		this.manager = manager;
	}

	/**
	 * A null tag or a container id of 0 leaves the fragment's existing value.
	 */
	public void add(int containerId, AppFragment fragment, String tag, int cmd) {
		fragment.fragmentManager = manager;
		if (tag != null) {
			fragment.tag = tag;
		}
		if (containerId != 0) {
			fragment.containerId = containerId;
		}
		addOp(new TransactionOp(cmd, fragment));
	}

	public void replace(int containerId, AppFragment fragment, String tag) {
		add(containerId, fragment, tag, 2);
	}

	public void addOp(TransactionOp op) {
		ops.add(op);
	}

	public void commit(boolean allowStateLoss) {
		manager.enqueue(this, allowStateLoss);
	}

	@Override
	public void run() {
		for (TransactionOp op : ops) {
			switch (op.cmd) {
				case 1:
					manager.addFragment(op.fragment);
					break;
				case 2:
					// Iterates over a copy because removeFragment changes manager.added.
					for (AppFragment old : new ArrayList<>(manager.added)) {
						if (old != op.fragment && old.containerId == op.fragment.containerId) {
							op.removed.add(old);
							manager.removeFragment(old, addToBackStack);
						}
					}
					manager.addFragment(op.fragment);
					break;
				case 3:
					manager.removeFragment(op.fragment, addToBackStack);
					break;
			}
		}
		if (addToBackStack) {
			manager.backStack.add(this);
		}
	}

	/**
	 * Undoes the ops in reverse order.
	 */
	public void pop() {
		for (int i = ops.size() - 1; i >= 0; i--) {
			TransactionOp op = ops.get(i);
			switch (op.cmd) {
				case 1:
					manager.removeFragment(op.fragment, false);
					break;
				case 2:
					manager.removeFragment(op.fragment, false);
					for (AppFragment old : op.removed) {
						manager.addFragment(old);
					}
					break;
				case 3:
					manager.addFragment(op.fragment);
					break;
			}
		}
	}
}
