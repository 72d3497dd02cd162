package com.SyleNex.premium.allcourses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "About" tab of a course's page: the course's state (locked with its buy button, or open)
 * and its content download. An empty level list means the course's content is not on the device
 * yet, so it is downloaded.
 */
public class FragmentCourseDetails extends Fragment {

    private static final String TAG = "FragmentCourseDetails";

    public AllCourses courseObject;
    public String location;
    public JSONArray list;
    public JSONObject suggestedItem;
    public int suggestedPosition;
    public TextView messageView;
    public View buyButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_details, container, false);
        if (getArguments() != null) {
            courseObject = (AllCourses) getArguments().getParcelable("courseObject");
            location = getArguments().getString("location");
        }
        messageView = (TextView) view.findViewById(R.id.courseMessage);
        buyButton = view.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof PremiumCourseDetailsActivity) {
                    ((PremiumCourseDetailsActivity) getActivity()).buyCourse("aboutPage");
                }
            }
        });
        updateBuyButton();
        // A list that loaded before this tab was created is taken from the page.
        PremiumCourseDetailsActivity page = getActivity() instanceof PremiumCourseDetailsActivity ? (PremiumCourseDetailsActivity) getActivity() : null;
        if (list == null && page != null && page.listData != null) {
            onListLoaded(page.listData, page.indexLoader.suggestedItem, page.indexLoader.suggestedPosition);
        }
        return view;
    }

    /**
     * Returns true while the course is locked: not bought, not free, and not free for the pro
     * user.
     */
    private boolean isLocked() {
        return courseObject != null && courseObject.courseStatus != 1 && !"0".equalsIgnoreCase(courseObject.paymentFlag)
                && !("1".equalsIgnoreCase(courseObject.paymentFlag) && CAUtility.isProUser(getContext()));
    }

    /**
     * Shows the buy button while the course is locked.
     */
    private void updateBuyButton() {
        if (buyButton != null) {
            buyButton.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the loaded list and the item to go on with; an empty list starts the content
     * download.
     */
    public void onListLoaded(JSONArray list, JSONObject suggestedItem, int suggestedPosition) {
        this.list = list;
        this.suggestedItem = suggestedItem;
        this.suggestedPosition = suggestedPosition;
        CALogUtility.d(TAG, "List loaded: " + (list == null ? 0 : list.length()));
        if (list == null || list.length() == 0) {
            downloadContent();
        }
    }

    /**
     * The list's load was cancelled.
     */
    public void onListLoadCancelled() {
        CALogUtility.d(TAG, "List load cancelled");
    }

    /**
     * The course was bought: its content is unlocked and downloaded.
     */
    public void purchaseSuccess() {
        if (courseObject != null) {
            courseObject.courseStatus = 1;
        }
        updateBuyButton();
        downloadContent();
    }

    /**
     * The user enrolled in the course.
     */
    public void enrolled() {
        if (courseObject != null) {
            courseObject.isEnroll = 1;
        }
    }

    /**
     * The user left the course.
     */
    public void unEnrolled() {
        if (courseObject != null) {
            courseObject.isEnroll = 0;
        }
    }

    /**
     * Tells the user that the course's content could not be had.
     */
    public void setErrorMsg() {
        if (messageView != null) {
            messageView.setText(getString(R.string.course_content_error));
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads (or refreshes) the course's content through the page's download.
     */
    public void downloadContent() {
        if (getActivity() instanceof PremiumCourseDetailsActivity) {
            PremiumCourseDetailsActivity activity = (PremiumCourseDetailsActivity) getActivity();
            activity.isContentFetching = false;
            activity.fetchContent();
        }
    }

    /**
     * Opens the suggested item's place: the lesson list, at that item.
     */
    public void openSuggestedCard() {
        if (getActivity() instanceof PremiumCourseDetailsActivity) {
            ((PremiumCourseDetailsActivity) getActivity()).moveToPosition(1);
        }
    }
}
