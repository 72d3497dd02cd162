/*
 * Runs when a lesson-card animation ends and prepares the enlarged views for their move. It copies
 * the background, image and texts from the source item's views, measures the texts and sets their
 * margins (and the card's margins when tabNames is false). It then hides the description and,
 * after 50 ms, starts LessonCardLayoutRunnable, which runs LessonMoveRunnable. The fields set by
 * the constructor are the shared state that the later steps of that chain reach through
 * layoutRunnable.listener.
 */
package com.SyleNex.landingpage;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.b2b.R;

public class LessonCardAnimationListener extends CAAnimationListener {
    public final RoundedImageView lessonImage;
    public final TextView nameView;
    public final TextView descriptionView;
    public final RelativeLayout cardLayout;
    public final RelativeLayout sourceLayout;
    public final ImageView sourceImage;
    public final TextView sourceName;
    public final TextView sourceDescription;
    public final View itemView;
    public final int offsetY;
    public final LinearLayout popupContainer;
    public final NewMainActivity activity;
    public final Level level;
    public final RelativeLayout lockLayout;
    public final TextView lockText;

    public LessonCardAnimationListener(NewMainActivity activity, RelativeLayout cardLayout, RelativeLayout sourceLayout, RoundedImageView lessonImage, ImageView sourceImage, TextView nameView, TextView sourceName, TextView descriptionView, TextView sourceDescription, View itemView, int offsetY, LinearLayout popupContainer, Level level, RelativeLayout lockLayout, TextView lockText) {
        this.activity = activity;
        this.cardLayout = cardLayout;
        this.sourceLayout = sourceLayout;
        this.lessonImage = lessonImage;
        this.sourceImage = sourceImage;
        this.nameView = nameView;
        this.sourceName = sourceName;
        this.descriptionView = descriptionView;
        this.sourceDescription = sourceDescription;
        this.itemView = itemView;
        this.offsetY = offsetY;
        this.popupContainer = popupContainer;
        this.level = level;
        this.lockLayout = lockLayout;
        this.lockText = lockText;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Copy the source views' content into the animated views
        if (Build.VERSION.SDK_INT >= 16) {
            cardLayout.setBackground(sourceLayout.getBackground());
        } else {
            cardLayout.setBackgroundDrawable(sourceLayout.getBackground());
        }
        lessonImage.setImageDrawable(sourceImage.getDrawable());
        nameView.setText(sourceName.getText());
        descriptionView.setText(sourceDescription.getText());

        // A MeasureSpec of 0 is UNSPECIFIED, so each view reports its natural size for the text
        // just set; the margins below read these widths.
        nameView.measure(0, 0);
        descriptionView.measure(0, 0);

        // Each fixed offset is multiplied by isB2bContentDownloadServiceStarted(activity). Example
        // with getTouchStartY 800 and that value 2: description top = (800*0.75-30)*2 = 1140, and
        // a 300-wide description gets left = 2*77 + 300*0.1 = 184.
        if (NewMainActivity.tabNames(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
            params.topMargin = (int) (((NewMainActivity.getTouchStartY(activity) * 0.75) - 30)*NewMainActivity.isB2bContentDownloadServiceStarted(activity));
            params.leftMargin = (int) ((NewMainActivity.isB2bContentDownloadServiceStarted(activity)*77) + descriptionView.getMeasuredWidth() * 0.2 / 2);
            params.rightMargin = (int) (NewMainActivity.isB2bContentDownloadServiceStarted(activity)*56);
            descriptionView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            // Same scaling with 80 in place of 30: (600-80)*2 = 1040.
            params.topMargin = (int) (((NewMainActivity.getTouchStartY(activity) * 0.75) - 80)*NewMainActivity.isB2bContentDownloadServiceStarted(activity));
            // The name adds 90% of its measured width, so with the value 2 and width 200 its left
            // margin is 154 + 180 = 334.
            params.leftMargin = (int) ((NewMainActivity.isB2bContentDownloadServiceStarted(activity)*77) + nameView.getMeasuredWidth() * 1.8 / 2);
            nameView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
            // The threshold is getTouchStartY times the multiplier over 2, e.g. 800*2/2 = 800. A
            // wider description uses the 55 base, so a width of 900 gives 2*55 + 90 = 200.
            if (descriptionView.getMeasuredWidth() > NewMainActivity.getTouchStartY(activity)* NewMainActivity.isB2bContentDownloadServiceStarted(activity)/2) {
                params.leftMargin = (int) ((NewMainActivity.isB2bContentDownloadServiceStarted(activity)*55) + descriptionView.getMeasuredWidth() * 0.2 / 2);
            } else {
                params.leftMargin = (int) ((NewMainActivity.isB2bContentDownloadServiceStarted(activity)* 77) + descriptionView.getMeasuredWidth() * 0.2 / 2);
            }
            // With 800 and 2 this gives (900*2)/2 = 900.
            params.rightMargin = (int) (((NewMainActivity.getTouchStartY(activity) + 100)*NewMainActivity.isB2bContentDownloadServiceStarted(activity))/2);
            descriptionView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            params.leftMargin = (int) ((NewMainActivity.isB2bContentDownloadServiceStarted(activity)*77) + nameView.getMeasuredWidth() * 1.8 / 2);
            nameView.setLayoutParams(params);

            // Only this branch also moves the card itself, to 87 and 30 times the multiplier from
            // the left and top.
            params = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
            params.leftMargin = (int) (NewMainActivity.isB2bContentDownloadServiceStarted(activity)*87);
            params.topMargin = (int) (NewMainActivity.isB2bContentDownloadServiceStarted(activity)*30);
            cardLayout.setLayoutParams(params);
        }
        descriptionView.setText(sourceDescription.getText());
        // The description stays hidden until a start listener on its move animation makes it
        // visible.
        descriptionView.setVisibility(View.INVISIBLE);

        // A Handler built without a looper binds to the calling thread's looper. The 50 ms delay
        // lets the new margins be laid out before LessonMoveRunnable reads getLeft() and getTop().
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new LessonCardLayoutRunnable(this), 50);
    }
}
