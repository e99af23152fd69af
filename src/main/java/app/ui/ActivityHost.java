package app.ui;

/**
 * The activity that a BoardLoaderFragment reports to (MainHost is the same thing); the tasks cast
 * it back to MainActivity.
 */
public interface ActivityHost {
}
