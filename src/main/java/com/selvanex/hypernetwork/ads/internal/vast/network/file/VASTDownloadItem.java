package com.selvanex.hypernetwork.ads.internal.vast.network.file;

import java.util.ArrayList;
import java.util.List;

public class VASTDownloadItem {
    // ivars -------------------------------------------------------------------------------------------------------------------------
    public String                              urlKey;
    public String                              key;
    public String                              diskName;
    public String                              diskUrl;
    public boolean                             isOnDisk;
    public int                                 nrRetries;
    public List<VASTFileDownloaderInterface>   responses;     // Array with the downloader object pointers that are waiting for this object
    // static methods ----------------------------------------------------------------------------------------------------------------
    public static String getFileExt(final String urlString) {
        String ext = null;
        if ((urlString != null) && !(urlString.isEmpty())) {
            // Takes what follows the last dot of the last path segment, without query or
            // fragment, e.g. "a/b.mp4?x=1" gives "mp4" and "a.com/b" gives "".
            String name = urlString.split("[?#]")[0];
            name = name.substring(name.lastIndexOf("/") + 1);
            ext = name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : "";
        }
        return ext;
    }
    public static String getNewDiskName(final String urlKey) {
        String diskName = null;
        if ((urlKey != null) && !(urlKey.isEmpty())) {
            String ext = VASTDownloadItem.getFileExt(urlKey);
            if ((ext != null) && !(ext.isEmpty())) {
                // Names depend only on the URL hash, so equal URLs map to one file and different
                // URLs with equal hashes collide; e.g. ext "mp4" gives "hadfilm_<hash>.mp4". A URL
                // whose last path segment has no extension gets no name.
                diskName = "hadfilm_" + urlKey.hashCode() + "." + ext;
            }
        }
        return diskName;
    }
    // INIT --------------------------------------------------------------------------------------------------------------------------
    public VASTDownloadItem() {
        this.urlKey = null;
        this.key = null;
        this.diskName = null;
        this.diskUrl = null;
        this.isOnDisk = false;
        this.nrRetries = 0;
        this.responses = null;
        // init specific variables
        this.responses = new ArrayList<>();
    }
    public VASTDownloadItem(final String urlKey) {
        this();
        // init specific variables
        this.urlKey = urlKey;
        if (this.urlKey != null) {
            this.diskName = VASTDownloadItem.getNewDiskName(this.urlKey);
            // diskUrl starts as the bare disk name.
            this.diskUrl = this.diskName;
            // If diskName is null, key stays null and isValid returns false.
            this.key = this.getKeyForDiskName(this.diskName);
        }
    }
    public VASTDownloadItem(final String urlKey, final VASTFileDownloaderInterface response) {
        this(urlKey);
        // init specific variables
        this.addResponse(response);
    }
    // public methods ----------------------------------------------------------------------------------------------------------------
    public void addResponse(final VASTFileDownloaderInterface response) {
        // Null listeners are skipped so responses never holds null.
        if (response != null) {
            this.responses.add(response);
        }
    }
    public void clearResponses() {
        this.responses.clear();
    }
    public String getKeyForDiskName(final String diskName) {
        String key = null;
        if ((diskName != null) && !(diskName.isEmpty())) {
            key = "had__" + diskName;
        }
        return key;
    }
    public boolean hasRetriesRemaining() {
        // Allows retry counts 0, 1 and 2, so at most three retries.
        return (this.nrRetries < 3);
    }
    public void incrementNrRetries() {
        this.nrRetries++;
    }
    /**
     * False whenever the URL produced no disk name.
     */
    public boolean isValid() {
        return ((this.urlKey != null) && (this.diskName != null) && (this.diskUrl != null) && (this.key != null));
    }
}
