// Working replacement for the RSS parser library's OnTaskCompleted callback.
package com.prof.rssparser;

public interface OnTaskCompleted {
    void onTaskCompleted(Channel channel);

    void onError(Exception e);
}
