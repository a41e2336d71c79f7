package com.igaworks.adpopcorn;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign as an offerwall or native page sends it (made by CampaignParser.parse), with the
 * page's JSON keys in brackets; the fields without one hold the state of its check, join and complete.
 */
public class ResponseData {
    /**
     * The fields are package-private so the parser in this package can fill them directly. Only
     * the check/join/complete state, minViewSec, scrollThreshold and tid have setters.
     */
    String joinAuth;                                    // "Auth", sent with check and join
    int participationType;                              // "ParticipationTypeNo"
    String campaignKey;                                 // "CampaignKey"
    int integrationType;                                // "IntegrationTypeNo"
    int point;                                          // "Point"
    String contentsId;                                  // "ContentsId"
    String customParam;                                 // "CustomParam"
    String packageName;                                 // "PackageName"
    String landingUrl;                                  // "LandingURL"
    /**
     * Starts empty, never null, so callers can iterate it without a check.
     */
    List<String> callbackUrls = new ArrayList<String>(); // "CallbackURLs", the tracking URLs
    boolean directOpen;                                 // "IsDirectOpen": open without the dialog
    String rewardVideoPlacementId;                      // "RVPlacementId"
    int minViewSec;                                     // "MinViewSec"
    int scrollThreshold;                                // "ScrollTH"
    String tid;                                         // "Tid"
    String auth;                                        // auth of the check/join answer, sent with complete
    String redirectUrl;                                 // redirect URL of the join answer
    String scriptId;                                    // script id of the complete answer
    /**
     * False until setCompleted(true). Nothing here resets it.
     */
    boolean completed;

    public String getJoinAuth() {
        return joinAuth;
    }

    public int getParticipationType() {
        return participationType;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public int getIntegrationType() {
        return integrationType;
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

    public String getPackageName() {
        return packageName;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes this campaign.
     */
    public List<String> getCallbackUrls() {
        return callbackUrls;
    }

    public boolean isDirectOpen() {
        return directOpen;
    }

    public String getRewardVideoPlacementId() {
        return rewardVideoPlacementId;
    }

    public int getMinViewSec() {
        return minViewSec;
    }

    public void setMinViewSec(int minViewSec) {
        this.minViewSec = minViewSec;
    }

    public int getScrollThreshold() {
        return scrollThreshold;
    }

    public void setScrollThreshold(int scrollThreshold) {
        this.scrollThreshold = scrollThreshold;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuth() {
        return auth;
    }

    /**
     * Holds the auth of the check/join answer. joinAuth keeps the page's own "Auth", so setting
     * this never overwrites it.
     */
    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
