/*
 * Queues the article sync as work for the shared content sync service, handing it the
 * article-title action, the articles table and ChooseArticle's sync action.
 */
package com.SyleNex.practice.articemeaning;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.server.CAContentSyncService;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.database.DatabaseInterface;

/**
 * Fetches the article list from the server into the articles table, for ChooseArticle.
 */
public class ArticleDownloadService extends CAContentSyncService {

    /**
     * Fixed id for this service's queued work; it differs from the audio sync's 1102, so the two
     * jobs stay apart.
     */
    private static final int JOB_ID = 1101;

    public ArticleDownloadService() {
        super(CAServerInterface.PHP_ACTION_GET_ARTICLE_TITLE, DatabaseInterface.ARTICLES_TABLE, ChooseArticle.SYNC_ARTICLE_ACTION);
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ArticleDownloadService.class, JOB_ID, work);
    }
}
