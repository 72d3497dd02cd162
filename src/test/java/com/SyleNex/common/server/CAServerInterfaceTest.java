/*
 * Exercises the CAServerInterface call helpers against the test server that CATestCase provides.
 * Each test calls one helper, then checks the answer it returns and what the server recorded
 * through lastRequest, stored or the requests list. The synchronous helpers return the response
 * body as a String. callPHPAction instead answers through a local broadcast, which the test waits
 * for with idleUntil. The last test sets the organization id to zero and checks that ordinary
 * actions then return an empty string without reaching the server, while login actions and a
 * validated assessment coupon still get through.
 */
package com.SyleNex.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class CAServerInterfaceTest extends CATestCase {

    /**
     * Builds the parameter list from alternating key and value arguments, so params("email", "x",
     * "pref", "true") gives two parameters and params() gives an empty list. An odd count makes
     * the loop read past the array and throw ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<CAServerParameter> params(String... keysAndValues) {
        ArrayList<CAServerParameter> list = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            list.add(new CAServerParameter(keysAndValues[i], keysAndValues[i + 1]));
        }
        return list;
    }

    @Test
    public void phpActionSyncAnswersWithTheCallersAndTheCommonParameters() throws Exception {
        // The stored current day reaches the server as User_Level, which is asserted as "3" below.
        Preferences.put(context, "USER_CURRENTDAY", 3);
        String answer = CAServerInterface.callPHPActionSync(context, "fetchCertifiedTestHistory", params("email", "member@acme.example", "pref", "true"));
        assertEquals("<b>Spoken English level 1</b>: 80%<br><b>Grammar level 2</b>: 72%<br>", answer);
        // lastRequest returns the newest request the server saw for that action, as a JSONObject
        // of its fields. The caller's pref appears next to fields the helper adds on its own, and
        // the caller's email arrives as user_email.
        JSONObject sent = server.lastRequest("fetchCertifiedTestHistory");
        assertEquals("true", sent.getString("pref"));
        assertEquals("1", sent.getString("User_App_Version"));
        assertEquals("3", sent.getString("User_Level"));
        assertEquals("english", sent.getString("User_Lang"));
        assertEquals("Acme", sent.getString("User_B2B"));
        assertEquals("7", sent.getString("enterpriseId"));
        assertEquals("androidEnterprises", sent.getString("os"));
        assertEquals("member@acme.example", sent.getString("user_email"));
    }

    @Test
    public void phpActionAsyncAnswersWithALocalBroadcast() throws Exception {
        // A one-element array lets the anonymous receiver hand the intent back, because a captured
        // local variable must be effectively final.
        final Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter(CAServerInterface.ACTION_SERVER_RESPONSE_AVAILABLE));
        CAServerInterface.callPHPAction(context, "getPurchases", params("purchase", "true", "email", "member@acme.example"));
        // The broadcast arrives only after the background call finishes, so the test idles until
        // it has been received before reading any extras.
        assertTrue(idleUntil(() -> received[0] != null));
        assertEquals("getPurchases", received[0].getStringExtra(CAServerInterface.EXTRA_SERVER_ACTION_NAME));
        assertEquals(CAServerInterface.PHP_SERVER_PATH, received[0].getStringExtra(CAServerInterface.EXTRA_SERVER_PATH));
        assertEquals("{\"data\":[\"com.sylenex.managed.hindi.adfree\"]}", received[0].getStringExtra(CAServerInterface.EXTRA_SERVER_RESPONSE));
    }

    @Test
    public void postFormsDeliverTheirFields() throws Exception {
        String answer = CAServerInterface.callPHPActionSyncPost(context, "getPurchases", params("email", "member@acme.example"));
        assertEquals("{\"data\":[\"com.sylenex.managed.hindi.adfree\"]}", answer);
        // The premium helper also sends enterpriseId, and for this second address the server
        // answers {"success":0}.
        answer = CAServerInterface.callPremiumActionSync(context, "isAdFreeSubscribed", params("email", "nobody@acme.example"));
        assertEquals("{\"success\":0}", answer);
        JSONObject sent = server.lastRequest("isAdFreeSubscribed");
        assertEquals("nobody@acme.example", sent.getString("email"));
        assertEquals("7", sent.getString("enterpriseId"));
    }

    @Test
    public void javaPathActionIsStoredByTheServer() throws Exception {
        String answer = CAServerInterface.callSyleNexActionSync(context, "updateCompletedTaskForAndroid",
                params("userId", "42", "completedTask", "L-2", "nativeLanguageId", "1", "learningLanguageId", "2"));
        assertEquals("{\"success\":1}", answer);
        // The server keeps completed tasks per user id and then per language pair, with the key
        // built as native_to_learning. Here nativeLanguageId 1 and learningLanguageId 2 give
        // "1_to_2".
        assertEquals("[\"L-2\"]", server.stored("completedTasks").getJSONObject("42").getJSONArray("1_to_2").toString());
        // requests holds every request in arrival order, so the last entry's path shows that the
        // Java-path helper targets an .action URL.
        assertTrue(server.requests.get(server.requests.size() - 1).getString("path").endsWith("/NewExampleCo/updateCompletedTaskForAndroid.action"));
    }

    @Test
    public void uploadsStoreTheFileAndReportSuccess() throws Exception {
        // The zero byte in the middle checks that the upload keeps binary content whole and byte
        // for byte.
        File recording = new File(context.getFilesDir(), "answer12.wav");
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 0, 4});
        String url = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/uploadResumeToS3.php");
        assertTrue(CAServerInterface.uploadMediaFile(recording.getPath(), url, "RecordFeedBack", "12"));
        // Uploads land in the server's data directory under uploads/, keeping the original file
        // name.
        File stored = new File(server.getDataDir(), "uploads/answer12.wav");
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, 0, 4}, Files.readAllBytes(stored.toPath())));
        JSONObject sent = server.lastRequest("upload");
        assertEquals("RecordFeedBack", sent.getString("testId"));
        assertEquals("12", sent.getString("id"));

        File speech = new File(context.getFilesDir(), "speech1.wav");
        Files.write(speech.toPath(), new byte[]{9, 8, 7});
        // getTestScores uploads the speech file as well, and its sixth argument, "55", reaches the
        // server as testId.
        assertTrue(CAServerInterface.getTestScores(" I read this ", "game_A", "0", "1", "3", "55", speech.getPath()));
        assertTrue(new File(server.getDataDir(), "uploads/speech1.wav").isFile());
        assertEquals("55", server.lastRequest("upload").getString("testId"));
    }

    @Test
    public void organizationGateAndFailures() throws Exception {
        // Defaults is initialized again after the organization id changes.
        Preferences.put(context, "ORGANIZATION_ID", 0);
        Defaults.initInstance(context);
        // Comparing the request count before and after shows that the three blocked calls return
        // "" without sending anything.
        int before = server.requests.size();
        assertEquals("", CAServerInterface.callPHPActionSync(context, "fetchCertifiedTestHistory", params("email", "member@acme.example")));
        assertEquals("", CAServerInterface.callSyleNexActionSync(context, "getCompletedTaskForAndroid", params("userId", "1")));
        assertEquals("", CAServerInterface.callPremiumActionSync(context, "getPurchases", params()));
        assertEquals(before, server.requests.size());

        // The login actions pass the gate; the server knows none of them, which gives "error".
        assertEquals("error", CAServerInterface.callPHPActionSync(context, CAServerInterface.PHP_ACTION_DO_LOGIN_FOR_B2B, params("email", "a@b.c")));
        assertEquals(CAServerInterface.PHP_ACTION_DO_LOGIN_FOR_B2B, server.requests.get(before).getString("action"));
        // So does every action once an assessment coupon was validated.
        Preferences.put(context, "KEY_IS_ASSESSMENT_COUPON_VALIDATED", true);
        assertEquals("", CAServerInterface.callPHPActionSync(context, "fetchCertifiedTestHistory", params("email", "x@acme.example")));
        // The count rises by exactly two because both the login call and the call made after
        // coupon validation reached the server, even though the second one answers "".
        assertEquals(before + 2, server.requests.size());

        // Nothing listens on port 1 of the loopback address, so the connection fails and doSync
        // returns "error".
        assertEquals("error", CAServerInterface.doSync("http://127.0.0.1:1/MailExampleCo/english-app/home.php?function=getPurchases"));
        // lastRequest gives null for an action the server never received.
        assertNull(server.lastRequest("nothing"));
    }
}
