/*
 * Lists trainer salary sheets within a date range, by default the last seven days up to now,
 * together with their total, and opens SalaryDetails for a tapped or new entry. onCreate reads
 * keyModeSelect and keyPersonID. When both are nonzero, the date buttons and total are hidden and
 * reloadList queries with bounds of 0. The two Calendars are shared by the pickers, the button
 * labels and reloadList, and the picker handlers keep begin no later than end. reloadList runs on
 * every resume and after each date pick, rebuilding the adapter and replacing a static listener on
 * SalaryListAdapter that onDestroy clears.
 */
package biz.telderia.swim;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.SalaryListAdapter;
import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.ItemPayment;

public class SalaryListActivity extends BaseActivity {

    /**
     * Pattern dd.MM.yyyy, used both for button labels and, in reloadList, to cut the range bounds
     * down to whole days.
     */
    public SimpleDateFormat dateFormat;

	/**
	 * ItemPayment entries rebuilt on each reload; openDetails indexes it by list position.
	 */
	public ArrayList items;
	public int personId = 0;
    /**
     * Mode 1 adds the OK menu item; together with a nonzero personId, any nonzero mode turns off
     * the date filter.
     */
    public int mode = 0;
    /**
     * Final but mutated in place by the picker handlers, which capture these same instances.
     */
    public final Calendar dateBegin = Calendar.getInstance();
	public final Calendar dateEnd = Calendar.getInstance();

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_salary_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setToolbar(toolbar);

		dateFormat = new SimpleDateFormat("dd.MM.yyyy");

		// RESULT_OK with no data is set up front, so the caller receives it however the screen is
		// finished.
		setResult(Activity.RESULT_OK, null);
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
            mode = bun.getInt("keyModeSelect");

	        personId = bun.getInt("keyPersonID");
            if (personId != 0) {
                AppDatabase database = new AppDatabase(this);
                database.close();
            }
		}

        MyApplication app = (MyApplication)getApplication();

        // Both bounds start at now, then begin moves back seven days; opened on day 15, the range
        // is day 8 to day 15.
        Date date = new Date();
        dateBegin.setTime(date);
        dateEnd.setTime(date);
        dateBegin.add(Calendar.DAY_OF_MONTH, -7);

		final Button btnDateBeg = findViewById(R.id.btnDateBeg);
		final Button btnDateEnd = findViewById(R.id.btnDateEnd);
        TextView textSum = findViewById(R.id.textSum);

        boolean hideDates = (personId != 0) && (mode != 0);
        if(hideDates) {
            btnDateBeg.setVisibility(View.INVISIBLE);
            btnDateEnd.setVisibility(View.INVISIBLE);
            textSum.setVisibility(View.INVISIBLE);
        }

        if(!hideDates) {
            // обработчик диалога выбора даты(начальная) ------------------------
            final DatePickerDialog.OnDateSetListener onBegDateSetListener =
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            dateBegin.set(Calendar.YEAR, year);
                            dateBegin.set(Calendar.MONTH, monthOfYear);
                            dateBegin.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            long dateBegMs = dateBegin.getTimeInMillis();

                            // если конечная меньше начальной, то меняем её
                            if (dateBegMs > dateEnd.getTimeInMillis())
                                dateEnd.setTimeInMillis(dateBegMs);

                            // Labels and list are refreshed after every pick, so they show the
                            // pair after any adjustment of the other bound.
                            updateDateButtons();
                            reloadList();
                        }
                    };

            // обработчик диалога выбора даты(конечная) ------------------------
            final DatePickerDialog.OnDateSetListener onEndDateSetListener =
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            dateEnd.set(Calendar.YEAR, year);
                            dateEnd.set(Calendar.MONTH, monthOfYear);
                            dateEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            long dateEndMs = dateEnd.getTimeInMillis();

                            // если начальная больше конечной, то меняем её
                            if (dateBegin.getTimeInMillis() > dateEndMs)
                                dateBegin.setTimeInMillis(dateEndMs);

                            updateDateButtons();
                            reloadList();
                        }
                    };

            // обработчик нажатия на кнопку даты(начальная)
            btnDateBeg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The picker opens on the currently selected begin day; the end picker below
                    // does the same with the end day.
                    new DatePickerDialog(SalaryListActivity.this,
                            onBegDateSetListener,
                            dateBegin.get(Calendar.YEAR),
                            dateBegin.get(Calendar.MONTH),
                            dateBegin.get(Calendar.DAY_OF_MONTH))
                            .show();
                }
            });

            // обработчик нажатия на кнопку даты(конечная)
            btnDateEnd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new DatePickerDialog(SalaryListActivity.this,
                            onEndDateSetListener,
                            dateEnd.get(Calendar.YEAR),
                            dateEnd.get(Calendar.MONTH),
                            dateEnd.get(Calendar.DAY_OF_MONTH))
                            .show();
                }
            });

            // Sets the initial labels; with hidden dates the buttons keep their layout text.
            updateDateButtons();
        }
	}

	/**
	 * The OK item exists only in selection mode 1; choosing it just finishes, returning the
	 * RESULT_OK set in onCreate.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
	    if (mode == 1) {
            getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.action_ok:
                finish();
                return true;
        }
		return super.onOptionsItemSelected(item);
	}

	public void onPressDateBeg(View v) {}

	public void onPressDateEnd(View v) {}

    /**
     * A licenseState of 0 blocks new sheets; -1 tells openDetails to start a new sheet rather than
     * open a list position.
     */
    public void onPressNewButton(View v) {
        MyApplication app = (MyApplication)getApplication();
        if (app.licenseState == 0) {
            Toast.makeText(this, "Пожалуйста, оплатите Лицензию на пользование программой.", Toast.LENGTH_LONG).show();
            return;
        }
        openDetails(-1);
    }

	/**
	 * Re-enables the list that openDetails disabled, then reloads, so changes made in
	 * SalaryDetails show up on return.
	 */
	@Override
	public final void onResume() {
		super.onResume();

        View object = findViewById(R.id.recyclerView);
		if (!object.isEnabled()) {
            //noinspection CheckResult
            object.setEnabled(true);
        }

        reloadList();
	}

    /**
     * The listener is only cleared when it belongs to this instance, so a newer activity's
     * listener set in the meantime survives.
     */
    @Override
    public void onDestroy() {
        // Drop the shared listener if it still points at this activity.
        if (SalaryListAdapter.listener instanceof ItemClickListener
                && ((ItemClickListener) SalaryListAdapter.listener).activity == this)
            SalaryListAdapter.listener = null;
        super.onDestroy();
    }

    /**
     * Formatting and re-parsing each Calendar drops the time of day: an end at 15:30 becomes 00:00
     * of that day in the default time zone. If parsing fails, both bounds stay 0.
     */
    public final void reloadList() {
        long dateBegMs, dateEndMs;

        dateBegin.getTime();
        String dateBegStr = dateFormat.format(dateBegin.getTime());
        String dateEndStr = dateFormat.format(dateEnd.getTime());

        dateBegMs = 0;
        dateEndMs = 0;

        try {
            dateBegMs = dateFormat.parse(dateBegStr).getTime();
            dateEndMs = dateFormat.parse(dateEndStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        MyApplication app = (MyApplication)getApplication();

        boolean hideFilter = (personId != 0) && (mode != 0);
        if(hideFilter) {
            //Если указан Сотрудник и  режим Выбора, то вообще не фильтруем
            dateBegMs = 0;
            dateEndMs = 0;
        }
        AppDatabase database = new AppDatabase(this);
        // Only ids come back from the range query; each brief is then loaded one by one and gets a
        // trainer name when its client id is nonzero. The total uses the same bounds.
        ArrayList peyItems = database.listSalaryIds(dateBegMs, dateEndMs);

        double totalSum = database.sumSalaries(dateBegMs, dateEndMs);

        items = new ArrayList();
        for(Object objItem : peyItems) {
            ItemPayment item = database.getSalaryBrief((Integer)objItem);
            if(item.getClientID() != 0)
                item.setClientName(database.getTrainerFullName(item.getClientID()));
            items.add(item);
        }

        // With no rows, only the visibility changes; the previous adapter and listener stay as
        // they were.
        if (items.size() > 0) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.INVISIBLE);
            RecyclerView.Adapter mAdapter = new SalaryListAdapter(mode, items);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(mLayoutManager);
            // The listener is set on the adapter class, so it is shared and replaced on every
            // reload. The adapter reports positions in items, not record ids.
            SalaryListAdapter.listener = new ItemClickListener(this);
        } else {
            ((RecyclerView) findViewById(R.id.recyclerView)).setVisibility(View.INVISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
        }

        ((TextView)findViewById(R.id.textSum)).setText(totalSum != 0.0? "Всего: " + totalSum : "");

        database.close();
    }

    /**
     * ID -1 starts a new sheet, passing personId when it is set. Any other value is a position in
     * items, and the record id is read from that entry. The list is disabled so a double tap
     * cannot open two screens; onResume enables it again.
     */
    public final void openDetails(int ID) {

		View recyclerView = findViewById(R.id.recyclerView);
		if (!recyclerView.isEnabled())
			return;

		//noinspection CheckResult
		recyclerView.setEnabled(false);

        Intent intent = new Intent(this, SalaryDetails.class);

        if (ID == -1) {
            Bundle bun = new Bundle();
            int pID = this.personId;
            if (pID != 0)
                bun.putInt("keyPersonID", pID);
            intent.putExtras(bun);
        } else {
            Bundle bun = new Bundle();
            bun.putInt("keyItemID", ((ItemPayment) items.get(ID)).getID());

            intent.putExtras(bun);
        }
        startActivity(intent);
    }

    /**
     * Labels read "c <begin>" and "по <end>" in the list's date pattern.
     */
    public final void updateDateButtons() {
        ((Button)findViewById(R.id.btnDateBeg)).setText("c " + dateFormat.format(dateBegin.getTime()));
        ((Button)findViewById(R.id.btnDateEnd)).setText("по " + dateFormat.format(dateEnd.getTime()));
    }

    /** Listener that holds its SalaryListActivity. */
    public static final class ItemClickListener implements SalaryListAdapter.SalaryListener {
        /**
         * Kept so onDestroy can tell whether the shared adapter listener still belongs to that
         * activity.
         */
        public final SalaryListActivity activity;

        ItemClickListener(SalaryListActivity activity) {
            this.activity = activity;
        }
    }
}
