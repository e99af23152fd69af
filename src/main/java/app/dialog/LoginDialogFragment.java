/*
 * Fragment that builds and drives its own login AlertDialog, following a dialog fragment's
 * lifecycle. onGetLayoutInflater builds the dialog with fields prefilled from the arguments.
 * onActivityCreated attaches the listeners and restores saved dialog state. onStart shows the
 * dialog, onPause hides it, and onDestroyView dismisses and drops it. When the user dismisses the
 * dialog, onDismiss removes the fragment, either by popping its back stack entry or through a new
 * transaction. The showing, dismissing and handled flags make that removal happen once and not
 * when the fragment itself tore the dialog down.
 */
package app.dialog;

import fragment.FragmentManagerImpl;
import fragment.AppFragment;
import fragment.FragmentManager;
import fragment.FragmentAdder;
import fragment.PopBackStackOp;
import fragment.TransactionOp;

import app.base.BaseActivity;
import app.base.TagWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenrovel.maniac.R;

public final class LoginDialogFragment extends AppFragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    public EditText usernameField;
    public EditText passwordField;
    public String username;
    public String password;
    public CredentialsListener credentialsListener;

    public AlertDialog dialog;

    /**
     * style selects window features: 1 and 2 remove the title, and 3 also makes the window
     * non-focusable and non-touchable. backStackId -1 means no back stack entry to pop.
     */
    public int style = 0;
    public int theme = 0;
    public boolean cancelable = true;
    public boolean showsDialog = true;
    public int backStackId = -1;
    public boolean showing;
    public boolean dismissing;
    public boolean handled;


    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // dismissing is true when this fragment dismissed the dialog itself, and handled is true
        // after the first removal. Either one stops a second removal.
        if (!dismissing && !handled) {
            handled = true;
            showing = false;
            Dialog current = this.dialog;

            if (current != null) {
                current.dismiss();
            }

            // handled is set before dismiss() is called, so any further dismiss callback for this
            // dialog returns at once.
            dismissing = true;

            if (backStackId >= 0) {
                int id = backStackId;

                if (id < 0) {
                    throw new IllegalArgumentException(TagWrapper.concat("Bad id: ", id));
                }

                // The pop of the entry with this id is queued, and the id is reset so it is
                // neither used nor saved again.
                fragmentManager.enqueue(new PopBackStackOp(fragmentManager, id), false);
                backStackId = -1;
            } else {
                FragmentAdder transaction = new FragmentAdder(fragmentManager);
                transaction.addOp(new TransactionOp(3, this));
                transaction.commit(true);
            }
        }
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {

    }

    @Override
    public final void onPause() {
        called = true;
        if (this.dialog != null) {
            // hide keeps the dialog object, so onStart can show it again.
            this.dialog.hide();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // readArguments also runs from onGetLayoutInflater. super.onCreate and the state restore
        // therefore run there a second time.
        readArguments(savedInstanceState);

    }

    public final void readArguments(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog mode applies only when the fragment has no container id. A saved value overrides
        // this.
        showsDialog = containerId == 0;
        if (savedInstanceState != null) {
            style = savedInstanceState.getInt("android:style", 0);
            theme = savedInstanceState.getInt("android:theme", 0);
            cancelable = savedInstanceState.getBoolean("android:cancelable", true);
            showsDialog = savedInstanceState.getBoolean("android:showsDialog", showsDialog);
            backStackId = savedInstanceState.getInt("android:backStackId", -1);
        }
    }

    /**
     * handled is cleared and showing is set before the add is committed, so the later attach,
     * detach and dismiss callbacks treat this as a new showing.
     */
    public final void showLoginDialog(FragmentManager manager) {
        this.handled = false;
        this.showing = true;
        FragmentAdder transaction = new FragmentAdder((FragmentManagerImpl) manager);
        transaction.add(0, this, "Login", 1);
        transaction.commit(false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        called = true;
        // The dialog exists here in dialog mode because onGetLayoutInflater built it. A fragment
        // view, if any, becomes the dialog content and must not already have a parent.
        if (showsDialog) {
            View contentView = this.view;
            if (contentView != null) {
                if (contentView.getParent() != null) {
                    throw new IllegalStateException("DialogFragment can not be attached to a container view");
                }

                this.dialog.setContentView(this.view);
            }

            BaseActivity activity = getActivity();
            if (activity != null) {
                this.dialog.setOwnerActivity(activity);
            }

            this.dialog.setCancelable(this.cancelable);
            this.dialog.setOnCancelListener(this);
            this.dialog.setOnDismissListener(this);
            if (savedInstanceState != null) {
                Bundle savedDialogState = savedInstanceState.getBundle("android:savedDialogState");
                if (savedDialogState != null) {
                    this.dialog.onRestoreInstanceState(savedDialogState);
                }
            }
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        called = true;

        Bundle args = arguments;

        if (args != null) {
            // Missing values default to empty strings. The activity must implement
            // CredentialsListener or attaching throws.
            username = args.getString(getString(R.string.signUsername), "");
            password = args.getString(getString(R.string.signPassword), "");
        }

        try {
            credentialsListener = (CredentialsListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLogInInfoEnteredListener");
        }
    }

    @Override
    public final void onDestroyView() {
        called = true;
        if (this.dialog != null) {
            // dismissing is set first, so onDismiss does not remove the fragment again. Clearing
            // dialog makes onStart, onPause and onSaveInstanceState skip it.
            this.dismissing = true;
            this.dialog.dismiss();
            this.dialog = null;
        }

    }

    @Override
    public final void onDetach() {
        called = true;
        if (!showing && !handled) {
            handled = true;
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (!showing) {
            handled = false;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only non-default values are written, and readArguments supplies the same defaults when
        // reading. For example, backStackId -1 is not saved and reads back as -1.
        Dialog dialog = this.dialog;

        if (dialog != null) {
            Bundle osis = dialog.onSaveInstanceState();
            if (osis != null) {
                outState.putBundle("android:savedDialogState", osis);
            }
        }

        int style = this.style;
        if (style != 0) {
            outState.putInt("android:style", style);
        }

        int theme = this.theme;
        if (theme != 0) {
            outState.putInt("android:theme", theme);
        }

        boolean cancelable = this.cancelable;
        if (!cancelable) {
            outState.putBoolean("android:cancelable", cancelable);
        }

        boolean showsDialog = this.showsDialog;
        if (!showsDialog) {
            outState.putBoolean("android:showsDialog", showsDialog);
        }

        int backStackId = this.backStackId;
        if (backStackId != -1) {
            outState.putInt("android:backStackId", backStackId);
        }
    }

    @Override
    public final void onStart() {
        called = true;
        if (this.dialog != null) {
            // dismissing is cleared so that a later dismissal by the user removes the fragment.
            this.dismissing = false;
            this.dialog.show();
        }

    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = null;
        // When not in dialog mode, the default inflater is used and no dialog is built.
        if (!this.showsDialog) {
            return super.onGetLayoutInflater(savedInstanceState);
        } else {
            readArguments(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View v = layoutInflater.inflate(R.layout.login_dialog, null);

            usernameField = (EditText) v.findViewById(R.id.txt_username);
            passwordField = (EditText) v.findViewById(R.id.txt_password);
            passwordField.setTypeface(Typeface.DEFAULT);

            usernameField.setText(username);
            passwordField.setText(password);

            // The positive button uses kind 1, which forwards the credentials. The negative button
            // uses kind 0, which cancels.
            builder.setView(v)
                    .setTitle("Log in")
                    .setPositiveButton("Log in", new DialogButtonListener(this, 1))
                    .setNegativeButton("Cancel", new DialogButtonListener(this, 0));

            this.dialog = builder.create();

            if (this.dialog != null) {
                // Other style values leave the window unchanged. The title feature must be
                // requested before the dialog's content is shown.
                switch (style) {
                    case 1:
                    case 2:
                        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        break;
                    case 3:
                        this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        break;
                }

                Context dialogContext = this.dialog.getContext();
                // Inflating through the dialog's context gives the fragment's views the dialog's
                // theme. The host context is used only when create returned null.
                inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } else {
                Context hostContext = hostCallbacks.context;
                inflater = (LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            return inflater;
        }
    }
}
