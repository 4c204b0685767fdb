/*
 * Runs the app in Robolectric at the host's real time and saves the screen and the widget as PNG
 * files. It opens the activity and lets it tick, then creates a widget and fires the provider's
 * alarm to fill it. Each view is laid out if needed and drawn into a bitmap. The bitmap is written
 * under target.
 */
package obnozo.org.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import obnozo.org.clock.bavaria.BavariaClockWidgetProvider;
import obnozo.org.clock.bavaria.ads.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric plays the phone and HomeScreenAppWidgetManager the home
 * screen. It opens bavariaActivity at the real time, adds the widget, and writes what each shows
 * to target/bavaria.png and target/widget.png. Run it with mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeScreenAppWidgetManager.class)
public class Launch {
  @Test
  public void start() throws Exception {
    // Robolectric keeps its own clock apart from the host's, so it is set to the real time here.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    bavariaActivity activity = Robolectric.buildActivity(bavariaActivity.class).setup().get();
    // Three simulated seconds pass so the clock has ticked after setup.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    BackwardClock clock = activity.findViewById(R.id.clock);
    System.out.println("The clock shows " + clock.time.format("%H:%M:%S %Z"));
    save(activity.getWindow().getDecorView(), "bavaria.png");

    Application app = RuntimeEnvironment.getApplication();
    // The cast holds only because @Config installs HomeScreenAppWidgetManager as the shadow.
    HomeScreenAppWidgetManager home = (HomeScreenAppWidgetManager) shadowOf(AppWidgetManager.getInstance(app));
    View widget = home.getViewFor(home.createWidget(BavariaClockWidgetProvider.class, R.layout.alarm_clock));
    // The widget has no clock image until the provider's repeating alarm fires, so its pending
    // intent is sent by hand and the looper drained to deliver it.
    shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The widget view is never attached to a window, so it is measured unbounded and laid out at
    // that size; save reads getWidth and getHeight, which stay 0 otherwise.
    widget.measure(0, 0);
    widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
    save(widget, "widget.png");
  }

  private static void save(View view, String name) throws Exception {
    // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out.
    Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(picture));
    // Absolute so the printed path shows where under the working directory the file landed.
    File file = new File("target", name).getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Wrote " + file);
  }
}
