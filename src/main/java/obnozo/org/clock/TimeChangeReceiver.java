/*
 * Bridges system time broadcasts to one BackwardClock: every broadcast ends in a redraw, and a
 * zone change first swaps in a new Time object.
 */
package obnozo.org.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

/**
 * Refreshes the clock on TIME_TICK, TIME_SET and TIMEZONE_CHANGED. A time-zone change first moves
 * the clock's time into the zone named by the intent.
 */
public final class TimeChangeReceiver
  extends BroadcastReceiver
{
  /**
   * Package-private so tests can match a registered receiver to the clock it serves.
   */
  final BackwardClock clock;
  
  public TimeChangeReceiver(BackwardClock c)
  {
    this.clock = c;
  }
  
  public final void onReceive(Context context, Intent intent)
  {
    if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
      this.clock.time = new Time(intent.getStringExtra(Intent.EXTRA_TIMEZONE));
    }
    this.clock.refresh();
  }
}
