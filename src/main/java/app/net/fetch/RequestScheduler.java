/*
 * Abstract callback base for HttpFetchTask, combined with a one-shot delayed timer.
 * scheduleDefault and scheduleAfter start a Timer running a RefreshTask unless one is already
 * pending. When it fires, RefreshTask clears both fields and calls onTimeout on the timer's
 * thread. Subclasses implement the lifecycle and result hooks.
 */
package app.net.fetch;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RequestScheduler {

    /**
     * 超时时间（单位：毫秒）
     */
    public final static int TIMEOUT_MS = 30 * 1000;

    /**
     * 初始化延迟（单位：毫秒）
     */
    public final static int INITIAL_DELAY_MS = 30 * 1000;

    /**
     * 重试延迟（单位：毫秒）
     */
    public final static int RETRY_DELAY_MS = 60 * 1000;

    Timer timer = null;

    TimerTask timerTask = null;

    private void scheduleTimer(int delayMs) {

        // A call made while a timer is pending is ignored and does not change the delay. For
        // example, scheduleAfter(5000) followed by scheduleDefault() still fires after 5 seconds.
        if (timer == null || timerTask == null) {

            timer = new Timer();
            timerTask = new RefreshTask(this);
            timer.schedule(timerTask, delayMs);
        }
    }

    protected abstract void onStart();

    protected void scheduleDefault() {

        scheduleTimer(RETRY_DELAY_MS);
    }

    protected abstract void onRequestComplete();

    public abstract void onTimeout();

    protected void scheduleAfter(int delayMs) {

        scheduleTimer(delayMs);
    }

    protected abstract void onError(Exception e);

    protected abstract void onSuccess(String result);

    protected abstract void onNoNetwork();
}
