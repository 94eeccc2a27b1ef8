package com.netease.insightar.biz;

/**
 * 公用常量类
 */
public class BizConstants {
    /**
     * 主资源包文件名称
     */
    public static final String AR_RECO_PACKAGE_FILE_NAME = "base";
    /**
     * 主资源包zip格式文件后缀
     */
    static final String ZIP_SUFFIX = ".zip";
    /**
     * 资源包配置文件-SharedPreferences key
     */
    public static final String AR_PACKAGE_CONFIG_PATH = "ar_package_config_path";

    /**
     * 识别图资源包标识ID
     */
    static final String AR_RECO_PACKAGE = "000";
    /**
     * 用户app所在包名-SharedPreferences key
     */
    static final String APP_PACKAGE_NAME = "app_package_name";
    /**
     * AR SDK KEY-SharedPreferences key
     */
    public static final String AR_SDK_KEY = "ar_sdk_key";
    /**
     * AR SDK SECRET-SharedPreferences key
     */
    public static final String AR_SDK_SECRET = "ar_sdk_secret";
    /**
     * AR SDK GROUP ID-SharedPreferences key
     */
    public static final String AR_SDK_GROUP_ID = "ar_sdk_group_id";
    /**
     * AR SDK TOKEN-SharedPreferences key
     */
    public static final String AR_SDK_TOKEN = "ar_sdk_token";
    /**
     * AR 场景列表文件存储路径-SharedPreferences key
     */
    public static final String AR_PACKAGE_SCENE_PATH = "ar_package_scene_path";
    /**
     * so库资源包标识ID
     */
    static final String SO_LIBRARY_PACKAGE = "001";
    /**
     * so库资源包版本号存储key前缀
     */
    static final String SO_LIB_VERSION = "so_lib_version_";
    /**
     * 上次so库包更新时间key前缀
     */
    static final String LAST_SO_UPDATE_TIME = "last_so_update_time_";
    /**
     * 上次so库解压状态key前缀
     */
    public static final String IS_LOAD_SO_SUCCESS = "is_load_so_success_";
    /**
     * so库资源包版本号存储SP
     */
    static final String SP_VERSION_NO = "sp_version_no";
    /**
     * 上次AR开关状态存储key
     */
    static final String LAST_SWITCH_STATE = "last_switch_state";

    /**
     * 动态模型类型
     */
    static final String TYPE_DYNAMIC_MODEL = "3";

    /**
     * 资源包文件本地存储路径key前缀
     */
    public static final String AR_LOCAL_RESOURCE_JSON_PATH = "local_resources_json_path_";

    /**
     * 模型路径key后缀
     */
    public static final String MODEL_LOCAL_PATH = "_path";

    /**
     * SDK私钥-SharedPreferences key
     */
    public static final String AR_SDK_SECRET_KEY = "ar_sdk_secret_key";

}
