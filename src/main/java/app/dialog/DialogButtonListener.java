/*
 * Click handler for the login dialog's buttons, with its behaviour chosen by kind. Kind 0 cancels
 * the fragment's dialog. Any other kind forwards the typed username and password to the fragment's
 * CredentialsListener.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final LoginDialogFragment dialog;
    public final int kind;

    public DialogButtonListener(LoginDialogFragment dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                this.dialog.dialog.cancel();
                break;
            default:
                LoginDialogFragment f = this.dialog;

                // Credentials are forwarded only when both fields are non-empty. If either is
                // empty, the click does nothing beyond what the dialog itself does.
                if (f.usernameField.getText().length() != 0 && f.passwordField.getText().length() != 0) {
                    f.credentialsListener.onCredentialsEntered(
                            f.usernameField.getText().toString(),
                            f.passwordField.getText().toString());
                }

                break;
        }
    }
}
