package dialog;

/**
 * Implemented by Reply. No caller calls through it, so it declares nothing.
 */
public interface DialogCallback {
}
