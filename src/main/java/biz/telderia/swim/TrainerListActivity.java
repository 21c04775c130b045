/*
 * Shows trainers from AppDatabase in a RecyclerView and, depending on mode, opens a trainer's
 * details or lets one trainer be marked as the activity's result. On every resume the list is
 * rebuilt from listTrainerIds, with a name and position text for each id, and a new
 * ManagerListAdapter is set. Taps arrive through a static listener on ManagerListAdapter that
 * onResume installs and onPause clears. In mode 1 the result code itself carries the chosen
 * trainer id, 0 meaning none, and the OK item only finishes.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.ManagerListAdapter;
import app.data.AppDatabase;
import biz.telderia.swim.model.Record;

/* Активити для работы со списком тренеров. Режим mode позволяет
 * просто открыть позицию или отметить одну позицию */
public class TrainerListActivity extends AppCompatActivity {

    /**
     * Holds Record objects in the order listTrainerIds returns. Positions reported by the
     * adapter index into this list.
     */
    public ArrayList trainers;
    public int mode = 0; /* 0=просто список, 1=можно отметить */
    /**
     * Id of the trainer marked in mode 1, or 0 for none; it persists across resumes so the rebuilt
     * list marks the same trainer again.
     */
    public int selectedId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so absent keys mean plain-list mode and
            // no preselected trainer.
            mode = extras.getInt("keyModeSelect");
            selectedId = extras.getInt("keyItemID");
            if (mode == 1  &&  selectedId != 0) {
                // Presetting the result to the passed id means finishing without any tap returns
                // that id unchanged.
                setResult(selectedId, null);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
    	// The OK item is offered only in selection mode.
    	if (mode == 1) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_ok_btn, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            // The result was already set in onCreate or by the tap listener, so finishing is all
            // that is left.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPressNewButton(View view) {
        // -1 fails the range check in openDetails, so TrainerDetails starts without keyItemID.
        openDetails(-1);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppDatabase db = new AppDatabase(this);

        // The order of these ids fixes the positions the adapter reports.
        ArrayList items = db.listTrainerIds();

        trainers = new ArrayList<>();
        for (Integer i : (ArrayList<Integer>) items) {
            Record entry = new Record();
            entry.setUserID(i);
            entry.setName(db.getTrainerFullName(i));

            // Stays empty when no TRAINERS row matches the id.
            String s = "";
            SQLiteDatabase d = db.getReadableDatabase();
            Cursor cursor = d.rawQuery("SELECT position FROM TRAINERS WHERE trainerID = " + i, null);
            try { if (cursor.moveToNext()) s = cursor.getString(0); }
            finally { cursor.close(); }
            d.close();
            entry.setInfo(s);
            // Marks the selected trainer again each time the list is rebuilt.
            if (selectedId != 0  &&  entry.getUserID() == selectedId) entry.setSelected(1); /* 1 = отмечен */

            trainers.add(entry);
        }


        // With no trainers only viewEmpty is shown, and no adapter or listener is installed in
        // that branch.
        if (items.size() > 0) {
            RecyclerView rlist = findViewById(R.id.recyclerView);
            rlist.setVisibility(View.VISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.INVISIBLE);

            // The adapter gets the same trainers list, so flag changes the listener makes on
            // Record objects appear after notifyItemChanged.
            ManagerListAdapter adapter = new ManagerListAdapter(mode, trainers);
            LinearLayoutManager layoutManager = new LinearLayoutManager(TrainerListActivity.this, RecyclerView.VERTICAL, false);

            rlist.setAdapter(adapter);
            rlist.setLayoutManager(layoutManager);


            // The listener is static, so it is replaced on each resume and cleared on pause, and
            // only the resumed activity receives taps.
            ManagerListAdapter.listener = new ManagerListAdapter.ManagerListener() {
                                       @Override
                                       public final void onItemSelected(int position) {
                                           if (mode == 1) {
                                               int id = -1;
                                               // One pass finds the previously marked index and
                                               // clears every mark.
                                               for (int i=0; i<trainers.size(); i++) {
                                            	   Record entry = (Record) trainers.get(i);
                                                   if (entry.getSelected() == 1) id = i;
                                                   entry.setSelected(0);
                                               }
                                               Intent intent = new Intent();
                                               // Tapping the marked trainer unmarks it and returns
                                               // 0. Example: index 2 marked and index 4 tapped
                                               // gives index 4 marked, its user id as the result,
                                               // and rows 2 and 4 redrawn.
                                               if (id == position) {
                                                   setResult(0, intent);
                                                   selectedId = 0;
                                               } else {
                                            	   Record entry = (Record) trainers.get(position);
                                                   entry.setSelected(1);
                                                   setResult(entry.getUserID(), intent);
                                                   selectedId = entry.getUserID();
                                               }
                                               RecyclerView rw = findViewById(R.id.recyclerView);
                                               ManagerListAdapter adapter = (ManagerListAdapter) rw.getAdapter();
                                               // The old row is redrawn only when one was marked;
                                               // the tapped row is always redrawn.
                                               if (id != -1) adapter.notifyItemChanged(id);
                                               adapter.notifyItemChanged(position);
                                           } else {
                                               // In mode 0 a tap opens that trainer's details
                                               // instead of marking.
                                               openDetails(position);
                                           }
                                       }
                                   };





        } else {
            RecyclerView rlist = findViewById(R.id.recyclerView);
            rlist.setVisibility(View.INVISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
        }

        db.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the static listener stops taps from reaching this activity while it is paused.
        ManagerListAdapter.listener = null;
    }

    public final void openDetails(int position) {
        Intent intent = new Intent(this, TrainerDetails.class);

        // An out-of-range position, such as -1 from the New button, opens TrainerDetails without a
        // trainer id.
        if (position >= 0  &&  position < trainers.size()) {
        	Record entry = (Record) trainers.get(position);
            Bundle extras = new Bundle();
            extras.putInt("keyItemID", entry.getUserID());
            intent.putExtras(extras);
        }

        startActivity(intent);
    }



}
