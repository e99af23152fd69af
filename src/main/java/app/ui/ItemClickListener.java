/*
 * Handles the context menu for the link selected in a PreviewFragment. Item 1 shares the link
 * through a chooser, item 2 opens it, item 3 downloads it and item 4 copies it to the clipboard.
 * On API 23 and above, a download needs the write-storage permission first. When it is missing,
 * the permission is requested through the hosting activity with a request code encoding a free
 * pending-result slot. That slot is mapped to the fragment's who, so the answer can be routed back
 * to it. Items 1 and 2 build an intent that is started at the end; items 3 and 4 act directly.
 */
package app.ui;

import fragment.FragmentHost;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;

import app.base.BaseActivity;
import app.collection.IntArrayUtil;
import app.collection.IntSparseList;
import app.compat.PermissionRequestRunnable;

public final class ItemClickListener implements MenuItem.OnMenuItemClickListener {
    /**
     * Supplies selectedLink for every item and, for item 3, the who used to route the permission
     * result.
     */
    public final PreviewFragment host;

    public ItemClickListener(PreviewFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Intent shareIntent = null;
        switch (item.getItemId()) {
            case 1:

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing url");
                shareIntent.putExtra(Intent.EXTRA_TEXT, host.selectedLink);
                shareIntent = Intent.createChooser(shareIntent, "Share image url");
                break;
            case 2:

                shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse(host.selectedLink));
                break;
            case 3:

                if (Build.VERSION.SDK_INT >= 23) {
                    if (CompatUtils.checkStoragePermission(host.requireContext()) == PackageManager.PERMISSION_GRANTED) {
                        Log.v("EXTERNAL_STORAGE", "Permission is granted");
                        host.downloadFile(host.selectedLink);
                    } else {
                        Log.v("EXTERNAL_STORAGE", "Permission is NOT granted");
                        String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        FragmentHost fragmentHost = host.hostCallbacks;
                        if (fragmentHost == null) {
                            // Without a host the fragment has no activity to send the request
                            // from.
                            throw new IllegalStateException("Fragment " + host + " not attached to Activity");
                        }
                        BaseActivity activity = fragmentHost.activity;
                        // Validates the fragment's own request code 1, which ends up in the low 16
                        // bits of the final code.
                        BaseActivity.checkRequestCode(1);
                        try {
                            activity.requestingFromFragment = true;
                            // Indices run from 0 to 65533, so with 65534 pending entries the
                            // search loop below would never find a free one.
                            if (activity.pendingResults.size() >= 65534) {
                                throw new IllegalStateException("Too many pending Fragment activity results.");
                            }
                            // look for a request index that is not pending yet
                            while (true) {
                                IntSparseList pending = activity.pendingResults;
                                int index = activity.nextRequestIndex;
                                // Compacting first keeps keys and count in step, so the binary
                                // search sees only live entries.
                                if (pending.needsCompaction) {
                                    pending.compact();
                                }
                                int[] keys = pending.keys;
                                if (IntArrayUtil.binarySearch(pending.count, index, keys) < 0) {
                                    break;
                                }
                                // Moves to the next index and wraps to 0 after 65533.
                                activity.nextRequestIndex = (activity.nextRequestIndex + 1) % 65534;
                            }
                            int requestIndex = activity.nextRequestIndex;
                            // Marks the index as taken so later requests skip it until the result
                            // arrives.
                            activity.pendingResults.put(requestIndex, host.who);
                            activity.nextRequestIndex = (activity.nextRequestIndex + 1) % 65534;
                            // Index plus one goes in the high 16 bits and the fragment's code 1 in
                            // the low bits; index 0 gives (1 << 16) + 1 = 65537.
                            int requestCode = (requestIndex + 1 << 16) + 1;
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (!activity.requestingFromFragment && requestCode != -1) {
                                    BaseActivity.checkRequestCode(requestCode);
                                }
                                CompatUtils.requestPermissionsCompat(requestCode, activity, permission);
                            } else {
                                new Handler(Looper.getMainLooper()).post(new PermissionRequestRunnable(requestCode, activity, permission));
                            }
                        } finally {
                            // Cleared even if an exception is thrown, so later requests on the
                            // activity are not seen as coming from a fragment.
                            activity.requestingFromFragment = false;
                        }
                    }
                } else {
                    host.downloadFile(host.selectedLink);
                }
                break;
            case 4:

                // No break follows because this is the last case; shareIntent stays null, so no
                // activity is started.
                ClipboardManager clipboard = (ClipboardManager) host.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Copy image url", host.selectedLink.toString()));
        }

        if (shareIntent != null) {
            host.startIntent(shareIntent);
        }
        // The click always counts as handled, even for an unknown item id.
        return true;
    }
}
