package fragment;

/**
 * The fragment manager as the screens hand it around; AccountHelper is the one implementation.
 */
public abstract class BaseManager {
	public abstract AppFragment findFragmentByTag(String tag);
}
