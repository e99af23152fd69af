/*
 * Stores the text of past searches under a fixed authority so they can be offered again as search
 * suggestions.
 */
package com.fenrovel.maniac.database;

import android.content.SearchRecentSuggestionsProvider;

public class mSuggestionsContentProvider extends SearchRecentSuggestionsProvider {
    public mSuggestionsContentProvider() {
        setupSuggestions("com.fenrovel.maniac.mSuggestionsContentProvider", DATABASE_MODE_QUERIES);
    }
}
