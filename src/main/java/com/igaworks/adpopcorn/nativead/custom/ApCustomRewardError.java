package com.igaworks.adpopcorn.nativead.custom;

/**
 * A failed in-feed load: 1000 (no campaign), 5000 (timeout), 9999 (exception) or the server's
 * ResultCode, with its message.
 */
public class ApCustomRewardError {
	private int errorCode;
	private String errorMessage;

	/**
	 * errorCode can be any server ResultCode, not only 1000, 5000 or 9999.
	 */
	public ApCustomRewardError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
