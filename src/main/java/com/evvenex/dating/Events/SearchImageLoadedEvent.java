package com.evvenex.dating.Events;

/**
 * Event - the picture of a search result is stored locally under fileName. id is the contact id
 * of that result.
 */
public class SearchImageLoadedEvent {

    private final String fileName;
    private final String id;

    public SearchImageLoadedEvent(String fileName, String id) {
        this.fileName = fileName;
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getID() {
        return id;
    }
}
