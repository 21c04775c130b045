/*
 * Lists payments for a chosen date period, or, when opened for one client in selection mode, that
 * client's history with no period. The period lives in two Calendars that start from
 * MyApplication.periodBegin/End or from the last seven days. Date pickers edit them while keeping
 * begin no later than end, and every reload writes them back. reloadPayments queries ids and a
 * total, builds rows with client surnames, switches between the list and the empty view, and
 * installs a static click listener. New entries pass through PaymentOptions (request 31) to choose
 * payment or refund, and disabling the RecyclerView blocks a second PaymentDetails launch until
 * onResume.
 */
package biz.telderia.swim;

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

import app.adapter.PaymentListAdapter;
import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.ItemPayment;

public class PaymentListActivity extends BaseActivity {

	/**
	 * 0 means payments of all clients; a non-zero value restricts queries and is passed on to new
	 * payments.
	 */
	public int clientId = 0;
	public ArrayList<ItemPayment> payments;
	/**
	 * Non-zero together with clientId switches to selection mode; the value 1 also shows the OK
	 * menu item.
	 */
	public int modeSelect = 0;
	public final Calendar date_beg = Calendar.getInstance();
	public final Calendar date_end = Calendar.getInstance();
	/**
	 * Used both for button labels and, in reloadPayments, to drop the time of day by formatting
	 * and parsing back.
	 */
	public SimpleDateFormat dateFormatter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_list);
		setupToolbar((Toolbar)findViewById(R.id.toolbar));

		dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
		// Set before anything else, so the caller receives RESULT_OK with no data however this
		// screen is closed.
		setResult(android.app.Activity.RESULT_OK, null);

		// Прочитать параметр из запросившей Activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 for an absent key, which leaves list mode and all clients.
			modeSelect = extras.getInt("keyModeSelect");
			clientId = extras.getInt("keyClientID");
			if (clientId != 0) {
				AppDatabase database = new AppDatabase(this);
				// Название активити
				setTitle("Платежи: " + database.getClient(clientId).family);
				database.close();
			}
		}
		// Границы периода. Если были сохранены в Application, то берем оттуда.
		MyApplication application = (MyApplication) getApplication();
		// If either bound is 0, both are reset rather than combining a stored bound with a
		// default.
		if ((application.periodBegin == 0) || (application.periodEnd == 0)) {
			// Границы не заданы. Задаем границы: последние 7 дней
			Date now = new Date();
			date_beg.setTime(now);
			date_end.setTime(now);
			// Both bounds keep the current time of day; reloadPayments later moves them to
			// midnight.
			date_beg.add(Calendar.DAY_OF_MONTH, -7);
		}
		else {
			// Границы были присвоены при прошлом выборе
			date_beg.setTimeInMillis(application.periodBegin);
			date_end.setTimeInMillis(application.periodEnd);
		}
		Button btnDateBeg = (Button) findViewById(R.id.btnDateBeg);
		Button btnDateEnd = (Button) findViewById(R.id.btnDateEnd);
		TextView textSum = (TextView) findViewById(R.id.textSum);
		// Если открыта история платежей плательщика с последующим выбором платежа (modeSelect),
		// Выбор периода невозможен
		boolean modeFilter = true;
		// Selection mode hides the period controls and total, and no date listeners are attached.
		if ((clientId != 0) && (modeSelect != 0)) {
			// История платежей плательщика с последующим выбором платежа
			// Выбор периода невозможен. Поэтому скрываем кнопки и сумму.
			btnDateBeg.setVisibility(View.INVISIBLE);
			btnDateEnd.setVisibility(View.INVISIBLE);
			textSum.setVisibility(View.INVISIBLE);
			modeFilter = false;
		}
		if (modeFilter) {
			final DatePickerDialog.OnDateSetListener date_beg_d = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date_beg.set(Calendar.YEAR, year);
					date_beg.set(Calendar.MONTH, monthOfYear);
					date_beg.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					long date_beg_msec = date_beg.getTimeInMillis();
					long date_end_msec = date_end.getTimeInMillis();
					// If the new begin falls after the end, the end is moved up to it. For
					// example, begin set to the 10th while end is the 5th makes both the 10th.
					if (date_beg_msec > date_end_msec) {
						date_end.setTimeInMillis(date_beg_msec);
					}
					updateDateButtons();
					reloadPayments();
				}
			};
			final DatePickerDialog.OnDateSetListener date_end_d = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date_end.set(Calendar.YEAR, year);
					date_end.set(Calendar.MONTH, monthOfYear);
					date_end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					long date_beg_msec = date_beg.getTimeInMillis();
					long date_end_msec = date_end.getTimeInMillis();
					// Mirrors the begin handler: an end earlier than begin pulls begin back to it.
					if (date_beg_msec > date_end_msec) {
						date_beg.setTimeInMillis(date_end_msec);
					}
					updateDateButtons();
					reloadPayments();
				}
			};
			btnDateBeg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens at the current begin date; DatePicker and Calendar both
					// count months from 0, so no conversion is needed.
					new DatePickerDialog(PaymentListActivity.this, date_beg_d, date_beg.get(Calendar.YEAR), date_beg.get(Calendar.MONTH), date_beg.get(Calendar.DAY_OF_MONTH)).show();
				}
			});
			btnDateEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DatePickerDialog(PaymentListActivity.this, date_end_d, date_end.get(Calendar.YEAR), date_end.get(Calendar.MONTH), date_end.get(Calendar.DAY_OF_MONTH)).show();
				}
			});
			// Labels are filled only in filter mode; in selection mode the hidden buttons keep
			// their layout text.
			updateDateButtons();
		}
	}

	// Обработчик нажатия кнопок Дата от и Дата до
	@SuppressWarnings("UnusedParameters")
	public void onPressDateBeg(View view) {

	}
	@SuppressWarnings("UnusedParameters")
	public void onPressDateEnd(View view) {

	}

	// Обновляем названия кнопок Дата от и Дата до
	public final void updateDateButtons() {
		Button btnDateBeg = (Button) findViewById(R.id.btnDateBeg);
		btnDateBeg.setText("c "  + dateFormatter.format(date_beg.getTime()));
		Button btnDateEnd = (Button) findViewById(R.id.btnDateEnd);
		btnDateEnd.setText("по " + dateFormatter.format(date_end.getTime()));
	}

	// Если modeSelect = 1, то показываем кнопку OK
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (modeSelect == 1) {
			// The OK item appears only when modeSelect is exactly 1.
			getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_ok) {
			// Closes with the RESULT_OK set in onCreate.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Создание нового Платежа.

	@SuppressWarnings("UnusedParameters")
	public void onPressNewButton(View view)
	{
		MyApplication application = (MyApplication) getApplication();
		// Only a value of 0 blocks new payments; the initial -1 does not.
		if (application.licenseState == 0) {
			Toast toast = Toast.makeText(PaymentListActivity.this, "Пожалуйста, оплатите Лицензию на пользование программой.", Toast.LENGTH_LONG);
			toast.show();
		}
		else {
			// In list mode the user first picks payment or refund; in selection mode a plain new
			// payment opens at once.
			if (modeSelect == 0) {
				Intent intent = new Intent(this, PaymentOptions.class);
				startActivityForResult(intent, 31);
			} else {
				openPaymentDetails(-1);
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		View view = findViewById(R.id.recyclerView);
		// Re-enables the list that openPaymentDetails disabled, so returning from PaymentDetails
		// allows another launch.
		if (!view.isEnabled()) {
			view.setEnabled(true);
		}
		reloadPayments();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 31) {
			// 0 and 1 come from the two PaymentOptions buttons. RESULT_OK (-1), which
			// PaymentOptions sets on create and on its OK item, matches neither, so nothing opens.
			if (resultCode == 0) {
				// Новый платёж
				int result = -1;
				openPaymentDetails(result);
			}
			else
			if (resultCode == 1) {
				// Новый возврат
				int result = -2;
				openPaymentDetails(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void reloadPayments() {
		// Выборка указанного периода
		Date d_beg = date_beg.getTime();
		Date d_end = date_end.getTime();
		String date_beg, date_end;
		// Formatting to dd.MM.yyyy and parsing back gives local midnight of each day. For example,
		// a begin at 14:35 becomes 00:00 of the same day. A parse failure leaves both bounds at 0.
		date_beg = dateFormatter.format(d_beg);
		date_end = dateFormatter.format(d_end);
		long date_beg_millisec = 0;
		long date_end_millisec = 0;
		try {
			Date date = dateFormatter.parse(date_beg);
			date_beg_millisec = date.getTime();
			date = dateFormatter.parse(date_end);
			date_end_millisec = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		MyApplication application = (MyApplication) getApplication();
		// Saved before the selection-mode override, so the remembered period survives a visit to
		// one client's history.
		application.periodBegin = date_beg_millisec;
		application.periodEnd = date_end_millisec;
		Boolean allDeleted = false;

		// clientId = 0, если история платежей всех плательщиков. Нужен выбор периода
		// clientId != 0, если История платежей плательщика с последующим выбором платежа.
		// Выбор периода невозможен.

		if ((clientId != 0) && (modeSelect != 0)) {
			// История платежей плательщика с последующим выбором платежа
			// Выбор периода невозможен. Забыть про даты.
			date_beg_millisec = 0;
			date_end_millisec = 0;
			// In selection mode the stored dates are ignored and the query is asked to include
			// deleted payments as well.
			allDeleted = true;
		}
		AppDatabase database = new AppDatabase(this);
		ArrayList<Integer> payments_ID = database.listPaymentIds(clientId, date_beg_millisec, date_end_millisec, allDeleted);
		// The total uses the same client and bounds as the list, even in selection mode where it
		// is hidden.
		double sumpayments = database.sumPayments(clientId, date_beg_millisec, date_end_millisec, true, true);
		payments = new ArrayList<>();
		for (Integer id : payments_ID) {
			ItemPayment item;
			item = database.getPaymentSummary(id);
			// Rows with client id 0 get no surname lookup.
			if (item.getClientID().intValue() != 0) {
				// Поиск имени плательщика по ID
				item.setClientName(database.getClient(item.getClientID()).family);
			}
			payments.add(item);
		}
		RecyclerView recycler;
		if (payments.size() > 0) {
			recycler = (RecyclerView) findViewById(R.id.recyclerView);
			recycler.setVisibility(View.VISIBLE);
			findViewById(R.id.viewEmpty).setVisibility(View.INVISIBLE);
			// A new adapter is built on every reload, taking modeSelect so rows can behave
			// differently in selection mode.
			PaymentListAdapter adapter = new PaymentListAdapter(modeSelect, payments);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			recycler.setAdapter(adapter);
			recycler.setLayoutManager(layoutManager);
			// The static listener keeps a reference to this activity until onDestroy clears it.
			PaymentListAdapter.listener = new ItemClickListener(this);
		}
		else {
			recycler = (RecyclerView) findViewById(R.id.recyclerView);
			recycler.setVisibility(View.INVISIBLE);
			findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
		}
		TextView textSum = (TextView) findViewById(R.id.textSum);
		String text;
		// A zero total shows nothing. Otherwise the double is printed as is, so 1500 appears as
		// "Всего: 1500.0".
		if (sumpayments != 0) {
			text = "Всего: " + sumpayments;
		}
		else {
			text = "";
		}
		textSum.setText(text);
		database.close();
	}

  public final void openPaymentDetails(final int position)
  {
	  View view = findViewById(R.id.recyclerView);
	  // The disabled list acts as a one-shot latch against double taps until onResume re-enables
	  // it.
	  if (!view.isEnabled()) {
		  return;
	  }
	  view.setEnabled(false);
  	ItemPayment item;
    Intent intent = new Intent(this, PaymentDetails.class);
    Bundle bundle;
    // -1 (payment) and -2 (refund) travel as keyType. New entries carry the client id only when
    // one was given.
    if ((position == -1) || (position == -2)) {
      bundle = new Bundle();
      bundle.putInt("keyType", position);
      if (clientId != 0) {
        bundle.putInt("keyClientID", clientId);
      }
    }
    else {
      // Any other position must index payments, and the payment's id is passed as keyItemID.
      item = payments.get(position);
      bundle = new Bundle();
      bundle.putInt("keyItemID", item.getID());
    }
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onDestroy() {
    // Clears the static listener only if it still belongs to this instance, since a newer instance
    // may already have replaced it.
    if ((PaymentListAdapter.listener instanceof ItemClickListener)
        && (((ItemClickListener) PaymentListAdapter.listener).activity == this)) {
      PaymentListAdapter.listener = null;
    }
    super.onDestroy();
  }

  /**
   * Carries the owning activity so onDestroy can tell whose listener is installed.
   */
  public static final class ItemClickListener implements PaymentListAdapter.PaymentListener {
    public final PaymentListActivity activity;

    ItemClickListener(PaymentListActivity activity) {
      this.activity = activity;
    }
  }
}
