/*
 * Pairs a command number with its fragment; FragmentAdder.run applies it and FragmentAdder.pop
 * undoes it, using removed for replaces.
 */
package fragment;

import java.util.ArrayList;

/**
 * One step of a transaction: 1 adds the fragment, 2 replaces what its container holds, 3 removes
 * it.
 */
public final class TransactionOp {
	public final int cmd;
	public final AppFragment fragment;
	// The fragments a replace took out, put back when the back stack pops it.
	public final ArrayList<AppFragment> removed = new ArrayList<>();

	public TransactionOp(int cmd, AppFragment fragment) {
		this.cmd = cmd;
		this.fragment = fragment;
	}
}
