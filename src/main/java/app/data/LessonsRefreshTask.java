/*
 * Runnable that redraws every row of the activity's recyclerView through notifyDataSetChanged. It
 * casts the adapter, so that view must hold a LessonSelectAdapter. RecyclerView expects this call
 * on the main thread.
 */
package app.data;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LessonSelectAdapter;
import biz.telderia.swim.LessonsSelectActivity;
import biz.telderia.swim.R;

public final class LessonsRefreshTask implements Runnable {
    public final LessonsSelectActivity activity;

    public LessonsRefreshTask(LessonsSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((LessonSelectAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter()).notifyDataSetChanged();
    }
}
