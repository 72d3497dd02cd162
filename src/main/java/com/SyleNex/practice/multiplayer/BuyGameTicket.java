package com.SyleNex.practice.multiplayer;

/**
 * The panel that buys game tickets, shown on the multiplayer screens. Its members come with the multiplayer screens that call them.
 */
public class BuyGameTicket {
}
