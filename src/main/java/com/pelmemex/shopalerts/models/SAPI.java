/*
 * Maps JSON answers from the server onto plain Serializable model objects and int-coded enums,
 * using org.json. Most models have a static fromJson(JSONObject) that reads each key with isNull
 * and the opt* getters, so an absent key becomes null, false, 0 or NaN instead of throwing. Most
 * also have fromJson(JSONArray) and toHashMap(JSONObject) forms that loop over the single-object
 * parser. Nested models call one another's parsers, so one HomeDataResponse parse reaches deals,
 * actions, users and more, and Action and AlertButton recurse into each other. The account and
 * reset-password answers start from raw bytes, decoded by jsonFrom. Nothing here holds shared
 * state, so the parsers can run in any order.
 */
package com.pelmemex.shopalerts.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only a namespace: it has no fields or methods of its own beyond jsonFrom, and every nested type
 * is static, so any model can be built without an SAPI instance.
 */
public class SAPI {
	
	/**
	 * Codes start at 1. No parser in this class reads this enum, so getValue is the only link from
	 * a constant to its number.
	 */
	public enum BackgroundFetchSource {
	    PERFORMFETCH(1),
	    REMOTENOTIF(2),
	    MAGICNOTIF(3),
	    ;
	    
	    /**
	     * Package-private and final: code in this package can read the code directly, but it is
	     * fixed when the constant is built and can't be changed later. The same holds for every
	     * coded enum below.
	     */
	    final int value;
	    BackgroundFetchSource(int value) { this.value = value; }
	    public int getValue() { return value; }
	}
	
	
	/**
	 * Read back in TagImageInfo.fromJson by comparing each constant's value with the "align"
	 * number. "align": 2 gives CENTER, and "align": 4 matches nothing and leaves align null.
	 */
	public enum TagImageAlignment {
	    LEFT(1),
	    CENTER(2),
	    RIGHT(3),
	    ;
	    
	    final int value;
	    TagImageAlignment(int value) { this.value = value; }
	    public int getValue() { return value; }
	}
	
	
	/**
	 * Matched in Post.fromJson against "post_type": 1 gives TEXT, 2 gives PHOTO, and any other
	 * number leaves postType null.
	 */
	public enum PostType {
	    TEXT(1),
	    PHOTO(2),
	    ;
	    
	    final int value;
	    PostType(int value) { this.value = value; }
	    public int getValue() { return value; }
	}
	
	
	/**
	 * Unlike the other coded enums, this one starts at 0. FirstUseScreen.fromJson checks isNull
	 * before calling optInt, so a missing "type" stays null instead of reading as optInt's
	 * fallback 0 and becoming INITIAL.
	 */
	public enum FirstUseScreenType {
	    INITIAL(0),
	    FAVORITES(1),
	    ENABLELOCATION(2),
	    PROMPTEMAIL(3),
	    INVITE(4),
	    GENERICACTION(5),
	    PROMPTZIP(6),
	    ENABLENOTIFS(7),
	    LOCATIONPROMPTONLY(8),
	    NOTIFPROMPTONLY(9),
	    SURVEY(10),
	    ;
	    
	    final int value;
	    FirstUseScreenType(int value) { this.value = value; }
	    public int getValue() { return value; }
	}
	
	
	/**
	 * Codes run from 1 to 21 with no gaps or repeats. Action.fromJson scans values() for the
	 * constant whose code equals "action_type". A new server code needs a new constant here, or
	 * the parsed action's actionType is left null.
	 */
	public enum ActionType {
	    NAVTOWEBVIEW(1),
	    NAVTOIMAGE(2),
	    ALERT(3),
	    NAVTOWATERFALL(4),
	    NAVTORETAILER(5),
	    NAVTOMALL(6),
	    SMSINVITESINGLE(7),
	    SMSINVITEMULTI(8),
	    COMPOSESMS(9),
	    SHAREFB(10),
	    RATE(11),
	    NAVTOCIRCULAR(12),
	    NONVISUAL(13),
	    IOSURLSCHEME(14),
	    NAVTOFAVORITES(15),
	    SHOWMIXPANELSURVEY(16),
	    ANDROIDOPENURL(17),
	    SHOWTOAST(18),
	    NAVTOMAP(19),
	    NAVTODEAL(20),
	    NAVTOTEXTVIEW(21),
	    ;
	    
	    final int value;
	    ActionType(int value) { this.value = value; }
	    public int getValue() { return value; }
	}
	
	
	/**
	 * Events of the later screens; AnalyticsTracker sends the lower-case name.
	 */
	public enum AnalyticsEvent {
	    /**
	     * These constants carry no numeric code. Going by the comment above, the name itself is
	     * what gets sent, so renaming RESET_PASSWORD_CLICKED would change the sent event from
	     * reset_password_clicked.
	     */
	    RESET_PASSWORD_CLICKED,
	    LOG_IN_CLICKED,
	    SIGN_UP_CLICKED,
	    WHATS_NEW_START,
	    WHATS_NEW_PAGE_VIEWED,
	    WHATS_NEW_END,
	    CB_ONBOARDING_SHOWN,
	    CB_ONBOARDING_COMPLETED,
	}
	
	
	/**
	 * Answer of login and create_account.
	 */
	public static class SapiAccountResponse implements Serializable {

		/**
		 * Pinned to 0, so Java serialization does not derive an id from the class shape. Adding a
		 * field keeps older serialized copies readable. Changing a field's type still makes them
		 * fail to load. Every model below pins its id the same way.
		 */
		private static final long serialVersionUID = 0L;

		/**
		 * Primitive, so a missing or non-boolean "success" reads as false through optBoolean. A
		 * body that jsonFrom could not parse also ends up false here.
		 */
		public boolean success;
		/**
		 * Boxed so the isNull check in parseFrom can leave it null when "user_id" is absent or
		 * JSON null. A sent id of 0 stays 0.
		 */
		public Long userId;
		public String sessionToken;
		public String errorMessage;

		/**
		 * Decodes the raw body through jsonFrom, so it never throws on a bad body; every field
		 * then falls to its absent value. Example: {"success":true,"user_id":42} gives success
		 * true, userId 42, and null sessionToken and errorMessage.
		 */
		public static SapiAccountResponse parseFrom(byte[] body) {
			JSONObject jo = jsonFrom(body);
			SapiAccountResponse o = new SapiAccountResponse();
			o.success = jo.optBoolean("success");
			o.userId = jo.isNull("user_id") ? null : jo.optLong("user_id");
			o.sessionToken = jo.isNull("session_token") ? null : jo.optString("session_token");
			o.errorMessage = jo.isNull("error_message") ? null : jo.optString("error_message");
			return o;
		}
	}
	
	
	/**
	 * Answer of forgot_password.
	 */
	public static class ResetPasswordResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public boolean success;
		public String errorMessage;

		/**
		 * Takes the same decoding path as SapiAccountResponse.parseFrom but reads only two keys
		 * and ignores any others. {"success":false,"error_message":null} gives a null
		 * errorMessage, because isNull is checked before optString.
		 */
		public static ResetPasswordResponse parseFrom(byte[] body) {
			JSONObject jo = jsonFrom(body);
			ResetPasswordResponse o = new ResetPasswordResponse();
			o.success = jo.optBoolean("success");
			o.errorMessage = jo.isNull("error_message") ? null : jo.optString("error_message");
			return o;
		}
	}
	
	
	/**
	 * A retailer as the cash-back screens show it.
	 */
	public static class RetailerInfo implements Serializable {

		private static final long serialVersionUID = 0L;

		public Long id;
		public String name;
		public double cashbackPercentage;
		public String cashBackNowText;
		public String cashBackWasText;
		/**
		 * The retailer's cash back offer; null when it has none.
		 */
		public String cashBack;

		/**
		 * Has no null guard, unlike the other fromJson methods. The caller must pass a real
		 * object, because the first isNull call dereferences jo.
		 */
		public static RetailerInfo fromJson(JSONObject jo) {
			RetailerInfo o = new RetailerInfo();
			o.id = jo.isNull("id") ? null : jo.optLong("id");
			o.name = jo.isNull("name") ? null : jo.optString("name");
			// optDouble gives NaN when "cashback_percentage" is absent or not a number, so a
			// missing percentage is NaN, not 0. Comparisons such as x > 0 are false for NaN.
			o.cashbackPercentage = jo.optDouble("cashback_percentage");
			o.cashBackNowText = jo.isNull("cash_back_now_text") ? null : jo.optString("cash_back_now_text");
			o.cashBackWasText = jo.isNull("cash_back_was_text") ? null : jo.optString("cash_back_was_text");
			// A present "cash_back" that is a number still becomes text through optString, for
			// example 5 becomes "5".
			o.cashBack = jo.isNull("cash_back") ? null : jo.optString("cash_back");
			return o;
		}
	}
	
	
	/**
	 * The cash back a guest has earned so far; the amounts are in cents.
	 */
	public static class CashBackPreviewItem implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * The callback passes each element through optString, so a number such as 5 in "lines"
		 * becomes "5" instead of being dropped.
		 */
		public ArrayList<String> lines;
		public Action action;
		/**
		 * Cents, going by the class comment, and 0 when the key is absent: "base_amount": 250
		 * stands for 2.50 in whole units. Both amounts are primitive long, so 0 can't be told
		 * apart from missing.
		 */
		public long baseAmount;
		public long bonusAmount;

		/**
		 * Returns null for a null object. HomeDataResponse relies on this when "cash_back_preview"
		 * is missing or not an object, because optJSONObject then passes in null.
		 */
		public static CashBackPreviewItem fromJson(JSONObject jo) {
			if (jo == null) return null;
			CashBackPreviewItem o = new CashBackPreviewItem();
			o.lines = Helpers.jsonArrayToList(jo.optJSONArray("lines"), new Helpers.IJsonParseableArray<String> () {
				@Override
				public String getValue(JSONArray ja, int i) {
					return ja.optString(i);
				}
			});
			// Action.fromJson accepts null, so a missing or non-object "action" leaves action null
			// and does not stop the parse.
			o.action = Action.fromJson(jo.optJSONObject("action"));
			o.baseAmount = jo.optLong("base_amount");
			o.bonusAmount = jo.optLong("bonus_amount");
			return o;
		}
	}
	
	
	/**
	 * A body that is missing or no JSON object reads as an empty object, so success is false.
	 */
	private static JSONObject jsonFrom(byte[] body) {
		try {
			// A null body throws NullPointerException when the String is built, and text that is a
			// JSON array or malformed throws JSONException. Both land in the catch below with the
			// checked encoding exception.
			return new JSONObject(new String(body, "UTF-8"));
		} catch (Exception e) {
			// A new object on each failure, so a caller can add keys to it without affecting any
			// other parse.
			return new JSONObject();
		}
	}
	
	
	/**
	 * Same parser layout as the models that follow. userJson is its one field kept as loose values
	 * rather than a model class.
	 */
	public static class FacebookDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public Long alreadyConnectedUserId;
		public Long fbUserId;
		public String sessionToken;
		/**
		 * The callback returns optJSONObject(key), so an entry is a JSONObject only where the
		 * value under that key is an object; string, number or array values come out as null.
		 */
		public HashMap<String, Object> userJson;
		
		public static FacebookDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			FacebookDataResponse o = new FacebookDataResponse();
			
					o.alreadyConnectedUserId = jo.isNull("already_connected_user_id") ? null : jo.optLong("already_connected_user_id");
		
					o.fbUserId = jo.isNull("fb_user_id") ? null : jo.optLong("fb_user_id");
		
					o.userJson = Helpers.jsonObjectToHashMap(jo.optJSONObject("user_json"), new Helpers.IJsonParseableObject<Object>() {
						@Override
						public Object getValue(JSONObject jo, String key) {
							return jo.optJSONObject(key);
						}
					});
		
					o.sessionToken = jo.isNull("session_token") ? null : jo.optString("session_token");
		
			return o;
		}
		/**
		 * Keeps input order and drops each element that is not a JSON object: getJSONObject
		 * throws, the stack trace is printed, and the loop moves on. Example: [{...}, 5, {...}]
		 * gives a list of two. A null array gives null, not an empty list.
		 */
		public static ArrayList<FacebookDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			// Sized to the input length, the most the list can hold, since skipped elements only
			// make it shorter.
			ArrayList<FacebookDataResponse> l = new ArrayList<FacebookDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				FacebookDataResponse t = FacebookDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		/**
		 * Unlike the list form, keeps a key whose value is not an object and maps it to null,
		 * because optJSONObject returns null and fromJson passes null through. Example:
		 * {"a":{...},"b":3} gives two entries, "b" mapped to null.
		 */
		public static HashMap<String, FacebookDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, FacebookDataResponse> hm = new HashMap<String, FacebookDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, FacebookDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Both fields come from a two-slot array, not from named keys.
	 */
	public static class MallIdAndName implements Serializable {

		private static final long serialVersionUID = 0L;

		public Long id;
		public String name;
		
		// Each element is a [id, name] pair
		public static ArrayList<MallIdAndName> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<MallIdAndName> l = new ArrayList<MallIdAndName>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONArray idAndName;
				// One try spans the whole element, so a non-array element is skipped after its
				// stack trace is printed. A short pair still parses: [7] gives id 7 and name "",
				// since optString falls back to the empty string.
				try {
					idAndName = ja.getJSONArray(i);
		
					MallIdAndName o = new MallIdAndName();
			
					// Never null here, unlike the isNull-guarded ids elsewhere: optLong supplies 0
					// when slot 0 is missing or not a number, and the result is boxed.
					o.id = idAndName.optLong(0);
		
					o.name = idAndName.optString(1);
		
					l.add(o);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return l;
		}
	}

	
	/**
	 * Text plus its author. user is null when "user" is absent or not an object, because
	 * User.fromJson returns null for null input.
	 */
	public static class Comment implements Serializable {

		private static final long serialVersionUID = 0L;

		public String text;
		public User user;
		
		public static Comment fromJson(JSONObject jo) {
			if (jo == null) return null;
			Comment o = new Comment();
			
					o.text = jo.isNull("text") ? null : jo.optString("text");
		
					o.user = User.fromJson(jo.optJSONObject("user"));
		
			return o;
		}
		public static ArrayList<Comment> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Comment> l = new ArrayList<Comment>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Comment t = Comment.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Comment> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Comment> hm = new HashMap<String, Comment>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Comment.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Like MallIdAndName, it reads positional slots from a nested array rather than named keys.
	 */
	public static class CircularImageData implements Serializable {

		private static final long serialVersionUID = 0L;

		public String url;
		public Double width;
		public Double height;
		
		// Each element is a [url, width, height] triple
		public static ArrayList<CircularImageData> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<CircularImageData> l = new ArrayList<CircularImageData>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONArray urlAndSize;
				try {
					// As in MallIdAndName, one try covers the whole element, so a non-array
					// element is skipped instead of aborting the list.
					urlAndSize = ja.getJSONArray(i);
		
					CircularImageData o = new CircularImageData();
			
					o.url = urlAndSize.optString(0);
		
					// optDouble gives NaN for a missing or non-numeric slot, so width and height
					// are NaN rather than null even though the fields are boxed. [url, 300] gives
					// width 300.0 and height NaN.
					o.width = urlAndSize.optDouble(1);
		
					o.height = urlAndSize.optDouble(2);
		
					l.add(o);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return l;
		}
	}

	
	/**
	 * Read from a "buttons" array by Mall, RetailerDataResponse and DealDataResponse, each through
	 * Button.fromJson(JSONArray).
	 */
	public static class Button implements Serializable {

		private static final long serialVersionUID = 0L;

		public Action action;
		public String icon;
		public String title;
		
		public static Button fromJson(JSONObject jo) {
			if (jo == null) return null;
			Button o = new Button();
			
					o.action = Action.fromJson(jo.optJSONObject("action"));
		
					// icon and title are each null when absent. A button with neither still
					// parses, so code that renders it must handle both missing.
					o.icon = jo.isNull("icon") ? null : jo.optString("icon");
		
					o.title = jo.isNull("title") ? null : jo.optString("title");
		
			return o;
		}
		public static ArrayList<Button> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Button> l = new ArrayList<Button>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Button t = Button.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Button> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Button> hm = new HashMap<String, Button>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Button.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Parsed here through Banner's "items" array. It reads the same action key as Button and
	 * ExpertTip.
	 */
	public static class BannerItem implements Serializable {

		private static final long serialVersionUID = 0L;

		public Action action;
		public String imageUrl;
		
		public static BannerItem fromJson(JSONObject jo) {
			if (jo == null) return null;
			BannerItem o = new BannerItem();
			
					o.action = Action.fromJson(jo.optJSONObject("action"));
		
					o.imageUrl = jo.isNull("image_url") ? null : jo.optString("image_url");
		
			return o;
		}
		public static ArrayList<BannerItem> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<BannerItem> l = new ArrayList<BannerItem>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				BannerItem t = BannerItem.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, BannerItem> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, BannerItem> hm = new HashMap<String, BannerItem>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, BannerItem.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	public static class Banner implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * Boxed and guarded, so null means the server sent no value, and "item_switch_time": 0
		 * stays 0.
		 */
		public Long itemSwitchTime;
		public ArrayList<BannerItem> items;
		public Long height;
		
		public static Banner fromJson(JSONObject jo) {
			if (jo == null) return null;
			Banner o = new Banner();
			
					o.itemSwitchTime = jo.isNull("item_switch_time") ? null : jo.optLong("item_switch_time");
		
					// Goes through BannerItem.fromJson(JSONArray), so a missing "items" gives
					// null, not an empty list. Callers must check before iterating.
					o.items = BannerItem.fromJson(jo.optJSONArray("items"));
		
					o.height = jo.isNull("height") ? null : jo.optLong("height");
		
			return o;
		}
		public static ArrayList<Banner> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Banner> l = new ArrayList<Banner>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Banner t = Banner.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Banner> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Banner> hm = new HashMap<String, Banner>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Banner.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Pairs a text with an optional Action. RetailerDataResponse and DealDataResponse read lists
	 * of these from "expert_tips".
	 */
	public static class ExpertTip implements Serializable {

		private static final long serialVersionUID = 0L;

		public Action action;
		public String text;
		
		public static ExpertTip fromJson(JSONObject jo) {
			if (jo == null) return null;
			ExpertTip o = new ExpertTip();
			
					o.action = Action.fromJson(jo.optJSONObject("action"));
		
					o.text = jo.isNull("text") ? null : jo.optString("text");
		
			return o;
		}
		public static ArrayList<ExpertTip> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<ExpertTip> l = new ArrayList<ExpertTip>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				ExpertTip t = ExpertTip.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, ExpertTip> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, ExpertTip> hm = new HashMap<String, ExpertTip>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, ExpertTip.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Image sizes here are Long and guarded with isNull, unlike Mall's sizes, which are kept as
	 * strings.
	 */
	public static class ProductImage implements Serializable {

		private static final long serialVersionUID = 0L;

		public Action action;
		public String caption;
		public Long imgHeight;
		public String imgUrl;
		public Long imgWidth;
		
		public static ProductImage fromJson(JSONObject jo) {
			if (jo == null) return null;
			ProductImage o = new ProductImage();
			
					o.action = Action.fromJson(jo.optJSONObject("action"));
		
					o.caption = jo.isNull("caption") ? null : jo.optString("caption");
		
					o.imgHeight = jo.isNull("img_height") ? null : jo.optLong("img_height");
		
					o.imgUrl = jo.isNull("img_url") ? null : jo.optString("img_url");
		
					o.imgWidth = jo.isNull("img_width") ? null : jo.optLong("img_width");
		
			return o;
		}
		public static ArrayList<ProductImage> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<ProductImage> l = new ArrayList<ProductImage>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				ProductImage t = ProductImage.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, ProductImage> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, ProductImage> hm = new HashMap<String, ProductImage>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, ProductImage.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Read from Action's "alert_buttons", and it holds an Action itself, so the two parsers call
	 * each other. A button's action can carry buttons of its own, as deep as the JSON nests.
	 */
	public static class AlertButton implements Serializable {

		private static final long serialVersionUID = 0L;

		public Action action;
		/**
		 * Both colors are kept as the server's text. Nothing here turns them into color values, so
		 * a malformed color passes through unchecked.
		 */
		public String bgColor;
		public String textColor;
		public String text;
		
		public static AlertButton fromJson(JSONObject jo) {
			if (jo == null) return null;
			AlertButton o = new AlertButton();
			
					o.action = Action.fromJson(jo.optJSONObject("action"));
		
					o.bgColor = jo.isNull("bg_color") ? null : jo.optString("bg_color");
		
					o.textColor = jo.isNull("text_color") ? null : jo.optString("text_color");
		
					o.text = jo.isNull("text") ? null : jo.optString("text");
		
			return o;
		}
		public static ArrayList<AlertButton> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<AlertButton> l = new ArrayList<AlertButton>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				AlertButton t = AlertButton.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, AlertButton> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, AlertButton> hm = new HashMap<String, AlertButton>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, AlertButton.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Several models read a nested "user" object through User.fromJson: HomeDataResponse,
	 * PostDataResponse, Comment, DealComment and DealCommentReply.
	 */
	public static class User implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * The three disable flags are primitives, so an absent flag reads as false. Only an
		 * explicit true turns one on.
		 */
		public boolean disableDailyNotification;
		/**
		 * The callback reads each element with optLong, so a non-number entry becomes 0 rather
		 * than being skipped.
		 */
		public ArrayList<Long> retailerNotifBlacklist;
		public String name;
		public String picture;
		public Long userId;
		public String shortId;
		public String firstName;
		/**
		 * Read from the same key name as in SapiAccountResponse, FacebookDataResponse and
		 * FirstUseResponse, and null when absent or JSON null.
		 */
		public String sessionToken;
		public boolean disableWeekendNotification;
		public String email;
		public boolean disableMagicNotification;
		public ArrayList<Long> mallNotifBlacklist;
		
		public static User fromJson(JSONObject jo) {
			if (jo == null) return null;
			User o = new User();
			
					o.disableDailyNotification = jo.optBoolean("disable_daily_notification");
		
					o.retailerNotifBlacklist = Helpers.jsonArrayToList(jo.optJSONArray("retailer_notif_blacklist"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.name = jo.isNull("name") ? null : jo.optString("name");
		
					o.picture = jo.isNull("picture") ? null : jo.optString("picture");
		
					o.userId = jo.isNull("user_id") ? null : jo.optLong("user_id");
		
					o.shortId = jo.isNull("short_id") ? null : jo.optString("short_id");
		
					o.firstName = jo.isNull("first_name") ? null : jo.optString("first_name");
		
					o.sessionToken = jo.isNull("session_token") ? null : jo.optString("session_token");
		
					o.disableWeekendNotification = jo.optBoolean("disable_weekend_notification");
		
					o.email = jo.isNull("email") ? null : jo.optString("email");
		
					o.disableMagicNotification = jo.optBoolean("disable_magic_notification");
		
					o.mallNotifBlacklist = Helpers.jsonArrayToList(jo.optJSONArray("mall_notif_blacklist"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
			return o;
		}
		public static ArrayList<User> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<User> l = new ArrayList<User>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				User t = User.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, User> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, User> hm = new HashMap<String, User>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, User.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * The largest model. Its fromJson fills five nested Action fields, one CircularImageData list,
	 * and five plain lists, two of strings and three of longs.
	 */
	public static class Deal implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * Boxed and guarded like the other counts: null when "rating" is absent or JSON null, 0
		 * when it is 0. A non-numeric string such as "abc" also reads as 0 through optLong.
		 */
		public Long rating;
		public String couponUrl;
		public Long dealId;
		/**
		 * Every boolean in Deal reads false when its key is absent, so the server only needs to
		 * send the true ones.
		 */
		public boolean isNew;
		public String expiryTextColor;
		public Long glamourWidth;
		public Long numLikes;
		public Action linkAction;
		public ArrayList<CircularImageData> circularImageData;
		public boolean isCircular;
		public Long couponInfoType;
		public Action logoAction;
		public Long retailerId;
		public String expiryText;
		public ArrayList<String> cornerImages;
		public boolean likedByCurrentUser;
		public String title;
		public String headline;
		public Long numComments;
		public ArrayList<Long> ratingCriteria;
		public String redeemNoButtonText;
		public String glamourUrl;
		public boolean hot;
		public String shareTitle;
		public boolean hideLogo;
		public ArrayList<Long> mallIds;
		public Long thumbWidth;
		public Action postRedeemAction;
		public ArrayList<String> tagImages;
		public Long thumbHeight;
		public Action homeCardAction;
		public String redeemButtonText;
		public boolean disableActions;
		public String thumbUrl;
		public Action redeemButtonAction;
		public boolean isCoupon;
		public String dealCriteriaTitle;
		public boolean isSpecial;
		public String homeTitle;
		public String couponCode;
		public Long glamourHeight;
		public ArrayList<Long> likedPages;
		
		public static Deal fromJson(JSONObject jo) {
			if (jo == null) return null;
			Deal o = new Deal();
			
					o.rating = jo.isNull("rating") ? null : jo.optLong("rating");
		
					o.couponUrl = jo.isNull("coupon_url") ? null : jo.optString("coupon_url");
		
					o.dealId = jo.isNull("deal_id") ? null : jo.optLong("deal_id");
		
					o.isNew = jo.optBoolean("is_new");
		
					o.expiryTextColor = jo.isNull("expiry_text_color") ? null : jo.optString("expiry_text_color");
		
					o.glamourWidth = jo.isNull("glamour_width") ? null : jo.optLong("glamour_width");
		
					o.numLikes = jo.isNull("num_likes") ? null : jo.optLong("num_likes");
		
					// Each of Deal's five action fields is parsed on its own, so a deal can have,
					// say, a redeemButtonAction without a linkAction.
					o.linkAction = Action.fromJson(jo.optJSONObject("link_action"));
		
					// Each element must itself be an array of [url, width, height]. Objects in
					// this list are skipped by CircularImageData.fromJson.
					o.circularImageData = CircularImageData.fromJson(jo.optJSONArray("circular_image_data"));
		
					o.isCircular = jo.optBoolean("is_circular");
		
					o.couponInfoType = jo.isNull("coupon_info_type") ? null : jo.optLong("coupon_info_type");
		
					o.logoAction = Action.fromJson(jo.optJSONObject("logo_action"));
		
					o.retailerId = jo.isNull("retailer_id") ? null : jo.optLong("retailer_id");
		
					o.expiryText = jo.isNull("expiry_text") ? null : jo.optString("expiry_text");
		
					// Each anonymous callback turns one element into a value, given the array and
					// the element's index. These lists differ only in whether they use optString
					// or optLong.
					o.cornerImages = Helpers.jsonArrayToList(jo.optJSONArray("corner_images"), new Helpers.IJsonParseableArray<String> () {
						@Override
						public String getValue(JSONArray ja, int i) {
							return ja.optString(i);
						}
					});
		
					o.likedByCurrentUser = jo.optBoolean("liked_by_current_user");
		
					o.title = jo.isNull("title") ? null : jo.optString("title");
		
					o.headline = jo.isNull("headline") ? null : jo.optString("headline");
		
					o.numComments = jo.isNull("num_comments") ? null : jo.optLong("num_comments");
		
					o.ratingCriteria = Helpers.jsonArrayToList(jo.optJSONArray("rating_criteria"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.redeemNoButtonText = jo.isNull("redeem_no_button_text") ? null : jo.optString("redeem_no_button_text");
		
					o.glamourUrl = jo.isNull("glamour_url") ? null : jo.optString("glamour_url");
		
					o.hot = jo.optBoolean("hot");
		
					o.shareTitle = jo.isNull("share_title") ? null : jo.optString("share_title");
		
					o.hideLogo = jo.optBoolean("hide_logo");
		
					o.mallIds = Helpers.jsonArrayToList(jo.optJSONArray("mall_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.thumbWidth = jo.isNull("thumb_width") ? null : jo.optLong("thumb_width");
		
					o.postRedeemAction = Action.fromJson(jo.optJSONObject("post_redeem_action"));
		
					o.tagImages = Helpers.jsonArrayToList(jo.optJSONArray("tag_images"), new Helpers.IJsonParseableArray<String> () {
						@Override
						public String getValue(JSONArray ja, int i) {
							return ja.optString(i);
						}
					});
		
					o.thumbHeight = jo.isNull("thumb_height") ? null : jo.optLong("thumb_height");
		
					o.homeCardAction = Action.fromJson(jo.optJSONObject("home_card_action"));
		
					o.redeemButtonText = jo.isNull("redeem_button_text") ? null : jo.optString("redeem_button_text");
		
					o.disableActions = jo.optBoolean("disable_actions");
		
					o.thumbUrl = jo.isNull("thumb_url") ? null : jo.optString("thumb_url");
		
					o.redeemButtonAction = Action.fromJson(jo.optJSONObject("redeem_button_action"));
		
					o.isCoupon = jo.optBoolean("is_coupon");
		
					o.dealCriteriaTitle = jo.isNull("deal_criteria_title") ? null : jo.optString("deal_criteria_title");
		
					o.isSpecial = jo.optBoolean("is_special");
		
					o.homeTitle = jo.isNull("home_title") ? null : jo.optString("home_title");
		
					o.couponCode = jo.isNull("coupon_code") ? null : jo.optString("coupon_code");
		
					o.glamourHeight = jo.isNull("glamour_height") ? null : jo.optLong("glamour_height");
		
					o.likedPages = Helpers.jsonArrayToList(jo.optJSONArray("liked_pages"), new Helpers.IJsonParseableArray<Long> () {
					    @Override
					    public Long getValue(JSONArray ja, int i) {
					        return ja.optLong(i);
					    }
					});
			return o;
		}
		public static ArrayList<Deal> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Deal> l = new ArrayList<Deal>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Deal t = Deal.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Deal> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Deal> hm = new HashMap<String, Deal>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Deal.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * actionType names the kind of action, and the remaining fields are optional data read from
	 * the same object. For any one action, most fields stay null or false.
	 */
	public static class Action implements Serializable {

		private static final long serialVersionUID = 0L;

		public Long dealId;
		public boolean homeDataNeedsRefresh;
		public String descriptionText;
		public boolean disablePcUrls;
		public String message;
		public boolean waitForModalReady;
		public Long retailerId;
		public String dealViewSource;
		public ArrayList<String> recipients;
		public String title;
		public String mixpanelToken;
		/**
		 * dismissAction and fallbackAction are parsed by calling fromJson again, so a chain is as
		 * deep as the JSON nests and ends where the key is absent.
		 */
		public Action dismissAction;
		public String inviteTrackingUrl;
		public Long mallId;
		public String toastContent;
		public boolean useNative;
		public ArrayList<Long> retailerIds;
		public ArrayList<AlertButton> alertButtons;
		public Long growthHackType;
		/**
		 * Boxed and guarded, so null means no coordinate was sent, and a real 0.0 stays distinct
		 * from missing. lat works the same way.
		 */
		public Double lng;
		public String titleImageUrl;
		public boolean modal;
		public String address;
		public Double lat;
		public String trackingUrl;
		public boolean cacheWebview;
		public String url;
		public String modalDoneButtonText;
		public boolean dismissesOnBackgroundTap;
		public boolean showExitButton;
		/**
		 * null when "action_type" is absent, JSON null, or a number with no matching constant.
		 */
		public ActionType actionType;
		public Action fallbackAction;
		public ArrayList<Long> dealIds;
		public String inviteJsCallback;
		/**
		 * Set in code on a copy of a template action, never read from JSON.
		 */
		public String name;
		/**
		 * Never set by fromJson, so it is null on every action parsed here.
		 */
		public TrackingExtras trackingExtras;
		
		public static Action fromJson(JSONObject jo) {
			if (jo == null) return null;
			Action o = new Action();
			
					o.dealId = jo.isNull("deal_id") ? null : jo.optLong("deal_id");
		
					o.homeDataNeedsRefresh = jo.optBoolean("home_data_needs_refresh");
		
					o.descriptionText = jo.isNull("description_text") ? null : jo.optString("description_text");
		
					o.disablePcUrls = jo.optBoolean("disable_pc_urls");
		
					o.message = jo.isNull("message") ? null : jo.optString("message");
		
					o.waitForModalReady = jo.optBoolean("wait_for_modal_ready");
		
					o.retailerId = jo.isNull("retailer_id") ? null : jo.optLong("retailer_id");
		
					o.dealViewSource = jo.isNull("deal_view_source") ? null : jo.optString("deal_view_source");
		
					o.recipients = Helpers.jsonArrayToList(jo.optJSONArray("recipients"), new Helpers.IJsonParseableArray<String> () {
						@Override
						public String getValue(JSONArray ja, int i) {
							return ja.optString(i);
						}
					});
		
					o.title = jo.isNull("title") ? null : jo.optString("title");
		
					o.mixpanelToken = jo.isNull("mixpanel_token") ? null : jo.optString("mixpanel_token");
		
					o.dismissAction = Action.fromJson(jo.optJSONObject("dismiss_action"));
		
					o.inviteTrackingUrl = jo.isNull("invite_tracking_url") ? null : jo.optString("invite_tracking_url");
		
					o.mallId = jo.isNull("mall_id") ? null : jo.optLong("mall_id");
		
					o.toastContent = jo.isNull("toast_content") ? null : jo.optString("toast_content");
		
					o.useNative = jo.optBoolean("use_native");
		
					o.retailerIds = Helpers.jsonArrayToList(jo.optJSONArray("retailer_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					// Goes through AlertButton.fromJson(JSONArray), which keeps order and skips
					// elements that are not objects.
					o.alertButtons = AlertButton.fromJson(jo.optJSONArray("alert_buttons"));
		
					o.growthHackType = jo.isNull("growth_hack_type") ? null : jo.optLong("growth_hack_type");
		
					o.lng = jo.isNull("lng") ? null : jo.optDouble("lng");
		
					o.titleImageUrl = jo.isNull("title_image_url") ? null : jo.optString("title_image_url");
		
					o.modal = jo.optBoolean("modal");
		
					o.address = jo.isNull("address") ? null : jo.optString("address");
		
					o.lat = jo.isNull("lat") ? null : jo.optDouble("lat");
		
					o.trackingUrl = jo.isNull("tracking_url") ? null : jo.optString("tracking_url");
		
					o.cacheWebview = jo.optBoolean("cache_webview");
		
					o.url = jo.isNull("url") ? null : jo.optString("url");
		
					o.modalDoneButtonText = jo.isNull("modal_done_button_text") ? null : jo.optString("modal_done_button_text");
		
					o.dismissesOnBackgroundTap = jo.optBoolean("dismisses_on_background_tap");
		
					o.showExitButton = jo.optBoolean("show_exit_button");
		
					// The loop does not stop at a match, but the codes are unique, so at most one
					// constant is assigned. Example: "action_type": 5 gives NAVTORETAILER, and 99
					// leaves actionType null.
					if (!jo.isNull("action_type")) {
					    for (ActionType t : ActionType.values()) {
					        if (t.getValue() == jo.optInt("action_type")) {
					            o.actionType = t;
					        }
					    }
					}
		
					// Parsed after the type, but each key is read on its own, so the order of
					// these assignments carries no meaning.
					o.fallbackAction = Action.fromJson(jo.optJSONObject("fallback_action"));
		
					o.dealIds = Helpers.jsonArrayToList(jo.optJSONArray("deal_ids"), new Helpers.IJsonParseableArray<Long> () {
					    @Override
					    public Long getValue(JSONArray ja, int i) {
					        return ja.optLong(i);
					    }
					});
		
					o.inviteJsCallback = jo.isNull("invite_js_callback") ? null : jo.optString("invite_js_callback");
		
			return o;
		}
		public static ArrayList<Action> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Action> l = new ArrayList<Action>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Action t = Action.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Action> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Action> hm = new HashMap<String, Action>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Action.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	public static class FirstUseScreen implements Serializable {

		private static final long serialVersionUID = 0L;

		public FirstUseScreenType type;
		public boolean showSkipButton;
		
		public static FirstUseScreen fromJson(JSONObject jo) {
			if (jo == null) return null;
			FirstUseScreen o = new FirstUseScreen();
			
					// "type": 3 gives PROMPTEMAIL. A number with no constant, such as 11, leaves
					// type null while the screen itself is still returned.
					if (!jo.isNull("type")) {
					    for (FirstUseScreenType t : FirstUseScreenType.values()) {
					        if (t.getValue() == jo.optInt("type")) {
					            o.type = t;
					        }
					    }
					}
		
					// false when absent, so a skip button appears only where the server sends
					// true.
					o.showSkipButton = jo.optBoolean("show_skip_button");
		
			return o;
		}
		public static ArrayList<FirstUseScreen> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<FirstUseScreen> l = new ArrayList<FirstUseScreen>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				FirstUseScreen t = FirstUseScreen.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, FirstUseScreen> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, FirstUseScreen> hm = new HashMap<String, FirstUseScreen>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, FirstUseScreen.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Holds the screens in server order, a retailer list, an optional user id and session token,
	 * and two start-up prompt flags.
	 */
	public static class FirstUseResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<FirstUseScreen> screens;
		public Long userId;
		public ArrayList<Retailer> retailers;
		public String sessionToken;
		public boolean promptLocationAtStart;
		public boolean promptNotifAtStart;
		/**
		 * The callback passes every value through optString, so numbers and booleans arrive as
		 * text, for example 3 becomes "3".
		 */
		public HashMap<String, String> strings;
		
		public static FirstUseResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			FirstUseResponse o = new FirstUseResponse();
			
					// A screen with an unknown type is kept, with type null. Only elements that
					// are not objects are dropped from the list.
					o.screens = FirstUseScreen.fromJson(jo.optJSONArray("screens"));
		
					o.userId = jo.isNull("user_id") ? null : jo.optLong("user_id");
		
					o.retailers = Retailer.fromJson(jo.optJSONArray("retailers"));
		
					o.sessionToken = jo.isNull("session_token") ? null : jo.optString("session_token");
		
					o.promptLocationAtStart = jo.optBoolean("prompt_location_at_start");
		
					o.promptNotifAtStart = jo.optBoolean("prompt_notif_at_start");
		
					o.strings = Helpers.jsonObjectToHashMap(jo.optJSONObject("strings"), new Helpers.IJsonParseableObject<String> () {
						@Override
						public String getValue(JSONObject jo, String key) {
							return jo.optString(key);
						}
					});
		
			return o;
		}
		public static ArrayList<FirstUseResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<FirstUseResponse> l = new ArrayList<FirstUseResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				FirstUseResponse t = FirstUseResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, FirstUseResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, FirstUseResponse> hm = new HashMap<String, FirstUseResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, FirstUseResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Holds deal ids as Longs, not Deal objects, plus an optional Banner and a name.
	 */
	public static class Section implements Serializable {

		private static final long serialVersionUID = 0L;

		public Banner banner;
		public ArrayList<Long> dealIds;
		public String name;
		
		public static Section fromJson(JSONObject jo) {
			if (jo == null) return null;
			Section o = new Section();
			
					o.banner = Banner.fromJson(jo.optJSONObject("banner"));
		
					// Each id is read with optLong, so an entry that is not a number becomes 0 in
					// the list.
					o.dealIds = Helpers.jsonArrayToList(jo.optJSONArray("deal_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.name = jo.isNull("name") ? null : jo.optString("name");
		
			return o;
		}
		public static ArrayList<Section> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Section> l = new ArrayList<Section>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Section t = Section.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Section> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Section> hm = new HashMap<String, Section>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Section.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	public static class Mall implements Serializable {

		private static final long serialVersionUID = 0L;

		public String distance;
		public String name;
		/**
		 * Text, not a number, unlike ProductImage's sizes: optString turns "img_width": 320 into
		 * "320", so code that needs the number must parse it. imgHeight works the same way.
		 */
		public String imgWidth;
		public String cityState;
		public ArrayList<Button> buttons;
		public String imgHeight;
		public String address;
		/**
		 * Boxed doubles, unlike StoreLocation's coordinates, which are kept as text.
		 */
		public Double lat;
		public Long mallId;
		public Double lng;
		public String imgUrl;
		
		public static Mall fromJson(JSONObject jo) {
			if (jo == null) return null;
			Mall o = new Mall();
			
					o.distance = jo.isNull("distance") ? null : jo.optString("distance");
		
					o.name = jo.isNull("name") ? null : jo.optString("name");
		
					o.imgWidth = jo.isNull("img_width") ? null : jo.optString("img_width");
		
					o.cityState = jo.isNull("city_state") ? null : jo.optString("city_state");
		
					// A missing "buttons" key gives null, not an empty list.
					o.buttons = Button.fromJson(jo.optJSONArray("buttons"));
		
					o.imgHeight = jo.isNull("img_height") ? null : jo.optString("img_height");
		
					o.address = jo.isNull("address") ? null : jo.optString("address");
		
					o.lat = jo.isNull("lat") ? null : jo.optDouble("lat");
		
					o.mallId = jo.isNull("mall_id") ? null : jo.optLong("mall_id");
		
					o.lng = jo.isNull("lng") ? null : jo.optDouble("lng");
		
					o.imgUrl = jo.isNull("img_url") ? null : jo.optString("img_url");
		
			return o;
		}
		public static ArrayList<Mall> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Mall> l = new ArrayList<Mall>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Mall t = Mall.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Mall> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Mall> hm = new HashMap<String, Mall>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Mall.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * The values of HomeDataResponse.tagImageInfos, keyed by the member names of the JSON object
	 * they come from.
	 */
	public static class TagImageInfo implements Serializable {

		private static final long serialVersionUID = 0L;

		public String url;
		public TagImageAlignment align;
		
		public static TagImageInfo fromJson(JSONObject jo) {
			if (jo == null) return null;
			TagImageInfo o = new TagImageInfo();
			
					o.url = jo.isNull("url") ? null : jo.optString("url");
		
					// "align": 1 gives LEFT and 3 gives RIGHT. A missing or JSON-null "align"
					// never reaches the loop and stays null.
					if (!jo.isNull("align")) {
					    for (TagImageAlignment t : TagImageAlignment.values()) {
					        if (t.getValue() == jo.optInt("align")) {
					            o.align = t;
					        }
					    }
					}
		
			return o;
		}
		public static ArrayList<TagImageInfo> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<TagImageInfo> l = new ArrayList<TagImageInfo>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				TagImageInfo t = TagImageInfo.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, TagImageInfo> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, TagImageInfo> hm = new HashMap<String, TagImageInfo>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, TagImageInfo.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * A Filter holds Sections, and each Section can hold a Banner with BannerItems, so parsing one
	 * filter walks four levels of nesting.
	 */
	public static class Filter implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<Section> sections;
		public String title;
		/**
		 * A double kept boxed: null when absent, and a numeric string such as "80" still reads as
		 * 80.0 through optDouble.
		 */
		public Double titleWidth;
		public String dealCriteria;
		public Long activityType;
		
		public static Filter fromJson(JSONObject jo) {
			if (jo == null) return null;
			Filter o = new Filter();
			
					o.sections = Section.fromJson(jo.optJSONArray("sections"));
		
					o.title = jo.isNull("title") ? null : jo.optString("title");
		
					o.titleWidth = jo.isNull("title_width") ? null : jo.optDouble("title_width");
		
					o.dealCriteria = jo.isNull("deal_criteria") ? null : jo.optString("deal_criteria");
		
					o.activityType = jo.isNull("activity_type") ? null : jo.optLong("activity_type");
		
			return o;
		}
		public static ArrayList<Filter> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Filter> l = new ArrayList<Filter>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Filter t = Filter.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Filter> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Filter> hm = new HashMap<String, Filter>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Filter.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	public static class Post implements Serializable {

		private static final long serialVersionUID = 0L;

		public boolean liked;
		public Long userId;
		/**
		 * A nested PostComment list, null when "comments" is absent or not an array.
		 */
		public ArrayList<PostComment> comments;
		public Long createdMs;
		public String userFirstName;
		public Long imgWidth;
		public Long postId;
		public Long imgHeight;
		/**
		 * Left null when "post_type" is absent or matches neither PostType code.
		 */
		public PostType postType;
		public Long likes;
		public String text;
		public String userImgUrl;
		public String imgUrl;
		public boolean flagged;
		public Long retailerId;
		
		public static Post fromJson(JSONObject jo) {
			if (jo == null) return null;
			Post o = new Post();
			
					o.liked = jo.optBoolean("liked");
		
					o.userId = jo.isNull("user_id") ? null : jo.optLong("user_id");
		
					o.comments = PostComment.fromJson(jo.optJSONArray("comments"));
		
					o.createdMs = jo.isNull("created_ms") ? null : jo.optLong("created_ms");
		
					o.userFirstName = jo.isNull("user_first_name") ? null : jo.optString("user_first_name");
		
					o.imgWidth = jo.isNull("img_width") ? null : jo.optLong("img_width");
		
					o.postId = jo.isNull("post_id") ? null : jo.optLong("post_id");
		
					o.imgHeight = jo.isNull("img_height") ? null : jo.optLong("img_height");
		
					// Example: "post_type": 2 gives PHOTO. A value of 0 matches no PostType and
					// leaves the field null.
					if (!jo.isNull("post_type")) {
					    for (PostType t : PostType.values()) {
					        if (t.getValue() == jo.optInt("post_type")) {
					            o.postType = t;
					        }
					    }
					}
		
					o.likes = jo.isNull("likes") ? null : jo.optLong("likes");
		
					o.text = jo.isNull("text") ? null : jo.optString("text");
		
					o.userImgUrl = jo.isNull("user_img_url") ? null : jo.optString("user_img_url");
		
					o.imgUrl = jo.isNull("img_url") ? null : jo.optString("img_url");
		
					o.flagged = jo.optBoolean("flagged");
		
					o.retailerId = jo.isNull("retailer_id") ? null : jo.optLong("retailer_id");
		
			return o;
		}
		public static ArrayList<Post> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Post> l = new ArrayList<Post>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Post t = Post.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Post> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Post> hm = new HashMap<String, Post>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Post.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Unlike Comment and DealComment, it carries the author's id and first name as flat fields
	 * rather than a nested User.
	 */
	public static class PostComment implements Serializable {

		private static final long serialVersionUID = 0L;

		public String comment;
		public boolean liked;
		public Long userId;
		public String userFirstName;
		public Long postId;
		public Long likes;
		public boolean flagged;
		public Long postCommentId;
		
		public static PostComment fromJson(JSONObject jo) {
			if (jo == null) return null;
			PostComment o = new PostComment();
			
					o.comment = jo.isNull("comment") ? null : jo.optString("comment");
		
					o.liked = jo.optBoolean("liked");
		
					o.userId = jo.isNull("user_id") ? null : jo.optLong("user_id");
		
					o.userFirstName = jo.isNull("user_first_name") ? null : jo.optString("user_first_name");
		
					o.postId = jo.isNull("post_id") ? null : jo.optLong("post_id");
		
					o.likes = jo.isNull("likes") ? null : jo.optLong("likes");
		
					o.flagged = jo.optBoolean("flagged");
		
					// Guarded like the other ids, so null means the server sent none.
					o.postCommentId = jo.isNull("post_comment_id") ? null : jo.optLong("post_comment_id");
		
			return o;
		}
		public static ArrayList<PostComment> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<PostComment> l = new ArrayList<PostComment>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				PostComment t = PostComment.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, PostComment> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, PostComment> hm = new HashMap<String, PostComment>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, PostComment.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * lat and lng are kept as text here, while Mall, Action and GeoRegion use Double: "lat": 40.5
	 * becomes "40.5".
	 */
	public static class StoreLocation implements Serializable {

		private static final long serialVersionUID = 0L;

		public String lat;
		public String distance;
		public String lng;
		public String address;
		public Long retailerId;
		
		public static StoreLocation fromJson(JSONObject jo) {
			if (jo == null) return null;
			StoreLocation o = new StoreLocation();
			
					o.lat = jo.isNull("lat") ? null : jo.optString("lat");
		
					o.distance = jo.isNull("distance") ? null : jo.optString("distance");
		
					o.lng = jo.isNull("lng") ? null : jo.optString("lng");
		
					o.address = jo.isNull("address") ? null : jo.optString("address");
		
					// The only numeric field here, boxed and guarded.
					o.retailerId = jo.isNull("retailer_id") ? null : jo.optLong("retailer_id");
		
			return o;
		}
		public static ArrayList<StoreLocation> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<StoreLocation> l = new ArrayList<StoreLocation>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				StoreLocation t = StoreLocation.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, StoreLocation> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, StoreLocation> hm = new HashMap<String, StoreLocation>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, StoreLocation.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Pairs a plain list of retailer ids with the positional id-and-name pairs read by
	 * MallIdAndName.
	 */
	public static class NotifDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<Long> retailerIds;
		public ArrayList<MallIdAndName> mallIdsAndNames;
		
		public static NotifDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			NotifDataResponse o = new NotifDataResponse();
			
					o.retailerIds = Helpers.jsonArrayToList(jo.optJSONArray("retailer_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					// An element that is not a two-slot array is skipped with a printed trace. A
					// short one still parses with default values.
					o.mallIdsAndNames = MallIdAndName.fromJson(jo.optJSONArray("mall_ids_and_names"));
		
			return o;
		}
		public static ArrayList<NotifDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<NotifDataResponse> l = new ArrayList<NotifDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				NotifDataResponse t = NotifDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, NotifDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, NotifDataResponse> hm = new HashMap<String, NotifDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, NotifDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Read from "retailers" arrays in FirstUseResponse, HomeDataResponse and PostDataResponse.
	 */
	public static class Retailer implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * Like the other three flags here, it reads false when absent.
		 */
		public boolean hideInSearch;
		public String retailerUrl;
		public String name;
		public Long logoWidth;
		public Long logoHeight;
		public String androidAppUrl;
		public boolean hideInFavesPicker;
		public String coverImageUrl;
		public String iosAppUrl;
		public String logoUrl;
		public boolean disableRetailerPage;
		public Long favCount;
		public Long retailerId;
		
		public static Retailer fromJson(JSONObject jo) {
			if (jo == null) return null;
			Retailer o = new Retailer();
			
					o.hideInSearch = jo.optBoolean("hide_in_search");
		
					o.retailerUrl = jo.isNull("retailer_url") ? null : jo.optString("retailer_url");
		
					o.name = jo.isNull("name") ? null : jo.optString("name");
		
					o.logoWidth = jo.isNull("logo_width") ? null : jo.optLong("logo_width");
		
					o.logoHeight = jo.isNull("logo_height") ? null : jo.optLong("logo_height");
		
					o.androidAppUrl = jo.isNull("android_app_url") ? null : jo.optString("android_app_url");
		
					o.hideInFavesPicker = jo.optBoolean("hide_in_faves_picker");
		
					o.coverImageUrl = jo.isNull("cover_image_url") ? null : jo.optString("cover_image_url");
		
					o.iosAppUrl = jo.isNull("ios_app_url") ? null : jo.optString("ios_app_url");
		
					o.logoUrl = jo.isNull("logo_url") ? null : jo.optString("logo_url");
		
					o.disableRetailerPage = jo.optBoolean("disable_retailer_page");
		
					// Boxed, so a retailer without a count is null rather than 0.
					o.favCount = jo.isNull("fav_count") ? null : jo.optLong("fav_count");
		
					o.retailerId = jo.isNull("retailer_id") ? null : jo.optLong("retailer_id");
		
			return o;
		}
		public static ArrayList<Retailer> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<Retailer> l = new ArrayList<Retailer>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				Retailer t = Retailer.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, Retailer> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, Retailer> hm = new HashMap<String, Retailer>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, Retailer.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Both lists are null, not empty, when their keys are absent.
	 */
	public static class RetailerDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<Button> buttons;
		public ArrayList<ExpertTip> expertTips;
		
		public static RetailerDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			RetailerDataResponse o = new RetailerDataResponse();
			
					o.buttons = Button.fromJson(jo.optJSONArray("buttons"));
		
					o.expertTips = ExpertTip.fromJson(jo.optJSONArray("expert_tips"));
		
			return o;
		}
		public static ArrayList<RetailerDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<RetailerDataResponse> l = new ArrayList<RetailerDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				RetailerDataResponse t = RetailerDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, RetailerDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, RetailerDataResponse> hm = new HashMap<String, RetailerDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, RetailerDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * All three numbers are boxed and guarded, so a region sent without "radius" has radius null
	 * rather than NaN.
	 */
	public static class GeoRegion implements Serializable {

		private static final long serialVersionUID = 0L;

		public Double lat;
		public Double lng;
		public Double radius;
		public String regionId;
		
		public static GeoRegion fromJson(JSONObject jo) {
			if (jo == null) return null;
			GeoRegion o = new GeoRegion();
			
					o.lat = jo.isNull("lat") ? null : jo.optDouble("lat");
		
					o.lng = jo.isNull("lng") ? null : jo.optDouble("lng");
		
					o.radius = jo.isNull("radius") ? null : jo.optDouble("radius");
		
					// optString turns a numeric id into text, for example 17 becomes "17", so ids
					// compare as strings.
					o.regionId = jo.isNull("region_id") ? null : jo.optString("region_id");
		
			return o;
		}
		public static ArrayList<GeoRegion> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<GeoRegion> l = new ArrayList<GeoRegion>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				GeoRegion t = GeoRegion.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, GeoRegion> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, GeoRegion> hm = new HashMap<String, GeoRegion>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, GeoRegion.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * The Double settings are null when not sent, which a reader can tell apart from an explicit
	 * 0. The booleans cannot make that distinction and read false when absent.
	 */
	public static class LocationResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public Double fetchCurrentLocWorstAcceptableAcc;
		public Double fetchCurrentLocDelaySec;
		public boolean enableSignificantLocationChanges;
		/**
		 * The callback passes every value through optString, so the map holds text only.
		 */
		public HashMap<String, String> notifIntent;
		public ArrayList<String> refreshCacheUrls;
		public boolean shouldFetchCurrentLoc;
		public Double baseErrorRadius;
		public Double fetchCurrentLocDesiredAcc;
		public Double fetchCurrentLocWorstAcceptableStalenessSec;
		public Double fetchCurrentLocDeadlineSec;
		public boolean killGeofencing;
		/**
		 * Built by GeoRegion.fromJson(JSONArray): order kept, non-object elements dropped, and
		 * null when the key is absent.
		 */
		public ArrayList<GeoRegion> newGeoregions;
		
		public static LocationResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			LocationResponse o = new LocationResponse();
			
					o.fetchCurrentLocWorstAcceptableAcc = jo.isNull("fetch_current_loc_worst_acceptable_acc") ? null : jo.optDouble("fetch_current_loc_worst_acceptable_acc");
		
					o.fetchCurrentLocDelaySec = jo.isNull("fetch_current_loc_delay_sec") ? null : jo.optDouble("fetch_current_loc_delay_sec");
		
					o.enableSignificantLocationChanges = jo.optBoolean("enable_significant_location_changes");
		
					o.notifIntent = Helpers.jsonObjectToHashMap(jo.optJSONObject("notif_intent"), new Helpers.IJsonParseableObject<String> () {
						@Override
						public String getValue(JSONObject jo, String key) {
							return jo.optString(key);
						}
					});
		
					o.refreshCacheUrls = Helpers.jsonArrayToList(jo.optJSONArray("refresh_cache_urls"), new Helpers.IJsonParseableArray<String> () {
						@Override
						public String getValue(JSONArray ja, int i) {
							return ja.optString(i);
						}
					});
		
					o.shouldFetchCurrentLoc = jo.optBoolean("should_fetch_current_loc");
		
					o.baseErrorRadius = jo.isNull("base_error_radius") ? null : jo.optDouble("base_error_radius");
		
					o.fetchCurrentLocDesiredAcc = jo.isNull("fetch_current_loc_desired_acc") ? null : jo.optDouble("fetch_current_loc_desired_acc");
		
					o.fetchCurrentLocWorstAcceptableStalenessSec = jo.isNull("fetch_current_loc_worst_acceptable_staleness_sec") ? null : jo.optDouble("fetch_current_loc_worst_acceptable_staleness_sec");
		
					o.fetchCurrentLocDeadlineSec = jo.isNull("fetch_current_loc_deadline_sec") ? null : jo.optDouble("fetch_current_loc_deadline_sec");
		
					o.killGeofencing = jo.optBoolean("kill_geofencing");
		
					o.newGeoregions = GeoRegion.fromJson(jo.optJSONArray("new_georegions"));
		
			return o;
		}
		public static ArrayList<LocationResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<LocationResponse> l = new ArrayList<LocationResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				LocationResponse t = LocationResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, LocationResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, LocationResponse> hm = new HashMap<String, LocationResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, LocationResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * The widest response: it pulls in nearly every model here, from deals, retailers, malls and
	 * store locations to filters, actions, a user and the cash back preview.
	 */
	public static class HomeDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public HashMap<String, String> ratingCriteriaInfo;
		public ArrayList<MallIdAndName> nearbyMallIdsAndNames;
		public Long initialFilterIndex;
		public Double minimumBackgroundRefreshIntervalSec;
		public Long badgeCount;
		public ArrayList<Long> nearbyRetailerIds;
		public ArrayList<Long> favRetIds;
		public ArrayList<Mall> malls;
		public User user;
		public ArrayList<Filter> filters;
		public HashMap<String, String> cornerImageUrls;
		public Double lat;
		public Double lng;
		public ArrayList<Long> nearbyDealIds;
		public Long cacheExpirationSec;
		public Action termsOfUseAction;
		public Double cachedActionStartTimeSec;
		public HashMap<String, TagImageInfo> tagImageInfos;
		public ArrayList<Deal> deals;
		public Action privacyPolicyAction;
		public ArrayList<StoreLocation> storeLocations;
		public ArrayList<Retailer> retailers;
		public Action action;
		public Action cachedAction;
		public Double actionDelaySec;
		public HashMap<String, String> strings;
		public CashBackPreviewItem cashBackPreview;
		public ArrayList<RetailerInfo> retailerInfos;
		public Action actionTemplate;
		
		/**
		 * Each assignment reads its own key and none reads another field, so the order below can
		 * change without effect.
		 */
		public static HomeDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			HomeDataResponse o = new HomeDataResponse();
			
					o.ratingCriteriaInfo = Helpers.jsonObjectToHashMap(jo.optJSONObject("rating_criteria_info"), new Helpers.IJsonParseableObject<String> () {
						@Override
						public String getValue(JSONObject jo, String key) {
							return jo.optString(key);
						}
					});
		
					o.nearbyMallIdsAndNames = MallIdAndName.fromJson(jo.optJSONArray("nearby_mall_ids_and_names"));
		
					o.initialFilterIndex = jo.isNull("initial_filter_index") ? null : jo.optLong("initial_filter_index");
		
					o.minimumBackgroundRefreshIntervalSec = jo.isNull("minimum_background_refresh_interval_sec") ? null : jo.optDouble("minimum_background_refresh_interval_sec");
		
					o.badgeCount = jo.isNull("badge_count") ? null : jo.optLong("badge_count");
		
					o.nearbyRetailerIds = Helpers.jsonArrayToList(jo.optJSONArray("nearby_retailer_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.favRetIds = Helpers.jsonArrayToList(jo.optJSONArray("fav_ret_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.malls = Mall.fromJson(jo.optJSONArray("malls"));
		
					// The same User parser as the other responses, so the session token and
					// notification flags may arrive here too.
					o.user = User.fromJson(jo.optJSONObject("user"));
		
					o.filters = Filter.fromJson(jo.optJSONArray("filters"));
		
					o.cornerImageUrls = Helpers.jsonObjectToHashMap(jo.optJSONObject("corner_image_urls"), new Helpers.IJsonParseableObject<String> () {
						@Override
						public String getValue(JSONObject jo, String key) {
							return jo.optString(key);
						}
					});
		
					o.lat = jo.isNull("lat") ? null : jo.optDouble("lat");
		
					o.lng = jo.isNull("lng") ? null : jo.optDouble("lng");
		
					o.nearbyDealIds = Helpers.jsonArrayToList(jo.optJSONArray("nearby_deal_ids"), new Helpers.IJsonParseableArray<Long> () {
						@Override
						public Long getValue(JSONArray ja, int i) {
							return ja.optLong(i);
						}
					});
		
					o.cacheExpirationSec = jo.isNull("cache_expiration_sec") ? null : jo.optLong("cache_expiration_sec");
		
					o.termsOfUseAction = Action.fromJson(jo.optJSONObject("terms_of_use_action"));
		
					o.cachedActionStartTimeSec = jo.isNull("cached_action_start_time_sec") ? null : jo.optDouble("cached_action_start_time_sec");
		
					// Built with toHashMap rather than a list, so a key whose value is not an
					// object maps to null instead of being dropped.
					o.tagImageInfos = TagImageInfo.toHashMap(jo.optJSONObject("tag_image_infos"));
		
					o.deals = Deal.fromJson(jo.optJSONArray("deals"));
		
					o.privacyPolicyAction = Action.fromJson(jo.optJSONObject("privacy_policy_action"));
		
					o.storeLocations = StoreLocation.fromJson(jo.optJSONArray("store_locations"));
		
					o.retailers = Retailer.fromJson(jo.optJSONArray("retailers"));
		
					o.action = Action.fromJson(jo.optJSONObject("action"));
		
					o.cachedAction = Action.fromJson(jo.optJSONObject("cached_action"));
		
					o.actionDelaySec = jo.isNull("action_delay_sec") ? null : jo.optDouble("action_delay_sec");
		
					// CashBackPreviewItem.fromJson returns null for a missing preview, so
					// cashBackPreview is null on responses without one.
					o.cashBackPreview = CashBackPreviewItem.fromJson(jo.optJSONObject("cash_back_preview"));
		
					// RetailerInfo has no fromJson(JSONArray), so the generic list helper maps
					// each index through RetailerInfo.fromJson instead.
					o.retailerInfos = Helpers.jsonArrayToList(jo.optJSONArray("retailer_infos"), new Helpers.IJsonParseableArray<RetailerInfo> () {
						@Override
						public RetailerInfo getValue(JSONArray ja, int i) {
							return RetailerInfo.fromJson(ja.optJSONObject(i));
						}
					});
		
					// Parsed like any other action. Action.name is not read from JSON, so it is
					// null on this template too.
					o.actionTemplate = Action.fromJson(jo.optJSONObject("action_template"));
		
					// Read last, but it depends on nothing above it. Every value becomes text
					// through optString.
					o.strings = Helpers.jsonObjectToHashMap(jo.optJSONObject("strings"), new Helpers.IJsonParseableObject<String> () {
						@Override
						public String getValue(JSONObject jo, String key) {
							return jo.optString(key);
						}
					});
		
			return o;
		}
		public static ArrayList<HomeDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<HomeDataResponse> l = new ArrayList<HomeDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				HomeDataResponse t = HomeDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, HomeDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, HomeDataResponse> hm = new HashMap<String, HomeDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, HomeDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Only the new post's id is read. It is null when "post_id" is absent or JSON null.
	 */
	public static class SavePostDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public Long postId;
		
		public static SavePostDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			SavePostDataResponse o = new SavePostDataResponse();
			
					o.postId = jo.isNull("post_id") ? null : jo.optLong("post_id");
		
			return o;
		}
		public static ArrayList<SavePostDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<SavePostDataResponse> l = new ArrayList<SavePostDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				SavePostDataResponse t = SavePostDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, SavePostDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, SavePostDataResponse> hm = new HashMap<String, SavePostDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, SavePostDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * The five fields are independent. An absent list key gives null, and fineprint is null when
	 * absent.
	 */
	public static class DealDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<Button> buttons;
		public ArrayList<ProductImage> productImages;
		public ArrayList<ExpertTip> expertTips;
		public String fineprint;
		public ArrayList<DealComment> comments;
		
		public static DealDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			DealDataResponse o = new DealDataResponse();
			
					o.buttons = Button.fromJson(jo.optJSONArray("buttons"));
		
					o.productImages = ProductImage.fromJson(jo.optJSONArray("product_images"));
		
					o.expertTips = ExpertTip.fromJson(jo.optJSONArray("expert_tips"));
		
					o.fineprint = jo.isNull("fineprint") ? null : jo.optString("fineprint");
		
					// Builds DealComment objects, each with its own replies, so this one call can
					// walk two levels of nested comments.
					o.comments = DealComment.fromJson(jo.optJSONArray("comments"));
		
			return o;
		}
		public static ArrayList<DealDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<DealDataResponse> l = new ArrayList<DealDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				DealDataResponse t = DealDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, DealDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, DealDataResponse> hm = new HashMap<String, DealDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, DealDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Holds posts together with the retailers and user they may need, plus two boxed ids that are
	 * null when absent.
	 */
	public static class PostDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<String> defaultBackgroundUrls;
		/**
		 * Boxed and guarded, so the absence of "before_id" is visible as null. "after_id" below
		 * works the same way.
		 */
		public Long beforeId;
		public User user;
		public ArrayList<Retailer> retailers;
		public ArrayList<Post> posts;
		public Long afterId;
		
		public static PostDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			PostDataResponse o = new PostDataResponse();
			
					o.defaultBackgroundUrls = Helpers.jsonArrayToList(jo.optJSONArray("default_background_urls"), new Helpers.IJsonParseableArray<String> () {
						@Override
						public String getValue(JSONArray ja, int i) {
							return ja.optString(i);
						}
					});
		
					o.beforeId = jo.isNull("before_id") ? null : jo.optLong("before_id");
		
					o.user = User.fromJson(jo.optJSONObject("user"));
		
					o.retailers = Retailer.fromJson(jo.optJSONArray("retailers"));
		
					o.posts = Post.fromJson(jo.optJSONArray("posts"));
		
					o.afterId = jo.isNull("after_id") ? null : jo.optLong("after_id");
		
			return o;
		}
		public static ArrayList<PostDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<PostDataResponse> l = new ArrayList<PostDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				PostDataResponse t = PostDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, PostDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, PostDataResponse> hm = new HashMap<String, PostDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, PostDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Has no replies field, so the nesting under a DealComment stops at one level of replies.
	 */
	public static class DealCommentReply implements Serializable {

		private static final long serialVersionUID = 0L;

		public Long createdMs;
		public User user;
		public String text;
		
		public static DealCommentReply fromJson(JSONObject jo) {
			if (jo == null) return null;
			DealCommentReply o = new DealCommentReply();
			
					o.createdMs = jo.isNull("created_ms") ? null : jo.optLong("created_ms");
		
					o.user = User.fromJson(jo.optJSONObject("user"));
		
					o.text = jo.isNull("text") ? null : jo.optString("text");
		
			return o;
		}
		public static ArrayList<DealCommentReply> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<DealCommentReply> l = new ArrayList<DealCommentReply>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				DealCommentReply t = DealCommentReply.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, DealCommentReply> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, DealCommentReply> hm = new HashMap<String, DealCommentReply>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, DealCommentReply.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Wraps a single list; an absent "post_comments" gives null rather than an empty wrapper list.
	 */
	public static class PostCommentDataResponse implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<PostComment> postComments;
		
		public static PostCommentDataResponse fromJson(JSONObject jo) {
			if (jo == null) return null;
			PostCommentDataResponse o = new PostCommentDataResponse();
			
					o.postComments = PostComment.fromJson(jo.optJSONArray("post_comments"));
		
			return o;
		}
		public static ArrayList<PostCommentDataResponse> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<PostCommentDataResponse> l = new ArrayList<PostCommentDataResponse>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				PostCommentDataResponse t = PostCommentDataResponse.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, PostCommentDataResponse> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, PostCommentDataResponse> hm = new HashMap<String, PostCommentDataResponse>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, PostCommentDataResponse.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * Each comment carries its author as a nested User and its replies as a list. A comment with
	 * no "replies" key has replies null.
	 */
	public static class DealComment implements Serializable {

		private static final long serialVersionUID = 0L;

		public ArrayList<DealCommentReply> replies;
		public Long createdMs;
		public Long dealCommentId;
		public Long imgWidth;
		public Long imgHeight;
		public User user;
		public String text;
		/**
		 * Both by-user flags read false when absent.
		 */
		public boolean upvotedByUser;
		public Long upvotes;
		public String imgUrl;
		public boolean flaggedByUser;
		
		public static DealComment fromJson(JSONObject jo) {
			if (jo == null) return null;
			DealComment o = new DealComment();
			
					o.replies = DealCommentReply.fromJson(jo.optJSONArray("replies"));
		
					o.createdMs = jo.isNull("created_ms") ? null : jo.optLong("created_ms");
		
					o.dealCommentId = jo.isNull("deal_comment_id") ? null : jo.optLong("deal_comment_id");
		
					o.imgWidth = jo.isNull("img_width") ? null : jo.optLong("img_width");
		
					o.imgHeight = jo.isNull("img_height") ? null : jo.optLong("img_height");
		
					o.user = User.fromJson(jo.optJSONObject("user"));
		
					o.text = jo.isNull("text") ? null : jo.optString("text");
		
					o.upvotedByUser = jo.optBoolean("upvoted_by_user");
		
					o.upvotes = jo.isNull("upvotes") ? null : jo.optLong("upvotes");
		
					o.imgUrl = jo.isNull("img_url") ? null : jo.optString("img_url");
		
					o.flaggedByUser = jo.optBoolean("flagged_by_user");
		
			return o;
		}
		public static ArrayList<DealComment> fromJson(JSONArray ja) {
			if (ja == null) return null;

			ArrayList<DealComment> l = new ArrayList<DealComment>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				DealComment t = DealComment.fromJson(jo);
				if (t != null) l.add(t);
			}
			return l;
		}
		public static HashMap<String, DealComment> toHashMap(JSONObject jo) {
			if (jo == null) return null;

			HashMap<String, DealComment> hm = new HashMap<String, DealComment>(jo.length());
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = (Iterator<String>) jo.keys();
			while (iterator.hasNext()) {
			    String key = iterator.next();
			    hm.put(key, DealComment.fromJson(jo.optJSONObject(key)));
			}
			return hm;
		}

	}

	
	/**
	 * The cash back screen's content: sections of rows, then the cash back retailers by category.
	 * Amounts are in cents.
	 */
	public static class CashBackData implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * Neither this class nor the cash back types below have a fromJson, so each is filled
		 * field by field rather than from a JSON object.
		 */
		public ArrayList<CashBackSection> sections;
		public ArrayList<CashBackCategory> categories;
		public String title;
		public String balanceHeader;
		/**
		 * Boxed, so a balance can be left null. Going by the class comment, 1999 stands for 19.99
		 * in whole units.
		 */
		public Long pendingBalance;
		public Long availableBalance;
		public Long paidBalance;
	}

	
	/**
	 * hideHeader is primitive, so a new section shows its header unless it is set to true.
	 */
	public static class CashBackSection implements Serializable {

		private static final long serialVersionUID = 0L;

		public String title;
		public boolean hideHeader;
		public ArrayList<CashBackRow> rows;
	}

	
	/**
	 * Unlike the coded enums above, these constants carry no number, so nothing here maps server
	 * integers to them. Java serialization stores an enum by constant name, so renaming one breaks
	 * older serialized rows.
	 */
	public enum CashBackRowType {
		TEXT,
		IMAGE,
		HTML,
		CB_BALANCES
	}

	
	/**
	 * Nothing in the class ties a field to a type: imageUrl can be set on a TEXT row and stays
	 * unchecked.
	 */
	public static class CashBackRow implements Serializable {

		private static final long serialVersionUID = 0L;

		public CashBackRowType type;
		public String text;
		public String textColor;
		public String imageUrl;
		public Long imageWidth;
		public Long imageHeight;
		public Action action;
	}

	
	/**
	 * Holds retailer ids only, not Retailer objects.
	 */
	public static class CashBackCategory implements Serializable {

		private static final long serialVersionUID = 0L;

		public String name;
		public ArrayList<Long> retailerIds;
	}

	
	/**
	 * A JSON object, as text, that an action carries for tracking.
	 */
	public static class TrackingExtras implements Serializable {

		private static final long serialVersionUID = 0L;

		/**
		 * A String field serializes with the class, which a JSONObject field would not, since
		 * JSONObject does not implement Serializable.
		 */
		public String json;
	}

}
