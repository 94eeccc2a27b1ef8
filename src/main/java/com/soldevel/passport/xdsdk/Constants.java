package com.soldevel.passport.xdsdk;

public class Constants {
    /** The SDK's SharedPreferences file. */
    public static final String SP_NAME = "xdsdk";
    /** The store page the last update check gave. */
    public static final String UPDATE_URL = "update_url";
    /** The signed-in account, as JSON. */
    public static final String ACCOUNT = "account";
    /** The string resource that holds the passport server's address. */
    public static final String SERVER_RES = "xdsdk_server";
}
