/*
 * Shows a layout that holds the clock view and keeps a reference to it. onCreate finds the view
 * and builds a TimeReceiver tied to this activity. onDestroy clears the clock and alarm manager
 * references.
 */
package obnozo.org.clock;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import obnozo.org.clock.bavaria.ads.R;

public class bavariaActivity
  extends Activity
{
  private BroadcastReceiver timeReceiver;
  private BackwardClock clock;
  private AlarmManager alarmManager;
  private final Handler handler = new Handler();

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alarm_clock_activity);
    
    clock = findViewById(R.id.clock);
    timeReceiver = new TimeReceiver(this);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    clock = null;
    alarmManager = null;
  }
  
  protected void onResume()
  {
    super.onResume();
  }

  /**
   * Keeps the activity it was built for, but its onReceive has an empty body and so ignores every
   * broadcast.
   */
  public static class TimeReceiver extends BroadcastReceiver
  {
    final bavariaActivity activity;
    
    public void onReceive(Context context, Intent intent)
    {}

    public TimeReceiver(bavariaActivity activity)
    {
      super();
      this.activity = activity;
    }
  }
}
