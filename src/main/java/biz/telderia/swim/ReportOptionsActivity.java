/*
 * Builds HTML reports for a date range the user picks, and opens each one in
 * ReportPreviewActivity. Two date buttons open pickers that write into the shared beginDate and
 * endDate calendars and keep the begin no later than the end. Each report handler first checks
 * that the stored account state is "active". It then disables the report buttons, reads the range
 * and queries AppDatabase. It writes the HTML to one cache file, closes the database, re-enables
 * the buttons and starts the preview with that file's path. The handlers run on the UI thread, one
 * call at a time.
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.data.AppDatabase;
import app.base.BaseActivity;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.ItemLog;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonData;
import biz.telderia.swim.model.LessonItemLesson;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the selected range for as long as the activity lives; every report handler reads both
 * calendars once, at its start, so a later change affects only the next report.
 */
public class ReportOptionsActivity extends BaseActivity
{
	/**
	 * Both calendars keep the time of day of todayStart, because the date listeners only change
	 * year, month and day. Stepping whole days from beginDate therefore lands exactly on endDate.
	 */
	public final Calendar beginDate = Calendar.getInstance();
	public final Calendar endDate = Calendar.getInstance();
	/**
	 * Set in onCreate with the pattern dd.MM.yyyy. It formats the date button labels, the per-day
	 * rows of the lessons and trainers reports, and the payment dates.
	 */
	public SimpleDateFormat dateFormat;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_options_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// This has to be assigned before updateDateButtons runs at the end of onCreate, because
		// that method formats with it.
		dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		MyApplication app = ((MyApplication)getApplication());
		// Both ends start at the same instant, so a report built without touching the pickers
		// covers exactly one day.
		beginDate.setTimeInMillis(app.todayStart); 
		endDate.setTimeInMillis(app.todayStart);
		final Button btnStart = (Button) findViewById(R.id.btnDateBeg);
		final Button btnEnd = (Button) findViewById(R.id.btnDateEnd);
		// Changes only the begin date. If the new begin falls after the end, the end is moved up
		// to it, so the range never runs backwards.
		final DatePickerDialog.OnDateSetListener beginListener = new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public final void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				beginDate.set(Calendar.YEAR, year);
				beginDate.set(Calendar.MONTH, month);
			    beginDate.set(Calendar.DAY_OF_MONTH, day);				
			    long bMillis = beginDate.getTimeInMillis();
			    long eMillis = endDate.getTimeInMillis();
			    // For example, with the end on the 5th, picking the 10th as the begin moves the
			    // end to the 10th, and both buttons then show that date.
			    if ( bMillis > eMillis )
			    	 endDate.setTimeInMillis(bMillis);
			    updateDateButtons();
			}
		};
		// Mirrors the begin listener: if the new end falls before the begin, the begin is pulled
		// back to the end.
		final DatePickerDialog.OnDateSetListener endListener = new DatePickerDialog.OnDateSetListener() 
		{
			@Override
			public final void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				endDate.set(Calendar.YEAR, year);
				endDate.set(Calendar.MONTH, month);
			    endDate.set(Calendar.DAY_OF_MONTH, day);
				long bMillis = beginDate.getTimeInMillis();
				long eMillis = endDate.getTimeInMillis();
				if ( bMillis > eMillis )
			    	 beginDate.setTimeInMillis(eMillis);
			    updateDateButtons();			    
			}
		};
		// Each dialog opens at the date the calendar currently holds, so reopening a picker shows
		// the previous choice.
		btnStart.setOnClickListener( new View.OnClickListener() 
		  {
		      @Override
		      public void onClick(View view) 
		      {
		    	  new DatePickerDialog(ReportOptionsActivity.this, beginListener, beginDate.get(Calendar.YEAR), beginDate.get(Calendar.MONTH), beginDate.get(Calendar.DAY_OF_MONTH)).show();
		      }
		  });
		btnEnd.setOnClickListener( new View.OnClickListener() 
		  {
		      @Override
		      public void onClick(View view) 
		      {
		    	  new DatePickerDialog(ReportOptionsActivity.this, endListener, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH)).show();
		      }
		  });
		// Fills both button labels from the start values, because the listeners refresh them only
		// after a date is picked.
		updateDateButtons();
		// Starts the application's InternetCheckTask only while the application's
		// internetAvailable flag is false.
		if (!app.internetAvailable)
			app.new InternetCheckTask().execute();
	}
	
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // The inflated menu supplies the action_ok item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_ok_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // OK closes the activity without building any report; report generation happens only
        // through the button handlers.
        if (item.getItemId() == R.id.action_ok) 
        {
    		finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Looks the three buttons up on each call, and switches the payments, lessons and trainers
	 * buttons together around report generation.
	 */
	public final void setReportButtonsEnabled(boolean aEnabled)	
	{
		final Button btnPayments = (Button) findViewById(R.id.btnPayments);
		final Button btnLessons = (Button) findViewById(R.id.btnLessons);
		final Button btnTrainers = (Button) findViewById(R.id.btnTrainers);
		btnPayments.setEnabled(aEnabled);
		btnLessons.setEnabled(aEnabled);
		btnTrainers.setEnabled(aEnabled);		
	}
	
    /**
     * The report headers copy these button texts, so this format also decides how the period
     * appears in every report title.
     */
    public final void updateDateButtons()
    {
        String dateStr;
    	final Button btnStart = (Button) findViewById(R.id.btnDateBeg);
    	final Button btnEnd = (Button) findViewById(R.id.btnDateEnd);
    	dateStr = dateFormat.format(beginDate.getTime());
    	btnStart.setText(dateStr);
    	dateStr = dateFormat.format(endDate.getTime());
    	btnEnd.setText(dateStr);    	
    }

	/**
	 * Writes one table row per lesson on each day of the range, with a grey date row before each
	 * day that has lessons. Rows show time, client, trainer, lesson count and status.
	 */
	public  void onClickBtnLessons(View aView) 
	{	
		String repportPath = "";
		FileWriter bWriter = null;
		String paymentStatus = ((MyApplication)ReportOptionsActivity.this.getApplication()).getPref("keyAccountState");
		// The null check comes first, so a missing preference shows the activation toast instead
		// of throwing.
		if ( paymentStatus == null || !paymentStatus.equals("active") )		
			Toast.makeText(this,"Пожалуйста, активируйте учетную запись в окне Настройка, это бесплатно!", Toast.LENGTH_LONG).show();
		else
		{
			// The buttons stay disabled until the file is written or the build fails; they are
			// re-enabled before the preview starts.
			setReportButtonsEnabled(false);
			// получаем общие исходные данные
			long begDate = beginDate.getTimeInMillis();
			// From here on, the local long shadows the field, so the field is reached only through
			// this.endDate.
			long endDate = this.endDate.getTimeInMillis();
			AppDatabase db = new AppDatabase(this);
			try
			{
				// удаляем прежний отчет и готовим файл к данным
				File repportFile = new File(this.getCacheDir(), "report.html");
				if(repportFile.exists()) repportFile.delete();
				final Button tvBeg = (Button) findViewById(R.id.btnDateBeg);
		    	final Button tvEnd = (Button) findViewById(R.id.btnDateEnd);
				// The path is taken before the writer opens. If writing later fails, the preview
				// still receives this path to the partial or empty file.
				repportPath = repportFile.getAbsolutePath();
				bWriter = new FileWriter(repportFile);
				ArrayList<Integer> xlsIds = new ArrayList<Integer>();
				bWriter.append("<html><style type=text/css> .tg  {border-collapse:collapse;border-spacing:0;}  .tg td.date{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;background-color:#efefef } .tg td{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;} table{table-layout: fixed;} </style>");
				// The period in the heading comes from the button labels, not from the calendars.
				bWriter.append("<h3>Отчет по Занятиям "+ tvBeg.getText() + " - " + tvEnd.getText() + " </h3>");
				bWriter.append("<table class=tg width=100% bgcolor=#FFFFFF>");
				bWriter.append("<tr> <th > </th> <th > Клиент </th> <th> Тренер </th> <th > Кол-во </th> <th > Статус </th> </tr> ");
				// The loop visits each day from begin to end inclusive. For a begin on the 1st and
				// an end on the 3rd it runs three times, with day matching the end value exactly
				// on the last pass.
				long day = begDate;
	        	while (day <=endDate)
	        	{
	        		Calendar time = Calendar.getInstance(); 
	        		time.setTimeInMillis(day);
	        		xlsIds = db.listLessonsByDate(day);
	        		// A day with no lessons adds nothing, not even its date row.
	        		if (xlsIds.size() > 0)
	        		{
	        			bWriter.append("<tr> <td class=date colspan=5 align=left> " + dateFormat.format(time.getTime())+ " </td></tr>");
	        			for(int i=0; i<xlsIds.size(); i++)
	        			{
	            			// Each id from listLessonsByDate is loaded as a brief record, and the
	            			// trainer name falls back to "-" when trainerID is not positive.
	            			LessonItemLesson lesson = db.getLessonBrief( xlsIds.get(i) );
	            			String clientName = "-";
	            			String trainerName = "-";
	            			// When clientID is not positive, the client column keeps "-" and the count
	            			// and status columns stay empty, whatever trainerID and flagDone hold.
	            			if (lesson.clientID > 0)
	            				clientName = db.getClientValue("fullname", lesson.clientID.intValue());
	            			if (lesson.trainerID > 0)
	            				trainerName = db.getTrainerFamily(lesson.trainerID);
	            			String countStr = "";
	            			if (lesson.clientID > 0)
	            				countStr = lesson.lessonNum + "/" + lesson.lessonPaid;
	            			String status = "";
	            			// Only flagDone values 1 and 2 produce a status. Any other value leaves the
	            			// status cell blank.
	            			if (lesson.clientID > 0 && lesson.flagDone == 1)
	            				status = "Выполнено";
	            			else if (lesson.clientID > 0 && lesson.flagDone == 2)
	            				status = "Пропущено";
	            			bWriter.append("<tr> <td width=40pt>" + lesson.time + "</td> <td > " + clientName +"</td> <td>" + trainerName + "</td> <td width=20pt align=center>" + countStr +"</td> <td width=20pt align=center>" + status +"</td> </tr>");
	            		}
	        		}
	        		// The next day is computed with Calendar.add, which keeps the local time of
	        		// day, rather than by adding a fixed count of milliseconds.
	        		time.add(Calendar.DATE, 1);
	        		day = time.getTimeInMillis();
	        	}
            	bWriter.append("</table>");
				bWriter.append("</html>");
				bWriter.flush();
				bWriter.close();				
			}
			catch (Exception e)
			{
		   		// Any failure, including a failure to open the file, is logged. The writer is
		   		// closed if it was opened, and a toast reports the error. Execution then falls
		   		// through to the code below.
		   		e.printStackTrace();
		   		try { if (bWriter != null) bWriter.close(); } catch (Exception ce) { ce.printStackTrace(); }
		   		Toast.makeText(this, "Ошибка при построении отчета", Toast.LENGTH_LONG).show();
			}
			// These steps run whether or not the report was built, so the database is always
			// closed and the buttons always come back on.
			db.close();
			setReportButtonsEnabled(true);
			// открываем окно предпросмотра отчета
			Intent intent = new Intent(ReportOptionsActivity.this, ReportPreviewActivity.class);
			Bundle pack = new Bundle();
			pack.putString("keyRepportPath", repportPath );
			intent.putExtras(pack);
	    	// The preview always receives the path under keyRepportPath, even after an error.
	    	startActivity(intent);
		}
	}	

	/**
	 * Writes the stored log entries between the selected dates as a three-column table of date,
	 * text and amount. It requires at least one trainer id in the database before it writes
	 * anything.
	 */
	public  void onClickBtnLog(View aView) 
	{
		String repportPath = "";
		FileWriter bWriter = null;
		String paymentStatus = ((MyApplication)ReportOptionsActivity.this.getApplication()).getPref("keyAccountState");
		if ( paymentStatus == null || !paymentStatus.equals("active") )		
			Toast.makeText(this,"Пожалуйста, активируйте учетную запись в окне Настройка, это бесплатно!", Toast.LENGTH_LONG).show();
		else
		{
			setReportButtonsEnabled(false);
			// получаем общие исходные данные
			long begDate = beginDate.getTimeInMillis();
			// конец периода берем на день позже, затем возвращаем дату обратно
			endDate.add(Calendar.DATE, 1);
			// The end passed to the query is one day past the selected end. For an end on the 5th,
			// the query receives the 6th, and the heading still shows the 5th.
			long endDate = this.endDate.getTimeInMillis();
			// Restoring the field here keeps the buttons and later reports on the date the user
			// picked.
			this.endDate.add(Calendar.DATE, -1);
			AppDatabase db = new AppDatabase(this);
			try
			{
				// удаляем прежний отчет и готовим файл к данным
				File repportFile = new File(this.getCacheDir(), "report.html");
				if(repportFile.exists()) repportFile.delete();
				final Button tvBeg = (Button) findViewById(R.id.btnDateBeg);
		    	final Button tvEnd = (Button) findViewById(R.id.btnDateEnd);
				repportPath = repportFile.getAbsolutePath();
				bWriter = new FileWriter(repportFile);
				ArrayList<Integer> xlsEntryIds = new ArrayList<Integer>();
				ArrayList<Integer> trainerIds = new ArrayList<Integer>();
				trainerIds = db.listTrainerIds();
				String begDateStr = "";
				String endDateStr = "";
				// With no trainer ids, the method closes the empty file and the database,
				// re-enables the buttons and returns. No preview starts and no message is shown.
				if (trainerIds.size() == 0)
				{
					bWriter.close();
					db.close();
					setReportButtonsEnabled(true);
					return;
				}
				// The log query takes its bounds as yyyy-MM-dd strings rather than milliseconds,
				// so both bounds are formatted with this pattern.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				bWriter.append("<html><style type=text/css> .tg {border-collapse:collapse;border-spacing:0;} .tg td.grey{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;color:#9a9a9a;}     .tg td{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;} .tg td.date{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;background-color:#efefef;} table{table-layout: fixed;} </style>");
				bWriter.append("<h3>Отчет по Операциям "+ tvBeg.getText() + " - " + tvEnd.getText() + " </h3>");
				bWriter.append("<table class=tg width=100% bgcolor=#FFFFFF>");
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(begDate);
				begDateStr = df.format(time.getTime()); 
				time.setTimeInMillis(endDate);
				endDateStr = df.format(time.getTime());
				// The rows come out in the order the query returns the ids; no per-day grouping is
				// applied.
				xlsEntryIds = db.listLogIds(begDateStr, endDateStr);	
				if (xlsEntryIds.size() > 0)
				{
					for(int j=0; j<xlsEntryIds.size(); j++)
					{
						ItemLog record = db.getLogEntry(xlsEntryIds.get(j));
						// A zero value leaves the amount cell empty instead of printing 0.
						String sumStr = record.getValue() != 0 ? String.valueOf(record.getValue()) : "";
						bWriter.append("<tr> <td width=80pt>" + record.getDate() + "</td> <td > " + record.getInfo() +"</td>  <td width=120pt align=right>" + sumStr + "</td> </tr>");
					}
				}
        		time.add(Calendar.DATE, 1);
        		long day = time.getTimeInMillis(); 

            	bWriter.append("</table>");
				bWriter.append("</html>");
				bWriter.flush();
				bWriter.close();				
			}
			catch (Exception e)
			{
		   		e.printStackTrace();
		   		try { if (bWriter != null) bWriter.close(); } catch (Exception ce) { ce.printStackTrace(); }
		   		Toast.makeText(this, "Ошибка при построении отчета", Toast.LENGTH_LONG).show();
			}
			db.close();
			setReportButtonsEnabled(true);
			
			// открываем окно предпросмотра отчета
			Intent intent = new Intent(ReportOptionsActivity.this, ReportPreviewActivity.class);
			Bundle pack = new Bundle();
			pack.putString("keyRepportPath", repportPath );
			intent.putExtras(pack);
	    	startActivity(intent);
		}
	}

	/**
	 * Lists every payment in the range with its date, client, operation and sum, and ends with a
	 * bold row holding the running total. When there are no payments, it writes a short no-data
	 * paragraph instead of the table.
	 */
	public  void onClickBtnPayments(View aView) 
	{	
		String repportPath = "";
		FileWriter bWriter = null;
		String paymentStatus = ((MyApplication)ReportOptionsActivity.this.getApplication()).getPref("keyAccountState");
		if ( paymentStatus == null || !paymentStatus.equals("active") )		
			Toast.makeText(this,"Пожалуйста, активируйте учетную запись в окне Настройка, это бесплатно!", Toast.LENGTH_LONG).show();
		else
		{
			setReportButtonsEnabled(false);
			// получаем общие исходные данные
			long begDate = beginDate.getTimeInMillis();
			long endDate = this.endDate.getTimeInMillis();
			AppDatabase db = new AppDatabase(this);
			try
			{
				// удаляем прежний отчет и готовим файл к данным
				File repportFile = new File(this.getCacheDir(), "report.html");
				if(repportFile.exists()) repportFile.delete();
				final Button tvBeg = (Button) findViewById(R.id.btnDateBeg);
		    	final Button tvEnd = (Button) findViewById(R.id.btnDateEnd);
				repportPath = repportFile.getAbsolutePath();
				bWriter = new FileWriter(repportFile);
				ArrayList<Integer> xlsEntryIds = new ArrayList<Integer>();
				bWriter.append("<html><style type=text/css> .tg  {border-collapse:collapse;border-spacing:0;}  .tg td.red{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;color:#F00;} .tg td{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;} </style>");
				bWriter.append("<h3>Отчет по Оплате "+ tvBeg.getText() + " - " + tvEnd.getText() + " </h3>");
				// The query receives the raw millisecond bounds of the range, unlike the log
				// report's string bounds.
				xlsEntryIds = db.listPaymentIds(0, begDate, endDate, false );
				if (xlsEntryIds.size() > 0) 
				{
					bWriter.append("<table class=tg width=100% bgcolor=#FFFFFF>");
					// The total is a Float, so the sum cells show the stored strings while the
					// total row shows float text. For example, rows of 1500 and 250.5 give a total
					// of 1750.5.
					Float total = new Float(0);
					bWriter.append("<tr> <th width=60pt> Дата </th> <th > Клиент </th> <th> Операция </th> <th width=100pt align=right> Сумма </th> </tr>  ");
					for(int i=0; i<xlsEntryIds.size(); i++)
					{
						ItemPayment record = db.getPaymentSummary(xlsEntryIds.get(i));
						// The payment date is stored as a double of milliseconds and is truncated
						// to long before formatting with dateFormat.
						double millisecond = record.getDatePay();
						Date date = new Date();
						date.setTime((long)millisecond);
						String dateStr = dateFormat.format(date);
						String operation = record.getInfo();
						// The running total adds every row, including the rows shown in red. A
						// sum that is not a number throws here, which ends the report at
						// that row through the catch below.
						Float sum = Float.parseFloat(record.getSum());
						total += sum;
						ItemClient client = db.getClientSummary(record.getClientID());						
						// Rows whose type equals -1 get the red cell class. All other rows use the
						// plain style.
						if (record.getType() != -1)
							bWriter.append("<tr> <td width=60pt>" + dateStr + " </td> <td > " + client.getName() +"</td> <td> "+ operation +" </td> <td width=100pt align=right>" + record.getSum() +"</td> </tr>  ");
						else
							bWriter.append("<tr> <td width=60pt>" + dateStr + " </td> <td > " + client.getName() +"</td> <td> "+ operation +" </td> <td class = 'red' width=100pt align=right>" + record.getSum() +"</td> </tr>  ");
					}
					// The label spans the first three columns so that the total lines up under the
					// sum column.
					bWriter.append("<tr> <td colspan=3 align=right>&nbsp;<b> Всего: </b> </td> <td align=right> <b>" + total.toString() +"</b> </td> </tr>");
					bWriter.append("</table>");
				}
				else
					bWriter.append("<p>Данные отсутствуют.</p>");
				bWriter.append("</html>");
				bWriter.flush();
				bWriter.close();				
			}
			catch (Exception e)
			{
		   		e.printStackTrace();
		   		try { if (bWriter != null) bWriter.close(); } catch (Exception ce) { ce.printStackTrace(); }
		   		Toast.makeText(this, "Ошибка при построении отчета", Toast.LENGTH_LONG).show();
			}
			db.close();
			setReportButtonsEnabled(true);
			// открываем окно предпросмотра отчета
			Intent intent = new Intent(ReportOptionsActivity.this, ReportPreviewActivity.class);
			Bundle pack = new Bundle();
			pack.putString("keyRepportPath", repportPath );
			intent.putExtras(pack);
	    	startActivity(intent);
		}
	}

	/**
	 * For each trainer with lessons in the range, writes a table grouped by day. Each lesson row
	 * shows time, client, count, status and amount. Each table ends with a total row and a line of
	 * individual and group counts.
	 */
	public  void onClickBtnTrainers(View aView) 
	{	
		String repportPath = "";
		FileWriter bWriter = null;
		String paymentStatus = ((MyApplication)this.getApplication()).getPref("keyAccountState");
		if ( paymentStatus == null || !paymentStatus.equals("active") )		
			Toast.makeText(this,"Пожалуйста, активируйте учетную запись в окне Настройка, это бесплатно!", Toast.LENGTH_LONG).show();
		else
		{
			setReportButtonsEnabled(false);
			// получаем общие исходные данные
			long begDate = beginDate.getTimeInMillis();
			long endDate = this.endDate.getTimeInMillis();
			AppDatabase db = new AppDatabase(this);
			try
			{
				// удаляем прежний отчет и готовим файл к данным
				File repportFile = new File(this.getCacheDir(), "report.html");
				if(repportFile.exists()) repportFile.delete();
				final Button tvBeg = (Button) findViewById(R.id.btnDateBeg);
		    	final Button tvEnd = (Button) findViewById(R.id.btnDateEnd);
				repportPath = repportFile.getAbsolutePath();
				bWriter = new FileWriter(repportFile);
				ArrayList<Integer> xlsEntryIds = new ArrayList<Integer>();
				ArrayList<Integer> trainerIds = new ArrayList<Integer>();
				trainerIds = db.listTrainerIds();
				// With no trainer ids, the method closes the empty file and the database,
				// re-enables the buttons and returns without a preview or a message.
				if (trainerIds.size() == 0)
				{
					bWriter.close();
					db.close();
					setReportButtonsEnabled(true);
					return;
				}
				bWriter.append("<html><style type=text/css> .tg {border-collapse:collapse;border-spacing:0;} .tg td.grey{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;color:#9a9a9a;}     .tg td{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;} .tg td.date{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;background-color:#efefef;} table{table-layout: fixed;} </style>");
				bWriter.append("<b>Отчет по Тренерам "+ tvBeg.getText() + " - " + tvEnd.getText() + " </b>");
				for (Integer trainerId: trainerIds)
				{
					int countIndDone = 0;
					int countIndPreDone = 0;
					int countLgDone = 0;
					int countLgPreDone = 0;
					// A trainer whose range query returns no lessons gets no name, no table and no
					// counts.
					xlsEntryIds = db.listTrainerLessons(trainerId, begDate, endDate);
					if (xlsEntryIds.size() == 0)
						continue;
					bWriter.append("<b> " + db.getTrainerFullName(trainerId) + " </b>");
					bWriter.append("<table class=tg width=100% bgcolor=#FFFFFF>");
					// The total and the four counters are reset for each trainer, so every table
					// sums only its own rows.
					Float total = new Float(0);
					long day = begDate;
		        	while (day <=endDate)
		        	{
		        		Calendar time = Calendar.getInstance(); 
		        		time.setTimeInMillis(day);
		        		xlsEntryIds = db.listTrainerLessons(trainerId, day, day);
		        		// The day has to advance before continue. Otherwise the loop would query
		        		// the same day forever.
		        		if (xlsEntryIds.size() == 0)
		        		{
		            		time.add(Calendar.DATE, 1);
			        		day = time.getTimeInMillis();
		        			continue;
		        		}
		        		// Each count is taken once per day that has lessons and added to the
		        		// trainer's running figures.
		        		countIndDone += db.countIndividualLessons(trainerId, day, false);
		        		countIndPreDone += db.countIndividualLessons(trainerId, day, true);
		        		countLgDone += db.countGroupLessonsByTrainer(trainerId, day, false);
		        		countLgPreDone += db.countGroupLessonsByTrainer(trainerId, day, true);
		        		// список занятий тренера в этот день
	        			bWriter.append("<tr> <td class='date' colspan='5' align='left'><b> " + dateFormat.format(time.getTime())+ "</b> </td></tr>");
	        			for(int i=0; i<xlsEntryIds.size(); i++)
	        			{
	            			LessonData record = db.getLesson(xlsEntryIds.get(i));
	            			ItemPayment payInfo;
	            			int clientId = record.clientID;
	            			int payId = record.payID;
	            			// A lesson with client id 0 produces no row, although it still counts
	            			// in the per-day query above.
	            			if (clientId == 0)
	            				continue;
	            			String clientName = db.getClientValue("fullname", record.clientID);
	            			String countStr = "";
	            			String sumStr = " ";
	            			String status = " ";
	                		// Every amount starts grey and turns plain only when it is added to
	                		// the total.
	                		String fontColor = "class='grey'";
	            			if (record.clientID > 0 && record.done == 1)
	            				status = "Выполнено";
	            			else if (record.clientID > 0 && record.done == 2)
	            				status = "Пропущено";
	            			if (payId != 0)
	            			{
	            				payInfo = db.getPaymentSummary(payId);
	            				// The payment sum is parsed from its stored string. A non-numeric
	            				// sum throws here, and the catch then ends the whole report.
	            				Float payCount = Float.valueOf(payInfo.getSum()); 
	            				// A price is shown only when both the payment's sum and session count are
	            				// positive. It is added to the total only when done is not 0;
	            				// otherwise it stays grey.
	            				if (payCount > 0 && payInfo.getCntSessions() > 0)
	            				{
	            					// For example, if getLessonDoneSum returns 300, a lesson with
	            					// done 1 adds 300 to the total in a plain cell, while done 0
	            					// shows 300 in grey and leaves the total unchanged.
	            					Float costPerUnit = db.getLessonDoneSum(record.lessonID);
	            					if (record.done != 0)
	            					{
	            						total += costPerUnit;
	            						fontColor = "";
	            					}
	            					sumStr = costPerUnit.toString();
	            				}
	            				// The count reads as lessonsNum over the payment's session count,
	            				// for example 3/10. It is shown even when the price is hidden.
	            				countStr = record.lessonsNum + "/" + payInfo.getCntSessions();
	            			}	            			
	            			// For clients of type 1, the amount from sumGroupLessonsDone replaces
	            			// any price set above. It is added to the total only when it is
	            			// positive. When a lesson also has a payment that passed the checks
	            			// above, both amounts go into the total.
	            			if (db.getClientType(record.clientID) == 1)
	            			{
	            				Float costPerUnit = db.sumGroupLessonsDone( xlsEntryIds.get(i) );
	            				if (costPerUnit > 0)
	            				{
	            					 total += costPerUnit;
	            					 fontColor = "";
	            				}
	            				sumStr = costPerUnit.toString();
	            			}
	            			bWriter.append("<tr><td>" + record.time + "</td> <td>" + clientName +"</td> <td align='center'>" + countStr +"</td> <td align='center'>" + status +"</td>  <td "+ fontColor +"align='right'>" + sumStr +"</td></tr>");
	            			// Flushing after each row pushes every finished row to the file, so a
	            			// later failure leaves the rows written up to that point.
	            			bWriter.flush();
	            		}
	            		time.add(Calendar.DATE, 1);
		        		day = time.getTimeInMillis();
		        	}
					bWriter.append("<tr> <td class='date' colspan='4' align='right'><b> Всего: </b></td> <td  align='right'> <b>" + total.toString() +"</b> </td></tr>");
					bWriter.append("</table>");
					// Individual counts are always printed. The group line appears only when
					// either group count is positive.
					bWriter.append("инд: "+Integer.toString(countIndDone)+" проп: "+Integer.toString(countIndPreDone));
					if (countLgDone > 0 || countLgPreDone > 0 )
						bWriter.append("<br> груп: "+Integer.toString(countLgDone)+" проп: "+Integer.toString(countLgPreDone));
				}
				bWriter.append("</html>");
				bWriter.flush();
				bWriter.close();				
			}
			catch (Exception e)
			{
		   		e.printStackTrace();
		   		try { if (bWriter != null) bWriter.close(); } catch (Exception ce) { ce.printStackTrace(); }
		   		Toast.makeText(this, "Ошибка при построении отчета", Toast.LENGTH_LONG).show();
			}
			db.close();
			setReportButtonsEnabled(true);
			// открываем окно предпросмотра отчета
			Intent intent = new Intent(ReportOptionsActivity.this, ReportPreviewActivity.class);
			Bundle pack = new Bundle();
			pack.putString("keyRepportPath", repportPath );
			intent.putExtras(pack);
	    	startActivity(intent);
		}
	}
	
	/**
	 * Writes a one-table summary of the range with sales, expenses (salaries plus refunds),
	 * visitor counts, the amount charged for lessons, and two derived results. Each figure comes
	 * from a single aggregate query over the range.
	 */
	public  void onClickBtnVedomost(View aView) 
	{	
		String repportPath = "";
		FileWriter bWriter = null;
		String paymentStatus = ((MyApplication)ReportOptionsActivity.this.getApplication()).getPref("keyAccountState");
		if ( paymentStatus == null || !paymentStatus.equals("active") )		
			Toast.makeText(this,"Пожалуйста, активируйте учетную запись в окне Настройка, это бесплатно!", Toast.LENGTH_LONG).show();
		else
		{
			setReportButtonsEnabled(false);
			// получаем общие исходные данные
			long begDate = beginDate.getTimeInMillis();
			long endDate = this.endDate.getTimeInMillis();
			AppDatabase db = new AppDatabase(this);
			try
			{
				// удаляем прежний отчет и готовим файл к данным
				File repportFile = new File(this.getCacheDir(), "report.html");
				if(repportFile.exists()) repportFile.delete();
				final Button tvBeg = (Button) findViewById(R.id.btnDateBeg);
		    	final Button tvEnd = (Button) findViewById(R.id.btnDateEnd);
				repportPath = repportFile.getAbsolutePath();
				bWriter = new FileWriter(repportFile);
				bWriter.append("<html><style type=text/css> .tg {border-collapse:collapse;border-spacing:0;} .tg td.grey{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;color:#9a9a9a;}     .tg td{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;} .tg td.date{font-family:Arial, sans-serif;font-size:12px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:#9a9a9a;background-color:#efefef;} table{table-layout: fixed;} </style>");
				bWriter.append("<b>Сводная Ведомость "+ tvBeg.getText() + " - " + tvEnd.getText() + " </b>");
	    		bWriter.append("<table class=tg width=100% bgcolor=#FFFFFF>");
	    		bWriter.append("<tr> <th> </th>  <th width='120pt'>  </th> </tr>");
	    		// продано абонементов
	    		Double saleSum = db.sumPayments(0, begDate, endDate, true, false);
	    		// The sales figure is printed through Double.toString, so whole amounts appear
	    		// with a trailing .0.
	    		bWriter.append("<tr><td> Продано Абонементов </td> <td align='right'>" + saleSum.toString() + "</td></tr>");
	    		// зарплата + возвраты
	    		Double refundSum = db.sumPayments(0, begDate, endDate, false, true);
	    		Double salarySum = db.sumSalaries(begDate, endDate);
	    		// Refunds are turned positive before use, so that they count as an expense in the
	    		// formulas below.
	    		if (refundSum < 0)
	    			refundSum = -refundSum;
	    		// With salaries of 2000 and refunds of -500, refundSum becomes 500 and the cell
	    		// reads 2500.0 (2000.0+500.0).
	    		String totalExpense = (Double.valueOf(refundSum + salarySum)).toString() + " (" + salarySum.toString() + "+" + refundSum.toString() +")";
	    		bWriter.append("<tr><td> Расходы (ЗП+возвраты) </td> <td align='right'>" + totalExpense + "</td></tr>");
	    		// количество посетителей
	    		int countIndDone = db.countDoneIndividualLessons(begDate, endDate);
	    		int countGroupDone = db.countDoneGroupLessons(begDate, endDate);
	    		// The count is written as the total followed by its parts. For example, 8
	    		// individual and 4 group visits give 12(8+4).
	    		String visitors = Integer.toString(countIndDone + countGroupDone) + "(" + Integer.toString(countIndDone) + "+" + Integer.toString(countGroupDone) +")";
	    		bWriter.append("<tr><td> Кол-во посетителей (индивид+групп) </td> <td align='right'>" + visitors + "</td></tr>");
	    		Float lessonsSum = db.sumLessonsInRange(begDate, endDate);
	    		bWriter.append("<tr><td> Сумма списанная за занятия в том числе за пропуски </td> <td align='right'>" + lessonsSum.toString() + "</td></tr>");
	    		// Mixing the Float lesson sum with the Double figures promotes the arithmetic to
	    		// double. For example, 4000 - 2000 - 500 prints as 1500.0.
	    		bWriter.append("<tr><td> Заработок = списания за занятия - ЗП - возвраты </td> <td align='right'>" + (Double.valueOf(lessonsSum - salarySum - refundSum)).toString() + "</td></tr>");
	    		// This result uses payments sold in the range rather than amounts charged for
	    		// lessons, so it can differ from the earnings row above.
	    		Double accountant = saleSum - salarySum - refundSum;
	    		bWriter.append("<tr><td>Итог (приход - ЗП - возвраты) </td> <td align='right'>" + (accountant).toString() + "</td></tr>");
	    		bWriter.flush();			
				bWriter.append("</table>");
				bWriter.append("</html>");
				bWriter.flush();
				bWriter.close();				
			}
			catch (Exception e)
			{
		   		e.printStackTrace();
		   		try { if (bWriter != null) bWriter.close(); } catch (Exception ce) { ce.printStackTrace(); }
		   		Toast.makeText(this, "Ошибка при построении отчета", Toast.LENGTH_LONG).show();
			}
			db.close();
			setReportButtonsEnabled(true);
			// открываем окно предпросмотра отчета
			Intent intent = new Intent(ReportOptionsActivity.this, ReportPreviewActivity.class);
			Bundle pack = new Bundle();
			pack.putString("keyRepportPath", repportPath );
			intent.putExtras(pack);
	    	startActivity(intent);
		}
	}	
}
