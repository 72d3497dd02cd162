package com.SyleNex.chat.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.fastreading.FastReadingGameBroadcast;
import com.SyleNex.practice.listening.RetentionListeningGameBroadcast;
import com.SyleNex.practice.reading.ReadingComprehensionBroadcast;
import com.SyleNex.practice.speaknlearn.ConversationGameAdvance;
import com.SyleNex.practice.speaknlearn.ConversationGameBroadcast;
import com.SyleNex.settings.defaults.Defaults;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support chat message that can be parcelled and converted to and from JSON.
 */
public class CAChatMessage implements Parcelable
{
	public static final String MEDIA_BASE_LINK_LOCAL = "/Media/";
	/**
	 * The server bases are already percent-encoded (%20), so appended paths must not be encoded
	 * again.
	 */
	public static final String MEDIA_BASE_LINK_SERVER = Defaults.RESOURCES_BASE_PATH+"English-App/Support%20Chat/media/";
	public static final String CONV_DATA_BASE_LINK_LOCAL = "/Game/";
	public static final String CONV_DATA_BASE_LINK_SERVER = Defaults.RESOURCES_BASE_PATH+"English-App/Support%20Chat/Game%20Practice/";

	public static final String MSG_TYPE_REGULAR = "regular";

	public static final String MSG_TYPE_QUESTION_CHOOSE_4 = "question_choose_4";
	public static final String MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4 = "yt_question_choose_4";
	public static final String MSG_TYPE_MEDIA_IMAGE = "media-image";
	public static final String MSG_TYPE_FEEDBACK = "feedback";

	/**
	 * Values for setReadStatus and messageIsRead.
	 */
	public static final boolean STATUS_READ = true;
	public static final boolean STATUS_UNREAD = false;

	public static final String KEY_MESSAGE_ID = "id";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TASK = "task";
	public static final String KEY_MESSAGE_TYPE = "type";
	public static final String KEY_IS_QUESTION = "is_question";
	public static final String KEY_TIME = "time";
	public static final String KEY_IS_READ = "is_read";
	public static final String KEY_IS_LISTENABLE = "isListenableNew";
	public static final String KEY_MESSAGE_TITLE = "title";
	public static final String KEY_HAVE_LESSON_LINK_BEEN_ANIMATED = "lesson_link_animated";
	public static final String KEY_IS_DOWNLOADING_CONVERSATION = "is_downloading_conv";
	public static final String KEY_REPLACE_TIMESTAMP = "replace_timestamp";
	public static final String KEY_CHAT_FEEDBACK = "key_chat_feedback";
	public static final String KEY_CHAT_ID = "record_id";
	public static final String KEY_ARTICLE_ID = "articleId";
	public static final String KEY_ARTICLE_BUTTON_TEXT = "articleButtonText";
	public static final String KEY_RECEIVER_ID = "receiverId";
	public static final String KEY_SENDER_ID = "senderId";
	public static final String KEY_SENDER_NAME = "senderName";
	public static final String KEY_MSG_CATEGORY = "message_category";
	public static final String KEY_MSG_CATEGORY_NAME = "category_name";
	public static final String KEY_MSG_REPLY_ENABLE = "reply_enable";
	public static final String KEY_SENDER_IMAGE = "senderImage";

	// Image message keys in JSON
	public static final String KEY_MEDIA_SERVER_LINK = "server-link";
	public static final String KEY_MEDIA_LOCAL_LINK = "local-link";
	public static final String KEY_MEDIA_IS_DOWNLOADED = "is_downloaded";
	public static final String KEY_MEDIA_SIZE = "size";

	// Question keys in JSON
	public static final String KEY_QUESTION = "question";
	public static final String KEY_QUESTION_USER_ANSWER = "user_answer";
	public static final String KEY_QUESTION_OPTIONS = "options";
	public static final String KEY_QUESTION_CORRECT_INDEX = "correct_index";
	public static final String KEY_QUESTION_COINS = "quiz_coins";
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_GAME_TYPE = "game_type";
	public static final String KEY_GAME_FILE = "game_file";
	public static final String KEY_GAME_COINS = "game_coins";
	public static final String KEY_GAME_EARNED_COINS = "game_earned_coins";
	public static final String KEY_QUESTION_INCORRECT_ANSWER_COUNT = "incorrect_count";

	/**
	 * Sentinel for no answer. As a negative number it cannot collide with an option index, which
	 * starts at 0.
	 */
	public static final int QUESTION_NOT_ANSWERED = -159;

	// Identifier of this message.
	public String messageId;
	// This is the actual message text of this message.
	public String mMessage;
	// This is the task associated with this message.
	public String task;
	// This is the time at which the message was created.
	public long mTime;
	public String messageType;
	public boolean messageIsQuestion;
	public boolean messageIsRead;
	public boolean listenable;
	public String chatId;
	public String articleId;
	public String articleButtonText;
	// This is the file server link from which the message's media can be downloaded.
	public String mediaServerLink;
	// This is the local file link at which the message's media can be found in phone.
	public String mediaLocalLink;
	public boolean mediaDownloaded;
	/**
	 * Not written to JSON or the parcel, so it is false after either round trip.
	 */
	public boolean mediaDownloading;
	// This is the size of the media file.
	// This is 0 if the message is not a media message.
	public int mediaSize;

	// If this message is a choose-4 style question, these fields should be populated.
	public String question;
	/**
	 * Starts unanswered. Parcel and JSON round trips carry the stored value as is.
	 */
	public int userAnswer = QUESTION_NOT_ANSWERED;
	public String[] options;
	public int correctIndex;

	public String messageTitle = "";

	public int incorrectAnswerCount = 0;

	public boolean lessonLinkAnimated;

	/**
	 * -1 means not set. It stays -1 when JSON has no quiz_coins key.
	 */
	public int questionCoins = -1;

	// Game associated with this question, if any.
	public int gameCoins;
	public String gameId;
	public String gameFile;
	public String gameType;
	/**
	 * -1 means not set. It stays -1 when JSON has no game_earned_coins key.
	 */
	public int gameEarnedCoins = -1;

	/**
	 * Not serialized. It is null after unparcelling or parsing JSON.
	 */
	public CADownloadListener downloadListener;

	// Coin timer associated with this message.
	public CACoinTimer coinTimer;

	public long replaceTimestamp;
	public int mIsFeedbackDone = 0;

	//Message Category
	public String messageCategory = "regular";
	public String categoryName = "Helpline : Ask teachers";
	public String replyEnable = "true";

	public String senderImage = "";

	public boolean isOpenRegualarMessage = false;
	public String msgItemType ="";

	/**
	 * True when the question text matches ignoring case and the correct index is equal. Both game
	 * file and game id must be non-null here and match the other message, and the coins and earned
	 * coins must be equal. Otherwise this falls back to identity. Options are then compared as a
	 * case-insensitive subset: each option here must appear in the other list. For example,
	 * ["a","B"] against ["b","a","c"] gives true, but the reverse gives false because "c" is
	 * missing. An empty options array here gives true. A null question or options array throws
	 * NullPointerException.
	 */
	public final boolean isSameQuizGame(CAChatMessage message)
	{
		if(getQuestion().equalsIgnoreCase(message.getQuestion()) && getCorrectIndex() == message.getCorrectIndex()) {
			if(getGameFile() != null && getGameFile().equalsIgnoreCase(message.getGameFile())
					&& getGameId() != null && getGameId().equalsIgnoreCase(message.getGameId())
					&& getGameCoins() == message.getGameCoins()
					&& getGameEarnedCoins() == message.getGameEarnedCoins()) {
				String[] options1 = getOptions();
				String[] options2 = message.getOptions();
				boolean flag = false;
				// flag becomes true as soon as one option here has no match in options2. The loop
				// then stops, and the result is false.
				for(int i=0; i<options1.length; i++) {
					flag = true;
					for(int j=0; j<options2.length; j++) {
						if(options1[i].equalsIgnoreCase(options2[j])) {
							flag = false;
							break;
						}
					}

					if(flag)
						break;
				}

				return !flag;
			} else {
				return super.equals(message);
			}
		} else {
			return super.equals(message);
		}
	}

	/**
	 * Same case-insensitive subset test on options as isSameQuizGame, without the correct index
	 * and game checks. A question that differs falls back to identity.
	 */
	public final boolean isSameQuestion(CAChatMessage message)
	{
		if(getQuestion().equalsIgnoreCase(message.getQuestion())) {
			String[] options1 = getOptions();
			String[] options2 = message.getOptions();
			boolean flag = false;
			for(int i=0; i<options1.length; i++) {
				flag = true;
				for(int j=0; j<options2.length; j++) {
					if(options1[i].equalsIgnoreCase(options2[j])) {
						flag = false;
						break;
					}
				}

				if(flag)
					break;
			}

			return !flag;
		} else {
			return super.equals(message);
		}
	}

	/**
	 * The message text and server link of this object must be non-null. Both comparisons ignore
	 * case.
	 */
	public final boolean isSameMediaMessage(CAChatMessage message)
	{
		if(getMessage().equalsIgnoreCase(message.getMessage()) && getMediaServerLink().equalsIgnoreCase(message.getMediaServerLink())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called on the argument's text, so the argument's message must be non-null. A null message on
	 * this object just gives false.
	 */
	public final boolean isSameMessageText(CAChatMessage message)
	{
		if(message.getMessage().equalsIgnoreCase(getMessage())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * gameType must be non-null. An unknown value returns null. The keys must match those in
	 * getGameTypeString.
	 */
	public final Class<?> getGameTypeClass() {
		if(gameType.equals("speaking")) {
			return ConversationGameBroadcast.class;
		} else if(gameType.equals("reading_comp")) {
			return ReadingComprehensionBroadcast.class;
		} else if(gameType.equals("speed_reading")) {
			return FastReadingGameBroadcast.class;
		} else if(gameType.equals("listening")) {
			return RetentionListeningGameBroadcast.class;
		} else if(gameType.equals("advanced_conv")) {
			return ConversationGameAdvance.class;
		} else {
			return null;
		}
	}

	/**
	 * Same keys as getGameTypeClass. An unknown value returns null, and a null gameType throws
	 * NullPointerException.
	 */
	public final String getGameTypeString() {
		if(gameType.equals("speaking")) {
			return "Speaking";
		} else if(gameType.equals("reading_comp")) {
			return "Reading Comprehension";
		} else if(gameType.equals("speed_reading")) {
			return "Speed Reading";
		} else if(gameType.equals("listening")) {
			return "Listening";
		} else if(gameType.equals("advanced_conv")) {
			return "Advanced Conversation";
		} else {
			return null;
		}
	}

	public CAChatMessage(String message, String task, boolean isQuestion, long time, boolean isRead, boolean isListenable, String title) {
		// Unlike the question constructors, a null message is stored as null here.
		// isSameMessageText then throws NullPointerException when this is the argument.
		this.mMessage = message;
		this.task = task;
		messageType = MSG_TYPE_REGULAR;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
		this.listenable = isListenable;
		this.messageTitle = title;
	}

	public CAChatMessage(String message, String task, boolean isQuestion, long time, boolean isRead, boolean isListenable, String title, String chatId) {
		this.mMessage = message;
		this.task = task;
		messageType = MSG_TYPE_REGULAR;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
		this.listenable = isListenable;
		this.messageTitle = title;
		this.chatId = chatId;
	}

	public CAChatMessage(String message, String task, String type, String mediaLink, int mediaSize, boolean isQuestion, long time, boolean isRead) {
		this.mMessage = message;
		this.task = task;
		this.messageType = type;
		this.mediaServerLink = mediaLink;
		this.mediaSize = mediaSize;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
	}

	public CAChatMessage(String message, String task, String type, String question, String[] options, int correctIndex, boolean isQuestion, long time, boolean isRead, int coins, String gameType, int gameCoins, String gameFile, String gameId) {
		// A null message is stored as "", so the text comparisons in equals do not throw for
		// messages built here.
		this.mMessage = message == null ? "" : message;
		this.task = task;
		this.messageType = type;
		this.question = question;
		this.options = options;
		this.correctIndex = correctIndex;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
		this.questionCoins = coins;
		this.gameCoins = gameCoins;
		this.gameFile = gameFile;
		this.gameId = gameId;
		this.gameType = gameType;
	}

	public CAChatMessage(String message, String task, String type, String question, String[] options, int correctIndex, boolean isQuestion, long time, boolean isRead, int userAnswer, int coins, String gameType, int gameCoins, String gameFile, String gameId) {
		this.mMessage = message == null ? "" : message;
		this.task = task;
		this.messageType = type;
		this.question = question;
		this.options = options;
		this.correctIndex = correctIndex;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
		this.userAnswer = userAnswer;
		this.questionCoins = coins;
		this.gameCoins = gameCoins;
		this.gameFile = gameFile;
		this.gameId = gameId;
		this.gameType = gameType;
	}

	public CAChatMessage(String message, String messageId, String task, String type, String question, String[] options, boolean isQuestion, long time, boolean isRead) {
		this.mMessage = message == null ? "" : message;
		this.messageId = messageId;
		this.task = task;
		this.messageType = type;
		this.question = question;
		this.options = options;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
	}

	public CAChatMessage(String message, String task, String type, String mediaLink, int mediaSize, String question, String[] options, int correctIndex, boolean isQuestion, long time, boolean isRead) {
		this.mMessage = message == null ? "" : message;
		this.task = task;
		this.messageType = type;
		this.mediaServerLink = mediaLink;
		this.mediaSize = mediaSize;
		this.question = question;
		this.options = options;
		this.correctIndex = correctIndex;
		this.messageIsQuestion = isQuestion;
		mTime = time;
		this.messageIsRead = isRead;
	}

	public CAChatMessage() {

	}

	public CAChatMessage(JSONObject chatMessageJson) throws JSONException {
		this.messageId = chatMessageJson.optString(KEY_MESSAGE_ID);
		this.mMessage = chatMessageJson.optString(KEY_MESSAGE);

		// Defaults to regular, and a "type" key overrides it. The type then decides which question
		// block below is parsed.
		messageType = CAChatMessage.MSG_TYPE_REGULAR;
		if(chatMessageJson.has(KEY_IS_LISTENABLE)) {
			listenable = chatMessageJson.optBoolean(KEY_IS_LISTENABLE);
		}

		if(chatMessageJson.has(KEY_MESSAGE_TITLE)) {
			this.messageTitle = chatMessageJson.optString(KEY_MESSAGE_TITLE);
		}

		if(chatMessageJson.has(KEY_MESSAGE_TYPE)) {
			this.messageType = chatMessageJson.optString(KEY_MESSAGE_TYPE);
		}

		// An empty string rather than null when the key is absent.
		if(chatMessageJson.has(KEY_TASK)) {
			this.task = chatMessageJson.optString(KEY_TASK);
		} else {
			this.task = "";
		}

		// -1 when the key is absent.
		this.replaceTimestamp = chatMessageJson.optLong(KEY_REPLACE_TIMESTAMP, -1);

		if(chatMessageJson.has(KEY_CHAT_FEEDBACK)) {
			this.mIsFeedbackDone = chatMessageJson.optInt(KEY_CHAT_FEEDBACK);
		}

		if(chatMessageJson.has(KEY_CHAT_ID)) {
			this.chatId = chatMessageJson.optString(KEY_CHAT_ID);
		}

		this.articleId = chatMessageJson.optString(KEY_ARTICLE_ID, "");
		this.articleButtonText = chatMessageJson.optString(KEY_ARTICLE_BUTTON_TEXT, "");

		mediaServerLink = chatMessageJson.optString(KEY_MEDIA_SERVER_LINK);
		mediaSize = chatMessageJson.optInt(KEY_MEDIA_SIZE);
		// An empty string rather than null when the key is absent.
		if(chatMessageJson.has(KEY_MEDIA_LOCAL_LINK)) {
			mediaLocalLink = chatMessageJson.optString(KEY_MEDIA_LOCAL_LINK);
		} else {
			mediaLocalLink = "";
		}
		if(chatMessageJson.has(KEY_MEDIA_IS_DOWNLOADED)) {
			mediaDownloaded = chatMessageJson.optBoolean(KEY_MEDIA_IS_DOWNLOADED);
		}

		// For this type, options stays null if "options" is missing or not an array. getJSONFormat
		// and writeToParcel then throw NullPointerException on this message.
		if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
			question = chatMessageJson.optString(KEY_QUESTION);
			JSONArray optionsJSON = chatMessageJson.optJSONArray(KEY_QUESTION_OPTIONS);
			if(optionsJSON != null) {
				options = new String[optionsJSON.length()];
				for(int i=0; i<optionsJSON.length(); i++) {
					options[i] = optionsJSON.optString(i);
				}
			}
			correctIndex = chatMessageJson.optInt(KEY_QUESTION_CORRECT_INDEX);
			// A missing user_answer leaves the question as QUESTION_NOT_ANSWERED.
			userAnswer = chatMessageJson.optInt(KEY_QUESTION_USER_ANSWER, QUESTION_NOT_ANSWERED);
			if(chatMessageJson.has(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED)) {
				lessonLinkAnimated = chatMessageJson.optBoolean(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED);
			}

			if(chatMessageJson.has(KEY_QUESTION_INCORRECT_ANSWER_COUNT)) {
				incorrectAnswerCount = chatMessageJson.optInt(KEY_QUESTION_INCORRECT_ANSWER_COUNT);
			}

			if(chatMessageJson.has(KEY_QUESTION_COINS)) {
				questionCoins = chatMessageJson.optInt(KEY_QUESTION_COINS);
			}

			// Game fields are read only when game_type is present together with game_file or
			// game_id.
			if(chatMessageJson.has(KEY_GAME_TYPE) && (chatMessageJson.has(KEY_GAME_FILE) || chatMessageJson.has(KEY_GAME_ID))) {
				gameType = chatMessageJson.optString(KEY_GAME_TYPE);
				if(chatMessageJson.has(KEY_GAME_ID)) {
					this.gameId = chatMessageJson.optString(KEY_GAME_ID);
				}
				// An empty game_file leaves gameFile null, so getJSONFormat leaves the key out
				// later.
				if(chatMessageJson.has(KEY_GAME_FILE) && !chatMessageJson.optString(KEY_GAME_FILE).isEmpty()) {
					this.gameFile = chatMessageJson.optString(KEY_GAME_FILE);
				}
				if(chatMessageJson.has(KEY_GAME_COINS)) {
					gameCoins = chatMessageJson.optInt(KEY_GAME_COINS);
				}
				if(chatMessageJson.has(KEY_GAME_EARNED_COINS)) {
					gameEarnedCoins = chatMessageJson.optInt(KEY_GAME_EARNED_COINS);
				}
			}
		} else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
			question = chatMessageJson.optString(KEY_QUESTION);
			JSONArray optionsJSON = chatMessageJson.optJSONArray(KEY_QUESTION_OPTIONS);
			if(optionsJSON != null) {
				options = new String[optionsJSON.length()];
				for(int i=0; i<optionsJSON.length(); i++) {
					options[i] = optionsJSON.optString(i);
				}
			}
			correctIndex = chatMessageJson.optInt(KEY_QUESTION_CORRECT_INDEX);
			userAnswer = chatMessageJson.optInt(KEY_QUESTION_USER_ANSWER, QUESTION_NOT_ANSWERED);
			if(chatMessageJson.has(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED)) {
				// getBoolean throws JSONException if the value is not a boolean. The choose-4
				// branch uses optBoolean instead, which falls back to false.
				lessonLinkAnimated = chatMessageJson.getBoolean(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED);
			}
		} else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
			question = chatMessageJson.optString(KEY_QUESTION);
			if(chatMessageJson.has(KEY_QUESTION_CORRECT_INDEX)) {
				correctIndex = chatMessageJson.optInt(KEY_QUESTION_CORRECT_INDEX);
			}
			if (chatMessageJson.has(KEY_QUESTION_USER_ANSWER)) {
				userAnswer = chatMessageJson.optInt(KEY_QUESTION_USER_ANSWER);
			}
			JSONArray optionsJSON = chatMessageJson.optJSONArray(KEY_QUESTION_OPTIONS);
			if (optionsJSON != null) {
				options = new String[optionsJSON.length()];
				for (int i = 0; i < optionsJSON.length(); i++) {
					options[i] = optionsJSON.optString(i);
				}
			}
		}

		// Only these three keys are required. getBoolean and getLong throw JSONException when a
		// key is missing or not convertible, and that aborts construction. Every other key is
		// optional.
		messageIsQuestion = chatMessageJson.getBoolean(KEY_IS_QUESTION);
		mTime = chatMessageJson.getLong(KEY_TIME);
		messageIsRead = chatMessageJson.getBoolean(KEY_IS_READ);
		// optString returns "" for a missing key, so these lines replace the field defaults
		// ("regular", "Helpline : Ask teachers", "true") with empty strings when the keys are
		// absent.
		messageCategory = chatMessageJson.optString(KEY_MSG_CATEGORY);
		categoryName = chatMessageJson.optString(KEY_MSG_CATEGORY_NAME);
		replyEnable = chatMessageJson.optString(KEY_MSG_REPLY_ENABLE);
		senderImage = chatMessageJson.optString(KEY_SENDER_IMAGE);
	}

	/**
	 * Returns <b>true</b> if this message is in unread status, otherwise <b>false</b>.
	 *
	 * @return <b>true</b> if this message is in unread status, otherwise <b>false</b>.
	 */
	public final boolean isUnread() {
		return !messageIsRead;
	}

	/**
	 * Sets the read status of this message.
	 */
	public final void setReadStatus(boolean status) {
		messageIsRead = status;
	}

	/**
	 * Returns <b>true</b> if this message is in read status, otherwise <b>false</b>.
	 *
	 * @return <b>true</b> if this message is in read status, otherwise <b>false</b>.
	 */
	public final boolean isRead() {
		return messageIsRead;
	}

	/**
	 * Marks this message as a question.
	 */
	public final void setMessageIsQuestion() {
		this.messageIsQuestion = true;
	}

	/**
	 * Marks this message as an answer.
	 */
	public final void setMessageIsAnswer() {
		this.messageIsQuestion = false;
	}

	/**
	 * Returns <b>true</b> if this message is a question, otherwise <b>false</b>.
	 *
	 * @return <b>true</b> if this message is a question, otherwise <b>false</b>.
	 */
	public final boolean isQuestion() {
		return messageIsQuestion;
	}

	/**
	 * Returns <b>true</b> if this message is an answer, otherwise <b>false</b>.
	 *
	 * @return <b>true</b> if this message is an answer, otherwise <b>false</b>.
	 */
	public final boolean isAnswer() {
		return !messageIsQuestion;
	}

	/**
	 * Change the download status of this message.
	 */
	public final void setMediaDownloading(boolean status) {
		mediaDownloading = status;
	}

	/**
	 * Returns <b>true</b> if this message is being downloaded, otherwise <b>false</b>.
	 *
	 * @return <b>true</b> if this message is being downloaded, otherwise <b>false</b>.
	 */
	public final boolean isMediaDowloading() {
		return mediaDownloading;
	}

	/**
	 * Change the download status of this message.
	 */
	public final void setMediaDownloaded(boolean status) {
		mediaDownloaded = status;
	}

	/**
	 * Returns <b>true</b> if the media of this message has been downloaded, otherwise <b>false</b>.
	 *
	 * @return <b>true</b> if the media of this message has been downloaded, otherwise <b>false</b>.
	 */
	public final boolean isMediaDowloaded() {
		return mediaDownloaded;
	}

	/**
	 * Returns the creation time of this message. Can be used as timestamp, date or time.
	 *
	 * @return the creation time of this message.
	 */
	public final long getCreationTime() {
		if (!messageIsQuestion) {
			new Exception("Message is an answer. Creation time not available.");
		}
		return mTime;
	}

	/**
	 * Returns the creation timestamp of this message.
	 *
	 * @return the creation timestamp of this message.
	 */
	public final Timestamp getCreationTimestamp() {
		if (!messageIsQuestion) {
			new Exception("Message is an answer. Creation time not available.");
		}
		return new Timestamp(mTime);
	}

	/**
	 * Returns the animation status of the lesson link of this message.
	 *
	 * @return the lesson link animation status.
	 */
	public final boolean haveLessonLinkBeenAnimated() {
		return lessonLinkAnimated;
	}

	/**
	 * Change the animation status of the lesson link of this message.
	 *
	 * @param link whether lesson link has been animated or not.
	 */
	public final void setHaveLessonLinkBeenAnimated(boolean link) {
		lessonLinkAnimated = link;
	}

	/**
	 * Returns the reception time of this message. Can be used as timestamp, date or time.
	 *
	 * @return the reception time of this message.
	 */
	public final long getReceivingTime() {
		if (messageIsQuestion) {
			new Exception("Message is a question. Receiving time not available.");
		}
		return mTime;
	}

	/**
	 * Returns the reception timestamp of this message.
	 *
	 * @return the reception timestamp of this message.
	 */
	public final Timestamp getReceivingTimestamp() {
		if (messageIsQuestion) {
			new Exception("Message is a question. Receiving time not available.");
		}
		return new Timestamp(mTime);
	}

	/**
	 * Returns the actual message text of this message.
	 *
	 * @return the actual message text of this message.
	 */
	public final String getMessage() {
		return mMessage;
	}

	/**
	 * Returns the id associated with this message.
	 *
	 * @return the id of this message.
	 */
	public final String getMessageId() {
		return messageId;
	}

	/**
	 * Sets the message text of this message.
	 *
	 * @param text the message text of this message.
	 */
	public final void setMessage(String text) {
		mMessage = text;
	}

	/**
	 * Sets the id of this message.
	 *
	 * @param text the id of this message.
	 */
	public final void setMessageId(String text) {
		messageId = text;
	}

	/**
	 * Returns the task associated with this message.
	 *
	 * @return the task associated with this message.
	 */
	public final String getTask() {
		return task;
	}

	/**
	 * Returns the type of this message.
	 *
	 * @return the type of this message.
	 */
	public final String getMessageType() {
		return messageType;
	}

	/**
	 * Returns the size of media associated with this message.
	 *
	 * @return the size of media associated with this message.
	 */
	public final int getMediaSize() {
		return mediaSize;
	}

	/**
	 * Returns the server link to the media associated with this message.
	 *
	 * @return the server link to the media associated with this message.
	 */
	public final String getMediaServerLink() {
		return mediaServerLink;
	}

	/**
	 * Returns the local link to the media associated with this message.
	 *
	 * @return the local link to the media associated with this message.
	 */
	public final String getMediaLocalLink() {
		return mediaLocalLink;
	}

	/**
	 * Sets the title of this message.
	 *
	 * @param message the title of this message.
	 */
	public final void setMessageTitle(String message) {
		messageTitle = message;
	}

	/**
	 * Returns the title of this message.
	 *
	 * @return the title of this message.
	 */
	public final String getMessageTitle() {
		return messageTitle;
	}

	/**
	 * Sets the local link of the message's media.
	 *
	 * @param link the link at which the message's media is saved on the device.
	 */
	public final void setMediaLocalLink(String link) {
		mediaLocalLink = link;
	}

	/**
	 * Sets the server link of the message's media.
	 *
	 * @param link the link from which the message's media can be downloaded.
	 */
	public final void setMediaServerLink(String link) {
		mediaServerLink = link;
	}

	/**
	 * Returns the listener associated with this chat message.
	 *
	 * @return the chat message's listener.
	 */
	public final CADownloadListener getDownloadListener() {
		return downloadListener;
	}

	/**
	 * Change the listener associated with this chat message.
	 *
	 * @param listener new message's listener.
	 */
	public final void setDownloadListener(CADownloadListener listener) {
		downloadListener = listener;
	}

	/**
	 * Sets the size of media associated with this message.
	 *
	 * @param size the size of media associated with this message.
	 */
	public final void setMediaSize(int size) {
		mediaSize = size;
	}

	public final int getUserAnswer() {
		return userAnswer;
	}

	public final void setUserAnswer(int answer) {
		this.userAnswer = answer;
	}

	public final String getQuestion() {
		return question;
	}

	public final String[] getOptions() {
		return options;
	}

	public final int getCorrectIndex() {
		return correctIndex;
	}

	public final boolean isListenable() {
		return listenable;
	}

	public final void setCorrectIndex(int index) {
		correctIndex = index;
	}

	public int getQuestionCoins() {
		return questionCoins;
	}

	public void setQuestionCoins(int coins) {
		this.questionCoins = coins;
	}

	public int getQuestionIncorrectAnswerCount() {
		return incorrectAnswerCount;
	}

	public void setQuestionIncorrectAnswerCount(int count) {
		this.incorrectAnswerCount = count;
	}

	public CACoinTimer getCACoinTimer() {
		return coinTimer;
	}

	public void setCACoinTimer(CACoinTimer coinTimer) {
		this.coinTimer = coinTimer;
	}

	public final String getGameFile() {
		return gameFile;
	}

	public final void setGameFile(String gameFile) {
		this.gameFile = gameFile;
	}

	public final String getGameType() {
		return gameType;
	}

	public final void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public final String getGameId() {
		return gameId;
	}

	public final void setGameId(String gameFile) {
		this.gameId = gameFile;
	}

	public final int getGameCoins() {
		return gameCoins;
	}

	public final void setGameCoins(int gameCoins) {
		this.gameCoins = gameCoins;
	}

	public final void setGameEarnedCoins(int gameEarnedCoins) {
		this.gameEarnedCoins = gameEarnedCoins;
	}

	public final int getGameEarnedCoins() {
		return gameEarnedCoins;
	}

	/**
	 * Builds the JSON read back by the JSON constructor. JSONObject.put with a null value removes
	 * the key, so null fields are left out. A JSONException is swallowed, and the fields put
	 * before it are what is returned.
	 */
	public final JSONObject getJSONFormat() {
		JSONObject chatMessageJSON = new JSONObject();
		try {
			chatMessageJSON.put(KEY_MESSAGE_ID, this.messageId);
			chatMessageJSON.put(KEY_MESSAGE, mMessage);
			chatMessageJSON.put(KEY_TASK, task);
			chatMessageJSON.put(KEY_MESSAGE_TYPE, messageType);
			chatMessageJSON.put(KEY_IS_QUESTION, messageIsQuestion);
			chatMessageJSON.put(KEY_IS_READ, messageIsRead);
			chatMessageJSON.put(KEY_TIME, mTime);
			chatMessageJSON.put(KEY_IS_LISTENABLE, listenable);
			chatMessageJSON.put(KEY_MESSAGE_TITLE, messageTitle);
			chatMessageJSON.put(KEY_REPLACE_TIMESTAMP, replaceTimestamp);
			chatMessageJSON.put(KEY_CHAT_FEEDBACK, mIsFeedbackDone);
			chatMessageJSON.put(KEY_CHAT_ID, chatId);
			chatMessageJSON.put(KEY_ARTICLE_ID, articleId);
			chatMessageJSON.put(KEY_ARTICLE_BUTTON_TEXT, articleButtonText);
			chatMessageJSON.put(KEY_MSG_CATEGORY, messageCategory);
			chatMessageJSON.put(KEY_MSG_CATEGORY_NAME, categoryName);
			chatMessageJSON.put(KEY_MSG_REPLY_ENABLE, replyEnable);
			chatMessageJSON.put(KEY_SENDER_IMAGE, senderImage);

			chatMessageJSON.put(KEY_MEDIA_SERVER_LINK, mediaServerLink);
			chatMessageJSON.put(KEY_MEDIA_SIZE, mediaSize);
			chatMessageJSON.put(KEY_MEDIA_LOCAL_LINK, mediaLocalLink);
			chatMessageJSON.put(KEY_MEDIA_IS_DOWNLOADED, mediaDownloaded);

			// The question branches write the same keys the JSON constructor reads for each type.
			// options must be non-null for both choose-4 types; a feedback message without options
			// leaves the options key out.
			if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
				chatMessageJSON.put(KEY_QUESTION, question);
				JSONArray optionsJSON = new JSONArray();
				for(int i=0; i<options.length; i++) {
					optionsJSON.put(options[i]);
				}
				chatMessageJSON.put(KEY_QUESTION_OPTIONS, optionsJSON);
				chatMessageJSON.put(KEY_QUESTION_CORRECT_INDEX, correctIndex);
				chatMessageJSON.put(KEY_QUESTION_USER_ANSWER, userAnswer);
				chatMessageJSON.put(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED, lessonLinkAnimated);
				chatMessageJSON.put(KEY_QUESTION_INCORRECT_ANSWER_COUNT, incorrectAnswerCount);
				chatMessageJSON.put(KEY_QUESTION_COINS, questionCoins);
				chatMessageJSON.put(KEY_GAME_COINS, gameCoins);
				chatMessageJSON.put(KEY_GAME_EARNED_COINS, gameEarnedCoins);
				// A null gameFile or gameId is skipped. The constructor restores game fields only
				// if one of them and game_type are present.
				if(gameFile != null) {
					chatMessageJSON.put(KEY_GAME_FILE, gameFile);
				}
				if(gameId != null) {
					chatMessageJSON.put(KEY_GAME_ID, gameId);
				}
				chatMessageJSON.put(KEY_GAME_TYPE, gameType);
			} else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
				chatMessageJSON.put(KEY_QUESTION, question);
				JSONArray optionsJSON = new JSONArray();
				for(int i=0; i<options.length; i++) {
					optionsJSON.put(options[i]);
				}
				chatMessageJSON.put(KEY_QUESTION_OPTIONS, optionsJSON);
				chatMessageJSON.put(KEY_QUESTION_CORRECT_INDEX, correctIndex);
				chatMessageJSON.put(KEY_QUESTION_USER_ANSWER, userAnswer);
				chatMessageJSON.put(KEY_HAVE_LESSON_LINK_BEEN_ANIMATED, lessonLinkAnimated);
			} else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
				chatMessageJSON.put(KEY_QUESTION, question);
				chatMessageJSON.put(KEY_QUESTION_CORRECT_INDEX, correctIndex);
				chatMessageJSON.put(KEY_QUESTION_USER_ANSWER, userAnswer);
				if (options != null) {
					JSONArray optionsJSON = new JSONArray();
					for (int i=0; i<options.length; i++) {
						optionsJSON.put(options[i]);
					}
					chatMessageJSON.put(KEY_QUESTION_OPTIONS, optionsJSON);
				}
			}

		} catch (JSONException e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		return chatMessageJSON;
	}

	/**
	 * The hash comes from the message type only, since equals treats messages of different types
	 * as equal only by identity.
	 */
	@Override
	public int hashCode() {
		return messageType.hashCode();
	}

	@Override
	public String toString() {
		return getJSONFormat().toString();
	}

	/**
	 * Compares by type: regular by text, choose-4 by quiz game, media-image by text and link,
	 * feedback by question. Different types, and any other type such as the YouTube quiz, fall
	 * back to identity.
	 */
	@Override
	public boolean equals(Object object) {
		if(object instanceof CAChatMessage) {
			CAChatMessage message = (CAChatMessage) object;
			if(message.getMessageType().equals(getMessageType())) {
				if(getMessageType().equals(MSG_TYPE_REGULAR)) {
					return isSameMessageText(message);
				} else if(getMessageType().equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
					return isSameQuizGame(message);
				} else if(getMessageType().equals(MSG_TYPE_MEDIA_IMAGE)) {
					return isSameMediaMessage(message);
				} else if(getMessageType().equals(MSG_TYPE_FEEDBACK)) {
					return isSameQuestion(message);
				}
			}
		}

		return super.equals(object);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageId);
		// The reader takes index 0 as question, 1 as read and 2 as listenable.
		dest.writeBooleanArray(new boolean[]{messageIsQuestion, messageIsRead, listenable});
		dest.writeString(messageTitle);
		dest.writeString(mMessage);
		dest.writeString(task);
		dest.writeString(messageType);
		dest.writeLong(mTime);
		dest.writeLong(replaceTimestamp);
		dest.writeInt(mIsFeedbackDone);
		dest.writeString(chatId);
		dest.writeString(articleId);
		dest.writeString(articleButtonText);
		dest.writeString(mediaServerLink);
		dest.writeInt(mediaSize);
		dest.writeString(mediaLocalLink);
		dest.writeString(messageCategory);
		dest.writeString(categoryName);
		dest.writeString(replyEnable);
		dest.writeString(senderImage);
		// Written as a one-element array to match the reader, which allocates an array of length
		// 1.
		dest.writeBooleanArray(new boolean[]{mediaDownloaded});

		if (messageType.equals(MSG_TYPE_QUESTION_CHOOSE_4)) {
			dest.writeString(question);
			// options must be non-null for this type, or this line throws NullPointerException.
			// The count goes first so the reader can size its array.
			dest.writeInt(options.length);
			for(int i=0; i<options.length; i++) {
				dest.writeString(options[i]);
			}
			dest.writeInt(correctIndex);
			dest.writeInt(userAnswer);
			dest.writeBooleanArray(new boolean[]{lessonLinkAnimated});
			dest.writeInt(incorrectAnswerCount);
			dest.writeInt(questionCoins);
			dest.writeInt(gameCoins);
			dest.writeInt(gameEarnedCoins);
			// Game fields always travel, whatever the coins, and gameId and gameFile both keep
			// their values across a parcel.
			dest.writeString(gameType);
			dest.writeString(gameId);
			dest.writeString(gameFile);
		} else if (messageType.equals(MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
			dest.writeString(question);
			dest.writeInt(options.length);
			for(int i=0; i<options.length; i++) {
				dest.writeString(options[i]);
			}
			dest.writeInt(correctIndex);
			dest.writeInt(userAnswer);
			dest.writeBooleanArray(new boolean[]{lessonLinkAnimated});
		}  else if (messageType.equals(MSG_TYPE_FEEDBACK)) {
			dest.writeString(question);
			dest.writeInt(correctIndex);
			dest.writeInt(userAnswer);
			dest.writeInt(options.length);
			for(int i=0; i<options.length; i++) {
				dest.writeString(options[i]);
			}
		}
	}

	/**
	 * Required by Parcelable and delegates to the Parcel constructor.
	 */
	public static final Creator<CAChatMessage> CREATOR = new Creator<CAChatMessage>() {
		@Override
		public CAChatMessage createFromParcel(Parcel source) {
			return new CAChatMessage(source);
		}

		@Override
		public CAChatMessage[] newArray(int size) {
			return new CAChatMessage[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so any field added, removed or
	 * moved there must change here too. Each boolean array read must have the same length that was
	 * written: 3 here, then 1 for the download flag, then 1 for lessonLinkAnimated.
	 */
	public CAChatMessage(Parcel source) {
		this.messageId = source.readString();
		boolean status[] = new boolean[3];
		source.readBooleanArray(status);
		this.messageIsQuestion = status[0];
		this.messageIsRead = status[1];
		this.listenable = status[2];
		this.messageTitle = source.readString();
		this.mMessage = source.readString();
		this.task = source.readString();
		this.messageType = source.readString();
		this.mTime = source.readLong();
		this.replaceTimestamp = source.readLong();
		this.mIsFeedbackDone = source.readInt();
		this.chatId = source.readString();
		this.articleId = source.readString();
		this.articleButtonText = source.readString();
		this.mediaServerLink = source.readString();
		this.mediaSize = source.readInt();
		this.mediaLocalLink = source.readString();
		this.messageCategory = source.readString();
		this.categoryName = source.readString();
		this.replyEnable = source.readString();
		this.senderImage = source.readString();
		status = new boolean[1];
		source.readBooleanArray(status);
		this.mediaDownloaded = status[0];

		// Each type branch must write and read the same fields in the same order as the matching
		// branch in writeToParcel.
		if (messageType.equals(CAChatMessage.MSG_TYPE_QUESTION_CHOOSE_4)) {
			this.question = source.readString();
			int optionCount = source.readInt();
			this.options = new String[optionCount];
			for(int i=0; i<optionCount; i++) {
				this.options[i] = source.readString();
			}
			this.correctIndex = source.readInt();
			this.userAnswer = source.readInt();
			status = new boolean[1];
			source.readBooleanArray(status);
			this.lessonLinkAnimated = status[0];
			this.incorrectAnswerCount = source.readInt();
			this.questionCoins = source.readInt();
			this.gameCoins = source.readInt();
			this.gameEarnedCoins = source.readInt();
			// Game fields are always written, in the order gameType, gameId, gameFile.
			this.gameType = source.readString();
			this.gameId = source.readString();
			this.gameFile = source.readString();
		} else if (messageType.equals(CAChatMessage.MSG_TYPE_YOUTUBE_QUESTION_CHOOSE_4)) {
			this.question = source.readString();
			int optionCount = source.readInt();
			this.options = new String[optionCount];
			for(int i=0; i<optionCount; i++) {
				this.options[i] = source.readString();
			}
			this.correctIndex = source.readInt();
			this.userAnswer = source.readInt();
			status = new boolean[1];
			source.readBooleanArray(status);
			this.lessonLinkAnimated = status[0];
		} else if (messageType.equals(CAChatMessage.MSG_TYPE_FEEDBACK)) {
			this.question = source.readString();
			this.correctIndex = source.readInt();
			this.userAnswer = source.readInt();
			int optionCount = source.readInt();
			this.options = new String[optionCount];
			for(int i=0; i<optionCount; i++) {
				this.options[i] = source.readString();
			}
		}
	}


	public void setCategoryName(String categoryName){
		this.categoryName = categoryName;
	}

	public void setMsgCategory(String categoryName){
		this.messageCategory = categoryName;
	}

	public void setReplyStatus(String replyEnable){
		this.replyEnable = replyEnable;
	}

	public void setSenderImage(String senderImage){
		this.senderImage = senderImage;
	}

	public void setIsOpenRegularMsg(boolean isShowSenderDetails){
		this.isOpenRegualarMessage = isShowSenderDetails;
	}

	public void setMsgItemType(String type){
		this.msgItemType = type;
	}
}
