/*
 * A vertical LinearLayout that fetches an in-feed list of reward campaigns and hands them to an
 * ApCustomRewardEventListener as models. loadAd sends a request with code 34, whose reply
 * handleLoadResponse parses, capping the list at maxCampaignCount. It then reports the list
 * through notifyLoadSuccess or reports an ApCustomRewardError. clickCampaign works from a campaign
 * ID alone and does not use the loaded list.
 */
package com.igaworks.adpopcorn.nativead.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.NetResponse;
import com.igaworks.adpopcorn.NetworkRequester;
import com.igaworks.adpopcorn.NetworkRequester.ResponseListener;
import com.igaworks.adpopcorn.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ApCustomReward extends LinearLayout implements ResponseListener {

	private WeakReference<Context> contextRef;
	private NetworkRequester apiClient;
	private ApCustomRewardEventListener listener;
	private List<Campaign> campaigns;

	/**
	 * Stays -1 until setMaxCampaignCount gets a positive value, and is read only when a load reply
	 * is parsed, so it must be set before that reply arrives.
	 */
	private int maxCampaignCount = -1;

	public ApCustomReward(Context context) {
		super(context);

		contextRef = new WeakReference<>(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public ApCustomReward(Context context, AttributeSet attrs) {
		super(context, attrs);

		contextRef = new WeakReference<>(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * An empty list, or no listener, takes the 1000 failure path; without a listener that path
	 * reports nothing.
	 */
	private void notifyLoadSuccess() {
		if (listener != null && campaigns != null && !campaigns.isEmpty()) {
			listener.onCustomRewardLoadSuccess(CampaignParser.toModels(campaigns));
		}
		else {
			notifyLoadFailed(1000, "Can not find available campaign");
		}
	}

	/**
	 * Opens the detail page straight from the given ID; errors are only logged, with no listener
	 * event.
	 */
	public void clickCampaign(String campaignID) {
		try {
			DebugLogger.log(contextRef.get(), "ApCustomReward", "clickCampaign", 3);
			Adpopcorn.openCampaignDetailPage(contextRef.get(), campaignID, null);
		}
		catch (Exception ex) {
			DebugLogger.log(contextRef.get(), "ApCustomReward", "clickCampaign failed : " + ex.getMessage(),
			        3);
		}
	}

	public void destroy() {
		try {
			listener = null;
			if (campaigns != null) {
				campaigns.clear();
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * The request carries no body, and its reply comes back as code 34. Any exception while
	 * sending reports 9999.
	 */
	public void loadAd() {
		try {
			DebugLogger.log(contextRef.get(), "ApCustomReward", "ApCustomReward InFeed Native View loadAd",
			        3);
			if (apiClient == null) {
				apiClient = new NetworkRequester(contextRef.get());
			}
			if (AdPopcornSdk.useStaging) {
				apiClient.request(34, "https://api-staging.example/ap/v1/sdk/media/NativeRewardInfeed", this);
			}
			else {
				apiClient.request(34, "https://api.example/ap/v1/sdk/media/NativeRewardInfeed", this);
			}
		}
		catch (Exception ex) {
			notifyLoadFailed(9999, "Unknown exception");
		}
	}

	@Override
	public void onNetResponseListener(int type, NetResponse response) {
		try {
			if (type == 34) {
				handleLoadResponse(response);
			}
		}
		catch (Exception ex) {
		}
	}

	public void setCustomRewardEventListener(ApCustomRewardEventListener eventListener) {
		this.listener = eventListener;
	}

	/**
	 * Zero or negative values are ignored, so once a cap is set it cannot be cleared back to -1.
	 */
	public void setMaxCampaignCount(int maxCount) {
		if (maxCount > 0) {
			maxCampaignCount = maxCount;
		}
	}

	private void notifyLoadFailed(int failCode, String msg) {
		ApCustomRewardError error = new ApCustomRewardError(failCode, msg);
		if (this.listener != null) {
			this.listener.onCustomRewardLoadFailed(error);
		}
	}

	/**
	 * A timeout reports 5000; an exception, or a null or empty body, reports 9999.
	 * On failure, the server's ResultCode and ResultMsg are passed on, defaulting to 0 and an
	 * empty message.
	 */
	private void handleLoadResponse(NetResponse response) {
		try {
			if (response != null && response.isTimeout()) {
				DebugLogger.log(contextRef.get(), "ApCustomReward", "callbackLoadNativeAd timeout",
				        3);
				notifyLoadFailed(5000, "Server Timeout");
				return;
			}

			int errorCode = 0;
			String errorMsg = "";
			if (response != null && !response.getBody().isEmpty()) {
				// Example: {"Result":false,"ResultCode":300} reports 300 with an empty message,
				// and a false Result with no ResultCode reports 0.
				JSONObject res = new JSONObject(response.getBody());
				boolean result = false;
				if (res.has("Result")) {
					result = res.getBoolean("Result");
				}
				if (res.has("ResultCode")) {
					errorCode = res.getInt("ResultCode");
				}
				if (res.has("ResultMsg")) {
					errorMsg = res.getString("ResultMsg");
				}

				if (result) {
					DebugLogger.log(contextRef.get(), "ApCustomReward", "callbackLoadNativeAd Infeed success",
					        3);
					// The same count limit applies to every later load until it is changed.
					campaigns = CampaignParser.parseNativeAds(contextRef.get(), response.getBody(),
					        maxCampaignCount);

					if (campaigns != null) {
						notifyLoadSuccess();
					}
					else {
						DebugLogger.log(contextRef.get(), "ApCustomReward",
						        "callbackLoadNativeAd Infeed success, but no Ad", 3);
						notifyLoadFailed(1000, "Can not find available campaign");
					}
				}
				else {
					DebugLogger.log(contextRef.get(), "ApCustomReward", "callbackLoadNativeAd Infeed fail",
					        3);
					notifyLoadFailed(errorCode, errorMsg);
				}
			}
			else {
				notifyLoadFailed(9999, "Unknown exception");
			}
		}
		catch (Exception ex) {
			notifyLoadFailed(9999, "Unknown exception");
		}
	}

}
