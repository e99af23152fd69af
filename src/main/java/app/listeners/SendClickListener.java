package app.listeners;

import fragment.FragmentAdder;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.pm.Pm;

/**
 * Sends the typed text. It uses the known user id if there is one, else the pmusers row for the
 * selected user, else a worker fragment to fetch the id.
 */
public final class SendClickListener implements android.view.View.OnClickListener {

	public final EditText editText;

	public final ImageView searchIcon;

	public final com.fenrovel.maniac.pm.Pm pm;

	public SendClickListener(Pm p, EditText et, ImageView iv) {
		pm = p;
		editText = et;
		searchIcon = iv;
	}

	@Override
	public final void onClick(View v) {
		if (editText.getText() != null) {
			pm.userInput = editText.getText().toString().trim();
			// The text is trimmed first, and anything shorter than two characters is ignored; for
			// example, " a " becomes "a" and nothing is sent.
			if (pm.userInput.length() > 1) {
				pm.setProgressVisible(true);

				String userId;
				// When a user is already selected, pm.selectedUserId from the extras is used and the flag is
				// cleared after sending.
				if (pm.hasSelectedUser) {
					searchIcon.clearColorFilter();

					pm.sendMessage(pm.selectedUserId, pm.savedCookie, pm.userInput);

					editText.setText("");
					pm.hasSelectedUser = false;
				}

				else {

					Log.d("START", "POST\u00a0START");

					boolean noUserId = true;
					Cursor cursor;
					String[] projection = {"_id"};
					String selection = "user=?";
					// Looks up the selected user's name in pmusers, and the first row's _id
					// becomes the recipient id.
					cursor = pm.getContentResolver().query(mContentProvider.pmUsersUri,
							projection, selection, new String[] {String.valueOf(pm.selectedUser)}, null);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						userId = Integer
								.toString(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
						Log.d(userId, "USERID FROM\u00a0DB");
						noUserId = false;
					}
					else {
						userId = "";
					}

					// The cursor is closed before any send or fragment work starts.
					if (cursor != null) {
						cursor.close();
					}

					// Már volt user

					if (!noUserId) {
						searchIcon.clearColorFilter();

						pm.sendMessage(userId, pm.savedCookie, pm.userInput);
						editText.setText("");
					}

					// get user id
					else {
						Log.d("HAS\u00a0NO\u00a0USERID", "ONCLICK");
						// The worker fragment is found by tag so only one is ever added. Later
						// clicks rerun a WorkerTask on the existing one, and the text field is not
						// cleared in this branch.
						if (pm.fragmentManager
								.findFragmentByTag("WORKERPMUSERID") == null) {

							Log.d("WORKERFRUSRID", "USERID FROM\u00a0WF");

							Bundle b = new Bundle();
							// The selected user is passed under the key taken from the
							// settings_chattersTag string.
							b.putString(pm.getString(R.string.settings_chattersTag), pm.selectedUser);

							pm.userIdWorker = new UserLookupFragment();
							pm.userIdWorker.setArguments(b);

							FragmentAdder adder = new FragmentAdder(pm.fragmentManager);
							adder.add(0, pm.userIdWorker,
									"WORKERPMUSERID", 1);
							adder.commit(false);
						}

						else {

							UserLookupFragment f = (UserLookupFragment) pm.fragmentManager
									.findFragmentByTag("WORKERPMUSERID");
							pm.userIdWorker = f;

							new SearchTask(0, f).execute(new String[] {
									pm.selectedUser});
						}
					}
				}
			}
		}
	}
}
