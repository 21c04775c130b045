/*
 * Edits a single lesson and handles marking it done or missed, deleting it and sending an
 * invitation by SMS or WhatsApp. The lesson is loaded by the id passed in the intent extras. The
 * activity keeps lessonId, clientId, paymentId and trainerId, and the setters keep these in step
 * with the visible fields. Client, payment and trainer are chosen in picker activities, and
 * onActivityResult routes each picked id back by request code. When the chosen client is a group
 * (client type 1), the per-member child lessons live in groupLessons; they are linked to this
 * lesson through grpLessonID and shown in a RecyclerView. The database is opened in onCreate and
 * closed in onDestroy, and the same two methods register and unregister the SMS-sent receiver.
 */
package biz.telderia.swim;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.LessonDetailsAdapter;
import app.data.AppDatabase;
import app.data.DateTimeMaskWatcher;
import app.data.NoOpCallback;
import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.LessonItemLesson;

public class LessonsDetails extends AppCompatActivity
{
    /**
     * Created in onCreate and closed in onDestroy; several handlers return early when it is null.
     */
    public AppDatabase database;
    public SimpleDateFormat dateFormat;
    /**
     * A value of 0 means nothing is selected. The setters compare the new id with this one and do
     * nothing when they are equal.
     */
    public int trainerId;
    public int clientId;
    public int paymentId;
    /**
     * A value of 0 means the lesson has not been saved yet. onClickBtnSave replaces it with the id
     * that saveLesson returns.
     */
    public int lessonId;
    public int selectedPosition = -1; // позиция строки в списке для группового занятия
    /**
     * Stays null until setClientId sees a group client; it is then rebuilt as LessonItemLesson
     * rows. Its indexes are the adapter positions that the row handlers look up.
     */
    public ArrayList groupLessons = null;

	/**
	 * The action string must be the same in sentIntent and in the receiver's IntentFilter, or send
	 * reports never reach the receiver.
	 */
	public final String sentAction = "SMS_SENT";
	public PendingIntent sentIntent;
	public BroadcastReceiver sentReceiver;
	/**
	 * Lets onDestroy unregister only a receiver that onCreate actually registered.
	 */
	public boolean receiverRegistered = false;
	
	
	public LessonsDetails() {}

	
    /**
     * The request code says which picker answered: 1 is the client list, 2 is this lesson's
     * payment, 3 is a group row's payment and 4 is the trainer list. The result code carries the
     * picked id, and codes 2 and 3 treat -1 as "no selection".
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      if (requestCode == 1) {
         setClientId(resultCode);
      } else if (requestCode == 2 && resultCode != -1) {
    	  int payId;
      	  
    	  // A payment whose done flag is nonzero is not accepted. For example, if the picker
    	  // returns 17 and getPayFlagDone(17) is 1, setPaymentId(0) clears the field.
    	  if (database.getPayFlagDone(Integer.valueOf(resultCode)) == 0) 
    		  payId = resultCode;
    	  else
    		  payId = 0;
    	  
          setPaymentId(payId);
      } else if (requestCode == 3)
      {
    	  // pressPaymentGroup sets selectedPosition before it launches the picker. The bounds
    	  // check stops a result from landing on a row that is no longer in the list.
    	  if (selectedPosition != -1 && selectedPosition < groupLessons.size()) 
    	  {
    		  LessonItemLesson childLesson;
    		  
    		  childLesson = (LessonItemLesson)groupLessons.get(selectedPosition);
	    	  // The picked payment is assigned first and then set back to 0 if it is already done.
	    	  // A result of -1 leaves the row's existing payment unchanged.
	    	  if (resultCode != -1) 
	    		  childLesson.paymentID = resultCode;
	    	  
	      	  if (resultCode != -1 && database.getPayFlagDone(Integer.valueOf(resultCode)) != 0)
	      		  childLesson.paymentID = 0;
	      	  
	    	  // Only the affected row is redrawn, so it shows the new payment.
	    	  RecyclerView lsGroup = (RecyclerView) findViewById(R.id.recyclerViewGroup);
	    	  LessonDetailsAdapter mAdapter = (LessonDetailsAdapter) lsGroup.getAdapter();
	    	  mAdapter.notifyItemChanged(selectedPosition);
    	  }

    	  // Reset so that a later result for request 3 cannot update a row that is no longer
    	  // selected.
    	  selectedPosition = -1;
      } else if (requestCode == 4)
      {
          setTrainerId(resultCode);
      }  
      
      super.onActivityResult(requestCode, resultCode, data);
    }

	
    /**
     * Deletion is refused while this lesson or any group child has a done flag above 0, which
     * covers both done and missed. Otherwise the lesson is either marked deleted or stripped of
     * its client, its children are deleted, and the event is logged.
     */
    public void onClickBtnDelete(View view)
    {
      if (database == null) return;
      if (lessonId == 0) return;
      
      // The loop over children stops at the first child with a nonzero flag, and that flag is what
      // blocks the deletion.
      int flagDone = database.getLessonFlag(lessonId);
      
      if (flagDone == 0 && groupLessons != null) 
    	  for (Object l : groupLessons)
    	  {	  
    		  LessonItemLesson cL = (LessonItemLesson) l;
    		  flagDone = database.getLessonFlag(cL.lessonID);
    		  if (flagDone > 0) break;
    	  }
 
      if (flagDone > 0) return;  
     	    	 
      // The stored record, not the edited fields, supplies the date and time used to find lessons
      // in the same slot.
      LessonData lesson = this.database.getLesson(this.lessonId);

      // lessons at the same date and time
      ArrayList foundIDs = new ArrayList();
      SQLiteDatabase readDb = database.getReadableDatabase();
      // Rows match on lessonDate and on the String.hashCode of the time text, so a row is found
      // only if its timeHash holds that same hash.
      Cursor cursor = readDb.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND lessonDate=" + lesson.dateLong
              + " AND timeHash=" + lesson.time.hashCode(), null);
      try {
    	  while (cursor.moveToNext())
    		  foundIDs.add(Integer.valueOf(cursor.getInt(0)));
      } finally {
    	  cursor.close();
      }
      readDb.close();

      // The found set includes this lesson itself. The flag is set when any lesson in the slot has
      // the currently selected client or trainer. The selections are compared, not the stored
      // values.
      boolean oneClientX = false;
      
      for(Object id : foundIDs)
      {
    	  if (oneClientX) break;
    	  LessonItemLesson testLesson = database.getLessonBrief((Integer)id);
    	      	  
    	  if (clientId != 0 && testLesson.clientID == clientId)
    		  oneClientX = true;
    	  
    	  if (trainerId != 0 && testLesson.trainerID == trainerId)
    		  oneClientX = true;
      }
         
      // With neither a client nor a trainer selected, the lesson is always marked deleted.
      if (!oneClientX && clientId == 0 && trainerId == 0) oneClientX = true;
      
      // If the flag stays false, the lesson row is kept and only its client is cleared through
      // clearLessonClient.
      if (oneClientX)
    	  database.markLessonDeleted(lessonId);
      else
    	  database.clearLessonClient(lessonId);

      if (this.groupLessons != null)
        for (Object l : this.groupLessons)
        {
          LessonItemLesson currentLesson = (LessonItemLesson)l;
          
          // updatePayFlagDone runs for each child's payment, and then the child lesson is marked
          // deleted.
          database.updatePayFlagDone(currentLesson.paymentID);
          database.markLessonDeleted(currentLesson.lessonID);
        }

      if (this.lessonId != 0) 
      {
    	int lessonClientId = lesson.clientID;
    	String clientName = "";
    	if (lessonClientId != 0) {
    		ItemClient entry = database.getClientSummary(lessonClientId);
    		clientName = entry.getName();
    	}
    	
    	String msg;
    	MyApplication app = (MyApplication)getApplication();
    	msg = "Занятие Удалено " + lesson.date + " " + lesson.time + " " + clientName;
    	// Event code 3 is used for deletions. Saving uses 1 for a new lesson and 2 for a changed
    	// one, and toggling done also logs with 2.
    	database.logEvent(3, app.userId, 0, lessonId, msg);
      }
        
      finish();
    }

    
    /**
     * Tapping cycles the stored flag. From 0 a tap makes it 1 (done). From 1 it becomes 2 (missed,
     * shown in red). From 2 the tap unchecks the box and it returns to 0.
     */
    public void onClickBtnDone(View view)
    {
      CheckBox doneFlag = (CheckBox)view;
      if (this.database == null) return;
      if (view == null) return;
      // Marking done needs a saved lesson, a payment and a client; when any of them is missing,
      // the tap is undone.
      if (this.lessonId == 0 || this.paymentId == 0 || this.clientId == 0)
      {
        doneFlag.setChecked(false);
        return;
      }

      // This is the checkbox state after the tap, so true means the user is asking to mark the
      // lesson done.
      boolean isChecked = doneFlag.isChecked();
      
      MyApplication app =(MyApplication)getApplication();
      int doneCode = database.getLessonFlag(lessonId);
      
      // A lesson that is already done becomes missed and is charged the price from
      // keyPriceMissedPersonal. An empty or unparsable value gives 0. This branch returns before
      // the payment flag and the control lock are updated.
      if (doneCode == 1) 
      {	  
    	  double dPrice = 0;
    	  String sPrice = app.getPref("keyPriceMissedPersonal");
    	  if (sPrice != null && sPrice.length() > 0) 
    	      try { dPrice = Double.parseDouble(sPrice); } catch (NumberFormatException e) { dPrice = 0; }
    	  
      	  doneFlag.setTextColor(Color.RED);
          doneFlag.setChecked(true);
          doneFlag.setText("Занятие Пропущено");
          
          database.setLessonDone(lessonId, 2, dPrice); // flagDone=2, т.е. пропущено
          
          return;
      }
     
      doneFlag.setTextColor(Color.BLACK);
      doneFlag.setText("Занятие Выполнено");
      if (isChecked)
      {
    	ItemPayment pRec = database.getPaymentSummary(paymentId);
        // Every session of the payment is already used up.
        if (pRec.getCntSessions() <= pRec.getDoneSessions()) 
        {
          doneFlag.setChecked(false);
          Toast.makeText(this, "Все занятия закончились.", Toast.LENGTH_LONG).show();
          return;
        }
        
        float paidSum = database.sumPaidForPayment(this.paymentId);
       
        // For example, a sum of 6000 over 10 sessions gives 600 per session.
        double pricePerSession = pRec.getSumValue()/pRec.getCntSessions();
        
        double returnSum = database.sumReturnedAmount(paymentId, 0);
        // The returned amount is used as a positive value whatever sign the database returns.
        if (returnSum < 0) returnSum = -returnSum; 
        // At least one session's price must remain in sum minus paid minus returned. With 6000,
        // 5500 and 0 the remainder is 500, which is below 600, so the lesson cannot be closed.
        if (pricePerSession > (pRec.getSumValue() - paidSum - returnSum))
        {
          doneFlag.setChecked(false);
          Toast.makeText(this, "Невозможно закрыть Занятие по данной Оплате", Toast.LENGTH_LONG).show();
          return;
        }
        
        database.setLessonDone(this.lessonId, 1, 0.0);
        
        if (this.lessonId != 0) 
        {
        	LessonData record = this.database.getLesson(this.lessonId);
        	int lessonClientId = record.clientID;
        	String clientName = "";

        	if (lessonClientId != 0) {
        		ItemClient entry = database.getClientSummary(lessonClientId);
        		clientName = entry.getName();
        	}
        	
        	String msg;
        	msg = "Занятие Выполнено ДА " + record.date + " " + clientName;
        	this.database.logEvent(2, app.userId, 0, this.lessonId, msg);
        }
      } else 
      {
          database.setLessonDone(this.lessonId, 0, 0.0);

          if (this.lessonId != 0) 
          {
          	LessonData record = this.database.getLesson(this.lessonId);
          	int lessonClientId = record.clientID;
          	String clientName = "";
          	if (lessonClientId != 0) {
          		ItemClient entry = database.getClientSummary(lessonClientId);
          		clientName = entry.getName();
          	}
          	
          	String msg;
          	msg = "Занятие Выполнено НЕТ " + record.date + " " + clientName;
          	this.database.logEvent(2, app.userId, 0, this.lessonId, msg);
          }
      }
      
      // The payment's done flag is recomputed after the lesson's flag changes to 1 or 0.
      database.updatePayFlagDone(paymentId);
      // A done lesson locks its editing controls, and undoing it unlocks them.
      setButtonsEnabled(!isChecked);
    }

	
	/**
	 * The invitation uses the date and time currently in the fields, which must both be valid.
	 * inviteSent is set later by sentReceiver once a part is reported as sent.
	 */
	public void onClickBtnPhone1(View v)
    {
      String phone;
      EditText editPhone1 = (EditText)findViewById(R.id.editPhone1);
      
      phone = editPhone1.getText().toString().trim();
      if (phone.length() == 0) return;
      
	  MyApplication app = (MyApplication)getApplication();
      
	  EditText editDate = (EditText)findViewById(R.id.editDate);
	  String date = editDate.getText().toString().trim();
	  if (!app.isValidDate(date)) {
	      Toast.makeText(this, "Неверная Дата", Toast.LENGTH_LONG).show();
	      return;
	  }

	  EditText editTime = (EditText)findViewById(R.id.editTime);
	  String time = editTime.getText().toString().trim();
      if (!app.isValidTime(time)) {
    	  Toast.makeText(this, "Неверное Время", Toast.LENGTH_LONG).show();
          return;
      }

      sendSms(phone, date, time);
      
    }
	
	 public void onClickBtnPhone2(View v)
	    {
	      
	    }

	
    /**
     * Both the date and the time must be valid before anything is written. Each row of a group
     * lesson is saved after the parent, so it can take the parent's id as grpLessonID.
     */
    public void onClickBtnSave(View view)
    {
      if (this.database == null) return;
      
      String dateStr, timeStr;
      MyApplication app = (MyApplication)getApplication();
	  
      EditText editDate = (EditText)findViewById(R.id.editDate);
	  dateStr = editDate.getText().toString().trim();
	  if (!app.isValidDate(dateStr)) {
	      Toast.makeText(this, "Неверная Дата", Toast.LENGTH_LONG).show();
	      return;
	  }
		  
      EditText editTime = (EditText)findViewById(R.id.editTime);
      timeStr =  editTime.getText().toString().trim();
      if (!app.isValidTime(timeStr)) {
   	      Toast.makeText(this, "Неверное Время", Toast.LENGTH_LONG).show();
          return;
      }      
      
      LessonData record = new LessonData();

      int clientType = 0; // тип (индивидуальный или групповой)
     
      // With no client selected, the type stays 0 and the individual path is taken.
      if (clientId != 0) 
    	  clientType = database.getClientType(clientId);
      
      if (this.lessonId != 0)
        record.lessonID =this.lessonId;

      
      record.trainerID = this.trainerId;
      record.clientID = this.clientId;

      record.date = dateStr;
      record.time = timeStr;
      
      int paySess = 0;
      // An individual lesson carries its payment and that payment's session count. A group parent
      // is saved with payID 0, because the payments belong to the child rows.
      if (clientType == 0) { 
    	  record.payID = this.paymentId;
    	  paySess = database.getPaySessionCount(paymentId);
      } 
      else 
      {
          record.payID = 0;
      }
      
      record.lessonsPaid = paySess;
      
      EditText textInfo = (EditText)findViewById(R.id.textInfo);
      String infoStr = textInfo.getText().toString().trim();
      if (infoStr.length() > 0) record.notes = infoStr;

      // The id before saving decides whether the event is logged as new (1) or changed (2).
      int oldLessonId = this.lessonId;
      // A lessonId of 0 creates a new row, and the returned id becomes this activity's lessonId
      // from here on.
      this.lessonId = this.database.saveLesson(this.lessonId, record, 1);
      
      // This relies on setClientId having built groupLessons for a group client. Each child copies
      // the parent's date, time and trainer. Rows with lessonID 0, which come from the group
      // member list, are created here.
      if (clientType == 1)
        for (Object l : this.groupLessons)
        {
          LessonItemLesson childLesson = (LessonItemLesson)l;

          LessonData gRecord = new LessonData();
          
          gRecord.grpLessonID = this.lessonId;
          gRecord.date = record.date;
          gRecord.trainerID = record.trainerID;
          gRecord.time = record.time;
          
          gRecord.lessonID = childLesson.lessonID;
          
          gRecord.clientID = childLesson.clientID;

          gRecord.payID = childLesson.paymentID;
          gRecord.lessonsPaid = database.getPaySessionCount(childLesson.paymentID);
          
          gRecord.lessonID = this.database.saveLesson(gRecord.lessonID, gRecord, 1);
        }
      
      String clientName = "";
      if (clientId != 0) {
      		ItemClient entry = database.getClientSummary(clientId);
      		clientName = entry.getName();
      }
    	
      String msg;
      msg = "Занятие сохранено" + dateStr + " " + timeStr + " " + clientName;
      
      if (oldLessonId != 0)
    	  database.logEvent(2, app.userId, 0, lessonId, msg);
      else
    	  database.logEvent(1, app.userId, 0, lessonId, msg);

      
      finish();
    }

    /**
     * Builds the same template text as sendSms and opens it as a WhatsApp link through
     * ACTION_VIEW, using the phone from the phone field.
     */
    public void onClickBtnWhatsApp (View view)
    {
      String phone;
      
      TextView editPhone2 = (EditText)findViewById(R.id.editPhone1);
     
      phone = editPhone2.getText().toString().trim();
      if (phone.length() == 0) return;

      MyApplication app = (MyApplication)getApplication();
      
      EditText editDate = (EditText)findViewById(R.id.editDate);
	  String day = editDate.getText().toString().trim();
	  if (!app.isValidDate(day)) {
	      Toast.makeText(this, "Неверная Дата", Toast.LENGTH_LONG).show();
	      return;
	  }
  		
	  EditText editTime = (EditText)findViewById(R.id.editTime);
	  String clock = editTime.getText().toString().trim();
	  if (!app.isValidTime(clock)) {
	      Toast.makeText(this, "Неверное Время", Toast.LENGTH_LONG).show();
	      return;
	  }

      editPhone2 = (EditText)findViewById(R.id.editPhone1);

      phone = editPhone2.getText().toString().trim();
      
      String trainer = database.getTrainerFullName(trainerId);
      if (day == null) day = "";
      if (trainer == null) trainer = "";
      
      // String.replace is literal and replaces every occurrence of the words date, time and tr in
      // the template.
      String text = ((MyApplication)getApplication()).getSmsTemplate();
      text = text.replace("date", day);
      text = text.replace("time", clock);
      text = text.replace("tr", trainer);
      
      try
      {
    	// Only the text is URL-encoded as UTF-8; the phone is put in exactly as typed. Any
    	// exception, such as no app able to handle the link, shows a toast and leaves inviteSent
    	// unchanged.
    	String url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode(text, "UTF-8");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      } catch (Exception e) 
      {
        Toast.makeText(this, "Ошибка создания WhatsApp сообщения.", Toast.LENGTH_LONG).show();
        return;
      }    
      
      // Here inviteSent is set as soon as the link is opened, unlike the SMS path, which waits for
      // a sent report.
      if (this.lessonId != 0) 
    	database.execute("UPDATE LESSONS SET inviteSent=1 WHERE lessonID = " + lessonId);
    }

	/**
	 * Disabling the frame stops a second tap from starting a second picker. onResume enables it
	 * again when the picker returns.
	 */
	public void onClickClient(View view)
    {
      View frame = findViewById(R.id.frame);
      if (!frame.isEnabled()) return; 
      frame.setEnabled(false); 
       
      Intent intent = new Intent(this, ClientListActivity.class);
      Bundle bundle = new Bundle();
     
      bundle.putInt("keyModeSelect", 1);
      bundle.putInt("keyItemID", this.clientId);
      intent.putExtras(bundle);
      
      // The picked client id comes back as the result code of request 1.
      startActivityForResult(intent, 1);
    }

    public void onClickPay(View view)
   {
     View frame = findViewById(R.id.frame);
     if (!frame.isEnabled()) return; 
     frame.setEnabled(false); 
     
     // A payment can be picked only after a client is chosen, because the list is requested with
     // keyClientID.
     if (this.clientId == 0) {
    	 // no activity is started, so onResume will not enable the frame again
    	 frame.setEnabled(true);
    	 return;
     }

     Intent intent = new Intent(this, PaymentListActivity.class);
     Bundle bundle = new Bundle();
      
     bundle.putInt("keyModeSelect", 1);
     bundle.putInt("keyClientID", this.clientId);
     intent.putExtras(bundle);
     startActivityForResult(intent, 2);
    }
	 
    public void onClickTrainer(View view)
    {
        View frame = findViewById(R.id.frame);
        if (!frame.isEnabled()) return; 
        frame.setEnabled(false); 
        
        Intent intent = new Intent(this, TrainerListActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("keyModeSelect", 1);
        bundle.putInt("keyItemID", this.trainerId);
        intent.putExtras(bundle);
        // The picked trainer id comes back as the result code of request 4.
        startActivityForResult(intent, 4);
     }
    
    
	@Override
	public final void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
      setContentView(R.layout.activity_lessons_details);
      
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      // TYPE_NULL keeps the keyboard away from the phone and trainer fields. The trainer is
      // changed only through its picker.
      TextView editText = (EditText)findViewById(R.id.editPhone1);
      if (editText != null) editText.setInputType(InputType.TYPE_NULL);

      editText = (EditText)findViewById(R.id.editTrainer);
      editText.setInputType(InputType.TYPE_NULL);

      // The database must exist before setClientId and the other setters run, because they query
      // it.
      this.database = new AppDatabase(this);
      this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");
      
      EditText dateEdit = (EditText)findViewById(R.id.editDate);

      DateTimeMaskWatcher watcher = new DateTimeMaskWatcher(dateEdit, 0);
      
      Bundle bundle = getIntent().getExtras();
      this.lessonId = 0;
      if (bundle != null)
      {
        // If keyItemID is absent, lessonId stays 0 and the screen opens as a new lesson.
        if (bundle.containsKey("keyItemID")) this.lessonId = bundle.getInt("keyItemID");

        if (bundle.containsKey("keyItemDate"))
        {
          // The epoch-millisecond date prefills the date field. For an existing lesson, the stored
          // record's date replaces it further down.
          long time = bundle.getLong("keyItemDate");

          Calendar c = Calendar.getInstance();
          c.setTimeInMillis(time);
          Date lessonDate = c.getTime();
          
          String formattedDate = this.dateFormat.format(lessonDate);
       	  dateEdit.setText(formattedDate);
        }

        if (bundle.containsKey("keyClientID")) {
        	int id = bundle.getInt("keyClientID");
        	// lessonId is already set at this point, so for a group client the existing child rows
        	// load here. The later call with the record's client does nothing if the id is the
        	// same.
        	setClientId(id);
        }
      }

      editText = (EditText)findViewById(R.id.editClient);

      editText = (EditText)findViewById(R.id.editPay);

      // After these reassignments editText refers to the time field, which is filled from the
      // stored record below.
      editText = (EditText)findViewById(R.id.editTime);
      DateTimeMaskWatcher waTime = new DateTimeMaskWatcher((EditText)editText, 1);

      TextView textView = (EditText)findViewById(R.id.textInfo);
      if (textView != null) textView.setMovementMethod(new ScrollingMovementMethod());
      
      CheckBox doneFlag = (CheckBox)findViewById(R.id.checkBoxDone);

      // A new lesson cannot be marked done or deleted until it has been saved.
      if (this.lessonId == 0)
      {
        doneFlag.setEnabled(false);
        Button btn = (Button)findViewById(R.id.btnDelete);
        btn.setEnabled(false);
      } else
      {
        // The date shown comes from dateLong. The date string is only checked for null.
        LessonData record = this.database.getLesson(this.lessonId);
        Date date = new Date();
        date.setTime(record.dateLong);
        
    	if (record.date != null)  
	         dateEdit.setText(this.dateFormat.format(date));
    	
        if (record.time != null) editText.setText(record.time);

        setClientId(record.clientID);
        setPaymentId(record.payID);
        setTrainerId(record.trainerID);

        EditText info = (EditText)findViewById(R.id.textInfo);
        String infoStr = "";
        if (record.notes != null && record.notes.length() > 0) infoStr = record.notes;

        info.setText(infoStr);
        
        // The done checkbox needs a stored trainer, client and payment. Group parents are saved
        // with payID 0, so for them it stays disabled.
        if (record.trainerID == 0 || record.clientID == 0 || record.payID == 0) 
        	doneFlag.setEnabled(false);
        else {
          if (record.done == 1) {
                  doneFlag.setChecked(true);
                  setButtonsEnabled(false);
           }
          else if (record.done == 2) {
                  doneFlag.setChecked(true);
                  doneFlag.setTextColor(Color.RED);
                  doneFlag.setText("Занятие Пропущено");
                  setButtonsEnabled(false);
            }
        }
      }
      
	  // A single broadcast PendingIntent with request code 0 is created here, and sendSms attaches
	  // it to each SMS part.
	  this.sentIntent = PendingIntent.getBroadcast(this,0,new Intent(this.sentAction),  0);
	  
	  this.sentReceiver = new BroadcastReceiver()
	  {
	            @Override
	            public void onReceive(Context c, Intent intent)
	            {
	              // RESULT_OK means a part was reported as sent. sendSms
	              // attaches this intent to every part, so a long message can fire the receiver
	              // once per part and the update can run more than once.
	              if (getResultCode() == RESULT_OK)
	              {
	                if (lessonId != 0 && database != null) 
	                {
	            	    database.execute("UPDATE LESSONS SET inviteSent=1 WHERE lessonID = " + lessonId);
	            	   
	            	    Toast.makeText(LessonsDetails.this, "Сообщение отправлено!", Toast.LENGTH_LONG).show();
	                }
	              }
	            }
	      };
	          
	  // Registered for the sentAction broadcast; onDestroy unregisters it, guarded by
	  // receiverRegistered.
	  registerReceiver(this.sentReceiver, new IntentFilter(this.sentAction)); 
	  receiverRegistered = true;

    }

    @Override
    public final void onDestroy()
    {
      super.onDestroy();
      if (this.database != null) this.database.close();
      if (receiverRegistered) { 
    	  unregisterReceiver(this.sentReceiver);
          receiverRegistered = false;
      }
    }

    @Override
    public final void onResume()
    {
      super.onResume();
      View frame = findViewById(R.id.frame);
      // Undoes the frame lock that onClickClient, onClickPay and onClickTrainer set before
      // starting a picker.
      if (!frame.isEnabled()) frame.setEnabled(true); 
    }

	   
	/**
	 * Works like onClickBtnDone but for one group row. The row is found by scanning the attached
	 * RecyclerView children for the tapped checkbox. The missed price comes from
	 * keyPriceMissedGroup, and afterwards the parent lesson's flag is recomputed.
	 */
	public void pressDoneGroup(View view) 
    {
    	int idx = -1;
    	CheckBox doneChkBox = (CheckBox)view; 
    	RecyclerView lsGroup = (RecyclerView) findViewById(R.id.recyclerViewGroup);
    	TextView editPay = null;
    	
    	LinearLayoutManager linear = (LinearLayoutManager) lsGroup.getLayoutManager();

   		// The adapter position of the row holding the tapped checkbox is used as the index into
   		// groupLessons.
   		for (int i=0; i < linear.getChildCount(); i++) 
   		{
        	View row = linear.getChildAt(i);
        	CheckBox cb = (CheckBox) row.findViewById(R.id.recyclerViewDone);
        	
        	if (cb == null) continue;
        	
        	if (view == cb)
        	{   
        		idx = lsGroup.getChildAdapterPosition(row);
              	editPay = (TextView)row.findViewById(R.id.recyclerPay);
          		break;
        	}    	
        }
    	
        // A tap that cannot be matched to a row in groupLessons is undone.
        if (idx == -1 || idx >= groupLessons.size()) 
        {
      	  doneChkBox.setChecked(false);
      	  return;
        }
        
    	MyApplication app = (MyApplication)getApplication();
    	
        boolean isChecked = doneChkBox.isChecked();

        LessonItemLesson childLesson = (LessonItemLesson)groupLessons.get(idx);
        int doneCode = database.getLessonFlag(childLesson.lessonID);
        
        // A done child becomes missed (2), which mirrors the individual cycle. This branch returns
        // before the parent flag and payment updates below.
        if (doneCode == 1) 
        {	  
      	    double dPrice = 0;
      	    String sPrice = app.getPref("keyPriceMissedGroup");
      	    if (sPrice != null && sPrice.length() > 0) 
      	      try { dPrice = Double.parseDouble(sPrice); } catch (NumberFormatException e) { dPrice = 0; }
      	  
        	database.setLessonDone(childLesson.lessonID, 2, dPrice); // flagDone=2, т.е. пропущено
        	
        	childLesson.flagDone = 2;
        	
        	LessonDetailsAdapter mAdapter = (LessonDetailsAdapter) lsGroup.getAdapter();
        	mAdapter.notifyItemChanged(idx);
        	return;
        } 
        else if (!isChecked)
        { 
            childLesson.flagDone = 0;

            doneChkBox.setChecked(false);
            if (editPay != null) editPay.setEnabled(true);

            database.setLessonDone(childLesson.lessonID, 0, 0.0);
        
            if (childLesson.lessonID != 0) 
            {
            	LessonData lesson = database.getLesson(childLesson.lessonID);
            	int clientId = lesson.clientID;
            	String clientName = "";
            	if (clientId != 0) {
            		ItemClient entry = database.getClientSummary(clientId);
            		clientName = entry.getName();
            	}
            	
            	String msg;
            	msg = "Занятие Выполнено НЕТ " + lesson.date + " " + clientName;
            	database.logEvent(2, app.userId, 0, lessonId, msg);
            }
        
        
            // The parent's controls stay locked while any child in memory has a flag above 0, and
            // they unlock only when all children are 0.
            int count = 0;
            for (Object l : groupLessons)
            {
        	   LessonItemLesson cLesson = (LessonItemLesson)l;
               if (cLesson.flagDone > 0) {
            	   count = 1;
            	   break;
               }
            }
      
            if (count == 0) setButtonsEnabled(true);
            else setButtonsEnabled(false);
        } 
        else 
        {
          // Marking a child done checks only whether its payment has sessions left; unlike
          // onClickBtnDone, there is no remaining-sum check.
          ItemPayment pRec = database.getPaymentSummary(childLesson.paymentID);
          if (pRec.getCntSessions() <= pRec.getDoneSessions()) 
          {
        	  doneChkBox.setChecked(false);
        	  Toast.makeText(this, "Все занятия закончились.", Toast.LENGTH_LONG).show();
        	  return;
          }
        
          childLesson.flagDone = 1;
        	
          doneChkBox.setChecked(true);
          if (editPay != null) editPay.setEnabled(false);
          database.setLessonDone(childLesson.lessonID, 1, 0.0);
        
          if (childLesson.lessonID != 0) 
          {
          	LessonData lesson = database.getLesson(childLesson.lessonID);
          	int clientId = lesson.clientID;
          	String clientName = "";
          	if (clientId != 0) {
          		ItemClient entry = database.getClientSummary(clientId);
          		clientName = entry.getName();
          	}
          	
          	String msg;
          	msg = "Занятие Выполнено ДА " + lesson.date + " " + clientName;
          	database.logEvent(2, app.userId, 0, lessonId, msg);
          }

          setButtonsEnabled(false);
        }
        
        LessonDetailsAdapter mAdapter = (LessonDetailsAdapter) lsGroup.getAdapter();
        mAdapter.notifyItemChanged(idx);

        if (lessonId != 0) 
        {
            // the group lesson is done while any of its lessons is done
            SQLiteDatabase rwDb = database.getWritableDatabase();
            // The parent gets flag 1 if any undeleted child has flagDone=1, and 0 otherwise.
            // Missed children do not count: children with flags 2 and 0 leave the parent at 0.
            Cursor cursor = rwDb.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID="
                    + lessonId + " AND flagDone=1", null);
            int anyDone;
            try {
                anyDone = cursor.moveToNext() ? 1 : 0;
            } finally {
                cursor.close();
            }
            rwDb.execSQL("UPDATE LESSONS SET flagDone=" + anyDone + ", changeVer=1 WHERE lessonID=" + lessonId);
            rwDb.close();
        }
	            
        // Rows without a payment (id 0) skip the payment flag update.
        if (childLesson.paymentID != 0) 
        	database.updatePayFlagDone(childLesson.paymentID);
    } 
 
 
	/**
	 * Finds the row of the tapped payment text, stores its position in selectedPosition, and opens
	 * the payment picker for that row's client under request 3.
	 */
	public void pressPaymentGroup(View v) 
    {
		int idx = -1;
		RecyclerView lsGroup = (RecyclerView)findViewById(R.id.recyclerViewGroup);
	    
		LinearLayoutManager linear = (LinearLayoutManager)lsGroup.getLayoutManager();

		for (int i =0; i < linear.getChildCount(); i++)
	    {
	      View row = linear.getChildAt(i);
	      TextView text = (TextView)row.findViewById(R.id.recyclerPay);
	      if ((text != null) && (v == text)) {
	        idx = lsGroup.getChildAdapterPosition(row);
	        break;
	      }
	    }
	  
	    if (idx == -1) 
	    	return; 
     
	    if (idx < groupLessons.size()) 
	    {
           selectedPosition = idx;
           LessonItemLesson lesson = (LessonItemLesson)groupLessons.get(idx);
	      
           Intent intent = new Intent(this, PaymentListActivity.class);
	      
           Bundle bundle = new Bundle();
	      
		   bundle.putInt("keyModeSelect", 1);
		   bundle.putInt("keyClientID", lesson.clientID);
	      
		   intent.putExtras(bundle);
		  
		   startActivityForResult(intent, 3);
	    }
    }
    
    /**
     * Sends the invitation to the phone of the tapped row. Rows with a null or empty phone are
     * skipped, and the date and time come from this screen's fields.
     */
    public void pressSMSGroup(View v)
    {
      int selIdx = -1;
      RecyclerView lsGroup = (RecyclerView)findViewById(R.id.recyclerViewGroup);
      
      LinearLayoutManager linear = (LinearLayoutManager)lsGroup.getLayoutManager();

      for (int i =0; i < linear.getChildCount(); i++)
      {
        View row = linear.getChildAt(i);
        TextView buttonSMS = (TextView)row.findViewById(R.id.buttonPhone);
        if ((buttonSMS != null) && (v == buttonSMS)) 
        {
          selIdx = lsGroup.getChildAdapterPosition(row);
          break;
        }
      }
      
      if (selIdx == -1) 
       return;

      if (selIdx < groupLessons.size())
      {
       LessonItemLesson item = (LessonItemLesson)groupLessons.get(selIdx);
       
       if (item.phone == null) return;
       if (item.phone.length() == 0) return;
       
       MyApplication app = (MyApplication)getApplication();
       
 	   EditText editText = (EditText)findViewById(R.id.editDate);
 	   String date = editText.getText().toString().trim();
 	   if (!app.isValidDate(date)) {
 		      Toast.makeText(this, "Неверная Дата", Toast.LENGTH_LONG).show();
 		      return;
 	   }
 	   
 	   editText = (EditText)findViewById(R.id.editTime);
 	   String time = editText.getText().toString().trim();
 	   if (!app.isValidTime(time)) {
			      Toast.makeText(this, "Неверное Время", Toast.LENGTH_LONG).show();
			      return;
 	   }
      
        sendSms(item.phone, date, time);
     }
    } 
    
    
    public final void sendSms(String phone, String date, String clock)
    {
    	// checkPermission is called with the app's own pid and uid. When SEND_SMS is not granted,
    	// a toast is shown and nothing is sent.
    	if (checkPermission("android.permission.SEND_SMS", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
        {
          Toast.makeText(this, "Разблокируйте отправку SMS в Настройках", Toast.LENGTH_LONG).show();
          return;
        }

        String trainer = this.database.getTrainerFullName(this.trainerId);
        if (date == null) date = "";
        if (trainer == null) trainer = "";

        // The same date, time and tr substitution as the WhatsApp path, applied to the template
        // from MyApplication.
        String text = ((MyApplication)getApplication()).getSmsTemplate();
        text = text.replace("date", date);
        text = text.replace("time", clock);
        text = text.replace("tr", trainer);

        SmsManager smsManager = SmsManager.getDefault();
        if (smsManager != null)
        {
          // divideMessage splits a long text into parts, and the sentIntents list must have one
          // entry per part.
          ArrayList<String> multiParts = smsManager.divideMessage(text);
          ArrayList<PendingIntent> sentIntents = new ArrayList();
          for(int i = 0; i < multiParts.size(); i++) {
              sentIntents.add(this.sentIntent);
          }
          
          // No delivery intents are passed, so only send results reach sentReceiver.
          smsManager.sendMultipartTextMessage(phone, null, multiParts, sentIntents, null);
        }
    }
    
    
    /**
     * Does nothing when the id is unchanged. When it changes, it shows the client's name and
     * phone, hides both panels and then shows either the group list or the individual frame
     * according to client type. Setting the id to 0 only clears the name.
     */
    public final void setClientId(int newClientId)
    {
      EditText editClient = (EditText)findViewById(R.id.editClient);
      
     if (clientId != newClientId) 
     {
      editClient.setText("");
      clientId = newClientId;
      
      if (clientId != 0)
      {
          ItemClient entry = this.database.getClientSummary(clientId);
          
          editClient.setText(entry.getName());
          
          EditText editPhone1 = (EditText)findViewById(R.id.editPhone1);
          editPhone1.setText("");
          ClientData rec = this.database.getClient(clientId);
          if (rec.phone1.length() > 0) editPhone1.setText(rec.phone1);
          
          RecyclerView lsGroup = (RecyclerView) findViewById(R.id.recyclerViewGroup);
          FrameLayout layIndividual = (FrameLayout) findViewById(R.id.framePerson);
          CheckBox fDone = (CheckBox)findViewById(R.id.checkBoxDone);
          
          lsGroup.setVisibility(View.GONE);
          
          layIndividual.setVisibility(View.GONE);
          
          if (clientId != 0) 
          {
        	int groupStatus = database.getClientType(clientId);
        	if (groupStatus == 1) 
            {
        		lsGroup.setVisibility(View.VISIBLE); 
        		  
        		fDone.setVisibility(View.INVISIBLE);
          	  
        		// The row list is rebuilt on each client change, replacing any rows edited before.
        		groupLessons = new ArrayList();
          	  
        		// For a saved lesson, the child rows are loaded by grpLessonID, and each gets its
        		// client's name and phone.
        		if (lessonId != 0) 
        		{
        			ArrayList idlist = new ArrayList();
        			SQLiteDatabase readDb = database.getReadableDatabase();
        			Cursor cursor = readDb.rawQuery("SELECT lessonID FROM LESSONS WHERE deleted=0 AND grpLessonID=" + lessonId, null);
        			try {
        				while (cursor.moveToNext())
        					idlist.add(Integer.valueOf(cursor.getInt(0)));
        			} finally {
        				cursor.close();
        			}
        			readDb.close();

        			LessonItemLesson pItem;
        			Integer current;
        			ItemClient cRec;
                          
        			for(Object id : idlist)
        			{	
        				current = (Integer) id;
        				pItem = database.getLessonBrief(current);
                       
        				cRec = database.getClientSummary(pItem.clientID);
                       
        				pItem.nameClient = cRec.getName();
        				pItem.phone = cRec.getPhone();
                          
        				groupLessons.add(pItem);
        			}
        		}
        		
                // With no saved children, one new row is made for each group member from
                // listGroupClientIds. These rows have lessonID 0, so onClickBtnSave creates them.
                if (groupLessons.size() == 0) 
                {
                  ArrayList clientIDList =  database.listGroupClientIds(clientId);
                  ItemClient cRec;
                  LessonItemLesson pItem;
                  Integer current;
                 
                  for(Object id : clientIDList)
                  {	
                	current = (Integer) id;
                    cRec = database.getClientSummary(current);
                    pItem = new LessonItemLesson();
                    pItem.nameClient = cRec.getName();
                    pItem.clientID = current; // clientID
                    pItem.phone = cRec.getPhone();
                    groupLessons.add(pItem);
                  }
                }
          
                LessonDetailsAdapter mAdapter = new LessonDetailsAdapter(groupLessons, database);
                
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                
                lsGroup.setAdapter(mAdapter);
                lsGroup.setLayoutManager(mLayoutManager);
                
                // listener is assigned on the adapter class rather than on mAdapter.
                LessonDetailsAdapter.listener = new NoOpCallback();

            }
            else 
           {
        	  layIndividual.setVisibility(View.VISIBLE);
        	  fDone.setVisibility(View.VISIBLE);
           }
          }
        
          // A payment that belongs to a different client is cleared. For example, client 5's
          // payment is dropped when the client switches to 8.
          if (paymentId != 0)
          {
        	ItemPayment pItem = database.getPaymentSummary(paymentId);
        	if (pItem.getClientID() != clientId) 
        	   setPaymentId(0);
          }
      
      }
     }
    }

    /**
     * Enables or disables save, delete and the edit fields together. The done checkbox is not
     * touched, so a done lesson can still be unmarked.
     */
    public final void setButtonsEnabled(boolean isEnabled)
    {
      Button btn = (Button)findViewById(R.id.btnSave);
      btn.setEnabled(isEnabled);
      btn = (Button)findViewById(R.id.btnDelete);
      btn.setEnabled(isEnabled);
      
      EditText editDate = (EditText)findViewById(R.id.editDate);
      editDate.setEnabled(isEnabled);

      EditText editTime = (EditText)findViewById(R.id.editTime);
      editTime.setEnabled(isEnabled);
      
      EditText editText = (EditText)findViewById(R.id.editClient);
      editText.setEnabled(isEnabled);
    
      editText = (EditText)findViewById(R.id.editTrainer);
      editText.setEnabled(isEnabled);

      editText = (EditText)findViewById(R.id.editPhone1);
      editText.setEnabled(isEnabled);

      editText = (EditText)findViewById(R.id.editPay);
      editText.setEnabled(isEnabled);
     
      editText = (EditText)findViewById(R.id.textInfo);
      editText.setEnabled(isEnabled);

    }

    /**
     * Does nothing when the id is unchanged. A summary with getID() of -1 resets paymentId to 0
     * and leaves the field empty.
     */
    public final void setPaymentId(int Pid)
    {
      EditText editPay = (EditText)findViewById(R.id.editPay);
      
      if (paymentId != Pid)
      {
        editPay.setText("");
        this.paymentId = Pid;
        
        if (Pid != 0) {
        	ItemPayment pItem = database.getPaymentSummary(Pid);
        	
        	if (pItem.getID() != -1) 
        		editPay.setText(pItem.getInfo());
        	else 
        		this.paymentId = 0;
        }

      } 
      
    }

    /**
     * Does nothing when the id is unchanged. Otherwise it stores the id and shows
     * getTrainerFullName for it, leaving the field empty for 0.
     */
    public final void setTrainerId(int Tid)
    {
    
      EditText editTrainer = (EditText)findViewById(R.id.editTrainer);
      
      if (trainerId != Tid)
      {
        editTrainer.setText("");

        trainerId = Tid;
      
        if (trainerId != 0) {
        	String fullName = database.getTrainerFullName(trainerId);
        	editTrainer.setText(fullName);
        }
      
      }

    }
    
}
