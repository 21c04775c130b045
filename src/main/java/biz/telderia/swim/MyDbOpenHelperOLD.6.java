package biz.telderia.swim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import biz.telderia.swim.model.ItemPayment;
import biz.telderia.swim.model.PaymentData;
import biz.telderia.swim.model.SalaryData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// SQLite helper: queries and updates for payments and trainer salaries.
public class MyDbOpenHelperOLD extends SQLiteOpenHelper{
    /**
     * Sums paySum over non-deleted rows, where refunds are rows with type -1. With both flags
     * false it returns 0 without opening the database; with both true no type filter is added. A
     * cliID of 0 or less means all clients.
     */
    public double getPaymentsSum(int cliID, long startDate, long endDate, boolean payments, boolean returns){
        double  ret=0;
        if (!payments  && !returns) return ret;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null)
            return ret;
        String strSelect;
        String SqlWhere="";
        if (payments && !returns) SqlWhere=" AND type<>-1";
        else if (!payments && returns) SqlWhere=" AND type=-1";
        strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE deleted=0"+SqlWhere;
        if (cliID>0) strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE clientID="+cliID+" AND deleted=0"+SqlWhere;

        // The date range applies only when both bounds are nonzero; with either one 0 there is no
        // date filter. Bounds are inclusive and compared with payDate in epoch milliseconds.
        if (startDate!=0 && endDate!=0){
            strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE payDate>="+startDate+" AND payDate<="+endDate+" AND deleted=0"+SqlWhere;
            if (cliID>0) strSelect="SELECT sum(paySum) as val FROM OPLATA WHERE clientID="+cliID+" AND payDate>="+startDate+" AND payDate<="+endDate+" AND deleted=0"+SqlWhere;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getDouble(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Returns payment IDs newest first. onlyNotReady takes effect only for cliID > 0 without a
     * date range, because the range branch replaces the whole query. Deleted rows are not filtered
     * here.
     */
    public List<Integer> getPaymentList(int cliID, long startDate, long endDate, boolean onlyNotReady)
    {
        String strSelect="SELECT payID FROM OPLATA ORDER BY payDate DESC";
        if (cliID>0) {
            strSelect="SELECT payID FROM OPLATA WHERE clientID="+cliID+" ORDER BY payDate DESC";
            if (onlyNotReady) strSelect = "SELECT payID FROM OPLATA WHERE clientID=" + cliID + " AND flagDone=0 AND type <> -1 ORDER BY payDate DESC";
        }
        if (startDate!=0 && endDate!=0){
            strSelect="SELECT payID FROM OPLATA WHERE payDate>="+startDate+" AND payDate<="+endDate
                    +" ORDER BY payDate DESC";
            if (cliID>0) strSelect="SELECT payID FROM OPLATA WHERE clientID="+cliID+
                    " AND payDate>="+startDate+" AND payDate<="+endDate
                    +" ORDER BY payDate DESC";
        }
        List <Integer> ret = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            while (cr.moveToNext()) {
                Integer paymentID=cr.getInt(0);
                ret.add(paymentID);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    public List<Integer> getPaymentRefundList(int paymentID){
        String sql = "SELECT payID FROM OPLATA WHERE returnID="+paymentID;
        List <Integer> ret = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(sql,null);
        try {
            while (cr.moveToNext()) {
                Integer cliID=cr.getInt(0);
                ret.add(cliID);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Returns the value as text: strings as is, integers and floats through toString. Returns null
     * for a missing row, a NULL value or a blob. Floats pass through float precision.
     */
    public String getPaymentField(int paymentID, String fieldName)
    {
        String strSelect="SELECT "+fieldName+" FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return null;
        }
        String ret=null;
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                int fieldType = cr.getType(0);
                if (fieldType == Cursor.FIELD_TYPE_STRING) ret= cr.getString(0);
                else if (fieldType == Cursor.FIELD_TYPE_INTEGER) ret= ((Integer) cr.getInt(0)).toString();
                else if (fieldType == Cursor.FIELD_TYPE_FLOAT) ret= ((Float) cr.getFloat(0)).toString();
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Once the database opens, this always returns an item, even with no matching row; then only
     * the ID is set. NULL columns leave the item's defaults.
     */
    public ItemPayment getPaymentItem(Integer paymentID) {
        ItemPayment ret=null;
        String strSelect="SELECT payDate, paySum, info, clientID, type, cntSession, doneSession, flagDone FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return null;
        }
        ret=new ItemPayment();
        ret.setID(paymentID);
        Cursor cr = db.rawQuery(strSelect,null);
        double lD;
        try {
            if (cr.moveToNext()) {
                if (!cr.isNull(2)) ret.setInfo(cr.getString(2));//info
                if (!cr.isNull(1)){
                    lD=cr.getDouble(1);
                    ret.setSum(String.valueOf(lD));
                    ret.setSumValue(lD);
                }    //paySum
                if (!cr.isNull(0)) ret.setDate(cr.getDouble(0));//payDate
                if (!cr.isNull(3)) ret.setClientID(cr.getInt(3));//clientID
                if (!cr.isNull(4)) ret.setType(cr.getInt(4));//type
                if (!cr.isNull(5)) ret.setCntSessions(cr.getInt(5));//cntSession
                if (!cr.isNull(6)) ret.setDoneSessions(cr.getInt(6));//doneSession
                if (!cr.isNull(7)) ret.setFlagDone(cr.getInt(7));//flagDone
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Creates a payment when paymentID is 0, or updates one, and returns its ID. It returns 0 when
     * the max ID lookup fails, data is null or clientID is 0. A new ID is max + 1, so a max of 41
     * gives 42. Each column is written by its own statement with no transaction around them.
     */
    public int setPayment(int paymentID, PaymentData data) {
        int newPayID = getMaxPaymentID();
        if (newPayID < 0) return 0;
        if (data == null) return 0;
        if (data.clientID == 0) return 0;

        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "";
        if (paymentID == 0) {
            newPayID++;
            paymentID = newPayID;
            strSQL = "INSERT OR REPLACE INTO OPLATA (payID, clientID ) VALUES (" + paymentID + "," + data.clientID + ");";
        }
        else {
            strSQL = "UPDATE OPLATA SET clientID=" + data.clientID + " WHERE payID=" + paymentID;
        }
        db.execSQL(strSQL);
        try {
            // A date that does not parse as dd.MM.y leaves payDate untouched, so it is NULL on a
            // new row, and the rest is still saved. Stored dates are epoch milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.y");
            Date dateParsed = format.parse(data.date);
            strSQL = "UPDATE OPLATA SET payDate=" + dateParsed.getTime() + " WHERE payID=" + paymentID;
            db.execSQL(strSQL);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        strSQL = "UPDATE OPLATA SET userID=" + data.userID + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        double sum = 0;
        try {
            if (data.sum != null) {
                if (data.sum.length() > 0) {
                    // Refunds (typeID -1) are stored as negative sums, so an input of 500 becomes
                    // -500, and an already negative input is kept. A null, empty or unparsable sum
                    // is stored as 0.
                    sum = Double.parseDouble(data.sum);
                    if (data.typeID == -1) {
                        if (sum > 0) sum = -sum; //negative sum
                    }
                }
            }
        } catch (NumberFormatException e) {
            // an unparsable sum is stored as 0
        }
        strSQL = "UPDATE OPLATA SET paySum=" + sum + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        strSQL = "UPDATE OPLATA SET cntSession=" + data.cntSessions + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        strSQL = "UPDATE OPLATA SET type=" + data.typeID + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);
        // Refund rows never allow transfer, get the fixed info text, and point at the refunded
        // payment through returnID. Other rows need a non-null data.info; an empty one gets the
        // default text.
        if (data.typeID == -1) {
            db.execSQL("UPDATE OPLATA SET allowTransfer=0 WHERE payID=" + paymentID);
            db.execSQL("UPDATE OPLATA SET info='Возврат' WHERE payID=" + paymentID);
            db.execSQL("UPDATE OPLATA SET returnID=" + data.refundPayID + " WHERE payID=" + paymentID);
        } else {
            db.execSQL("UPDATE OPLATA SET allowTransfer=" + data.allowTransfer + " WHERE payID=" + paymentID);
            String info = data.info.length() > 0 ? data.info : "Оплата";
            strSQL = "UPDATE OPLATA SET info=? WHERE payID=" + paymentID;
            db.execSQL(strSQL, new Object[]{info});
        }
        // data.notes must be non-null; empty notes are stored as NULL.
        String notes = data.notes.length() > 0 ? data.notes : null;
        strSQL = "UPDATE OPLATA SET notes=? WHERE payID=" + paymentID;
        db.execSQL(strSQL, new Object[]{notes});

        // Keeps the lessons tied to this payment in step with its session count.
        strSQL = "UPDATE LESSONS SET lessonPaid=" + data.cntSessions + " WHERE payID=" + paymentID;
        db.execSQL(strSQL);

        db.close();
        return paymentID;
    }
    /**
     * Sums the refund rows whose returnID is the given payment, excluding validPayment. IDs from
     * setPayment start at 1, so passing 0 excludes nothing. Refund rows are negative, so the
     * result is usually ≤ 0.
     */
    public double getPaymentRefundsSum(int returnID, int validPayment){
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return 0;
        }
        double ret=0;
        Cursor cr = db.rawQuery("SELECT sum(paySum) as val FROM OPLATA WHERE returnID="+returnID+" AND payID<>"+validPayment,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getDouble(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * A payment counts as done when all its sessions are used, or when the done lesson sums plus
     * refunds cover the paid sum. Refunds are stored negative, so their total is negated first.
     * For example, a sum of 3000 with 2000 in done lessons and refunds of -1000 gives 2000 + 1000
     * ≥ 3000, so it is done.
     */
    public void updatePaymentDone(int paymentID) {
        if (paymentID==0) return;
        boolean newState=false;
        ItemPayment pp=getPaymentItem(paymentID);
        int cntSession=pp.getCntSessions();
        int doneSession=pp.getDoneSessions();
        if (cntSession <= doneSession) newState = true;
        if (!newState) { //check рассрочку
            double rpay=getPaymentRefundsSum(paymentID,0);
            if (rpay<0) rpay=-rpay;
            // This relies on getSum() holding a parseable number, which getPaymentItem sets only
            // when paySum is not NULL.
            float paySum=Float.parseFloat(pp.getSum());
            float doneSum=getPaymentDoneSum(paymentID);
            if (paySum<=doneSum+rpay) newState = true;
        }

        setPaymentFlagDone(paymentID, newState);
    }

    protected void setPaymentFlagDone(int paymentID, boolean val) {
        int newVal=0;
        if (val) newVal=1;
        execSQL("UPDATE OPLATA SET flagDone="+newVal+" WHERE payID = "+paymentID);
    }

    /**
     * Returns flagDone, or -1 for payment 0, no database or no such row.
     */
    public int getPaymentDone(Integer paymentID) {
        String strSelect="SELECT flagDone FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null || paymentID==0)
            return -1;
        int lI=-1;
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext()) lI=cr.getInt(0);
        } finally {
            cr.close();
            db.close();
        }
        return lI;
    }

    /**
     * Counts only finished, non-deleted lessons of the payment. The aggregate yields a single row,
     * so the loop assigns at most once.
     */
    public Float getPaymentDoneSum(Integer paymentID){
        String strSelect="SELECT sum(doneSum) as aa FROM LESSONS WHERE payID="+paymentID+" AND flagDone<>0 AND deleted=0";
        SQLiteDatabase db = getReadableDatabase();
        Float ret=new Float(0);
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            while (cr.moveToNext()) {
                ret=cr.getFloat(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    public int getPaymentPaidLessons(int paymentID){
        int ret= 0;
        String strSelect="SELECT cntSession FROM OPLATA WHERE payID = "+paymentID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return 0;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getInt(0);
            }
        }
        finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Returns null for ID 0; otherwise returns a PaymentData that stays empty when no row matches.
     * The stored millisecond date is formatted as dd.MM.yyyy.
     */
    public PaymentData getPaymentData(int paymentID){
        PaymentData ret=null;
        if (paymentID==0) return ret;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            return ret;
        }
        ret = new PaymentData();
        Cursor cr = db.rawQuery("SELECT type, payDate, paySum, info, clientID, cntSession, allowTransfer, returnID, notes FROM OPLATA WHERE payID = " + paymentID, null);
        try {
            if (cr.moveToNext()) {
                if (!cr.isNull(0)) ret.typeID = cr.getInt(0);
                if (!cr.isNull(1)) {
                    double lD = cr.getDouble(1);

                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

                    Date date = new Date();
                    date.setTime((long) lD);
                    String formatedDate = formatter.format(date);
                    ret.date = formatedDate;
                }
                if (!cr.isNull(2)) {
                    double lD = cr.getDouble(2);//paySum
                    // This depends on typeID having been read from column 0 above. Refund sums are
                    // flipped back to positive, mirroring the negation in setPayment, so loading
                    // and saving keeps the stored sign.
                    if (ret.typeID == -1) {
                        if (lD < 0) lD = -lD;//toPositiv
                    }
                    ret.sum = String.valueOf(lD);
                }
                if (!cr.isNull(3)) ret.info = cr.getString(3);//info
                if (!cr.isNull(4)) ret.clientID = cr.getInt(4);//clientID
                if (!cr.isNull(5)) ret.cntSessions = cr.getInt(5);//cntSession
                if (!cr.isNull(6)) ret.allowTransfer = cr.getInt(6);//allowTransfer
                if (!cr.isNull(7)) ret.refundPayID = cr.getInt(7);//refundPayID
                if (!cr.isNull(8)) ret.notes = cr.getString(8);//notes
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    public void deletePayment(Integer paymentID) {
        String strSQL="";
        strSQL="DELETE FROM OPLATA WHERE payID="+paymentID;
        execSQL(strSQL);
    }

    /**
     * Returns salary IDs newest first, with the same both-bounds rule for the date range.
     */
    public List<Integer> getSalaryList(long startDate, long endDate)
    {
        String strSelect="SELECT salaryID FROM TRAINER_SALARY ORDER BY payDate DESC";
        if (startDate!=0 && endDate!=0){
            strSelect="SELECT salaryID FROM TRAINER_SALARY WHERE payDate>="+startDate+" AND payDate<="+endDate
                    +" ORDER BY payDate DESC";
        }
        List <Integer> ret = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return ret;
        }
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            while (cr.moveToNext()) {
                Integer cliID=cr.getInt(0);
                ret.add(cliID);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * The sum covers all salaries unless both bounds are nonzero; it is 0 when no rows match.
     */
    public double getSalarySum(long startDate, long endDate) {
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return 0;
        }
        double ret=0;
        String strSelect="SELECT sum(salarySum) as val FROM TRAINER_SALARY";
        if (startDate!=0 && endDate!=0) strSelect="SELECT sum(salarySum) as val FROM TRAINER_SALARY WHERE payDate>="+startDate+" AND payDate<="+endDate;
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext() && !cr.isNull(0)) {
                ret = cr.getDouble(0);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    /**
     * Returns null for ID 0. Date, trainer and sum are read without NULL checks. The sum is read
     * as a long, so a stored 1500.75 comes back as 1500.
     */
    public SalaryData getSalaryData(int salaryID){
        SalaryData ret=null;
        if (salaryID==0) return ret;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            return ret;
        }
        ret = new SalaryData();
        Cursor cr = db.rawQuery("SELECT payDate, trainerID, salarySum, info, notes FROM TRAINER_SALARY WHERE salaryID = "+salaryID,null);
        try {
            if (cr.moveToNext()) {
                ret.salaryID=salaryID;
                ret.date=cr.getLong(0);
                ret.personID=cr.getInt(1);
                ret.sum=cr.getLong(2);
                if (!cr.isNull(3)) ret.info=cr.getString(3);
                if (!cr.isNull(4)) ret.notes=cr.getString(4);
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }
    /**
     * Same create-or-update scheme and return rule as setPayment, keyed on salaryID with personID
     * required. data.notes and data.info must be non-null; empty ones are stored as NULL.
     */
    public int setSalary(int salaryID, SalaryData data) {
        int newSalaryID = getMaxSalaryID();

        if (newSalaryID < 0) return 0;
        if (data == null) return 0;
        if (data.personID == 0) return 0;

        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "";
        if (salaryID == 0) {
            newSalaryID++;
            salaryID = newSalaryID;
            strSQL = "INSERT OR REPLACE INTO TRAINER_SALARY (salaryID, trainerID ) VALUES (" + salaryID + "," + data.personID + ");";
        }
        else {
            strSQL = "UPDATE TRAINER_SALARY SET trainerID=" + data.personID + " WHERE salaryID=" + salaryID;
        }

        db.execSQL(strSQL);
        strSQL = "UPDATE TRAINER_SALARY SET payDate=" + data.date + " WHERE salaryID=" + salaryID;
        db.execSQL(strSQL);
        strSQL = "UPDATE TRAINER_SALARY SET userID=" + data.userID + " WHERE salaryID=" + salaryID;
        db.execSQL(strSQL);
        strSQL = "UPDATE TRAINER_SALARY SET salarySum=" + data.sum + " WHERE salaryID=" + salaryID;
        db.execSQL(strSQL);
        String notes = data.notes.length() > 0 ? data.notes : null;
        strSQL = "UPDATE TRAINER_SALARY SET notes=? WHERE salaryID=" + salaryID;
        db.execSQL(strSQL, new Object[]{notes});

        String info = data.info.length() > 0 ? data.info : null;
        strSQL = "UPDATE TRAINER_SALARY SET info=? WHERE salaryID=" + salaryID;
        db.execSQL(strSQL, new Object[]{info});

        db.close();
        return salaryID;
    }

    /**
     * Returns a salary as an ItemPayment, with the trainer ID placed in the client ID field.
     */
    public ItemPayment getSalaryItem(Integer salaryID) {
        ItemPayment ret=null;
        String strSelect="SELECT payDate, salarySum, trainerID FROM TRAINER_SALARY WHERE salaryID = "+salaryID;
        SQLiteDatabase db = getReadableDatabase();
        if(db==null){
            return null;
        }
        ret=new ItemPayment();
        ret.setID(salaryID);
        Cursor cr = db.rawQuery(strSelect,null);
        try {
            if (cr.moveToNext()) {
                ret.setDate(cr.getDouble(0));
                ret.setSum(Double.toString(cr.getDouble(1)));
                ret.setClientID(cr.getInt(2));
            }
        } finally {
            cr.close();
            db.close();
        }
        return ret;
    }

    public void deleteSalary(Integer salaryID) {
        String strSQL="";
        strSQL="DELETE FROM TRAINER_SALARY WHERE salaryID="+salaryID;
        execSQL(strSQL);
    }

    /**
     * Names are taken only when a row exists, so an empty table gives null.
     */
    public String[] getSalaryColumnNames(){
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return null;
        }
        String[] colNames = null;
        Cursor cr = db.rawQuery("SELECT * FROM TRAINER_SALARY LIMIT 1", null);
        try {
            if (cr.moveToNext()) {
                colNames = cr.getColumnNames();
            }
        }
        finally {
            cr.close();
            db.close();
        }
        return colNames;
    }
}
