/*
 * Listener handed to LessonSelectAdapter that keeps the LessonsSelectActivity it was built for and
 * declares no members of its own.
 */
package app.data;

import app.adapter.LessonSelectAdapter;
import biz.telderia.swim.LessonsSelectActivity;

public final class LessonSelectHolder implements LessonSelectAdapter.LessonSelectListener {
    public final LessonsSelectActivity activity;

    public LessonSelectHolder(LessonsSelectActivity activity) {
        this.activity = activity;
    }
}
