package com.igaworks.adpopcorn.nativead.custom;

import java.util.List;

/**
 * Custom native callbacks. The failure methods receive numeric codes such as 200, 1000, 1001,
 * 1002, 5000 or a server ResultCode.
 */
public interface AdPopcornRewardCustomNativeEventListener {
	/** @brief 네이티브 광고 로딩 성공 시 호출 */
	public void onCustomNativeLoadSuccess(List<AdPopcornRewardCustomNativeAdModel> nativeAdContents);
	
	/** @brief 네이티브 광고 로딩 실패 시 호출 */
	public void onCustomNativeLoadFailed(int failReason);
	
	/** @brief 광고 클릭 시 호출 */
	public void onCustomNativeClickSuccess();
	
	/** @brief 광고 참여 성공 시 호출  */
	public void onCustomNativeCompleted();
	
	/** @brief 광고 참여 실패 시 호출  */
	public void onCustomNativeFailedEvent(int eventCode);
}
