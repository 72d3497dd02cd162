package com.SyleNex.settings;

import com.SyleNex.app.CAActivity;

/**
 * Shows a PDF of a level through the viewer page at its url; the task launcher opens it.
 */
public class CommonPDFWebViewActivity extends CAActivity {
}
