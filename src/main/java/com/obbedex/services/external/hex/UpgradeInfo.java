/*
 * Holds one upgrade's download url, package md5, tips, version name and code, and size, with each
 * field tagged by FieldKey and Expose2. getVersion joins the name and code into one string, and
 * toString prints that string in place of the two raw fields. This class has setters for md5,
 * size, tips and url only.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpgradeInfo implements Serializable {


    /**
     * 下载地址
     */
    @FieldKey("url")
    @Expose2
    private String url;

    /**
     * 软件包md5
     */
    @FieldKey("md5")
    @Expose2
    private String md5;

    /**
     * 版本更新内容
     */
    @FieldKey("tips")
    @Expose2
    private String tips;

    /**
     * 版本名称
     */
    @FieldKey("version_name")
    @Expose2
    private String versionName;

    /**
     * 版本号
     */
    @FieldKey("version_code")
    @Expose2
    private long versionCode;

    /**
     * 软件大小
     */
    @FieldKey("size")
    @Expose2
    private long size;

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns an empty string when the name is null or the code is 0. Otherwise the name "1.2" and
     * the code 12 give "1.2(12)".
     */
    public String getVersion() {

        if (versionName == null || versionCode == 0) {
            return "";
        }

        return versionName + "(" + versionCode + ")";
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The version shows as an empty string here whenever getVersion returns one.
        return "UpgradeInfo{" +
                "url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", tips='" + tips + '\'' +
                ", version='" + getVersion() + '\'' +
                ", size=" + size +
                '}';
    }
}
