package com.SyleNex.practice.multiplayer;

/**
 * The list of suggested opponents, shown on the multiplayer screens. Its members come with the multiplayer screens that call them.
 */
public class FindOpponent {
}
