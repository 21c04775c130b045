/*
 * Shows one client's summary card and a combined table of recent payments, refunds and lessons.
 * onCreate only reads "keyItemID" and may hide the payment and lesson buttons; onResume reloads
 * everything on each return to the screen. It checks that the client exists, totals the unpaid
 * amount over the client's payments and renders an HTML card in a TextView. It then gathers
 * payment and lesson rows as TableRow, sorts them with RowComparator and fills HTML
 * string-resource templates through the @date, @sum, @cnt and @info placeholders for a WebView.
 * The phone captured while building the card controls the dial button.
 */
package biz.telderia.swim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.data.AppDatabase;
import biz.telderia.swim.model.ClientData;
import biz.telderia.swim.model.ItemClient;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.LessonData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ClientInfo extends BaseActivity {
    /**
     * Used by formatRow for payment and refund dates; lesson rows instead show the lesson's own
     * date and time strings.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Orders newer dates first; on equal dates a lesson (type 1) comes before a payment or refund.
     * Rows dated 200, 100 (payment) and 100 (lesson) sort as 200, lesson 100, payment 100.
     */
    public final class RowComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2)
        {
            TableRow ob1 =(TableRow)o1;
            TableRow ob2 =(TableRow)o2;
            if ((o1 == null) && (o2 != null))
                return (-1);
            else
            if ((o1 == null) && (o2 == null))
                return (0);
            else
            if (ob1.date < ob2.date)
                return (1);
            else
            if (ob1.date > ob2.date)
                return (-1);
            else
            if ((ob1.type == 1) && (ob2.type != 1))
                return (-1);
            else
            if ((ob1.type != 1) && (ob2.type == 1))
                return (1);
            else
                return (0);

        }
    } // comparator

    /**
     * One table line: id is a payment id for types 0 and -1 and a lesson id for type 1, and date
     * is the sort key.
     */
    public final class TableRow
    {
        public Integer id;
        public Integer type; // -1 - возврат, 0 - оплата, 1 - урок
        public long date;
    }

    /**
     * onResume resets it to 0 when the summary has no name, and then finishes the activity.
     */
    public int clientId;
    /**
     * Cleared on each onResume and set only from phone1; onClickBtnPhone and the dial button's
     * visibility depend on it.
     */
    public String phone = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        Bundle extras = getIntent().getExtras();
        this.clientId = 0;
        if (extras != null) {
            this.clientId = extras.getInt("keyItemID");
            // при необходимости скрываем кнопки
            if (extras.containsKey("keyHideButtons")) {
                boolean hide = extras.getBoolean("keyHideButtons");
                if (hide) {
                    View btnPayments = findViewById(R.id.btnPayments);
                    if (btnPayments != null) btnPayments.setVisibility(View.GONE);
                    btnPayments = findViewById(R.id.btnLessons);
                    if (btnPayments != null) btnPayments.setVisibility(View.GONE);
                }
            }
        }
    } // onCreate


    @Override
    public final void onResume() {
        super.onResume();

        Button btn = (Button) findViewById(R.id.btnPayments);
        Button btn2 = (Button) findViewById(R.id.btnLessons);
        // onPressClientPayment and onPressClientLessons disable their button before launching, so
        // returning here makes them usable again.
        btn.setEnabled(true);
        btn2.setEnabled(true);

        AppDatabase db;

        phone = "";

        // A fresh database helper for each resume, closed at the end of this method.
        db = new AppDatabase(this);
        ItemClient clientItem = db.getClientSummary(this.clientId);
        // A summary with an empty or null name is treated as a missing client.
        if ((clientItem.getName() == null) || (clientItem.getName().length() == 0))
            this.clientId = 0;

        if (this.clientId > 0) {
            // здесь надо сформировать строку информации
            String clientInfo = "";

            ClientData recClient = db.getClient(this.clientId);
            // теперь считаем баланс ученика
            ArrayList<Integer> payList = db.listPaymentIds(this.clientId, 0, 0, true);
            // Sum of positive shortfalls over every payment in payList; it is shown only when
            // above 0.
            double debetSum = 0;
            if (payList.size() > 0) {
                double orderSum = 0;
                double paidSum = 0;
                double backSum = 0;
                double balance = 0;
                // нужно пересчитать задолженности
                for (Integer payID : payList) {
                    // сумма заказов по этому платежу
                    ItemPayment paybyitem = db.getPaymentSummary(payID);
                    orderSum = paybyitem.getSumValue();
                    // оплачено за этот период
                    paidSum = db.sumPaidForPayment(payID);
                    // сумма возвратов по этому счету
                    backSum = db.sumReturnedAmount(payID, 0);
                    // Refunds are stored negative; only the magnitude is used.
                    if (backSum < 0)
                        backSum = -backSum;
                    // Debt per payment is its order sum minus paid and returned, counted only
                    // when positive. An overpaid payment does not offset another: order 1000, paid
                    // 600, returned 100 adds 300; order 500, paid 700 adds 0.
                    balance = paidSum + backSum;
                    if (orderSum - balance > 0)
                        debetSum += orderSum - balance;
                } // цикл по счетам
            }

            clientInfo = "<b>" + clientItem.getName() + "</b>";
            // An 8-character birth1 is split as chars 0-4, 4-6 and 6-8 and printed in reverse
            // order with dots, so "ABCDEFGH" becomes "GH.EF.ABCD"; bit 0x0001 of alertMask prints
            // it in red.
            if ((recClient.birth1 != null) && (recClient.birth1.length() == 8)) {
                String tmpS1 = recClient.birth1.substring(0, 4);
                String tmpS2 = recClient.birth1.substring(4, 6);
                String tmpS3 = recClient.birth1.substring(6, 8);
                String bd = tmpS3 + "." + tmpS2 + "." + tmpS1;
                if ((recClient.alertMask & 0x0001) == 0)
                    clientInfo += " (" + bd + ")";
                else
                    clientInfo += " (<font color=\"red\">" + bd + "</font>)";
            }
            clientInfo += "<br>контакт2: <b>" + clientItem.getName2() + "</b>";

            clientInfo += "<br>тел: ";
            if ((recClient.phone1 != null) && (recClient.phone1.length() > 0)) {
                clientInfo += "<b>" + recClient.phone1 + "</b>";
                phone = recClient.phone1;
            }
            clientInfo += "<br>справка: ";
            if ((recClient.spravka != null) && (recClient.spravka.length() == 8)) {
                // With a single "y" the year is written in full, so today becomes an 8-digit
                // string in the same layout as spravka and can be compared as text. A spravka
                // later than today is bold; today or earlier is red.
                SimpleDateFormat inFormat = new SimpleDateFormat("yMMdd");
                String tmpS1 = recClient.spravka.substring(0, 4);
                String tmpS2 = recClient.spravka.substring(4, 6);
                String tmpS3 = recClient.spravka.substring(6, 8);
                String bd = tmpS3 + "." + tmpS2 + "." + tmpS1;
                String today = inFormat.format(new Date());
                if (today.compareTo(recClient.spravka) < 0)
                    clientInfo += "<b>" + bd + "</b>";
                else
                    clientInfo += "<font color=\"red\">" + bd + "</font>";
            }
            if (debetSum > 0)
                clientInfo += "<br>Баланс: <b>" + Double.toString(debetSum) + "</b>";
            if ((recClient.address != null) && (recClient.address.length() > 0)) {
                // Line breaks become <br> and carriage returns are dropped so the multi-line text
                // renders as HTML.
                recClient.address = recClient.address.replace("\n", "<br>").replace("\r", "");
                clientInfo += "<br>адрес:<br><b>" + recClient.address + "</b>";
            }

            if ((recClient.notes != null) && (recClient.notes.length() > 0)) {
                recClient.notes = recClient.notes.replace("\n", "<br>").replace("\r", "");
                clientInfo += "<br>примечания:<br>" + recClient.notes;
            }


            TextView txtInfo = (TextView) findViewById(R.id.textInfo);
            txtInfo.setText(Html.fromHtml(clientInfo, Html.FROM_HTML_MODE_LEGACY));
            txtInfo.setMovementMethod(new ScrollingMovementMethod());

            // теперь необходимо вывести список таблицы платежей
            WebView txtPayments = (WebView) findViewById(R.id.textPayments);
            String sHead = getResources().getString(R.string.tablePayHead);
            String sRow = getResources().getString(R.string.tablePayRow);

            ArrayList<TableRow> listRow = new ArrayList<TableRow>();

            // The table uses the list fetched with false as the last argument, cut to its first
            // five entries.
            ArrayList<Integer> idList = db.listPaymentIds(this.clientId, 0, 0, false);
            // если элементов в списке платежей слишком много, то надо все сократить
            while (idList.size() > 5)
                idList.remove(idList.size() - 1);
            for (int i = 0; i < idList.size(); i++) {
                Integer payID = idList.get(i);
                ItemPayment payItem = db.getPaymentSummary(payID);
                TableRow tRow = new TableRow();
                tRow.id = payID;
                tRow.date = (long) payItem.getDatePay();
                if (payItem.getType() == -1)
                    tRow.type = -1; // возврат
                else
                    tRow.type = 0; // оплата
                listRow.add(tRow);
            } // цикл по переводам

            long paidDate;
            if (listRow.size() > 0) {
                // The last kept payment's date is the lower bound for lessons; with no payments
                // paidDate is 0 and no bound applies.
                TableRow tRow = listRow.get(listRow.size() - 1); // берем последний платеж списка
                paidDate = tRow.date;
            }
            else
                paidDate = 0;

            // теперь считываем список уроков
            idList = db.listLessonsByClient(this.clientId);
            for (int i = 0; i < idList.size(); i++) {
                // The check runs after i is tested, so indexes 0 to 20 pass, which is up to 21
                // lessons.
                if (i > 20) break; // если больше 20 уроков, то достаточно
                Integer lessID = idList.get(i);
                LessonData lessItem = db.getLesson(lessID);
                // The loop stops at the first lesson dated before the bound, so lessons listed
                // after it are not examined.
                if ((paidDate > 0) && (lessItem.dateLong < paidDate))
                    break;

                TableRow tRow = new TableRow();
                tRow.id = lessID;
                tRow.type = 1; // урок
                tRow.date = lessItem.dateLong; // получить из урока
                listRow.add(tRow);
            }

            // теперь элементы нужно отсортировать по дате (сначала свежие; при равной дате уроки раньше оплат)
            Collections.sort(listRow, new RowComparator());

            for (int i = 0; i < listRow.size(); i++) {
                TableRow tRow = listRow.get(i);
                String sInfo = "";
                // Payments use the tablePayRow template, refunds use tablePayRowRefund, and
                // lessons fill tablePayRow by hand below.
                if (tRow.type == 0) {
                    // платеж
                    sInfo = formatRow(sRow, db.getPaymentSummary(tRow.id));
                } else
                if (tRow.type == -1) {
                    // возврат
                    sInfo = formatRow(getResources().getString(R.string.tablePayRowRefund), db.getPaymentSummary(tRow.id));
                } else
                if (tRow.type == 1) {
                    LessonData lesItem = db.getLesson(tRow.id);
                    String tmpInfo = lesItem.notes;
                    // Empty notes are replaced by the trainer's full name when trainerID is not 0;
                    // this changes only the loaded object, not the database.
                    if ((tmpInfo == null) || (tmpInfo.length() == 0)) {
                        if (lesItem.trainerID != 0)
                            lesItem.notes = db.getTrainerFullName(lesItem.trainerID);
                    }
                    sInfo = sRow.replace("@date", lesItem.date + " " + lesItem.time);
                    // The lesson sum is shown negated: doneSum 250 prints as "-250.0"; 0 or less
                    // leaves the cell empty.
                    if (lesItem.doneSum > 0)
                        sInfo = sInfo.replace("@sum", Float.toString(-lesItem.doneSum));
                    else
                        sInfo = sInfo.replace("@sum", "");

                    // done 1 shows the count with "+", done 2 with "-", any other value leaves
                    // it empty.
                    if (lesItem.done == 1)
                        sInfo = sInfo.replace("@cnt", "+" + lesItem.lessonsNum);
                    else
                    if (lesItem.done == 2)
                        sInfo = sInfo.replace("@cnt", "-" + lesItem.lessonsNum);
                    else
                        sInfo = sInfo.replace("@cnt", "");

                    if (lesItem.notes != null)
                        sInfo = sInfo.replace("@info", lesItem.notes);
                    else
                        sInfo = sInfo.replace("@info", "");
                }

                // sHead starts as the header template and collects every row; the closing table
                // tag is added once after the loop.
                sHead = sHead + sInfo;
            }
            sHead = sHead + "</table> ";
            String payInfo;
            // No rows at all shows a gray centered notice instead of an empty table.
            if (listRow.size() == 0)
                payInfo = "<h4 style=\"text-align: center; color:gray;\">Список Оплаты и Занятий пустой</h4>";
            else
                payInfo = sHead;
            txtPayments.clearCache(true);
            // The HTML is loaded from a string with no base URL; clearCache drops content from the
            // previous resume.
            txtPayments.loadDataWithBaseURL(null, payInfo, "text/html", "UTF-8", null);
        }
        else
            finish(); // клиент не найден. надо закрыться

        if (db != null)
            db.close();

        View fab = findViewById(R.id.floatingActionButtonPhone);
        // Numbers shorter than 6 characters hide the button; onClickBtnPhone uses the same limit.
        if ((phone == null) || (phone.length() < 6)) {
            fab.setVisibility(View.GONE);
        } else
            fab.setVisibility(View.VISIBLE);

    } // onResume

    public void onPressClientEdit(View view) {
        if (clientId == 0) return; // если не указан клиент, то ничего делать не надо

        // выбираем форму редактирования по типу клиента: групповой или обычный
        AppDatabase db2 = new AppDatabase(this);
        // Type 1 marks a group, matching the type that ClientGroup.onClickBtnSave stores.
        boolean isGroup = (db2.getClientType(clientId) == 1);
        db2.close();

        Intent clientIntent;
        if (isGroup)
            clientIntent = new Intent(this, ClientGroup.class);
        else
            clientIntent = new Intent(this, ClientDetails.class);

        Bundle bundleParams;
        // добавляем параметры к интенту.
        bundleParams = new Bundle();
        bundleParams.putInt("keyItemID", clientId);
        clientIntent.putExtras(bundleParams);
        // Started without a result; the edits show up because onResume reloads the card.
        startActivity(clientIntent);
    } // редактирование клиента


    public void onClickBtnPhone(View view) {
        if ((phone == null) || (phone.length() < 6)) return;

        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        dialIntent.setData(Uri.parse("tel:"+phone));
        startActivity(dialIntent);
    }

    public void onClickBtnSave(View view) {
    }



    public void onPressClientPayment(View view){
        if (clientId == 0) return; // если не указан клиент, то ничего делать не надо
        // Disabling the button stops a second tap from launching a second screen; onResume enables
        // it again.
        if (!view.isEnabled()) return;
        view.setEnabled(false);

        // после этого следует запустить активость оплат
        Intent taskIntent = new Intent(this, PaymentListActivity.class);

        Bundle bundleParams;
        // добавляем параметры к интенту.
        bundleParams = new Bundle();
        bundleParams.putInt("keyClientID", clientId);
        taskIntent.putExtras(bundleParams);
        startActivity(taskIntent);
    }

    /**
     * Fills the four placeholders from the payment summary; getDatePay is cast to long and
     * formatted through dateFormat as milliseconds.
     */
    public final String formatRow(String formatStr, ItemPayment payItem)
    {
        String retStr = formatStr;
        Date tmpD = new Date();
        tmpD.setTime((long)payItem.getDatePay());
        retStr = retStr.replace("@date", dateFormat.format(tmpD));
        retStr = retStr.replace("@sum", payItem.getSum());
        retStr = retStr.replace("@cnt", payItem.getSessions());
        retStr = retStr.replace("@info", payItem.getInfo());
        return retStr;
    }

    public void onPressClientLessons(View view){
        if (clientId == 0) return; // если не указан клиент, то ничего делать не надо
        // Same double-launch guard as onPressClientPayment, reset in onResume.
        if (!view.isEnabled()) return;
        view.setEnabled(false);

        Intent taskIntent = new Intent(this, LessonsListActivity.class);

        Bundle bundleParams;
        // добавляем параметры к интенту.
        bundleParams = new Bundle();
        bundleParams.putInt("keyClientID", clientId);
        taskIntent.putExtras(bundleParams);
        startActivity(taskIntent);
    }
}
