package com.tappx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Text view showing a countdown timer message.
 * The remaining seconds can be inserted into the message through the [MACROTIME] macro.
 */
public class MessageView extends TextView {
    private long timeToHide;
    private long timeToShow;
    private long remainingTime; //milliseconds
    private int lastSeconds;
    /**
     * The background is a separate drawable so that onLayout can change its corner radius without
     * affecting other views.
     */
    private final GradientDrawable background = (GradientDrawable) new GradientDrawable().mutate();
    private String message = "Rewards in [MACROTIME] seconds";
    private boolean macroEnabled = true;

    /**
     * Initialize style.
     */
    private void initStyle() {
        //Save background so we can adjust the radius changing the dimensions.
        background.setColor(Colors.BACKGROUND);
        this.setBackground(background);

        this.setTypeface(Typeface.SANS_SERIF);
        this.setTextColor(0xffffffff);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        final int paddingPixels = DisplayUtils.dpToPx(5f, this.getContext());
        this.setPadding(paddingPixels, 0, paddingPixels, 0);

        this.setGravity(Gravity.CENTER);
    }

    /**
     * Update text view to show the remaining time.
     * @param milliseconds current time in milliseconds
     * @return false if there is no timer, it has ended or the hide time has passed. Otherwise true.
     */
    public boolean updateTime(long milliseconds) {
        // A value of 0 or less means start was never called or reset cleared it, so there is no
        // timer to show.
        if (this.remainingTime <= 0) {
            return false;
        }

        // Until the show time is reached the view stays hidden, but it returns true because the
        // timer is still pending.
        if (this.timeToShow > milliseconds) {
            this.setVisible(false);
            return true;
        }

        // A hide time of 0 turns the hide limit off. After a positive hide time passes, the timer
        // stops for good.
        if (this.timeToHide > 0 && this.timeToHide < milliseconds) {
            this.setVisible(false);
            return false;
        }

        // The remaining time is set once by start, and the given time is subtracted from it. For
        // example, start(5000) followed by updateTime(1200) leaves 3800 ms.
        long subtraction = this.remainingTime - milliseconds;
        long timeToShow = Math.max(0, subtraction);
        updateText(timeToShow);
        setVisible(timeToShow > 0);
        return timeToShow > 0;
    }

    /**
     * Update the text view with the remaining seconds, hiding it once no time is left.
     * @param ml milliseconds to process
     */
    private void updateText(long ml) {
        long milliseconds = Math.max(ml, 0);
        if(milliseconds <= 0) setVisible(false);
        // Rounds to the nearest second: 3800 ms shows 4, 1499 ms shows 1, and 1500 ms shows 2.
        int remainingSeconds = Math.round(milliseconds / 1000f);
        // lastSeconds starts at 0, so a first value that rounds to 0 leaves the text unchanged.
        if (lastSeconds == remainingSeconds) { //Do not update the text view if seconds haven't changed.
            return;
        }
        lastSeconds = remainingSeconds;

        String finalMessage = String.valueOf(remainingSeconds);
        if(macroEnabled) {
            if (message != null && message.contains("[MACROTIME]")) {
                // The brackets are escaped because replaceAll takes a regex. Every [MACROTIME] is
                // replaced. Without the macro, only the number is shown.
                finalMessage = message.replaceAll("\\[MACROTIME\\]", finalMessage);
            }
        }
        this.setText(finalMessage);
    }


    /**
     * Start timer from milliseconds and show the time remaining.
     * @param time time frame to start the timer
     * @param macroEnabled flag indicating whether the macro in the message is replaced or not.
     */
    public void start(long time, boolean macroEnabled) {
        // A time of 0 or less only hides the view and keeps the earlier timer state and macro
        // flag.
        if(time <= 0) {
            setVisible(false);
            return;
        }
        this.macroEnabled = macroEnabled;
        this.remainingTime = time;
        updateText(time);
    }

    public void reset() {
        remainingTime = 0;
        timeToShow = 0;
        timeToHide = 0;
    }
    public MessageView(Context context) {
        super(context);
        this.initStyle();

    }

    public long getTimeToHide() {
        return timeToHide;
    }

    public long getTimeToShow() {
        return timeToShow;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Update corner rounding when unit sizes are known.
        if (changed) {
            final float radiusPixels = DisplayUtils.dpToPx(4f, this.getContext());
            this.background.setCornerRadius(radiusPixels);
        }
    }

    /**
     * Set text color.
     * @param color color in int format
     */
    public void setColor(int color) {
        this.setTextColor(color);
    }

    /**
     * Set text color from a hex string.
     * @param hexColor color in hex format
     */
    public void setHexColor(String hexColor) {
        if (hexColor == null) { return; }
        // Color.parseColor throws on strings it can't parse, and then the current text color stays
        // as it is.
        try {
            final int parsedColor = Color.parseColor(hexColor);
            this.setColor(parsedColor);
        } catch (Exception e) {
            //Silently fail
        }
    }

    /**
     * Set message.
     * @param message message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set time to hide
     * @param milliseconds time to hide the view
     */
    public void setTimeToHide(long milliseconds) {
        this.timeToHide = milliseconds;
    }

    /**
     * Set the time to show the view.
     * @param milliseconds time to show
     */
    public void setTimeToShow(long milliseconds) {
        this.timeToShow = milliseconds;
    }

    /**
     * Show or hide the view.
     * @param visible true if it has visibility, otherwise false
     */
    public void setVisible(boolean visible) {
        // GONE, not INVISIBLE, so a hidden timer takes no layout space.
        this.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


}
