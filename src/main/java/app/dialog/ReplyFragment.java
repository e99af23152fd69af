/*
 * Keeps the reply screen's host reference for PostTask and builds the form bodies it sends.
 * onAttach stores the activity as the ReplyHost, onDetach clears it, and PostTask reads the host
 * in its callbacks. The fragment is retained, so a running task keeps the same instance while the
 * activity is recreated.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;

import com.fenrovel.maniac.R;

import fragment.AppFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;

public final class ReplyFragment extends AppFragment {
    public ReplyHost host;

    // Builds a URL-encoded form body from the given key/value entries
    public static String encode(ReplyFragment replyFragment, ArrayList arrayList) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            AbstractMap.SimpleEntry simpleEntry = (AbstractMap.SimpleEntry) it.next();
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode((String) simpleEntry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode((String) simpleEntry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement ReplyHost, or the cast throws ClassCastException.
        this.host = (ReplyHost) context;
        this.arguments.getInt(getString(R.string.PREF_TIMEOUT), 5000);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A retained instance survives configuration changes, so a running PostTask still reaches
        // the new activity through host.
        setRetainInstance(true);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so that PostTask callbacks skip the UI while no activity is attached.
        this.host = null;
    }
}
