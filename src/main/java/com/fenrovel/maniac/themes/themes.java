/*
 * Builds the theme list from two resource arrays, theme_names and theme_ids, and attaches it to a
 * RecyclerView with a press listener. The activity is themed from prefs before super.onCreate.
 * prefs is kept in a field so the tap handling can write the choice.
 */
package com.fenrovel.maniac.themes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import app.theme.ThemeStyles;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.PressItemTouchListener;
import app.theme.ThemeAdapter;
import app.util.RefreshListener;

import com.fenrovel.maniac.R;

/**
 * Lists the themes; tapping one stores it as SELECTED_THEME in prefs, returns RESULT_OK and
 * closes the screen (app.recycler.TapGestureListener does that).
 */
public class themes extends Activity {
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences(getString(R.string.PREFERENCES_FILE), MODE_PRIVATE);
        // Uses the same default, 6, as the other screens.
        setTheme(ThemeStyles.styleOf(prefs.getInt("SELECTED_THEME", 6)));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_layout);

        // Every theme is listed and usable. Theme 5 has no row: the tap on theme 4 stores 5 when
        // pref_superdark is off. There is no store, so no theme counts as bought; the flag is
        // only logged.
        ThemeAdapter adapter = new ThemeAdapter(this);
        String[] names = getResources().getStringArray(R.array.theme_names);
        int[] ids = getResources().getIntArray(R.array.theme_ids);
        // The bound is ids.length, so theme_names needs at least as many entries or this throws;
        // extra names are ignored.
        for (int i = 0; i < ids.length; i++) {
            adapter.names.add(names[i]);
            adapter.themeIds.add(ids[i]);
            adapter.purchased.add(false);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.theme_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Touches on rows go to PressItemTouchListener; the adapter reaches it only as host of the
        // RefreshListener.
        recyclerView.addOnItemTouchListener(new PressItemTouchListener(recyclerView, new RefreshListener(0, adapter)));
    }
}
