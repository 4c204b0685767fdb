package obnozo.org.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bavariaActivity$TimeReceiver extends BroadcastReceiver
{
  final bavariaActivity activity;
  
  /**
   * Takes no action on any intent it receives.
   */
  public void onReceive(Context context, Intent paramIntent)
  {}

  public bavariaActivity$TimeReceiver(bavariaActivity bavariaactivity)
  {
    super();
    activity = bavariaactivity;
  }
}
