package com.ralvitec.heartcastle;

public enum BuildVars {
    naverReal("", "", "", false), hcastleTest("", "",
                                             "", false),
    tstoreReal("", "", "", false), hcastleAsia("", "", "", false),
    FiveRocks("", "",
              "", false),
    FiveRocksTest("", "", "",
                  false);

    private String Appid, AppKey, senderId;
    private String clientId;
    private String secretKey;
    private boolean isNaver;

    private BuildVars(String Appid, String AppKey, String senderId,
                      boolean isNaver) {
        this.Appid = Appid;
        this.AppKey = AppKey;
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

    public String getAppid() {
        return Appid;
    }

    public String getAppKey() {
        return AppKey;
    }
}
