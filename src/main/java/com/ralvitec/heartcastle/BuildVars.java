/*
 * Lists the build targets, each carrying an app id, app key, sender id and a Naver flag that plain
 * getters read back; every constant shown passes empty strings and false.
 */
package com.ralvitec.heartcastle;

public enum BuildVars {
    naverReal("", "", "", false), hcastleTest("", "",
                                             "", false),
    tstoreReal("", "", "", false), hcastleAsia("", "", "", false),
    FiveRocks("", "",
              "", false),
    FiveRocksTest("", "", "",
                  false);

    private String appId, appKey, senderId;
    /**
     * clientId and secretKey are not set by the constructor, so getClientId and getSecretKey
     * return null.
     */
    private String clientId;
    private String secretKey;
    private boolean isNaver;

    private BuildVars(String appId, String appKey, String senderId,
                      boolean isNaver) {
        this.appId = appId;
        this.appKey = appKey;
        this.senderId = senderId;

        this.isNaver = isNaver;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public boolean isNaver() {
        return isNaver;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
