/*
 * Keeps the server's home data in one process-wide object and answers lookups over it. The static
 * initializers take a PostDataResponse or HomeDataResponse, replace the stored fields and rebuild
 * the id-keyed maps. getDeal, getRetailerById and getMallWithId read those maps, while the
 * retailer, mall, favorite and criteria queries scan the deals list. Like changes edit the cached
 * Deal objects in place, send a request through HttpClient, then broadcast the new liked-deal
 * count over LocalBroadcastManager. clearSharedResponse sets the instance to null, so getInstance
 * returns null until an initializer runs again.
 */
package com.pelmemex.shopalerts.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedData {
    /**
     * Action string of the intent sent by broadcastLikedDealCountChange, which receivers register
     * for.
     */
    public static final String SharedDataLikedDealCountChangedNotification = "SharedDataLikedDealCountChangedNotification";
    /**
     * Intent extra key whose value is the int from dealCountLikedByCurrentUser at the moment of
     * sending.
     */
    public static final String EXTRA_NEW_LIKED_DEAL_COUNT = "new_liked_deal_count";

    private static final String TAG = "SharedData";

	// this is a singleton
	private static SharedData instance = new SharedData();
    /**
     * Rebuilt by both initializers, while dealsById and mallsById are rebuilt only from home data,
     * so after a post-data-only start getDeal and getMallWithId return null.
     */
    private HashMap<Long, SAPI.Retailer> retailersById;
    private HashMap<Long, SAPI.Deal> dealsById;
    private HashMap<Long, SAPI.Mall> mallsById;

    public SAPI.User user = new SAPI.User();
    public List<SAPI.Deal> deals;
    public List<SAPI.Retailer> retailers;
    public List<SAPI.Mall> malls;
    public HashMap<String, SAPI.TagImageInfo> tagImageInfos;
    public HashMap<String, String> ratingCriteriaInfo;
    public List<String> defaultBackgroundUrls;
    private List<Long> previousFavoriteRetailerIds;
    private String favoriteSource;
    public List<Long> favoriteRetailerIds;
    private List<Long> nearbyRetailerIds;
    private List<SAPI.MallIdAndName> nearbyMallIdsAndNames;
    public SAPI.Action action;
    public Double actionDelaySeconds;
    public HashMap<String, String> strings;
    public SAPI.Action privacyPolicyAction;
    public SAPI.Action termsOfUseAction;
    public SAPI.CashBackPreviewItem cashBackPreview;
    public List<SAPI.RetailerInfo> retailerInfos;
    public SAPI.Action actionTemplate;

	public List<SAPI.Filter> filters;
    /**
     * Starts true, and only the setter below changes it.
     */
    private boolean needsRefresh = true;

    public static SharedData getInstance() {
        return instance;
    }

    /**
     * Replaces only retailers, user, defaultBackgroundUrls and retailersById, so deals, malls,
     * filters and the other fields keep whatever they held before; a null response leaves
     * everything untouched.
     */
    public static void initializeFromPostDataResponse(SAPI.PostDataResponse postDataResponse) {

        if (postDataResponse == null) {
            return;
        }

        // Recreates the singleton after clearSharedResponse has nulled it.
        if (instance == null) {
            instance = new SharedData();
        }

        instance.retailers = postDataResponse.retailers;
        instance.user = postDataResponse.user;
        instance.defaultBackgroundUrls = postDataResponse.defaultBackgroundUrls;
        // Create up the retailz by id map
        instance.retailersById = new HashMap<Long, SAPI.Retailer>();
        // The retailers list is iterated directly, so the response must carry a non-null list;
        // with a repeated retailerId the later retailer wins in the map while the list keeps both.
        for (SAPI.Retailer retailer : instance.retailers) {
            instance.retailersById.put(retailer.retailerId, retailer);
        }
    }

	/**
	 * Overwrites every field it reads from the response, including setting absent ones to null,
	 * but leaves defaultBackgroundUrls, the previous-favorite fields and needsRefresh as they
	 * were.
	 */
	public static void initializeFromHomeDataResponse(SAPI.HomeDataResponse homeDataResponse) {

		if (homeDataResponse == null) {
			return;
		}

		if (instance == null) {
			instance = new SharedData();
		}

        instance.retailers = homeDataResponse.retailers;
        instance.malls = homeDataResponse.malls;
        instance.user = homeDataResponse.user;
		instance.deals = homeDataResponse.deals;
		instance.tagImageInfos = homeDataResponse.tagImageInfos;
        instance.ratingCriteriaInfo = homeDataResponse.ratingCriteriaInfo;
        instance.favoriteRetailerIds = homeDataResponse.favRetIds;
        instance.nearbyRetailerIds = homeDataResponse.nearbyRetailerIds;
        instance.nearbyMallIdsAndNames = homeDataResponse.nearbyMallIdsAndNames;
		instance.filters = homeDataResponse.filters;
        instance.action = homeDataResponse.action;
        instance.actionDelaySeconds = homeDataResponse.actionDelaySec;
        instance.strings = homeDataResponse.strings;
        instance.privacyPolicyAction = homeDataResponse.privacyPolicyAction;
        instance.termsOfUseAction = homeDataResponse.termsOfUseAction;
        instance.cashBackPreview = homeDataResponse.cashBackPreview;
        instance.retailerInfos = homeDataResponse.retailerInfos;
        instance.actionTemplate = homeDataResponse.actionTemplate;

        // now we can create up the retailz by id and dealz by id maps
        instance.retailersById = new HashMap<Long, SAPI.Retailer>();
        // The retailers, deals and malls lists are all iterated directly, so each must be non-null
        // in the response; as above, a repeated id keeps only the last object in its map.
        for(SAPI.Retailer retailer : instance.retailers) {
            instance.retailersById.put(retailer.retailerId, retailer);
        }
        instance.dealsById = new HashMap<Long, SAPI.Deal>();
        for(SAPI.Deal deal : instance.deals) {
            instance.dealsById.put(deal.dealId, deal);
        }
        instance.mallsById = new HashMap<Long, SAPI.Mall>();
        for(SAPI.Mall mall : instance.malls) {
            instance.mallsById.put(mall.mallId, mall);
        }

	}

    public static void clearSharedResponse() {
        // Callers that already hold the old instance keep reading its data; only later getInstance
        // calls see the null.
        instance = null;
    }

    // If the data needs to be refreshed
    public void setNeedsRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Scans the whole deals list on each call rather than keeping a running count.
     */
    public int dealCountLikedByCurrentUser() {
        List<SAPI.Deal> dealsLiked = getDealsLikedByCurrentUser();
        return dealsLiked != null ? dealsLiked.size() : 0;
    }

    // A deal can have a single like if it is not a circular
    // If circular, then a deal can have multiple like if user liked multiple pages of the circular
    public static boolean dealLikedByCurrentUser(SAPI.Deal deal) {
        // A non-special deal counts through its own flag, while any deal with at least one liked
        // page counts regardless of the flag; for example a special deal with likedByCurrentUser
        // true and no pages does not count, but one with likedPages [3] does.
        return (!deal.isSpecial && deal.likedByCurrentUser) || (deal.likedPages != null && deal.likedPages.size() > 0);
    }

    /**
     * Does nothing when the id is not in dealsById, so no request and no broadcast are sent for
     * unknown deals.
     */
    public void setDealLikeStatus(Long dealId, boolean likeStatus) {
        SAPI.Deal deal = getDeal(dealId);

        if (deal != null) {
            deal.likedByCurrentUser = likeStatus;
            // A missing count is treated as zero before adjusting.
            if (deal.numLikes == null) {
                deal.numLikes = 0L;
            }
            if (deal.likedByCurrentUser) {
                deal.numLikes++;
            }
            else {
                // The subtraction is done in long and floored at zero, so unliking a deal whose
                // count is 0 leaves it at 0 instead of -1.
                deal.numLikes = Math.max(0, deal.numLikes - 1);
            }
            // The endpoint is chosen from the new status, so the server is told the state the deal
            // now has.
            String apiName = (deal.likedByCurrentUser) ? "like_deal" : "unlike_deal";
            HttpClient httpClient = new HttpClient();
            httpClient.get(apiName).addParam("user_id", User.sharedUser().getUserId()).addParam("deal_id", deal.dealId).execute();
            // Sent after the flag changes so the count in the broadcast already reflects this
            // like.
            getInstance().broadcastLikedDealCountChange();
        }
    }

    /**
     * Only circular deals are handled; other deals are ignored without a request or broadcast.
     */
    public void setCircularPageLiked(Long dealId, long pageNum, boolean likeStatus) {
       SAPI.Deal deal = getDeal(dealId);

        if (deal != null && deal.isCircular) {
           if (likeStatus) {
               if (deal.likedPages == null) {
                   deal.likedPages = new ArrayList<Long>();
               }
               deal.likedPages.add(pageNum);
           }
           else { // need to remove it
               // pageNum is a primitive long, so List.remove(Object) is chosen and the page is
               // removed by value, not by index; if no such page exists, it logs and returns
               // before any request or broadcast.
               if (deal.likedPages == null || !deal.likedPages.remove(pageNum)) {
                   Log.wtf(TAG, "Trying to remove a like from a non-existent circular page");
                   return;
               }
           }
           // The deal-level flag follows the page list, so removing the last liked page turns it
           // false.
           deal.likedByCurrentUser = deal.likedPages != null && deal.likedPages.size() > 0;
           HttpClient httpClient = new HttpClient();
           // Sends the full set of liked pages, not just the change; pages [2, 5] go as "2,5", and
           // an emptied list goes as an empty string.
           httpClient.get("set_liked_circular_pages").addParam("user_id", User.sharedUser().getUserId()).addParam("deal_id", deal.dealId).addParam("page_indices", TextUtils.join(",", deal.likedPages)).execute();
            getInstance().broadcastLikedDealCountChange();
        }
    }

    /**
     * The count is computed when sending, so it reflects the deals list at that moment.
     */
    public void broadcastLikedDealCountChange() {
        Log.d(TAG, "Broadcasting message that liked deals count changed");
        Intent broadcastIntent = new Intent(SharedDataLikedDealCountChangedNotification);

        broadcastIntent.putExtra(EXTRA_NEW_LIKED_DEAL_COUNT, dealCountLikedByCurrentUser());
        Context context = MainApplication.sharedApplication().getApplicationContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

	public List<Long> getFavoriteRetailerIds() {
        // A null list yields a fresh empty list that contains() can be called on; items added to
        // that list are not stored here.
        return favoriteRetailerIds == null ? new ArrayList<Long>() : favoriteRetailerIds;
	}

    public List<Long> getPreviousFavoriteRetailerIds() {
        // May be null until setPreviousFavoriteRetailerIds is called.
        return previousFavoriteRetailerIds;
    }

    public String getFavoriteSource() {
        // Both null and empty map to an empty string.
        return TextUtils.isEmpty(favoriteSource) ? "" : favoriteSource;
    }

    /**
     * Stores the id list and its source together so the two always refer to the same change.
     */
    public void setPreviousFavoriteRetailerIds(List<Long> previousFavoriteRetailerIds, String favoriteSource) {
        this.previousFavoriteRetailerIds = previousFavoriteRetailerIds;
        this.favoriteSource = favoriteSource;
    }

	public boolean isFavoriteRetailer(SAPI.Retailer retailer) {
		// A null retailer, such as a failed id lookup, counts as not a favorite.
		return retailer != null && getFavoriteRetailerIds().contains(retailer.retailerId);
	}

    public SAPI.Filter getFilter(int filterIndex) {
        // Returns null only when filters is null; an index outside the list throws from List.get.
        return filters != null ? filters.get(filterIndex) : null;
    }

    /*
        Returns the list of all deals in a filter
     */
    public ArrayList<SAPI.Deal> getDealsFromFilter(int filterIndex) {
        // Concatenates the deals of every section in order; ids not in dealsById are dropped and
        // an id in two sections appears twice, so sections [1, 2] and [2, 9] with 9 unknown give
        // deals 1, 2, 2.
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        if (filters != null) {
            SAPI.Filter filter = filters.get(filterIndex);
            if (filter != null && filter.sections != null) {
                for (SAPI.Section section : filter.sections) {
                    if (section.dealIds != null) {
                        deals.addAll(getDealsWithDealIds(section.dealIds));
                    }
                }
            }
        }
        return deals;
    }

    public ArrayList<String> getHeadersForFilter(int filterIndex) {

        // Only sections with a non-empty name add a header, so the result can be shorter than the
        // section list and its positions need not match section positions.
        ArrayList<String> sectionHeaders = new ArrayList<String>();
        if (filters != null) {
            SAPI.Filter filter = filters.get(filterIndex);
            if (filter != null && filter.sections != null) {
                for (SAPI.Section section : filter.sections) {
                    if (section.name != null && section.name.length() > 0) {
                        sectionHeaders.add(section.name);
                    }
                }
            }
        }
        return sectionHeaders;
    }

    public ArrayList<SAPI.Banner> getBannersForFilter(int filterIndex) {
        ArrayList<SAPI.Banner> banners = new ArrayList<SAPI.Banner>();
        if (filters != null) {
            SAPI.Filter filter = filters.get(filterIndex);
            if (filter != null && filter.sections != null) {
                for (SAPI.Section section : filter.sections) {
                    // Unlike the two methods above, this also skips null sections.
                    if (section != null && section.banner != null) {
                        banners.add(section.banner);
                    }
                }
            }
        }
        return banners;
    }

    public ArrayList<SAPI.Deal> getDealsLikedByCurrentUser() {
        // Keeps the order of the deals list.
        ArrayList<SAPI.Deal> dealsLiked = new ArrayList<SAPI.Deal>();
        if (deals != null) {
            for (SAPI.Deal deal : deals) {
                if (dealLikedByCurrentUser(deal)) {
                    dealsLiked.add(deal);
                }
            }
        }
        return dealsLiked;
    }

    public SAPI.Deal getDeal(Long dealId) {
        // Works only after home data has built dealsById.
        return ( dealId != null && dealsById != null ? dealsById.get(dealId) : null);
    }

    public ArrayList<SAPI.Deal> getDealsWithDealIds(List<Long> dealIds) {
        // A null id list yields null, while an empty or all-unknown list yields an empty list.
        if (dealIds == null) {
            return null;
        }
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        for (Long dealId : dealIds) {
            SAPI.Deal deal = getDeal(dealId);
            if (deal != null) {
                deals.add(deal);
            }
        }
        return deals;
    }

    public ArrayList<SAPI.Deal> getDealsForRetailer(SAPI.Retailer retailer) {
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        // A null retailer yields an empty list rather than null.
        if (retailer != null) {
            deals = getDealsForRetailerId(retailer.retailerId);
        }
        return deals;
    }

    /**
     * Deals are appended retailer by retailer, so a retailer listed twice contributes its deals
     * twice.
     */
    public ArrayList<SAPI.Deal> getDealsForRetailers(List<SAPI.Retailer> retailers) {
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        if (retailers != null) {
            for (SAPI.Retailer retailer : retailers) {
                deals.addAll(getDealsForRetailer(retailer));
            }
        }
        return deals;
    }

    public ArrayList<SAPI.Deal> getDealsForRetailerId(Long retailerId) {
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        if (retailerId != null && this.deals != null) {
            for (SAPI.Deal deal : this.deals) {
                // Special deals are left out, and each deal's retailerId must be non-null because
                // equals is called on it.
                if (!deal.isSpecial && deal.retailerId.equals(retailerId)) {
                    deals.add(deal);
                }
            }
        }
        return deals;
    }

    public ArrayList<SAPI.Deal> getDealsFromFavoriteRetailers() {

        ArrayList<SAPI.Deal> favoriteDeals = new ArrayList<SAPI.Deal>();
        if (this.deals != null) {
            for (SAPI.Deal deal : this.deals) {
                // Includes special and circular deals, and drops deals whose retailer is not in
                // retailersById because the null lookup counts as not a favorite.
                if (deal != null && isFavoriteRetailer(getRetailerById(deal.retailerId))) {
                    favoriteDeals.add(deal);
                }
            }
        }
        return favoriteDeals;
    }

    public ArrayList<SAPI.Deal> getDealsFromNonFavoriteRetailers() {

        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        if (this.deals != null) {
            for (SAPI.Deal deal : this.deals) {
                // Circular deals are left out here but kept in the favorites list, and a deal
                // whose retailer is unknown is included because the null lookup counts as not a
                // favorite.
                if (deal != null && !deal.isCircular && !isFavoriteRetailer(getRetailerById(deal.retailerId))) {
                    deals.add(deal);
                }
            }
        }
        return deals;
    }

    // will return all deals that are present in the particular mall
    public ArrayList<SAPI.Deal> getDealsForMall(SAPI.Mall mall) {
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        if (mall != null && this.deals != null) {
            for (SAPI.Deal deal : this.deals) {
                // Special deals are skipped, and each deal's mallIds must be non-null.
                if (!deal.isSpecial && deal.mallIds.contains(mall.mallId)) {
                    deals.add(deal);
                }
            }
        }
        return deals;
    }

    /**
     * dealCriteria names a public field of SAPI.Deal; Field.get boxes a primitive boolean, so both
     * boolean and Boolean fields work, and a null Boolean counts as false.
     */
    public ArrayList<SAPI.Deal> getDealsWithDealCriteria(String dealCriteria) {
        ArrayList<SAPI.Deal> deals = new ArrayList<SAPI.Deal>();
        if (this.deals != null && dealCriteria != null) {
            Field field = null;
            try {
                // getField fails before the loop when no public field has that name, so the logged
                // case returns an empty list.
                field = SAPI.Deal.class.getField(dealCriteria);
                for (SAPI.Deal deal : this.deals) {
                    if (deal != null) {
                        Boolean criteria = (Boolean) field.get(deal);
                        if (criteria != null && criteria) {
                            deals.add(deal);
                        }
                    }
                }
            } catch (NoSuchFieldException ex) {
                Log.wtf(TAG, String.format("Unable to find: %s in deal class", dealCriteria));
            } catch (IllegalAccessException ex) {
                Log.wtf(TAG, String.format("Unable to find: %s in deal class", dealCriteria));
            }
        }
        return deals;
    }

    public SAPI.Retailer getRetailerById(Long retailerId) {
        // Lookup goes through the map, so results depend on which initializer ran last.
        return (retailersById != null && retailerId != null ? retailersById.get(retailerId) : null);
    }

    /**
     * The cash back of a retailer, or null when home data named none for it.
     */
    public SAPI.RetailerInfo getRetailerInfo(Long retailerId) {
        // Linear scan that returns the first entry whose id matches; a null retailerId matches
        // nothing and yields null.
        if (retailerInfos != null) {
            for (SAPI.RetailerInfo retailerInfo : retailerInfos) {
                if (retailerInfo.id.equals(retailerId)) {
                    return retailerInfo;
                }
            }
        }
        return null;
    }

    public SAPI.Retailer getRetailerForDeal(SAPI.Deal deal) {
        // Null deal or unknown retailer both give null.
        return (deal == null ? null : getRetailerById(deal.retailerId));
    }

    public ArrayList<SAPI.Retailer> getRetailersWithids(List<Long> retailerIds) {
        // Unknown ids are skipped and the input order is kept; a null list gives an empty list.
        ArrayList<SAPI.Retailer> retailers = new ArrayList<SAPI.Retailer>();
        if (retailerIds != null) {
            for (Long retailerId : retailerIds) {
                SAPI.Retailer retailer = getRetailerById(retailerId);
                if (retailer != null) {
                    retailers.add(retailer);
                }
            }
        }
        return retailers;
    }

    public ArrayList<SAPI.Retailer> getNearbyRetailers() {
        return getRetailersWithids(nearbyRetailerIds);
    }

    public SAPI.Mall getNearbyMall() {
        // Uses only the first nearby entry, and returns null when that mall is not in mallsById.
        if (nearbyMallIdsAndNames != null && nearbyMallIdsAndNames.size() > 0) {
            SAPI.MallIdAndName mallIdAndName = nearbyMallIdsAndNames.get(0);
            if (mallIdAndName != null) {
                return getMallWithId(mallIdAndName.id);
            }
        }
        return null;
    }

    public SAPI.Mall getMallWithId(Long mallId) {
        return (mallsById != null && mallId != null ? mallsById.get(mallId) : null);
    }
}
