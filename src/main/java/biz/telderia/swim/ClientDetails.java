/*
 * Edits a single client record, either a new one or an existing one. onCreate reads the
 * "keyItemID" extra, where absent or 0 means a new client, opens dbHelper and fills the form from
 * the stored record. The button handlers share dbHelper and clientId. Contact and hidden flags are
 * written at once, while Save validates and converts the form and then calls saveClient. Save also
 * logs the event, optionally moves upcoming lessons, refreshes the stop-date and birthday alerts,
 * and finishes. The export menu asks for the contacts permission and, once it is granted, inserts
 * a device contact with the name and phone.
 */
package biz.telderia.swim;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;
import app.data.DateTimeMaskWatcher;
import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.LessonData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClientDetails extends BaseActivity {

    /**
     * Pattern "dd.MM.y" is used both to parse stored stop dates and to cut today's time down to
     * midnight in onClickBtnSave.
     */
    public SimpleDateFormat dateFormat;

    /**
     * 0 means a new client that has not been saved yet. After a save it holds the id returned by
     * saveClient.
     */
    public int clientId;

    /**
     * Opened in onCreate and closed in onDestroy. Handlers return early when it is null.
     */
    public AppDatabase dbHelper;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Writes the checkbox state straight to the database as 1 or 0 without waiting for Save. It
     * does nothing for an unsaved client, whose id is 0.
     */
    public void onClickBtnContact(View view) {

        if (dbHelper != null) {
            if (clientId != 0) {
                boolean checked = ((CheckBox) view).isChecked();
                dbHelper.setClientNeedContact(clientId, checked ? 1 : 0);
            }
        }
    }

    /**
     * Soft delete: the row is kept with deleted=1 and changeVer=1, and the refusal checks below
     * run first. Event code 3 is logged with the client's name and the screen closes.
     */
    public void onClickBtnDelete(View view) {

        if (dbHelper == null)
            return;

        // клиент должен существовать
        if (clientId <= 0)
            return;

        // тренировок быть не должно
        int lessonCount = dbHelper.listLessonsByClient(clientId).size();
        if (lessonCount > 0) {
            Toast.makeText(this, "Невозможно удалить Клиента", Toast.LENGTH_LONG).show();
            return;
        }
        // платежей быть не должно
        lessonCount = dbHelper.listPaymentIds(clientId, 0, 0, false).size();
        if (lessonCount > 0) {
            Toast.makeText(this, "Невозможно удалить Клиента", Toast.LENGTH_LONG).show();
            return;
        }

        // Read before the update so the log line can still use the client's name.
        ClientData clientRecord = dbHelper.getClient(clientId);

        dbHelper.execute("UPDATE CLIENTS SET deleted=1, changeVer=1 WHERE clientID=" + clientId);

        MyApplication myApplication = (MyApplication) getApplication();
        String logString = clientRecord.family + " " + clientRecord.fName + " (удалено)";
        dbHelper.logEvent(3, myApplication.userId, 0, 0, logString);
        finish();
    }

    /**
     * Stores the hidden flag immediately. While it is checked, Delete and Save are disabled, which
     * is the same state onCreate restores for a record with hidden == 1.
     */
    public void onClickBtnHidden(View view) {

        if (clientId == 0)
            return;

        if (dbHelper == null)
            return;

        CheckBox cb = (CheckBox) view;

        dbHelper.setClientHidden(clientId, cb.isChecked());

        Button btnDelete = findViewById(R.id.btnDelete);
        Button btnSave = findViewById(R.id.btnSave);

        btnDelete.setEnabled(!cb.isChecked() ? true : false);
        btnSave.setEnabled(!cb.isChecked() ? true : false);
    }

    public void onClickBtnMon(View view) {
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * A blank field is ignored, and the number is passed as typed, untrimmed.
     */
    public void onClickBtnPhone(View view) {
        EditText editTextPhone = findViewById(R.id.editPhone1);

        String phoneNo = editTextPhone.getText().toString();

        if (phoneNo.trim().length() == 0)
            return;

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNo));
        startActivity(intent);
    }
    /**
     * The typed number goes into the send link as is. The catch turns a failed startActivity, for
     * example when nothing can open the link, into a toast.
     */
    public void onClickBtnWhatsApp(View view) {
        EditText editTextPhone = findViewById(R.id.editPhone1);

        if (editTextPhone.getText().toString().trim().length() == 0)
            return;
        String phoneNo = editTextPhone.getText().toString();

        //pass the phone number to WhatsApp to connect to
        try {
            String url = "https://api.whatsapp.com/send?phone=" + phoneNo;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка создания WhatsApp сообщения.", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickTrainer(View view) {
    }

    /**
     * Saves the form. Last name is required, and both dates must pass isValidDate if they are
     * filled in. Any failure focuses the bad field and returns without writing anything.
     */
    public void onClickBtnSave(View view) {

        if (dbHelper == null)
            return;

        EditText editTextLastName = findViewById(R.id.editFamily);
        if (editTextLastName == null)
            return;

        EditText editTextFirstName = findViewById(R.id.editFName);
        if (editTextFirstName == null)
            return;

        String lastName = editTextLastName.getText().toString();

        if (lastName.length() == 0) {
            editTextLastName.requestFocus();
            return;
        }

        MyApplication myApplication = (MyApplication) getApplication();

        EditText editBirthDate = findViewById(R.id.editBirth1);
        String birthDate = editBirthDate.getText().toString();
        if (birthDate.length() > 0) {
            if (!myApplication.isValidDate(birthDate)) {
                editBirthDate.requestFocus();
                return;
            }
        }
        EditText editCertDate = findViewById(R.id.editSpravka);
        String certDate = editCertDate.getText().toString();
        if (certDate.length() > 0) {
            if (!myApplication.isValidDate(certDate)) {
                editCertDate.requestFocus();
                return;
            }
        }

        ClientData cr = new ClientData();

        cr.family = lastName;
        cr.fName = editTextFirstName.getText().toString();

        EditText editText = findViewById(R.id.editName2);
        String str = editText.getText().toString();
        cr.name2 = str;

        if (certDate.length() > 0) {
            // Day, month and year are cut from positions 0-2, 3-5 and 6-10 and joined as yyyyMMdd,
            // so "05.03.2012" is stored as "20120305". The text must be at least ten characters
            // long or substring throws.
            String day = certDate.substring(0, 2);
            String month = certDate.substring(3, 5);
            String year = certDate.substring(6, 10);
            cr.spravka = year + month + day;
        }
        if (birthDate.length() > 0) {
            String day = birthDate.substring(0, 2);
            String month = birthDate.substring(3, 5);
            String year = birthDate.substring(6, 10);
            cr.birth1 = year + month + day;
        }

        // временные отрезки
        EditText editTextMon = findViewById(R.id.edMon);
        EditText editTextTue = findViewById(R.id.edTue);
        EditText editTextWed = findViewById(R.id.edWed);
        EditText editTextThr = findViewById(R.id.edThr);
        EditText editTextFri = findViewById(R.id.edFri);
        EditText editTextSat = findViewById(R.id.edSat);
        EditText editTextSun = findViewById(R.id.edSun);

        String mondayTime = editTextMon.getText().toString();
        String tuesdayTime = editTextTue.getText().toString();
        String wednesdayTime = editTextWed.getText().toString();
        String thursdayTime = editTextThr.getText().toString();
        String fridayTime = editTextFri.getText().toString();
        String saturdayTime = editTextSat.getText().toString();
        String sundayTime = editTextSun.getText().toString();

        // A four-character time gets a leading zero, e.g. "9:30" becomes "09:30". Only times that
        // then pass isValidTime are copied into the record; the rest stay as ClientData left
        // them.
        if (mondayTime != null  && mondayTime.length() == 4)
            mondayTime = "0" + mondayTime;
        if (tuesdayTime != null  && tuesdayTime.length() == 4)
            tuesdayTime = "0" + tuesdayTime;
        if (wednesdayTime != null  && wednesdayTime.length() == 4)
            wednesdayTime = "0" + wednesdayTime;
        if (thursdayTime != null  && thursdayTime.length() == 4)
            thursdayTime = "0" + thursdayTime;
        if (fridayTime != null  && fridayTime.length() == 4)
            fridayTime = "0" + fridayTime;
        if (saturdayTime != null  && saturdayTime.length() == 4)
            saturdayTime = "0" + saturdayTime;
        if (sundayTime != null  && sundayTime.length() == 4)
            sundayTime = "0" + sundayTime;

        // Each day's time is stored only if it passes isValidTime after the padding above. An
        // invalid or empty entry keeps ClientData's default instead.
        if (myApplication.isValidTime(mondayTime))
            cr.timeMon = mondayTime;
        if (myApplication.isValidTime(tuesdayTime))
            cr.timeTue = tuesdayTime;
        if (myApplication.isValidTime(wednesdayTime))
            cr.timeWed = wednesdayTime;
        if (myApplication.isValidTime(thursdayTime))
            cr.timeThr = thursdayTime;
        if (myApplication.isValidTime(fridayTime))
            cr.timeFri = fridayTime;
        if (myApplication.isValidTime(saturdayTime))
            cr.timeSat = saturdayTime;
        if (myApplication.isValidTime(sundayTime))
            cr.timeSun = sundayTime;

        // телефон
        editText = findViewById(R.id.editPhone1);
        cr.phone1 = editText.getText().toString();

        // адрес
        editText = findViewById(R.id.editAddr);
        cr.address = editText.getText().toString();

        // примечания
        editText = findViewById(R.id.editNotes);
        cr.notes = editText.getText().toString();

        // контакт
        CheckBox cb = findViewById(R.id.checkBoxContact);
        cr.needContact = cb.isChecked() ? 1 : 0;

        // дата окончания абонемента (поле не отображается, берётся из сохранённой записи)
        if (clientId > 0)
            cr.stopEndDate = dbHelper.getClient(clientId).stopEndDate;

        int clientIdNew = clientId;
        // The current id is passed in, with 0 for a new client. The returned id becomes clientId
        // at the end of this step.
        clientIdNew = dbHelper.saveClient(clientIdNew, cr, 1);

        String logString;

        // The event code is chosen from the id before it is overwritten: 1 for an add, 2 for a
        // change.
        if (clientId == 0) {
            logString = cr.family + " " + cr.fName + " (добавление)";
            dbHelper.logEvent(1, myApplication.userId, 0, 0, logString);
        }
        else {
            logString = cr.family + " " + cr.fName + " (изменение)";
            dbHelper.logEvent(2, myApplication.userId, 0, 0, logString);
        }
        clientId = clientIdNew;

        // The lesson-moving step runs only when the client has a non-empty stop date.
        if (cr.stopEndDate.length() > 0) {

            //дата окончания абонемента
            long finishDate = 0;
            //сегодня
            long today = 0;

            SimpleDateFormat simpleDate = new SimpleDateFormat("dd.MM.y");
            try {

                // A parse failure leaves finishDate at 0, which skips the whole step at the check
                // below.
                Date date = simpleDate.parse(cr.stopEndDate);
                finishDate = date.getTime();

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            try {

                // Formatting today and parsing it back drops the time of day, giving midnight.
                // Lessons later today therefore still count as upcoming.
                Date date = Calendar.getInstance().getTime();
                String todayDateStr = dateFormat.format(date);

                today = dateFormat.parse(todayDateStr).getTime();

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            if (finishDate != 0 && today != 0) {

                new Date();

                // непроведённые занятия клиента
                ArrayList lessonsList = new ArrayList();
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                // Only lessons that are neither deleted nor done are selected, newest first by
                // date and then time.
                Cursor cursor = readableDatabase.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND clientID="
                        + clientIdNew + " AND flagDone=0 ORDER BY lessonDate DESC, lessonTime DESC;", null);
                try {
                    while (cursor.moveToNext()) {
                        lessonsList.add(cursor.getInt(0));
                    }
                } finally {
                    cursor.close();
                }
                readableDatabase.close();

                ArrayList filteredLessonsList = new ArrayList();
                // выбрать только те занятия, что будут не раньше сегодняшнего дня
                for (Object itemObj : lessonsList)
                {
                    int lessonId = (int)itemObj;

                    // Keeps lessons whose date is not before today's midnight, in the same
                    // newest-first order.
                    if (dbHelper.getLessonSummary(lessonId).date >= today) {

                        filteredLessonsList.add(lessonId);
                    }
                }

                //отмеченные дни для переноса
                ArrayList alternativeDays = new ArrayList();

                if (filteredLessonsList.size() > 0) {

                    AppDatabase clientDb = new AppDatabase(myApplication);
                    clientDb.getClient(clientId);

                    clientDb.close();
                }

                // The i-th upcoming lesson is moved to the i-th alternative day, so both lists
                // must be the same length.
                if (alternativeDays.size() == filteredLessonsList.size()) {

                    // одинаковое кол-во - переносим

                    String transferLog = cr.family + " " + cr.fName + "Перенос занятий ";

                    for (int i = 0; i < alternativeDays.size(); i++) {
                        transferLog += "(" + (String) alternativeDays.get(i) + ")";
                    }

                    dbHelper.logEvent(2, myApplication.userId, 0, 0, transferLog);

                    for (int i = 0; i < alternativeDays.size(); i++) {

                        int lId = (Integer) filteredLessonsList.get(i);
                        // дата|время

                        String str2 = (String) alternativeDays.get(i);

                        // Each entry is "date|time"; parts[0] is parsed with dateFormat and
                        // parts[1] is the time text. An entry without "|" makes parts[1] throw.
                        String[] parts = str2.split("\\|");
                        String ds = parts[0];
                        String ts = parts[1];

                        long dsLong = 0;
                        try {
                            Date date = dateFormat.parse(ds);
                            dsLong = date.getTime();
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }

                        // An unparsable date leaves dsLong at 0 and skips this lesson.
                        if (dsLong != 0) {
                            LessonData lessonRecord = dbHelper.getLesson(lId);
                            // Re-checked here because only lessons not yet marked done are moved.
                            if (lessonRecord.done == 0) {

                                // Any lesson already in the target slot for the same trainer is
                                // marked deleted first, so the moved lesson does not share the
                                // slot with it.
                                int wasLessonId = dbHelper.findLessonIdByTime(dsLong, ts, lessonRecord.trainerID);

                                if (wasLessonId != 0) {
                                    dbHelper.markLessonDeleted(wasLessonId);
                                }

                                if (lId != 0 && dsLong != 0 && ts != null && ts.length() != 0) {
                                    // timeHash is String.hashCode of the new time text, stored
                                    // with the new date and time; changeVer=1 marks the row as
                                    // changed.
                                    dbHelper.execute("UPDATE LESSONS SET changeVer=1, lessonDate=" + dsLong + ", lessonTime='" + ts
                                            + "', timeHash=" + ts.hashCode() + " WHERE lessonID = " + lId);
                                }

                                // Only date, time and trainer are copied into the new lesson, and
                                // it is saved with id 0, so the vacated slot gets a separate
                                // record.
                                LessonData lessonRecord2 = new LessonData();

                                lessonRecord2.date = lessonRecord.date;
                                lessonRecord2.time = lessonRecord.time;
                                lessonRecord2.trainerID = lessonRecord.trainerID;

                                dbHelper.saveLesson(0, lessonRecord2, 1);
                            }
                        }
                    }
                }
            }
        }

        // Alerts are recomputed after every save, whether or not any dates changed.
        dbHelper.updateStopDateAlerts();
        dbHelper.updateBirthdayAlerts();

        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);

        dateFormat = new SimpleDateFormat("dd.MM.y");

        dbHelper = new AppDatabase(this);

        Bundle extras = getIntent().getExtras();
        clientId = 0;

        if (extras != null) {
            // getInt returns 0 when the key is missing, which also means a new client.
            clientId = extras.getInt("keyItemID");
        }

        if (clientId > 0) {

            ClientData clientRecord = dbHelper.getClient(clientId);

            // family
            String family = clientRecord.family;
            if (family != null && family.length() > 0) {
                EditText e = findViewById(R.id.editFamily);
                e.setText(clientRecord.family);
            }
            // fname
            String fname = clientRecord.fName;
            if (fname != null && fname.length() > 0) {
                EditText e = findViewById(R.id.editFName);
                e.setText(clientRecord.fName);
            }
            // name2
            String name2 = clientRecord.name2;
            if (name2 != null && name2.length() > 0) {
                EditText e = findViewById(R.id.editName2);
                e.setText(clientRecord.name2);
            }
            // phone2
            String phone2 = clientRecord.phone2;
            if (phone2 != null && phone2.length() > 0) {
                // поле не отображается
            }
            // birth date
            String birthDate = clientRecord.birth1;
            // Stored dates are yyyyMMdd and shown as dd.MM.yyyy, so "20120305" becomes
            // "05.03.2012". Values of any other length leave the field empty.
            if (birthDate != null && birthDate.length() == 8) {
                String year = clientRecord.birth1.substring(0, 4);
                String month = clientRecord.birth1.substring(4, 6);
                String day = clientRecord.birth1.substring(6, 8);
                EditText e = findViewById(R.id.editBirth1);
                e.setText(day + "." + month + "." + year);
            }
            // cert date
            String certDate = clientRecord.spravka;
            if (certDate != null && certDate.length() == 8) {
                String year = clientRecord.spravka.substring(0, 4);
                String month = clientRecord.spravka.substring(4, 6);
                String day = clientRecord.spravka.substring(6, 8);
                EditText e = findViewById(R.id.editSpravka);
                e.setText(day + "." + month + "." + year);
            }
            // phone
            String phone = clientRecord.phone1;
            if (phone != null && phone.length() > 0) {
                EditText e = findViewById(R.id.editPhone1);
                e.setText(clientRecord.phone1);
            }

            // временные отрезки
            EditText editTextMon = findViewById(R.id.edMon);
            EditText editTextTue = findViewById(R.id.edTue);
            EditText editTextWed = findViewById(R.id.edWed);
            EditText editTextThr = findViewById(R.id.edThr);
            EditText editTextFri = findViewById(R.id.edFri);
            EditText editTextSat = findViewById(R.id.edSat);
            EditText editTextSun = findViewById(R.id.edSun);

            // Time masks (mode 1) are attached only when editing an existing client. The date
            // masks below (mode 0) are attached in both cases.
            new DateTimeMaskWatcher(editTextMon, 1);
            new DateTimeMaskWatcher(editTextTue, 1);
            new DateTimeMaskWatcher(editTextWed, 1);
            new DateTimeMaskWatcher(editTextThr, 1);
            new DateTimeMaskWatcher(editTextFri, 1);
            new DateTimeMaskWatcher(editTextSat, 1);
            new DateTimeMaskWatcher(editTextSun, 1);

            // mon
            if (clientRecord.timeMon != null && clientRecord.timeMon.length() > 0) {
                editTextMon.setText(clientRecord.timeMon);
            }
            // tue
            if (clientRecord.timeTue != null && clientRecord.timeTue.length() > 0) {
                editTextTue.setText(clientRecord.timeTue);
            }
            // wed
            if (clientRecord.timeWed != null && clientRecord.timeWed.length() > 0) {
                editTextWed.setText(clientRecord.timeWed);
            }
            // thr
            if (clientRecord.timeThr != null && clientRecord.timeThr.length() > 0) {
                editTextThr.setText(clientRecord.timeThr);
            }
            // fri
            if (clientRecord.timeFri != null && clientRecord.timeFri.length() > 0) {
                editTextFri.setText(clientRecord.timeFri);
            }
            // sat
            if (clientRecord.timeSat != null && clientRecord.timeSat.length() > 0) {
                editTextSat.setText(clientRecord.timeSat);
            }
            // sun
            if (clientRecord.timeSun != null && clientRecord.timeSun.length() > 0) {
                editTextSun.setText(clientRecord.timeSun);
            }

            // address
            String address = clientRecord.address;
            if (address != null && address.length() > 0) {
                EditText e = findViewById(R.id.editAddr);
                e.setText(clientRecord.address);
            }
            // notes
            String notes = clientRecord.notes;
            if (notes != null && notes.length() > 0) {
                EditText e = findViewById(R.id.editNotes);
                e.setText(clientRecord.notes);
            }
            // stop date
            String stopDate = clientRecord.stopEndDate;
            if (stopDate != null && stopDate.length() > 0) {
                // поле не отображается
            }
            // extra date
            String extraDate = clientRecord.stopNotes;
            if (extraDate != null && extraDate.length() > 0) {
                // поле не отображается
            }

            // контакт
            if (clientRecord.needContact != 0) {
                CheckBox cb = findViewById(R.id.checkBoxContact);
                cb.setChecked(true);
            }

            TextView title = findViewById(R.id.textTitle);
            title.setText("Редактирование записи");
            Button btnDelete = findViewById(R.id.btnDelete);
            btnDelete.setVisibility(View.VISIBLE);
            CheckBox cbHidden = findViewById(R.id.checkBoxHidden);
            cbHidden.setVisibility(View.VISIBLE);

            // Restores the same disabled Delete and Save state that onClickBtnHidden sets.
            if (clientRecord.hidden == 1) {
                cbHidden.setChecked(true);
                btnDelete.setEnabled(false);

                Button btnSave = findViewById(R.id.btnSave);
                btnSave.setEnabled(false);
            }
        }

        EditText editBirthDate = findViewById(R.id.editBirth1);
        new DateTimeMaskWatcher(editBirthDate, 0);

        EditText editCertDate = findViewById(R.id.editSpravka);
        new DateTimeMaskWatcher(editCertDate, 0);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export_btn, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Guarded because an exception during onCreate could leave dbHelper unset.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_export) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Request code 1 is the one onRequestPermissionsResult checks before exporting.
        requestPermissions(new String[]{"android.permission.WRITE_CONTACTS", "android.permission.WRITE_CONTACTS"}, 1);
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        // Only the first result is checked. An empty result array counts as denied.
        if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
            return;
        }
        // The display name is "Family First", or whichever of the two is non-empty.
        EditText clientLastName = findViewById(R.id.editFamily);
        EditText firstName = findViewById(R.id.editFName);
        String contactName = clientLastName.getText().toString();
        String firstNameText = firstName.getText().toString();
        if (firstNameText.length() > 0) {
            if (contactName.length() > 0) {
                contactName = contactName + " " + firstNameText;
            } else {
                contactName = firstNameText;
            }
        }

        EditText editPhone1 = findViewById(R.id.editPhone1);
        String phone = editPhone1.getText().toString();
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        String noAccount = null;
        // Creates the raw contact with a null account type and name; the rows below link to it
        // through back-reference index 0 for raw_contact_id.
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", noAccount).withValue("account_name", noAccount).build());
        if (contactName != null) {
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", contactName).build());
        }
        if (phone.length() > 0) {
            // The phone row uses data2 = 2, the Phone.TYPE_MOBILE type. It is added only for a
            // non-empty number.
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", phone).withValue("data2", 2).build());
        }
        try {
            // All inserts go to the contacts provider in one batch call. Any exception is shown in
            // a toast with its message.
            getContentResolver().applyBatch("com.android.contacts", contentProviderOperations);
            Toast.makeText(getApplicationContext(), "Экспорт в Контакты завершен!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
