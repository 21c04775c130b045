/*
 * Edits one trainer salary sheet. It can create a new sheet or load an existing record by the id
 * in the launching intent, suggest a sum from the trainer's rates and lesson counts, and save or
 * mark the record deleted. onCreate reads keyItemID and keyPersonID, fills the form and creates
 * the date format that every handler parses and formats with. The employee is picked by launching
 * TrainerListActivity with request code 1, and its answer arrives in onActivityResult. The field
 * sum remembers the last computed or loaded total, so onClickBtnSave can tell whether the user
 * kept it. Each handler opens its own AppDatabase and closes it when done.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.base.BaseActivity;
import app.data.AppDatabase;
import app.data.DateTimeMaskWatcher;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.SalaryData;
import biz.telderia.swim.model.TrainerData;

public class SalaryDetails extends BaseActivity {
	/**
	 * Id of the salary record being edited, 0 for a new sheet; only values above 0 load a record
	 * and enable deletion.
	 */
	public int itemId;
	/**
	 * Trainer the sheet belongs to; 0 means none is chosen, and both counting and saving then stop
	 * with a toast.
	 */
	public int personId;
	/**
	 * Pattern dd.MM.yyyy, created in onCreate; every handler relies on it being set first.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * Last auto-computed or loaded total, compared with the typed sum on save to decide whether
	 * the breakdown text is kept.
	 */
	public double sum = 0.0;

	public SalaryDetails() {
		new Handler();
	}

	/**
	 * For request 1, the picked trainer's id is read from resultCode, not from the data intent. An
	 * id whose client type is 1 counts as no selection and becomes 0. The person field is only
	 * cleared and refilled when the selection actually changes. Other request codes go straight to
	 * the superclass.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {

			case 1:  // активность возвратила нам контакт

				AppDatabase database = new AppDatabase(this);
                int trainerID = resultCode;
		        if(database.getClientType(trainerID) == 1)
                    trainerID = 0;
				if(trainerID != this.personId) {
					this.personId = trainerID;
                    TextView textView = findViewById(R.id.editPerson);
                    textView.setText("");
                    if(this.personId != 0)
                        textView.setText(database.getTrainerFullName(this.personId));
				}

				database.close();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Suggests the pay for personId on the entered date and writes both the total and a readable
	 * breakdown. Example: fixed 1000, 4 individual lessons at 300, 10 group lessons at 100, and an
	 * individual bonus of 50 with threshold 3 give 1000 + 1200 + 1000 + 200 = 3400. The info text
	 * is then "1000.0 + [ин:4*300.0] + [гр:10*100.0] + [бонус ин:4*50.0]". A group bonus with
	 * threshold 12 would not apply, since 10 < 12.
	 */
	public void onClickBtnCountSum(View view){
	    if(personId == 0) {
            Toast.makeText(this, "Укажите Сотрудника", Toast.LENGTH_LONG).show();
            return;
        }

        MyApplication app = (MyApplication)getApplication();
        String dateStr = ((EditText) findViewById(R.id.editDate)).getText().toString().trim();
        if (!app.isValidDate(dateStr)) {
            Toast.makeText(this, "Неверная Дата", Toast.LENGTH_LONG).show();
            return;
        }

        // An unparsable date leaves dateMs at 0, and the method then returns without touching the
        // form.
        long dateMs = 0L;
        try {
            dateMs = dateFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateMs == 0)
            return;

        AppDatabase db = new AppDatabase(this);


	    double calcSum = 0.0;
        String calcInfo = "";
	    TrainerData rec = db.getTrainer(personId);
	    double fixedSalary, individualRate, groupRate, individualBonus, groupBonus;
	    int individualBonusThreshold, groupBonusThreshold;
	    fixedSalary = rec.salaryVal;
	    individualRate = rec.salaryPersonal;
	    groupRate = rec.salaryGroup;
	    individualBonusThreshold = rec.bonusCntPersonal;
	    groupBonusThreshold = rec.bonusCntGroup;
	    individualBonus = rec.bonusPersonal;
	    groupBonus = rec.bonusGroup;

	    int individualCount, groupCount;
	    // The false flag yields the counts priced at the normal rates; the same queries with true,
	    // further down, give the counts priced as missed lessons.
	    individualCount = db.countIndividualLessons(personId, dateMs, false);
	    groupCount = db.countGroupLessonsByTrainer(personId, dateMs, false);

	    // The fixed part starts the total; a zero or negative value adds nothing and leaves the
	    // breakdown empty.
	    if(fixedSalary > 0.0) {
	        calcSum = fixedSalary;
	        calcInfo = Double.toString(fixedSalary);
        }

	    if((individualCount > 0) && (individualRate > 0.0)) {
	        calcSum += individualCount * individualRate;
	        // " + " is only inserted between parts, so the breakdown never starts with a
	        // separator.
	        if(calcInfo.length() > 0)
	            calcInfo += " + ";
	        calcInfo += "[ин:" + Integer.toString(individualCount) + "*" + Double.toString(individualRate) + "]";
        }

        if((groupCount > 0) && (groupRate > 0.0)) {
            calcSum += groupCount * groupRate;
            if(calcInfo.length() > 0)
                calcInfo += " + ";
            calcInfo += "[гр:" + Integer.toString(groupCount) + "*" + Double.toString(groupRate) + "]";
        }

        // Once the count reaches the threshold, the bonus is paid on every lesson, not only on
        // those above it: 4 lessons, threshold 3, bonus 50 gives 200, not 50.
        if((individualCount > 0) && (individualBonus > 0.0) && (individualCount >= individualBonusThreshold)) {
            calcSum += individualCount * individualBonus;
            if(calcInfo.length() > 0)
                calcInfo += " + ";
            calcInfo += "[бонус ин:" + Integer.toString(individualCount) + "*" + Double.toString(individualBonus) + "]";
        }

        if((groupCount > 0) && (groupBonus > 0.0) && (groupCount >= groupBonusThreshold)) {
            calcSum += groupCount * groupBonus;
            if(calcInfo.length() > 0)
                calcInfo += " + ";
            calcInfo += "[бонус гр:" + Integer.toString(groupCount) + "*" + Double.toString(groupBonus) + "]";
        }

        // Missed-lesson prices come from app preferences as text; null, empty or unparsable values
        // leave the price at 0.0.
        String priceMissedIndividualStr = app.getPref("keyPriceMissedPersonal");
	    String priceMissedGroupStr = app.getPref("keyPriceMissedGroup");
	    double priceMissedIndividual = 0.0;
	    double priceMissedGroup = 0.0;
	    if (priceMissedIndividualStr != null && priceMissedIndividualStr.length() > 0)
	        try {
                priceMissedIndividual = Double.parseDouble(priceMissedIndividualStr);
            } catch (NumberFormatException ignore) {}
        if (priceMissedGroupStr != null && priceMissedGroupStr.length() > 0)
            try {
                priceMissedGroup = Double.parseDouble(priceMissedGroupStr);
            } catch (NumberFormatException ignore) {}

	    int missedLessonsIndividual = db.countIndividualLessons(personId, dateMs, true);
	    int missedLessonsGroup = db.countGroupLessonsByTrainer(personId, dateMs, true);

	    // Because && binds tighter than ||, the warning fires when either kind has missed lessons
	    // at a zero price. Those lessons are then left out of the total rather than stopping the
	    // calculation.
	    if(missedLessonsIndividual > 0 && priceMissedIndividual == 0.0 || missedLessonsGroup > 0 && priceMissedGroup == 0.0)
	        Toast.makeText(this, "Укажите стоимость Пропущенных Занятий в Настройках!", Toast.LENGTH_LONG).show();

	    if(missedLessonsIndividual > 0 && priceMissedIndividual > 0.0) {
	        calcSum += missedLessonsIndividual * priceMissedIndividual;
	        if(calcInfo.length() > 0)
	            calcInfo += " + ";
	        calcInfo += "[проп.ин: " + Integer.toString(missedLessonsIndividual) + "*" + Double.toString(priceMissedIndividual) + "]";
        }

	    if(missedLessonsGroup > 0 && priceMissedGroup > 0.0) {
	        calcSum += missedLessonsGroup * priceMissedGroup;
	        if(calcInfo.length() > 0)
	            calcInfo += " + ";
	        calcInfo += "[проп.гр: " + Integer.toString(missedLessonsGroup) + "*" + Double.toString(priceMissedGroup) + "]";
        }

	    // The value is stored before it is shown, so saving without editing the sum keeps the
	    // breakdown.
	    sum = calcSum;

        ((EditText) findViewById(R.id.editSum)).setText(Double.toString(calcSum));
        ((EditText) findViewById(R.id.editInfo)).setText(calcInfo);

	    db.close();
    }

	/**
	 * Does nothing for a sheet that was never saved. Otherwise it reads the record's sum and date
	 * only to log event code 3, then sets deleted=1 and changeVer=1 instead of removing the row,
	 * and closes the screen.
	 */
	@SuppressWarnings("ConstantConditions")
	public void onClickBtnDelete(View v) {
		if (itemId <= 0)
			return;
		
		AppDatabase database = new AppDatabase(this);
		
		String dateStr = "";
		String personName = "";
        double logSum = 0.0;
		if (itemId != 0) {
            ItemPayment item = database.getSalaryBrief(itemId);
            String sumValue = item.getSum();
            // A sum that does not parse is logged as 0.0 rather than aborting the deletion.
            try {
                logSum = Double.parseDouble(sumValue);
            } catch (NumberFormatException ignore) {}
            long dateText = (long) item.getDatePay();
            Date date1 = new Date();
            date1.setTime(dateText);
            dateStr = dateFormat.format(date1);
        }
		if (personId != 0)
            personName = database.getTrainerFullName(personId);

        MyApplication app = (MyApplication)getApplication();
        String eventInfo = "Удаление Ведомости " + dateStr + " " + personName;
        database.logEvent(3, app.userId, logSum, itemId, eventInfo);

		database.execute("UPDATE TRAINER_SALARY SET deleted=1, changeVer=1 WHERE salaryID=" + itemId);

		database.close();

        finish();
	}

	/**
	 * Saves only when a trainer is chosen, the date is valid and the sum parses to more than 0. An
	 * empty or non-numeric sum becomes 0.0 and is refused the same way. Each early return closes
	 * the database that was already opened.
	 */
	public void onClickBtnSave(View v){
		double manualSum;
		
		if(personId == 0) {
			Toast.makeText(this, "Укажите Сотрудника", Toast.LENGTH_LONG).show();
			return;
        }
		
		AppDatabase db = new AppDatabase(this);

        SalaryData r = new SalaryData();
		MyApplication app = (MyApplication)getApplication();
		r.userID = app.userId;
		r.personID = personId;
		
		String dateStr = ((EditText)findViewById(R.id.editDate)).getText().toString().trim();
		if (!app.isValidDate(dateStr)) {
            Toast.makeText(this, "Неверная Дата", Toast.LENGTH_LONG).show();
            db.close();
            return;
        }
		
		
		String valueStr = ((EditText)findViewById(R.id.editSum)).getText().toString().trim();
        
        manualSum = 0.0;
        if (valueStr != null && valueStr.length() > 0)
            try {
                manualSum = Double.parseDouble(valueStr);
            } catch (NumberFormatException ignore) {}
		if (manualSum <= 0.0) {
			Toast.makeText(this, "Укажите Сумму операции", Toast.LENGTH_LONG).show();
			db.close();
			return;
		}
		r.sum = manualSum;

		try {
		    r.date = dateFormat.parse(dateStr) .getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String infoStr = ((EditText)findViewById(R.id.editInfo)).getText().toString().trim();
		if (infoStr.length() > 0)
			infoStr = infoStr.replace('\'', '`');

		// чтобы снять авто подсчёт - изм сумму автоматич. суммы, напр подставить 0.001
		r.info = sum == manualSum? infoStr : "";

        String notesStr  = ((EditText)findViewById(R.id.editNotes)). getText().toString().trim();
        if (notesStr.length() > 0)
            r.notes = notesStr;

		String eventInfo = "Ведомость " + dateStr + " " + db.getTrainerFullName(personId);
		// Event code 1 is logged for a new sheet (itemId 0) and 2 for an edit; the event is
		// written before the record itself is saved.
		db.logEvent(itemId==0? 1 : 2, app.userId, manualSum, itemId, eventInfo);
        db.saveTrainerSalary(itemId, r,1);

		db.close();
        finish();
	}

	/**
	 * Disabling framePayment stops a second tap from opening the picker twice; onResume enables it
	 * again. keyModeSelect 1 opens the trainer list for picking, and request code 1 routes its
	 * answer to onActivityResult.
	 */
	public void onClickPerson(View v){
	    View object = findViewById(R.id.framePayment);
		if(!object.isEnabled())
            return;
        object.setEnabled(false);

	    Intent intent = new Intent(this, TrainerListActivity.class);
        Bundle bun = new Bundle();
        bun.putInt("keyModeSelect", 1);
        intent.putExtras(bun);
        startActivityForResult(intent, 1);
    }

	/**
	 * For an existing record, personId is taken from the record and overrides any intent extra.
	 * The sum is shown and copied into the field sum only when it is above 0. The info field gets
	 * InputType.TYPE_NULL, so its stored breakdown cannot be typed over. A new sheet gets today's
	 * date instead.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_salary_details);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setToolbar(toolbar);
		
		// Must be set before the date fields below are formatted and before any click handler can
		// run.
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        AppDatabase db = new AppDatabase(this);

        itemId = 0;
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
			if(bun.containsKey("keyItemID"))
                itemId = bun.getInt("keyItemID");
			
			if(bun.containsKey("keyPersonID"))
                personId = bun.getInt("keyPersonID");
        }

        String dateStr;
        EditText editSum = findViewById(R.id.editSum);
		if (itemId > 0) {
            Button btnDelete = findViewById(R.id.btnDelete);
            btnDelete.setVisibility(View.VISIBLE);

            SalaryData rec = db.getTrainerSalary(itemId);
            personId = rec.personID;

            if(rec.sum > 0.0) {
                editSum.setText(Double.toString(rec.sum));
                this.sum = rec.sum;
            }

            if(rec.date != 0) {
                TextView editDate = findViewById(R.id.editDate);
                Date date = new Date();
                date.setTime(rec.date);
                dateStr = dateFormat.format(date);
                editDate.setText(dateStr);
            }

            TextView editInfo = findViewById(R.id.editInfo);
            if(rec.info != null)
                editInfo.setText(rec.info);
            editInfo.setInputType(InputType.TYPE_NULL);

            TextView editNotes = findViewById(R.id.editNotes);
            if(rec.notes != null)
                editNotes.setText(rec.notes);
        } else {
            TextView editDate = findViewById(R.id.editDate);
            Date date = new Date();
            dateStr = dateFormat.format(date);
            editDate.setText(dateStr);
        }
		if(personId != 0)
		    ((EditText) findViewById(R.id.editPerson)).setText(db.getTrainerFullName(personId));
		
		EditText editDate = findViewById(R.id.editDate);
        new DateTimeMaskWatcher(editDate, 0);

	    db.close();
	}

	/**
	 * Re-enables framePayment, which onClickPerson disabled before launching the picker, so the
	 * person can be chosen again after returning.
	 */
	@Override
	public final void onResume() {
		super.onResume();

        View object = findViewById(R.id.framePayment);
		if (!object.isEnabled()) {
            //noinspection CheckResult
            object.setEnabled(true);
		}
	}
}
