package zennotec.launcher.orbitui.ui.widgets;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/** The view of one app widget on the widget page. */
public class WidgetView extends AppWidgetHostView {

    /**
     * Adds nothing to AppWidgetHostView beyond this context constructor.
     */
    public WidgetView(Context context) {
        super(context);
    }
}
