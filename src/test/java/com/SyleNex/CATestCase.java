package com.SyleNex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacementserver.ReplacementServer;

/**
 * The tests' base: the replacement server, which the app's server setting points at, and the
 * stored account state of a signed-in organization member.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CATestCase {

    public static final int ORGANIZATION_ID = 7;

    protected static final ReplacementServer server;

    static {
        try {
            server = ReplacementServer.startWithSeedData();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(Defaults.SERVER_HOST_SETTING, server.getHost());
    }

    protected Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        // Each Robolectric sandbox (one per test configuration) has its own server.
        System.setProperty(Defaults.SERVER_HOST_SETTING, server.getHost());
        server.reset();
        // The database is made before the test, so that two first opens (the test's and work an
        // earlier test left running) can't both try to create its tables.
        new DatabaseInterface(context).getWritableDatabase();
        signInMember(context);
    }

    /**
     * Stores the account state of a member of organization 7 and reads it into Defaults.
     */
    public static void signInMember(Context context) {
        Preferences.put(context, "ORGANIZATION_ID", ORGANIZATION_ID);
        Preferences.put(context, "COMPANY_NAME", "Acme");
        Preferences.put(context, "USER_EMAIL", "member@acme.example");
        Defaults.initInstance(context);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds, while background
     * work goes on.
     */
    protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        return idleUntil(condition, 10);
    }

    /**
     * Runs the main looper until the condition holds, for at most the given seconds of real time.
     */
    protected static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }
}
