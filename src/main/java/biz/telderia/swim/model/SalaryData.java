/*
 * Holds a salary entry as public fields: ids, a long date, a double sum, texts and a deleted flag.
 * copy() assigns all eight fields into a new instance.
 */
package biz.telderia.swim.model;

public class SalaryData {

    public int salaryID = 0;
    public int personID = 0;
    public long date = 0;
    public int userID = 0;
    public double sum = 0.0;
    public String info = "";
    public String notes = "";
    public int deleted = 0;

    public SalaryData copy() {
        SalaryData r = new SalaryData();

        r.salaryID = salaryID;
        r.personID = personID;
        r.date = date;
        r.sum = sum;
        r.userID = userID;
        r.info = info;
        r.notes = notes;
        r.deleted = deleted;

        return r;
    }
}
