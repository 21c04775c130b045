/*
 * Builds a day-by-day list of lesson slots for each working trainer so the user can pick from
 * them, then returns the picked entries to the caller. onCreate reads the client, session count,
 * start date and earlier choices from the intent extras. onResume starts a ScheduleLoader on a
 * background thread. The loader reads the schedule from AppDatabase and, on the UI thread, pushes
 * day headers and per-trainer slot groups into the items list shared with the adapter. While
 * loading, it marks slots that match earlier choices and collects them in chosenLessons. The OK
 * menu action turns chosenLessons back into "date|session|trainer" strings and returns them as the
 * activity result.
 */
package biz.telderia.swim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.LessonSelectAdapter;
import app.data.AppDatabase;
import app.data.LessonsRefreshTask;
import app.data.LessonSelectHolder;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.LessonItemLesson;
import biz.telderia.swim.model.LessonSelect;
import biz.telderia.swim.model.LessonSelectHeader;
import biz.telderia.swim.model.LessonSelectItem;

public class LessonsSelectActivity extends AppCompatActivity {
    /**
     * Start date of the listing. It defaults to the moment of construction and is replaced by the
     * "keyDateBegin" extra. The loader works on a clone, so this value stays the starting point
     * for every reload.
     */
    public final Calendar calendar;
    public SimpleDateFormat dateFormat;
    public ArrayList selectedLessons;// выбранные ранее занятия: дата|сеанс|тренер
    public ArrayList chosenLessons; // найденные в календаре выбранные занятия: дата|сеанс|тренер

    /**
     * Rows behind the RecyclerView adapter: a LessonSelectHeader for each day, followed by that
     * day's LessonSelectItem trainer groups. The list is recreated on each onResume and only
     * changed on the UI thread through ScheduleLoader.post.
     */
    public ArrayList items;

    /**
     * 0 means no client. Without a client the loader hides slots that already hold a lesson; with
     * a client it keeps that client's own lessons and hides those of other clients.
     */
    public int clientId;
    public int sessionCount;

    /**
     * Loader from the last onResume. It is interrupted before a new one starts, so an older loader
     * stops adding to chosenLessons.
     */
    private Thread loaderThread;
    /**
     * Click handler installed as the adapter's static selectListener. The reference is kept so
     * onDestroy can tell whether the listener is still this activity's.
     */
    private LessonSelectHolder selectHolder;

    public LessonsSelectActivity() {
        clientId = 0;
        sessionCount = 0;
        calendar = Calendar.getInstance();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons_select);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The loader uses the same pattern for day labels and for the "date|session|trainer" keys,
        // so onOptionsItemSelected parses back exactly what the loader wrote.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        selectedLessons = new ArrayList<String>();
        chosenLessons = new ArrayList<String>();

        Intent intent=getIntent();
        Bundle extras=intent.getExtras();

        // Without extras the defaults stay: client 0, session count 0, start at the current time.
        if (extras != null) {
            if (extras.containsKey("keyClientID")){
                clientId = extras.getInt("keyClientID",0);
            }
            if (extras.containsKey("keyCntSessions")){
                sessionCount = extras.getInt("keyCntSessions",0);
            }

            if (extras.containsKey("keyDateBegin")) {
                long timestamp = extras.getLong("keyDateBegin");
                calendar.setTimeInMillis(timestamp);
            }

            if (extras.containsKey("keyLessons")){
                String[] lesson_list = extras.getStringArray("keyLessons");
                for (int i = 0; i < lesson_list.length; i++) {
                    // Entries are stored as given, including any suffix; the loader compares only
                    // their first three "|" parts.
                    String s = new String(lesson_list[i]);
                    selectedLessons.add(s);
                }
            }
        }

        MyApplication app = (MyApplication)getApplication();

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // selectListener is static and shared. It is cleared only if it still holds this
        // activity's holder, so a newer instance that has already installed its own listener keeps
        // it.
        if (LessonSelectAdapter.selectListener == selectHolder) {
            LessonSelectAdapter.selectListener = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Rebuilds each chosen entry and tags paid lessons before returning them. Example: "D|S|3"
        // becomes "D|S|3|++" when the lesson for date D, session S and trainer 3 exists, has a
        // client and has a non-zero lessonsPaid. Otherwise it comes back unchanged.
        if (id == R.id.action_ok) {
            Calendar cal = Calendar.getInstance();
            int lessonId;
            String dstr;
            AppDatabase ah = new AppDatabase(this);
            LessonData lesson;

            ArrayList<String> list_selected_lessons = new ArrayList<String>();

            for (int i = 0; i < chosenLessons.size(); i++) {
                String s = (String) chosenLessons.get(i);

                String lines[] = s.split("\\|");// разбиваем на 3 части

                dstr = lines[0]; // дата
                String lesson_name = lines[1];// сеанс
                String sCnt = "0";
                // An entry with only a date and a session gets trainer "0". It is looked up with
                // trainer id 0 and returned as "D|S|0".
                if (lines.length>2){
                    sCnt = lines[2];// id тренера
                }

                int cnt;
                try {
                    cal.setTime(dateFormat.parse(dstr));// парсим дату
                    cnt = Integer.parseInt(sCnt);
                } catch (ParseException e) {
                    e.printStackTrace();
                    cnt = 0;
                }

                // ищем Ид сеанса
                lessonId = ah.findLessonIdByTime(cal.getTimeInMillis(), lesson_name, cnt);

                // A lesson id of 0 means no lesson is stored for that slot, so the entry is
                // returned without a tag.
                if (lessonId != 0) {
                    // Проверяем данное занятие, не имеет ли статус оплачено
                    lesson = ah.getLesson(lessonId);
                    if (lesson.clientID != 0) {
                        if (lesson.lessonsPaid != 0){
                            sCnt = sCnt + "|++";
                        }
                    }
                }

                // формируем массив выбранных занятий
                String lessn = dstr + "|" + lesson_name + "|" + sCnt;
                list_selected_lessons.add(lessn);

            }

            // Closed only after the loop, so one connection serves every lookup.
            ah.close();

            String ss[] = list_selected_lessons.toArray(new String[list_selected_lessons.size()]);
            // возвращаем массив выбранных занятий
            Intent intent = new Intent();
            // With nothing chosen, the result intent carries no "keyLessons" extra at all rather
            // than an empty array.
            if (list_selected_lessons.size() > 0) {
                intent.putExtra("keyLessons", ss);
            }
            setResult(RESULT_OK, intent);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A fresh list on each resume. The adapter and the new loader both get this reference,
        // while a still-running older loader keeps posting into the list it captured earlier,
        // which is no longer displayed.
        items = new ArrayList();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LessonSelectAdapter adapter = new LessonSelectAdapter(items,this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(llm);

        // Получаем все занятия из Календаря, за все дни
        ScheduleLoader loader = new ScheduleLoader(adapter, this);
        // Interrupting and clearing under the chosenLessons lock pairs with the loader's locked
        // isInterrupted check before each add. Entries from the old loader therefore do not
        // survive in the cleared list.
        synchronized (chosenLessons) {
            if (loaderThread != null) loaderThread.interrupt();
            chosenLessons.clear();
        }
        // The schedule is read off the UI thread; rows appear day by day as the loader posts them.
        Thread thread = new Thread(loader);
        loaderThread = thread;
        thread.start();

        // Надо предоставить обработку нажатия для адаптера recyclerView
        selectHolder = new LessonSelectHolder( this );
        LessonSelectAdapter.selectListener = selectHolder;

        // Условие всегда истинно: подбор занятий ниже не выполняется
        if (clientId == 0 || clientId != 0){
            return;
        }

        if (selectedLessons != null){
            if (selectedLessons.size() > 0) {
                return;
            }
        }

        if (sessionCount == 0){
            // Нечего предлагать для назначения
            return;
        }

        if (items == null || items.size() == 0){
            // В календаре нет записей, нечего предлагать
            return;
        }

        if (chosenLessons.size() >= sessionCount){
            return;
        }

        AppDatabase ah = new AppDatabase(this);

        // Загружаем Клиента
        ah.getClient(clientId);

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < items.size() && chosenLessons.size() < sessionCount; i++) {
            LessonSelect listItem = (LessonSelect) items.get(i);
            if (listItem.getType() == 0) {
                String dt = ((LessonSelectHeader) listItem).strDate;
                try {
                    calendar.setTime(dateFormat.parse(dt));// парсим дату
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.get(Calendar.DAY_OF_WEEK);
            } else {
                LessonSelectItem grp = (LessonSelectItem) listItem;
                if (!grp.strDate.equals("")) {
                    for (int k = 0; k < grp.arrTimes.size() && chosenLessons.size() < sessionCount; k++) {
                        String lessn = grp.arrTimes.get(k);
                    }
                }
            }
        }

        ah.close();

    }// onResume()

    /**
     * Walks forward one day at a time from a copy of the activity's start date. Each day with
     * working trainers gets one header plus one LessonSelectItem per trainer, listing that
     * trainer's session strings for the day.
     */
    public final class ScheduleLoader implements Runnable {

        public final LessonSelectAdapter adapter;
        public final Context context;
        private final ArrayList list;
        private final Calendar calendar;

        public ScheduleLoader(LessonSelectAdapter adapter, Context c) {
            this.adapter = adapter;
            this.context = c;
            // Captures the items list current at construction. Every add and remove goes to this
            // list, even if onResume later replaces items.
            this.list = items;
            // Cloned so that advancing the day in run() does not move the activity's start date.
            this.calendar = (Calendar) LessonsSelectActivity.this.calendar.clone();
        }

        /**
         * Queues the add or remove on the UI thread, so the list behind the adapter is only
         * changed there. Posts from one thread run in the order they were made, so a header's
         * removal always follows its addition.
         */
        private void post(final Object item, final boolean add) {
            LessonsSelectActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (add) list.add(item); else list.remove(item);
                }
            });
        }

        @Override
        public final void run() {

            if (this.adapter == null){
                return;
            }

            AppDatabase ah = new AppDatabase(this.context);

            int lessonId;
            LessonSelectHeader grp;
            LessonSelectItem lesson_group;

            // Number of days that must produce rows. Days skipped as empty do not count toward it
            // (see emptyDays).
            int daysCount = 2*7;// 2 недели вперед
            // Counts empty days in a row. While the count stays below 7, an empty day undoes its
            // i++ and does not use up one of the 14. From the 7th empty day in a row on, empty
            // days count again. Example: with every Sunday empty, the list still covers 14 days
            // with rows. With no slots at all, the loop ends after 6 + 14 = 20 days.
            int emptyDays = 0; // подряд идущие дни без занятий (расписание недельное)

            Calendar cal;
            ArrayList<Integer> TrainerIDs;
            long dt;
            String dstr;
            int iday;
            int wday; // 1-Понедельник 2-Вторник, и т.д.
            String strday;

            // The loop also stops as soon as onResume interrupts this thread.
            for(int i=0; i<daysCount && !Thread.currentThread().isInterrupted(); i++){
                Date date = calendar.getTime();
                dstr = LessonsSelectActivity.this.dateFormat.format(date);
                dt = calendar.getTimeInMillis();

                // cal is the same object as calendar, not a copy.
                cal = calendar;
                iday = cal.get(Calendar.DAY_OF_WEEK);
                wday = 0;
                strday = "";
                // Maps Calendar's weekday constants (SUNDAY = 1 … SATURDAY = 7) to the schedule's
                // Monday-first numbering. For example, Calendar.SUNDAY becomes wday 7 and
                // Calendar.MONDAY becomes 1.
                if (iday == Calendar.MONDAY){
                    wday = 1;
                    strday = " (Понедельник)";
                } else if  (iday == Calendar.TUESDAY){
                    wday = 2;
                    strday = " (Вторник)";
                } else if  (iday == Calendar.WEDNESDAY){
                    wday = 3;
                    strday = " (Среда)";
                } else if  (iday == Calendar.THURSDAY){
                    wday = 4;
                    strday = " (Четверг)";
                } else if  (iday == Calendar.FRIDAY){
                    wday = 5;
                    strday = " (Пятница)";
                } else if  (iday == Calendar.SATURDAY){
                    wday = 6;
                    strday = " (Суббота)";
                } else if  (iday == Calendar.SUNDAY){
                    wday = 7;
                    strday = " (Воскресенье)";
                }

                grp = new LessonSelectHeader();
                grp.strInfo = dstr + strday;
                grp.strDate = dstr;

                // The header is posted before the day is examined and is taken back below if the
                // day yields no slot.
                post(grp, true);

                // Получаем расписание на день по его числу wday (1..7)
                ArrayList<Integer> TemplateIDs = ah.listTemplatesByWeekDay(wday);

                // Проверяем, не является ли этот день выходным для всех тренеров
                TrainerIDs = ah.listWorkingTrainerIds(wday);
                if (TrainerIDs.size() == 0){
                    // указанный день для ВСЕХ тренеров выходной
                    calendar.add(Calendar.DATE, 1);
                    // remove day header
                    post(grp, false);
                    // This branch advances calendar itself, because continue skips the day change
                    // at the end of the loop body.
                    if (++emptyDays < 7) i--;
                    continue;
                }

                ArrayList<LessonSelectItem> lessonGroups = new ArrayList<LessonSelectItem>();

                for (int t = 0; t < TrainerIDs.size(); t++) {
                    Integer trainerId = TrainerIDs.get(t);

                    lesson_group = new LessonSelectItem();
                    lesson_group.strDate = dstr; // дата
                    lesson_group.trainerID = trainerId; // id тренера
                    lesson_group.strTrainerName = ah.getTrainerFullName(trainerId);

                    lessonGroups.add(lesson_group);
                }

                // Ищем сеанс по его описанию в календаре
                for (int k = 0; k < TemplateIDs.size(); k++) {
                    Integer templ_id = TemplateIDs.get(k);
                    String s = ah.getTemplateTime(templ_id);

                    // Templates with no time string are skipped.
                    if (s == null) {
                        continue;
                    }
                    if (s.length() == 0) {
                        continue;
                    }

                    // для всех тренеров на этот день добавляем занятие s
                    for (int gi = 0; gi < lessonGroups.size(); gi++) {
                        LessonSelectItem lg = lessonGroups.get(gi);

                        // Возможно, данный сеанс неработающий для данного тренера
                        if (ah.getTrainerWeekSchedule(lg.trainerID, wday).contains(s)) {
                            // Проверяем, не назначено ли уже занятие на этот сеанс
                            lessonId = ah.findLessonIdByTime(dt, s, lg.trainerID);

                            // isPaid and shown are per trainer group, so the same session can be
                            // marked for one trainer and plain for another.
                            boolean isPaid = false;
                            String shown = s;
                            if (lessonId != 0) {
                                if (clientId == 0){
                                    // Без выбранного ученика занятые сеансы не показываем
                                    continue;
                                }

                                // Проверяем данное занятие, не имеет ли статус оплачено
                                LessonItemLesson lesson = ah.getLessonBrief(lessonId);

                                // A lesson without a client (clientID 0 or below) stays
                                // selectable; only a lesson of a different client is hidden.
                                if (lesson.clientID > 0 && lesson.clientID != clientId) {
                                    // В записи занятия найден также id клиента-ученика, но отличается
                                    continue; // контекст ученика не соответствует текущему, пропускаем
                                }

                                if (lesson.lessonPaid != 0) {
                                    isPaid = true;
                                }
                            }

                            if (selectedLessons != null) {
                                if (selectedLessons.size() > 0) {
                                    int selected_size = selectedLessons.size();

                                    // Ищем ранее назначенные
                                    String lessn = dstr + "|" + s + "|" + lg.trainerID; // дата|сеанс|тренер
                                    // Earlier entries are cut to their first three "|" parts
                                    // before comparing, so a suffix is ignored. "D|S|3|++" matches
                                    // the key "D|S|3", and "D|S" is compared as "D|S|0". The
                                    // search runs from the end of the list.
                                    for (int r = selected_size - 1; r >= 0; r--) {
                                        // проекция ранее назначенных на только что сформированную запись lessn
                                        String selectedEntry = (String) selectedLessons.get(r);
                                        if (selectedEntry == null) continue;
                                        if (selectedEntry.length() == 0) continue;

                                        String lines[] = selectedEntry.split("\\|");// разбиваем на 3 части

                                        String dstr1 = lines[0]; // дата
                                        String lesson_name = lines[1];// сеанс
                                        String sCnt = "0";
                                        if (lines.length>2){
                                            sCnt = lines[2];// тренер
                                        }
                                        String s1 = dstr1 + "|" + lesson_name + "|" + sCnt;
                                        if (!s1.equals(lessn)) continue;
                                        // добавляем в список отмеченных: дата|сеанс|тренер
                                        synchronized (chosenLessons) {
                                            // Matches are recorded under the chosenLessons lock
                                            // and only while this thread is not interrupted,
                                            // pairing with the clear in onResume.
                                            if (!Thread.currentThread().isInterrupted()) chosenLessons.add(s1);
                                        }

                                        // Отмечаем сеанс в модели только для этой группы
                                        shown = s + ((isPaid) ? "|**" : "|++");
                                        // Stops at the first match. shown now carries "|**" for a
                                        // paid lesson and "|++" otherwise, e.g. session S shows as
                                        // "S|**".
                                        break;
                                    }
                                }
                            }

                            // Sessions with no earlier choice are added as the plain session
                            // string.
                            lg.arrTimes.add(shown);

                        } // add session to group of TrainerID

                    } // for groups (TrainerIDs)

                 } // for TemplateIDs

                    if (selectedLessons != null) {
                        selectedLessons.size();
                    }
                    // Подсчитываем число непустых групп и добавляем их в список
                    // Если это 0, удаляем grp
                    int nze = 0;
                    // Only groups holding at least one session are posted. A day whose groups are
                    // all empty loses its header and counts toward emptyDays like a day off.
                    for (int gi = 0; gi < lessonGroups.size(); gi++) {
                        lesson_group = lessonGroups.get(gi);
                        if (lesson_group.arrTimes.size() > 0) {
                            nze += 1;
                            post(lesson_group, true);
                        }
                    }
                    if (nze == 0){
                        post(grp, false);
                        if (++emptyDays < 7) i--;
                    } else {
                        emptyDays = 0;
                    }

                    // переходим к следующему дню
                    calendar.add(Calendar.DATE, 1);
                    //Refresh adapter RecyclerView
                    LessonsSelectActivity.this.runOnUiThread(new LessonsRefreshTask(LessonsSelectActivity.this));

            }// for days

            // Opened once per run and closed after the last day, or after an interrupt ends the
            // loop early. The final refresh task is queued after every row this run posted.
            ah.close();

            // Финальное обновление списка
            LessonsSelectActivity.this.runOnUiThread(new LessonsRefreshTask(LessonsSelectActivity.this));

        }// run

    } // class
}
