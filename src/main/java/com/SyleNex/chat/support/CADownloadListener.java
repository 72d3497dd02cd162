package com.SyleNex.chat.support;

/**
 * Listens to the download of a chat message's media; a chat message keeps one while its media is
 * being fetched.
 */
public interface CADownloadListener {
}
