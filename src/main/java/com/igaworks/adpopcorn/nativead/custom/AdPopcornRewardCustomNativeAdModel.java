/*
 * Plain holder for one native ad's display fields, handed to
 * AdPopcornRewardCustomNativeEventListener in the list from CampaignParser.toModels; nothing here
 * validates values, and each field stays null or zero until set.
 */
package com.igaworks.adpopcorn.nativead.custom;

public class AdPopcornRewardCustomNativeAdModel {
	private String title;
	private String description;
	private String mainImageURL;
	private String iconImageURL;
	/**
	 * A whole-number amount; zero or negative values pass through unchanged.
	 */
	private long reward;
	private String cta;

	private String nativeCampaignId;

	public String getCta() {
		return cta;
	}

	public String getDescription() {
		return description;
	}

	public String getIconImageURL() {
		return iconImageURL;
	}

	public String getMainImageURL() {
		return mainImageURL;
	}

	public String getNativeCampaignId() {
		return nativeCampaignId;
	}

	public long getReward() {
		return reward;
	}

	public String getTitle() {
		return title;
	}

	public void setCta(String cta) {
		this.cta = cta;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconImageURL(String iconImageURL) {
		this.iconImageURL = iconImageURL;
	}

	public void setMainImageURL(String mainImageURL) {
		this.mainImageURL = mainImageURL;
	}

	public void setNativeCampaignId(String nativeCampaignId) {
		this.nativeCampaignId = nativeCampaignId;
	}

	public void setReward(long reward) {
		this.reward = reward;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
