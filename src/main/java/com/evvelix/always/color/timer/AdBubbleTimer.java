package com.evvelix.always.color.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Times the "+2 hints" bubble of the colouring screen. Each scheduleBubble restarts the wait;
 * when it runs out the listener is told to show the bubble for BUBBLE_DURATION ms, through
 * onFirstBubble the first time and onBubbleComplete after that.
 */
public class AdBubbleTimer {

    public interface BubbleListener {
        void onFirstBubble(int duration);

        void onBubbleComplete(int duration);
    }

    public static final int FIRST_DELAY = 20000;
    public static final int NEXT_DELAY = 45000;
    public static final int BUBBLE_DURATION = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BubbleListener listener;
    private boolean shown = false;

    private final Runnable bubbleTask = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (shown) {
                listener.onBubbleComplete(BUBBLE_DURATION);
            } else {
                shown = true;
                listener.onFirstBubble(BUBBLE_DURATION);
            }
        }
    };

    public void setOnADBubbleListener(BubbleListener listener) {
        this.listener = listener;
    }

    public void scheduleBubble() {
        handler.removeCallbacks(bubbleTask);
        handler.postDelayed(bubbleTask, shown ? NEXT_DELAY : FIRST_DELAY);
    }

    public void cancelTimer() {
        handler.removeCallbacks(bubbleTask);
    }
}
