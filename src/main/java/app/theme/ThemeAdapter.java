/*
 * Supplies the theme rows to a RecyclerView. Each row is inflated from row_layout_theme and shows
 * one entry of names. The screen fills the three lists before attaching the adapter. The row count
 * comes from names alone, so themeIds and purchased must hold at least as many entries.
 */
package app.theme;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.BaseRecyclerAdapter;
import app.view.BaseViewHolder;

import com.fenrovel.maniac.R;

import java.util.ArrayList;

/**
 * The rows of the themes screen: one theme name each. The lists run in step: row i shows
 * names[i] for the theme id themeIds[i]; purchased[i] is only logged when a row is tapped.
 */
public final class ThemeAdapter extends BaseRecyclerAdapter {
	public final Activity screen;
	public final ArrayList<String> names = new ArrayList<>();
	public final ArrayList<Integer> themeIds = new ArrayList<>();
	public final ArrayList<Boolean> purchased = new ArrayList<>();

	public ThemeAdapter(Activity screen) {
		this.screen = screen;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
		// the row layout's layout params apply.
		return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_theme, parent, false));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		((ThemeHolder) holder).name.setText(names.get(position));
	}

	@Override
	public int getItemCount() {
		return names.size();
	}

	/**
	 * Finds the name view once, when the row is created, so binding only has to set its text.
	 */
	public static final class ThemeHolder extends BaseViewHolder {
		public final TextView name;

		public ThemeHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.theme_name);
		}
	}
}
