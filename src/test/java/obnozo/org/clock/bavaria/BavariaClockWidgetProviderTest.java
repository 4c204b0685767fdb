/*
 * Robolectric tests for the home-screen widget at 03:00:40 UTC. Adding a widget through
 * HomeScreenAppWidgetManager must schedule one repeating alarm. Firing that alarm must draw a
 * backward clock into the widget's image. Tapping the widget must open bavariaActivity, and
 * disabling the provider must cancel the alarm.
 */
package obnozo.org.clock.bavaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import obnozo.org.clock.BackwardClockTest;
import obnozo.org.clock.HomeScreenAppWidgetManager;
import obnozo.org.clock.bavaria.ads.R;
import obnozo.org.clock.bavariaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeScreenAppWidgetManager.class)
public class BavariaClockWidgetProviderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ShadowAlarmManager alarms;
  private View widget;

  @Before
  public void addWidget() {
    // The time is set before the widget is created, so the first drawing shows 03:00:40.
    BackwardClockTest.setTimeTo030040();
    HomeScreenAppWidgetManager home = (HomeScreenAppWidgetManager) shadowOf(AppWidgetManager.getInstance(app));
    // Creating the widget runs the provider, which schedules the alarm checked below.
    widget = home.getViewFor(home.createWidget(BavariaClockWidgetProvider.class, R.layout.alarm_clock));
    alarms = shadowOf(app.getSystemService(AlarmManager.class));
  }

  private void fireTheAlarm() throws Exception {
    alarms.peekNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void itsAlarmDrawsTheClockIntoTheWidgetEverySecond() throws Exception {
    assertEquals(1, alarms.getScheduledAlarms().size());
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC, alarm.getType());
    // A 1000 ms RTC repeat redraws once per second by wall-clock time, without waking the device.
    assertEquals(1000L, alarm.getIntervalMs());
    assertEquals("org.example.clock.bavaria.UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());

    fireTheAlarm();
    ImageView view = widget.findViewById(R.id.clock_view);
    Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
    // 200 px is the 400 px face at half scale, which is why 0.5f is passed next.
    assertEquals(200, picture.getHeight());
    BackwardClockTest.assertBackwardAt030040(picture, 0.5f);
  }

  @Test
  public void tappingTheWidgetOpensTheActivity() throws Exception {
    // The alarm fires first so the widget holds the provider's views before the click.
    fireTheAlarm();
    widget.findViewById(R.id.base_layout).performClick();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(bavariaActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void removingTheLastWidgetCancelsTheAlarm() {
    // Sends the broadcast the system sends when a provider's last widget goes, aimed straight at
    // the provider class.
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, BavariaClockWidgetProvider.class));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }
}
