/*
 * Header row of kind TYPE_HEADER; strTime is null until set.
 */
package biz.telderia.swim.model;

public class LessonItemHeader extends LessonItem {

    public String strTime;

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
