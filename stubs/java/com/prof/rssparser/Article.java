// Working replacement for the RSS parser library's Article: one <item> of an RSS 2.0 feed.
package com.prof.rssparser;

public class Article {
    String title;
    String link;
    String pubDate;
    String image;
    String sourceName;
    String sourceUrl;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getImage() {
        return image;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
