package com.SyleNex.database.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * A test-out handed to the quiz as the "quiz" extra: the lessons it covers and the slides (the
 * questions) it asks. Id 0 is the initial test-out, whose slides come from the language pair's
 * test-out file; any other test-out asks the slides of its lessons.
 */
public class Testout implements Parcelable {

    private static final String TAG = "Testout";

    public int id;
    public int startLesson;
    /**
     * The last lesson covered; -1 for none (the initial test-out).
     */
    public int endLesson;
    public int courseId;
    public int organization;
    /**
     * The questions the quiz asks, in order.
     */
    public JSONArray slides = new JSONArray();

    public Testout(int id, int startLesson, int endLesson, int courseId, int organization) {
        this.id = id;
        this.startLesson = startLesson;
        this.endLesson = endLesson;
        this.courseId = courseId;
        this.organization = organization;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Testout(Parcel in) {
        this.id = in.readInt();
        this.startLesson = in.readInt();
        this.endLesson = in.readInt();
        this.courseId = in.readInt();
        this.organization = in.readInt();
        try {
            this.slides = new JSONArray(in.readString());
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeInt(this.startLesson);
        out.writeInt(this.endLesson);
        out.writeInt(this.courseId);
        out.writeInt(this.organization);
        out.writeString(this.slides.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Testout> CREATOR = new Parcelable.Creator<Testout>() {
        public Testout createFromParcel(Parcel in) {
            return new Testout(in);
        }

        public Testout[] newArray(int size) {
            return new Testout[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getStartLesson() {
        return startLesson;
    }

    /**
     * Takes the slides of the initial test-out from the unzipped test-out file of the user's
     * language pair, "<files>/Downloadable Lessons/<from>_to_<to>_testout.json" (an array of
     * slides). Throws when the file is missing or is no such array.
     */
    public void buildInitialTestout() throws IOException, JSONException {
        Context context = CAApplication.getApplication();
        Defaults defaults = Defaults.getInstance(context);
        String name = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_testout.json";
        File file = new File(context.getFilesDir(), "Downloadable Lessons/" + name);
        slides = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        CALogUtility.d(TAG, "Initial test-out slides: " + slides.length());
    }

    /**
     * Reads the slides again from the unzipped files of the lessons startLesson to endLesson
     * ("<files>/Downloadable Lessons/lesson_<n>/slides.json", each an array of slides), in
     * order; a lesson without its file adds none.
     */
    public void refreshSlides() {
        JSONArray refreshed = new JSONArray();
        File lessons = new File(CAApplication.getApplication().getFilesDir(), "Downloadable Lessons");
        for (int lesson = startLesson; lesson <= endLesson; lesson++) {
            File file = new File(lessons, "lesson_" + lesson + "/slides.json");
            if (!file.isFile()) {
                continue;
            }
            try {
                JSONArray lessonSlides = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < lessonSlides.length(); i++) {
                    refreshed.put(lessonSlides.get(i));
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
        slides = refreshed;
        CALogUtility.d(TAG, "Slides of lessons " + startLesson + "-" + endLesson + ": " + slides.length());
    }
}
