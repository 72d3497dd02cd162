package com.SyleNex.practice.multiplayer;

/**
 * The list of the user's followers to challenge, shown on the multiplayer screens. Its members come with the multiplayer screens that call them.
 */
public class FollowerList {
}
