/*
 * Shows log entries between two dates chosen with date pickers, starting with the week up to
 * today. Each pick updates one of two calendars and moves the other one along if the range would
 * run backwards. It then relabels both buttons and reloads the list; onResume reloads as well.
 * loadRecords queries the entry ids for the range, fetches each entry and binds the results to a
 * new adapter.
 */
package biz.telderia.swim;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.LogAdapter;
import app.data.AppDatabase;
import biz.telderia.swim.model.ItemLog;

public class LogActivity extends AppCompatActivity {

    /**
     * Both calendars keep the time of day they had when the activity was created; the pickers
     * change only year, month and day.
     */
    public final Calendar beginCalendar;
    public final Calendar endCalendar;
    public SimpleDateFormat dateFormat;
    public ArrayList records;

    public LogActivity(){
        beginCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        Date dt = new Date();
        beginCalendar.setTime(dt);
        endCalendar.setTime(dt);
        // Example: opened on the 10th of a month, the range runs from the 3rd to the 10th.
        beginCalendar.add(Calendar.DATE, -7);// неделя назад

        Button btnDateBegin = findViewById(R.id.btnDateBeg);
        Button btnDateEnd = findViewById(R.id.btnDateEnd);

        final DatePickerDialog.OnDateSetListener beginDateListener =new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                beginCalendar.set(Calendar.YEAR, year);
                beginCalendar.set(Calendar.MONTH, monthOfYear);
                beginCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                long cho_begin = beginCalendar.getTimeInMillis();
                long cho_end = endCalendar.getTimeInMillis();

                // A begin later than the end moves the end to the same instant, so both buttons
                // show the same date. The end listener below does the mirror step.
                if (cho_begin > cho_end){
                    endCalendar.setTimeInMillis(cho_begin);
                }

                updateDateButtons();
                loadRecords();
            }
        };

        final DatePickerDialog.OnDateSetListener endDateListener =new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endCalendar.set(Calendar.YEAR, year);
                endCalendar.set(Calendar.MONTH, monthOfYear);
                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                long cho_begin = beginCalendar.getTimeInMillis();
                long cho_end = endCalendar.getTimeInMillis();

                if (cho_begin > cho_end){
                    beginCalendar.setTimeInMillis(cho_end);
                }

                updateDateButtons();
                loadRecords();
            }
        };

        btnDateBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(LogActivity.this, beginDateListener, beginCalendar.get(Calendar.YEAR), beginCalendar.get(Calendar.MONTH),
                        beginCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(LogActivity.this, endDateListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        updateDateButtons();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_ok) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadRecords();
    }

    public final void loadRecords(){
        // Преобразуем выбранные даты к формату str для SQL
        SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The SQL bounds use yyyy-MM-dd, while the buttons use dd.MM.yyyy.
        String strBegin, strEnd;
        strBegin = sqlDateFormat.format(beginCalendar.getTime());

        // конец периода берём на следующий день
        endCalendar.add(Calendar.DATE, 1);
        // The upper bound is formatted as the day after the end date, so the range covers the
        // whole end day. endCalendar is stepped back right after, so the buttons and pickers keep
        // the chosen date. Example: a range from the 3rd to the 10th gives the bounds "yyyy-MM-03"
        // and "yyyy-MM-11".
        strEnd = sqlDateFormat.format(endCalendar.getTime());
        endCalendar.add(Calendar.DATE, -1);

        // открываем подключение
        AppDatabase ah = new AppDatabase(this);
        // получаем id записей журнала за период
        ArrayList<Integer> items = ah.listLogIds(strBegin, strEnd);

        // Makes one getLogEntry call per id, keeping the order in which listLogIds returns them.
        this.records = new ArrayList();
        ItemLog logEntry;

        int id;
        for(int i=0;i<items.size();i++){
            id = items.get(i);
            logEntry = ah.getLogEntry(id);
            this.records.add(logEntry);
        }

        // A new adapter and layout manager are set on every load instead of updating the old ones.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LogAdapter adapter = new LogAdapter(this.records);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(llm);

        // закрываем подключение
        ah.close();
    }

    public final void updateDateButtons(){
        // обновляем отображаемую дату
        Button btnDateBegin = findViewById(R.id.btnDateBeg);
        btnDateBegin.setText(dateFormat.format(beginCalendar.getTime()));

        Button btnDateEnd = findViewById(R.id.btnDateEnd);
        btnDateEnd.setText(dateFormat.format(endCalendar.getTime()));
    }

}
