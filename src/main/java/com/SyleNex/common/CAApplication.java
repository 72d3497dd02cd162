package com.SyleNex.common;

import android.app.Application;

/**
 * The app's Application: keeps itself so that code without a Context can reach the app.
 */
public class CAApplication extends Application {

    private static CAApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * Returns the running application.
     */
    public static CAApplication getApplication() {
        return application;
    }
}
