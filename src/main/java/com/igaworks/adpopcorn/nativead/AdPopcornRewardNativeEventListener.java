package com.igaworks.adpopcorn.nativead;

/**
 * Callback contract for native ad events; each method reports one stage of loading or
 * participation.
 */
public interface AdPopcornRewardNativeEventListener {
	/** @brief 네이티브 광고 로딩 성공 시 호출 */
	public void onNativeAdLoadSuccess();
	
	/** @brief 네이티브 광고 로딩 실패 시 호출 */
	public void onNativeAdLoadFailed(int failReason);
	
	/** @brief 광고 클릭 시 호출 */
	public void onClicked();
	
	/** @brief 광고 참여 성공 시 호출  */
	public void onCompleted();
}
