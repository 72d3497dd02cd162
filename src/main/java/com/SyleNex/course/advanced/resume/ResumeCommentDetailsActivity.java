package com.SyleNex.course.advanced.resume;

import android.os.Bundle;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.helloenglish.b2b.R;

/**
 * Shows the whole text of a resume comment, given as the extra "commentText".
 */
public class ResumeCommentDetailsActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_comment_details);
        ((TextView) findViewById(R.id.commentText)).setText(getIntent().getStringExtra("commentText"));
    }
}
