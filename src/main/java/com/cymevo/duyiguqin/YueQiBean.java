package com.cymevo.duyiguqin;

/**
 * Instrument entry mapped by Gson through its field names. localPath is filled in after the file
 * is on disk and is stored with the rest.
 */
public class YueQiBean {
    String id;
    String filename;
    String accessUrl;
    String totalSizeName;
    String localPath;
    int playId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

    public String getTotalSizeName() {
        return totalSizeName;
    }

    public void setTotalSizeName(String totalSizeName) {
        this.totalSizeName = totalSizeName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }
}
