package app.ui;

public interface PreviewListener {

	void onMessageLoaded();

	void onMessageCleared();

}
