/*
 * Version update details with getters only. The update field is a boolean, so it reads as false
 * when unset, and url is where the package is downloaded from.
 */
package com.jalvera.module.main.data;

/**
 * 版本更新信息
 */
public class BDKUpdateData {

    private String version; //当前版本号
    private boolean update; //是否强制更新
    private String description; //新版本说明
    private String url; //apk下载地址

    public String getVersion() {
        return version;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
