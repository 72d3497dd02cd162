package com.SyleNex.user.profile;

import com.SyleNex.app.CAActivity;

/**
 * The avatar chooser; other screens only open it.
 */
public class AvatarsScreen extends CAActivity {
}
