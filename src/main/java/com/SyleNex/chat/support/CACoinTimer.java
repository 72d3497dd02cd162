package com.SyleNex.chat.support;

/**
 * The coin timer of a quiz message in the chat; a chat message keeps the one running for it.
 */
public class CACoinTimer {
}
