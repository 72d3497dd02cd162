package com.SyleNex.user.profile;

import com.SyleNex.app.CAActivity;

/**
 * A user's public profile; other screens only open it.
 */
public class UserPublicProfile extends CAActivity {
}
