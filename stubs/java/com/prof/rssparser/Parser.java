// Working replacement for the RSS parser library's Parser: fetches an RSS 2.0 feed on a background
// thread, decodes it with the given charset (without one, as the library does: the charset of the
// response's Content-Type, else UTF-8), parses its items (image from enclosure or media:content
// url, or image text; source from <source>, else the channel) and reports on that thread.
package com.prof.rssparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Parser {
    private final Charset charset;
    private OnTaskCompleted onComplete;

    private Parser(Charset charset) {
        this.charset = charset;
    }

    public static class Builder {
        private Charset charset;

        public Builder charset(Charset charset) {
            this.charset = charset;
            return this;
        }

        public Parser build() {
            return new Parser(charset);
        }
    }

    public void onFinish(OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }

    public void execute(final String url) {
        new Thread(() -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                URLConnection connection = new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                String type = String.valueOf(connection.getContentType());
                Charset decode = charset != null ? charset : type.contains("charset=")
                        ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
                onComplete.onTaskCompleted(new Channel(parse(new String(out.toByteArray(), decode))));
            } catch (Exception e) {
                onComplete.onError(e);
            }
        }).start();
    }

    private static List<Article> parse(String text) throws Exception {
        List<Article> articles = new ArrayList<>();
        String channelTitle = null;
        String channelLink = null;
        Article article = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("item")) {
                    article = new Article();
                } else if (article == null) {
                    if (name.equals("title") && channelTitle == null) {
                        channelTitle = parser.nextText();
                    } else if (name.equals("link") && channelLink == null) {
                        channelLink = parser.nextText();
                    }
                } else if (name.equals("title")) {
                    article.title = parser.nextText();
                } else if (name.equals("link")) {
                    article.link = parser.nextText();
                } else if (name.equals("pubDate")) {
                    article.pubDate = parser.nextText();
                } else if (name.equals("enclosure") || name.equals("content")) {
                    article.image = parser.getAttributeValue(null, "url");
                } else if (name.equals("image")) {
                    article.image = parser.nextText();
                } else if (name.equals("source")) {
                    article.sourceUrl = parser.getAttributeValue(null, "url");
                    article.sourceName = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("item")) {
                if (article.sourceName == null) {
                    article.sourceName = channelTitle;
                    article.sourceUrl = channelLink;
                }
                articles.add(article);
                article = null;
            }
        }
        return articles;
    }
}
