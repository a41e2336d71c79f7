package com.igaworks.adpopcorn;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign as an offerwall or native page sends it (made by CampaignParser.parse). The member
 * names do not say what they hold; each field says it, with the page's JSON key in brackets.
 */
public class ResponseData {
    String title;                                       // auth before check ("Auth")
    int totalCount;                                     // participation type ("ParticipationTypeNo")
    String linkUrl;                                     // campaign key ("CampaignKey")
    int currentPage;                                    // integration type ("IntegrationTypeNo")
    int expireTime;                                     // point ("Point")
    String category;                                    // contents id ("ContentsId")
    String buttonText;                                  // custom param ("CustomParam")
    String iconUrl;                                     // package name ("PackageName")
    String description;                                 // landing URL ("LandingURL")
    List<String> adList = new ArrayList<String>();      // callback/tracking URLs ("CallbackURLs")
    boolean finished;                                   // open directly, without dialog ("IsDirectOpen")
    String extra;                                       // reward video placement id ("RVPlacementId")
    int point;                                          // minimum view seconds ("MinViewSec")
    int timeout;                                        // scroll threshold ("ScrollTH")
    String redirectUrl;                                 // tid ("Tid")
    String imageUrl;                                    // auth after check/join
    String appName;                                     // join redirect URL
    String token;                                       // script id
    boolean paused;                                     // completed

    public String getTitle() {
        return title;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getCategory() {
        return category;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAdList() {
        return adList;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getExtra() {
        return extra;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
