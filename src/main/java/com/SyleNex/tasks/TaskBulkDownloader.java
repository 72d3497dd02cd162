package com.SyleNex.tasks;

import com.SyleNex.settings.defaults.Defaults;

/**
 * Where the lessons' downloadable files lie on the server.
 */
public class TaskBulkDownloader {

    /**
     * The folder of the downloadable files: the test-out zips, and a folder per course.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Lessons/";
}
