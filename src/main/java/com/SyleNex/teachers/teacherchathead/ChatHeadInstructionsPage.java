package com.SyleNex.teachers.teacherchathead;

import com.SyleNex.app.CAActivity;

/**
 * Shows how to join a booked webinar.
 */
public class ChatHeadInstructionsPage extends CAActivity {
}
