package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

/**
 * One photo of a Flickr search result: its title, the URLs of its thumbnail and of its larger
 * image, and the id and owner that make up its page link.
 */
public class FlickrPhoto {

    private String title;
    private String thumbnailUrl;
    private String largeUrl;
    private String id;
    private String owner;

    /**
     * @param title        Title of the photo
     * @param thumbnailUrl URL of the small square image
     * @param largeUrl     URL of the larger image that is downloaded on a tap
     */
    public FlickrPhoto(String title, String thumbnailUrl, String largeUrl) {
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.largeUrl = largeUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
