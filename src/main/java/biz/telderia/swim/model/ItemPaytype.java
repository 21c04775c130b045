/*
 * Holds one payment type row: id, name, sum text and a selected flag. copy() moves all four fields
 * into a new instance.
 */
package biz.telderia.swim.model;

public class ItemPaytype {

    /**
     * It has no default, so it stays null until setName is called.
     */
    private String name;
    /**
     * Public, and also reachable through getSum and setSum.
     */
    public String sum = "";
    private Integer id = 0;
    private Integer selected = 0;

    public void setID(Integer id) {
        this.id = id;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setSelected(Integer v) {
        selected = v;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public Integer getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSum() { return sum; }

    public Integer getSelected() {
        return selected;
    }

    public ItemPaytype copy() {
        ItemPaytype r = new ItemPaytype();

        r.setName(name);
        r.setID(id);
        r.setSelected(selected);
        r.setSum(sum);

        return r;
    }

}
