/*
 * Answers a permission request at once from the package manager, without asking the user.
 */
package app.compat;

import android.content.pm.PackageManager;

import app.base.BaseActivity;

/**
 * Before API 23 permissions are granted at install: this hands the activity the result of a
 * permission request with each permission's current state.
 */
public final class PermissionRequestRunnable implements Runnable {
	public final int requestCode;
	public final BaseActivity activity;
	public final String[] permissions;

	public PermissionRequestRunnable(int requestCode, BaseActivity activity, String[] permissions) {
		this.requestCode = requestCode;
		this.activity = activity;
		this.permissions = permissions;
	}

	@Override
	public void run() {
		int[] grantResults = new int[permissions.length];
		PackageManager packageManager = activity.getPackageManager();
		String packageName = activity.getPackageName();
		for (int i = 0; i < permissions.length; i++) {
			// Each entry is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this
			// package.
			grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
		}
		// The request code is passed on unchanged, so BaseActivity can still read a fragment index
		// from its upper 16 bits.
		activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
