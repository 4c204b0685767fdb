/*
 * Renders a BackwardClock off-screen into a bitmap and pushes it, scaled, to every instance of
 * this widget. onUpdate schedules a repeating broadcast with the UPDATE action: every second when
 * showSecondHand is set, otherwise every minute. onReceive redraws on each broadcast the provider
 * gets. onDisabled cancels that alarm and drops the shared clock. The clock and bitmap are static
 * so they persist across provider instances.
 */
package obnozo.org.clock.bavaria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.RemoteViews;

import obnozo.org.clock.BackwardClock;
import obnozo.org.clock.bavaria.ads.R;
import obnozo.org.clock.bavariaActivity;

public class BavariaClockWidgetProvider
extends AppWidgetProvider
{
  private AlarmManager alarmManager;
  /**
   * Created lazily in onReceive and cleared in onDisabled.
   */
  static BackwardClock clock;
  private Intent intent;
  private PendingIntent pendingIntent;
  public boolean showSecondHand = true;
  /**
   * A 400x400 drawing target reused on every update.
   */
  static Bitmap bitmap = null;
  
  public void onDisabled(Context context)
  {
    super.onDisabled(context);
    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    
    this.intent = new Intent();
    this.intent.setAction("org.example.clock.bavaria.UPDATE");
    // This matches the alarm set in onUpdate because the action and the request code 0 are the
    // same, so cancel removes it.
    this.pendingIntent = PendingIntent.getBroadcast(context, 0, this.intent, 0);
    am.cancel(this.pendingIntent);
    clock = null;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    super.onReceive(context, intent);
    
    if (clock == null) {
      clock = new BackwardClock(context);
      clock.setShowSecondHand(this.showSecondHand);
      // Laying out the unattached view gives it a 400x400 size, so onDraw centres at (200, 200).
      // Because it is never attached, time comes only from the updateTime call before each draw.
      clock.layout(0, 0, 400, 400);
    }
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    }
    
    Intent launchIntent = new Intent(context, 
      bavariaActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, 
      launchIntent, 0);
    
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), 
      R.layout.alarm_clock);
    
    updateViews.setOnClickPendingIntent(R.id.base_layout, pendingIntent);
    Canvas canvas = new Canvas(bitmap);
    if (clock != null) {
      clock.updateTime();
      clock.draw(canvas);
      
      Bitmap img = bitmap;
      float density = context.getResources()
        .getDisplayMetrics().density;
      // With density 1.5 the height is 300 px, and the width becomes 400 * 300 / 400 = 300.
      int scaleHeight = (int)(200.0F * density);
      int scaleWidth = img.getWidth() * scaleHeight / img.getHeight();
      img = Bitmap.createScaledBitmap(img, scaleWidth, scaleHeight, true);
      updateViews.setImageViewBitmap(R.id.clock_view, img);
    }
    // A single RemoteViews updates every instance of this provider.
    AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, 
      BavariaClockWidgetProvider.class), updateViews);
  }
  
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    
    
    Log.d(getClass().getName(), 
      "Launching Clock Widget. Initiating...");
    
    if (this.alarmManager == null) {
      this.alarmManager = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
      this.intent = new Intent();
      this.intent.setAction("org.example.clock.bavaria.UPDATE");
      this.pendingIntent = PendingIntent.getBroadcast(context, 0, this.intent, 0);
      
      long interval = 60000L;
      if (this.showSecondHand) interval = 1000L;
      // An RTC trigger time of 0 is already past, so the first broadcast fires at once. RTC does
      // not wake a sleeping device.
      this.alarmManager.setRepeating(AlarmManager.RTC, 0L, interval, this.pendingIntent);
    }
  }
}
