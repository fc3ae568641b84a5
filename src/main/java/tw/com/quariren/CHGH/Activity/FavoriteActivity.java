/*
 * Lists saved favorites, each a doctor or a subject, queried from DBHelper. Tapping one opens
 * InsRegCalendarActivity with TYPE, ID and NAME extras. The list is queried again and a new
 * adapter is set on every onResume.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.FavItem;
import tw.com.quariren.CHGH.AdapterItem.FavoriteAdapter;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class FavoriteActivity extends ListActivity {
	private Context context = null;
	/**
	 * Replaced on each updateListView. The click listener reads this field, so a tapped position
	 * matches the adapter that is currently set.
	 */
	private List<FavItem> favoriteItems = new ArrayList<FavItem>();
	private ListView listviewFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_activity);

		context = this;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateListView();
	}

	/**
	 * Initialize the UI and components
	 */
	private void initUI() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		TextView textTitle = (TextView) findViewById(R.id.textviewTitle);
		textTitle.setText(R.string.menuFavorite);
		// ListActivity requires the list view in the layout to use the id android.R.id.list.
		listviewFavorite = (ListView) findViewById(android.R.id.list);
	}

	public void updateListView() {
		DBHelper dbHelper = DBHelper.getInstance(this);
		favoriteItems = dbHelper.queryAllFavItems();
		// An empty result shows a toast, but the empty adapter is still set, which clears any
		// earlier rows.
		if (favoriteItems.size() == 0) {
			Toast.makeText(context, R.string.noFavoriteItems, Toast.LENGTH_LONG)
					.show();
		}

		FavoriteAdapter adapter = new FavoriteAdapter(this, favoriteItems);
		listviewFavorite.setAdapter(adapter);

		listviewFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, 
					View v, int position, long id) {
				FavItem item = favoriteItems.get(position);
				Bundle bundle = new Bundle();
				// "DOC" maps to the DOCTOR action type. Every other item type maps to SUBJECT.
				if (item.getItemType().equals("DOC")) {
					bundle.putString("TYPE", Util.ACTION_TYPE.DOCTOR.name());
				} else {
					bundle.putString("TYPE", Util.ACTION_TYPE.SUBJECT.name());
				}
				bundle.putString("ID", item.getItemId());
				bundle.putString("NAME", item.getItemName());
				
				Intent intent = new Intent();
		    	intent.setClass(context, InsRegCalendarActivity.class);
		    	intent.putExtras(bundle);
		    	context.startActivity(intent);
			}
		});
	}
}
