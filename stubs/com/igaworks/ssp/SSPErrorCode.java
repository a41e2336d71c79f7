// Stand-in for com.igaworks.ssp.SSPErrorCode of the video ad library that the offerwall drives (the stand-in
// never fails, so nothing makes one).
package com.igaworks.ssp;

public class SSPErrorCode {
    private final String errorMessage;

    public SSPErrorCode(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
