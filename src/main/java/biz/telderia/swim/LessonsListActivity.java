/*
 * Shows swim lessons either for one selected day or for one client, depending on whether the
 * launching intent carries a nonzero client ID. In day mode the selected day lives in calendar and
 * is mirrored into the application's scheduleDate. The arrow buttons and the date picker change
 * it, then call updateDateView and reloadLessons. reloadLessons may first write generated lessons
 * into the database, then rebuilds items as time headers and lesson rows for a new LessonsAdapter.
 * openLesson starts the details screen for a list position, or for a new lesson when given -1.
 */
package biz.telderia.swim;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.LessonsAdapter;
import app.data.AppDatabase;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.LessonItem;
import biz.telderia.swim.model.LessonItemClient;
import biz.telderia.swim.model.LessonItemHeader;
import biz.telderia.swim.model.LessonItemLesson;

public class LessonsListActivity extends AppCompatActivity {

    /**
     * Pattern dd.MM.yyyy, used both for the date button text and to cut a time down to the start
     * of its day by formatting and parsing again.
     */
    public SimpleDateFormat dateFormat;
    /**
     * The selected day in day mode; reloadLessons resets it to the start of that day before it
     * queries.
     */
    public final Calendar calendar = Calendar.getInstance();
    public AppDatabase dbHelper = null;
    /**
     * Zero means day mode; any other value is the client whose lessons are listed and turns off
     * date navigation.
     */
    public int clientId = 0;
    /**
     * Raw list mixing LessonItemHeader, LessonItemLesson and LessonItemClient objects, rebuilt on
     * every reload and indexed by openLesson with the same positions the adapter shows.
     */
    public ArrayList items;
    Handler timerHandler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // INITIAL ACTIONS
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lessons_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        dbHelper = new AppDatabase(this);
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        // Extras can be absent when the screen opens without a client, so clientId then stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("keyClientID")) {
                clientId = bundle.getInt("keyClientID");
            }
            if (clientId != 0) {
                ItemClient clientSummary = dbHelper.getClientSummary(clientId);
                setTitle("Занятия: "+clientSummary.getName());
            }
        }

        // Read current date
        MyApplication myApp = (MyApplication) getApplication();

        // Set up date view
        if (clientId == 0) {
            // Zero means no day was stored yet, so the calendar keeps the current time; otherwise
            // the day last shown by any instance of this screen is restored.
            if (myApp.scheduleDate != 0) {
                // restore Date
                calendar.setTimeInMillis(myApp.scheduleDate);
            }
            Button btnNow = (Button) findViewById(R.id.btnNow);
            // Also writes the calendar back into scheduleDate, so the restored or current day is
            // kept even before any navigation.
            updateDateView();
            // Only the date fields are replaced; the time of day stays, but reloadLessons
            // truncates it to midnight anyway.
            final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateDateView();
                    reloadLessons();
                }
            };
            btnNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the day the calendar currently holds; month is
                    // zero-based in both Calendar and the picker, so no adjustment is needed.
                    new DatePickerDialog(LessonsListActivity.this, dateListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    ).show();
                }
            });
        } else {
            // disable date navigation panel
            findViewById(R.id.btnPrev).setEnabled(false);
            findViewById(R.id.btnNow).setEnabled(false);
            findViewById(R.id.btnNext).setEnabled(false);
        }

        // Update clients alerts
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Date today = new Date();
        // ANDing with -9 clears only the bit of value 8 and keeps the rest, for example alertMask
        // 13 becomes 5, so the tomorrow alert is recomputed from scratch below.
        db.execSQL("UPDATE CLIENTS SET alertMask = alertMask & -9");

        Calendar dateFuture = Calendar.getInstance();
        long now = 0;
        try {
            // Formatting to dd.MM.yyyy and parsing back drops the time of day, giving midnight of
            // today in the default time zone.
            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            String dateString = formatter.format(dateFuture.getTime());
            Date date2 = formatter.parse(dateString);
            now = date2.getTime();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // now stays 0 only if parsing failed; then the alert bit stays cleared for every client.
        if (now != 0) {
            dateFuture.setTimeInMillis(now);
            // Moves to midnight of tomorrow, which must equal a stored lessonDate exactly for the
            // IN subquery to match.
            dateFuture.add(Calendar.DAY_OF_MONTH, 1);
            // Sets bit 8 again only for clients marked flagNeedContact who have a lesson on that
            // exact day.
            db.execSQL("UPDATE CLIENTS SET alertMask = alertMask|8 WHERE flagNeedContact=1 AND clientID IN (" +
                    "SELECT clientID FROM LESSONS WHERE lessonDate=" + dateFuture.getTimeInMillis() + ")");
            db.close();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The listener is a static field shared by all instances, so it is cleared only when it
        // still points at this activity; a newer instance's listener is left alone, and this one
        // is no longer reachable through it.
        if (LessonsAdapter.listener instanceof LessonItemListener
                && ((LessonItemListener) LessonsAdapter.listener).activity == this) {
            LessonsAdapter.listener = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public final void onResume() {
        // DATA ACTIONS
        super.onResume();
        // Runs on every return to the screen, so lessons edited on the details screen show up
        // without restarting the activity.
        reloadLessons();

        ArrayList<Integer> alertClients = dbHelper.listClientIdsWithAlert();
        View fab = findViewById(R.id.floatingActionButtonAlert);
        if (fab != null) {
            // The alert button is shown only while at least one client ID comes back from
            // listClientIdsWithAlert.
            int alertMode = (alertClients.size()==0)? View.INVISIBLE:View.VISIBLE;
            fab.setVisibility(alertMode);
        }
    }

    public final void reloadLessons()
    {
        // A fresh list replaces the old one before anything is added, so positions from an earlier
        // reload are no longer valid.
        items = new ArrayList();
        if (clientId == 0) // Request lessons for date
        {
            long noonDate = calendar.getTimeInMillis();
            // Truncate to the start of the day
            final String inputFormat = dateFormat.format(calendar.getTime());
            try {
                Date date = dateFormat.parse(inputFormat);
                noonDate = date.getTime();
                // The calendar keeps the truncated value, so later reads such as openLesson and
                // the templates menu get the start of the day.
                calendar.setTimeInMillis(noonDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            MyApplication myApp = (MyApplication) getApplication();
            // Week day number: Monday = 1 ... Sunday = 7
            int week_day = 0;
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.MONDAY:
                    week_day = 1;
                    break;
                case Calendar.TUESDAY:
                    week_day = 2;
                    break;
                case Calendar.WEDNESDAY:
                    week_day = 3;
                    break;
                case Calendar.THURSDAY:
                    week_day = 4;
                    break;
                case Calendar.FRIDAY:
                    week_day = 5;
                    break;
                case Calendar.SATURDAY:
                    week_day = 6;
                    break;
                case Calendar.SUNDAY:
                    week_day = 7;
                    break;
            }

            // With no working trainers for this weekday, nothing is generated, but the lessons
            // already stored for the day are still listed below.
            ArrayList<Integer> trainerIds = dbHelper.listWorkingTrainerIds(week_day);
            if (trainerIds.size()==0)
            {
                Toast.makeText(LessonsListActivity.this, "Задайте расписание для тренеров", Toast.LENGTH_LONG).show();
            }
            else
            {
                for (Integer trainerId:trainerIds)
                {
                    // Each trainer's day is generated at most once, as far as isTrainerDayDone
                    // reports, so reloading the same day does not repeat it.
                    if (!dbHelper.isTrainerDayDone(noonDate, trainerId))
                    {
                        dbHelper.generateTemplateLessons(trainerId, noonDate);
                    }
                }
                // Create lessons from the clients' weekly schedule
                if (myApp.todayStart <= noonDate) {
                    Log.d("DEBUG", "makeDefaultLesson");
                    if (noonDate != 0 && week_day != 0) {
                        // New IDs continue from the current maximum and grow by one per insert, so
                        // they stay unique as long as nothing else inserts in between.
                        int nextLessonId = dbHelper.getMaxLessonId() + 1;
                        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
                        // The flag column serves as a scratch marker: it is reset for all clients,
                        // set for candidates, narrowed by the next two updates, then read back.
                        dbWrite.execSQL("UPDATE CLIENTS SET flag = 0");
                        String selectQuery;
                        String timeColumn;
                        String hashColumn;
                        // Each weekday picks its own pair of client columns, the slot time and its
                        // hash; Monday is the fallback branch.
                        if (week_day == 2) {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashTue<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeTue";
                            hashColumn = "hashTue";
                        } else if (week_day == 3) {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashWed<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeWed";
                            hashColumn = "hashWed";
                        } else if (week_day == 4) {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashThr<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeThr";
                            hashColumn = "hashThr";
                        } else if (week_day == 5) {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashFri<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeFri";
                            hashColumn = "hashFri";
                        } else if (week_day == 6) {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashSat<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeSat";
                            hashColumn = "hashSat";
                        } else if (week_day == 7) {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashSun<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeSun";
                            hashColumn = "hashSun";
                        } else {
                            selectQuery = "UPDATE CLIENTS SET flag = 1 WHERE hashMon<>0 AND hidden=0 AND deleted=0";
                            timeColumn = "timeMon";
                            hashColumn = "hashMon";
                        }
                        dbWrite.execSQL(selectQuery);
                        // skip clients that already have a lesson or whose time slot is missing on this date
                        dbWrite.execSQL("UPDATE CLIENTS SET flag=0 WHERE ClientID IN (SELECT clientID FROM LESSONS WHERE lessonDate="
                                + noonDate + ")");
                        // A client is kept only if its slot hash equals the timeHash of a lesson
                        // already stored for this date, so this step depends on the trainer loop
                        // above having run first.
                        dbWrite.execSQL("UPDATE CLIENTS SET flag=0 WHERE " + hashColumn
                                + " NOT IN ( SELECT timeHash FROM LESSONS WHERE lessonDate=" + noonDate + ")");
                        Cursor clientsCursor = dbWrite.rawQuery("SELECT ClientID," + timeColumn + "," + hashColumn
                                + " FROM CLIENTS WHERE flag=1", null);
                        if (clientsCursor.getCount() > 0) {
                            while (clientsCursor.moveToNext()) {
                                int clientID = clientsCursor.getInt(0);
                                // Each inserted lesson copies the client's slot time and hash and
                                // starts with changeVer 1.
                                String insertQuery = "INSERT INTO LESSONS (lessonID,lessonDate,lessonTime,timeHash,clientID,changeVer) VALUES ("
                                        + nextLessonId + "," + noonDate + ",'" + clientsCursor.getString(1) + "'," + clientsCursor.getInt(2)
                                        + "," + clientID + ",1)";
                                Log.d("DEBUG", insertQuery);
                                dbWrite.execSQL(insertQuery);
                                nextLessonId++;
                            }
                        }
                        clientsCursor.close();
                        dbWrite.close();
                    }
                }
            }

            // Lessons of the selected date
            ArrayList<Integer> ids = dbHelper.listLessonsByDate(noonDate);
            // A header is added whenever a lesson's time differs from the previous one, so lessons
            // at the same time share a header; times 09:00, 09:00, 10:00 give header, lesson,
            // lesson, header, lesson.
            String currentTime = "";
            for (int i = 0; i < ids.size(); i++) {
                int id = ids.get(i);

                String newTime = "";
                SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
                Cursor cursor = dbRead.rawQuery("SELECT lessonTime FROM LESSONS WHERE lessonID = ?",
                        new String[] {String.valueOf(id)});
                try {
                    if (cursor.moveToNext()) {
                        newTime = cursor.getString(0);
                    }
                }
                finally { cursor.close(); }
                dbRead.close();
                // Lessons whose time is null, or whose row was not found, get neither a header nor
                // a row.
                if (newTime == null)
                    continue;
                if (!newTime.equals(currentTime)) {
                    LessonItemHeader header = new LessonItemHeader();
                    header.strTime = newTime;
                    items.add(header);
                    currentTime = newTime;
                }
                LessonItemLesson brief = dbHelper.getLessonBrief(id);
                // This placeholder stays only when the lesson has no client or the client has
                // neither a name nor a nickname.
                brief.nameClient = "свободно";
                if (brief.clientID != 0) {
                    ItemClient clientSummary = dbHelper.getClientSummary(brief.clientID);
                    brief.alertMask = clientSummary.getAlert();
                    String name = clientSummary.getName();
                    String nick = clientSummary.getName2();
                    // Name "A" with nickname "B" gives "A (B)"; an empty nickname counts as no
                    // nickname.
                    if (name != null && nick != null && nick.length() > 0) {
                        brief.nameClient = name+" ("+nick+")";
                    }
                    else if (name != null) { // name only
                        brief.nameClient = name;
                    }
                    else if (nick != null && nick.length()>0) { // nick only
                        brief.nameClient = nick;
                    }
                }
                if (brief.trainerID != 0)
                {
                    brief.nameTrainer = dbHelper.getTrainerFullName(brief.trainerID);
                }
                // An empty string keeps the adapter from getting a null trainer name for day rows.
                if (brief.nameTrainer == null) {
                    brief.nameTrainer = "";
                }
                items.add(brief);
            }
        }
        else
        {
            ArrayList<Integer> ids = dbHelper.listLessonsByClient(clientId);
            for (int i=0; i<ids.size(); i++) {
                int id = ids.get(i);
                LessonItemClient entry = dbHelper.getLessonSummary(id);
                if (entry.trainerID != 0)
                {
                    entry.nameTrainer = dbHelper.getTrainerFullName(entry.trainerID);
                }
                if (entry.nameTrainer == null) {
                    // In client mode a missing trainer gets a visible placeholder text instead of
                    // an empty string.
                    entry.nameTrainer = "не указан";
                }
                items.add(entry);
            }

        }

        // show either the empty list warning or the list
        View emptyView = findViewById(R.id.viewEmpty);
        View recyclerView = findViewById(R.id.recyclerView);
        // Even when the list is empty the old adapter stays attached to the hidden RecyclerView;
        // it is replaced only when items is non-empty.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (items.size() > 0) {
            RecyclerView recycler = (RecyclerView) findViewById(R.id.recyclerView);
            // The first visible position is read before the adapter and layout manager are
            // swapped, since the new manager starts at the top.
            LinearLayoutManager oldManager = (LinearLayoutManager) recycler.getLayoutManager();

            int position = 0;
            if (oldManager != null)
                position = oldManager.findFirstVisibleItemPosition();

            LessonsAdapter adapter = new LessonsAdapter(items);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recycler.setAdapter(adapter);
            recycler.setLayoutManager(linearLayoutManager);
            // Replaces the static listener with one tied to this instance, the same one onDestroy
            // checks before clearing it.
            LessonsAdapter.listener = new LessonItemListener(this);
            // keep the previous scroll position
            if (position > 0)
                recycler.scrollToPosition(position);
        }
    }

    public final void updateDateView () {
        Button btnNow = (Button) findViewById(R.id.btnNow);
        btnNow.setText(dateFormat.format(calendar.getTime()));
        MyApplication myApplication = (MyApplication)getApplication();
        // Stores the day in the application object so it survives leaving and recreating this
        // screen.
        myApplication.scheduleDate = calendar.getTimeInMillis();
    }

    public final void openLesson(int position)
    {
        // -1 means create a new lesson; it stays -1 only when position is -1, because every
        // existing-lesson path sets a real ID.
        Integer id = -1;
        if (position != -1) {
            LessonItem item = (LessonItem) items.get(position);
            // item types: 0 - header, 1 - lesson brief, 2 - lesson entry
            if (item.getType() == 0)
                return;
            if (item.getType() == 1) {
                LessonItemLesson brief = (LessonItemLesson) item;
                id = brief.lessonID;
            } else if (item.getType() == 2) {
                LessonItemClient entry = (LessonItemClient) item;
                id = entry.lessonID;
            }
        }

        Intent intent = new Intent(this, LessonsDetails.class);
        Bundle bundle = new Bundle();
        // Leaving keyItemID out signals a new lesson; the details screen then gets either the
        // shown day or the client as context.
        if (id != -1) {
            bundle.putInt("keyItemID", id);
        }
        if (clientId == 0) {
            bundle.putLong("keyItemDate", calendar.getTimeInMillis());
        } else {
            bundle.putInt("keyClientID", clientId);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onPressDatePrev(View View) {
        // Calendar.add rolls over month and year, so stepping back from the first of a month gives
        // the last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        updateDateView();
        reloadLessons();
    }

    public void onPressDateNext(View View) {
        // Same rollover forward, and both arrows reload so the list matches the button text.
        calendar.add(Calendar.DATE, 1);
        updateDateView();
        reloadLessons();
    }

    public void onPressDate(View View) {
    }

    public void onPressNewButton(View View) {
        openLesson(-1);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_sessions_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_templates) {
            // Sends the start of the shown day; if parsing fails, currentDate stays 0 and is
            // passed as is.
            final String s = dateFormat.format(calendar.getTime());
            long currentDate = 0;
            try {
                Date date = dateFormat.parse(s);
                currentDate = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, SettingsLessonsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("keyItemDate", currentDate);
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    public void onPressAlertButton(View view) {
        // Opens the contact screen without extras; the alert button leading here is visible only
        // while some client has an alert.
        Intent intent = new Intent(this, ClientContactActivity.class);
        startActivity(intent);
    }

    /**
     * Row listener that holds its LessonsListActivity.
     */
    public static final class LessonItemListener implements LessonsAdapter.LessonsListener {
        /**
         * Public and final so onDestroy can check whether the static adapter listener still
         * belongs to this activity.
         */
        public final LessonsListActivity activity;

        public LessonItemListener(LessonsListActivity activity) {
            this.activity = activity;
        }
    }
}
