package com.syvotec.wozhuan3.domain;

/**
 * The latest version the server announces. desc holds the change items separated by "@@";
 * releaseDate is epoch milliseconds.
 */
public class VersionInfo {
    private String version;
    private String desc;
    private long releaseDate;

    public VersionInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "version='" + version + '\'' +
                ", desc='" + desc + '\'' +
                ", releaseDate=" + releaseDate +
                '}';
    }
}
