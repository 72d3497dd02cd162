package com.SyleNex.teachers;

import com.SyleNex.app.CAActivity;

/**
 * The chat with a teacher; the session history only opens it.
 */
public class CAChatWithTeachers extends CAActivity {
}
