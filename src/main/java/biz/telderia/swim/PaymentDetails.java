/*
 * Android screen for creating, editing and deleting one client payment or one refund in the local
 * database, with two panels (scrollPayment and scrollRefund) that mode switches between. onCreate
 * reads the extras keyItemID, keyClientID and keyType, loads a saved record when itemId is above
 * 0, and freezes editing when linked lessons are marked done or the payment's done flag is set.
 * Pickers are started for a result with request codes 1 (pay type), 2 (payment to refund), 3
 * (client) and 4 (lessons), and onActivityResult dispatches on that code, reading the chosen id or
 * list index from the result code. Each picker handler disables both panels before it launches,
 * and onResume enables them again. Save, delete and add-refund each open an AppDatabase, validate,
 * write the record and a log event, then finish the screen.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.data.AppDatabase;
import app.data.DateTimeMaskWatcher;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.PaytypeData;

public class PaymentDetails extends AppCompatActivity {

	/**
	 * Used only to post a DelayedClearTask 200 ms after the pay type is reset to none.
	 */
	public final Handler handler = new Handler();  
	/**
	 * Pattern "dd.MM.yyyy", set in onCreate; it formats today's date and stored datePay values,
	 * and parses lesson dates in onClickBtnSave.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * Id of the record being edited; 0 means a new record, and getInt gives 0 when keyItemID is
	 * absent.
	 */
	public int itemId;
	/**
	 * Set only by onClickBtnPayment and onClickBtnRefund; save and delete read it to decide which
	 * panel's fields and rules apply.
	 */
	public int mode;  // 0-Оплата 1-Возврат
	
	/**
	 * Chosen pay type id, 0 when none; saved as typeID for payments, while refunds always save
	 * typeID -1 instead.
	 */
	public int paytypeId;
	/**
	 * 0 means no client; onClickBtnSave refuses to save and onClickBtnAddRefund and
	 * onClickSetPayment return without action.
	 */
	public int clientId;
	
	/**
	 * When false, onClickClient returns at once, so the client passed by the caller cannot be
	 * changed.
	 */
	public boolean clientSelectable;
	/**
	 * Parallel to the menu list built in onClickSetPayment: the index SimpleList returns as its
	 * result code is mapped back to a payment id through this list. It stays null until
	 * onClickSetPayment has run.
	 */
	public ArrayList<Integer> paymentIds;
    /**
     * 0 means no payment chosen yet; onClickBtnSave rejects a refund while it is 0.
     */
    public int refundId;  // ID Оплаты для возврата 
    
	/**
	 * Entries built in onCreate may carry a fourth part, "++" or "--", for lessons whose done
	 * value is 1 or 2; updateLessonsField shows it right after the name.
	 */
	public ArrayList<String> lessons; // "дата|имя|кодТренера"
	
	/**
	 * Pickers return their choice in the result code rather than RESULT_OK: a pay type id for code
	 * 1, a list index for code 2, a client id for code 3, and for code 4 any nonzero value meaning
	 * the extras hold a lesson array.
	 */
	@Override
    public final void onActivityResult(int reqCode, int resCode, Intent i){
    	TextView tv;

    	// The type fields are rewritten only when the returned id differs from the current one, so
    	// picking the same type again keeps the chosen lessons.
    	if(reqCode == 1) {
    		tv = (EditText)findViewById(R.id.editType);
			// Вернулись из окна выбора типа оплаты
    		if (paytypeId != resCode) {
    			paytypeId = resCode;
    			
    			// A new pay type drops the chosen lessons, which are tied to the old session
    			// count, and the lessons field is redrawn empty.
    			lessons = new ArrayList<String>();
    			updateLessonsField();
    			
    			// For type 0 only the type name is cleared; the sum and session count fields keep
    			// whatever they held.
    			if(paytypeId == 0) {
    				tv.setText("");
    				handler.postDelayed(new DelayedClearTask(), 200);
    			} else {
    				// The database is opened and closed around this single lookup.
    				AppDatabase db = new AppDatabase(this);
    				PaytypeData pt = db.getPayType(paytypeId);
    				db.close();
    			
    				// Keyboard entry is off, so the value comes only from the list.
    				tv.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры
    				tv.setText(pt.name);
    				tv = (EditText)findViewById(R.id.editSum);
    				// The type's sum and session count are copied in as defaults, replacing
    				// anything typed earlier.
    				tv.setText(pt.sum);
    				tv = (EditText)findViewById(R.id.editCntSessions);
    				tv.setText(String.valueOf(pt.cntSessions));
    			}
    			
    		}
    	}
		else if(reqCode == 2 && mode == 1) {
			// Вернулись из окна выбора Оплаты для вносимого Возврата
			if (paymentIds.size() > 0 && resCode >= 0 && paymentIds.size() > resCode) {
				// The guard above accepts only an index from 0 to size-1 and requires refund mode,
				// so an out-of-range result or a stale list leaves refundId unchanged.
				refundId = paymentIds.get(resCode);
				AppDatabase db = new AppDatabase(this);
				ItemPayment pi = db.getPaymentSummary(refundId);
				// Refunds already recorded against the chosen payment, with the current record's
				// id as the second argument; the sign is dropped so the remainder below always
				// subtracts it.
				double total_refund = db.sumReturnedAmount(refundId, itemId);
				if (total_refund < 0)
					total_refund = -total_refund;
				
				fillPaymentInfo(pi);
				// Float.parseFloat throws NumberFormatException if the stored sum text is not a
				// number.
				Float sum_pay = Float.parseFloat(pi.getSum());
				Float paid = db.sumPaidForPayment(refundId);
				db.close();
				tv = (EditText)findViewById(R.id.editSumRefund);

				// An amount the user already entered is kept; only an empty or unparsable field is
				// prefilled.
				String sumStr = ((EditText) tv).getText().toString();
				double sum;
				if (sumStr != null && sumStr.length() > 0) {
					try {
						sum = Double.parseDouble(sumStr);
					} catch (NumberFormatException e) {
						sum = 0;
					}
				} else
					sum = 0;

				if (sum == 0) {
					// Suggested refund is what is left of the payment: a sum of 1000 with 300 used
					// and 200 already refunded gives 500. A remainder of 0 or less leaves the
					// field as it was.
					sum = sum_pay - paid - total_refund; 
					if (sum > 0) 
						tv.setText(String.valueOf(sum));
				}
			}
		}
		else if (reqCode == 3) {
			// Новый клиент
			AppDatabase db = new AppDatabase(this);
			// The client picker returns the client id itself as the result code.
			int clid = resCode;
			// Клиент с типом 1 не выбирается
			int nClientType = db.getClientType(clid);
			// A client whose type is 1 cannot be chosen and is treated as no client; any other
			// type keeps the id.
			switch (nClientType) {
				case 1:
					clid = 0;
					break;		
			}
			
			// Both panels show the same client, so both name fields are cleared and, for a nonzero
			// id, refilled together.
			if (clid != clientId) {
				clientId = clid;
				EditText editClient = (EditText)findViewById(R.id.editClient);
				EditText editClientRefund = (EditText)findViewById(R.id.editClientRefund);
				editClient.setText("");
				editClientRefund.setText("");

				if (clientId != 0) {
					ItemClient client = db.getClientSummary(clientId);
					editClient.setText(client.getName());
					editClientRefund.setText(client.getName());
				}
			}
			db.close();
		}
		else if(reqCode == 4) {
			// Вернулись из окна выбора Занятий
			if (resCode != 0){
				lessons  = new ArrayList<String>(); 
				Bundle b = i.getExtras();
	    		
				if(b != null){
					String[] arrLessons = b.getStringArray("keyLessons");
	    		
					for(int j = 0; j < arrLessons.length; ++j)
      					lessons.add(arrLessons[j]);
				}
				updateLessonsField();
			}
		}
		
		// Passed on after handling so the base class still sees every result.
		super.onActivityResult(reqCode, resCode, i);
  	}	
	
	  /**
	   * Order matters here: the mode switch runs before any saved values are loaded, because
	   * switching copies date, sum and notes from one panel into the other and would overwrite
	   * them otherwise.
	   */
	  @Override
	 public final void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_payment_details);  
  
      Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(mToolbar);
      
      dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	  mode = 0; // по-умолчанию Оплата
	  paytypeId = 0;
	  
	  clientSelectable = true; // Если клиент не передан во вход, то можно выбирать в справочнике
		
	  lessons = new ArrayList<String>();
		
	  AppDatabase db = new AppDatabase(this);

      Bundle b = getIntent().getExtras();
      itemId = 0;
      	  
	  if(b != null){
		  // getInt returns 0 for a missing key, which keeps the screen in new-record mode.
		  itemId = b.getInt("keyItemID");

		  // containsKey separates "no client given" from a client id, and a given client makes the
		  // client field fixed.
		  if (b.containsKey("keyClientID")) {
			  clientId = b.getInt("keyClientID");
			  clientSelectable = false; 
		  }

		if (b.containsKey("keyType")) {
			int tp = b.getInt("keyType");
			// keyType -2 opens in refund mode; any other value keeps payment mode.
			if (tp == -2) 
				mode = 1;
		}
	  }

	  
	  if (mode == 0)
		  onClickBtnPayment(null);
	  else
		  onClickBtnRefund(null);
	  
	  // Delete buttons show only for a saved record.
	  if (itemId > 0) {
		  Button b1 = (Button)findViewById(R.id.btnDelete);
		  b1.setVisibility(Button.VISIBLE);

		  b1 = (Button)findViewById(R.id.btnDeleteRefund);
		  b1.setVisibility(Button.VISIBLE);

		  PaymentData myrec = db.getPayment(itemId);
		  // The stored client replaces any keyClientID passed in.
		  clientId = myrec.clientID;
		  
		  // A stored record with typeID -1 always opens as a refund, whatever keyType said.
		  if (myrec.typeID == -1) {
			  // Возврат
			  onClickBtnRefund(null);
			  // Refund fields are filled after onClickBtnRefund so its panel copy does not
			  // overwrite them.
			  TextView tv = (TextView)findViewById(R.id.editSumRefund);
			  String s = myrec.sum; 
			  if (s != null) 
				  tv.setText(s);

			  tv = (TextView)findViewById(R.id.editDateRefund);
			  s = myrec.date; 
			  if (s != null) 
				  tv.setText(s);

			  tv = (TextView)findViewById(R.id.editNotesRefund);
			  s = myrec.notes; 
			  if (s != null) 
				  tv.setText(s);

			  // A linked payment id restores refundId and shows that payment's date and info in
			  // the refund panel.
			  int prId = myrec.refundPayID;
			  if (prId != 0) {
				  refundId = prId;
				  ItemPayment pi = db.getPaymentSummary(refundId);
				  fillPaymentInfo(pi);
			  }
		  }
		  
		  else {
			  // Оплата
			  TextView tv = (TextView)findViewById(R.id.editSum);
			  String s = myrec.sum; 
			  if (s != null) 
				  tv.setText(s);
			  // A saved payment's sum cannot be retyped.
			  tv.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры
				
			  tv = (TextView)findViewById(R.id.editDate);
			  s = myrec.date; 
			  if (s != null) 
				  tv.setText(s);

			  tv = (TextView)findViewById(R.id.editType);
			  s = myrec.info; 
			  if (s != null) 
				  tv.setText(s);
			  // Kept so that picking the same type again in onActivityResult changes nothing.
			  paytypeId = myrec.typeID;
           	  tv.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры - только через справочник

				tv = (TextView)findViewById(R.id.editCntSessions);
				int cnt = myrec.cntSessions;
				tv.setText(String.valueOf(cnt));

	    		tv = (TextView)findViewById(R.id.editNotes);
			  s = myrec.notes; 
			  if (s != null) 
				  tv.setText(s);

			  // Блокируем редактирование
				 boolean remove_freeze_mode = false;
				 // Linked lessons are rebuilt into the "date|name|trainer" strings the lessons
				 // field and the lesson picker use.
				 ArrayList<Integer> lessonIds = db.listLessonsByPayment(itemId);
     	     	
			  if (lessonIds.size() > 0) {
				 Iterator<Integer> itLesson = lessonIds.iterator();
				 while(itLesson.hasNext()) {
					 Integer lessonId = itLesson.next();
	     	    		LessonData l = db.getLesson(lessonId);

					 // A lesson with an empty date or time is neither listed nor able to freeze
					 // the record.
					 if (l.date.length() > 0 && l.time.length() > 0) {
						 String ls = l.date + "|" + l.time + "|" + l.trainerID;
  					 
						 int cntL = l.done;
						 // done 1 appends "|++" and done 2 appends "|--": trainer 5 with done 1
						 // gives "D|T|5|++". Either value freezes the record.
						 if (cntL == 1) {
								 ls += "|++";
								 remove_freeze_mode = true;
						 }
						 else 
						 if (cntL == 2) {
								 ls += "|--";
								 remove_freeze_mode = true;
						 }
  					
						 lessons.add(ls);
            		 
					 }
				 }
				 updateLessonsField();
			  }

			  // The done flag freezes the record even when no linked lesson is done.
			  if (!remove_freeze_mode && db.getPayFlagDone(itemId) != 0) {
				  // Оплата зеленая - нельзя менять ничего
				  remove_freeze_mode = true;
			  }
			  
			  // Freezing disables save and delete on both panels; the fields themselves stay as
			  // set above.
			  if (remove_freeze_mode) {
					  Button btn = (Button)findViewById(R.id.btnSave);
					  btn.setEnabled(false);
	        	  
					  btn = (Button)findViewById(R.id.btnDelete);
					  btn.setEnabled(false);
		
					  btn = (Button)findViewById(R.id.btnSaveRefund);
					  btn.setEnabled(false);
	        	  
					  btn = (Button)findViewById(R.id.btnDeleteRefund);
					  btn.setEnabled(false);
			  }

			  // Checked on its own because the done flag also blocks adding a refund, which
			  // freezing alone does not do.
			  if (db.getPayFlagDone(itemId) != 0) {
				  // Оплата зеленая - значит нельзя добавить Возврат
				  Button btnAddRef = (Button)findViewById(R.id.btnAddRefund);
				  btnAddRef.setEnabled(false);
			  }
		  }

		  // Блокируем переключение между Оплатой и Возвратом
		  View btn = (Button)findViewById(R.id.btnPay);
		  // A saved record keeps its kind: the switch buttons stop responding to taps.
		  btn.setClickable(false);
		  
		  btn = (Button)findViewById(R.id.btnRefund);
		  btn.setClickable(false);
		  
	  } else {
		  // Берем по-умолчанию сегодняшнюю дату
        TextView tv = (TextView)findViewById(R.id.editDate);
       	TextView tvRefund = (TextView)findViewById(R.id.editDateRefund);
    	// A new record starts with today's date in both panels.
    	Date today = new Date();
        String datestr = dateFormat.format(today);
        tv.setText(datestr);
        tvRefund.setText(datestr);

	  }
	  
      TextView tvClient = (EditText)findViewById(R.id.editClient);
      EditText tvClientRefund = (EditText)findViewById(R.id.editClientRefund);

      if (clientId  != 0) {
    	  ItemClient cs = db.getClientSummary(clientId);
    	  tvClient.setText(cs.getName());
    	  tvClientRefund.setText(cs.getName());
    	  // In refund mode the refund panel's client field is disabled once a client is known.
    	  if (mode == 1) {
    		  tvClientRefund.setEnabled(false);
    	  }
      }

      EditText tvLessons = (EditText)findViewById(R.id.editLessons);

      tvClient.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры - только через справочник клиентов
      tvClientRefund.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры - только через справочник клиентов
      
      TextView tv  = (TextView)findViewById(R.id.editType);
      tv.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры - только через справочник

      tv  = (TextView)findViewById(R.id.editPaymentRefund);
      tv.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры - только через справочник
      
      EditText et = (EditText)findViewById(R.id.editDate);
      new DateTimeMaskWatcher(et,0);	
      et = (EditText)findViewById(R.id.editDateRefund);
      new DateTimeMaskWatcher(et,0);	
      et = (EditText)findViewById(R.id.editPaymentRefund);
      et.setInputType(InputType.TYPE_NULL);  // запрет на ввод с клавиатуры - только через справочник
      
      // The add-refund button is shown only for a saved payment.
      if (mode == 0 && itemId > 0) {
		  // Для сохраненной Оплаты показываем кнопку добавления Возврата
		  Button btnAddRef = (Button)findViewById(R.id.btnAddRefund);
		  btnAddRef.setVisibility(Button.VISIBLE);
      }
      
	  // The single connection opened at the start of onCreate is closed here, after all lookups.
	  db.close();
      
 }
	  
	  /**
	   * Picker handlers disable both panels before starting a child screen; enabling them again
	   * here when the screen returns lets a picker be opened once more.
	   */
	  @Override
	  public final void onResume()
	  {
	      super.onResume();

		  // Может быть так, что области заблокированы - разблокируем
		  View v = findViewById(R.id.scrollPayment);
		  if (!v.isEnabled())
			  v.setEnabled(true);
	      		  
		  v = findViewById(R.id.scrollRefund);
		  if (!v.isEnabled())
			  v.setEnabled(true);
	  }

      
    /**
     * Creates a refund for the saved payment at once, then reopens this screen on the new record.
     * Both a client and a saved payment are required.
     */
    public void onClickBtnAddRefund(View view) {
    	// Добавить к оплате - Возврат
    	
    	if(clientId == 0 || itemId == 0)
    		return;
    	
      	// Заполняем объект записи
      	PaymentData myrec = new PaymentData();
    	
      	// The user id is taken from the application object.
      	MyApplication glApp = (MyApplication)this.getApplication();
      	myrec.userID = glApp.userId;
		// Клиент

      	myrec.clientID = clientId;

      	// Тип оплаты (-1 возврат)
      	myrec.typeID = -1; 

		// Дата оплаты
      	myrec.date = dateFormat.format(new Date()); 

		// The refund points to this payment, the one on screen.
		myrec.refundPayID = itemId; // Оплата, к которой добавляем Возврат
		// Сумма

		AppDatabase db = new AppDatabase(this);
		ItemPayment pi = db.getPaymentSummary(itemId);

		// Unlike the picker path, the second argument here is 0, not the current record's id.
		double total_refund = db.sumReturnedAmount(itemId, 0);
		if (total_refund < 0)
			total_refund = -total_refund;

 		// Остаток по целевой Оплате
		Float sum_pay = Float.parseFloat(pi.getSum());
		Float paid = db.sumPaidForPayment(itemId);
		// Same remainder rule as the picker: 1000 - 300 - 200 = 500. For 0 or less, myrec.sum
		// keeps the PaymentData default.
		double sum = sum_pay - paid - total_refund;
		  if (sum > 0) 
			  myrec.sum = Double.toString(sum);

		// Авто-генерация ID
		int retID = db.savePayment(0, myrec, 1);
		
		// The payment's done flag is updated after the refund row is written.
		db.updatePayFlagDone(itemId);

      	ItemClient client = db.getClientSummary(clientId);
      	String log_note = "Возврат " + myrec.date + " " + client.getName();
      	// Event 1 with the amount made negative, as refund amounts are logged; a sum of 0 or less
      	// is logged unchanged.
      	db.logEvent(1, glApp.userId, sum > 0 ? -sum : sum, retID, log_note);

      	db.close();
		
		// Переоткрываем свежий
		Intent i = new Intent(this, PaymentDetails.class);
		Bundle b = new Bundle();
		// The new row has typeID -1, so onCreate opens it as a refund; finish then closes the
		// current screen.
		b.putInt("keyItemID", retID);
		i.putExtras(b);
		startActivity(i);
		
		finish();
    }

    /**
     * Deletion only marks the row deleted. A payment is refused while any refund points to it or
     * any linked lesson has a nonzero flag; otherwise its lessons lose their client. A refund is
     * logged with a negative sum, and its payment's flag is updated afterwards.
     */
    public void onClickBtnDelete(View view) {
    // Пометить на удаление
    	
    	if (itemId <= 0)
    		return;
    	
    	AppDatabase db = new AppDatabase(this);
    	
    	double sum;
    	String dateStr;
    	
    	if (mode == 0) {
   		// Попытка удаления Оплаты
    		
        	// Если по оплате есть возвраты - выходим с сообщением
   			int payID = itemId;
   			Boolean rezFlg = true;
        
   			ArrayList<Integer> retIDs = new ArrayList<Integer>();

   			// The query is built only from the int itemId and lists undeleted rows whose returnID
   			// is this payment.
   			String sql = "SELECT payID FROM OPLATA WHERE" +
   					" deleted=0" +
   					" AND returnID=" + payID;

   			SQLiteDatabase dbm = db.getReadableDatabase();
   			Cursor c = dbm.rawQuery(sql, null);
        	
   			try {
   				while(c.moveToNext())
   					retIDs.add(c.getInt(0)); // запоминаем "Возвраты"
   			}
   			finally {
   				c.close();
   			}
   			dbm.close();
   			
   			// One refund is enough to refuse; the database is closed before returning.
   			if (retIDs.size() > 0) {
   				// Удалять нельзя, есть хотя бы один Возврат
   				rezFlg = false;
   				Toast toast = Toast.makeText(this, 
   						"По Оплате проходят Возвраты, удаление невозможно", Toast.LENGTH_LONG);
   				toast.show();
   				db.close();
   				return;
   			}

   	    	// Занятия по Оплате
   			ArrayList<Integer> lessonIds = db.listLessonsByPayment(itemId);

   			// Проверяем, что по ней нет завершенных занятий
    		Iterator<Integer> itLesson = lessonIds.iterator();
    		// The scan stops at the first lesson with a nonzero flag.
    		while(itLesson.hasNext()) {
    		
    			if (db.getLessonFlag(itLesson.next()) != 0) {
    				// Есть завершенное Занятие - нельзя удалять
    				rezFlg = false;
    				break;
    			}
    		}
    		
   			if (!rezFlg) {
   				Toast toast = Toast.makeText(this, 
   						"По Оплате есть завершенные Занятия, удаление невозможно", Toast.LENGTH_LONG);
   				toast.show();
   				db.close();
   				return;
   			}
    		
   			// Вычищаем связи занятий с клиентом
   			itLesson = lessonIds.iterator();
   			// Lessons lose their client only after both checks pass, so a refused delete leaves
   			// every link in place.
   			while(itLesson.hasNext()) {
   				db.clearLessonClient(itLesson.next());
   			}
   			
        	// Дата и сумма для журнала
    		dateStr = "";
    		sum = 0;
        	if (itemId != 0) {
        		ItemPayment pi = db.getPaymentSummary(itemId);
        		String textSum = pi.getSum(); 
        		try {
                	// An unparsable sum leaves 0 for the log entry.
                	sum = Double.parseDouble(textSum);
        		} catch (NumberFormatException ignored) {	
        		}

        		Date dt = new Date();
        		// datePay is stored as a double and truncated to milliseconds for formatting.
        		dt.setTime((long)pi.getDatePay());
        	
        		dateStr = dateFormat.format(dt);
        	}

        	String clientStr = "";
    		int cid = clientId;

    		if (cid != 0) {
        		ItemClient client = db.getClientSummary(cid);
        	    clientStr = client.getName();
        	} 

        	MyApplication glApp = (MyApplication)this.getApplication();
        	String log_note = "Удаление Оплаты " + dateStr + " " + clientStr;

        	// Event 3 is written for deletions in both modes.
        	db.logEvent(3, glApp.userId, sum, itemId, log_note);

    	} else 
        if (mode == 1) {
        // Попытка удаления Возврата

      	refundId = db.getPayment(itemId).refundPayID;
      	int payID = itemId;

        	// Дата и сумма для журнала
    		dateStr = "";
    		sum = 0;
        	if (payID != 0) {
        		ItemPayment pi = db.getPaymentSummary(payID);
        		String textSum = pi.getSum(); 
        		try {
                	sum = Double.parseDouble(textSum);
        		} catch (NumberFormatException ignored) {	
        		}

        		Date dt = new Date();
        		dt.setTime((long)pi.getDatePay());
        	
        		dateStr = dateFormat.format(dt);
        	}

        	// Refund amounts are logged negative, matching save and add-refund.
        	if (sum > 0)
        		sum = -sum;
        	
        	String clientStr = "";
    		int cid = clientId;

    		if (cid != 0) {
        		ItemClient client = db.getClientSummary(cid);
        	    clientStr = client.getName();
        	} 

        	MyApplication glApp = (MyApplication)this.getApplication();
        	String log_note = "Удаление Возврата " + dateStr + " " + clientStr;

        	db.logEvent(3, glApp.userId, sum, payID, log_note);

    	}

    	// Soft delete in both modes: the row stays with deleted=1 and changeVer=1.
    	db.execute("UPDATE OPLATA SET deleted=1, changeVer=1 WHERE payID=" + itemId);

      	// refundId was read from the stored record before the UPDATE, and the flag update runs
      	// after the row is marked deleted.
      	if (mode == 1 && refundId != 0)
      		db.updatePayFlagDone(refundId);

    	
		db.close();
		
		// finish runs on success only; each refused case returned earlier.
		finish();
    }

    /**
     * Sets payment mode and copies date, sum and notes from the refund panel, so typed values
     * survive the switch.
     */
    public void onClickBtnPayment(View view) {
    	// Переключение на "Оплату"
    	
    	mode = 0; // 0-Оплата 1-Возврат
    	
    	TextView tv = (TextView)findViewById(R.id.textTitle);
    	tv.setText("Оплата");

       	View v = findViewById(R.id.scrollPayment);
    	v.setVisibility(View.VISIBLE);
       	
    	v = findViewById(R.id.scrollRefund);
    	v.setVisibility(View.GONE);

    	// Перезатираем поля данными из возврата
        TextView tvPayment = (EditText)findViewById(R.id.editDate);
        EditText tvRefund = (EditText)findViewById(R.id.editDateRefund);
        tvPayment.setText(tvRefund.getText());

        tvPayment = (EditText)findViewById(R.id.editSum);
        tvRefund = (EditText)findViewById(R.id.editSumRefund);
        tvPayment.setText(tvRefund.getText());

        tvPayment = (EditText)findViewById(R.id.editNotes);
        tvRefund = (EditText)findViewById(R.id.editNotesRefund);
        tvPayment.setText(tvRefund.getText());
    
 	}
    
    /**
     * Mirror of onClickBtnPayment: sets refund mode and copies date, sum and notes from the
     * payment panel.
     */
    public void onClickBtnRefund(View view) {
    	// Переключение на "Возврат"

    	mode = 1; // 0-Оплата 1-Возврат
    	
    	TextView tv = (TextView)findViewById(R.id.textTitle);
    	tv.setText("Возврат");
    	
     	View v = findViewById(R.id.scrollPayment);
    	v.setVisibility(View.GONE);

     	v = findViewById(R.id.scrollRefund);
    	v.setVisibility(View.VISIBLE);

    	// Перезатираем поля данными из оплаты
        TextView tvPayment = (EditText)findViewById(R.id.editDate);
        EditText tvRefund = (EditText)findViewById(R.id.editDateRefund);
        tvRefund.setText(tvPayment.getText());

        tvPayment = (EditText)findViewById(R.id.editSum);
        tvRefund = (EditText)findViewById(R.id.editSumRefund);
        tvRefund.setText(tvPayment.getText());

        tvPayment = (EditText)findViewById(R.id.editNotes);
        tvRefund = (EditText)findViewById(R.id.editNotesRefund);
        tvRefund.setText(tvPayment.getText());
        
    }
    
    /**
     * Validates the active panel, fills a PaymentData, logs, saves, and then either updates the
     * refunded payment's flag or syncs lesson links. Each failed check shows a toast, closes the
     * database and returns before anything is written.
     */
    public void onClickBtnSave(View view) {
    // Сохранение
    	
    	if (clientId == 0) {
	  		Toast toast = Toast.makeText(this, 
	  				"Укажите Клиента", Toast.LENGTH_LONG);
	  		toast.show();
    		return;
    	}
    	
      	AppDatabase db = new AppDatabase(this);
      	PaymentData myrec = new PaymentData();
    	
      	MyApplication glApp = (MyApplication)this.getApplication();
      	myrec.userID = glApp.userId;
      	myrec.clientID = clientId;
      	
    	String clientStr;
    	String dateStr;
    	double sum;
    	String log_note;

      	int userID = glApp.userId;
      	// 0 for a new record; reused after saving to hold the saved id.
      	int payID = itemId;
      	
      	
    	if (mode == 0) {
       	// Сохранение Оплаты

    		// Дата обязательна 
    		EditText tv = (EditText)findViewById(R.id.editDate);
    		dateStr = tv.getText().toString();
     		// Date validation is left to the application object.
     		if (!glApp.isValidDate(dateStr)) {
     			Toast toast = Toast.makeText(this, 
     					"Неверная Дата", Toast.LENGTH_LONG);
     			toast.show();
         		db.close();
    			return;
     		}
    		
    		// Сумма обязательно
    			
	    	tv = (EditText)findViewById(R.id.editSum);
	    	String sumStr = tv.getText().toString();
	    	// Empty, unparsable, zero and negative sums are all rejected.
	    	if (sumStr != null && sumStr.length() > 0) {
	    		try {
	    			sum = Double.parseDouble(sumStr);
	    		} catch (NumberFormatException e) {
	    			sum = 0;
	    		}
	    	} else
	    		sum = 0;

	    	if (sum <= 0) {
	    		Toast toast = Toast.makeText(this, 
	    				"Укажите Сумму операции", Toast.LENGTH_LONG);
	    		toast.show();
         		db.close();
	    		return;
	    	}
	    	
	     	// Тип оплаты
    		myrec.typeID = paytypeId;

	    	tv = (EditText)findViewById(R.id.editType);
    		String paytypeStr = tv.getText().toString();
	    	
	    	if(paytypeStr.length() > 0) {
    			// Заменяем апострофы в названии
    			paytypeStr = paytypeStr.replace('\'', '`');
	    	} 

	 		// В любом случае пишем, что там находилось	
    		myrec.info = paytypeStr; 

     		myrec.date = dateStr; 

    		// The sum is stored as the typed text, not as the parsed double.
    		myrec.sum = sumStr;
    			
     		// Количество Сеансов
    		tv = (EditText)findViewById(R.id.editCntSessions);
    		String sCntSes = tv.getText().toString();
     		
    		if (sCntSes.length() > 0) {
    			try {
    				// An unparsable count leaves cntSessions at its default.
    				myrec.cntSessions = Integer.parseInt(sCntSes);
    			} catch (NumberFormatException ignored) {
    			}
    		}

    		tv = (EditText)findViewById(R.id.editNotes);
    		String strNotes = tv.getText().toString();
    		
    		if (strNotes.length() > 0)
    			myrec.notes = strNotes;
    		
        	ItemClient client = db.getClientSummary(clientId);
        	clientStr = client.getName();
        	log_note = "Оплата " + dateStr + " " + clientStr;

        	// Event 2 for an edit and 1 for a new payment; a new one is logged with payID 0
        	// because the log comes before the save.
        	if (payID != 0) {
        		db.logEvent(2, userID, sum, payID, log_note);
        	} else {
        		db.logEvent(1, userID, sum, payID, log_note);
        	}

    	} else 
        if (mode == 1) {
		// Сохранение Возврата

        	myrec.typeID = -1; // Возврат
        	
         	// Дата обязательна 
    		EditText tv = (EditText)findViewById(R.id.editDateRefund);
    		dateStr = tv.getText().toString();
     		if (!glApp.isValidDate(dateStr)) {
     			Toast toast = Toast.makeText(this, 
     					"Неверная Дата", Toast.LENGTH_LONG);
     			toast.show();
         		db.close();
    			return;
     		}
     		
	    	// A refund must name the payment it draws from.
	    	if (refundId == 0) {
	    		// Не указана Оплата
	    		Toast toast = Toast.makeText(this, 
	    				"Укажите Оплату по которой проводится Возврат", Toast.LENGTH_LONG);
	    		toast.show();
         		db.close();
	    		return;
	    	}

        	// Сумма обязательно
	    	tv = (EditText)findViewById(R.id.editSumRefund);
	    	String sumStr = tv.getText().toString();
	    	if (sumStr != null && sumStr.length() > 0) {
	    		try {
	    			sum = Double.parseDouble(sumStr);
	    		} catch (NumberFormatException e) {
	    			sum = 0;
	    		}
	    	} else
	    		sum = 0;

	    	if (sum <= 0) {
	    		Toast toast = Toast.makeText(this, 
	    				"Укажите Сумму операции", Toast.LENGTH_LONG);
	    		toast.show();
         		db.close();
	    		return;
	    	}
	     	
	    	// Проверка, что по Оплате еще есть неиспользованные сессии
        	ItemPayment pi = db.getPaymentSummary(refundId);

        	// Refunds stop once sessions are used up: 8 paid and 8 done is refused, and so is a
        	// count of 0.
        	int ostLessons = pi.getCntSessions();
        	
        	if(ostLessons == 0 || ostLessons <= pi.getDoneSessions()) {
    	    	Toast toast = Toast.makeText(this, 
    	    			"Все занятия закончились.", Toast.LENGTH_LONG);
    	    	toast.show();
        	    
    	    	db.close();
    	    	return;
        	}

        	// Проверка, что сумма по оплате еще не выбрана
    		Float sum_pay = Float.parseFloat(pi.getSum());
    		Float paid = db.sumPaidForPayment(refundId);
    		double total_refund = db.sumReturnedAmount(refundId, payID);
    		if (total_refund < 0)
    			total_refund = -total_refund;
    		
    		// The refund must fit what is left: with 1000 paid, 300 used and 200 already refunded,
    		// a new 600 gives 800 > 700 and is refused, while 500 gives 700 and passes.
    		if (total_refund + sum > sum_pay - paid) {
	    		Toast toast = Toast.makeText(this, 
	    				"Неверная сумма Возврата.", Toast.LENGTH_LONG);
	    		toast.show();
	    		db.close();
	    		return;
    		}
    			

    		myrec.date = dateStr; 

        	myrec.sum = sumStr;
    			
	    	tv = (EditText)findViewById(R.id.editNotesRefund);
    		String strNotes = tv.getText().toString();
    		
    		if (strNotes.length() > 0)
    			myrec.notes = strNotes;

    		myrec.refundPayID = refundId; // Оплата, по которой идет Возврат
        	
        	ItemClient client = db.getClientSummary(clientId);
        	clientStr = client.getName();
        	log_note = "Возврат " + dateStr + " " + clientStr;

        	// The refund amount is negated only for the log; myrec.sum keeps the typed text.
        	if (sum > 0)
        		sum = -sum;
        	
        	if (payID == 0)
        		db.logEvent(1, userID, sum, payID, log_note); 
        	else 
        		db.logEvent(2, userID, sum, payID, log_note);

    	} 
		
    		
			// itemId 0 makes savePayment create a row; the returned id is what the lessons are
			// linked to.
			int retID = db.savePayment(itemId, myrec, 1);
			payID = retID; // чтобы не путаться ниже
			
			// Lesson links are rewritten only for a payment, and only while the lessons field is
			// clickable.
			if (mode == 1)
				db.updatePayFlagDone(refundId);
			else if (((TextView)findViewById(R.id.editLessons)).isClickable())
			{
				// !!! Записываем Связи между Занятиями и Оплатой
		    	int lessonID;
			
		    	// For a saved payment, existing links are matched against the chosen list so kept
		    	// lessons are neither cleared nor saved twice.
		    	if (itemId != 0) {
		    		// Если оплата старая существует
		    		ArrayList<Integer> lessonIds = db.listLessonsByPayment(itemId);
		    		
		    		if (lessonIds.size() > 0) {
		    			// Убираем из обоих списков Занятия, которые уже имеются
		    			int ind = 0;
						// Matching uses "date|time|trainer", with a missing trainer read as "0". A
						// match is removed from both lists, and --ind offsets the removal so the
						// next element, now at the same index, is not skipped: a match at index 0
						// moves ind to -1 and back to 0.
						while(ind < lessonIds.size()) {
							LessonData les = db.getLesson(lessonIds.get(ind));
							String sl = les.date + "|" + les.time + "|" + les.trainerID;
							
							for (int k = 0; k < lessons.size(); ++k) {
								String lessonStr = lessons.get(k);
								String[] ss = lessonStr.split("\\|");
								if ((ss[0] + "|" + ss[1] + "|" + (ss.length > 2 ? ss[2] : "0")).equals(sl)) 
								{
									lessons.remove(lessonStr);
									lessonIds.remove(ind);
									--ind;
									// будет достаточно совпадения только первого 
									break;
								
								}
							}
							
							++ind;
						}
						
						// Чистим у оставшихся занятий клиентов
						Iterator<Integer> it = lessonIds.iterator();
						// Lessons left here were linked but no longer chosen, so their client is
						// cleared.
						while(it.hasNext()) {
							int lId = it.next();
							db.clearLessonClient(lId);
						}

		    		}
		    	} 
		    	
		    	// What remains in lessons are new choices; each is parsed and saved as a lesson
		    	// linked to this client and payment.
		    	if (lessons != null && lessons.size() > 0) {
		    		// если заданы занятия, то их и используем
		    		Iterator<String> it = lessons.iterator();
		    		String sl;
		    		int trainerId;
		    		
		    		while(it.hasNext()) {
		    			sl = it.next();
		    			
		    			String[] ss = sl.split("\\|");
		    			
		    			String timeStr = ss[0];
		    			String nameStr = ss[1];
		    			if (ss.length > 2)
		    				sl = ss[2];
		    			else
		    				sl = "0";
		    			
		    			trainerId = 0;
		    			
		    			try {
		    				// An unparsable trainer part leaves trainer 0.
		    				trainerId = Integer.parseInt(sl);
		    			} catch (NumberFormatException ignored) {	
		    			}
		    			
		    			lessonID = 0;
		    			Date dt;
		    			
		    			try {
		    				// Template lessons for that trainer and day are generated first, so
		    				// the time lookup can find a lesson. On ParseException lessonID stays
		    				// 0 and saveLesson still runs with it.
		    				dt = dateFormat.parse(timeStr);
		    				// Если шаблонные занятия на этот день еще не сгенерированы - генерируем
		    				if (!db.isTrainerDayDone(dt.getTime(), trainerId))
		    					db.generateTemplateLessons(trainerId, dt.getTime());
		    				
		    				lessonID = db.findLessonIdByTime(dt.getTime(), nameStr, trainerId);
		    				
		    			} catch (ParseException e) {
							e.printStackTrace();
						}
		    			
		    			
	    				LessonData lesson = new LessonData();
	    				lesson.lessonID = lessonID;
	    				lesson.clientID = clientId;
	    				lesson.payID = payID;
	    				lesson.date = timeStr;
	    				lesson.time = nameStr;
	    				lesson.trainerID = trainerId;
	    				
	    				// Фиксируем тот план в каком оплачено занятие
	    				lesson.lessonsPaid = db.getPaySessionCount(payID);
	    				
				    	// Each chosen lesson is saved with this client, the saved payment id and
				    	// that payment's session count.
				    	db.saveLesson(lessonID, lesson, 1);
		    		}
		    		
		    	}
		    	
    		
			} 

			// finish runs only after the save and any lesson updates are done.
			db.close();
			
			finish();
    	
     }

    /**
     * Opens the client list in selection mode, request code 3, unless the client is fixed.
     */
    public void onClickClient(View view) {
    	
    	if (!clientSelectable)
    		return;
    	
    	View v = findViewById(R.id.scrollPayment);
    	View vRefund = findViewById(R.id.scrollRefund);
		
		// If both panels are already disabled, a picker is already open, so a second tap does
		// nothing.
		if (!(v.isEnabled() || vRefund.isEnabled()))
			return;
		
   		v.setEnabled(false);
   		vRefund.setEnabled(false);

		Intent i = new Intent(this, ClientListActivity.class);
		Bundle b = new Bundle();
		b.putInt("keyModeSelect", 1); // Для прямого вызова выбора клиента
		i.putExtras(b);
		startActivityForResult(i, 3);
    }
    
    /**
     * Opens lesson selection only when working trainers exist, a session count above 0 is set and
     * the payment date is valid. Each failed check enables both panels again before returning.
     */
    public void onClickLessons(View view) {
        // Выбрать Занятия по оплате
    	
    	View v = findViewById(R.id.scrollPayment);
    	View vRefund = findViewById(R.id.scrollRefund);
		
		if (!(v.isEnabled() || vRefund.isEnabled()))
			return;

   		v.setEnabled(false);
   		vRefund.setEnabled(false);

		// Проверяем, что заданы Расписания Тренеров
   		AppDatabase db = new AppDatabase(this);
		
		boolean setTrainerFlg = true;
		ArrayList<Integer> trainersIds;
		trainersIds = db.listWorkingTrainerIds(0);
		
		if(trainersIds.size() <= 0)
			setTrainerFlg = false;
		
		db.close();
		
		if (!setTrainerFlg) {
			Toast toast = Toast.makeText(this, 
					"Укажите Расписания Тренеров.", Toast.LENGTH_LONG);
	    	toast.show();
	    	
	    	v.setEnabled(true);
	    	vRefund.setEnabled(true);
	    	return;
		}

		// Смотрим, что задано количество занятий
		
		TextView tv = (TextView)findViewById(R.id.editCntSessions);
		String sCntSes = ((EditText) tv).getText().toString();
		// An empty or unparsable count stays 0 and is refused below.
		Integer cntSes = 0;
		if (sCntSes.length() > 0) {
			try {
				cntSes = Integer.parseInt(sCntSes);
			} catch (NumberFormatException ignored) {
				cntSes = 0;
			}
		}
		
		if (cntSes == 0) {
			Toast toast = Toast.makeText(this, 
					"Укажите кол-во оплаченных занятий.", Toast.LENGTH_LONG);
	    	toast.show();
	    	
	    	v.setEnabled(true);
	    	vRefund.setEnabled(true);
	    	return;
		}
		
      	MyApplication glApp = (MyApplication)this.getApplication();
		String inpDate = ((EditText)findViewById(R.id.editDate)).getText().toString().trim();
		
		long dateBegin = 0;
			
		if (!glApp.isValidDate(inpDate)) {
	     	Toast toast = Toast.makeText(this, 
	     			"Неверная Дата", Toast.LENGTH_LONG);
	     	toast.show();
	     	v.setEnabled(true);
	     	vRefund.setEnabled(true);
	     	return;
		}
		
		// This local format shadows the field for this method only; if parsing fails, dateBegin
		// stays 0.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.y");
		try {
			dateBegin = dateFormat.parse(inpDate).getTime(); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Значит можно выбирать Занятия
		Intent intent = new Intent(PaymentDetails.this, LessonsSelectActivity.class);
		Bundle b = new Bundle();
		b.putInt("keyClientID", clientId);
		b.putInt("keyCntSessions", cntSes);
		b.putLong("keyDateBegin", dateBegin);

		// The current selection is passed along so the picker starts from it.
		if (lessons != null && lessons.size() > 0) {
			int lessonsSize = lessons.size(); 
			String myLessons[] = new String[lessonsSize];
			myLessons = lessons.toArray(new String[lessonsSize]);
			b.putStringArray("keyLessons", myLessons);
		} 

		intent.putExtras(b);
		// Request code 4; the chosen lessons come back in the keyLessons extra.
		startActivityForResult(intent, 4);

    }
    
    
	/**
	 * Opens the pay type list in selection mode, request code 1, passing the current type id only
	 * when one is set.
	 */
	public void onClickPaytype(View view) {
		// Указание типа оплаты
    	
    	View v = findViewById(R.id.scrollPayment);
    	View vRefund = findViewById(R.id.scrollRefund);
		
		if (!(v.isEnabled() || vRefund.isEnabled()))
			return;

   		v.setEnabled(false);
   		vRefund.setEnabled(false);

		// Список для выбора типа оплаты
		Intent i = new Intent(this, PaytypeList.class);
		Bundle b = new Bundle();
		
		if (paytypeId != 0) 
			b.putInt("keyItemID", paytypeId);
		
		b.putInt("keyModeSelect", 1); // Для прямого вызова выбора

		i.putExtras(b);
		startActivityForResult(i, 1);
	}

	/**
	 * Builds a menu of the client's payments that can take a refund, skipping the record on
	 * screen, refunds (type -1) and payments whose done flag is 1, and opens it with request code
	 * 2. paymentIds is kept in the same order as the menu.
	 */
	public void onClickSetPayment(View view) {
    // Какая Оплата будет закрыта Возвратом 
		
		// Сперва заполняем список оплат, а потом вызываем выбор
		if (clientId == 0) {
	    	return;
		}
		
		ArrayList<String> menuList  = new ArrayList<String>();
		paymentIds = new ArrayList<Integer>();
	
    	AppDatabase db = new AppDatabase(this);
    	
		ArrayList<Integer> ids;
		
		// Оплаты клиента
		ids = db.listPaymentIds(clientId, 0, 0, false);

		Iterator<Integer> itLesson = ids.iterator();
		while(itLesson.hasNext()) {
			int paymentId = itLesson.next();
			
			// Пропускаем текущую запись
			if (paymentId == itemId)
				continue;

			ItemPayment pi = db.getPaymentSummary(paymentId);
			
			if (pi.getType() == -1 ||
			 pi.getFlagDone() == 1)
				// Возвраты и завершенные оплаты пропускаем
				continue;
			
			// Дата оплаты
			double d = pi.getDatePay();
	   		// datePay is truncated to whole milliseconds before formatting.
	   		Date date = new Date(0);
	   		date.setTime((long)d);
	   		String datestr = dateFormat.format(date); 

	   		String paystr = String.valueOf(pi.getSum()); 

	   		String note = datestr + " " + pi.getInfo() + " (" + paystr + ")";

	   		paymentIds.add(paymentId);
	   		menuList.add(note);

		}
    	
    	db.close();
		
		// With nothing to offer, a toast is shown and no picker opens; the panels were never
		// disabled here.
		if (menuList.size() == 0) {
			Toast toast = Toast.makeText(this, 
					"Нет доступных Платежей, все платежи завершены.", Toast.LENGTH_LONG);
	    	toast.show();
	    	
	    	return;
		}
		
		// Список оплат
		Intent i = new Intent(this, SimpleList.class);
		Bundle b = new Bundle();
		b.putStringArrayList("keyItems", menuList);

		i.putExtras(b);
		startActivityForResult(i, 2);

	}	
	
	
	/**
	 * Shows the chosen payment in the refund panel as its formatted date followed by its info
	 * text.
	 */
	public final void fillPaymentInfo(ItemPayment pi) {
    	// Переносим оплату в поле
	   	double d = pi.getDatePay();
   		Date date = new Date(0);
   		date.setTime((long)d);
        String s = dateFormat.format(date) + " " + pi.getInfo();
        TextView tv = (EditText)findViewById(R.id.editPaymentRefund);
        tv.setText(s);
	}
	
	// Перепаковываем для вывода в поле на экране
	public final void updateLessonsField() {
		
		// The field is cleared first, so an empty or null list leaves it blank and the database is
		// never opened.
		TextView vForm = (EditText)findViewById(R.id.editLessons);
		vForm.setText("");
		
		if(lessons == null  || lessons.size() == 0)
			return;
		
		AppDatabase db = new AppDatabase(this);

		String fstr = "";
		int cnt = 0;
		Iterator<String> it = lessons.iterator();
		String sl;
		// "дата|имя|кодТренера"
		int trainerId, len;
		
		while(it.hasNext()) {
			sl = it.next();
			
			// Entries that are empty or have fewer than two parts are skipped and not counted.
			if (sl == null || sl.length() == 0 )
				continue;
			
			String[] ss = sl.split("\\|");
			if (ss == null || ss.length < 2)
				continue;
			
			String timeStr = ss[0];
			String nameStr = ss[1];
			if (ss.length > 2)
				sl = ss[2];
			else
				sl = "0";
			
			trainerId = 0;
			
			try {
				trainerId = Integer.parseInt(sl);
			} catch (NumberFormatException ignored) {	
			}
			
			String trainerStr = "";
			
			if (trainerId != 0) {
				// One connection serves the whole loop; trainer 0 gets no name lookup.
				trainerStr = db.getTrainerFamily(trainerId);
			}   	
			
			String sErr = "";
			if (ss.length > 3)
				sErr = ss[3];
			
			if (cnt > 0)
				fstr = fstr + ", ";
			
			len = trainerStr.length();
			if (len > 0) {
				// "D|T|5|++" with trainer name N becomes "D(T++ N) ", and entries are joined with
				// ", ".
				fstr += timeStr + "(" + nameStr + sErr + " " + trainerStr + ") ";
					
			} else 
				fstr += timeStr + "(" + nameStr + sErr + ") ";
			
			++cnt;
		}
		
		db.close();
		
		vForm.setText(fstr);
	}
	
}
