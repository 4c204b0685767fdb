/*
 * Test shadow that sends provider-wide widget updates to each bound widget id. The tests can then
 * inspect the views a provider builds on those widgets.
 */
package obnozo.org.clock;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the home screen's part: Robolectric drops updateAppWidget(ComponentName, RemoteViews), so
 * this hands the views on to every widget of that provider, as a launcher would.
 */
@Implements(AppWidgetManager.class)
public class HomeScreenAppWidgetManager extends ShadowAppWidgetManager {
  @Implementation
  protected void updateAppWidget(ComponentName provider, RemoteViews views) {
    // Forwards to the id-array overload, which the shadow applies to the widgets it created.
    updateAppWidget(getAppWidgetIds(provider), views);
  }
}
