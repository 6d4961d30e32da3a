/*
 * Reports user activity to the server as GET requests to record_activity, record_deal_activity or
 * record_deal_post_activity. Each request carries the current user id and an integer code.
 * Overloads accept an enum or a raw code plus an optional map, and the map is serialized to a JSON
 * string parameter. A static set suppresses repeats of once-per-session events until
 * clearOncePerSessionActivityTypes runs. The enums map event names to the fixed integer codes sent
 * as the type parameter, and fromInt reverses that mapping.
 */
package com.pelmemex.shopalerts.networking;

import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Analytics {
    /**
     * Holds the codes already logged this session. It stores raw Integers, so an enum constant and
     * its numeric code count as the same event.
     */
    private static Set<Integer> oncePerSessionActivities;

    static {
        oncePerSessionActivities = new HashSet<Integer>();
    }

    /**
     * Enum overloads unwrap .value and pass it to the Integer overloads. Every path ends at the
     * Integer-with-Map version.
     */
    public static void logActivity(ActivityType activityType) {
        logActivity(activityType.value);
    }

    /**
     * The Integer form lets callers log codes that have no enum constant.
     */
    public static void logActivity(Integer activityType) {
        logActivity(activityType, null);
    }

    public static void logActivity(ActivityType activityType, Map extras) {
        logActivity(activityType.value, extras);
    }

    /**
     * The raw Map is handed to JSONObject, hence the suppressed warning. The user id is read at
     * call time, so a logged-out user sends a null user_id. A null map sends null as extras_json.
     * For example, a map of screen to home becomes extras_json={"screen":"home"}.
     */
    @SuppressWarnings("unchecked")
    public static void logActivity(Integer activityCode, Map extras) {
        new HttpClient().get("record_activity").addParam("user_id", User.sharedUser().getUserId())
                .addParam("activity_type", activityCode)
                .addParam("extras_json", extras != null ? new JSONObject(extras).toString() : null)
                .execute();
    }

    public static void logOncePerSessionActivity(ActivityType activityType) {
        logOncePerSessionActivity(activityType.value);
    }

    /**
     * All once-per-session overloads end in the Integer-with-Map version below.
     */
    public static void logOncePerSessionActivity(Integer activityType) {
        logOncePerSessionActivity(activityType, null);
    }


    public static void logOncePerSessionActivity(ActivityType activityType,
            Map extras) {
        logOncePerSessionActivity(activityType.value, extras);
    }

    /**
     * Check-then-add means a code is sent at most once until cleared. Extras passed on later calls
     * are dropped. For example, calling with code 7 twice sends one request.
     */
    public static void logOncePerSessionActivity(Integer activityType, Map extras) {
        if (!oncePerSessionActivities.contains(activityType)) {
            oncePerSessionActivities.add(activityType);
            logActivity(activityType, extras);
        }
    }

    /**
     * The caller decides where a session ends. After clearing, each code can be logged once more.
     */
    public static void clearOncePerSessionActivityTypes() {
        oncePerSessionActivities.clear();
    }

    public static void logActivityForDeal(SAPI.Deal deal, DealActivityType dealActivityType) {
        logActivityForDeal(deal, dealActivityType.value);
    }

    /**
     * These mirror logActivity but are tied to a deal, and their map is sent as
     * deal_activity_json.
     */
    public static void logActivityForDeal(SAPI.Deal deal, Integer dealActivityType) {
        logActivityForDeal(deal, dealActivityType, null);
    }

    public static void logActivityForDeal(SAPI.Deal deal, DealActivityType dealActivityType,
            Map dealActivityMap) {
        logActivityForDeal(deal, dealActivityType.value, dealActivityMap);
    }

    @SuppressWarnings("unchecked")
    public static void logActivityForDeal(SAPI.Deal deal, Integer dealActivityCode,
            Map dealActivityMap) {
        // A null deal is skipped without a request. deal.dealId must be non-null because toString
        // is called on it.
        if (deal != null) {
            new HttpClient().get("record_deal_activity")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("deal_id", deal.dealId.toString())
                    .addParam("activity_type", dealActivityCode)
                    .addParam("deal_activity_json", dealActivityMap != null ? new JSONObject(
                            dealActivityMap).toString() : null).execute();
        }
    }

    public static void logActivityForDealPost(Long dealPostId, DealPostActivityType type) {
        logActivityForDealPost(dealPostId, type.value);
    }

    /**
     * Deal post overloads take only the id, so callers that hold no deal object can log.
     */
    public static void logActivityForDealPost(Long dealPostId, Integer activityCode) {
        logActivityForDealPost(dealPostId, activityCode, null);
    }

    public static void logActivityForDealPost(Long dealPostId, DealPostActivityType type,
            Map activityMap) {
        logActivityForDealPost(dealPostId, type.value, activityMap);
    }

    @SuppressWarnings("unchecked")
    public static void logActivityForDealPost(Long dealPostId, Integer activityCode,
            Map activityMap) {
        if (dealPostId != null) {
            // Unlike the deal variant, the id is passed as a Long, and the code goes under
            // deal_post_activity_type instead of activity_type.
            new HttpClient().get("record_deal_post_activity")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("deal_post_id", dealPostId)
                    .addParam("deal_post_activity_type", activityCode)
                    .addParam("deal_post_activity_json", activityMap != null ? new JSONObject(
                            activityMap).toString() : null).execute();
        }
    }

    /**
     * These are the codes sent to record_deal_activity. The numbers are sent as they are, so
     * changing a value changes what gets reported.
     */
    @SuppressWarnings("unused")
    public static enum DealActivityType {
        LIKE(1), DETAIL_VIEW(2), GO_TO_WEBSITE(3), SHARE_CLICKED(4), UNLOCK(5),
        UNLOCK_BTN_1_CLICKED(6), UNLOCK_BTN_2_CLICKED(7), UNLOCK_FB_DIALOG_SHOWN(8),
        PROMPT_FOR_SHARE_SHOWN(9), PROMPT_FOR_SHARE_CLICKED(10), VIEW_IN_COLLECTION(11),
        SHARE_BY_EMAIL_CLICKED(12), SHARE_BY_SMS_CLICKED(13), SHARE_BY_FB_CLICKED(14),
        SHARE_DEAL_PAGE_VIEW_WEB(15), SHARE_DEAL_PAGE_ANDROID_CLICKED_WEB(16), SHARE_DEAL_PAGE_IOS_CLICKED_WEB(
                17),
        SHARE_DEAL_PAGE_VIEW_MOBILE(18), SHARE_DEAL_PAGE_ANDROID_CLICKED_MOBILE(19), SHARE_DEAL_PAGE_IOS_CLICKED_MOBILE(
                20),
        GO_TO_COUPON_URL(21),
        DID_IT_WORK_SURVEY_SHOWN(22), DID_IT_WORK_SURVEY_YES_RESPONSE(23), DID_IT_WORK_SURVEY_NO_RESPONSE(
                24), DID_IT_WORK_SURVEY_DIDNT_USE_RESPONSE(25),
        CIRCULAR_VIEW(26), CIRCULAR_PAGE_VIEW(27), PROMINENT_SHARE_CLICKED(28),
        VIEW_ON_RETAILER_PAGE(29), HOME_DEAL_CLICKED(30), REDEEM_CLICKED(31),
        VIEW_AD_CLICKED(32), SAVED_DEAL(33), UNSAVED_DEAL(34), COMMENT(35),
        RETAILER_PHOTO_CLICKED(36), RATING_INFO_CLICK(37), FINEPRINT_CLICK(38),
        CIRCULAR_PAGES_VIEWED(39),
        POST_DEAL_COMMENT_CLICKED(40), POST_DEAL_COMMENT_TAKE_PHOTO(41),
        POST_DEAL_COMMENT_POST(42), POST_DEAL_COMMENT_CANCEL(43),
        /**
         * Values run from 1 to 45 with no gaps, so a new constant would take 46.
         */
        DEAL_CLICKED(44), AFFILIATE_PING(45);

        /**
         * This is the code sent over the network. It is package-private, so only this package
         * reads it directly.
         */
        final int value;

        DealActivityType(int value) {
            this.value = value;
        }

        /**
         * Scans values() in a linear pass. An unknown code returns null rather than throwing; for
         * example, fromInt(99) gives null.
         */
        static public DealActivityType fromInt(int value) {
            for (DealActivityType type : DealActivityType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * These are the codes sent to record_deal_post_activity under deal_post_activity_type. They
     * run from 1 to 9 with no gaps.
     */
    @SuppressWarnings("unused")
    public static enum DealPostActivityType {
        UPVOTED(1), UNDO_UPVOTE(2), REPLIED(3), FLAGGED(4), UNFLAGGED(5),
        VIEW_DETAILS(6), REPLY_CLICK(7), PRODUCT_IMAGE_CLICKED(8), EXPERT_TIP_CLICKED(9);

        final int value;

        DealPostActivityType(int value) {
            this.value = value;
        }

        static public DealPostActivityType fromInt(int value) {
            for (DealPostActivityType dpat : DealPostActivityType.values()) {
                if (dpat.value == value) {
                    return dpat;
                }
            }
            return null;
        }
    }

    @SuppressWarnings("unused")
    public static enum PostActivityType {
        LIKED_POST(1), UNLIKED_POST(2), COMMENT(3), VIEW_DETAILS(4);

        final int value;

        PostActivityType(int value) {
            this.value = value;
        }

        static public PostActivityType fromInt(int value) {
            for (PostActivityType type : PostActivityType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * These are the codes sent to record_activity. Constants are grouped by feature, not sorted,
     * and the numbers have gaps. Choose a new code by checking every existing value, not just the
     * last constant.
     */
    @SuppressWarnings("unused")
    public static enum ActivityType {
        APP_OPENED(1), APP_CLOSED(2), TAB_HOT(3), TAB_LIKE(4), TAB_ENDING_SOON(5),
        PROMPTED_LIKE(6), FIRST_HOME_SCREEN(7), FILTER_BY_MALL_CLICKED(8),
        FIRST_USE_FAV_SCREEN_T1(9), FIRST_USE_FAV_SCREEN_T2(10), FIRST_USE_FAV_SCREEN_ROW_TAPPED(
                11), C2DM_WAKEUP(12),
        SEARCH_PAGE_VIEW(13), SEARCH_BROWSE_TO_FAV(14), SEARCH_BROWSE_TO_NON_FAV(15), SEARCH_RESULT_CLICKED(
                16),
        RETAILER_PAGE_VIEW(17),

        // Pumpkin
        PUMPKIN_FIRST_VIEW(18), PUMPKIN_FIRST_CLICKED(19), PUMPKIN_INFO_FORM_VIEW(20),
        PUMPKIN_INFO_FORM_CLICKED(21), PUMPKIN_GET_ENTRIES_VIEW(22),
        /**
         * 56 is out of sequence here; the constants around it use 18 to 25.
         */
        PUMPKIN_GET_ENTRIES_CLICKED(23), PUMPKIN_GET_ENTRIES_CANCELED(56),
        PUMPKIN_BANNER_SEEN(24), PUMPKIN_CONTACTS_LOADED(25),

        // Black Friday
        TAB_BLACK_FRIDAY(26),

        CONNECT_TO_FB_TO_COMMENT_SEEN(27),

        PUMPKIN_SPECIAL_DEAL_SEEN(28),
        TAB_CIRCULARS(29),

        // Collections
        COLLECTIONS_BUTTON_ENDING_SOON(30),
        COLLECTIONS_BUTTON_STAFF_PICKS(31),
        COLLECTIONS_BUTTON_TRENDING(32),
        COLLECTIONS_BUTTON_CIRCULARS(33),
        COLLECTIONS_BUTTON_LIKED(34),
        COLLECTIONS_BUTTON_MOTHERS_DAY(35),

        // Invite
        INVITE_PAGE_VIEW(36), INVITE_PROMPT_SEEN(37), INVITE_PROMPT_CLICKED(38),
        /**
         * 70 sits with the invite group, and 69 sits with the email-screen group below. Both are
         * out of numeric order.
         */
        INVITE_PAGE_FORCED_VIEW(70),
        
        // First use Email Screen
        FIRST_USE_EMAIL_SCREEN_VIEW(39), FIRST_USE_EMAIL_SCREEN_DONE(40),
        FIRST_USE_EMAIL_SCREEN_SKIPPED(69),

        REQUESTED_DEALS_FOR_RETAILER(41),

        // Nearby
        NEARBY_MALLS_TOAST_SHOWN(42), NEARBY_MALLS_TOAST_CLICKED(43),
        NEARBY_STORES_TOAST_SHOWN(44), NEARBY_STORES_TOAST_CLICKED(45),
        EDIT_NOTIF_SETTINGS_TOAST_SHOWN(46), EDIT_NOTIF_SETTINGS_TOAST_CLICKED(47),
        NEARBY_PAGE_VIEWED(48),
        
        NEARBY_PAGE_STORE_CARD_CLICKED(49),
        NEARBY_MALLS_TOAST_CLOSED(50), NEARBY_STORES_TOAST_CLOSED(51),

        // New retailers toast
        NEW_RETAILERS_SHOWN(52), NEW_RETAILERS_UPDATE_CLICKED(53), NEW_RETAILERS_CLOSE_CLICKED(54),
        NEW_RETAILERS_CLOSED_UNCLICKED(55),
        
        RATING_PROMPT_SHOWN(57), RATING_PROMPT_ACCEPTED(58), RATING_PROMPT_DECLINED(59),
        IOS_RATING_TUTORIAL_SHOWN(60), IOS_RATING_TUTORIAL_CLICKED(61),
        MALL_PAGE_VIEW(62),
        EXPIRED_LOCATION_FETCH(63),
        LIKED_DEALS_VIEW(64),
        
        FIRST_USE_INVITE_SCREEN_SEEN(65), FIRST_USE_INVITE_SCREEN_SKIP_BTN_CLICKED(66),
        FIRST_USE_INVITE_SCREEN_SKIP_NO_CONTACTS(67), FIRST_USE_INVITE_SCREEN_SKIP_QUIET_HOURS(68),
        
        IOS_LOC_AUTH_AUTHORIZED(71),
        IOS_LOC_AUTH_DENIED(72),
        
        SPIN_THE_WHEEL_SPIN(73), SPIN_THE_WHEEL_INVITE(74), SPIN_THE_WHEEL_LATER(75),
        SPIN_THE_WHEEL_VIEW(76), SPIN_THE_WHEEL_BANNER_CLICK(77), SPIN_THE_WHEEL_DEAL_CLICK(78),
        SPIN_THE_WHEEL_EMAIL_SKIP(79), SPIN_THE_WHEEL_EMAIL_SAVE(80),
        SPIN_THE_WHEEL_PROMPT(81), SPIN_THE_WHEEL_EMAIL_PROMPT_SHOWN(82),
        
        ADDED_FAV_RETAILER_FROM_RETAILER_PAGE(83),
        ADDED_FAV_RETAILER_FROM_PROMPT(84), DIDNT_ADD_FAV_RETAILER_FROM_PROMPT(85),
        SHOWN_ADD_FAV_RETAILER_PROMPT(86),
        
        FEEDBACK_PROMPT_SHOWN(87), FEEDBACK_PROMPT_ACCEPTED(88), FEEDBACK_PROMPT_DECLINED(89),
        USER_CREATED(90), ADDED_FAVORITES(91), REMOVED_FAVORITES(92),

        FIRST_USE_LOCATION_SKIP(93), FIRST_USE_NOTIF_SKIP(94),
        
        FB_LIKE_BANNER_CLICKED(95),
        
        RETAILER_PHOTO_LOVED(96), RETAILER_PHOTO_UNLOVED(97),
        
        APNS_TOKEN_SET(98),
        
        ADD_FAVORITES_CARD_CLICKED(99),
        
        IOS_NOTIF_PERMISSION_CHANGED(100),
        
        FIRST_USE_FIRST_BUTTON_CLICK(101),
        
        FIRST_USE_FAVORITE_SCREEN_DONE(102), FIRST_USE_FAVORITE_SCREEN_VIEW(103),
        
        FIRST_USE_SKIP_LOC_POPUP_CLICKED(104), FIRST_USE_SKIP_NOTIF_POPUP_CLICKED(105),

        FIRST_USE_ZIP_SHOWN(106), FIRST_USE_ZIP_DONE(107), FIRST_USE_ZIP_SKIP(108),
        
        APP_UNINSTALL(109), APP_RESURRECTION(110),
        
        NEW_AND_EXPIRING_DEALS_TOAST_SHOWN(111),
        
        NOTIF_OPENED(112),
        
        POST_ADDED(113),
        POSTS_HOME_VIEW(114), POSTS_RET_VIEW(115), POSTS_NEW_POST_CLICKED(116),
        
        /**
         * Codes 117 to 125 are not assigned; the menu codes start at 126.
         */
        MENU_FAVORITES_CLICKED(126), MENU_NOTIF_SETTINGS_CLICKED(127),
        MENU_CONTACT_US_CLICKED(128), MENU_INVITE_CLICKED(129), MENU_RATE_CLICKED(130),
        MENU_SET_EMAIL_CLICKED(131), MENU_SET_EMAIL_CANCEL_CLICK(132), MENU_SET_EMAIL_SAVE_CLICK(133),
        
        RETAILER_MAP_CLICKED(134), RETAILER_WEBSITE_CLICKED(135),
        
        SEARCH_MALL_CLICKED(136), SEARCH_MALL_RESULT_CLICKED(137),
        
        RETAILER_CLICKED(138),

        PRIVACY_POLICY_VIEW(139),
        TERMS_OF_USE_VIEW(140);
        final int value;

        ActivityType(int value) {
            this.value = value;
        }

        /**
         * Returns the first constant with a matching code, so codes must stay unique. For example,
         * fromInt(56) gives PUMPKIN_GET_ENTRIES_CANCELED and fromInt(117) gives null.
         */
        static public ActivityType fromInt(int value) {
            for (ActivityType at : ActivityType.values()) {
                if (at.value == value) {
                    return at;
                }
            }
            return null;
        }
    }
}
