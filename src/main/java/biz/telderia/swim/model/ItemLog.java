/*
 * Holds one log entry: date text, info, manager, id and a numeric value, behind getters and
 * setters. copy() moves all five fields into a new instance through the setters.
 */
package biz.telderia.swim.model;

public class ItemLog {

    /**
     * The date is kept as text, and nothing here parses or checks it.
     */
    private String date = "";
    private String info = "";
    private String manager = "";
    private Integer id = 0;
    /**
     * It has no initializer, so it starts at 0.0 like any double field.
     */
    private double value;

    public String getDate() {
        return date;
    }

    public String getInfo() {
        return info;
    }

    public String getManager() {
        return manager;
    }

    public Integer getID() {
        return id;
    }

    public double getValue() {
        return value;
    }

    public void setDate(String str) {
        date = str;
    }

    public void setInfo(String str) {
        info = str;
    }

    public void setManager(String str) {
        manager = str;
    }

    public void setValue(double v) {
        value = v;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public ItemLog copy() {
        ItemLog r = new ItemLog();

        r.setDate(date);
        r.setInfo(info);
        r.setID(id);
        r.setManager(manager);
        r.setValue(value);

        return r;
    }
}
