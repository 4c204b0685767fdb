/*
 * Robolectric tests that open bavariaActivity at a fixed 03:00:40 UTC and check the clock view.
 * They render it to a bitmap and sample pixels along the expected hand angles. They also drive
 * ticks and time broadcasts through the main looper and check attach-bound receiver registration,
 * measuring and clicks. setTimeTo030040 and assertBackwardAt030040 are public because the widget
 * test reuses them on the widget's bitmap.
 */
package obnozo.org.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.TimeZone;
import obnozo.org.clock.bavaria.ads.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackwardClockTest {
  /**
   * Indices follow the red, green, blue order of the array in handAt, so a channel index doubles
   * as the hand's colour.
   */
  static final int RED = 0, GREEN = 1, BLUE = 2, NO_HAND = 3;

  /** Robolectric's wall clock at 03:00:40 UTC. */
  public static void setTimeTo030040() {
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    // (3*3600+40)*1000 = 10,840,000 ms after the epoch, which in UTC is 03:00:40.
    SystemClock.setCurrentTimeMillis((3 * 3600 + 40) * 1000L);
  }

  /**
   * A clock drawn at 03:00:40 with its 400 px face scaled by scale: the hour hand (blue) at nine,
   * the minute hand (green) 4 degrees short of twelve, the second hand (red) at four, and no hand
   * where a forward clock's hour hand would be.
   */
  public static void assertBackwardAt030040(Bitmap picture, float scale) {
    assertEquals("hour hand", BLUE, handAt(picture, scale, 70, 270));
    assertEquals("minute hand", GREEN, handAt(picture, scale, 130, 356));
    assertEquals("second hand", RED, handAt(picture, scale, 170, 120));
    assertEquals("forward hour hand", NO_HAND, handAt(picture, scale, 70, 90));
  }

  /** The colour channel that stands out at radius r and the given clockwise angle from twelve. */
  private static int handAt(Bitmap picture, float scale, int r, double degrees) {
    double a = Math.toRadians(degrees);
    // Screen y grows downward, so cosine is subtracted; at 90 degrees, r 70, scale 1 on a 400x400
    // picture this samples (270, 200).
    int pixel = picture.getPixel((int) (picture.getWidth() / 2 + scale * r * Math.sin(a)),
        (int) (picture.getHeight() / 2 - scale * r * Math.cos(a)));
    int[] c = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
    for (int i = 0; i < 3; i++) {
      // A channel must beat both others by more than 60, so pure blue (0,0,255) gives 2 while grey
      // or white background gives NO_HAND.
      if (c[i] > c[(i + 1) % 3] + 60 && c[i] > c[(i + 2) % 3] + 60) return i;
    }
    return NO_HAND;
  }

  private BackwardClock clock;

  @Before
  public void openTheApp() {
    setTimeTo030040();
    // The time is set before the activity is built, so the clock's first reading is 03:00:40.
    bavariaActivity activity = Robolectric.buildActivity(bavariaActivity.class).setup().get();
    clock = activity.findViewById(R.id.clock);
  }

  @Test
  public void opensWithTheHandsTurnedBackwards() {
    Bitmap picture = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
    clock.draw(new Canvas(picture));
    // The face is drawn at min(width, height)/400; an 800x1200 view gives scale 2, so radius 70 is
    // sampled 140 px from centre.
    assertBackwardAt030040(picture, Math.min(clock.getWidth(), clock.getHeight()) / 400f);
  }

  @Test
  public void ticksEverySecond() {
    assertEquals(40, clock.time.second);
    // Advancing Robolectric's clock by one second runs the pending tick, moving the second from 40
    // to 41.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(41, clock.time.second);
  }

  @Test
  public void followsTimeAndZoneChanges() {
    SystemClock.setCurrentTimeMillis((5 * 3600 + 40) * 1000L);
    clock.getContext().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(5, clock.time.hour);

    clock.getContext().sendBroadcast(
        new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Asia/Tokyo", clock.time.timezone);
    // 05:00:40 UTC is 14:00:40 in Tokyo, nine hours ahead.
    assertEquals(14, clock.time.hour);
  }

  @Test
  public void listensForTimeChangesOnlyWhileAttached() {
    String[] actions = {Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED};
    for (String action : actions) assertTrue(action, listens(action));
    ((ViewGroup) clock.getParent()).removeView(clock);
    for (String action : actions) assertFalse(action, listens(action));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // Two idle seconds would reach 42 if ticks still ran; 40 shows they stopped.
    assertEquals("no ticks once detached", 40, clock.time.second);
  }

  private boolean listens(String action) {
    // Matching on the clock field ignores receivers that other clock instances registered.
    return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action))
        .stream().anyMatch(r -> r instanceof TimeChangeReceiver && ((TimeChangeReceiver) r).clock == clock);
  }

  @Test
  public void measuresTheFaceScaledToFit() {
    BackwardClock view = new BackwardClock(RuntimeEnvironment.getApplication());
    // An AT_MOST 300 width with no height limit still yields 300x300, so the square face shrinks
    // to the tighter bound.
    view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    assertEquals(300, view.getMeasuredWidth());
    assertEquals(300, view.getMeasuredHeight());
    // A spec of 0 is UNSPECIFIED in both directions, leaving the natural 400 px face.
    view.measure(0, 0);
    assertEquals(400, view.getMeasuredWidth());
    assertEquals(400, view.getMeasuredHeight());
  }

  @Test
  public void tappingTheClockOpensTheActivity() {
    clock.performClick();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(bavariaActivity.class.getName(), started.getComponent().getClassName());
  }
}
