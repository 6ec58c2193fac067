/*
 * One-shot TimerTask that releases the scheduler's timer and then signals onTimeout.
 */
package app.net.fetch;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final RequestScheduler owner;

    RefreshTask(RequestScheduler owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        // Nulling both fields lets scheduleTimer create a new timer later. Cancelling from inside
        // run ends the timer thread after this run.
        owner.timerTask.cancel();
        owner.timerTask = null;
        owner.timer.cancel();
        owner.timer = null;
        owner.onTimeout();
    }
}
