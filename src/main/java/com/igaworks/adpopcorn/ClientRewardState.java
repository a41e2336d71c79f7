/*
 * Holds the fields of one pending-reward answer. Each field is set through a setter and is false,
 * 0 or null until it is set.
 */
package com.igaworks.adpopcorn;

/**
 * What the last pending-reward answer said; the complete-reward request reads it.
 */
class ClientRewardState
{
  private boolean result;
  private int resultCode;
  private String resultMessage;
  /**
   * Together with participationId and clientCode, read back by getters to build the
   * complete-reward request.
   */
  private String pendingRewardId;
  private String participationId;
  private String clientCode;

  boolean getResult() {
    return this.result;
  }

  void setResult(boolean result) {
    this.result = result;
  }

  void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  String getResultMessage() {
    return this.resultMessage;
  }

  void setResultMessage(String resultMessage) {
    this.resultMessage = resultMessage;
  }

  String getPendingRewardId() {
    return this.pendingRewardId;
  }

  void setPendingRewardId(String pendingRewardId) {
    this.pendingRewardId = pendingRewardId;
  }

  String getParticipationId() {
    return this.participationId;
  }

  void setParticipationId(String participationId) {
    this.participationId = participationId;
  }

  String getClientCode() {
    return this.clientCode;
  }

  void setClientCode(String clientCode) {
    this.clientCode = clientCode;
  }
}
