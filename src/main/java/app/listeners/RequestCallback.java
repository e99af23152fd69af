/*
 * Declares the one callback through which permission results reach the requesting activity.
 */
package app.listeners;

/**
 * Implemented by an activity that gets the results of its permission requests; BaseActivity hands
 * them on to the fragment that asked.
 */
public interface RequestCallback {

	/**
	 * The arrays are as Android delivers them; grantResults lines up index by index with
	 * permissions.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
