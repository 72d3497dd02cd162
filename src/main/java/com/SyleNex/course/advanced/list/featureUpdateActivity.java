package com.SyleNex.course.advanced.list;

import com.SyleNex.app.CAActivity;

/**
 * The screen that a feature needing a newer app opens before it can be bought.
 */
public class featureUpdateActivity extends CAActivity {
}
