package com.SyleNex.chat.support;

import com.SyleNex.app.CAFragmentActivity;

/**
 * The list of helpline chats, opened from the grouped chat notification.
 */
public class ChooseHelplineType extends CAFragmentActivity {
}
