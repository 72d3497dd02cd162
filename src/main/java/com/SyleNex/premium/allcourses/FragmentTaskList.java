package com.SyleNex.premium.allcourses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.database.entity.AllCourses;
import com.helloenglish.b2b.R;

import org.json.JSONArray;

/**
 * The "All tasks" tab of a course's page: the course's lessons in a list.
 */
public class FragmentTaskList extends Fragment {

    public AllCourses courseObject;
    public PremiumCourseListAdapter adapter;
    public RecyclerView taskList;
    public JSONArray list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        courseObject = getArguments() == null ? null : (AllCourses) getArguments().getParcelable("courseObject");
        taskList = (RecyclerView) view.findViewById(R.id.taskList);
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        // A list that loaded before this tab was created is taken from the page.
        if (list == null && getActivity() instanceof PremiumCourseDetailsActivity) {
            list = ((PremiumCourseDetailsActivity) getActivity()).listData;
        }
        if (list != null) {
            showList();
        }
        return view;
    }

    /**
     * Shows the course's loaded list.
     */
    public void onListLoaded(JSONArray list) {
        this.list = list;
        if (taskList != null) {
            showList();
        }
    }

    /**
     * Builds the list's adapter, or gives it the new list.
     */
    private void showList() {
        if (adapter == null) {
            adapter = new PremiumCourseListAdapter(getContext(), courseObject.organisationId, list, courseObject, true);
            taskList.setAdapter(adapter);
        } else {
            adapter.refreshList(list);
        }
    }

    /**
     * The course was bought: its lessons open.
     */
    public void purchaseSuccess() {
        if (courseObject != null) {
            courseObject.courseStatus = 1;
        }
        refresh();
    }

    /**
     * The user enrolled in the course.
     */
    public void enrolled() {
        if (courseObject != null) {
            courseObject.isEnroll = 1;
        }
        refresh();
    }

    /**
     * The user left the course.
     */
    public void unEnrolled() {
        if (courseObject != null) {
            courseObject.isEnroll = 0;
        }
        refresh();
    }

    /**
     * Redraws the lessons.
     */
    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
