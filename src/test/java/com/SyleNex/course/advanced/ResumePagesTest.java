/*
 * Robolectric tests of the resume review screens. page() writes a blank page image and starts
 * ResumePagesActivity with two page paths and one comment list per page. It then returns the first
 * fragment of the requested type and keeps the activity in host. event() builds raw multi-finger
 * touch events. The first test uses them to pinch, pan and double-tap a plain page while watching
 * the pager's paging flag. The second uses them to tap a comment box, then steps through the
 * comments and opens the details screen.
 */
package com.SyleNex.course.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.CATestCase;
import com.SyleNex.course.advanced.resume.ResumeCommentDetailsActivity;
import com.SyleNex.course.advanced.resume.ResumeCommentPageFragment;
import com.SyleNex.course.advanced.resume.ResumePageFragment;
import com.SyleNex.course.advanced.resume.ResumePagesActivity;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ResumePagesTest extends CATestCase {
    /**
     * Two numbered comments have boxes given by x1, y1, x2, y2. One comment is numbered 0 and one
     * has no number or box, and the second test expects these two as general comments titled
     * "Feedback". The second box spans 10 to 60 across and 50 to 60 down, and a tap at 35% of the
     * canvas width and 55% of its height is expected to select it.
     */
    private static final String COMMENTS = "[{\"x1\":\"10\",\"y1\":\"20\",\"x2\":\"60\",\"y2\":\"30\",\"comment\":\"Use a clear heading\",\"number\":\"1\"},"
            + "{\"x1\":\"10\",\"y1\":\"50\",\"x2\":\"60\",\"y2\":\"60\",\"comment\":\"Name the results of your work, with numbers where you can.\",\"number\":\"2\"},"
            + "{\"comment\":\"Keep it to one page\",\"number\":\"0\"},{\"comment\":\"Add a photo only if asked\"}]";

    private ResumePagesActivity host;

    private <T extends Fragment> T page(Class<T> type) throws Exception {
        File image = new File(context.getCacheDir(), "page.png");
        // The image is 100 wide by 141 tall, and this 141:100 ratio is what the first test checks
        // the zoom view's height against.
        ImageIO.write(new BufferedImage(100, 141, BufferedImage.TYPE_INT_RGB), "png", image);
        // The two lists pair by index, so the first page gets an empty comment string and the
        // second gets COMMENTS.
        Intent intent = new Intent().putStringArrayListExtra("imagePaths", new ArrayList<>(Arrays.asList(image.getPath(), image.getPath())))
                .putStringArrayListExtra("comments", new ArrayList<>(Arrays.asList("", COMMENTS)));
        host = Robolectric.buildActivity(ResumePagesActivity.class, intent).setup().get();
        idleUntil(() -> false, 1);
        // Returns the first fragment of the requested type; if none was added, the test fails with
        // an AssertionError naming the type.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * xy holds one x,y pair per finger, so count is half its length and an odd last value is
     * dropped; finger ids start at 0. Every event of one gesture shares the given down time, while
     * its event time is always now.
     */
    private static MotionEvent event(long down, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPageZoomsPansAndLocksPagingWhileZoomed() throws Exception {
        ResumePageFragment page = page(ResumePageFragment.class);
        View zoomView = page.zoomView;
        assertEquals(1, page.resumeContainer.getChildCount());
        // The page is scaled to the display width while keeping the image ratio, in integer math;
        // for a width of 1080 this gives 141 * 1080 / 100 = 1522.
        assertEquals(141 * page.displayWidth / 100, zoomView.getLayoutParams().height);
        assertTrue(host.pager.pagingEnabled);

        long down = SystemClock.uptimeMillis();
        zoomView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 200));
        // The pointer index 1 goes into the action's index bits, so this is a second finger going
        // down at (120, 220).
        zoomView.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 120, 220));
        // Each step moves both fingers 8 px further out on each axis, 20 ms apart. After ten steps
        // they sit at (20, 120) and (200, 300), so the gap between them grows from about 28 px to
        // about 255 px.
        for (int step = 1; step <= 10; step++) {
            SystemClock.sleep(20);
            zoomView.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100 - 8 * step, 200 - 8 * step, 120 + 8 * step, 220 + 8 * step));
        }
        assertTrue(page.scale > 1f);
        assertFalse(host.pager.pagingEnabled);
        assertTrue(page.offsetX != 0);

        idleUntil(() -> false, 1);
        // Two downs at one point with no up between are expected to act as a double tap, which
        // resets the zoom and unlocks paging.
        zoomView.dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 50));
        zoomView.dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 50));
        assertEquals(1f, page.scale, 0f);
        assertTrue(host.pager.pagingEnabled);
    }

    @Test
    public void aReviewedPageShowsItsCommentsByBoxAndByButtons() throws Exception {
        ResumeCommentPageFragment page = page(ResumeCommentPageFragment.class);
        // The view is drawn once onto a bitmap of the canvas size before the shown comment is
        // read.
        page.zoomView.draw(new Canvas(Bitmap.createBitmap(page.canvasWidth, page.canvasHeight, Bitmap.Config.ARGB_8888)));
        TextView title = page.commentTitle;
        TextView text = page.commentText;
        assertEquals("Comment 1", title.getText().toString());
        assertEquals("Use a clear heading", text.getText().toString());

        float x = page.canvasWidth * 0.35f;
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap inside the second comment's box.
        page.zoomView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, page.canvasHeight * 0.55f));
        page.zoomView.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, page.canvasHeight * 0.55f));
        assertEquals("Comment 2", title.getText().toString());
        assertTrue(text.getText().toString().startsWith("Name the results"));

        // Stepping back from comment 2 reaches comment 1, then the general comments from last to
        // first, and then wraps around to comment 2.
        page.previousButton.performClick();
        assertEquals("Comment 1", title.getText().toString());
        // Before the first come the general comments, each one kept, after the numbered ones.
        page.previousButton.performClick();
        assertEquals("Feedback", title.getText().toString());
        assertEquals("Add a photo only if asked", text.getText().toString());
        page.previousButton.performClick();
        assertEquals("Keep it to one page", text.getText().toString());
        page.previousButton.performClick();
        assertEquals("Comment 2", title.getText().toString());

        // The more button starts the details screen. Building that activity from the captured
        // intent shows the text of the comment currently on screen.
        page.moreButton.performClick();
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(ResumeCommentDetailsActivity.class.getName(), details.getComponent().getClassName());
        ResumeCommentDetailsActivity screen = Robolectric.buildActivity(ResumeCommentDetailsActivity.class, details).setup().get();
        assertEquals(text.getText().toString(), ((TextView) screen.findViewById(R.id.commentText)).getText().toString());
    }
}
