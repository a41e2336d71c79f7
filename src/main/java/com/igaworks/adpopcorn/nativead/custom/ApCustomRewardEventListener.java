/*
 * Called with the loaded campaigns on success, or with an ApCustomRewardError when a load fails.
 */
package com.igaworks.adpopcorn.nativead.custom;

import java.util.List;

/**
 * In-feed custom reward callbacks (ApCustomReward).
 */
public interface ApCustomRewardEventListener {
	public void onCustomRewardLoadSuccess(List<AdPopcornRewardCustomNativeAdModel> campaigns);

	public void onCustomRewardLoadFailed(ApCustomRewardError error);
}
