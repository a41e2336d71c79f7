/*
 * Holds one campaign read from JSON, together with the state that its join and complete steps set
 * later. The constructor fills every JSON-backed field at once, so a missing key leaves a null
 * string, 0 or false. The URL lists are always non-null. auth, tid, redirectUrl, minViewSec,
 * scrollThreshold, completed and impressed are not read from JSON and change only through their
 * setters.
 */
package com.igaworks.adpopcorn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One campaign of a server campaign list (custom native ad, in-feed custom reward), built by
 * CampaignParser.parseNativeAds; the join and complete flow keeps its state here.
 */
public class Campaign {
	// Shown to the app through CampaignParser.toModels
	String title;
	String description;
	String mainImageUrl;
	String iconImageUrl;
	long reward;
	String cta;

	/**
	 * Read from "CampaignKey"; getKey and getId both return this one value.
	 */
	private String id;
	private int participationType;
	private int integrationType;
	private String joinAuth;
	private int point;
	private String contentsId;
	private String customParam;
	private String customData;
	private String landingUrl;
	private String webUrl;
	private String packageName;
	private boolean detailPage;
	private List<String> impressionUrls;
	private List<String> callbackUrls;

	/**
	 * These start as null, 0 or false and are filled after a join.
	 */
	private String auth;
	private String tid;
	private String redirectUrl;
	private int minViewSec;
	private int scrollThreshold;
	private boolean completed;
	private boolean impressed;

	Campaign(JSONObject json) {
		title = json.optString("Title", null);
		description = json.optString("Description", null);
		mainImageUrl = json.optString("MainImageURL", null);
		iconImageUrl = json.optString("IconImageURL", null);
		// A missing "Reward" gives 0, and the same holds for the optInt fields below.
		reward = json.optLong("Reward");
		cta = json.optString("CTA", null);
		id = json.optString("CampaignKey", null);
		participationType = json.optInt("ParticipationTypeNo");
		integrationType = json.optInt("IntegrationTypeNo");
		joinAuth = json.optString("JoinAuth", null);
		point = json.optInt("Point");
		contentsId = json.optString("ContentsId", null);
		customParam = json.optString("CustomParam", null);
		customData = json.optString("CustomData", null);
		landingUrl = json.optString("LandingURL", null);
		webUrl = json.optString("WebURL", null);
		packageName = json.optString("PackageName", null);
		detailPage = json.optBoolean("IsDetailPage");
		// Never null: a missing "ImpressionURLs" array gives an empty list.
		impressionUrls = toList(json.optJSONArray("ImpressionURLs"));
		callbackUrls = toList(json.optJSONArray("CallbackURLs"));
	}

	/**
	 * A null array yields an empty list; each element is added in its string form.
	 */
	private static List<String> toList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/** The campaign key: the model id that the app passes to clickCampaign and impressionCampaign. */
	public String getKey() {
		return id;
	}

	/** The same campaign key: the detail page's key and the sign secret. */
	public String getId() {
		return id;
	}

	public int getParticipationType() {
		return participationType;
	}

	public int getIntegrationType() {
		return integrationType;
	}

	public String getJoinAuth() {
		return joinAuth;
	}

	public int getPoint() {
		return point;
	}

	public String getContentsId() {
		return contentsId;
	}

	public String getCustomParam() {
		return customParam;
	}

	public String getCustomData() {
		return customData;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isDetailPage() {
		return detailPage;
	}

	public List<String> getImpressionUrls() {
		return impressionUrls;
	}

	public List<String> getCallbackUrls() {
		return callbackUrls;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * For a server campaign, this is the page CpmRewardDialog loads.
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public int getMinViewSec() {
		return minViewSec;
	}

	/**
	 * In seconds; CpmRewardDialog waits this long before onCompleted, and treats a negative value
	 * as 0.
	 */
	public void setMinViewSec(int minViewSec) {
		this.minViewSec = minViewSec;
	}

	public void setScrollThreshold(int scrollThreshold) {
		this.scrollThreshold = scrollThreshold;
	}

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Kept here so the campaign carries its completed state after the dialog is gone.
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isImpressed() {
		return impressed;
	}

	public void setImpressed(boolean impressed) {
		this.impressed = impressed;
	}
}
