package app.dialog;

/**
 * Implemented by the activity that hosts ReplyFragment (Reply). ReplyFragment keeps it while
 * attached, and PostTask hands its results to it, casting it to Reply.
 */
public interface ReplyHost {
}
