/*
 * Holds one lazily created instance whose public message fields carry the texts shown to the user
 * for network, server, campaign and reward outcomes. The fields stay null until initialize runs,
 * so code that reads them needs that call first.
 */
package com.igaworks.adpopcorn;

/**
 * The SDK core singleton. initialize() sets the texts shown to the user.
 */
public class SdkCore
{
  private static SdkCore instance;

  public String networkErrorMessage;
  public String unknownErrorMessage;
  public String emptyResponseMessage;
  public String alreadyCompletedMessage;
  public String checkFailedMessage;
  public String rewardSuccessMessage;
  public String joinErrorMessage;
  public String browserErrorMessage;
  public String statusFailedMessage;
  public String executeAppMessage;

  public static synchronized SdkCore getInstance() {
    if (instance == null)
      instance = new SdkCore();
    return instance;
  }

  /**
   * The fields are public and not final, so any code may replace a text after this call, and a
   * later call sets the English texts again.
   */
  public void initialize() {
    this.networkErrorMessage = "Please check your network connection and try again.";
    this.unknownErrorMessage = "An unknown error occurred. Please try again later.";
    this.emptyResponseMessage = "No response from the server. Please try again later.";
    this.alreadyCompletedMessage = "You have already taken part in this campaign.";
    this.checkFailedMessage = "This campaign cannot be joined now.";
    this.rewardSuccessMessage = "Your reward has been given.";
    this.joinErrorMessage = "Joining the campaign failed. Please try again later.";
    this.browserErrorMessage = "The page could not be opened.";
    this.statusFailedMessage = "The campaign information could not be found.";
    this.executeAppMessage = "Open the app to receive your reward.";
  }
}
