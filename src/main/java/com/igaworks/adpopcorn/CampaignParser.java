package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.nativead.custom.AdPopcornRewardCustomNativeAdModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of campaign JSON: a server campaign list (Campaign) and the campaign a page sends
 * (ResponseData).
 */
public class CampaignParser {

	/**
	 * Reads the "CampaignList" array of a load answer into at most maxCount campaigns (-1: all);
	 * null when the answer has no such list.
	 */
	public static List<Campaign> parseNativeAds(Context context, String json, int maxCount) {
		try {
			// A missing "CampaignList" or malformed JSON throws here, so the method returns null.
			JSONArray list = new JSONObject(json).getJSONArray("CampaignList");
			List<Campaign> campaigns = new ArrayList<Campaign>();
			// maxCount 0 gives an empty list, and a negative one takes all. Example: with 5
			// entries and maxCount 3, the first 3 are taken.
			for (int i = 0; i < list.length() && (maxCount < 0 || campaigns.size() < maxCount); i++) {
				// One entry that is not an object makes the whole result null, not a shorter list.
				campaigns.add(new Campaign(list.getJSONObject(i)));
			}
			return campaigns;
		} catch (JSONException e) {
			DebugLogger.log(context, "CampaignParser", "parseNativeAds failed : " + e.getMessage(), 3);
			return null;
		}
	}

	/** The app's view of each campaign; its id is the key clickCampaign takes. */
	public static List<AdPopcornRewardCustomNativeAdModel> toModels(List<Campaign> campaigns) {
		List<AdPopcornRewardCustomNativeAdModel> models = new ArrayList<AdPopcornRewardCustomNativeAdModel>();
		// campaigns must not be null; parseNativeAds returns null on failure.
		for (Campaign campaign : campaigns) {
			AdPopcornRewardCustomNativeAdModel model = new AdPopcornRewardCustomNativeAdModel();
			model.setNativeCampaignId(campaign.getKey());
			model.setTitle(campaign.title);
			model.setDescription(campaign.description);
			model.setMainImageURL(campaign.mainImageUrl);
			model.setIconImageURL(campaign.iconImageUrl);
			model.setReward(campaign.reward);
			model.setCta(campaign.cta);
			models.add(model);
		}
		return models;
	}

	/**
	 * The campaign a page sends to checkCampaign/joinCampaign/completeCampaign; a key the page
	 * leaves out keeps its default (ResponseData names the keys).
	 */
	public static ResponseData parse(String json) throws JSONException {
		// Throws when the text is not a JSON object; the caller handles it.
		JSONObject obj = new JSONObject(json);
		ResponseData data = new ResponseData();
		// Here the key is "Auth", while Campaign reads "JoinAuth".
		data.joinAuth = obj.optString("Auth", null);
		data.participationType = obj.optInt("ParticipationTypeNo");
		data.campaignKey = obj.optString("CampaignKey", null);
		data.integrationType = obj.optInt("IntegrationTypeNo");
		data.point = obj.optInt("Point");
		data.contentsId = obj.optString("ContentsId", null);
		data.customParam = obj.optString("CustomParam", null);
		data.packageName = obj.optString("PackageName", null);
		data.landingUrl = obj.optString("LandingURL", null);
		JSONArray urls = obj.optJSONArray("CallbackURLs");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			// getString lets a bad element throw out of parse; Campaign's optString does not.
			data.callbackUrls.add(urls.getString(i));
		}
		data.directOpen = obj.optBoolean("IsDirectOpen");
		data.rewardVideoPlacementId = obj.optString("RVPlacementId", null);
		data.minViewSec = obj.optInt("MinViewSec");
		// The page's key is "ScrollTH".
		data.scrollThreshold = obj.optInt("ScrollTH");
		data.tid = obj.optString("Tid", null);
		return data;
	}
}
