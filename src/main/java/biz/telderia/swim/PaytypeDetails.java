/*
 * Edits one payment-type record, or creates one when the intent carries no positive keyItemID. A
 * single AppDatabase stays open for the activity's life and is closed in onDestroy. Loading fills
 * the form and reveals the delete button. Saving checks the name and session count, logs event 1
 * (new) or 2 (changed) with the current user id, and writes through savePayType. Deleting logs
 * event 3 and only flags the row as deleted.
 */
package biz.telderia.swim;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.PaytypeData;

public class PaytypeDetails extends BaseActivity {

  /**
   * 0 means a new record; only a positive id loads existing data.
   */
  public int itemId;
  public AppDatabase database;

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_paytype_details);
setupToolbar((Toolbar)findViewById(R.id.toolbar));
    database = new AppDatabase(this);
    Bundle extras = getIntent().getExtras();
    itemId = 0;
    if (extras != null) {
      itemId = extras.getInt("keyItemID");
    }
    if (itemId > 0) {
      PaytypeData item = database.getPayType(itemId);
			if (item.name != null) {
				EditText editName = (EditText)findViewById(R.id.editName);
				editName.setText(item.name);
			}

			if (item.sum != null) {
				EditText editSum = (EditText)findViewById(R.id.editSum);
				editSum.setText(item.sum);
			}

			if (item.notes != null) {
				EditText editNotes = (EditText)findViewById(R.id.editNotes);
				editNotes.setText(item.notes);
			}

			EditText editCntSessions = (EditText)findViewById(R.id.editCntSessions);
			// The count is an int, so it is always shown, as "0" when unset.
			editCntSessions.setText(String.valueOf(item.cntSessions));


      TextView textTitle = (TextView)findViewById(R.id.textTitle);
      textTitle.setText("Редактирование записи");
      // Появится кнопка Удалить
      Button button = (Button)findViewById(R.id.btnDelete);
      button.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onDestroy()
  {
    // Closed after super.onDestroy(); the button handlers check for null before using it.
    super.onDestroy();
    if (database != null) {
      database.close();
    }
  }

  @SuppressWarnings("UnusedParameters")
  public void onClickBtnDelete(View v)
  {
    if (database == null) {
      return;
    }
    // A new, unsaved record has nothing to delete.
    if (itemId <= 0) {
      return;
    }
    // The record is read before it is flagged so its name and sum can go into the log text.
    PaytypeData item = database.getPayType(itemId);
    MyApplication application = (MyApplication) getApplication();
    String event_text;

    event_text = "Типа Платежа удален " + item.name + " " + item.sum;
    database.logEvent(3, application.userId, 0, 0, event_text);

    // Помечаем тип платежа удалённым
    database.execute("UPDATE PAY_TYPE SET deleted=1, changeVer=1 WHERE typeID=" + itemId);

    finish();
  }

  @SuppressWarnings("UnusedParameters")
  public void onClickBtnSave(View v)
  {
    if (database == null) {
      return;
    }
    EditText editName = (EditText)findViewById(R.id.editName);
    if (editName == null) {
      return;
    }
    EditText editSum = (EditText)findViewById(R.id.editSum);
    if (editSum == null) {
      return;
    }

		EditText editNotes = (EditText)findViewById(R.id.editNotes);
		if (editNotes == null) {
			return;
		}

		EditText editCntSessions = (EditText)findViewById(R.id.editCntSessions);
		if (editCntSessions == null) {
			return;
		}

		String text = editName.getText().toString();
    // An empty name saves nothing and moves focus to the name field.
    if (text.length() == 0) {
      editName.requestFocus();
      return;
    }
    // Проверять на повтор не будем.
    PaytypeData item = new PaytypeData();
    item.name = text;
    // Sum is stored as text and defaults to "0" when the field is empty.
    item.sum = "0";

		text = editSum.getText().toString();
		if (text.length() > 0) {
			item.sum = text;
		}

		text = editNotes.getText().toString();
		if (text.length() > 0) {
			item.notes = text;
		}

		text = editCntSessions.getText().toString().trim();
		if (text.length() > 0) {
			// Non-numeric or overflowing text such as "99999999999" saves nothing and leaves
			// the screen open with focus on the session count field.
			try {
				item.cntSessions = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				editCntSessions.requestFocus();
				return;
			}
		}

    // Every save sets allowTransfer to 1, whatever the stored record held.
    item.allowTransfer = 1;

    MyApplication application = (MyApplication) getApplication();
    String event_text = "";
		int event;
		// Only id 0 counts as new; any other id is logged as a change.
		if (itemId == 0) {
			event_text = "Типа Платежа Новый " + item.name + " " + item.sum;
			event = 1;
			database.logEvent(event, application.userId, 0, 0, event_text);
		}
		else {
			event_text = "Типа Платежа Изменен " + item.name + " " + item.sum;
			event = 2;
			database.logEvent(event, application.userId, 0, 0, event_text);
		}

		// The same itemId is passed, 0 for a new record, and the screen closes right after.
		database.savePayType(itemId, item, 1);
    finish();
  }

}
