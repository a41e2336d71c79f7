package com.igaworks.adpopcorn.cores.model;

/**
 * One pending client reward: the campaign it came from, the key to confirm it with
 * (didGiveRewardItem), and how much to give.
 */
public class APClientRewardItem
{
  private final String campaignKey;
  private final String campaignTitle;
  private final String rewardKey;
  private final int quantity;

  /**
   * All fields are final, so an item never changes after it is built. The parser passes "" and 0
   * for missing keys.
   */
  public APClientRewardItem(String campaignKey, String campaignTitle, String rewardKey, int quantity) {
    this.campaignKey = campaignKey;
    this.campaignTitle = campaignTitle;
    this.rewardKey = rewardKey;
    this.quantity = quantity;
  }

  public String getCampaignKey() {
    return this.campaignKey;
  }

  public String getCampaignTitle() {
    return this.campaignTitle;
  }

  public String getRewardKey() {
    return this.rewardKey;
  }

  public int getQuantity() {
    return this.quantity;
  }
}
