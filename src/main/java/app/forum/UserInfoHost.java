package app.forum;

/**
 * The screen that hosts a UserInfoFragment; the fragment keeps it while attached, and its tasks
 * show their result on it.
 */
public interface UserInfoHost {
}
