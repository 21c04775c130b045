/*
 * Lets the user view, create, edit or soft-delete one trainer: onCreate reads the id from the
 * launching intent (0 for a new trainer) and, for an existing record, copies its text, pay and
 * bonus values from AppDatabase into the form. The seven weekday fields are filled only through a
 * SimpleList picker, which each day handler starts with request codes 1 to 7 after building
 * scheduleOptions. onActivityResult turns the returned marks back into a comma-joined list for
 * that day. Save checks the form, writes a TrainerData through saveTrainer, then clears rows from
 * todayStart on; delete soft-deletes only a trainer with no lessons.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.TrainerData;

public class TrainerDetails extends BaseActivity {
    /**
     * Opened in onCreate and closed in onDestroy; the click handlers return early when it is null.
     */
    public AppDatabase dbHelper;
    /**
     * Zero or less means a new trainer; onClickBtnSave overwrites it with the id that saveTrainer
     * returns.
     */
    public int trainerId;
    /**
     * Times shown in the most recently opened day picker, by position; onActivityResult maps the
     * returned marks back through this list, and ignores them while it is still null.
     */
    public ArrayList<String> scheduleOptions = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_details);
        setToolbar((Toolbar)findViewById(R.id.toolbar));


        // A new helper per activity instance, released in onDestroy.
        dbHelper = new AppDatabase(this);

        Bundle extras = getIntent().getExtras();
        trainerId = 0;
        // Stays 0 when there are no extras, and getInt also yields 0 when the key is absent, so
        // both cases open an empty form.
        if(extras != null) trainerId = extras.getInt("keyItemID");

        EditText editMon = (EditText)findViewById(R.id.editMon);
        EditText editTue = (EditText)findViewById(R.id.editTue);
        EditText editWed = (EditText)findViewById(R.id.editWed);
        EditText editThr = (EditText)findViewById(R.id.editThr);
        EditText editFri = (EditText)findViewById(R.id.editFri);
        EditText editSat = (EditText)findViewById(R.id.editSat);
        EditText editSun = (EditText)findViewById(R.id.editSun);
        CheckBox chkWorking = (CheckBox)findViewById(R.id.checkBoxWorking);
        // Checked by default, so a new trainer starts as working; only a loaded record with
        // working 0 clears it below.
        chkWorking.setChecked(true);

        if(trainerId > 0)
        {
            // The returned record is used without a null check, so the id is expected to exist.
            TrainerData record = dbHelper.getTrainer(trainerId);

            // Each text value is copied only when non-null and non-empty, so empty values leave
            // the field as the layout defines it.
            if((record.family != null) && (record.family.length() > 0)) {
                ((EditText) findViewById(R.id.editFamily)).setText(record.family);
            }
            if((record.fName != null) && (record.fName.length() > 0)) {
                ((EditText) findViewById(R.id.editFName)).setText(record.fName);
            }
            if((record.sName != null) && (record.sName.length() > 0)) {
                ((EditText) findViewById(R.id.editSName)).setText(record.sName);
            }
            if((record.email != null) && (record.email.length() > 0)) {
                ((EditText) findViewById(R.id.editEmail)).setText(record.email);
            }
            if((record.position != null) && (record.position.length() > 0)) {
                ((EditText) findViewById(R.id.editPosition)).setText(record.position);
            }
            if((record.phone != null) && (record.phone.length() > 0)) {
                ((EditText) findViewById(R.id.editPhone)).setText(record.phone);
            }
            if((record.address != null) && (record.address.length() > 0)) {
                ((EditText) findViewById(R.id.editAddr)).setText(record.address);
            }
            if((record.notes != null) && (record.notes.length() > 0)) {
                ((EditText) findViewById(R.id.editNotes)).setText(record.notes);
            }
            // Day values are the comma-joined times that onActivityResult writes and the day
            // handlers split again.
            if((record.lessonsMon != null) && (record.lessonsMon.length() > 0)) {
                editMon.setText(record.lessonsMon);
            }
            if((record.lessonsTue != null) && (record.lessonsTue.length() > 0)) {
                editTue.setText(record.lessonsTue);
            }
            if((record.lessonsWed != null) && (record.lessonsWed.length() > 0)) {
                editWed.setText(record.lessonsWed);
            }
            if((record.lessonsThr != null) && (record.lessonsThr.length() > 0)) {
                editThr.setText(record.lessonsThr);
            }
            if((record.lessonsFri != null) && (record.lessonsFri.length() > 0)) {
                editFri.setText(record.lessonsFri);
            }
            if((record.lessonsSat != null) && (record.lessonsSat.length() > 0)) {
                editSat.setText(record.lessonsSat);
            }
            if((record.lessonsSun != null) && (record.lessonsSun.length() > 0)) {
                editSun.setText(record.lessonsSun);
            }
            // Numeric values are shown only when positive; a 0 leaves the field blank, and a blank
            // field parses back to 0 on save. Double.toString shows 1500 as "1500.0", which
            // parseDouble reads back unchanged.
            if(record.salaryVal > 0) {
                ((EditText) findViewById(R.id.editPay)).setText(Double.toString(record.salaryVal));
            }
            if(record.salaryPersonal > 0) {
                ((EditText) findViewById(R.id.editPayPers)).setText(Double.toString(record.salaryPersonal));
            }
            if(record.salaryGroup > 0) {
                ((EditText) findViewById(R.id.editPayGrp)).setText(Double.toString(record.salaryGroup));
            }
            if(record.bonusCntPersonal > 0) {
                ((EditText) findViewById(R.id.editBonusCntPers)).setText(Integer.toString(record.bonusCntPersonal));
            }
            if(record.bonusCntGroup > 0) {
                ((EditText) findViewById(R.id.editBonusCntGrp)).setText(Integer.toString(record.bonusCntGroup));
            }
            if(record.bonusPersonal > 0) {
                ((EditText) findViewById(R.id.editBonusValPers)).setText(Double.toString(record.bonusPersonal));
            }
            if(record.bonusGroup > 0) {
                ((EditText) findViewById(R.id.editBonusValGrp)).setText(Double.toString(record.bonusGroup));
            }

            // The delete button is made visible only here, when an existing trainer was loaded.
            Button btnDelete = (Button)findViewById(R.id.btnDelete);
            btnDelete.setVisibility(android.view.View.VISIBLE);

            // When working is 0 the checkbox is cleared and the seven day fields are disabled, the same
            // state onClickBtnWorking sets when the box is unchecked.
            if(record.working == 0) {
                // A later tap on the checkbox re-enables the fields through onClickBtnWorking.
                chkWorking.setChecked(false);

                editMon.setEnabled(false);
                editTue.setEnabled(false);
                editWed.setEnabled(false);
                editThr.setEnabled(false);
                editFri.setEnabled(false);
                editSat.setEnabled(false);
                editSun.setEnabled(false);
            }
        }

        // TYPE_NULL keeps the soft keyboard from opening on the day fields, so their text comes
        // from the picker result; this runs for new and existing trainers alike.
        editMon.setInputType(android.text.InputType.TYPE_NULL);
        editTue.setInputType(android.text.InputType.TYPE_NULL);
        editWed.setInputType(android.text.InputType.TYPE_NULL);
        editThr.setInputType(android.text.InputType.TYPE_NULL);
        editFri.setInputType(android.text.InputType.TYPE_NULL);
        editSat.setInputType(android.text.InputType.TYPE_NULL);
        editSun.setInputType(android.text.InputType.TYPE_NULL);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in onCreate.
        if (dbHelper != null) {dbHelper.close();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is handled; a cancelled picker leaves the day field as it was.
        if (resultCode == RESULT_OK) {
            // Request codes 1 to 7 are the ones the day handlers pass to startActivityForResult,
            // Monday through Sunday.
            if((requestCode == 1) || (requestCode == 2) || (requestCode == 3) || (requestCode == 4) || (requestCode == 5) || (requestCode == 6) || (requestCode == 7))
            {
                if (data != null) {
                    if (data.hasExtra("keyArrayMarks")) {
                        int[] marks = data.getIntArrayExtra("keyArrayMarks");
                        // The length check ties the marks to the current scheduleOptions; a
                        // mismatched or missing array leaves the field unchanged.
                        if ((marks != null) && (scheduleOptions != null) && (marks.length == scheduleOptions.size())) {
                            String sTemp = "";
                            // Each mark of 1 adds that option, with commas between. With options
                            // [A, B, C] and marks [1, 0, 1] the result is "A,C"; all zeros give ""
                            // and clear the field.
                            for (int j = 0; j < marks.length; j++) {
                                if (marks[j] == 1) {
                                    if (sTemp.length() > 0) {
                                        sTemp += ",";
                                    }
                                    sTemp += scheduleOptions.get(j);
                                }
                            }

                            // Picks the field for the day whose request code came back, the same
                            // mapping the day handlers use.
                            EditText editDankle = null;
                            if (requestCode == 1) {
                                editDankle = (EditText) findViewById(R.id.editMon);
                            }
                            else if (requestCode == 2) {
                                editDankle = (EditText) findViewById(R.id.editTue);
                            }
                            else if (requestCode == 3) {
                                editDankle = (EditText) findViewById(R.id.editWed);
                            }
                            else if (requestCode == 4) {
                                editDankle = (EditText) findViewById(R.id.editThr);
                            }
                            else if (requestCode == 5) {
                                editDankle = (EditText) findViewById(R.id.editFri);
                            }
                            else if (requestCode == 6) {
                                editDankle = (EditText) findViewById(R.id.editSat);
                            }
                            else if (requestCode == 7) {
                                editDankle = (EditText) findViewById(R.id.editSun);
                            }

                            if (editDankle != null) {
                                editDankle.setText(sTemp);
                            }
                        }
                    }
                }
            }
        }

        // The superclass still sees every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Puts the single OK action in the toolbar.
        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The OK action runs the same save as the Save button; the null view is not read by
        // onClickBtnSave.
        if (id == R.id.action_ok) {
            onClickBtnSave(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Soft-deletes the loaded trainer and closes the screen, unless lessons still refer to them.
     */
    public void onClickBtnDelete(View view) {
        if(dbHelper == null) return;
        // A new, unsaved trainer has nothing to delete.
        if(trainerId <= 0) return;

        // A trainer can only be deleted when no lessons refer to them
        boolean canDelete = false;
        if(trainerId != 0)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Counts every LESSONS row with this trainerID, whatever its deleted flag.
            Cursor cursor = db.rawQuery("SELECT count(*) as cnt FROM LESSONS WHERE trainerID=" + trainerId, null);
            int lessonCount;
            try {
                // An empty cursor counts as zero lessons; the finally block closes the cursor even
                // if reading fails.
                lessonCount = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
            db.close();
            if(lessonCount <= 0) canDelete = true;
        }

        if(!canDelete)
        {
            // Shows a toast and keeps the screen open.
            Toast.makeText(this, "Нельзя удалить Тренера", Toast.LENGTH_LONG).show();
            return;
        }

        // The row stays in the table with deleted=1 and changeVer=1 rather than being removed,
        // then the activity closes.
        dbHelper.execute("UPDATE TRAINERS SET deleted=1, changeVer=1 WHERE trainerID=" + trainerId);
        finish();
    }

    /** Called when the user taps the Save button */
    public void onClickBtnSave(View view) {
        if(dbHelper == null) return;

        EditText editFamily = (EditText)findViewById(R.id.editFamily);
        if(editFamily == null) return;

        EditText editFName = (EditText)findViewById(R.id.editFName);
        if(editFName == null) return;

        EditText editSName = (EditText)findViewById(R.id.editSName);
        if(editSName == null) return;

        String family = editFamily.getText().toString();
        if(family.length() == 0)
        {
            editFamily.requestFocus();
            return;
        }

        EditText editEmail = (EditText)findViewById(R.id.editEmail);

        String strEmail = editEmail.getText().toString();
        // Email is optional; only a non-empty value must match the whole pattern.
        if(strEmail.length() > 0) {
            java.util.regex.Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(strEmail);
            if (!matcher.matches()) {
                editEmail.requestFocus();
                Toast.makeText(this, "Неверный Адрес", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Read here for todayStart, which bounds the cleanup after the save.
        MyApplication mApplication = (MyApplication)getApplication();

        TrainerData record = new TrainerData();

        record.family = family;
        record.fName = editFName.getText().toString();
        record.sName = editSName.getText().toString();
        // Empty text fields are saved as empty strings, not null.
        record.email = strEmail;

        record.position = ((EditText)findViewById(R.id.editPosition)).getText().toString();
        record.phone = ((EditText)findViewById(R.id.editPhone)).getText().toString();
        record.address = ((EditText)findViewById(R.id.editAddr)).getText().toString();
        record.notes = ((EditText)findViewById(R.id.editNotes)).getText().toString();

        // Day fields are saved as shown, even when disabled by the working checkbox.
        record.lessonsMon = ((EditText)findViewById(R.id.editMon)).getText().toString();
        record.lessonsTue = ((EditText)findViewById(R.id.editTue)).getText().toString();
        record.lessonsWed = ((EditText)findViewById(R.id.editWed)).getText().toString();
        record.lessonsThr = ((EditText)findViewById(R.id.editThr)).getText().toString();
        record.lessonsFri = ((EditText)findViewById(R.id.editFri)).getText().toString();
        record.lessonsSat = ((EditText)findViewById(R.id.editSat)).getText().toString();
        record.lessonsSun = ((EditText)findViewById(R.id.editSun)).getText().toString();

        CheckBox chkWorking = (CheckBox)findViewById(R.id.checkBoxWorking);
        // working is assigned only when the box is checked; an unchecked box leaves the value
        // TrainerData starts with.
        if(chkWorking.isChecked()) record.working = 1;

        String strVal = ((EditText)findViewById(R.id.editPay)).getText().toString();

        // Blank or unparsable text saves as 0.0; for example "12,5" with a comma throws
        // NumberFormatException and is stored as 0, while "12.5" parses.
        Double dVal = 0.0;
        try {
            dVal = Double.parseDouble(strVal);
        } catch(NumberFormatException e) {
        }
        record.salaryVal = dVal;

        strVal = ((EditText)findViewById(R.id.editPayPers)).getText().toString();
        dVal = 0.0;
        try {
            dVal = Double.parseDouble(strVal);
        } catch(NumberFormatException e) {
        }
        record.salaryPersonal = dVal;

        strVal = ((EditText)findViewById(R.id.editPayGrp)).getText().toString();
        dVal = 0.0;
        try {
            dVal = Double.parseDouble(strVal);
        } catch(NumberFormatException e) {
        }
        record.salaryGroup = dVal;

        strVal = ((EditText)findViewById(R.id.editBonusCntPers)).getText().toString();
        // Count fields go through Integer.parseInt, so "3.5" or "" are stored as 0.
        Integer iVal = 0;
        try {
            iVal = Integer.parseInt(strVal);
        } catch(NumberFormatException e) {
        }
        record.bonusCntPersonal = iVal;

        strVal = ((EditText)findViewById(R.id.editBonusCntGrp)).getText().toString();
        iVal = 0;
        try {
            iVal = Integer.parseInt(strVal);
        } catch(NumberFormatException e) {
        }
        record.bonusCntGroup = iVal;

        strVal = ((EditText)findViewById(R.id.editBonusValPers)).getText().toString();
        dVal = 0.0;
        try {
            dVal = Double.parseDouble(strVal);
        } catch(NumberFormatException e) {
        }
        record.bonusPersonal = dVal;

        strVal = ((EditText)findViewById(R.id.editBonusValGrp)).getText().toString();
        dVal = 0.0;
        try {
            dVal = Double.parseDouble(strVal);
        } catch(NumberFormatException e) {
        }
        record.bonusGroup = dVal;

        // Saving first means a new trainer gets a real id before the cleanup statements use it;
        // the id is also kept in trainerId.
        int nId = trainerId = dbHelper.saveTrainer(trainerId, record, 1);

        // todayStart bounds the cleanup. LESSON_TRAINER_DONE rows with templ_date on or after
        // it are removed, and LESSONS rows with clientID=0 whose lessonDate is on or after it are flagged
        // deleted=1 with changeVer=1.
        long lStartDate = mApplication.todayStart;
        // The ids and the date are plain numbers concatenated into the SQL text.
        dbHelper.execute("DELETE FROM LESSON_TRAINER_DONE WHERE trainerID=" + nId + " AND templ_date>=" + lStartDate );
        dbHelper.execute("UPDATE LESSONS SET deleted=1,changeVer=1 WHERE clientID=0 AND trainerID=" + nId + " AND lessonDate>=" + lStartDate );


        // Closes the screen once the save and the cleanup statements have run.
        finish();
    }

    /**
     * Opens the picker for weekday 2 with request code 2; onActivityResult writes the selection
     * into editTue. Template ids for the day become scheduleOptions through getTemplateTime, and
     * the current field text is matched against them to preselect entries.
     */
    public void onClickTruesday(View view) {
        if(dbHelper == null) return;

        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(2);
        // With no templates for the day, a toast is shown, no picker opens and scheduleOptions
        // keeps its previous value.
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        // Rebuilt on each launch so onActivityResult reads the same order the picker showed.
        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editTue = (EditText)findViewById(R.id.editTue);
        if(editTue.getText().toString().length() > 0)
        {
            // Each comma-separated value is matched exactly to an option index. With options [A,
            // B, C], "A,C" gives [0, 2]; unmatched values such as " C" with a leading space are
            // dropped.
            String[] vals = editTue.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putString("keyTitle", "Расписание на Вторник");
        // The number of options is passed as the selection mode value.
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        if(selectTimes.size() > 0)
        {
            // Omitted when nothing in the field matched an option.
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 2 is the Tuesday branch in onActivityResult.
        startActivityForResult(intent,2);

    }

    /**
     * Same flow as onClickTruesday for weekday 3, request code 3 and editWed.
     */
    public void onClickWednesday(View view) {
        if(dbHelper == null) return;

        // Weekday 3 here pairs with request code 3 below; the two must stay in step with
        // onActivityResult.
        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(3);
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editWed = (EditText)findViewById(R.id.editWed);
        if(editWed.getText().toString().length() > 0)
        {
            String[] vals = editWed.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putString("keyTitle", "Расписание на Среду");
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        if(selectTimes.size() > 0)
        {
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 3 selects editWed in onActivityResult.
        startActivityForResult(intent,3);

    }

    /**
     * Same flow as onClickTruesday for weekday 4, request code 4 and editThr.
     */
    public void onClickThursday(View view) {
        if(dbHelper == null) return;

        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(4);
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editThr = (EditText)findViewById(R.id.editThr);
        if(editThr.getText().toString().length() > 0)
        {
            String[] vals = editThr.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putString("keyTitle", "Расписание на Четверг");
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        if(selectTimes.size() > 0)
        {
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 4 selects editThr in onActivityResult.
        startActivityForResult(intent,4);

    }

    /**
     * Same flow as onClickTruesday for weekday 5, request code 5 and editFri.
     */
    public void onClickFriday(View view) {
        if(dbHelper == null) return;

        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(5);
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editFri = (EditText)findViewById(R.id.editFri);
        if(editFri.getText().toString().length() > 0)
        {
            String[] vals = editFri.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putString("keyTitle", "Расписание на Пятницу");
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        if(selectTimes.size() > 0)
        {
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 5 selects editFri in onActivityResult.
        startActivityForResult(intent,5);

    }

    /**
     * Same flow as onClickTruesday for weekday 6, request code 6 and editSat.
     */
    public void onClickSaturday(View view) {
        if(dbHelper == null) return;

        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(6);
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editSat = (EditText)findViewById(R.id.editSat);
        if(editSat.getText().toString().length() > 0)
        {
            String[] vals = editSat.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putString("keyTitle", "Расписание на Субботу");
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        if(selectTimes.size() > 0)
        {
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 6 selects editSat in onActivityResult.
        startActivityForResult(intent,6);

    }

    /**
     * Same flow as onClickTruesday for weekday 7, request code 7 and editSun.
     */
    public void onClickSunday(View view) {
        if(dbHelper == null) return;

        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(7);
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editSun = (EditText)findViewById(R.id.editSun);
        if(editSun.getText().toString().length() > 0)
        {
            String[] vals = editSun.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putString("keyTitle", "Расписание на Воскресенье");
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        if(selectTimes.size() > 0)
        {
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 7 selects editSun in onActivityResult.
        startActivityForResult(intent,7);

    }

    /**
     * Enables the seven day fields when the working box is checked and disables them when cleared.
     * It only changes the form; the box state is read again in onClickBtnSave.
     */
    public void onClickBtnWorking(View view) {

        // The view is cast to CheckBox, so this handler fits only the working checkbox.
        boolean checked = ((CheckBox) view).isChecked();

        EditText editMon = (EditText)findViewById(R.id.editMon);
        EditText editTue = (EditText)findViewById(R.id.editTue);
        EditText editWed = (EditText)findViewById(R.id.editWed);
        EditText editThr = (EditText)findViewById(R.id.editThr);
        EditText editFri = (EditText)findViewById(R.id.editFri);
        EditText editSat = (EditText)findViewById(R.id.editSat);
        EditText editSun = (EditText)findViewById(R.id.editSun);

        editMon.setEnabled(checked);
        editTue.setEnabled(checked);
        editWed.setEnabled(checked);
        editThr.setEnabled(checked);
        editFri.setEnabled(checked);
        editSat.setEnabled(checked);
        editSun.setEnabled(checked);
    }

    /**
     * Same flow as onClickTruesday for weekday 1, request code 1 and editMon; the bundle keys are
     * only put in a different order.
     */
    public void onClickMonday(View view) {
        if(dbHelper == null) return;

        ArrayList<Integer> variants = dbHelper.listTemplatesByWeekDay(1);
        if(variants.size() == 0)
        {
            Toast.makeText(this, "Укажите Шаблон Расписания.", Toast.LENGTH_LONG).show();
            return;
        }

        scheduleOptions = new ArrayList<String>();
        for(int i = 0; i < variants.size(); i++)
        {
            String sTime = dbHelper.getTemplateTime(variants.get(i));
            scheduleOptions.add(sTime);
        }
        ArrayList<Integer> selectTimes = new ArrayList<Integer>();
        EditText editMon = (EditText)findViewById(R.id.editMon);
        if(editMon.getText().toString().length() > 0)
        {
            String[] vals = editMon.getText().toString().split(",");
            for (int i = 0; i < vals.length; i++)
            {
                int nTempl = -1;
                for(int j = 0; j < scheduleOptions.size(); j++)
                {
                    if(vals[i].equals(scheduleOptions.get(j)))
                    {
                        nTempl = j;
                        break;
                    }
                }
                if(nTempl != -1) selectTimes.add(nTempl);
            }
        }

        Intent intent = new Intent(this, SimpleList.class);
        Bundle _bundle = new Bundle();
        _bundle.putStringArrayList("keyItems", scheduleOptions);
        _bundle.putInt("keyModeSelect", scheduleOptions.size());
        _bundle.putString("keyTitle", "Расписание на Понедельник");
        if(selectTimes.size() > 0)
        {
            _bundle.putIntegerArrayList("keySelected", selectTimes);
        }

        intent.putExtras(_bundle);
        // Request code 1 selects editMon in onActivityResult.
        startActivityForResult(intent,1);

    }
}
