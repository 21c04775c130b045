/*
 * Manages lesson start-time templates for one weekday at a time. A row of day buttons picks the
 * day, page1 lists that day's template times, and page2 holds a single start-time field for adding
 * or editing. The chosen day is kept in no field: each day handler leaves one day button
 * non-clickable, and refreshList, Save and Delete read the day back from that button state.
 * refreshList rebuilds itemIds and itemNames in step, selectedIndex points into both, and every
 * refresh resets it. Save and Delete write through AppDatabase, reload the list and log an event.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Iterator;

import app.data.AppDatabase;
import app.data.DateTimeMaskWatcher;

public class SettingsLessonsActivity extends AppCompatActivity {

    /**
     * Created in onCreate and closed in onDestroy; the handlers check it for null and return early
     * without it.
     */
    public AppDatabase database;
    /**
     * Display strings for the list, one per entry of itemIds at the same index; replaced on each
     * refreshList.
     */
    public ArrayList<String> itemNames;
    /**
     * Template ids for the current day from listTemplatesByWeekDay, cast to Integer when read; ids
     * whose time lookup returns null are removed, so this list keeps the same length and order as
     * itemNames.
     */
    public ArrayList itemIds;
    /**
     * -1 means nothing is selected; Save then passes id 0, and Edit and Delete return without
     * acting.
     */
    public int selectedIndex = -1; // индекс в списке записи, которая в данный момент выделена в списке

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_lessons_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // this view can work with providen initial date and time
        Bundle extras = getIntent().getExtras();
        if (extras != null  &&  extras.containsKey("keyItemDate")) {
            long initialDate = extras.getLong("keyItemDate");
        }

        // Must be created before the refreshList call at the end of onCreate, because refreshList
        // returns early while it is null.
        database = new AppDatabase(this);

        // Начальные состояния для полей и кнопок
        final EditText editBegin = findViewById(R.id.editBegin);
        new DateTimeMaskWatcher(editBegin, 1);

        View page1 = findViewById(R.id.page1);
        View page2 = findViewById(R.id.page2);
        // The activity starts on the list page with the editor hidden; Cancel and Save restore
        // this same state.
        page2.setVisibility(View.GONE);
        page1.setVisibility(View.VISIBLE);

        final ListView listView = findViewById(R.id.listItems);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped position indexes both itemIds and itemNames, which Edit, Delete and
                // Save read through selectedIndex.
                selectedIndex = position;

                final ListView listView = SettingsLessonsActivity.this.findViewById(R.id.listItems);
                // Marks the tapped row as checked so the selection is visible; refreshList later
                // sets a new adapter and resets selectedIndex to -1.
                listView.setItemChecked(selectedIndex, true);
            }
        });

        // Fills the list for the day derived from the buttons; when none of the Tuesday to Sunday
        // buttons is non-clickable, that day is 1.
        refreshList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    public final void refreshList() {
        // Without a database nothing is loaded, and the current list and selectedIndex are left as
        // they are.
        if (database == null) return;

        // получаем День недели, чьи занятия будем показывать в списке
        int weekDay = 0;
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);
        // The day starts at 1 and each later check overrides it, so the result is the last
        // non-clickable button from Tuesday on. Example: after onClickBtnThr only btnThr is
        // non-clickable, so weekDay ends as 4. Monday needs no check because it is the default.
        weekDay =  1;
        if (!btnTue.isClickable()) weekDay =  2;
        if (!btnWed.isClickable()) weekDay =  3;
        if (!btnThr.isClickable()) weekDay =  4;
        if (!btnFri.isClickable()) weekDay =  5;
        if (!btnSat.isClickable()) weekDay =  6;
        if (!btnSun.isClickable()) weekDay =  7;
        // Positions are about to change, so any earlier selection no longer matches a row and is
        // discarded.
        selectedIndex = -1;

        final ListView listView = findViewById(R.id.listItems);

        itemNames = new ArrayList<>();
        itemIds =  database.listTemplatesByWeekDay(weekDay);
        // The loop walks an iterator so ids can be removed while iterating; calling remove on the
        // list itself inside this loop would throw ConcurrentModificationException.
        Iterator iterator = itemIds.iterator();
        while (iterator.hasNext()) {
            Integer id =  (Integer) iterator.next();
            String  name = database.getTemplateTime(id);
            // Only ids with a time get a row. Example: ids [5, 8, 9] with no time for 8 leave
            // itemIds as [5, 9] and two names, so list position 1 maps to id 9.
            if (name != null) itemNames.add(name);
            else iterator.remove();
        }

        // simple_list_item_1 shows each time string as one line; a position in this adapter equals
        // the index into itemIds.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemNames));
    }

    // ------------------------------------------------------------------------------------------ //

    public void onClickBtnNew(View view) {
        // Добавить новый шаблон
        final ListView listView = findViewById(R.id.listItems);
        if (listView == null) return;
        // Clearing the selection before opening the editor makes the next Save pass id 0 instead
        // of an existing template id.
        selectedIndex = -1;
        refreshList();

        View page1 = findViewById(R.id.page1);
        View page2 = findViewById(R.id.page2);
        page1.setVisibility(View.GONE);
        page2.setVisibility(View.VISIBLE);

        EditText editBegin = findViewById(R.id.editBegin);
        // The start-time field is enabled only while the editor page is shown; Cancel and a
        // successful Save disable it again.
        editBegin.setEnabled(true);
    }

    public void onClickBtnEdit(View view) {
        // Редактировать шаблон
        if (database == null) return;
        final ListView listView = findViewById(R.id.listItems);
        if (listView == null) return;
        // No selection (-1), or an index beyond the current itemIds, leaves no template to edit.
        if (selectedIndex == -1) return;
        if (selectedIndex >= itemIds.size()) return;
        Integer id = (Integer) itemIds.get(selectedIndex);
        // The time is read again from the database by id rather than taken from itemNames.
        String time = database.getTemplateTime(id);
        final EditText editBegin = findViewById(R.id.editBegin);
        editBegin.setEnabled(true);
        // A null or empty time keeps whatever text the field already holds.
        if (time != null && time.length() > 0) {
            editBegin.setText(time);
        }

        View page1 = findViewById(R.id.page1);
        View page2 = findViewById(R.id.page2);
        page1.setVisibility(View.GONE);
        // selectedIndex stays set while the editor is open, so Save sends this template's id and
        // updates it.
        page2.setVisibility(View.VISIBLE);
    }

    public void onClickBtnDelete(View view) {
        // Удалить выбранный шаблон
        if (database == null) return;
        final ListView listView = findViewById(R.id.listItems);
        if (listView == null) return;
        if (selectedIndex == -1) return;
        if (selectedIndex >= itemIds.size()) return;
        Integer id = (Integer) itemIds.get(selectedIndex);
        // The time is read before the row is marked, so the log text below can still name the
        // deleted template.
        String time = database.getTemplateTime(id);
        // не удаляем, а помечаем как удаленный
        database.execute("UPDATE LESSONS_TEMPL SET deleted=1, changeVer=1 WHERE templID="+id);
        // Reloading also resets selectedIndex to -1, so a second Delete does nothing until another
        // row is tapped.
        refreshList();

        // The day label follows the same last-non-clickable rule as refreshList and falls back to
        // Monday's label.
        String day = "Пн ";
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);
        if (!btnTue.isClickable()) day = "Вт ";
        if (!btnWed.isClickable()) day = "Ср ";
        if (!btnThr.isClickable()) day = "Чт ";
        if (!btnFri.isClickable()) day = "Пт ";
        if (!btnSat.isClickable()) day = "Суб ";
        if (!btnSun.isClickable()) day = "Вос ";
        MyApplication app = (MyApplication) getApplication();
        // Delete logs with first argument 3 and Save with 2; the text carries the day label and
        // the deleted template's time.
        database.logEvent(3, app.userId, 0.0, 0, "Шаблон Занятия Удален " + day + time);
    }

    public void onClickBtnCancel(View view) {
        // Отказаться от редактирования
        final EditText editBegin = findViewById(R.id.editBegin);
        editBegin.setEnabled(false);

        View page1 = findViewById(R.id.page1);
        View page2 = findViewById(R.id.page2);
        page2.setVisibility(View.GONE);
        page1.setVisibility(View.VISIBLE);
    }

    public void onClickBtnSave(View view) {
        // Запомнить данные
        if (database == null) return;

        MyApplication app = (MyApplication) getApplication();

        final EditText editBegin = findViewById(R.id.editBegin);
        String begin = editBegin.getText().toString().trim();
        // The format check is isValidTime in MyApplication; on failure the editor stays open with
        // the field enabled so the time can be corrected.
        if ( !app.isValidTime(begin) ) {
            Toast.makeText(this, "Неверное время Начала занятия", Toast.LENGTH_LONG).show();
            return;
        }
        editBegin.setEnabled(false);

        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);
        // Same rule as refreshList: the last non-clickable button from Tuesday on sets the day,
        // else 1.
        int day = 1; // понедельник
        if (!btnTue.isClickable()) day = 2;
        if (!btnWed.isClickable()) day = 3;
        if (!btnThr.isClickable()) day = 4;
        if (!btnFri.isClickable()) day = 5;
        if (!btnSat.isClickable()) day = 6;
        if (!btnSun.isClickable()) day = 7;

        // A selected index within itemIds supplies the existing id; otherwise 0 goes to
        // saveLessonTemplate.
        Integer id = 0; // новый или
        if (selectedIndex >= 0  &&  selectedIndex < itemIds.size()) id = (Integer) itemIds.get(selectedIndex); // изменяем выбранный?

        database.saveLessonTemplate(id, day, begin, 1);
        // Reloading after the save resets selectedIndex, so a following New or Save starts without
        // a selection.
        refreshList();

        View page1 = findViewById(R.id.page1);
        View page2 = findViewById(R.id.page2);
        page2.setVisibility(View.GONE);
        page1.setVisibility(View.VISIBLE);

        // The label is taken from the numeric day, while Delete re-reads the buttons; both give
        // the same label for the same day.
        String s = "Пн ";
        if (day == 2) s = "Вт ";
        if (day == 3) s = "Ср ";
        if (day == 4) s = "Чт ";
        if (day == 5) s = "Пт ";
        if (day == 6) s = "Суб ";
        if (day == 7) s = "Вос ";
        database.logEvent(2, app.userId, 0.0, 0, "Шаблон Занятия Сохранен " + s + begin);
    }

    public void onClickBtnMon(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(0.3f);
        // Non-clickable is the state that refreshList, Save and Delete read as the chosen day, so
        // each handler sets it on exactly one button and restores all others.
        btnMon.setClickable(false);
        btnTue.setAlpha(1f);
        btnTue.setClickable(true);
        btnWed.setAlpha(1f);
        btnWed.setClickable(true);
        btnThr.setAlpha(1f);
        btnThr.setClickable(true);
        btnFri.setAlpha(1f);
        btnFri.setClickable(true);
        btnSat.setAlpha(1f);
        btnSat.setClickable(true);
        btnSun.setAlpha(1f);
        btnSun.setClickable(true);

        // Reloads the list for Monday; any selection is discarded.
        refreshList();
    }

    public void onClickBtnTue(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(1f);
        btnMon.setClickable(true);
        btnTue.setAlpha(0.3f);
        btnTue.setClickable(false);
        btnWed.setAlpha(1f);
        btnWed.setClickable(true);
        btnThr.setAlpha(1f);
        btnThr.setClickable(true);
        btnFri.setAlpha(1f);
        btnFri.setClickable(true);
        btnSat.setAlpha(1f);
        btnSat.setClickable(true);
        btnSun.setAlpha(1f);
        btnSun.setClickable(true);

        // Reloads for Tuesday, which refreshList now reads as day 2.
        refreshList();
    }

    public void onClickBtnWed(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(1f);
        btnMon.setClickable(true);
        btnTue.setAlpha(1f);
        btnTue.setClickable(true);
        btnWed.setAlpha(0.3f);
        btnWed.setClickable(false);
        btnThr.setAlpha(1f);
        btnThr.setClickable(true);
        btnFri.setAlpha(1f);
        btnFri.setClickable(true);
        btnSat.setAlpha(1f);
        btnSat.setClickable(true);
        btnSun.setAlpha(1f);
        btnSun.setClickable(true);

        // Reloads for Wednesday (day 3).
        refreshList();
    }

    public void onClickBtnThr(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(1f);
        btnMon.setClickable(true);
        btnTue.setAlpha(1f);
        btnTue.setClickable(true);
        btnWed.setAlpha(1f);
        btnWed.setClickable(true);
        btnThr.setAlpha(0.3f);
        btnThr.setClickable(false);
        btnFri.setAlpha(1f);
        btnFri.setClickable(true);
        btnSat.setAlpha(1f);
        btnSat.setClickable(true);
        btnSun.setAlpha(1f);
        btnSun.setClickable(true);

        // Reloads for Thursday (day 4).
        refreshList();
    }

    public void onClickBtnFri(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(1f);
        btnMon.setClickable(true);
        btnTue.setAlpha(1f);
        btnTue.setClickable(true);
        btnWed.setAlpha(1f);
        btnWed.setClickable(true);
        btnThr.setAlpha(1f);
        btnThr.setClickable(true);
        btnFri.setAlpha(0.3f);
        btnFri.setClickable(false);
        btnSat.setAlpha(1f);
        btnSat.setClickable(true);
        btnSun.setAlpha(1f);
        btnSun.setClickable(true);

        // Reloads for Friday (day 5).
        refreshList();
    }

    public void onClickBtnSat(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(1f);
        btnMon.setClickable(true);
        btnTue.setAlpha(1f);
        btnTue.setClickable(true);
        btnWed.setAlpha(1f);
        btnWed.setClickable(true);
        btnThr.setAlpha(1f);
        btnThr.setClickable(true);
        btnFri.setAlpha(1f);
        btnFri.setClickable(true);
        btnSat.setAlpha(0.3f);
        btnSat.setClickable(false);
        btnSun.setAlpha(1f);
        btnSun.setClickable(true);

        // Reloads for Saturday (day 6).
        refreshList();
    }

    public void onClickBtnSun(View view) {
        Button btnMon = findViewById(R.id.btnMon);
        Button btnTue = findViewById(R.id.btnTue);
        Button btnWed = findViewById(R.id.btnWed);
        Button btnThr = findViewById(R.id.btnThr);
        Button btnFri = findViewById(R.id.btnFri);
        Button btnSat = findViewById(R.id.btnSat);
        Button btnSun = findViewById(R.id.btnSun);

        // выбранный день недели отмечается прозрачностью и отключением нажатия
        btnMon.setAlpha(1f);
        btnMon.setClickable(true);
        btnTue.setAlpha(1f);
        btnTue.setClickable(true);
        btnWed.setAlpha(1f);
        btnWed.setClickable(true);
        btnThr.setAlpha(1f);
        btnThr.setClickable(true);
        btnFri.setAlpha(1f);
        btnFri.setClickable(true);
        btnSat.setAlpha(1f);
        btnSat.setClickable(true);
        btnSun.setAlpha(0.3f);
        btnSun.setClickable(false);

        // Reloads for Sunday (day 7), the last check in refreshList, so it wins whenever btnSun is
        // non-clickable.
        refreshList();
    }

    public void onClickBtnApply(View view) {
    }

}
