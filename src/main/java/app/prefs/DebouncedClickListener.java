/*
 * Drops clicks that arrive within an interval of the last accepted click and passes only accepted
 * clicks to onClicked; the default interval is 1500 ms.
 */
package app.prefs;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private final long intervalMillis;

    public DebouncedClickListener() {
        this.intervalMillis = -1;
    }

    public DebouncedClickListener(long interval) {
        this.intervalMillis = Math.abs(interval);
    }

    @Override
    public final void onClick(View v) {
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        // Example: with the default, a click 900 ms after the last accepted one is ignored and
        // lastClickTime stays unchanged.
        if (currentClickTime - lastClickTime > (intervalMillis == -1 ? 1500 : intervalMillis)) {
            lastClickTime = currentClickTime;
            onClicked(v);
        }
    }

    public abstract void onClicked(View v);
}
