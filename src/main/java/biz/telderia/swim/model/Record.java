/*
 * Holds a named row with info text, an id and a selected flag, all starting as empty strings or 0.
 * copy() moves all four fields into a new instance through the setters.
 */
package biz.telderia.swim.model;

public class Record {

    private String name = "";
    private String info = "";
    private Integer id = 0;
    private Integer selected = 0;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    /**
     * The getter and setter are named UserID but read and write the id field.
     */
    public Integer getUserID() {
        return id;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setInfo(String str) {
        this.info = str;
    }

    public void setUserID(Integer id) {
        this.id = id;
    }

    public void setSelected(Integer v) {
        selected = v;
    }

    public Record copy() {
        Record r = new Record();

        r.setName(name);
        r.setUserID(id);
        r.setSelected(selected);
        r.setInfo(info);

        return r;
    }
}
