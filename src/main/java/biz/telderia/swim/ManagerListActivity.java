/*
 * Shows active users as a vertical list that is rebuilt from the database on every resume, with an
 * empty-state view when there are none. Each user id becomes a Record holding the id and name, and
 * only the user for whom isCurrentUser is true gets a role text. Row taps and the new button both
 * go through openManagerDetails, which opens ManagerDetails with the chosen user's id, or with no
 * id for a new entry. The row listener sits in a static adapter field that is set in onResume and
 * cleared in onPause.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.ManagerListAdapter;
import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.Record;

public class ManagerListActivity extends BaseActivity {

  public ArrayList<Record> managers;

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_managers_list);
		setupToolbar((Toolbar)findViewById(R.id.toolbar));
  }

  // Создание нового Администратора.

  @SuppressWarnings("UnusedParameters")
  public void onPressNewButton(View view)
  {
    // -1 fails the bounds check in openManagerDetails, so ManagerDetails starts without keyItemID.
    openManagerDetails(-1);
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // The connection lives only for this method and is closed at the end; openManagerDetails opens
    // its own.
    AppDatabase database = new AppDatabase(this);
    ArrayList<Integer> managers_ID = database.listActiveUserIds();
    managers = new ArrayList<>();
    for (Integer id : managers_ID) {
      Record item = new Record();
      item.setUserID(id);
      item.setName(database.getUserName(id));
      // Only the current user gets a role; every other entry keeps the Record default.
      if (database.isCurrentUser(id)) {
        item.setInfo("директор");
      }
      managers.add(item);
    }
    RecyclerView recycler;
    // Only a non-empty result sets up the adapter and listener; otherwise the list is hidden and
    // the empty view shown.
    if (managers_ID.size() > 0) {
      recycler = findViewById(R.id.recyclerView);
      recycler.setVisibility(View.VISIBLE);
      findViewById(R.id.viewEmpty).setVisibility(View.INVISIBLE);
      ManagerListAdapter adapter = new ManagerListAdapter(0, managers);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
      recycler.setAdapter(adapter);
      recycler.setLayoutManager(layoutManager);
      // ItemClick
      ManagerListAdapter.listener = new ManagerListAdapter.ManagerListener() {
        @Override
        public final void onItemSelected(int position) {
          Log.d("DEBUG", "onItemClick position: " + position);
          openManagerDetails(position);
        }
      };
    }
    else {
      recycler = findViewById(R.id.recyclerView);
      recycler.setVisibility(View.INVISIBLE);
      findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
    }
    database.close();
  }

  @Override
  public void onPause()
  {
    // The listener is set again in onResume.
    ManagerListAdapter.listener = null;
    super.onPause();
  }

	public final void openManagerDetails(int position)
	{
		Record entry;
		MyApplication application = (MyApplication) getApplication();
		AppDatabase database = new AppDatabase(this);
		// A userId of 0 or less skips the check, so with no signed-in user anyone may open the
		// details.
		if (application.userId > 0) {
			if (!database.isCurrentUser(application.userId)) {
				database.close();
				Toast.makeText(this, "Только Директор может редактировать Администраторов.", Toast.LENGTH_LONG).show();
				return;
			}
		}
		database.close();
		Intent intent = new Intent(this, ManagerDetails.class);
		// Only an index inside the list adds the selected user's id; any other value opens an
		// empty form.
		if (position >= 0 && position < managers.size()) {
			entry = managers.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("keyItemID", entry.getUserID());
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
