package com.SyleNex.premium.allcourses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lessons of a course, one card each with its number and title; while the course is locked,
 * each card shows a lock.
 */
public class PremiumCourseListAdapter extends RecyclerView.Adapter<PremiumCourseListAdapter.LessonHolder> {

    private final Context context;
    private final int organisationId;
    private final AllCourses course;
    private final boolean showLocks;
    private JSONArray list;

    /**
     * list holds the IndexLoader's items; with showLocks, locked lessons show a lock.
     */
    public PremiumCourseListAdapter(Context context, int organisationId, JSONArray list, AllCourses course, boolean showLocks) {
        this.context = context;
        this.organisationId = organisationId;
        this.list = list == null ? new JSONArray() : list;
        this.course = course;
        this.showLocks = showLocks;
    }

    /**
     * Shows the new list in place of the old one.
     */
    public void refreshList(JSONArray list) {
        this.list = list == null ? new JSONArray() : list;
        notifyDataSetChanged();
    }

    /**
     * Returns true while the course's lessons are locked: not bought, not free, and not free for
     * the pro user.
     */
    private boolean isLocked() {
        return course.courseStatus != 1 && !"0".equalsIgnoreCase(course.paymentFlag)
                && !("1".equalsIgnoreCase(course.paymentFlag) && CAUtility.isProUser(context));
    }

    @NonNull
    @Override
    public LessonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LessonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_course_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LessonHolder holder, int position) {
        JSONObject item = list.optJSONObject(position);
        Level level = item == null ? null : (Level) item.opt("level_lesson");
        holder.number.setText(level == null ? "" : "Lesson " + level.getLevelNumber());
        holder.title.setText(level == null ? "" : level.getTitle());
        holder.lock.setVisibility(showLocks && isLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    /**
     * The views of one lesson card.
     */
    public static class LessonHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView title;
        final ImageView lock;

        LessonHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.lessonNumber);
            title = (TextView) view.findViewById(R.id.lessonTitle);
            lock = (ImageView) view.findViewById(R.id.lockIcon);
        }
    }
}
