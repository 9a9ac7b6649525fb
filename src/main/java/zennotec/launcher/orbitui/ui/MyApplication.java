/*
 * Creates the static widget manager and widget host once per process, reached by other code
 * through this class, and starts the host listening.
 */
package zennotec.launcher.orbitui.ui;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import zennotec.launcher.orbitui.ui.widgets.WidgetView;

/** Holds the process-wide widget manager and the host whose views are WidgetViews. */
public class MyApplication extends Application {

    public static final int APPWIDGET_HOST_ID = 1024;
    public static AppWidgetManager mAppWidgetManager;
    public static AppWidgetHost mAppWidgetHost;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // Overriding onCreateView makes every view this host creates a WidgetView rather than a
        // plain AppWidgetHostView.
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID) {
            @Override
            protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
                return new WidgetView(context);
            }
        };
        // Without startListening the host gets no updates from widget providers, so its widgets
        // would not refresh.
        mAppWidgetHost.startListening();
    }
}
