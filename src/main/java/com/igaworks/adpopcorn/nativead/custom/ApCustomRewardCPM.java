/*
 * Loads reward CPM native ad campaigns from the ad server, hands them to an event listener as ads,
 * and runs the click, impression and completion exchanges for each campaign. All server calls that
 * expect a reply go through one NetworkRequester with this object as listener.
 * onNetResponseListener routes each reply by request id to a handler that may chain the next call:
 * check (2) then join (1), join CPM (27) then complete (28), join news (29) then a dialog whose
 * confirm sends complete news (30). The handlers read the shared currentCampaign, so each reply
 * acts on the campaign clicked most recently.
 */
package com.igaworks.adpopcorn.nativead.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igaworks.adpopcorn.AdPopcornSdk;
import com.igaworks.adpopcorn.CampaignParser;
import com.igaworks.adpopcorn.Campaign;
import com.igaworks.adpopcorn.CpmRewardDialog;
import com.igaworks.adpopcorn.DebugLogger;
import com.igaworks.adpopcorn.DeviceInfo;
import com.igaworks.adpopcorn.DialogHelper;
import com.igaworks.adpopcorn.DialogListener;
import com.igaworks.adpopcorn.NetResponse;
import com.igaworks.adpopcorn.NetworkRequester;
import com.igaworks.adpopcorn.NetworkRequester.ResponseListener;
import com.igaworks.adpopcorn.PrefsManager;
import com.igaworks.adpopcorn.SdkCore;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own campaign list, requester and current campaign, so ads loaded by one
 * instance can only be clicked or impressed through that same instance.
 */
public class ApCustomRewardCPM implements ResponseListener {

	/**
	 * The context is held weakly and may be cleared once the caller drops it; most calls cast
	 * contextRef.get() directly, and only loadAd and the check-campaign handler test it for null
	 * first.
	 */
	private WeakReference contextRef;
	/**
	 * Filled by CampaignParser.parse on a successful load; findCampaignIndex returns positions in
	 * this list, and destroy empties it.
	 */
	private List campaigns;
	/**
	 * Stays -1 until setMaxCampaignCount receives a positive value, and is passed to
	 * CampaignParser.parse on every load.
	 */
	private int maxCampaignCount = -1;
	private ApCustomRewardCPMEventListener eventListener;
	private NetworkRequester requester;
	/**
	 * Set by clickCampaign and read later by the response handlers, so a second click before the
	 * first reply arrives changes which campaign that reply acts on.
	 */
	private Campaign currentCampaign;
    private SdkCore sdkCore;
    private CpmRewardDialog dialog;
	
	/**
	 * Calls init on the shared SdkCore each time an instance is built, before any load or click
	 * can run.
	 */
	public ApCustomRewardCPM(Context context) {
		contextRef = new WeakReference<Context>(context);
		sdkCore = SdkCore.getInstance();
		sdkCore.init();
	}

	/**
	 * Zero and negative values are ignored, so once a positive limit is set it cannot be returned
	 * to the default of -1; for example, calling with 3 and then with 0 leaves 3.
	 */
	public void setMaxCampaignCount(int maxCampaignCount) {
		if (maxCampaignCount > 0) {
			this.maxCampaignCount = maxCampaignCount;
		}
	}

	/**
	 * Sends the load request with id 26, which onNetResponseListener passes to
	 * handleLoadNativeAdResponse; an exception while sending is reported to the listener as load
	 * failure 200.
	 */
	public void loadAd() {
		try {
			if (requester == null) {
				requester = new NetworkRequester((Context)contextRef.get());
			}

            // The staging flag is read on every request, so changing it affects only calls made
            // afterwards; each endpoint in this class has a staging and a production host.
            if (AdPopcornSdk.useStagingServer) {
                requester.request(26, "https://staging-api.rewardads.example/ap/v1/sdk/media/nativerewardcpm", this);

            } else {
                requester.request(26, "https://api.rewardads.example/ap/v1/sdk/media/nativerewardcpm", this);

            }

			if (contextRef.get() != null) {
				AdPopcornSdk.getInstance((Context)contextRef.get()).collectAction("load_native_ad", "");
			}
		} catch (Exception ex) {
			notifyLoadFailed(200, "Exception");
		}
	}

	/**
	 * After this, replies that are still pending find no listener and deliver no callback, and
	 * findCampaignIndex finds nothing in the emptied list; the requester is kept.
	 */
	public void destroy() {
		try {
			eventListener = null;

			if (campaigns != null)
				campaigns.clear();
		} catch (Exception ex) {

		}
	}

	/**
	 * A null or empty campaign list is reported as failure 1000; with no listener set, both
	 * branches end without any callback.
	 */
	private void notifyLoadSuccess() {
		if (eventListener != null) {
			if (campaigns != null && !campaigns.isEmpty()) {
				eventListener.onCustomRewardCPMLoadSuccess(CampaignParser.toAds(campaigns));
			} else {
				notifyLoadFailed(1000, "Can not find available campaign");
			}
		} else {
			notifyLoadFailed(1000, "Can not find available campaign");
		}
	}

	/**
	 * Codes used in this class: 200 for exceptions or empty replies, 1000 for no campaign, 5000
	 * for server timeout, 6000 for refused participation, and 6001 for a browser launch failure;
	 * the error object is built even when nobody listens.
	 */
	private void notifyLoadFailed(int code, String msg) {
		ApCustomRewardCPMError error = new ApCustomRewardCPMError(code, msg);
		if (eventListener != null) {
			eventListener.onCustomRewardCPMLoadFailed(error);
		}
	}

	/**
	 * The id is matched by findCampaignIndex; an id that matches nothing gives -1, the list lookup
	 * then throws, and the catch block below only logs it, with no click callback.
	 */
	public void clickCampaign(String id) {
		try {
			DebugLogger.log((Context)contextRef.get(), "ApCustomRewardCPM", "clickCampaign : " + id, 3);

			int i = findCampaignIndex(id);
			if (campaigns != null && campaigns.get(i) != null) {
				if (requester == null) {
					requester = new NetworkRequester((Context)contextRef.get());
				}

				currentCampaign = (Campaign) campaigns.get(i);

				// Completed campaigns of any type except 16 skip the server and only send click
				// tracking and open the redirect URL; type 16 always goes through the join CPM
				// request again.
				if (currentCampaign.isCompleted() && currentCampaign.getType() != 16) {
					DebugLogger.log((Context)contextRef.get(), "ApCustomRewardCPM", "clickCampaign already rewarded", 3);

					trackClick();
					openWebBrowser(currentCampaign.getRedirectUrl());
				} else {
					// Auth-checked campaigns take the chain check (2), then join (1) in
					// handleJoinCampaignResponse, which opens the redirect and reports click
					// success.
					if (currentCampaign.isAuthCheckRequired()) {
						JSONObject json = new JSONObject();
						json.put("auth", currentCampaign.getAuth());
						json.put("network", DeviceInfo.getNetwork((Context) contextRef.get()));

                        if (AdPopcornSdk.useStagingServer) {
                            requester.request(2, "https://staging-api.rewardads.example/ap/v1/sdk/media/checkcampaign", json, this);

                        } else {
                            requester.request(2, "https://api.rewardads.example/ap/v1/sdk/media/checkcampaign", json, this);

                        }
                    } else if (currentCampaign.isNews()) {
                        // A news campaign already agreed to is opened again without a join
                        // request, either straight in the browser or through the reward dialog.
                        if (currentCampaign.isAgreed()) {
                            if (currentCampaign.isDirectOpen()) {
                                PrefsManager.getInstance().setUserId((Context) contextRef.get(), currentCampaign.getNewsId());
                                // With no join reply at hand, auth and sign are filled with empty
                                // strings; for example, minViewSec 10 and scroll threshold 50 give
                                // "<base>?auth=&minViewSec=10&scrollTH=50&sign=&network=<network>".
                                String openUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", currentCampaign.getBaseUrl(), "", currentCampaign.getMinViewSec(), currentCampaign.getScrollThreshold(), "", DeviceInfo.getNetwork((Context) contextRef.get()));
                                openWebBrowser(openUrl);
                                return;
                            } else {
                                // The confirm handler here only calls the parent, so confirming
                                // this dialog sends no completion request, unlike the dialog shown
                                // in handleJoinNewsResponse.
                                dialog = new CpmRewardDialog((Context)contextRef.get(),
                                        DialogHelper.getDialogTheme((Context)contextRef.get()),
                                        currentCampaign,
                                        sdkCore, new DialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        super.onConfirmed();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // A news campaign not yet agreed to is joined first; the reply (29)
                            // supplies the auth that the browser URL or the completion request
                            // needs.
                            JSONObject json = new JSONObject();
                            json.put("app_key", AdPopcornSdk.getInstance((Context) contextRef.get()).getConfig().getAppKey());
                            json.put("adid", AdPopcornSdk.getInstance((Context) contextRef.get()).getConfig().getAdid());
                            json.put("usn", AdPopcornSdk.getInstance((Context) contextRef.get()).getConfig().getUsn());
                            json.put("integration_type_no", currentCampaign.getIntegrationTypeNo());
                            json.put("point", currentCampaign.getPoint());
                            json.put("newsId", currentCampaign.getNewsId());

                            if (AdPopcornSdk.useStagingServer) {
                                requester.request(29, "https://staging-api.rewardads.example/ap/v1/sdk/media/joinnewscampaign", json, this);

                            } else {
                                requester.request(29, "https://api.rewardads.example/ap/v1/sdk/media/joinnewscampaign", json, this);

                            }
                        }
                    } else {
                        // Every other campaign is joined as CPM (27), sending its type as the
                        // integration type number and its point value; handleJoinCpmResponse then
                        // decides per type what to open.
                        JSONObject json = new JSONObject();
                        json.put("app_key", AdPopcornSdk.getInstance((Context) contextRef.get()).getConfig().getAppKey());
                        json.put("adid", AdPopcornSdk.getInstance((Context) contextRef.get()).getConfig().getAdid());
                        json.put("usn", AdPopcornSdk.getInstance((Context) contextRef.get()).getConfig().getUsn());
                        json.put("integration_type_no", currentCampaign.getType());
                        json.put("point", currentCampaign.getPointValue());

                        if (AdPopcornSdk.useStagingServer) {
                            requester.request(27, "https://staging-api.rewardads.example/ap/v1/sdk/media/joincpmcampaign", json, this);

                        } else {
                            requester.request(27, "https://api.rewardads.example/ap/v1/sdk/media/joincpmcampaign", json, this);

                        }
                    }
				}
			} else {
				DebugLogger.log((Context)contextRef.get(), "ApCustomRewardCPM", "clickCampaign failed", 3);
			}
		} catch (Exception ex) {
			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "clickCampaign failed : " + ex.getMessage(), 3);
		}
	}

	/**
	 * Impression URLs are sent once per campaign: the impressed flag is set before any request, so
	 * later calls for the same id send nothing, even if an earlier send failed.
	 */
	public void impressionCampaign(String id) {
		try {
			DebugLogger.log((Context)contextRef.get(), "ApCustomRewardCPM", "impressionCampaign : " + id, 3);

			int i = findCampaignIndex(id);
			if (campaigns != null && campaigns.get(i) != null) {
				Campaign camp = (Campaign) campaigns.get(i);
				if (!camp.isImpressed()) {
					camp.setImpressed(true);

					if (requester == null) {
						requester = new NetworkRequester((Context)contextRef.get());
					}

					List<String> tokens = camp.getImpressionUrls();
					for (String url : tokens) {
						// Tracking replies go to an empty listener, so their results are never
						// checked.
						requester.request(14, url, "", new ResponseListener() {
							
							@Override
							public void onNetResponseListener(int requestId, NetResponse response) {}
						});
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	private void notifyCompleted() {
		if (eventListener != null) {
			eventListener.onCustomRewardCPMCompleted();
		}
	}

	/**
	 * Returns the index of the first match; the comparison is exact and case-sensitive. For
	 * example, a list holding one type 46 campaign with news id "n1" returns 0 for "n1" and -1 for
	 * "N1".
	 */
	private int findCampaignIndex(String campaignId) {
		for (Object item : campaigns) {
			Campaign camp = (Campaign)item;
			int type = camp.getMediaCampaignType();
			// type 43 is matched by promotion code, type 46 by news id
			if (type == 43) {
				if (camp.getPromotionCode().contentEquals(campaignId)) {
					return campaigns.indexOf(camp);
				}
			} else if (type == 46) {
				if (camp.getNewsId().contentEquals(campaignId)) {
					return campaigns.indexOf(camp);
				}
			}
		}

		return -1;
	}

	private void notifyClickFailed(int code, String msg) {
		ApCustomRewardCPMError error = new ApCustomRewardCPMError(code, msg);
		if (eventListener != null) {
			eventListener.onCustomRewardCPMClickFailed(error);
		}
	}

	private void notifyClickSuccess() {
		if (eventListener != null) {
			eventListener.onCustomRewardCPMClickSuccess();
		}
	}

	/**
	 * Sends completion (28) with the auth from the join CPM reply, signed with the campaign key
	 * through DeviceInfo.makeSign; handleCompleteCpmResponse then reports completion.
	 */
	private void completeCampaign(String auth) {
		try {
			final String secret = currentCampaign.getCampaignKey();

			if (currentCampaign == null) {
				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "completeCampaign failed", 3);
				return;
			}

			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "completeCampaign success", 3);

			if (requester == null) {
				requester = new NetworkRequester((Context) contextRef.get());
			}

			JSONObject json = new JSONObject();
			json.put("auth", auth);
			json.put("network", DeviceInfo.getNetwork((Context) contextRef.get()));
			json.put("sign", DeviceInfo.makeSign(secret, auth));

            if (AdPopcornSdk.useStagingServer) {
                requester.request(28, "https://staging-api.rewardads.example/ap/v1/common/conversion/CompleteCPMClick", json, this);

            } else {
                requester.request(28, "https://api.rewardads.example/ap/v1/common/conversion/CompleteCPMClick", json, this);

            }
		} catch (Exception ex) {
			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "completeCampaign failed : " + ex.getMessage(), 3);
		}
	}

	/**
	 * Sends news completion (30) with the auth from the join news reply, signed with the news key;
	 * the reply is handled by the same handler as CPM completion.
	 */
	private void completeNewsCampaign(String auth) {

		try {
			if (currentCampaign == null) {
				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "completeNewsCampaign failed", 3);
				return;
			}

			final String secret = currentCampaign.getNewsKey();
			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "completeNewsCampaign : " + secret, 3);

			if (requester == null) {
				requester = new NetworkRequester((Context) contextRef.get());
			}
			JSONObject json = new JSONObject();
			json.put("auth", auth);
			json.put("network", DeviceInfo.getNetwork((Context) contextRef.get()));
			json.put("sign", DeviceInfo.makeSign(secret, auth));

            if (AdPopcornSdk.useStagingServer) {
                requester.request(30, "https://staging-api.rewardads.example/ap/v1/common/conversion/CompleteNewsCampaign", json, this);
            } else {
                requester.request(30, "https://api.rewardads.example/ap/v1/common/conversion/CompleteNewsCampaign", json, this);

            }
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "completeNewsCampaign failed : " + e.getMessage(), 3);
		}
	}

	/**
	 * Every handler call is wrapped so that any exception escaping it is dropped without a
	 * callback; ids without a case, such as the tracking id 14, are ignored here.
	 */
	@Override
	public void onNetResponseListener(int requestId, NetResponse response) {
		switch (requestId) {
		case 2:
			try {
				handleCheckCampaignResponse(response);
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				handleJoinCampaignResponse(response);
			} catch (Exception e) {

			}
			break;
		case 27:
			try {
				handleJoinCpmResponse(response);
			} catch (Exception e) {

			}
			break;
		case 28:
		case 30:
			try {
				handleCompleteCpmResponse(response);
			} catch (Exception e) {

			}
			break;
		case 26:
			try {
				handleLoadNativeAdResponse(response);
			} catch (Exception e) {

			}
			break;
		case 29:
			try {
				handleJoinNewsResponse(response);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * A null reply or empty body reports nothing at all. A missing Result counts as false, so a
	 * body such as {"Result":false,"ResultCode":3000,"ResultMsg":"x"} gives load failure 3000 "x",
	 * and a body without these keys gives failure 0 with an empty message.
	 */
	private void handleLoadNativeAdResponse(NetResponse response) {
		try {
			if (response != null && response.isTimeout()) {
				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackLoadNativeAd timeout", 3);
				notifyLoadFailed(5000, "Server Timeout");
			} else if (response != null && !response.getBody().isEmpty()) {
				JSONObject json = new JSONObject(response.getBody());

				boolean result = json.has("Result") ? json.getBoolean("Result") : false;
				int errCode = json.has("ResultCode") ? json.getInt("ResultCode") : 0;
				String errMsg = json.has("ResultMsg") ? json.getString("ResultMsg") : "";

				if (result) {
					DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackLoadNativeAd success", 3);
					// The full body goes to the parser together with the count limit; a null
					// result gives failure 1000, while an empty list reaches notifyLoadSuccess and
					// fails there with the same code.
					campaigns = CampaignParser.parse(response.getBody(), maxCampaignCount);
					if (campaigns != null) {
						notifyLoadSuccess();
					} else {
						DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackLoadNativeAd success, but no Ad",
								3);
						notifyLoadFailed(1000, "Can not find available campaign");
					}
				} else {
					notifyLoadFailed(errCode, errMsg);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			notifyLoadFailed(200, "Exception");
		}
	}

	/**
	 * Sends each click-tracking URL of the current campaign and ignores the replies; it runs
	 * before the browser opens on every successful join, and on a click of an already-completed
	 * campaign.
	 */
	private void trackClick() {
		try {
			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "clickTracking", 3);

			if (currentCampaign != null) {
				if (requester == null) {
					requester = new NetworkRequester((Context) contextRef.get());
				}

				List<String> tokens = currentCampaign.getClickTrackingUrls();
				for (String url : tokens) {
					requester.request(14, url, "", new ResponseListener() {

						@Override
						public void onNetResponseListener(int requestId, NetResponse response) {
						}
					});
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Reached only from the news join request (29), after clickCampaign has set currentCampaign to
	 * a news campaign not yet agreed to.
	 */
	private void handleJoinNewsResponse(NetResponse response) {
		if (response != null && response.isTimeout()) {
			notifyClickFailed(5000, "Server Timeout");
		} else if (response != null && response.getBody().length() > 0) {
			try {
				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackJoinNewsCampaign result = " + response.getBody(), 3);

				JSONObject json = new JSONObject(response.getBody());

				boolean result = json.getBoolean("Result");
				// Auth is read before Result is checked, so a reply without Auth is reported as
				// failure 200 even when Result is false.
				final String auth = json.getString("Auth");

				if (result) {

					if (currentCampaign.isDirectOpen()) {
						PrefsManager.getInstance().setUserId((Context) contextRef.get(), currentCampaign.getNewsId());
						String openUrl = String.format("%s?auth=%s&minViewSec=%d&scrollTH=%d&sign=%s&network=%s", currentCampaign.getBaseUrl(), auth, currentCampaign.getMinViewSec(), currentCampaign.getScrollThreshold(), DeviceInfo.makeSign(currentCampaign.getNewsKey(), auth), DeviceInfo.getNetwork((Context) contextRef.get()));
						openWebBrowser(openUrl);
					} else {
                        // The dialog's confirm handler sends completion only while the campaign is
                        // not yet agreed, then marks it agreed, so a second confirm does not send
                        // it again.
                        dialog = new CpmRewardDialog((Context)contextRef.get(),
                                DialogHelper.getDialogTheme((Context)contextRef.get()),
                                currentCampaign,
                                sdkCore, new DialogListener() {
                            @Override
                            public void onConfirmed() {
                                super.onConfirmed();
                                if (!currentCampaign.isAgreed()) {
                                    completeNewsCampaign(auth);
                                    PrefsManager.getInstance().setUserId((Context) contextRef.get(), currentCampaign.getNewsId());
                                    currentCampaign.setAgreed(true);
                                }
                            }
                        });
                        dialog.show();
                    }

					// Click success is reported as soon as the browser is started or the dialog is
					// shown, not when the dialog is confirmed.
					notifyClickSuccess();
				} else {
					notifyClickFailed(6000, "Participation failed");
				}
			} catch (Exception ex) {
				notifyClickFailed(200, "Exception");
			}
		} else {
			notifyClickFailed(200, "Exception");
		}

	}

	/**
	 * Shared by CPM completion (28) and news completion (30). Timeouts, empty bodies, a false
	 * Result and parse errors all end without any callback; only a Result of true reaches
	 * notifyCompleted.
	 */
	private void handleCompleteCpmResponse(NetResponse response) {
		if (response == null || !response.isTimeout()) {
			if (response != null && response.getBody().length() > 0) {
				try {
					DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackCompletCampaign result = " + response.getBody(), 3);
					JSONObject json = new JSONObject(response.getBody());
					if (json.getBoolean("Result")) {
						notifyCompleted();
					}
				} catch (JSONException jsonEx) {
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Last step of the auth-check chain: on success it tracks the click, opens the redirect, and
	 * marks the campaign completed so later clicks skip the server.
	 */
	private void handleJoinCampaignResponse(NetResponse resp) {
		if (resp != null && resp.isTimeout()) {
			notifyClickFailed(5000, "Server Timeout");
		} else if (resp != null && !resp.getBody().isEmpty()) {
			try {
				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackJoinCampaign result = " + resp.getBody(), 3);
				JSONObject json = new JSONObject(resp.getBody());

				boolean result = json.getBoolean("Result");
				// A missing or JSON-null RedirectURL leaves the empty string, which is still
				// passed to Uri.parse and the browser intent.
				String redirectUrl = "";

				if (json.has("RedirectURL") && !json.isNull("RedirectURL")) {
					redirectUrl = json.getString("RedirectURL");
				}

				if (result) {
					trackClick();
					DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackJoinCampaign success, redirectURL = " + redirectUrl, 3);

					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					browserIntent.setData(Uri.parse(redirectUrl));

					((Context) contextRef.get()).startActivity(browserIntent);

					currentCampaign.setCompleted(true);
					notifyClickSuccess();
				} else {
					notifyClickFailed(6000, "Participation failed");
				}
			} catch (Exception ex) {
				notifyClickFailed(200, "Exception");
			}
		} else {
			notifyClickFailed(200, "Exception");
		}
	}

	/**
	 * Only JSONException is caught here; any other exception goes up to onNetResponseListener and
	 * is dropped there. The join request reuses the requester that clickCampaign created.
	 */
	private void handleCheckCampaignResponse(NetResponse resp) {
		if (resp != null && resp.isTimeout()) {
			notifyClickFailed(5000, "Server Timeout");
		} else if (resp != null && resp.getBody().length() > 0) {
			try {
				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackCheckCampaign result = " + resp.getBody(), 3);

				JSONObject respJson = new JSONObject(resp.getBody());
				if (respJson.getBoolean("Result")) {
					String auth = respJson.getString("Auth");

					if (contextRef.get() != null) {
						AdPopcornSdk.getInstance((Context)contextRef.get()).collectAction("media_offerwall_tab_content_engagement", currentCampaign.getCampaignKey());
					}

					JSONObject json = new JSONObject();
					json.put("auth", auth);
					json.put("network", DeviceInfo.getNetwork((Context) contextRef.get()));
					// The join payload carries the auth from this reply, the network, and a fixed
					// channel code; handleJoinCampaignResponse handles the reply.
					json.put("channel_code", 6);

                    if (AdPopcornSdk.useStagingServer) {
                        requester.request(1, "https://staging-api.rewardads.example/ap/v1/sdk/media/joincampaign", json, this);

                    } else {
                        requester.request(1, "https://api.rewardads.example/ap/v1/sdk/media/joincampaign", json, this);

                    }
                } else {
					notifyClickFailed(6000, "Participation failed");
				}
			} catch (JSONException ex) {
				notifyClickFailed(200, "Exception");
			}
		} else {
			notifyClickFailed(200, "Exception");
		}
	}

	/**
	 * Reached after the join CPM request (27). On success, click tracking runs first, then the
	 * browser opens according to the campaign type, and the campaign is marked completed before
	 * click success is reported.
	 */
	private void handleJoinCpmResponse(NetResponse resp) {

		if (resp != null && resp.isTimeout()) {
			notifyClickFailed(5000, "Server Timeout");
		} else if (resp != null && !resp.getBody().isEmpty()) {
			try {

				DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackJoinCPMCampaign result = " + resp.getBody(), 3);

				JSONObject json = new JSONObject(resp.getBody());
				boolean result = json.getBoolean("Result");
				// The tid is read before Result is checked, so a reply without CPMParticipatedTid
				// is reported as failure 200 whatever its Result.
				String cpmParticipatedTid = json.getString("CPMParticipatedTid");

				if (result) {

					trackClick();

					// Type 16 appends the participation tid as URL-encoded JSON; for example, tid
					// "abc" becomes {"tid":"abc"} and then "&custom=%7B%22tid%22%3A%22abc%22%7D".
					// Completion is reported here right away, with no completion request.
					if (currentCampaign.getType() == 16) {

						JSONObject customObj = new JSONObject();
						customObj.put("tid", cpmParticipatedTid);
						String custom = customObj.toString();
						try {
							// If encoding throws, the raw JSON text built above is appended
							// instead.
							custom = URLEncoder.encode(customObj.toString(), "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						openWebBrowser(currentCampaign.getRedirectUrl() + "&custom=" + custom);

						notifyCompleted();
					} else {
						// Type 40 sends completion (28) only on its first successful join; a
						// repeated join only opens the redirect again.
						if (currentCampaign.getType() == 40) {
							if (!currentCampaign.isCompleted()) {
								completeCampaign(json.getString("Auth"));
							} else {
								DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "callbackJoinCPMCampaign already completed", 3);
							}

							openWebBrowser(currentCampaign.getRedirectUrl());
						} else {
							openWebBrowser(currentCampaign.getRedirectUrl());
						}
					}

					// Marking the campaign completed here is what sends later clicks on it (other
					// than type 16) to the tracking-and-redirect shortcut in clickCampaign.
					currentCampaign.setCompleted(true);
					notifyClickSuccess();
				} else {
					notifyClickFailed(6000, "Participation failed");
				}
			} catch (JSONException jsonException) {
				notifyClickFailed(200, "Exception");

			}
		} else {
			notifyClickFailed(200, "Exception");
		}
	}

	/**
	 * Opens the URL in an external activity; any failure, such as a cleared context or no activity
	 * to handle the URL, is reported as click failure 6001.
	 */
	private void openWebBrowser(String url) {
		try {
			DebugLogger.log((Context) contextRef.get(), "ApCustomRewardCPM", "openWebBrowser = " + url, 3);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets the activity start when the stored context is not an
			// Activity.
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browserIntent.setData(Uri.parse(url));

			((Context) contextRef.get()).startActivity(browserIntent);
		} catch (Exception ex) {
			notifyClickFailed(6001, "Landing URL exception");
		}
	}
	
	/**
	 * Load, click and completion results go only to the listener held when each reply is handled,
	 * so it must be set before loadAd's reply arrives; passing null silences all callbacks.
	 */
	public void setCustomRewardCPMEventListener(ApCustomRewardCPMEventListener listener) {
		eventListener = listener;
	}
}
