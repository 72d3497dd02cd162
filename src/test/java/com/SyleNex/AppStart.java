/*
 * Seeds the organization's settings and two downloaded lessons for the member that CATestCase
 * signs in. It then starts the launcher activity under Robolectric and takes the intent that
 * activity starts to build the home screen. Once the home screen's search panel is visible, it
 * prints every shown text and renders the window at 480 by 800 pixels into a PNG file. Each step
 * reads the stored state the step before it left, so the seeding must come before the launch.
 */
package com.SyleNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, as the README's start command runs it: the launcher opens
 * the home screen, whose texts are printed and whose picture goes to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends CATestCase {

    @Test
    public void start() throws Exception {
        // The organizationId in this JSON is the same constant that signInMember stored under
        // ORGANIZATION_ID, so both settings name organization 7.
        Preferences.put(context, "ORGANIZATION_SETTINGS", "{\"organizationId\":\"" + ORGANIZATION_ID
                + "\",\"CustomSettingsBannerImage\":\"banner.png\",\"CustomSettingsBannerText\":\"Call us\"}");
        // The organization's course, as its download stores it: two levels.
        String[] titles = {"Greetings", "Numbers"};
        // day runs from 1 to titles.length, so lesson_number 1 gets "Greetings" (titles[0]) and
        // lesson_number 2 gets "Numbers" (titles[1]). Each row carries the course id that Defaults
        // holds after signIn.
        for (int day = 1; day <= titles.length; day++) {
            ContentValues lesson = new ContentValues();
            lesson.put("lesson_number", day);
            lesson.put("course_id", Defaults.getInstance(context).courseId);
            lesson.put("organization", ORGANIZATION_ID);
            lesson.put("title", titles[day - 1]);
            lesson.put("downloaded", 1);
            // The insert goes into tables that already exist, because signIn opened the writable
            // database before the test began.
            new DatabaseInterface(context).getWritableDatabase().insert(Lesson.TABLE_NAME, null, lesson);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the launcher through create, start and resume. The intent it then starts
        // is taken from its shadow rather than run by the framework.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The screen is built as NewMainActivity whatever component the intent names; the intent
        // only supplies the extras and action.
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        // idleUntil sleeps 50 ms and advances the main looper 50 ms per round, for at most ten
        // seconds. Its result is not checked, so a timeout still goes on to print and draw the
        // screen.
        idleUntil(() -> NewMainActivity.getSearchPanel(home).getVisibility() == View.VISIBLE);

        View screen = home.getWindow().getDecorView();
        System.out.println("Screen: " + home.getClass().getName());
        printTexts(screen);
        // Measuring with EXACTLY specs and laying out at 0,0 to 480,800 gives the view tree the
        // same size as the bitmap it is drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        File picture = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, printing a parent's text before its children's. A TextView,
     * including subclasses such as buttons and edit fields, is printed only when isShown() holds
     * and its text is not empty. Hidden groups are still descended into, but their children fail
     * isShown(), so they print nothing.
     */
    private static void printTexts(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
