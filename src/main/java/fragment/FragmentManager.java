/*
 * Abstract lookup of an added fragment by its tag.
 */
package fragment;

/**
 * The fragment manager as the screens hand it around; FragmentManagerImpl is the one implementation.
 */
public abstract class FragmentManager {
	public abstract AppFragment findFragmentByTag(String tag);
}
