package com.SyleNex.practice.newsarticlemeaning;

import com.SyleNex.app.CAActivity;

/**
 * A news article of a task; the task launcher opens it.
 */
public class NewsArticleMeaningNew extends CAActivity {
}
