/*
 * Draws an analog clock face with hour, minute and optional second hands that turn
 * counter-clockwise, and opens bavariaActivity when clicked. updateTime stores the current time as
 * a fractional hour, a fractional minute and whole seconds, and raises a flag. The next onDraw
 * sees that flag and recomputes the bounds of the face and hands. While attached, the view
 * registers a receiver for time tick, time change and time zone broadcasts and starts a TickTimer
 * that keeps calling refresh. Detaching undoes both. onMeasure shrinks the requested size to fit
 * the limits it is given, and onDraw scales the canvas down when the view is smaller than the
 * face.
 */
package obnozo.org.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import obnozo.org.clock.bavaria.ads.R;

public class BackwardClock
extends View
implements View.OnClickListener
{
  /**
   * Registered with the handler below, so its callbacks run on the thread that built this view.
   */
  private final BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);
  private final Handler handler = new Handler();
  
  
  Context context;
  Time time;
  
  /**
   * Set by updateTime and onSizeChanged. onDraw clears it and recomputes drawable bounds only on
   * draws where it was set.
   */
  private boolean timeChanged;
  private Drawable faceDrawable;
  private Drawable hourHand;
  private Drawable minuteHand;
  /**
   * Holds minutes from 0 to under 60 with the seconds as a fraction, not degrees. hourAngle holds
   * hours from 0 to under 24 in the same way.
   */
  private float minuteAngle;
  private float hourAngle;
  private int faceHeight;
  private int faceWidth;
  /**
   * Guards against registering or unregistering the receiver twice.
   */
  private boolean registered;
  private Drawable secondHand;
  private float seconds = 0.0F;
  boolean showSecondHand = false;
  TickTimer ticker = new TickTimer(this);
  
  public BackwardClock(Context context) {
    this(context, null);
  }
  
  public BackwardClock(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public BackwardClock(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Resources r = context.getResources();
    // The styled attributes are obtained and recycled at once. None of their values are read.
    context.obtainStyledAttributes(attrs, 
      obnozo.org.clock.bavaria.attrs.Styleable.attrs, 
      defStyle, 0).recycle();
    
    this.context = context;
    
    // Overrides the field's false default. setShowSecondHand can change it later.
    showSecondHand = true;
    

    // These fields are still null during construction, so each drawable is loaded here.
    if (this.faceDrawable == null) {
      this.faceDrawable = r.getDrawable(R.drawable.clock_bav);
    }
    

    if (this.hourHand == null) {
      this.hourHand = r.getDrawable(R.drawable.clock_hour);
    }

    if (this.minuteHand == null) {
      this.minuteHand = r.getDrawable(R.drawable.clock_minute);
    }
    

    if (this.secondHand == null) {
      this.secondHand = r.getDrawable(R.drawable.clock_second);
    }
    

    this.time = new Time();
    

    // The face's intrinsic size is cached for onMeasure.
    this.faceWidth = this.faceDrawable.getIntrinsicWidth();
    this.faceHeight = this.faceDrawable.getIntrinsicHeight();
    setOnClickListener(this);
  }
  
  public final void updateTime()
  {
    this.time.setToNow();
    int hour = this.time.hour; int minutes = this.time.minute; int sec = this.time.second;
    // At 3:30:45 this gives hourAngle 3.5, minuteAngle 30.75 and seconds 45.
    this.hourAngle = (minutes / 60.0F + hour);
    this.minuteAngle = (sec / 60.0F + minutes);
    this.seconds = sec;
    this.timeChanged = true;
  }
  
  public final void setShowSecondHand(boolean showSecondHand) { this.showSecondHand = showSecondHand; }
  
  public final void refresh() {
    updateTime();
    invalidate();
  }
  
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (!this.registered) {
      this.registered = true;
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_TIME_TICK);
      filter.addAction(Intent.ACTION_TIME_CHANGED);
      filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
      getContext().registerReceiver(this.timeReceiver, filter, null, this.handler);
    }
    

    // A fresh Time is made on each attach, and updateTime fills it before the ticker starts.
    this.time = new Time();
    

    updateTime();
    this.ticker.start();
  }
  
  public void onClick(View view)
  {
    Intent i = new Intent(getContext(), bavariaActivity.class);
    getContext().startActivity(i);
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (this.registered) {
      getContext().unregisterReceiver(this.timeReceiver);
      this.registered = false;
    }
    // A detached view needs no refresh; onAttachedToWindow starts the ticker again.
    this.ticker.cancel();
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The flag is read once and cleared, so bounds are recomputed only on the first draw after a
    // change.
    boolean isTimeChangedSnapshot = this.timeChanged;
    if (isTimeChangedSnapshot)
    {
      this.timeChanged = false;
    }
    int availableWidth = getWidth();
    int availableHeight = getHeight();
    int x = availableWidth / 2;
    int y = availableHeight / 2;
    Drawable dial = this.faceDrawable;
    int w = dial.getIntrinsicWidth();
    int h = dial.getIntrinsicHeight();
    boolean scaled = false;
    // If the view is 200x300 and the face is 400x400, the scale is min(0.5, 0.75) = 0.5, applied
    // around the centre.
    if ((availableWidth < w) || (availableHeight < h))
    {
      scaled = true;
      float scale = Math.min((float) availableWidth / w, (float) availableHeight / h);
      canvas.save();
      canvas.scale(scale, scale, x, y);
    }
    // Bounds are centred on (x, y) using integer halves, so a 401-wide drawable gets bounds 400
    // wide.
    if (isTimeChangedSnapshot) dial.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    dial.draw(canvas);
    

    // Hands are rotated by 360 minus the angle, so the clock runs backwards
    canvas.save();
    // An hourAngle of 3.5 gives 105 degrees, so the canvas turns 255 degrees clockwise, which is
    // 105 counter-clockwise.
    float degrees = this.hourAngle / 12.0F * 360.0F;
    degrees = 360.0F - degrees;
    canvas.rotate(degrees, x, y);
    Drawable hourHand = this.hourHand;
    if (isTimeChangedSnapshot) {
      w = hourHand.getIntrinsicWidth();
      h = hourHand.getIntrinsicHeight();
      hourHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    }
    hourHand.draw(canvas);
    canvas.restore();
    

    canvas.save();
    // A minuteAngle of 30.75 gives 184.5 degrees and a rotation of 175.5.
    degrees = this.minuteAngle / 60.0F * 360.0F;
    degrees = 360.0F - degrees;
    canvas.rotate(degrees, x, y);
    Drawable minuteHand = this.minuteHand;
    if (isTimeChangedSnapshot) {
      w = minuteHand.getIntrinsicWidth();
      h = minuteHand.getIntrinsicHeight();
      minuteHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
    }
    minuteHand.draw(canvas);
    canvas.restore();
    

    // Saved outside the if so that the restore below balances it even when the second hand is
    // hidden.
    canvas.save();
    if (this.showSecondHand) {
      // Each second is 6 degrees, so 45 seconds gives 270 degrees and a rotation of 90.
      degrees = 6.0F * this.seconds;
      degrees = 360.0F - degrees;
      canvas.rotate(degrees, x, y);
      Drawable secondHand = this.secondHand;
      if (isTimeChangedSnapshot) {
        w = secondHand.getIntrinsicWidth();
        h = secondHand.getIntrinsicHeight();
        secondHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
      }
      secondHand.draw(canvas);
    }
    canvas.restore();
    

    // Pops the scale saved above only when it was applied.
    if (scaled) canvas.restore();
    
  }
  
  /**
   * Chooses one scale of at most 1 for both axes, so the face keeps its aspect ratio. Mode 0
   * (UNSPECIFIED) means no limit. A 300 limit on a 400-wide face gives 0.75.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    float scale = 0.0F;
    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    
    if ((widthMode == View.MeasureSpec.UNSPECIFIED) || (widthSize >= this.faceWidth)) scale = 1.0F; else
      scale = (float) widthSize / this.faceWidth;
    float heightScale = 1.0F;
    if ((heightMode == View.MeasureSpec.UNSPECIFIED) || (heightSize >= this.faceHeight)) heightScale = 1.0F; else {
      heightScale = (float) heightSize / this.faceHeight;
    }
    scale = Math.min(scale, heightScale);
    // Width limit 300 (0.75) and height limit 200 (0.5) on a 400x400 face give 0.5, so 200x200 is
    // requested. resolveSize then fits that request to each spec.
    int resolvedWidth = resolveSize((int)(this.faceWidth * scale), widthMeasureSpec);
    int resolvedHeight = resolveSize((int)(this.faceHeight * scale), heightMeasureSpec);
    setMeasuredDimension(resolvedWidth, resolvedHeight);
  }
  
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    // A new size moves the centre, so the next draw must recompute bounds.
    this.timeChanged = true;
  }
}
