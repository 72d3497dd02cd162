/*
 * Keeps one rewarded-ad object per placement key in static fields and routes loading, event
 * reporting and showing to the object that matches a key string. The usual entry is initializeAd,
 * which checks today's per-key bonus state and the user's premium, ad-free, pro and region flags.
 * If those checks pass, it posts a delayed load through prepareAd, getAdObj and createAd, which
 * builds a fresh CARewardAdsUtility, starts its load and stores it in the key's field. showAD and
 * showTranslationAD later read that field, playing the stored ad when present and, for many keys,
 * otherwise handing the key to AdsSingletonClass.showAD.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * All members are static, so the fields act as process-wide slots shared by every activity. Key
 * strings must match a case exactly, including letter case, or no branch runs in any of the
 * switches.
 */
public class RewardAdsSingletonClass {
    /**
     * Each field below holds the ad object for one key and stays null until getAdObj handles that
     * key. Each key writes only its own slot, so several slots can hold loaded objects at the same
     * time.
     */
    public static CARewardAdsUtility helplineDayZero=null;
    public static CARewardAdsUtility helplineWeekZero=null;
    public static CARewardAdsUtility otherDayZero=null;
    public static CARewardAdsUtility otherWeekZero=null;
    public static CARewardAdsUtility rlessonDayZero=null;
    public static CARewardAdsUtility rlessonWeekZero=null;
    /**
     * Filled by the key "interstitial_chat_exit_high". The switch cases, not the field names,
     * decide which key feeds which slot, so follow the cases when adding or renaming keys.
     */
    public static CARewardAdsUtility helpline=null;
    public static CARewardAdsUtility fastReading=null;
    public static CARewardAdsUtility cuttingChai=null;
    public static CARewardAdsUtility article=null;
    public static CARewardAdsUtility newsArticle=null;
    public static CARewardAdsUtility lesson=null;
    public static CARewardAdsUtility multiplayer_gameAd=null;
    public static CARewardAdsUtility multiplayer_spell_gameAd=null;
    public static CARewardAdsUtility Correction_lifelineAd=null;
    public static CARewardAdsUtility lesson_coinsmultiplierAd=null;
    public static CARewardAdsUtility sangria_coinsmultiplierAd=null;
    public static CARewardAdsUtility translation_lifelineAd=null;
    public static CARewardAdsUtility unlimitedPractice=null;
    public static CARewardAdsUtility jumbleBee=null;
    /**
     * conversationGame and testout are one-shot slots. Both show methods set them to null after
     * each show attempt, so a new getAdObj call is needed before they can be shown again.
     */
    public static CARewardAdsUtility conversationGame=null;
    public static CARewardAdsUtility testout=null;

    /**
     * Thin entry that forwards to getAdObj. initializeAd calls it from its delayed runnable.
     */
    public static void prepareAd(Activity context,String key,String adId,String adLimit){
        getAdObj(context,key,adId,adLimit);
    }

    /**
     * Maps a key to its field and replaces that field with a newly created, loading ad object. A
     * key with no case leaves every field untouched, and a null key makes the String switch throw
     * NullPointerException. Calling it twice for the same key replaces the earlier object in the
     * field and starts a second load.
     */
    public static void getAdObj(final Activity activity, String adKey, String adId, String adLimit) {
        CALogUtility.d("AdsUnityReward", "getAdObj "+adKey);
        switch (adKey) {
            case "day0_unit_helpline":
                // The current field value is passed in, but only createAd's return value matters.
                // The assignment back to the field is what stores the new object.
                helplineDayZero = createAd(activity, helplineDayZero, adKey, adId, adLimit);
                break;
            case "day0_unit_other":
                otherDayZero = createAd(activity, otherDayZero, adKey, adId, adLimit);
                break;
            case "day0_unit_lesson":
                rlessonDayZero = createAd(activity, rlessonDayZero, adKey, adId, adLimit);
                break;
            case "week0_unit_helpline":
                helplineWeekZero = createAd(activity, helplineWeekZero, adKey, adId, adLimit);
                break;
            case "week0_unit_other":
                otherWeekZero = createAd(activity, otherWeekZero, adKey, adId, adLimit);
                break;
            case "week0_unit_lesson":
                rlessonWeekZero = createAd(activity, rlessonWeekZero, adKey, adId, adLimit);
                break;
            case "interstitial_chat_exit_high":
                helpline = createAd(activity, helpline, adKey, adId, adLimit);
                break;
            case "interstitial_fast_reading_exit":
                fastReading = createAd(activity, fastReading, adKey, adId, adLimit);
                break;
            case "interstitial_article_exit":
                article = createAd(activity, article, adKey, adId, adLimit);
                break;
            case "interstitial_news_article_exit":
                newsArticle = createAd(activity, newsArticle, adKey, adId, adLimit);
                break;
            case "interstitial_lesson_exit":
                lesson = createAd(activity, lesson, adKey, adId, adLimit);
                break;
            case "multiplayer_challenge":
                multiplayer_gameAd = createAd(activity, multiplayer_gameAd, adKey, adId, adLimit);
                break;
            case "multiplayer_challenge_spell":
                multiplayer_spell_gameAd = createAd(activity, multiplayer_spell_gameAd, adKey, adId, adLimit);
                break;
            case "Correction_lifeline":
                Correction_lifelineAd = createAd(activity, Correction_lifelineAd, adKey, adId, adLimit);
                break;
            case "lesson_coinsmultiplier":
                lesson_coinsmultiplierAd = createAd(activity, lesson_coinsmultiplierAd, adKey, adId, adLimit);
                break;
            case "sangria_coinsmultiplier":
                sangria_coinsmultiplierAd = createAd(activity, sangria_coinsmultiplierAd, adKey, adId, adLimit);
                break;
            case "translation_lifeline":
                translation_lifelineAd = createAd(activity, translation_lifelineAd, adKey, adId, adLimit);
                break;
            case "interstitial_unlimited_practice_key":
                unlimitedPractice = createAd(activity, unlimitedPractice, adKey, adId, adLimit);
                break;
            case "interstitial_jumblebee_exit":
                jumbleBee = createAd(activity, jumbleBee, adKey, adId, adLimit);
                break;
            case "interstitial_conversation_exit_2":
                conversationGame = createAd(activity, conversationGame, adKey, adId, adLimit);
                break;
            case "interstitial_inlessontestout_exit":
                testout = createAd(activity, testout, adKey, adId, adLimit);
                break;
            case "interstitial_cuttingchai_exit":
                cuttingChai = createAd(activity, cuttingChai, adKey, adId, adLimit);
                break;
        }
    }

    /**
     * Clears the key's slot, builds a new CARewardAdsUtility bound to the activity, key, unit id
     * and limit, starts its load, and returns it for the caller to store. The tempAdobj argument
     * is overwritten before the return, so its incoming value has no effect on the result.
     */
    public static CARewardAdsUtility createAd(Activity activity, CARewardAdsUtility tempAdobj, String adKey, String adId, String adLimit) {
        // The reset runs first, so for keys that resetAllAdObjcets handles, the field is already
        // null while the new object is built. If the constructor or the load call throws, getAdObj
        // never assigns, and the slot stays empty rather than keeping the previous object.
        resetAllAdObjcets(adKey);
        CALogUtility.d("AdsUnityReward", "sa10 " + adKey);
        CARewardAdsUtility helpline = new CARewardAdsUtility(activity, adKey, adId, adLimit);
        CALogUtility.d("AdsUnityReward", adKey + " adObj is " + helpline);
        // Loading is started as part of creation, so callers reach a loading object through
        // getAdObj alone, with no separate load step before showAD.
        helpline.loadNewRewardedAd(activity, adId, adKey, adLimit);
        CALogUtility.d("AdsUnityReward", "sa11: ");
        tempAdobj = helpline;
        CALogUtility.d("AdsUnityReward", "populateRewardedAdId " + tempAdobj);
        return tempAdobj;
    }

    /**
     * Decides whether to load the ad for a key today. adLimit must be a decimal integer string
     * because Integer.valueOf parses it, and null or non-numeric text throws NumberFormatException
     * before any check runs. When the bonus is already earned, the slot is cleared.
     */
    public static void initializeAd(final Activity context, final String key, final String adId, final String adLimit) {
            Calendar cr = Calendar.getInstance();
            // Locale.US keeps the digits and pattern fixed whatever the device locale, so a given
            // day always yields the same string. showAD builds the same pattern, so both methods
            // pass matching date strings to isAdsBonusEarned.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String dateFormat = sdf.format(cr.getTime());
            if (!CAUtility.isAdsBonusEarned(context, Integer.valueOf(adLimit), dateFormat, key)) {
                // If any of the three stored flags is true, or the region check returns true,
                // neither a load nor a reset happens, and any object already in the slot stays
                // there.
                if (!(Preferences.get(context, "IS_PREMIUM", false) || Preferences.get(context, "AD_FREE_USER", false) || Preferences.get(context, "IS_PRO_USER", false) || CAUtility.isEUCountr())) {
                    CALogUtility.d("RewardADs", "initializeAd: " + key);
                    // The load is posted to the main looper and runs 1500 ms later, on the UI
                    // thread, even if initializeAd was called from another thread. The captured
                    // activity is used at that later time.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareAd(context, key, adId, adLimit);
                        }
                    }, 1500);
                }
            } else {
                // Drops any object loaded earlier for this key. Keys without a case in
                // resetAllAdObjcets are left as they were.
                resetAllAdObjcets(key);
            }
    }

    /**
     * Loads at once, with no date, limit or user-status check and no delay. adLimit is passed
     * through without being parsed in this class, unlike in initializeAd.
     */
    public static void initializeTranslationAd(final Activity context, final String key, final String adId, final String adLimit) {
        getAdObj(context, key, adId, adLimit);
    }

    /**
     * Nulls the field for one key, so a later show for that key either falls back or does nothing,
     * depending on its case in showAD. Only the listed keys are handled. Any other key, including
     * keys that getAdObj does load such as "interstitial_article_exit" or
     * "interstitial_conversation_exit_2", passes through with no effect.
     */
    public static void resetAllAdObjcets(String key) {
        CALogUtility.d("RewardADs", "resetAllAdObjcets " + key);
        switch (key) {
            case "day0_unit_helpline":
                helplineDayZero = null;
                break;
            case "day0_unit_other":
                otherDayZero = null;
                break;
            case "day0_unit_lesson":
                CALogUtility.d("RewardADs", " esson resetAllAdObjcets "+key);
                rlessonDayZero = null;
                break;
            case "week0_unit_helpline":
                helplineWeekZero = null;
                break;
            case "week0_unit_other":
                otherWeekZero = null;
                break;
            case "week0_unit_lesson":
                rlessonWeekZero = null;
                break;
            case "interstitial_chat_exit_high":
                helpline = null;
                break;
            case "interstitial_lesson_exit":
                lesson = null;
                break;
            case "multiplayer_challenge":
                multiplayer_gameAd = null;
                break;
            case "multiplayer_challenge_spell":
                multiplayer_spell_gameAd = null;
                break;
            case "Correction_lifeline":
                Correction_lifelineAd = null;
                break;
            case "lesson_coinsmultiplier":
                lesson_coinsmultiplierAd = null;
                break;
            case "sangria_coinsmultiplier":
                sangria_coinsmultiplierAd = null;
                break;
            case "translation_lifeline":
                translation_lifelineAd = null;
                break;
            case "interstitial_jumblebee_exit":
                jumbleBee = null;
                break;
            case "interstitial_cuttingchai_exit":
                cuttingChai = null;
                break;
        }
    }

    /**
     * Passes the id to sendToBeShownEvent on the stored object for the key. Nothing happens when
     * the slot is null or when the key has no case here. That includes both helpline unit keys,
     * "interstitial_chat_exit_high" and the conversation and test-out keys.
     */
    public static void sendToBeShownEvent(String adKey,String id) {
        switch (adKey) {
            case "day0_unit_other":
                if (otherDayZero != null) {
                    otherDayZero.sendToBeShownEvent(id);
                }
                break;
            case "day0_unit_lesson":
                if (rlessonDayZero != null) {
                    rlessonDayZero.sendToBeShownEvent(id);
                }
                break;
            case "week0_unit_other":
                if (otherWeekZero != null) {
                    otherWeekZero.sendToBeShownEvent(id);
                }
                break;
            case "week0_unit_lesson":
                if (rlessonWeekZero != null) {
                    rlessonWeekZero.sendToBeShownEvent(id);
                }
                break;
            case "interstitial_lesson_exit":
                if (lesson != null) {
                    lesson.sendToBeShownEvent(id);
                }
                break;
            case "multiplayer_challenge":
                if (multiplayer_gameAd != null) {
                    multiplayer_gameAd.sendToBeShownEvent(id);
                }
                break;
            case "multiplayer_challenge_spell":
                if (multiplayer_spell_gameAd != null) {
                    multiplayer_spell_gameAd.sendToBeShownEvent(id);
                }
                break;
            case "Correction_lifeline":
                if (Correction_lifelineAd != null) {
                    Correction_lifelineAd.sendToBeShownEvent(id);
                }
                break;
            case "lesson_coinsmultiplier":
                if (lesson_coinsmultiplierAd != null) {
                    lesson_coinsmultiplierAd.sendToBeShownEvent(id);
                }
                break;
            case "sangria_coinsmultiplier":
                if (sangria_coinsmultiplierAd != null) {
                    sangria_coinsmultiplierAd.sendToBeShownEvent(id);
                }
                break;
            case "translation_lifeline":
                if (translation_lifelineAd != null) {
                    translation_lifelineAd.sendToBeShownEvent(id);
                }
                break;
            case "interstitial_jumblebee_exit":
                if (jumbleBee != null) {
                    jumbleBee.sendToBeShownEvent(id);
                }
                break;
            case "interstitial_cuttingchai_exit":
                if (cuttingChai != null) {
                    cuttingChai.sendToBeShownEvent(id);
                }
                break;
        }
    }



    /**
     * Shows the ad for a key, choosing between the stored rewarded object and AdsSingletonClass.
     * limit goes to isAdsBonusEarned together with today's date string. limit, bonus and adId are
     * also passed on to showRewardedVideo when the rewarded object is used.
     */
    public static void showAD(Activity context,String key,int limit,int bonus,String adId){
        Calendar cr = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String dateFormat = sdf.format(cr.getTime());
        // Once the bonus is earned, the shared AdsSingletonClass path handles the key, whether or
        // not a rewarded object is loaded, and no slot is read or changed.
        if(CAUtility.isAdsBonusEarned(context,limit,dateFormat,key)){
            AdsSingletonClass.showAD(context,key);
            return;
        }else {
            CALogUtility.d("RewardADs", "showAd: "+key);
            // When a slot is null, most keys fall back to AdsSingletonClass.showAD. The
            // multiplayer, lifeline and coin-multiplier keys do nothing, and the conversation and
            // test-out keys do nothing and are then cleared. Keys without a case here, such as
            // "interstitial_article_exit", "interstitial_news_article_exit",
            // "interstitial_fast_reading_exit" and "interstitial_unlimited_practice_key", show
            // nothing at all.
            switch (key){
                case "day0_unit_helpline":
                    if (helplineDayZero!=null)
                        helplineDayZero.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "day0_unit_other":
                    if (otherDayZero!=null) {
                        CALogUtility.d("RewardADs", "Case no null");
                        otherDayZero.showRewardedVideo(key, limit, bonus, adId);
                    }
                    else {
                        CALogUtility.d("RewardADs", "Case is null");
                        AdsSingletonClass.showAD(context,key);
                    }
                    break;
                case "day0_unit_lesson":
                    if (rlessonDayZero!=null) {
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        rlessonDayZero.showRewardedVideo(key, limit, bonus, adId);
                    }
                    else {
                        CALogUtility.d("RewardADs", "ShowAds ielse ");
                        AdsSingletonClass.showAD(context,key);
                    }
                    break;
                case "week0_unit_helpline":
                    if (helplineWeekZero!=null)
                        helplineWeekZero.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "week0_unit_other":
                    if (otherWeekZero!=null)
                        otherWeekZero.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "week0_unit_lesson":
                    if (rlessonWeekZero!=null)
                        rlessonWeekZero.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "interstitial_chat_exit_high":
                    if (helpline!=null)
                        helpline.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "interstitial_lesson_exit":
                    if (lesson!=null)
                        lesson.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "multiplayer_challenge":
                    // There is no else branch, so with a null slot the method returns silently:
                    // the caller gets neither the rewarded ad nor a fallback.
                    if (multiplayer_gameAd!=null){
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        multiplayer_gameAd.showRewardedVideo(key, limit, bonus, adId);
                    }
                    break;
                case "multiplayer_challenge_spell":
                    if (multiplayer_spell_gameAd!=null){
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        multiplayer_spell_gameAd.showRewardedVideo(key, limit, bonus, adId);
                    }
                    break;
                case "Correction_lifeline":
                    if (Correction_lifelineAd!=null){
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        Correction_lifelineAd.showRewardedVideo(key, limit, bonus, adId);
                    }
                    break;
                case "lesson_coinsmultiplier":
                    if (lesson_coinsmultiplierAd!=null){
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        lesson_coinsmultiplierAd.showRewardedVideo(key, limit, bonus, adId);
                    }
                    break;
                case "sangria_coinsmultiplier":
                    if (sangria_coinsmultiplierAd!=null){
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        sangria_coinsmultiplierAd.showRewardedVideo(key, limit, bonus, adId);
                    }
                    break;
                case "translation_lifeline":
                    if (translation_lifelineAd!=null){
                        CALogUtility.d("RewardADs", "ShowAds if ");
                        translation_lifelineAd.showRewardedVideo(key, limit, bonus, adId);
                    }
                    break;
                case "interstitial_jumblebee_exit":
                    if (jumbleBee!=null)
                        jumbleBee.showRewardedVideo(key, limit, bonus, adId);
                    else AdsSingletonClass.showAD(context,key);
                    break;
                case "interstitial_conversation_exit_2":
                    if (conversationGame!=null)
                        conversationGame.showRewardedVideo(key, limit, bonus, adId);
                    // Cleared after every attempt, whether or not an object was present, so a
                    // second showAD for this key does nothing until getAdObj loads it again.
                    conversationGame = null;
                    break;
                case "interstitial_inlessontestout_exit":
                    if (testout!=null)
                        testout.showRewardedVideo(key, limit, bonus, adId);
                    testout = null;
                    break;
                case "interstitial_cuttingchai_exit":
                    if (cuttingChai!=null) {
                        cuttingChai.showRewardedVideo(key, limit, bonus, adId);
                    }
                    else AdsSingletonClass.showAD(context,key);

                    break;

            }
        }
    }

    /**
     * Same key routing as showAD but with no bonus check, so the stored rewarded object is used
     * even after the day's bonus is earned. For "day0_unit_lesson" and the multiplayer, lifeline
     * and coin-multiplier keys, it calls playActualAdVideo with only adId instead of
     * showRewardedVideo, so limit and bonus are not passed on for those keys.
     */
    public static void showTranslationAD(Activity context,String key,int limit,int bonus,String adId){
        CALogUtility.d("RewardADs", "showAd: "+key);
        switch (key){
            case "day0_unit_helpline":
                if (helplineDayZero!=null)
                    helplineDayZero.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "day0_unit_other":
                if (otherDayZero!=null) {
                    CALogUtility.d("RewardADs", "Case no null");
                    otherDayZero.showRewardedVideo(key, limit, bonus, adId);
                }
                else {
                    CALogUtility.d("RewardADs", "Case is null");
                    AdsSingletonClass.showAD(context,key);
                }
                break;
            case "day0_unit_lesson":
                if (rlessonDayZero!=null) {
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    // Unlike the same case in showAD, this branch plays the video directly with
                    // only adId, so limit and bonus are not handed to the ad object.
                    rlessonDayZero.playActualAdVideo(adId);
                }
                else {
                    CALogUtility.d("RewardADs", "ShowAds ielse ");
                    AdsSingletonClass.showAD(context,key);
                }
                break;
            case "week0_unit_helpline":
                if (helplineWeekZero!=null)
                    helplineWeekZero.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "week0_unit_other":
                if (otherWeekZero!=null)
                    otherWeekZero.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "week0_unit_lesson":
                if (rlessonWeekZero!=null)
                    rlessonWeekZero.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "interstitial_chat_exit_high":
                if (helpline!=null)
                    helpline.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "interstitial_lesson_exit":
                if (lesson!=null)
                    lesson.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "multiplayer_challenge":
                // A null slot here again means a silent return with no fallback to
                // AdsSingletonClass.
                if (multiplayer_gameAd!=null){
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    multiplayer_gameAd.playActualAdVideo(adId);
                }
                break;
            case "multiplayer_challenge_spell":
                if (multiplayer_spell_gameAd!=null){
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    multiplayer_spell_gameAd.playActualAdVideo(adId);
                }
                break;
            case "Correction_lifeline":
                if (Correction_lifelineAd!=null){
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    Correction_lifelineAd.playActualAdVideo(adId);
                }
                break;
            case "lesson_coinsmultiplier":
                if (lesson_coinsmultiplierAd!=null){
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    lesson_coinsmultiplierAd.playActualAdVideo(adId);
                }
                break;
            case "sangria_coinsmultiplier":
                if (sangria_coinsmultiplierAd!=null){
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    sangria_coinsmultiplierAd.playActualAdVideo(adId);
                }
                break;
            case "translation_lifeline":
                if (translation_lifelineAd!=null){
                    CALogUtility.d("RewardADs", "ShowAds if ");
                    translation_lifelineAd.playActualAdVideo(adId);
                }
                break;
            case "interstitial_jumblebee_exit":
                if (jumbleBee!=null)
                    jumbleBee.showRewardedVideo(key, limit, bonus, adId);
                else AdsSingletonClass.showAD(context,key);
                break;
            case "interstitial_conversation_exit_2":
                if (conversationGame!=null)
                    conversationGame.showRewardedVideo(key, limit, bonus, adId);
                // As in showAD, the slot is cleared even when it was already null, forcing a
                // reload through getAdObj before the next show.
                conversationGame = null;
                break;
            case "interstitial_inlessontestout_exit":
                if (testout!=null)
                    testout.showRewardedVideo(key, limit, bonus, adId);
                testout = null;
                break;
            // This is the last case. Any key not matched above, such as
            // "interstitial_unlimited_practice_key" or "interstitial_article_exit", returns
            // without showing anything and without a fallback.
            case "interstitial_cuttingchai_exit":
                if (cuttingChai!=null) {
                    cuttingChai.showRewardedVideo(key, limit, bonus, adId);
                }
                else AdsSingletonClass.showAD(context,key);
                break;

        }
    }
}
