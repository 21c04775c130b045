/*
 * Header row of kind TYPE_HEADER; strDate is null until set.
 */
package biz.telderia.swim.model;

public class LessonSelectHeader extends LessonSelect {

    public String strDate;

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
