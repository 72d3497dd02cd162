package com.SyleNex.teachers.teacherchathead;

import com.SyleNex.app.CAActivity;

/**
 * Shows a webinar's booking details.
 */
public class WebinarDetailsActivity extends CAActivity {
}
