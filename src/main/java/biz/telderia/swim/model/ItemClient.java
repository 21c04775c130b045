/*
 * Holds the display data for one client row: name, second name, phone, id, and selected, alert and
 * hidden flags. Every field is private and starts as an empty string or 0. copy() passes all seven
 * fields through the setters into a new instance.
 */
package biz.telderia.swim.model;

public class ItemClient {

    private String name = "";
    private String name2 = "";
    private String phone = "";
    private Integer id = 0;
    private Integer selected = 0;
    private Integer alertMask = 0;
    private Integer hidden = 0;

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getID() {
        return id;
    }

    public Integer getSelected() {
        return selected;
    }

    /**
     * The getter and setter are named Alert but read and write the alertMask field.
     */
    public Integer getAlert() {
        return alertMask;
    }

    public Integer getHidden() {
        return hidden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSelected(Integer v) {
        selected = v;
    }

    public void setAlert(Integer v) {
        alertMask = v;
    }

    public void setHidden(Integer v) {
        hidden = v;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    /**
     * The copy's selection or hidden flag can be changed without touching this instance.
     */
    public ItemClient copy() {
        ItemClient r = new ItemClient();

        r.setName(name);
        r.setName2(name2);
        r.setID(id);
        r.setSelected(selected);
        r.setAlert(alertMask);
        r.setPhone(phone);
        r.setHidden(hidden);

        return r;
    }
}
