/*
 * Runs a one-second CountDownTimer that refreshes its BackwardClock on each tick and restarts on
 * finish.
 */
package obnozo.org.clock;

import android.os.CountDownTimer;

public final class TickTimer
  extends CountDownTimer
{
  final BackwardClock clock;
  
  public TickTimer(BackwardClock c)
  {
    super(1000L, 1000L);
    this.clock = c;
  }
  
  public final void onFinish()
  {
    this.clock.ticker.start();
  }
  
  public final void onTick(long millisUntilFinished)
  {
    this.clock.refresh();
  }
}
