/*
 * Holds one payment row for lists: client, date, sum as both text and number, session counts, done
 * flag, type and selection. The sessions text is rebuilt as "done/count" whenever either count
 * setter runs, but setSession can overwrite it freely. copy() calls setSession before the count
 * setters, so the copy's sessions text always ends up rebuilt from the counts.
 */
package biz.telderia.swim.model;

public class ItemPayment {

    private Integer id;
    private Integer clientID;
    private String clientName;
    /**
     * The constructor leaves info null, unlike the other strings, so readers must allow for null.
     */
    private String info;
    /**
     * SalaryListViewAdapter casts this to long and uses it as epoch milliseconds.
     */
    private double datePay;
    /**
     * sum and sumValue are set separately, and nothing keeps them in step.
     */
    private String sum;
    private double sumValue;
    private String sessions;
    private int cntSessions;    //  кол-во сеансов в абонементе
    private int doneSessions;   //  проведенные сеансы
    private int flagDone;       //  абонемент завершен
    private int type;
    private Integer selected;

    public ItemPayment() {
        id = 0;
        clientID = 0;
        clientName = "";
        datePay = 0.0;
        type = 0;
        sum = "0.0";
        sumValue = 0.0;
        // The start value "0/0" matches the "done/count" form the count setters produce.
        sessions = "0/0";
        cntSessions = 0;
        doneSessions = 0;
        flagDone = 0;
        selected = 0;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public void setClientID(Integer id) {
        this.clientID = id;
    }

    public void setClientName(String str) {
        this.clientName = str;
    }

    public void setInfo(String d) {
        info = d;
    }
    public void setDate(double str) {
        datePay = str;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSum(String s) {
        sum = s;
    }

    public void setSumValue(double v) {
        sumValue = v;
    }

    /**
     * This replaces the text without changing either count, and a later count setter overwrites it
     * again.
     */
    public void setSession(String s) {
        sessions = s;
    }

    public void setFlagDone(int i) {
        flagDone = i;
    }

    public void setCntSessions(int v) {
        cntSessions = v;
        // With doneSessions 3, setting 10 gives "3/10".
        sessions = doneSessions + "/" + cntSessions;
    }

    public void setDoneSessions(int v) {
        doneSessions = v;
        // Rebuilt the same way as in setCntSessions, so the last count setter called decides the
        // text.
        sessions = doneSessions + "/" + cntSessions;
    }

    public void setSelected(Integer s) {
        selected = s;
    }

    public Integer getID() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public Integer getClientID() {
        return clientID;
    }

    public String getClientName() {
        return clientName;
    }

    public double getDatePay() {
        return datePay;
    }

    public double getSumValue() {
        return sumValue;
    }

    public int getType() {
        return type;
    }

    public String getSum() {
        return sum;
    }

    public String getSessions() {
        return sessions;
    }

    public int getCntSessions() {
        return cntSessions;
    }

    public int getDoneSessions() {
        return doneSessions;
    }

    public int getFlagDone() {
        return flagDone;
    }

    public Integer getSelected() {
        return selected;
    }

    public ItemPayment copy() {
        ItemPayment r = new ItemPayment();

        r.setInfo(info);
        r.setID(id);
        r.setType(type);
        r.setClientID(clientID);
        r.setClientName(clientName);
        r.setDate(datePay);
        r.setSum(sum);
        r.setSumValue(sumValue);
        // Because the two count setters follow this, the copy's text becomes "done/count"; e.g.
        // sessions "x" with counts 10 and 3 becomes "3/10".
        r.setSession(sessions);
        r.setCntSessions(cntSessions);
        r.setDoneSessions(doneSessions);
        r.setSelected(selected);
        r.setFlagDone(flagDone);

        return r;
    }
}
