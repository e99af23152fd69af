/*
 * Callback that receives the username and password typed into the login dialog.
 */
package app.dialog;

public interface CredentialsListener {

    void onCredentialsEntered(String username, String password);

}
