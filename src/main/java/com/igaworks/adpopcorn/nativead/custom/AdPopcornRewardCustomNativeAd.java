/*
 * Drives a custom-rendered reward native ad: loadAd fetches campaigns for the placement, the host
 * renders the models it receives, then reports impressions and clicks back by campaign key.
 * Network replies arrive in onNetResponseListener and are routed by request code: 40 for load, 35
 * for join and 36 for completion, while one-way pings use code 14 with their own empty listeners.
 * A click sends a join request, and the join reply stores auth and tid on the selected campaign,
 * opens a landing page, redirect or reward dialog, and may call completeSelectedCampaign. A
 * successful completion reply fires onCustomNativeCompleted. The campaign list, selected campaign
 * and test flag are shared across these steps, so loadAd must succeed before clicks or impressions
 * can succeed.
 */
package com.igaworks.adpopcorn.nativead.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.CpmRewardDialog;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.DialogHelper;
import com.igaworks.adpopcorn.DialogListener;
import com.igaworks.adpopcorn.NetResponse;
import com.igaworks.adpopcorn.NetworkRequester;
import com.igaworks.adpopcorn.NetworkRequester.ResponseListener;
import com.igaworks.adpopcorn.DebugLogger;
import com.igaworks.adpopcorn.SdkCore;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AdPopcornRewardCustomNativeAd implements ResponseListener {
	/**
	 * Held weakly so this object does not keep the context alive; once it is collected, get()
	 * returns null and the calls below fail inside their try blocks.
	 */
	private WeakReference<Context> contextRef;
	private String placementId = "";
	/**
	 * Set from the IsTest field of the load reply, not from AdPopcornSdk.useStaging; it picks the
	 * staging or live endpoints for join and completion only.
	 */
	private boolean isTest = false;
	private NetworkRequester apiClient;
	/**
	 * The campaign of the most recent click; join and completion replies read and update it, so a
	 * second click before the first reply arrives changes which campaign they act on.
	 */
	private Campaign selectedCampaign;
	private AdPopcornRewardCustomNativeEventListener eventListener;

	/**
	 * Replaced on each successful load; destroy clears it in place.
	 */
	private List<Campaign> campaigns;
	private int dialogTheme = 0;
	private AdPopcornSdk userInfo;
	private SdkCore sdkManager;
	private CpmRewardDialog rewardDialog;

	public AdPopcornRewardCustomNativeAd(Context context) {
		this.contextRef = new WeakReference<>(context);
		this.userInfo = AdPopcornSdk.getInstance(context);
		this.dialogTheme = DialogHelper.getDialogTheme(context);
		this.sdkManager = SdkCore.getInstance();
		this.sdkManager.initialize();
	}

	private void notifyFailedEvent(int errorCode) {
		if (this.eventListener != null) {
			this.eventListener.onCustomNativeFailedEvent(errorCode);
		}

	}

	private void notifyLoadSuccess() {
		if (this.eventListener != null && this.campaigns != null && !this.campaigns.isEmpty()) {
			this.eventListener.onCustomNativeLoadSuccess(CampaignParser.toModels(this.campaigns));
		} else {
			this.notifyLoadFailed(1000);
		}

	}

	/**
	 * Looks up the campaign by key and branches: detail-page campaigns open the detail page, an
	 * already completed type 43 campaign whose integration type is not 16 re-sends its callback
	 * pings and reopens the landing URL, and every other campaign sends a join request answered in
	 * handleJoinResponse.
	 */
	public void clickCampaign(String campaignKey) {
		try {
			DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "clickCampaign : " + campaignKey, 3);
			// An unmatched key gives -1, so get(-1) throws and the catch below reports 1001.
			int selectedIndex = this.findCampaignIndex(campaignKey);
			if (this.campaigns != null && this.campaigns.get(selectedIndex) != null) {
				if (this.apiClient == null) {
					this.apiClient = new NetworkRequester(this.contextRef.get());
				}

				this.selectedCampaign = this.campaigns.get(selectedIndex);
			} else {
				DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "clickCampaign failed", 3);
			}

			if (this.selectedCampaign.isDetailPage()) {
				Adpopcorn.openCampaignDetailPage(this.contextRef.get(), this.selectedCampaign.getId(), null);
				this.notifyClickSuccess();
				return;
			}

			// Example: a completed type 43 campaign with integration type 40 takes this branch,
			// while the same campaign with integration type 16 falls through and joins again.
			if (this.selectedCampaign.getParticipationType() == 43 && this.selectedCampaign.isCompleted() && this.selectedCampaign.getIntegrationType() != 16) {
				DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "clickCampaign already cpm rewarded", 3);

				try {
					Iterator<String> callbackIterator = this.selectedCampaign.getCallbackUrls().iterator();

					while (callbackIterator.hasNext()) {
						String callbackUrl = callbackIterator.next();
						// Code 14 replies are ignored; an exception here stops the remaining pings
						// but the landing page still opens.
						this.apiClient.request(14, callbackUrl, "", new ResponseListener() {
							public void onNetResponseListener(int reqCode, NetResponse response) {
							}
						});
					}
				} catch (Exception ignored) {
				}

				this.openWebBrowser(this.selectedCampaign.getLandingUrl());
				this.notifyClickSuccess();
				return;
			}

			// The join body carries the campaign's join auth and point, plus the network type and
			// the app key, usn and adid from the SDK config.
			JSONObject req = new JSONObject();
			req.put("participation_type_no", this.selectedCampaign.getParticipationType());
			req.put("auth", this.selectedCampaign.getJoinAuth());
			req.put("network", DeviceInfo.getNetworkType(this.contextRef.get()));
			req.put("app_key", this.userInfo.getConfig().getAppKey());
			req.put("usn", this.userInfo.getConfig().getUsn());
			req.put("adid", this.userInfo.getConfig().getAdId());
			req.put("point", this.selectedCampaign.getPoint());
			req.put("contents_id", this.selectedCampaign.getContentsId());
			// Type 43 adds its custom param and integration type, types 79 and 80 send custom data
			// under the same custom_param key, and other types send neither.
			if (this.selectedCampaign.getParticipationType() == 43) {
				req.put("custom_param", this.selectedCampaign.getCustomParam());
				req.put("integration_type_no", this.selectedCampaign.getIntegrationType());
			} else if (this.selectedCampaign.getParticipationType() == 79 || this.selectedCampaign.getParticipationType() == 80) {
				req.put("custom_param", this.selectedCampaign.getCustomData());
			}

			if (this.isTest) {
				this.apiClient.request(35, "https://api-staging.example/ap/v2/sdk/media/join", req, this);
			} else {
				this.apiClient.request(35, "https://api.example/ap/v2/sdk/media/join", req, this);
			}
		} catch (Exception e) {
			DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "clickCampaign failed : " + e.getMessage(), 3);
			this.notifyFailedEvent(1001);
		}

	}

	/**
	 * Reports a conversion for the selected campaign, sending the auth and tid stored by
	 * handleJoinResponse; the reply comes back as code 36. Any failure, including apiClient not
	 * yet created, is swallowed with no event.
	 */
	public void completeSelectedCampaign() {
		try {
			String installer = "";

			// The installer lookup is best effort: a missing package name or any lookup error
			// sends installer as null.
			try {
				String packageName = this.selectedCampaign.getPackageName();
				if (packageName != null && !packageName.isEmpty()) {
					installer = this.contextRef.get().getPackageManager().getInstallerPackageName(packageName);
				} else {
					installer = null;
				}
			} catch (Exception e) {
				installer = null;
			}

			JSONObject req = new JSONObject();
			if (this.selectedCampaign != null) {
				req.put("participation_type_no", this.selectedCampaign.getParticipationType());
				req.put("auth", this.selectedCampaign.getAuth());
				req.put("sign", DeviceInfo.createSign(this.selectedCampaign.getId(), this.selectedCampaign.getAuth()));
				// A null tid is sent as an empty string, so the tid key is still present.
				if (this.selectedCampaign.getTid() != null) {
					req.put("tid", this.selectedCampaign.getTid());
				} else {
					req.put("tid", "");
				}
			}

			req.put("network", DeviceInfo.getNetworkType(this.contextRef.get()));
			req.put("installer", installer);
			if (this.isTest) {
				this.apiClient.request(36, "https://api-staging.example/ap/v2/common/conversion/complete", req, this);
			} else {
				this.apiClient.request(36, "https://api.example/ap/v2/common/conversion/complete", req, this);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * After this, replies still in flight notify no listener, and later clicks or impressions find
	 * no campaign for their key.
	 */
	public void destroy() {
		try {
			this.eventListener = null;
			if (this.campaigns != null) {
				this.campaigns.clear();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the campaign's impression pings at most once per loaded campaign: the impressed flag
	 * is set before the requests go out, so failed pings are not retried. Unknown keys and a
	 * missing list end in the swallowed catch.
	 */
	public void impressionCampaign(String campaignKey) {
		try {
			DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "impressionCampaign : " + campaignKey, 3);
			int selectedIndex = this.findCampaignIndex(campaignKey);
			if (this.campaigns != null && this.campaigns.get(selectedIndex) != null) {
				Campaign campaign = this.campaigns.get(selectedIndex);
				if (campaign.isImpressed()) {
					return;
				}

				campaign.setImpressed(true);
				if (this.apiClient == null) {
					this.apiClient = new NetworkRequester(this.contextRef.get());
				}

				Iterator<String> urlIterator = campaign.getImpressionUrls().iterator();

				while (urlIterator.hasNext()) {
					String url = urlIterator.next();
					this.apiClient.request(14, url, "", new ResponseListener() {
						public void onNetResponseListener(int reqCode, NetResponse response) {
						}
					});
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The reply comes back as code 40. Unlike join and completion, this call picks staging from
	 * AdPopcornSdk.useStaging.
	 */
	public void loadAd() {
		try {
			DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "ApCustomWebNative loadAd", 3);
			if (this.apiClient == null) {
				this.apiClient = new NetworkRequester(this.contextRef.get());
			}

			JSONObject reqData = new JSONObject();
			reqData.put("pid", this.placementId);
			if (AdPopcornSdk.useStaging) {
				this.apiClient.request(40, "https://api-staging.example/ap/v2/sdk/native/campaign", reqData, this);
			} else {
				this.apiClient.request(40, "https://api.example/ap/v2/sdk/native/campaign", reqData, this);
			}
		} catch (Exception e) {
			this.notifyLoadFailed(200);
		}

	}

	/**
	 * Code 14 pings never arrive here because each one passes its own listener.
	 */
	public void onNetResponseListener(int requestType, NetResponse response) {
		try {
			if (requestType == 40) {
				this.handleLoadResponse(response);
			} else if (requestType == 35) {
				this.handleJoinResponse(response);
			} else if (requestType == 36) {
				this.handleCompleteResponse(response);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Failures such as no matching activity or a collected context are swallowed, so callers still
	 * go on to report click success.
	 */
	public void openWebBrowser(String url) {
		try {
			DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "openWebBrowser = " + url, 3);
			Intent i = new Intent("android.intent.action.VIEW");
			i.setData(Uri.parse(url));
			this.contextRef.get().startActivity(i);
		} catch (Exception e) {
		}

	}

	public void setCustomWebNativeEventListener(AdPopcornRewardCustomNativeEventListener listener) {
		this.eventListener = listener;
	}

	public void setPlacementId(String pid) {
		this.placementId = pid;
	}

	/**
	 * Scans in list order and returns the index of the campaign whose key matches exactly, or -1;
	 * a null list or key throws to the caller's catch.
	 */
	private int findCampaignIndex(String campaignKey) {
		Iterator<Campaign> iterator = this.campaigns.iterator();

		Campaign camp;
		do {
			if (!iterator.hasNext()) {
				return -1;
			}

			camp = iterator.next();
		} while (!camp.getKey().contentEquals(campaignKey));

		return this.campaigns.indexOf(camp);
	}

	private void notifyCompleted() {
		if (this.eventListener != null) {
			this.eventListener.onCustomNativeCompleted();
		}

	}

	private void notifyLoadFailed(int errorCode) {
		if (this.eventListener != null) {
			this.eventListener.onCustomNativeLoadFailed(errorCode);
		}

	}

	/**
	 * A timeout reports 5000, and a null or empty body or unreadable JSON reports 200. Server
	 * result codes 999 and 1000 are reported as 1002; other failure codes are reported as
	 * received, e.g. 300 stays 300.
	 */
	private void handleJoinResponse(NetResponse response) {
		if (response != null && response.isTimeout()) {
			this.notifyFailedEvent(5000);
		} else if (response != null && !response.getBody().isEmpty()) {
			try {
				DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackJoinCampaign result = " + response.getBody(), 3);
				String redirectURL = "";
				JSONObject res = new JSONObject(response.getBody());
				// Result and ResultCode must be present; a missing key throws and ends in the 200
				// report.
				boolean result = res.getBoolean("Result");
				int resultCode = res.getInt("ResultCode");
				if (result) {
					String auth = res.getString("Auth");
					String tid = res.getString("Tid");
					if (this.selectedCampaign != null) {
						this.selectedCampaign.setAuth(auth);
						this.selectedCampaign.setTid(tid);
					}

					// Optional view-time and scroll thresholds: only positive values overwrite the
					// campaign's own, and a bad value here does not stop the join.
					try {
						int minViewSec;
						if (res.has("MinViewSec") && !res.isNull("MinViewSec")) {
							minViewSec = res.getInt("MinViewSec");
							if (minViewSec > 0) {
								this.selectedCampaign.setMinViewSec(minViewSec);
							}
						}

						if (res.has("ScrollTH") && !res.isNull("ScrollTH")) {
							int scrollThreshold = res.getInt("ScrollTH");
							if (scrollThreshold > 0) {
								this.selectedCampaign.setScrollThreshold(scrollThreshold);
							}
						}
					} catch (Exception e) {
					}

					if (this.selectedCampaign.getParticipationType() == 43) {
						String cTid = res.getString("Tid");
						JSONObject obj;
						// Example: tid abc becomes {"tid":"abc"}, URL-encoded to
						// %7B%22tid%22%3A%22abc%22%7D and appended to the landing URL as &custom=.
						if (this.selectedCampaign.getIntegrationType() == 16) {
							obj = new JSONObject();
							obj.put("tid", cTid);
							String custom = obj.toString();

							try {
								custom = URLEncoder.encode(obj.toString(), "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}

							this.openWebBrowser(this.selectedCampaign.getLandingUrl() + "&custom=" + custom);
						} else if (this.selectedCampaign.getIntegrationType() == 40) {
							// Completion is sent at most once; the completed flag is set as soon
							// as the request is queued, before its reply arrives.
							if (!this.selectedCampaign.isCompleted()) {
								this.completeSelectedCampaign();
								this.selectedCampaign.setCompleted(true);
							} else {
								DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackJoinCPMCampaign already completed", 3);
							}

							this.openWebBrowser(this.selectedCampaign.getLandingUrl());
						} else {
							this.openWebBrowser(this.selectedCampaign.getLandingUrl());
						}
					} else {
						// RedirectURL stays empty when absent or null, and that empty value is
						// stored and later opened.
						if (res.has("RedirectURL") && !res.isNull("RedirectURL")) {
							redirectURL = res.getString("RedirectURL");
						}

						if (this.selectedCampaign != null) {
							this.selectedCampaign.setRedirectUrl(redirectURL);
						}

						DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackJoinCampaign success, joinRedirectURL = " + redirectURL, 3);
						// Type 51 replaces the join redirect with the campaign's web URL and shows
						// it in a reward dialog; closing the dialog sends completion once.
						if (this.selectedCampaign.getParticipationType() == 51) {
							this.selectedCampaign.setRedirectUrl(this.selectedCampaign.getWebUrl());
							this.rewardDialog = new CpmRewardDialog(this.contextRef.get(), this.dialogTheme, this.selectedCampaign, this.sdkManager, new DialogListener() {
								@Override
								public void onClosed() {
									super.onClosed();
									if (!AdPopcornRewardCustomNativeAd.this.selectedCampaign.isCompleted()) {
										AdPopcornRewardCustomNativeAd.this.completeSelectedCampaign();
										AdPopcornRewardCustomNativeAd.this.selectedCampaign.setCompleted(true);
									}

								}
							});
							this.rewardDialog.show();
							this.rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface arg0) {
								}
							});
						} else {
							Intent i = new Intent("android.intent.action.VIEW");
							i.setData(Uri.parse(redirectURL));

							try {
								this.contextRef.get().startActivity(i);
							} catch (Exception e) {
							}
						}

						// Non-CPM campaigns do not ping the callback URLs
						this.notifyClickSuccess();
						return;
					}

					// CPM campaigns ping their callback URLs; the responses are ignored
					try {
						Iterator<String> callbackIterator = this.selectedCampaign.getCallbackUrls().iterator();

						while (callbackIterator.hasNext()) {
							String callbackUrl = callbackIterator.next();
							this.apiClient.request(14, callbackUrl, "", new ResponseListener() {
								public void onNetResponseListener(int reqCode, NetResponse response) {
								}
							});
						}
					} catch (Exception e) {
					}

					this.notifyClickSuccess();
				} else if (resultCode != 999 && resultCode != 1000) {
					this.notifyFailedEvent(resultCode);
				} else {
					this.notifyFailedEvent(1002);
				}
			} catch (Exception e) {
				this.notifyFailedEvent(200);
			}

		} else {
			this.notifyFailedEvent(200);
		}
	}

	/**
	 * A result of true with a null campaign list reports 1000. A false result reports the server
	 * code, or 0 when the code is absent. A null or empty body reports 200.
	 */
	private void handleLoadResponse(NetResponse response) {
		try {
			if (response != null && response.isTimeout()) {
				DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackLoadNativeAd timeout", 3);
				this.notifyLoadFailed(5000);
				return;
			}

			int resultCode = 0;
			if (response != null && !response.getBody().isEmpty()) {
				JSONObject res = new JSONObject(response.getBody());
				// Stored before Result is checked, so even a failed load changes which endpoints
				// later join and completion requests use.
				if (res.has("IsTest")) {
					this.isTest = res.getBoolean("IsTest");
				}

				boolean result;
				if (res.has("Result")) {
					result = res.getBoolean("Result");
				} else {
					result = false;
				}

				if (res.has("ResultCode")) {
					resultCode = res.getInt("ResultCode");
				}

				if (result) {
					DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackLoadNativeAd success", 3);
					// -1 is the same count limit that ApCustomReward passes when no maximum was
					// set.
					this.campaigns = CampaignParser.parseNativeAds(this.contextRef.get(), response.getBody(), -1);
					if (this.campaigns != null) {
						this.notifyLoadSuccess();
					} else {
						DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackLoadNativeAd success, but no Ad", 3);
						this.notifyLoadFailed(1000);
					}
				} else {
					DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackLoadNativeAd fail", 3);
					this.notifyLoadFailed(resultCode);
				}

			} else {
				this.notifyLoadFailed(200);
			}
		} catch (Exception e) {
			this.notifyLoadFailed(200);
		}
	}

	private void notifyClickSuccess() {
		if (this.eventListener != null) {
			this.eventListener.onCustomNativeClickSuccess();
		}

	}

	/**
	 * Only a true Result acts: it fires onCustomNativeCompleted and then asks the SDK for pending
	 * rewards; false, empty or unreadable replies are silent.
	 */
	private void handleCompleteResponse(NetResponse response) {
		if (response != null && !response.getBody().isEmpty()) {
			try {
				DebugLogger.log(this.contextRef.get(), "ApCustomWebNative", "callbackCompleteReward result = " + response.getBody(), 3);
				JSONObject res = new JSONObject(response.getBody());
				boolean result = res.getBoolean("Result");
				if (result) {
					this.notifyCompleted();
					if (this.userInfo != null) {
						this.userInfo.requestPendingReward(false);
					}
				}
			} catch (Exception e) {
			}

		}
	}
}
