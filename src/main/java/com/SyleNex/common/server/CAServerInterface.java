/*
 * Builds request URLs and bodies for several app servers, sends them over HttpURLConnection, and
 * returns or broadcasts the text each server replies with. Most calls pass a caller's parameter
 * list through buildRequestParams. That method appends shared user and device fields read from
 * Defaults, Preferences, DailyTask and UserEarning, then flattens everything into a URL-encoded
 * query, sent as a GET through doSync or doAsync or as a POST body through doSyncPost.
 * Asynchronous calls end in a local broadcast carrying the server path, action name and response,
 * so receivers match replies by those extras. Most server-call methods first check the
 * organization id from Defaults and return an empty string without sending when it is zero; a few
 * actions are exempt in two of them. The upload methods build multipart form bodies by hand around
 * a fixed boundary and judge the result by scanning the response lines.
 */
package com.SyleNex.common.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

/** 
 * Sends requests to the app's servers and broadcasts their responses locally.
 */
public class CAServerInterface {
	/** Local broadcast of server responses */
	public static final String ACTION_SERVER_RESPONSE_AVAILABLE	= "ACTION_SERVER_RESPONSE_AVAILABLE";
	/**
	 * Keys of the three extras that sendServerResponseBroadcast attaches to every
	 * ACTION_SERVER_RESPONSE_AVAILABLE intent: the base server path, the action name and the raw
	 * response text. The response is null when doAsync hit an exception. Receivers must read the
	 * extras with these same keys.
	 */
	public static final String EXTRA_SERVER_PATH	= "EXTRA_SERVER_PATH";
	public static final String EXTRA_SERVER_ACTION_NAME	= "EXTRA_SERVER_ACTION_NAME";
	public static final String EXTRA_SERVER_RESPONSE	= "EXTRA_SERVER_RESPONSE";

	/** Server paths */
	public static final String NEW_SERVER_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/NewExampleCo/");
	/**
	 * Each base URL passes through Defaults.serverUrl once, when the class is initialised. The
	 * literals for HE_SERVER_PATH and NEW_SERVER_PATH end in a slash because the call methods
	 * append the action name to them directly, with no separator of their own.
	 */
	public static final String HE_SERVER_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/HelloEnglish/");
	public static final String TEACHER_SERVER_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/MailExampleCo/english-app/");
	public static final String PREMIUM_SERVER_BASE_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/PremiumSupportExampleCo/");
	/**
	 * Target of callPremiumActionSync, which POSTs the whole encoded query as a form body. The
	 * action name travels only as a function field in that body, never in this URL.
	 */
	public static final String PREMIUM_SERVER_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/PremiumSupportExampleCo/ServerInterface.php");
	/**
	 * One of only two bases that buildUrl recognises. Every GET to it adds ?function= and the
	 * action name, then an ampersand, then the encoded parameters.
	 */
	public static final String PHP_SERVER_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/MailExampleCo/english-app/home.php");
	/**
	 * Receives a request made only of parameters, with no function name, from the two methods that
	 * pass an empty action name to buildRequestParams. The empty name keeps the normal rule that
	 * drops empty values.
	 */
	public static final String PHP_DYNAMO_SERVER_PATH	= Defaults.serverUrl("https://b2b.exampleco.example/MailExampleCo/HelloEvents/dynamoUserEvent.php");


	/** Following actions are executed on the Java server */
	public static final String JAVA_ACTION_SIGNIN_EMAIL						= "doLoginAndroid";
	/**
	 * Java server action names become a path segment. A call builds the base path, then the name,
	 * then .action? and the query, so doLoginAndroid turns into a request for
	 * doLoginAndroid.action? followed by the encoded parameters.
	 */
	public static final String JAVA_ACTION_SIGNIN_FACEBOOK					= "facebookAndroidLoginSignup";
	public static final String JAVA_ACTION_SIGNUP_EMAIL						= "doSignupAndroid";
	public static final String JAVA_ACTION_GET_USER_WORDS					= "getLanguageSpecificUserWordsForAndroidNew";
	public static final String JAVA_ACTION_UPDATE_WORDLIST					= "addLanguageSpecificUserWordFromAndroidNewCategory";

	// Coins and subscription status
	public static final String JAVA_ACTION_GET_USER_EARNINGS				= "getUserCoinForAndroid";
	public static final String JAVA_ACTION_UPDATE_USER_EARNINGS				= "updateUserCoinForAndroid";
	public static final String JAVA_ACTION_UPDATE_USER_EARNINGS_ID				= "updateUserIdForCoinDataForAndroid";
	public static final String JAVA_ACTION_GET_SUBSCRIPTION					= "getUserSubscriptionForAndroid";
	public static final String JAVA_ACTION_UPDATE_SUBSCRIPTION				= "addUserSubscriptionForAndroid";
	public static final String JAVA_ACTION_UPDATE_USERNAME					= "updateUserNameForAndroid";
	public static final String JAVA_ACTION_QUESTION_DETAILS					= "getQuestionDetail";
	public static final String JAVA_ACTION_ANSWER_DETAILS					= "getAnswerDetail";
	public static final String JAVA_ACTION_UPDATE_TIMEZONE					= "saveUserTimezoneData";
	public static final String JAVA_ACTION_SAVE_USER_LOCATION_DATA					= "saveUserLocationData";

    public static final String JAVA_ACTION_LOGIN_SIGNUP_EMAIL								= "doLoginSignupAndroid";

	public static final String JAVA_ACTION_FORUM_MAIN						= "getQuestions";
	public static final String JAVA_ACTION_FORUM_RELATED_QUESTIONS					= "getRelatedQuestions";
	public static final String JAVA_ACTION_FORUM_SEARCH					= "getSearchWordInForum";
	public static final String JAVA_ACTION_FORUM_SUBMIT_ANSWER				= "submitAnswer";
	public static final String JAVA_ACTION_FORUM_SUBMIT_QUESTION			= "submitQuestion";
	public static final String JAVA_ACTION_FORUM_SUBMIT_ANSWER_REPLY		= "submitAnswerReply";
	public static final String JAVA_ACTION_FORUM_DO_UPVOTE		= "doUpVote";
	public static final String JAVA_ACTION_FORUM_DO_DOWNVOTE = "doDownVote";

	public static final String JAVA_ACTION_GET_FRIENDS_SCORE_COINS = "getFriendsCoinScores";

	public static final String JAVA_ACTION_CHANGE_PASSWORD				= "changePasswordAndroid";
	
	// Daily tasks
	public static final String JAVA_ACTION_GET_COMPLETED_TASK				= "getCompletedTaskForAndroid";
	public static final String JAVA_ACTION_UPDATE_COMPLETED_TASK			= "updateCompletedTaskForAndroid";
	public static final String JAVA_ACTION_UPDATE_DAY_PROGRESS				= "saveDayProgressForAndroid";

	/** Following actions are executed on the PHP server */
	public static final String PHP_ACTION_SEND_COIN_REQUEST			= "sendCoinsRequest";
	/**
	 * PHP action names never enter the URL path. They travel as the value of the function query
	 * key in GET calls or as a function form field in POST calls, so two constants holding the
	 * same text reach the same server function.
	 */
	public static final String PHP_ACTION_BORROW_COIN_REQUEST		= "borrowCoinsRequest";
	public static final String PHP_ACTION_SAVE_USER_DATA			= "sendUserData";
	public static final String PHP_ACTION_SEND_PREFERENCES			= "sendPreferences";
	public static final String PHP_ACTION_SEND_WORD_LIST			= "saveUserWord";
	public static final String PHP_ACTION_GET_WORD_DATA				= "getWordDataNew";
	public static final String PHP_ACTION_GET_SPECIFIC_DICTIONARY	= "getSpecificDictionary";
	public static final String PHP_ACTION_STORE_PURCHASE			= "storePurchaseDetails";
	public static final String PHP_ACTION_GET_PURCHASES				= "getPurchases";
	public static final String PHP_ACTION_GET_TEST					= "getTestData";
	public static final String PHP_ACTION_GET_TEST_STATUS			= "getTestLevel";
	public static final String PHP_ACTION_GET_TESTOUT				= "getTestout";
	public static final String PHP_ACTION_GET_PREMIUM_PRICE			= "getPremiumCoursesPrice";
	public static final String PHP_ACTION_GET_OFFER_PRICE			= "getDiscountOnPremiumCourses";
	public static final String PHP_ACTION_GCM_REGISTRATION			= "saveGCMRegistration";
	public static final String PHP_ACTION_FETCH_STICKERS			= "fetchStickers";
	public static final String PHP_ACTION_ADD_SCREEN_SESSION		= "processUserFeatureSessionData";
	public static final String PHP_ACTION_ADD_SESSION				= "processUserSessionData";
	public static final String PHP_ACTION_PROCESS_NOTIFICATION		= "processNotificationOpen";
	public static final String PHP_ACTION_GET_USER_GENDER			= "getUserGender";
	public static final String PHP_ACTION_GET_USER_FROM_FACEBOOK_ID = "getUserDataFromFacebookId";


	public static final String PHP_ACTION_INSERT_USER_PROPERTY         = "insertUserProperties";
	public static final String PHP_INSERT_USER_TAG_INFORMATION = "insertUserTagNotification";
	public static final String PHP_ACTION_USER_TAG_SERVICE="insertUserTagInfo";
	public static final String PHP_ACTION_GET_INITIAL_TEST_JSON			= "getInitialTestJSON";
	public static final String PHP_ACTION_SAVE_INITIAL_TEST_RESPONSE	= "saveInitialTestUserResponse";

	public static final String PHP_ACTION_SAVE_RECORDFEEDBACK_DATA		= "saveRecordAndFeedbackData";

	// get version
	public static final String PHP_ACTION_GET_VERSION_DATA		= "getVersionData";
	public static final String PHP_ACTION_GET_LATEST_APP_VERSION		= "getLatestAppVersionForNewAppVersion";



	// Analytics
	public static final String PHP_ACTION_INSERT_NEWS_ANALYTICS		= "insertNewsAnalyticsDetails";
	public static final String PHP_ACTION_SUBSCRIPTION_NEWS_ANALYTICS		= "updateNewsBroadcastSubscription";
	public static final String PHP_ACTION_STOP_RECEIVING_BROADCAST		= "updateBroadcastSubscriptionOfUser";
	public static final String PHP_ACTION_ANALYTICS_ADV_CHAT		= "processChatAnalyticsData";


	// Video and audio
	public static final String PHP_ACTION_GET_VIDEOS		= "getVideoDetails";
	public static final String PHP_ACTION_GET_VIDEO_ASSETS		= "getVideoAssetsDataById";
	public static final String PHP_ACTION_GET_VIDEO_CONTENT		= "getVideoQuestions";

	public static final String PHP_ACTION_GET_CHAT_BOT_CONTENT_BY_ID		= "getChatBotContentById";

	public static final String PHP_ACTION_GET_AUDIOS		= "getAudioDetails";
	public static final String PHP_ACTION_GET_AUDIO_CONTENT		= "getAudioQuestions";
	public static final String PHP_GET_AUDIO_DETAILS_FOR_NEWS_FEED		= "getAudioDetailsById";
	public static final String PHP_GET_VIDEO_DETAILS_FOR_NEWS_FEED		= "getVideoDetailsById";

	public static final String PHP_ACTION_GET_KIDS_LEVEL_DATA		= "getKidsActivityDataUsingLevel";



	/** Following actions are executed on the Premium support server */
	public static final String PREMIUM_ACTION_SEND_TEXT_QUESTION	= "storeUserSupportMessages";
	public static final String PREMIUM_ACTION_SEND_FEEDBACK			= "storeUserFeedback";
	public static final String PREMIUM_ACTION_CHECK_AVAILABILITY			= "isChatSupportAvailable";
	public static final String PREMIUM_ACTION_NOTIFY_ME			= "notifyMeAvailability";
	public static final String PHP_IS_TEACHER_AVAILABLE			= "isTeacherAvailable";
	public static final String PHP_ACTION_GET_PREMIUM_FEATURES				= "getUserPremiumFeature";

	// Advanced course
	public static final String PHP_ACTION_GET_INTERACTIVE_COURESE_LIST				= "getInteractiveCoursesList";
	public static final String PHP_ACTION_UPDATE_RESUME_DATA				= "updateResumeDataForApp";
	public static final String PHP_ACTION_GET_ADVANCED_GAME				= "getGame";
	public static final String PHP_ACTION_GET_COURSE_VERSION				= "getCourseVersion";
	public static final String PHP_ACTION_GET_COURSE_REVIEWS				= "getCourseReviews";
	public static final String PHP_ACTION_RATE_COURSE				= "rateCourse";
	public static final String PHP_ACTION_SAVE_OFFLINE_ADS_DATa				= "saveOfflineAdsData";
	public static final String PHP_ACTION_GET_OFFLINE_ADS				= "getOfflineAds";
	public static final String PHP_ACTION_GET_OFFLINE_NOTIFICATION				= "getOfflineNotification";
	public static final String PHP_ACTION_GET_CONVERSATION_VERSION = "getConversionVersion";
	public static final String PHP_ACTION_CONVERSATION_DATA = "getConversationGameDataById";
	public static final String PHP_ACTION_GET_CONVERSATION_DETAILS = "getFirstMessageByConversationId";
	public static final String PHP_ACTION_SAVE_AD_ANALYTICS_DATA = "saveAdAnalyticsData";
	public static final String PHP_ACTION_GET_CONTENT_VERSION				= "getContentVersion";
	public static final String PHP_ACTION_GET_AVAIlABLE_TOPICS				= "getAvailableTopics";

	public static final String PHP_ACTION_JOB_STATUS				= "getJobsApplicationStatus";
	public static final String PHP_ACTION_JOB_STATUS_BY_ID				= "getJobsApplicationStatusById";
	public static final String PHP_ACTION_INSERT_INTERVIEW_QUERY				= "insertNewInterviewPrepQuery";
	public static final String PHP_ACTION_SAVE_INTERVIEW_USER_DETAILS				= "saveInterviewPrepUserDetails";

	public static final String PHP_ACTION_GET_USER_TICKET_SUMMARY				= "getUserTicketsSummary";
	public static final String PHP_ACTION_GET_WORD_EVENT				= "getWordSearchEvent";
	public static final String PHP_ACTION_GET_USER_TICKET_PRICING				= "getUserTicketPricing";
	public static final String PHP_ACTION_AWARD_TICKETS				= "awardsTickets";
	public static final String PHP_ACTION_ADD_QUESTION_WATCH_EVENT				= "addQuestionWatchEvent";
	public static final String PHP_ACTION_ADD_QUIZ_JOINED_EVENT				= "addQuizJoinedEvent";
	public static final String PHP_ACTION_GET_TOTAL_QUIZ_JOINED				= "getTotalQuizJoinedEvent";
	public static final String PHP_ACTION_GET_USER_RANK_STAIRCASE				= "getRankStairCase";


	// Payment System tracking
	public static final String PHP_ACTION_PAYMENT_ID				= "storePaymentId";
	public static final String PHP_ACTION_PAYMENT_DATA				= "storePaymentData";
	public static final String PHP_ACTION_CHECK_PINCODE				= "doPincodeVerification";
	/**
	 * One of six action names that callPHPActionSync and callHelloEnglishActionSync still send
	 * when the organization id is zero. The others are coupon validation, adding the user detail
	 * record, resending the OTP, the B2B login and inserting a phone number via email.
	 */
	public static final String PHP_ACTION_VALIDATE_OTP				= "doVerifyOtp";
	public static final String PHP_ACTION_CHECK_COURSE_AVAILABIITY	= "checkCourseAvailability";
	public static final String PHP_ACTION_STORE_REFERRAL_REQUEST	= "saveReferralRequest";
	public static final String PHP_ACTION_STORE_REFERRAL_ACCEPT	= "saveReferralAccept";
	public static final String PHP_ACTION_STORE_REFERRAL_ACCEPT_NEW	= "acceptReferralRequestNew";
	public static final String PHP_ACTION_FINISH_TRANSACATION		= "finishTransaction";
    public static final String PHP_ACTION_FINISH_PAYTM_TRANSACATION		= "finishPaytmPayment";
	public static final String PHP_ACTION_FETCH_MORE_NEWS				= "fetchMoreNews";
	public static final String PHP_ACTION_CHECK_TEST_AVAILABILITY			= "checkTestAvailability";

	/**
	 * buildRequestParams treats this name specially. It sends the email stored under
	 * KEY_USER_EMAI_SELECTED instead of the user id, and it keeps parameters whose key or value is
	 * empty instead of dropping them. The two exemption-checking sync calls also let it through
	 * when the organization id is zero.
	 */
	public static final String PHP_ACTION_VALIDATE_COUPON			= "doCouponValidation";
	public static final String PHP_ACTION_GET_AD_PRICE			= "getAdFreePrice";
	public static final String PHP_ACTION_IS_AD_FREE_USER			= "isAdFreeSubscribed";

	// MultiPlayer Game
	public static final String PHP_ACTION_GET_MULTIPLAYER_GAME_DATA				= "getMultiplayerGameData";
	public static final String PHP_ACTION_SAVE_MULTIPLAYER_GAME_DATA				= "saveMultiplayerGameData";
	public static final String PHP_ACTION_GET_MULTIPLAYER_GAME_PALYERS				= "getMultiplayerGamePlayers";
	public static final String PHP_ACTION_GTE_LEADERBOARD_DATA				= "getLeaderBoardsData";
	public static final String PHP_ACTION_GET_MULTIPLAYER_GAME_LEADERBOARD				= "getMultiplayerGameLeaderboard";
	public static final String PHP_ACTION_GET_MULTIPLAYER_GAME_LEADERBOARD_TOP_VIEW				= "getMultiplayerGameLeaderboardTopView";

	// LeaderBoard Games
	public static final String PHP_ACTION_CHOOSE_VOCAB_GAME_DATA			= "getVocabGameSets";
	public static final String PHP_ACTION_GET_VOCAB_GAME_DATA= "getVocabGameData";
	public static final String PHP_ACTION_SEND_PRACTICE_CLICKED_DATA= "insertPracticeActivityClick";
	public static final String PHP_ACTION_SEND_PRACTICE_VIEWED_DATA= "insertPracticeActivityView";
	public static final String PHP_ACTION_GET_BRANDED_GAMED_DATA = "getBrandedGamesData";
	public static final String PHP_ACTION_MULTIPLAYER_CHALLENGE_FRIEND = "challengeAFriend";

	public static final String PHP_ACTION_GET_MULTIPLAYER_CHALLENGE_STATUS = "getChallengeStatus";
	public static final String PHP_ACTION_MSG_TO_FRIEND = "sendMessageToApp";
	public static final String PHP_ACTION_SEND_PURCHASE_EMAIL = "sendPurchaseMail";

	// Quiz
	public static final String PHP_ACTION_GET_QUIZ_DETAILS = "getQuizDetails";
	/**
	 * Exempt from the zero organization id gate in callPHPActionSync and
	 * callHelloEnglishActionSync. Those two methods repeat the same condition, so a name added to
	 * or removed from the exemption list has to change in both.
	 */
	public static final String PHP_ACTION_INSERT_PHONE_NUMBER_VIA_EMAIL = "insertPhoneNumberViaEmail";
	public static final String PHP_ACTION_GET_FINAL_LEADER_BOARD = "getFinalLeaderboards";
	public static final String PHP_ACTION_GET_QUESTTION_RESPONSES = "getOptionAttempts";

	// Advance Course Purchase
	public static final String PHP_ACTION_GET_BUY_COINS_PRICING = "buyCoinsPricing";
	public static final String PHP_ACTION_GET_CREDIT_PRICE_LIST = "teacherSessionCreditPricing";

	public static final String PHP_ACTION_USER_CREDIT_HISTORY = "getUserCreditHistory";
	public static final String PHP_ACTION_GET_SESSION_ID = "getTeacherAvailability";// This is to get session ID
	public static final String PHP_ACTION_ALLOT_TIME_SLOT = "allotTimeslot";
	public static final String PHP_ACTION_RESCHEDULE_CALL = "rescheduleTimeslot";
	public static final String PHP_ACTION_GET_TIME_SLOTS = "getAvailableTimeSlots";
	public static final String PHP_ACTION_RESUME_REQUEST_FOR_CHANGE = "RequestForChange";
	public static final String PHP_ACTION_SUBMIT_CASH_REQUEST = "updateCashOnDeliveryData";
	public static final String PHP_ACTION_CANCEL_CASH_REQUEST = "cancelCashOnDeliveryOrder";
	public static final String PHP_ACTION_GET_FRIENDS_SUGGESTION = "getFriendsSuggestions";
	public static final String PHP_ACTION_GET_FORUM_LOG_HISTORY = "getUserNotificationHistory";


	public static final String PHP_ACTION_SEARCH_FRIEND = "searchFriend";
	public static final String PHP_ACTION_GET_FRIEND_LIST = "getFriendList";

	public static final String PHP_ACTION_MSG_TO_SUPPORT = "sendMessageToSupport";
	public static final String PHP_ACTION_SEND_PURCHASE_NOTIFICATION = "sendPurchaseNotification";
	public static final String PHP_ACTION_COUPON_VALIDATION = "getcouponvalidation";
	public static final String PHP_ACTION_GET_TOURNAMENTS = "getTournaments";
	public static final String PHP_ACTION_GET_USER_PROFILE = "getUserProfile";
	public static final String PHP_ACTION_UPDATE_USER_PROFILE = "updateUserProfile";
	public static final String PHP_ACTION_GET_USER_CHAT_HISTORY = "getUserChatHistory";
	public static final String PHP_ACTION_APPLY_DISCOUNT_COUPON = "applyDiscountCouponCode";
	public static final String PHP_ACTION_GET_INAPP_SEARCH_RESULT = "getInAppSearchResults";
	public static final String PHP_ACTION_GET_JOB_CITY = "getJobCityList";
	public static final String PHP_ACTION_GET_JOB_DETAILS = "getJobDetails";
	public static final String PHP_ACTION_GET_RESUME_SERVICE_DATA = "getResumeData";
	public static final String PHP_ACTION_SAVE_RESUME_SERVICE_DATA = "saveResumeData";
	public static final String PHP_ACTION_GET_JOB_LIST = "getJobsList";
	public static final String PHP_ACTION_GET_RELATED_NEWS = "getRelatedNewsForNews";
	public static final String PHP_ACTION_FETCH_CERTIFIED_HISTORY = "fetchCertifiedTestHistory";
	public static final String PHP_ACTION_GET_PREMIUM_COURSE_LIST = "getAllPremiumCoursesListNew";
	public static final String PHP_ACTION_GET_RECORDFEEDBACK_DATA = "getRecordAndFeedbackData";
	public static final String PHP_ACTION_GET_TEST_HISTORY = "getUserTestHistory";
	public static final String PHP_ACTION_GET_FILTER_JOB_LIST = "getFilteredJobDetails";
	public static final String PHP_ACTION_GET_PULL_NOTIFICATION = "pullBroadcast";
	public static final String PHP_ACTION_GET_PREMIUM_COURSE_BY_ID = "getPremiumCoursesDataById";
	public static final String PHP_ACTION_GET_DESCRIPTION_GAME_CONTENT = "getDescriptionGameContent";
	public static final String PHP_ACTION_REPORT_LESSON_ERROR = "reportLessonError";
	/**
	 * Holds the same text as PHP_ACTION_GET_WORD_DATA, so both constants name one server function
	 * and compare equal in any string check.
	 */
	public static final String PHP_ACTION_GET_DICTIONARY_MEANING = "getWordDataNew";
	public static final String PHP_ACTION_CHANGE_NUMBER = "changeNumber";
	/**
	 * Exempt from the zero organization id gate in the two exemption-checking sync calls, so a
	 * resend request goes out even while the organization id is still zero.
	 */
	public static final String PHP_ACTION_RESEND_OTP = "resendOtp";
	public static final String PHP_ACTION_USER_CREDIT_BALANCE = "getUserCreditBalance";
	public static final String PHP_ACTION_GET_OLD_CHATS="getChatHistoryOfUser";
	public static final String PHP_ACTION_INIT_CHAT_WITH_FRIEND = "saveChatMessage";
	public static final String PHP_ACTION_SAVE_NEW_CHAT_MESSAGE = "saveNewChatMessage";
	public static final String PHP_ACTION_FORUM_MAIN					= "displaymain";
	public static final String PHP_ACTION_SEARCHQ_MAIN					= "click";
	public static final String PHP_ACTION_SELECTREJECT_MAIN					= "selectreject";
	public static final String PHP_ACTION_GET_TOP_RANKERS = "getTopRankers";
	public static final String PHP_ACTION_GET_RELATED_ARTICLE = "getRelatedArticleForArticle";
	public static final String PHP_GET_ARTICLE_CONTENT_FOR_LINK = "getArticleContentForLink";
	public static final String PHP_GET_ARTICLE_INFo = "getArticleInfo";

    public static final String PHP_ACTION_GET_SPEECH_TO_TEXT_JSON = "getSpeechToTextJSON";
    public static final String PHP_ACTION_GET_ARTICLE_TITLE = "getArticleTitle";
	public static final String PHP_FETCH_NEWS_ARTICLE_FOR_ID = "fetchNewsArticle";
	public static final String PHP_ACTION_GET_ARTICLE_CONTENT =  "getArticleContent";

	public static final String PHP_ACTION_GET_NEWS_ARTICLE_TITLE =  "fetchNewsArticles";

	public static final String PHP_ACTION_GET_USER_RANK_BY_EMAIL = "getUserRankByEmail";
	public static final String PHP_ACTION_GET_DESCRIPTION_GAME_TITLE = "getDescriptionGameTitle";

	public static final String PHP_ACTION_INSERT_ACTIVITY_QUESTION_EVENT = "insertActivityQuestionEvent";
	public static final String PHP_ACTION_GET_USERS_QUESTION_WATCHING = "getUsersQuestionWatching";
	public static final String PHP_ACTION_STORE_QUIZ_RESPONSE = "storeQuestionResponse";
	public static final String PHP_SAVE_APP_ANALYTICS_EVENT = "saveAppAnalyticsEvents";
	public static final String PHP_ACTION_GET_ACTIVE_SESSION_IF_ANY = "getActiveSessionIfAny";
	public static final String PHP_ACTION_GET_EMPHASIS_GAME_LIST = "getEmphasisGameList";
	public static final String PHP_ACTION_UPDATE_SESSION_RATING = "updateSessionRating";
	public static final String PHP_ACTION_PURCHASE_PRODUCT_WITH_CREDITS = "purchaseProductWithCredits";

	public static final String PHP_ACTION_GET_PRONUNCIATION_GAME_LIST = "getPronunciationGameList";
	public static final String PHP_ACTION_GET_READNLISTEN_GAME_LIST = "getReadNListenGameList";
	public static final String PHP_ACTION_GET_WEBINAR_DATA = "getWebinarDataById";
	public static final String PHP_ACTION_BOOK_WEBINAR = "bookWebinar";
	public static final String PHP_ACTION_UPDATE_TEST_STATUS = "updateTestStatus";
	public static final String PHP_ACTION_GET_ALL_KEYS_VERSION_CONTROL = "getAllKeysForVersionControl";
	public static final String PHP_ACTION_INITIATE_PAYTM_TRANSACTION = "initializePaytmPayment";
    public static final String PHP_ACTION_ADD_FRIEND = "addFriend";
	public static final String PHP_ACTION_INITIATE_TRANSACTION = "initiateTransaction";
	public static final String PHP_ACTION_UPDATE_SOCIAL_INFO = "updateUserSocialData";

	public static final String PHP_ACTION_CHECK_COUPON_VALIDATION = "checkCouponValidation";
	public static final String PHP_ACTION_GET_ALL_DATA = "getUserAllData";
	public static final String PHP_ACTION_INSERT_USER_RESPONSE = "insertUserResponse";
	public static final String PHP_ACTION_SAVE_USER_RESPONSE = "saveUserResponse";
	public static final String PHP_ACTION_SAVE_NEW_RESPONSE = "saveNewResponse";
	public static final String PHP_ACTION_SAVE_SURVEY_RESPONSE = "saveSurveyResponse";

	public static final String PHP_ACTION_GET_BLOCK_STATUS = "getSearchBlockedStatus";
	public static final String PHP_ACTION_UPDATE_USER_SEARCH = "updateIsSearchBlocked";

	public static final String PHP_ACTION_COINS_SYNC_TEMP = "insertCoinsInTempTable";
    public static final String PHP_ACTION_ADD_AVATAR = "addAvatar";

    /**
     * Another name on the exemption list of callPHPActionSync and callHelloEnglishActionSync; it
     * is sent regardless of the organization id.
     */
    public static final String PHP_ACTION_ADD_UPER_USER_DETAIL = "addNewUperUserDetails";
	public static final String PHP_ACTION_GET_USER_PROFILE_OVERVIEW = "getUserProfileOverview";
	public static final String PHP_ACTION_GET_USER_SESSION_HISTORY = "getUserSessionHistory";
	public static final String PHP_ACTION_SEND_USER_ID = "sendUserIds";
	public static final String PHP_ACTION_GET_CUSTOM_AVATAR_DETAILS = "getCustomAvatarDetails";
	public static final String PHP_ACTION_UPDATE_USER_CUSTOM_AVATAR_DETAILS = "updateUserAvatarDetails";
	public static final String PHP_ACTION_REMOVE_PAYMENT_COUPON= "EnableCouponCode";
	public static final String PHP_ACTION_GET_B2B_POPUP_INFO = "getB2BPopupInfo";
	public static final String PHP_ACTION_CHATBOT = "getChatBotContentListByCategory";
	public static final String PHP_ACTION_GET_B2B_USER_RANK = "getB2BRank";
	public static final String PHP_ACTION_UPDATE_LIVE_CLASS_STATUS="updateLiveClassStatus";
	public static final String PHP_ACTION_GET_B2B_COUPON_FROM_ASSESSMENT = "getB2bCouponFromAssessmentCoupon";
	public static final String PHP_ACTION_SAVE_ACTIVITY_OPEN_EVENT = "saveActivityOpenEvent";
	public static final String PHP_ACTION_SAVE_DEEPLINK_OPEN_EVENT = "saveDeeplinkOpenEvent";
	public static final String PHP_ACTION_SAVE_ACTIVITY_LINK_CLICK = "saveActivityLinkClick";
	public static final String PHP_ACTION_SAVE_OFFLINE_ADS_IMPRESSION_DATA="saveOfflineAdsImpressionData";
	public static final String PHP_ACTION_GET_ADVANCE_COURSE_PRICE="getAdvancedCoursePrice";
	public static final String PHP_ACTION_INSERT_QUEUE_LENGTH="insertQueueLengthForUser";
	/**
	 * Same text as PHP_ACTION_CHECK_COUPON_VALIDATION; both constants reach one server function.
	 * Neither is the coupon name that buildRequestParams handles specially; that one is
	 * PHP_ACTION_VALIDATE_COUPON.
	 */
	public static final String PHP_ACTION_APPLY_COUPON="checkCouponValidation";
	public static final String PHP_GET_USER_TAG_NOTIFICATION="getUserTagNotification";
	/**
	 * Exempt from the zero organization id gate in the two exemption-checking sync calls.
	 */
	public static final String PHP_ACTION_DO_LOGIN_FOR_B2B="doLoginForB2B";
    public static final String PHP_ACTION_ENROLL_USER="enrollUser";
    public static final String PHP_ACTION_GET_BOOK_LIST="getBookList";
    public static final String PHP_ACTION_GET_TOURNAMENT_GAME_DATA="getTournamentGameData";
    public static final String PHP_ACTION_SAVE_TOURNAMENT_GAME_DATA="saveTournamentGameData";
    public static final String PHP_ACTION_GET_TOURNAMENTS_ATTR="getTournamentAttributes";
    public static final String PHP_ACTION_SAVE_B2B_USER_CONTENT_DOWNLOAD_STATUS = "saveB2BUserContentDownloadStatus";
    public static final String PHP_ACTION_SEND_DATA_TO_FORM_API = "sendDataToFormApi";
	public static final String PHP_ACTION_GET_USER_CODE = "getUserCode";
	public static final String PHP_ACTION_ADD_FRIEND_BY_HELLO_CODE = "addFriendByHellocode";
	public static final String PHP_ACTION_SEARCH_USER_PROFILE = "searchUserProfile";
	public static final String PHP_ACTION_REMOVE_FRIEND = "removeFriendFromList";
	public static final String PHP_ACTION_REMOVE_FRIEND_SUGGESTION = "removeFriendFromSuggestionList";
	public static final String PHP_ACTION_GET_PENDING_FRIEND_LIST = "getPendingFriendRequest";
	public static final String PHP_ACTION_ACCEPT_FRIEND_REQUEST = "acceptFriendRequest";

	public static final String PHP_ACTION_SAVE_PRO_USERS_DATA = "saveProUsersScreenData";

	/**
	 * Same text as PHP_ACTION_GET_RESUME_SERVICE_DATA, so either constant reaches the same
	 * function.
	 */
	public static final String PHP_ACTION_GET_RESUME_DATA = "getResumeData";
	/**
	 * Same text as PHP_ACTION_SAVE_RESUME_SERVICE_DATA.
	 */
	public static final String PHP_ACTION_SAVE_RESUME_DATA = "saveResumeData";
	public static final String PHP_ACTION_APPROVE_RESUME = "UpdateResumeServiceStatus";
	public static final String PHP_ACTION_GET_RESUME_HISTORY = "getResumeHistory";
	public static final String PHP_ACTION_UPDATE_USER_FEEDBACK="updateUserFeedback";
	public static final String PHP_ACTION_GET_CRASH_APP_UPDATES = "getCrashUpdates";

	public static final String PHP_ACTION_GET_DAILY_BONUS_DATA = "getDailyBonusData";
	public static final String PHP_ACTION_GET_USER_GAME_INFO = "getUserGameInfo";
	/**
	 * doSync searches the whole URL text for this name and, when it finds it, gives the connection
	 * a 10000 ms read timeout. The match is a plain substring test on the URL, so it also fires
	 * when this text appears inside a parameter value.
	 */
	public static final String PHP_ACTION_GET_USER_HOMEWORK_DATA = "getUserHomeWorkData";
	public static final String PHP_ACTION_INSERT_EXCEPTION = "insertException";
	public static final String PHP_ACTION_SAVE_LATITUDE_LONGITUDE = "saveLatitudeLongitude";
	public static final String PHP_ACTION_SAVE_USER_BACKGROUND_DATA = "SaveUserBackgroundData";
	public static final String PHP_ACTION_SAVE_USER_SOURCE_INFORMATION = "saveUserSourceInformation";


	/**
	 * Base method to build URL.
	 */
	public static String buildUrl(String basePath, String functionName, ArrayList<CAServerParameter> parameters) {
		// Stays null unless basePath matches one of the two recognised bases, in which case the
		// method returns null and never calls buildRequestParams.
		String url = null;
		// Compared by value against the constants. Any other base, including HE_SERVER_PATH,
		// PREMIUM_SERVER_PATH or null, falls through both branches.
		if(NEW_SERVER_PATH.equals(basePath)) {
			// Java server
			url = basePath + functionName + ".action?";
		} else if(PHP_SERVER_PATH.equals(basePath)) {
			// Example: functionName getTestData gives PHP_SERVER_PATH followed by
			// ?function=getTestData&, with the query directly after the ampersand. The Java branch
			// instead gives NEW_SERVER_PATH followed by getTestData.action?.
			url = basePath + "?function="+functionName+"&";
		}

		if(url != null) {
			// buildRequestParams appends the shared user fields to the list passed in, so the
			// caller's list has grown by the time this returns.
			String queryPart = buildRequestParams(parameters, functionName);
			url += queryPart;
		}
		return url;
	}

	/**
	 * Build query part of URL.
	 */
	public static String buildRequestParams(ArrayList<CAServerParameter> parameters, String functionName) {
		// A null or empty list is swapped for a fresh one, so only the shared fields are sent. A
		// non-empty list is appended to in place: the caller's list keeps the added fields, and
		// calling this twice with the same list sends each shared key twice.
		if(parameters == null ||  parameters.size() == 0) {
			parameters = new ArrayList<CAServerParameter>();
		}
		// Add user parameters
		String userLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
		// The current day from DailyTask is what goes out as User_Level. A new DailyTask is
		// created on every call.
		int userLevel = new DailyTask(CAApplication.getApplication()).getCurrentDay();
		PackageManager manager = CAApplication.getApplication().getPackageManager();
		PackageInfo info = null;
		try {
			// Looks up this app's own package. If the lookup fails, info stays null and
			// User_App_Version is left out rather than sent empty.
			info = manager.getPackageInfo(CAApplication.getApplication().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(e);
		}
		// User_B2B is the literal False when the organization id is zero and the company name from
		// Defaults otherwise.
		String enterpriseName = "False";
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId != 0)
			enterpriseName = Defaults.getInstance(CAApplication.getApplication()).companyName;
		String fromAvatar = "avataar_profile";
		try{
			// The stored avatar name replaces the default. A ClassCastException, raised when the
			// preference holds a value of another type, is swallowed and avataar_profile stays.
			fromAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
		}catch (ClassCastException cce){
			
		}

		if(info != null) {
			// The version name, not the version code, is parsed as an integer and sent back as its
			// decimal string, so a version name of 042 goes out as 42.
			int versionCode = Integer.valueOf(info.versionName);
			parameters.add(new CAServerParameter("User_App_Version", String.valueOf(versionCode)));
		}

		// The saved timezone offset defaults to an empty string. The loop below drops empty values
		// for every action except coupon validation, so the timezone key is absent until an offset
		// has been saved.
		String syncedTimezone= Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");
		parameters.add(new CAServerParameter("timezone", String.valueOf(syncedTimezone)));
		// City comes from LOCATION_CITY with NA as the fallback. buildCommonQueryParams reads
		// LOCATION_CITY_SERVER instead, so the two builders can send different cities.
		String userCity = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY", "NA");

		//Add batch information to server parameters
		String batch = Defaults.getInstance(CAApplication.getApplication()).batch;
		// batch is added only when Defaults holds a non-empty value. The other fields are added
		// unconditionally and filtered for emptiness later.
		if (!TextUtils.isEmpty(batch))
			parameters.add(new CAServerParameter("batch", batch));
		parameters.add(new CAServerParameter("User_Level", String.valueOf(userLevel)));
		parameters.add(new CAServerParameter("User_Lang", userLanguage));
		parameters.add(new CAServerParameter("User_B2B", enterpriseName));
		// The int organization id is concatenated onto an empty string, so a zero id goes out as
		// enterpriseId=0 and is never dropped as empty.
		parameters.add(new CAServerParameter("enterpriseId", "" + Defaults.getInstance(CAApplication.getApplication()).organizationId));
		// Country is derived from the device's default TimeZone through CAUtility.getCountry, not
		// from the saved location preferences.
		parameters.add(new CAServerParameter("User_Country", CAUtility.getCountry(TimeZone.getDefault())));
		parameters.add(new CAServerParameter("User_Avatar", fromAvatar));
		parameters.add(new CAServerParameter("User_City", userCity));
		parameters.add(new CAServerParameter("os", "androidEnterprises"));

		// The selected email is read on every call but sent only for coupon validation.
		String electedEmail= Preferences.get(CAApplication.getApplication(),"KEY_USER_EMAI_SELECTED","");
		CALogUtility.d("RAQ","electedEmailis "+electedEmail);
		// For coupon validation user_email is the selected email from preferences; every other
		// action sends the id from UserEarning.getUserId. In both cases user_email is the last
		// entry appended to the list.
		if(functionName.equals(PHP_ACTION_VALIDATE_COUPON))
			parameters.add(new CAServerParameter("user_email", electedEmail));
		else
			parameters.add(new CAServerParameter("user_email", UserEarning.getUserId(CAApplication.getApplication())));
		

		// Build Query with parameters
		String queryPart = "";
		// i counts every list entry, skipped ones included. An ampersand is written after an entry
		// only while i is below the list size. Example: entries a=1, b=x y and c=2 produce
		// a=1&b=x+y&c=2, since URLEncoder turns the space into a plus sign. Keys are written as
		// given; only values are encoded.
		int i = 0;
		for(CAServerParameter parameter:parameters) {
			String key = parameter.getKey();
			String value = parameter.getValue();
			try{
                // Entries with a null or empty key or value are skipped for every action except
                // coupon validation. For that action they are kept, and an empty value appears as
                // key= in the query.
                if((key == null || key.length() == 0 || value == null || value.length() == 0) && !functionName.equals(PHP_ACTION_VALIDATE_COUPON)) {
                    i++;
                    continue;
                }
            }catch (NullPointerException e){
                i++;
                continue;
            }
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below does not
                // fire in practice.
                queryPart += key + "=" + URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
			i++;
			// Check for & in end
			if(i < parameters.size())
				queryPart += "&";
		}

		// The result has no leading ? or &; buildUrl and the call methods write that separator
		// themselves.
		return queryPart;
	}

	/**
	 * Builds a query from the shared fields alone, with no caller list and no action name, so the
	 * coupon special case never applies. Compared with buildRequestParams, it leaves out batch, os
	 * and user_email, adds helloCode, reads the city from LOCATION_CITY_SERVER and places
	 * enterpriseId last. The same skip and separator rules apply.
	 */
	public static String buildCommonQueryParams() {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        // Add user parameters
        String userLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
        // Same DailyTask day and package version lookups as in buildRequestParams. A failed
        // package lookup again just leaves User_App_Version out.
        int userLevel = new DailyTask(CAApplication.getApplication()).getCurrentDay();
        PackageManager manager = CAApplication.getApplication().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(CAApplication.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        String enterpriseName = "False";
        if(Defaults.getInstance(CAApplication.getApplication()).organizationId != 0)
            enterpriseName = Defaults.getInstance(CAApplication.getApplication()).companyName;
        String fromAvatar = "avataar_profile";
        try{
            fromAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
        }catch (ClassCastException cce){

        }

        if(info != null) {
            int versionCode = Integer.valueOf(info.versionName);
            parameters.add(new CAServerParameter("User_App_Version", String.valueOf(versionCode)));
        }

        String syncedTimezone= Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");
        parameters.add(new CAServerParameter("timezone", String.valueOf(syncedTimezone)));
        // Reads LOCATION_CITY_SERVER, not LOCATION_CITY, and falls back to NA when it is unset.
        String userCity = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");
        parameters.add(new CAServerParameter("User_Level", String.valueOf(userLevel)));
        parameters.add(new CAServerParameter("User_Lang", userLanguage));
        parameters.add(new CAServerParameter("User_B2B", enterpriseName));
        parameters.add(new CAServerParameter("User_Country", CAUtility.getCountry(TimeZone.getDefault())));
        parameters.add(new CAServerParameter("User_Avatar", fromAvatar));
        parameters.add(new CAServerParameter("User_City", userCity));
		// The hello code defaults to an empty string, so with no saved code the empty-value rule
		// skips the helloCode key and it is never sent.
		String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "");
		parameters.add(new CAServerParameter("helloCode", helloCode));
		// enterpriseId is the final entry. When every value is present the query ends with, for an
		// id of 5, &enterpriseId=5 and no trailing separator.
		parameters.add(new CAServerParameter("enterpriseId", "" + Defaults.getInstance(CAApplication.getApplication()).organizationId));

        // Build Query with parameters
        String queryPart = "";
        int i = 0;
        for(CAServerParameter parameter:parameters) {
            String key = parameter.getKey();
            String value = parameter.getValue();
            try{
                // No coupon exception here: any entry with an empty key or value is skipped,
                // whatever the caller.
                if(key == null || key.length() == 0 || value == null || value.length() == 0) {
                    i++;
                    continue;
                }
            }catch (NullPointerException e){
                i++;
                continue;
            }
            try {
                queryPart += key + "=" + URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            i++;
            // Check for & in end
            if(i < parameters.size())
                queryPart += "&";
        }

        return queryPart;
    }

	/**
	 * Method used to call any action on the PHP server. 
	 * @param context Context will be used to broadcast the response.
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static void callPHPAction(final Context context, final String actionName, ArrayList<CAServerParameter> parameters) {
		// The URL is built before the organization check. The caller's list therefore gains the
		// shared fields even when no request is sent.
		String serverPath = PHP_SERVER_PATH + "?function="+actionName+"&";
		String queryPart = buildRequestParams(parameters, actionName);
		serverPath += queryPart;
		// With an organization id of zero nothing is sent and no broadcast follows, so a receiver
		// waiting on this action hears nothing rather than an empty response.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId != 0) {
			// The callback runs on the AsyncTask worker thread. With a null context the response
			// is discarded. Otherwise the broadcast carries PHP_SERVER_PATH and the action name so
			// receivers can match it, and a null response signals that the request threw.
			doAsync(serverPath, new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					// Broadcast notification process status
					if(context != null)
						broadcastResponse(context, PHP_SERVER_PATH, actionName, response);
				}
			});
		}
	}

	/**
	 * Method used to call any action on the PHP server. 
	 * Note: In the async method context is used to broadcast the response, but in the sync method
	 * it is only used to read preferences.
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static String callPHPActionSync(Context context, String actionName, ArrayList<CAServerParameter> parameters) throws IOException {
		CALogUtility.d("AssessmentB2BFlow","actionName is "+actionName);
		// The request is dropped with an empty result only when all three hold: the organization
		// id is zero, the action is none of the six exempt names, and the
		// KEY_IS_ASSESSMENT_COUPON_VALIDATED preference is false. Example: id 0, action
		// getTestData and the flag false returns an empty string. The same call with the flag
		// true, or with action doVerifyOtp, goes to the server.
		if (Defaults.getInstance(CAApplication.getApplication()).organizationId == 0 && !actionName.equals(PHP_ACTION_VALIDATE_COUPON)
				&& !actionName.equals(PHP_ACTION_VALIDATE_OTP)	&& !actionName.equals(PHP_ACTION_ADD_UPER_USER_DETAIL)
				&& !actionName.equals(PHP_ACTION_RESEND_OTP) && !actionName.equals(PHP_ACTION_DO_LOGIN_FOR_B2B) && !actionName.equals(PHP_ACTION_INSERT_PHONE_NUMBER_VIA_EMAIL)
                && !Preferences.get(context,"KEY_IS_ASSESSMENT_COUPON_VALIDATED", false)) {
            // An empty result differs from the error text that doSync returns on failure, though
            // an empty response body also arrives as an empty string.
            return "";
        }
		// Same URL shape as the PHP branch of buildUrl: the base, ?function=, the action name, an
		// ampersand, then the query.
		String serverPath = PHP_SERVER_PATH + "?function="+actionName+"&";
		String queryPart = buildRequestParams(parameters, actionName);
		serverPath += queryPart;
		// doSync catches its own request failures and returns the text error, so the declared
		// IOException does not come from the request itself.
		return doSync(serverPath);
	}

	/**
	 * Method used to call any action on the PHP server using POST Method.
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static String callPHPActionSyncPost(Context context, String actionName, ArrayList<CAServerParameter> parameters) throws IOException {
		// Unlike the GET variant, this gate has no exemptions: a zero organization id always
		// returns an empty string.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		// The action goes both into the URL query and, as a function field, into the POST body.
		String serverPath = PHP_SERVER_PATH + "?function="+actionName;
		// parameters must not be null, because add is called on it directly. The list also
		// receives the shared fields when doSyncPost builds the body from it.
		parameters.add(new CAServerParameter("function", actionName));
		// doSyncPost repeats the organization check and lets an IOException from the connection
		// propagate to the caller.
		return doSyncPost(serverPath, parameters, actionName);
	}

	/**
	 * Method used to call an action on the PHP server with only the common parameters.
	 * @param functionName Query suffix appended to the server path.
	 */
	public static String callPHPActionWithoutParams(Context context, String functionName) throws IOException {
		// functionName is appended straight after the base with no separator, so the caller
		// supplies the start of the query. For example ?function=getCrashUpdates gives the base,
		// then ?function=getCrashUpdates&, then the common fields. This method makes no
		// organization check.
		String serverPath = PHP_SERVER_PATH + functionName + "&";
		String queryPart = buildCommonQueryParams();
		serverPath += queryPart;
		// Returns the raw body, or the text error if the request failed.
		return doSync(serverPath);
	}

	/**
	 * Method used to call any action on the Premium support server using POST Method.
	 * @param functionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static String callPremiumActionSync(Context context, String functionName, ArrayList<CAServerParameter> parameters) throws IOException {
		// A zero organization id returns an empty string before the caller's list is touched.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		CALogUtility.d("VAPr","functionName is "+functionName);
		// function is added to the caller's list before the body is built, so premium actions
		// carry their name only in the form body. The list must be non-null.
		parameters.add(new CAServerParameter("function", functionName));
		// buildRequestParams flattens the list into an encoded query string. The two-argument
		// doSyncPost sends that string as an application/x-www-form-urlencoded body and repeats
		// the organization check.
		return doSyncPost(PREMIUM_SERVER_PATH, buildRequestParams(parameters, functionName));
	}

	/**
	 * Executes the request on an AsyncTask and hands the response to the callback.
	 */
	public static void doAsync(String serverPath, final ResponseCallback callback) {
		// Runs the request on a new AsyncTask. execute places it on the default serial executor,
		// so requests queued from this class run one after another and a slow one holds up the
		// rest.
		final String url = serverPath;
		// Execute the task in background and on completion broadcast the response.
		new AsyncTask<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... params) {
				// On any exception this value is never used; the callback gets null instead.
				String response = "";
				try {
					// Any exception from here on, from a malformed URL through connecting to
					// reading, drops to the catch below and yields a null response.
					URL urlObject = new URL(url);

					HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.connect();

					InputStream inputStream = urlConnection.getInputStream();
					// readLine strips line terminators and the lines are appended with nothing
					// between them, so a body of a, a newline and b is delivered as ab. Bytes are
					// decoded with the platform default charset.
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder stringBuilder = new StringBuilder();
					try {
						String line = null;
						while((line = reader.readLine()) != null) {
							stringBuilder.append(line);
						}
					}finally {
						// The closes sit in finally so the reader and stream are released even
						// when readLine throws. The exception still reaches the outer catch.
						reader.close();
						inputStream.close();
					}
					urlConnection.disconnect();
					response = stringBuilder.toString();

					if(CAUtility.isDebugModeOn) {
						CALogUtility.i("ExampleCo", "request: "+url);
						CALogUtility.i("ExampleCo", "response: "+response);
					}

					// The callback runs inside the try, on the worker thread. An exception it
					// throws is also caught below, which then calls it a second time with null.
					callback.onResponse(response);
				} catch(Exception exception) {
					if(CAUtility.isDebugModeOn) {
						CALogUtility.e("ExampleCo", "url: "+url);
						CAUtility.printStackTrace(exception);
					}
					// null tells the callback the request failed, as opposed to an empty string
					// for an empty body.
					callback.onResponse(null);
				}
				// The task returns nothing and has no onPostExecute, so all the work, callback
				// included, happens off the main thread.
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Callback used to hand the request response back to callers.
	 */
	public static abstract class ResponseCallback {
		/**
		 * Receives the body text, or null when the request failed. Implementations run on the
		 * AsyncTask worker thread, not the main thread.
		 */
		public abstract void onResponse(String response);
	}

	/**
	 * Broadcasts the response of a server action to local listeners.
	 */
	public static void broadcastResponse(Context context, String serverPath, String actionName, String response) {
		// Delegates unchanged to sendServerResponseBroadcast.
		sendServerResponseBroadcast(context, serverPath, actionName, response);
	}

	/**
	 * Execute the sync request. Called from thread.
	 * @return the response, or "error" if the request failed
	 */
	public static String doSync(String serverPath) throws MalformedURLException, IOException {
		// Blocks until the reply is read, so it must run off the main thread, where the platform
		// refuses network I/O.
		String url = serverPath;
		String response = "";
		if(CAUtility.isDebugModeOn) {
			CALogUtility.i("ExampleCo", "request: "+url);
		}
		try {
			// Any failure inside this try returns the literal error text. That includes a
			// malformed URL and an HTTP error status, which makes getInputStream throw.
			URL urlObject = new URL(url);

			HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.connect();

			// Other URLs keep the connection's default read timeout.
			if(url.contains(PHP_ACTION_GET_USER_HOMEWORK_DATA)){
				urlConnection.setReadTimeout(10000);
			}


			InputStream inputStream = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();
			try {
				String line = null;
				while((line = reader.readLine()) != null) {
					// Lines are joined without separators, as in doAsync.
					stringBuilder.append(line);
				}
			}finally {
				reader.close();
				inputStream.close();
			}
			urlConnection.disconnect();
			response = stringBuilder.toString();

			if(CAUtility.isDebugModeOn) {
				CALogUtility.i("ExampleCo", "response: "+response);
				CALogUtility.i("SDTP", "RAQ: " + url +" RAS: " + response);
			}
		} catch(Exception exception) {
			if(CAUtility.isDebugModeOn) {
				exception.printStackTrace();
			}
			// Callers can spot a failed request by this exact text; an empty string means an empty
			// body.
			return "error";
		}
		return response;
	}

	/**
	 * Execute the Sync POST request with an already built query. Called from thread.
	 * @param serverPath
	 * @param query
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static String doSyncPost(String serverPath, String query) throws MalformedURLException, IOException {
		// Takes a query string that is already built. The list overload below builds the body
		// itself.
		CALogUtility.d("VAPr","query is "+query);
		// A zero organization id returns an empty string before any connection is opened.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		String url = serverPath;
		if(CAUtility.isDebugModeOn) {
			CALogUtility.i("ExampleCo", "request: "+url + "?"+query);
		}

		URL urlObject = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
		urlConnection.setRequestMethod("POST");
		// Only this overload declares the form content type. The list overload sends the same
		// encoding without the header.
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.connect();

		OutputStream outputStream = urlConnection.getOutputStream();
		try {
			// getBytes uses the platform default charset. The values are already percent-encoded
			// by buildRequestParams.
			outputStream.write(query.getBytes());
			outputStream.flush();
		}finally {
			outputStream.close();
		}

		// Unlike doSync, nothing here is caught. An HTTP error status or a dropped connection
		// reaches the caller as an IOException.
		InputStream inputStream = urlConnection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		try {
			String line = null;
			while((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		}finally {
			reader.close();
			inputStream.close();
		}
		urlConnection.disconnect();

		// Lines are joined without separators, as in the other readers.
		String response = stringBuilder.toString();

		if(CAUtility.isDebugModeOn) {
			CALogUtility.i("ExampleCo", "response: "+response);
			CALogUtility.i("SDTP", "RAQ: " + url + "?"+query +" RAS: " + response);
		}
		CALogUtility.d("VAPr","serverResponse is "+response);

		return response;
	}

	/**
	 * Execute the Sync POST request. Called from thread.
	 * @param serverPath
	 * @param parameters
	 * @param actionName
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static String doSyncPost(String serverPath, ArrayList<CAServerParameter> parameters, 
			String actionName) throws MalformedURLException, IOException {
		// Gate shared by callPHPActionSyncPost and the parameter-only POST call; both also check
		// before calling, so the id is tested twice per request.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		String url = serverPath;
		if(CAUtility.isDebugModeOn) {
			CALogUtility.i("ExampleCo", "request: "+url);
		}

		URL urlObject = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
		// Sent as a POST without an explicit Content-Type header.
		urlConnection.setRequestMethod("POST");
		urlConnection.setDoOutput(true);
		urlConnection.setDoOutput(true);
		urlConnection.connect();

		OutputStream outputStream = urlConnection.getOutputStream();
		try {
			// The body is built at write time, so the shared fields are appended to the caller's
			// list here. The action name decides the coupon rule; an empty name gets the normal
			// skipping of empty values.
			outputStream.write(buildRequestParams(parameters, actionName).getBytes());
			outputStream.flush();
		}finally {
			outputStream.close();
		}

		// Read and connection failures propagate as IOException; the caller must handle them.
		InputStream inputStream = urlConnection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();
		try {
			String line = null;
			while((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		}finally {
			reader.close();
			inputStream.close();
		}
		urlConnection.disconnect();

		String response = stringBuilder.toString();

		if(CAUtility.isDebugModeOn) {
			CALogUtility.i("ExampleCo", "response: "+response);
			CALogUtility.i("SDTP", "RAQ: " + url +" RAS: " + response);

		}

		return response;
	}

	/**
	 * Broadcasts a server response locally.
	 */
	public static void sendServerResponseBroadcast(Context context, String _serverPath, String _actionName, String _serverResponse) {
		// The intent stays inside this process through LocalBroadcastManager. Only receivers
		// registered with that manager for ACTION_SERVER_RESPONSE_AVAILABLE get it. sendBroadcast
		// returns at once and delivers to them later on the main thread.
		Intent intent = new Intent(ACTION_SERVER_RESPONSE_AVAILABLE);
		intent.putExtra(EXTRA_SERVER_PATH, _serverPath);
		intent.putExtra(EXTRA_SERVER_ACTION_NAME, _actionName);
		intent.putExtra(EXTRA_SERVER_RESPONSE, _serverResponse);

		// Send the broadcast about notification processing
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(intent);
	}

	/**
	 * Method used to call any action on the Java server. 
	 * @param context Context will be used to broadcast the response.
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static void callSyleNexAction(final Context context, final String actionName, ArrayList<CAServerParameter> parameters) {
		// Same flow as callPHPAction, but against NEW_SERVER_PATH with the action as a path
		// segment, for example getQuestions.action? followed by the query. The broadcast carries
		// NEW_SERVER_PATH, so receivers can tell a Java-server reply from a PHP reply with the
		// same action name.
		String serverPath = NEW_SERVER_PATH +actionName+".action?";
		String queryPart = buildRequestParams(parameters, actionName);
		serverPath += queryPart;
		// With a zero organization id nothing is sent and no broadcast is made, though the
		// caller's list has already been extended.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId != 0) {
			doAsync(serverPath, new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					// Broadcast notification process status
					if(context != null)
						broadcastResponse(context, NEW_SERVER_PATH, actionName, response);
				}
			});
		}
	}

	/**
	 * Method used to call any action on the Java server. 
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static String callSyleNexActionSync(Context context, final String actionName, ArrayList<CAServerParameter> parameters) throws IOException {
		// Plain organization gate with no exemptions, unlike callPHPActionSync and
		// callHelloEnglishActionSync.
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		String serverPath = NEW_SERVER_PATH +actionName+".action?";
		String queryPart = buildRequestParams(parameters, actionName);
		serverPath += queryPart;
		// Returns the body, or the text error when the request failed.
		return doSync(serverPath);
	}

	/**
	 * Sends only parameters, with no function name. The empty action name keeps the normal
	 * skipping of empty values.
	 */
	public static String callDynamoPHPActionSync(Context context, ArrayList<CAServerParameter> parameters) throws IOException {
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		// This method writes the ? itself, since the target is a script URL without a query.
		String serverPath = PHP_DYNAMO_SERVER_PATH + "?" +buildRequestParams(parameters, "");
		return doSync(serverPath);
	}

	/**
	 * Checks the organization id here and again in doSyncPost. The list must be non-null, and it
	 * grows by the shared fields when the body is built.
	 */
	public static String callDynamoPHPActionSyncPost(Context context, ArrayList<CAServerParameter> parameters) throws IOException {
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId == 0)
			return "";
		return doSyncPost(PHP_DYNAMO_SERVER_PATH, parameters, "");
	}

	/**
	 * Method used to call any action on the HelloEnglish Java server. 
	 * @param context Context will be used to broadcast the response.
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static void callHelloEnglishAction(final Context context, final String actionName, ArrayList<CAServerParameter> parameters) {
		// Same as the Java-server async call, but against HE_SERVER_PATH; the broadcast carries
		// HE_SERVER_PATH as its path extra.
		String serverPath = HE_SERVER_PATH +actionName+".action?";
		String queryPart = buildRequestParams(parameters, actionName);
		serverPath += queryPart;
		if(Defaults.getInstance(CAApplication.getApplication()).organizationId != 0) {
			doAsync(serverPath, new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					// Broadcast notification process status
					if(context != null)
						broadcastResponse(context, HE_SERVER_PATH, actionName, response);
				}
			});
		}
	}

	/**
	 * Method used to call any action on the HelloEnglish Java server. 
	 * @param context Context used to read preferences.
	 * @param actionName Name of the action.
	 * @param parameters Parameters needed by action on server.
	 */
	public static String callHelloEnglishActionSync(Context context, final String actionName, ArrayList<CAServerParameter> parameters) throws IOException {
		CALogUtility.d("AssessmentB2BFlow","Sync actionName is "+actionName);
		// Same exemption condition as callPHPActionSync, applied to HE_SERVER_PATH actions. The
		// names it compares against are the PHP constants, matched by text.
		if (Defaults.getInstance(CAApplication.getApplication()).organizationId == 0 && !actionName.equals(PHP_ACTION_VALIDATE_COUPON)
				&& !actionName.equals(PHP_ACTION_VALIDATE_OTP) && !actionName.equals(PHP_ACTION_ADD_UPER_USER_DETAIL)
				&& !actionName.equals(PHP_ACTION_RESEND_OTP) && !actionName.equals(PHP_ACTION_DO_LOGIN_FOR_B2B) && !actionName.equals(PHP_ACTION_INSERT_PHONE_NUMBER_VIA_EMAIL)
                && !Preferences.get(context,"KEY_IS_ASSESSMENT_COUPON_VALIDATED", false)) {
            return "";
		}
		// URL shape: HE_SERVER_PATH, the action name, .action?, then the query.
		String serverPath = HE_SERVER_PATH +actionName+".action?";
		String queryPart = buildRequestParams(parameters, actionName);
		serverPath += queryPart;
		CASystemLog.logPrintln("devuser serverPath:" + serverPath);
		return doSync(serverPath);
	}

	/**
	 * Uploads an audio file and its test metadata as one multipart POST and returns true when any
	 * response line contains the text success. It may wait up to three minutes for the reply, so
	 * it must run off the main thread. sampleText must be non-null, because it is trimmed first.
	 */
	public static boolean getTestScores(String sampleText,String dataSource,String googlefilter,String sequence,String testNumber, String testId, String fileName) {
		sampleText = sampleText.trim();
		int bytesRead,bufferSize;
		byte[] buffer;
		// Chunk cap of 1*1024*1024 = 1048576 bytes per read.
		int maxBufferSize = 1*1024*1024;
		String urlString = Defaults.serverUrl("https://tts.exampleco.example/test");
		CALogUtility.i("audioUpload", "filepath = "+fileName);

		HttpURLConnection urlConnection = null;
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Every part opens with --*****, then CRLF, and the body ends with --*****-- and CRLF. The
		// same boundary string must appear in the Content-Type header below.
		String boundary =  "*****";

		try {
			boolean success = false;
			File sourceFile = new File(fileName);
			// The file is opened before the connection. A missing file throws
			// FileNotFoundException, an IOException, so the method returns false without
			// contacting the server.
			fileInputStream =new FileInputStream(sourceFile);
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// 3*60*1000 = 180000 ms, a three-minute wait for the reply.
			urlConnection.setReadTimeout(3*60*1000);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"audioFile\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// For a regular file, available reports the unread bytes, so chunk sizes follow what
			// remains. A file of 2621440 bytes goes out as 1048576, 1048576 and 524288. After that
			// available is 0, a zero-length read returns 0 and the loop stops. An empty file gets
			// a zero-length buffer and no file bytes at all.
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("audioUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				dos.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("audioUpload", "upload-bytesRead: " + bytesRead);
			}
			// Closed as soon as the bytes are sent; the second close in finally does no harm.
			fileInputStream.close();
			// CRLF ends the file content before the next boundary line.
			dos.writeBytes(lineEnd);



			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "dataSource = " + dataSource);
			dos.writeBytes("Content-Disposition: form-data; name=\"dataSource\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// writeBytes keeps only the low eight bits of each char, so text fields arrive
			// unchanged only for characters up to U+00FF. A null argument is sent as the text
			// null.
			dos.writeBytes(dataSource + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "googlefilter = " + googlefilter);
			dos.writeBytes("Content-Disposition: form-data; name=\"googlefilter\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(googlefilter + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "sequence = " + sequence);
			dos.writeBytes("Content-Disposition: form-data; name=\"sequence\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(sequence + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "testNumber = " + testNumber);
			// testNumber is sent under the form name level.
			dos.writeBytes("Content-Disposition: form-data; name=\"level\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(testNumber + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "testId = " + testId);
			dos.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(testId + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "samplerate = " + 16000);
			dos.writeBytes("Content-Disposition: form-data; name=\"samplerate\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// The sample rate is fixed at 16000 and both return flags at true, whatever the
			// arguments.
			dos.writeBytes(16000 + lineEnd);


			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "returnPronounciation = " + true);
			dos.writeBytes("Content-Disposition: form-data; name=\"returnPronounciation\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(true+"" + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "returnFluency = " + true);
			dos.writeBytes("Content-Disposition: form-data; name=\"returnFluency\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(true+"" + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("audioUpload", "gender = " + "male");
			dos.writeBytes("Content-Disposition: form-data; name=\"gender\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// gender is always the literal male.
			dos.writeBytes("male" + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			String userLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
			CALogUtility.i("audioUpload", "language = " + userLanguage);
			dos.writeBytes("Content-Disposition: form-data; name=\"language\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(userLanguage + lineEnd);



			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// location is the city, state and country joined by commas, each defaulting to empty,
			// so with nothing saved the field is two commas.
			StringBuffer s = new StringBuffer(Preferences.get(CAApplication.getApplication(), "LOCATION_CITY", ""));
			s.append(",");
			s.append(Preferences.get(CAApplication.getApplication(), "LOCATION_STATE", ""));
			s.append(",");
			s.append(Preferences.get(CAApplication.getApplication(), "LOCATION_COUNTRY", ""));
			dos.writeBytes("Content-Disposition: form-data; name=\"location\"" + lineEnd);
			dos.writeBytes(lineEnd);
			CALogUtility.i("audioUpload", "location = " + s.toString());
			dos.writeBytes(s.toString() + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// The user id from UserEarning is sent under the name email.
			String email = UserEarning.getUserId(CAApplication.getApplication());
			CALogUtility.i("audioUpload", "email = " + email);
			dos.writeBytes("Content-Disposition: form-data; name=\"email\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(email + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			String appVersion = CAUtility.getAppVersionName(CAApplication.getApplication());
			CALogUtility.i("audioUpload", "appVersion = " + appVersion);
			dos.writeBytes("Content-Disposition: form-data; name=\"appversion\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.writeBytes(appVersion + lineEnd);

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"question\"" + lineEnd);
			dos.writeBytes(lineEnd);
			CALogUtility.i("audioUpload", "text = " + sampleText);
			dos.writeBytes(sampleText + lineEnd);

			// closing boundary of the multipart body
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// Closing the output completes the request body; the response can be read only after
			// that.
			dos.flush();
			dos.close();

			CALogUtility.i("audioUpload", "Reading response7");


			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			CALogUtility.i("audioUpload", "Reading response8");

			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			CALogUtility.i("audioUpload", "Reading response" );

			while((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				// A plain substring test on each line. The text success anywhere in any line sets
				// the flag, and later lines cannot clear it.
				if(line.contains("success"))
					success = true;
				CALogUtility.i("audioUpload", "response-bytesRead: " + line);
			}

			String serverResponse = stringBuilder.toString();
			CALogUtility.i("Output", serverResponse);
			CALogUtility.i("OutputLength", serverResponse.length() + "-");
			reader.close();
			CALogUtility.i("audioUpload", "sucessfully loaded "+fileName);
			// The flag reflects only the response text. An HTTP error status makes getInputStream
			// throw, which returns false through the catch below.
			return success;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			return false;
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			// Only MalformedURLException and IOException are caught; other runtime exceptions
			// leave the method after finally runs.
			return false;
		} finally {
			try {
				// Each cleanup step has its own try catching Throwable. A field still null after
				// an early failure only raises a caught NullPointerException, and the remaining
				// steps still run.
				urlConnection.disconnect();
			} catch(Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			try {
				dos.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
		}
	}

	/**
	 * Uploads a file as the uploadedFile part plus testId and userId fields, using the alternate
	 * upload script when test is true. Returns true when any response line contains true. testId
	 * comes from the TEST_ID preference, defaulting to -1; the three-argument overload takes it as
	 * a parameter instead.
	 */
	public static boolean uploadMediaFile(String fileName, boolean test) {
		CALogUtility.i("ImageUpload", "filepath = " + fileName);
		int bytesRead,bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;
		String urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/uploadVoiceDataToS3.php");
		if(test)
			urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/TestAppUploadFileToS3.php");

		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		try {
			boolean success = false;
			File sourceFile = new File(fileName);
			fileInputStream =new FileInputStream(sourceFile);
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// 30 * 1000 = 30000 ms read timeout, against the 180000 ms allowed in getTestScores.
			urlConnection.setReadTimeout(30 * 1000);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// Same chunking as getTestScores, capped at 1048576 bytes per read.
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				outputStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			}
			fileInputStream.close();
			outputStream.writeBytes(lineEnd);


			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
			outputStream.writeBytes(lineEnd);

			// With no saved test id the part carries -1.
			String testId = Preferences.get(CAApplication.getApplication(), "TEST_ID", "-1");
			CALogUtility.i("ImageUpload", "testId = " + testId);
			outputStream.writeBytes(testId + lineEnd);

			CALogUtility.i("ImageUpload", "Reading response1");
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("ImageUpload", "Reading response2");
			outputStream.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);

			CALogUtility.i("ImageUpload", "Reading response3");
			outputStream.writeBytes(lineEnd);
			CALogUtility.i("ImageUpload", "Reading response4");
			outputStream.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + lineEnd);
			CALogUtility.i("ImageUpload", "Reading response5");
			// Closing boundary; no further parts may be written after it.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			CALogUtility.i("ImageUpload", "Reading response6");
			outputStream.flush();
			outputStream.close();

			CALogUtility.i("ImageUpload", "Reading response6.1");


			CALogUtility.i("ImageUpload", "Reading response7");
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			CALogUtility.i("ImageUpload", "Reading response8");

			String line = null;
			CALogUtility.i("ImageUpload", "Reading response" );

			while((line = reader.readLine()) != null) {
				// Substring test on each line: the text true anywhere in any line makes the method
				// return true.
				if(line.contains("true"))
					success = true;
				CALogUtility.i("ImageUpload", "response-bytesRead: " + line);
			}

			reader.close();
			return success;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			return false;
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			return false;
		} finally {
			// Cleanup runs on every exit path; each step catches Throwable so one failure does not
			// stop the rest.
			try {
				urlConnection.disconnect();
			} catch(Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable ignore) {
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(ignore);
				}
			}
			if(outputStream != null) {
				try {
					reader.close();
				} catch (Throwable ignore) {
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(ignore);
				}
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
		}
	}

	/**
	 * Same request as the two-argument version, except that the caller's testId replaces the saved
	 * preference.
	 */
	public static boolean uploadMediaFile(String fileName, boolean test, String testId) {
		CALogUtility.i("ImageUpload", "filepath = " + fileName);
		int bytesRead,bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;
		String urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/uploadVoiceDataToS3.php");
		if(test)
			urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/TestAppUploadFileToS3.php");

		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		try {
			boolean success = false;
			File sourceFile = new File(fileName);
			fileInputStream =new FileInputStream(sourceFile);
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setReadTimeout(30 * 1000);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				outputStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			}
			fileInputStream.close();
			outputStream.writeBytes(lineEnd);


			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
			outputStream.writeBytes(lineEnd);

			CALogUtility.i("ImageUpload", "testId = " + testId);
			// testId is written as given, so a null value is sent as the text null.
			outputStream.writeBytes(testId + lineEnd);

			CALogUtility.i("ImageUpload", "Reading response1");
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			CALogUtility.i("ImageUpload", "Reading response2");
			outputStream.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);

			CALogUtility.i("ImageUpload", "Reading response3");
			outputStream.writeBytes(lineEnd);
			CALogUtility.i("ImageUpload", "Reading response4");
			outputStream.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + lineEnd);
			CALogUtility.i("ImageUpload", "Reading response5");
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			CALogUtility.i("ImageUpload", "Reading response6");
			outputStream.flush();
			outputStream.close();

			CALogUtility.i("ImageUpload", "Reading response6.1");


			CALogUtility.i("ImageUpload", "Reading response7");
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			CALogUtility.i("ImageUpload", "Reading response8");

			String line = null;
			CALogUtility.i("ImageUpload", "Reading response" );

			while((line = reader.readLine()) != null) {
				if(line.contains("true"))
					success = true;
				CALogUtility.i("ImageUpload", "response-bytesRead: " + line);
			}

			reader.close();
			return success;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			return false;
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			return false;
		} finally {
			try {
				urlConnection.disconnect();
			} catch(Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable ignore) {
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(ignore);
				}
			}
			if(outputStream != null) {
				try {
					reader.close();
				} catch (Throwable ignore) {
					if(CAUtility.isDebugModeOn)
						CAUtility.printStackTrace(ignore);
				}
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
		}
	}

	/**
	 * Uploads to a caller-supplied URL, with optional testId and id parts, each written only when
	 * non-null. userId is always the last field, and the success check matches the other upload
	 * methods.
	 */
	public static boolean uploadMediaFile(String fileName, String urlString, String testId, String id) {
		CALogUtility.i("ImageUpload", "filepath = " + fileName);
		int bytesRead,bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;

		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		try {
			boolean success = false;
			File sourceFile = new File(fileName);
			fileInputStream =new FileInputStream(sourceFile);
			// A malformed urlString is caught below and returns false.
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setReadTimeout(30 * 1000);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				outputStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			}
			fileInputStream.close();
			// Exactly one boundary line precedes each part header, whichever parts are null. With
			// testId 7 and id null the body runs: file bytes, CRLF, --*****, the testId header, 7,
			// --*****, then the userId header.
			if (testId != null) {
				outputStream.writeBytes(lineEnd);


				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
				outputStream.writeBytes(lineEnd);

				CALogUtility.i("ImageUpload", "testId = " + testId);
				outputStream.writeBytes(testId + lineEnd);

				CALogUtility.i("ImageUpload", "Reading response1");
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}

			// The id part is written only for a non-null id. It opens its own boundary only when
			// no testId part has already opened one.
			if (id != null) {
				if (testId == null) {
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}
				outputStream.writeBytes("Content-Disposition: form-data; name=\"id\"" + lineEnd);
				outputStream.writeBytes(lineEnd);

				CALogUtility.i("ImageUpload", "Id = " + id);
				outputStream.writeBytes(id + lineEnd);

				CALogUtility.i("ImageUpload", "Reading response1");
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}

			// With both optional parts absent nothing has closed the file part yet, so this writes
			// the CRLF and boundary that the userId part needs.
			if (testId == null && id == null) {
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			}
			outputStream.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// userId is the last part in every combination and is followed by the closing
			// boundary.
			outputStream.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			outputStream.flush();
			outputStream.close();


			CALogUtility.i("ImageUpload", "Reading response7");
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			CALogUtility.i("ImageUpload", "Reading response8");

			String line = null;
			CALogUtility.i("ImageUpload", "Reading response" );

			while((line = reader.readLine()) != null) {
				if(line.contains("true"))
					success = true;
				CALogUtility.i("ImageUpload", "response-bytesRead: " + line);
			}

			reader.close();
			return success;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			return false;
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			return false;
		} finally {
			try {
				urlConnection.disconnect();
			} catch(Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			// Every close runs in its own try catching Throwable, so nulls left by an early
			// failure are absorbed.
			try {
				outputStream.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			try {
				reader.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
				if(CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(ignore);
			}
		}
	}

	/**
	 * Sends an image file with density and userId fields to the profile upload script. Returns
	 * true when any response line contains true. No read timeout is set, so the connection's
	 * default applies.
	 */
	public static boolean uploadProfileImage(String fileName, String density) {
		int bytesRead,bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;
		String urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/UserProfileUploadToS3.php");

		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		try {
			boolean success = false;
			File sourceFile = new File(fileName);
			fileInputStream =new FileInputStream(sourceFile);
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// Same chunking as the other uploads, at most 1048576 bytes per read.
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				outputStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			}
			fileInputStream.close();
			outputStream.writeBytes(lineEnd);


			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"density\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(density + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			outputStream.flush();
			outputStream.close();
			// Second close of the file stream; closing it again does no harm.
			fileInputStream.close();

			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line = null;
			CALogUtility.i("ImageUpload", "Reading response" );

			while((line = reader.readLine()) != null) {
				if(line.contains("true"))
					success = true;
				CALogUtility.i("ImageUpload", "response-bytesRead: " + line);
			}

			reader.close();
			return success;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			return false;
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			return false;
		} finally {
			// Cleanup failures are swallowed here with no debug logging.
			try {
				urlConnection.disconnect();
			} catch(Throwable ignore) {
			}
			try {
				outputStream.close();
			} catch (Throwable ignore) {
			}
			try {
				reader.close();
			} catch (Throwable ignore) {
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
			}
		}

	}

	/**
	 * Same request shape as uploadProfileImage but to the avatar upload script, and the second
	 * field is helloCode instead of userId.
	 */
	public static boolean uploadAvatarImage(String fileName, String density) {
		int bytesRead,bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;
		String urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/uploadAvatarFileToS3.php");

		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		try {
			boolean success = false;
			File sourceFile = new File(fileName);
			fileInputStream =new FileInputStream(sourceFile);
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				outputStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			}
			fileInputStream.close();
			outputStream.writeBytes(lineEnd);


			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"density\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(density + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"helloCode\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// helloCode falls back to the literal CustomAvatar when no code is saved.
			outputStream.writeBytes(Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "CustomAvatar") + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			outputStream.flush();
			outputStream.close();
			fileInputStream.close();

			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line = null;
			CALogUtility.i("ImageUpload", "Reading response" );

			while((line = reader.readLine()) != null) {
				if(line.contains("true"))
					success = true;
				CALogUtility.i("ImageUpload", "response-bytesRead: " + line);
			}

			reader.close();
			return success;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			return false;
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			return false;
		} finally {
			try {
				urlConnection.disconnect();
			} catch(Throwable ignore) {
			}
			try {
				outputStream.close();
			} catch (Throwable ignore) {
			}
			try {
				reader.close();
			} catch (Throwable ignore) {
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
			}
		}

	}

	/**
	 * Sends an image as the image part with a fixed action of fetchAvatarDetails, the testing flag
	 * and the hello code. Returns the server's last response line as a string rather than a
	 * success flag. Both caught failure types and a reply with no lines return an empty string, so
	 * callers cannot tell those cases apart by the result.
	 */
	public static String uploadCustomAvatrImage(String fileName, boolean isTesting) {
		int bytesRead,bufferSize;
		byte[] buffer;
		int maxBufferSize = 1*1024*1024;
		String urlString = Defaults.serverUrl("https://mail.exampleco.example/english-app/utility/AvatarDetailGenerator.php");

		HttpURLConnection urlConnection = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		FileInputStream fileInputStream = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		try {

			File sourceFile = new File(fileName);
			fileInputStream =new FileInputStream(sourceFile);
			URL urlObject = new URL(urlString);

			urlConnection = (HttpURLConnection) urlObject.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);

			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);


			outputStream = new DataOutputStream(urlConnection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			while (bytesRead > 0)
			{
				outputStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				CALogUtility.i("ImageUpload", "upload-bytesRead: " + bytesRead);
			}
			fileInputStream.close();
			outputStream.writeBytes(lineEnd);


			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"action\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes("fetchAvatarDetails" + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"testing\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// The boolean is concatenated, so the field reads true or false.
			outputStream.writeBytes(isTesting + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"helloCode\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// helloCode falls back to NA here, not the CustomAvatar fallback used by
			// uploadAvatarImage.
			String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "NA");
			outputStream.writeBytes(helloCode + lineEnd);

			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			outputStream.flush();
			outputStream.close();
			fileInputStream.close();

			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			String line;
			CALogUtility.i("ImageUpload", "Reading response" );

			// The response is the last line sent by the server
			String serverResponse = "";
			while((line = reader.readLine()) != null) {
				CALogUtility.i("ImageUpload", "response-bytesRead: " + line);
				// Each line replaces the previous one, so earlier lines of a multi-line reply are
				// only logged.
				serverResponse = line;
			}

			reader.close();
			return serverResponse;
		}
		catch (MalformedURLException ex)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ex);
			// An empty string signals failure to the caller, the same value an empty reply
			// produces.
			return "";
		}
		catch (IOException ioe)
		{
			if(CAUtility.isDebugModeOn)
				CAUtility.printStackTrace(ioe);
			return "";
		} finally {
			try {
				urlConnection.disconnect();
			} catch(Throwable ignore) {
			}
			try {
				outputStream.close();
			} catch (Throwable ignore) {
			}
			try {
				reader.close();
			} catch (Throwable ignore) {
			}
			try {
				fileInputStream.close();
			} catch (Throwable ignore) {
			}
		}

	}

}
