/*
 * Tests VideoQuestion storage. Questions saved for a video id are read back, each question's
 * answer status is recorded and counted, and a question survives a Parcel round trip.
 */
package com.SyleNex.database;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.SyleNex.CATestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EntityVideoQuestionTest extends CATestCase {

    /**
     * Each built question has the given questionId, the text "Q" plus that id, answer "1", two
     * options and showTime 30.
     */
    private static JSONArray questions(int... ids) throws Exception {
        JSONArray array = new JSONArray();
        for (int id : ids) {
            array.put(new JSONObject().put("questionId", id).put("question", "Q" + id)
                    .put("answer", "1").put("option1", "yes").put("option2", "no").put("showTime", 30));
        }
        return array;
    }

    @Test
    public void questionsRoundTrip() throws Exception {
        VideoQuestion.saveQuestions("42", questions(101, 102), 0, null);
        JSONArray stored = VideoQuestion.getQuestions("42", null);
        assertEquals(2, stored.length());
        JSONObject first = stored.getJSONObject(0);
        // The stored objects carry the video id, 42, under "id" rather than the question id 101.
        assertEquals(42, first.getInt("id"));
        assertEquals("Q101", first.getString("question"));
        assertEquals(30, first.getInt("showTime"));
        // Before any status is set, the attempt count is -1 rather than 0.
        assertEquals(-1, VideoQuestion.getAttemptedQuestionsCount(null, "42"));

        // Setting a status on question 101 stores 2 and raises the attempt count to 1.
        VideoQuestion.updateQuestionStatus("42", "101", 2, null);
        assertEquals(2, VideoQuestion.getQuestionStatus("42", "101", null));
        assertEquals(1, VideoQuestion.getAttemptedQuestionsCount(null, "42"));

        VideoQuestion question = new VideoQuestion();
        question.videoId = "42";
        question.questionId = 101;
        question.showTime = 30;
        // The question is written, rewound to position 0 and read back through CREATOR, and the
        // parcel is recycled after reading.
        Parcel parcel = Parcel.obtain();
        question.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VideoQuestion copy = VideoQuestion.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("42", copy.videoId);
        assertEquals(101, copy.questionId);
        assertEquals(30, copy.showTime);
    }

    @Test
    public void checkQuestionsIsOneOnlyWhenExactlyThreeAnswered() throws Exception {
        VideoQuestion.saveQuestions("7", questions(1, 2, 3, 4), 0, null);
        VideoQuestion.updateQuestionStatus("7", "1", 1, null);
        VideoQuestion.updateQuestionStatus("7", "2", 2, null);
        // With four questions stored, two answered gives 0, three gives 1 and all four gives 0
        // again.
        assertEquals(0, VideoQuestion.checkQuestionsForVideoId("7", null));
        VideoQuestion.updateQuestionStatus("7", "3", 1, null);
        assertEquals(1, VideoQuestion.checkQuestionsForVideoId("7", null));
        VideoQuestion.updateQuestionStatus("7", "4", 1, null);
        assertEquals(0, VideoQuestion.checkQuestionsForVideoId("7", null));
    }
}
