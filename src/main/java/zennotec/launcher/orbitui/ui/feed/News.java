/*
 * Read-only record of one news source: its country, language, content origin and URL.
 */
package zennotec.launcher.orbitui.ui.feed;

/** A news source of the "News" database node. */
public class News {

    private String country;
    private String language;
    private String content_from;
    private String url;

    /**
     * Leaves all four fields null, and the getters return null for them.
     */
    public News() {
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getContent_from() {
        return content_from;
    }

    public String getUrl() {
        return url;
    }
}
