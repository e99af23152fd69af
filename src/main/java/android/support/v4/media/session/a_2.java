package android.support.v4.media.session;

public class a_2 {

	/**
	 * Does nothing here; a subclass runs its own step.
	 */
	public void a() {
	}
}
