/*
 * Plain JUnit tests, with no Robolectric runner, of RequestScheduler's timer. onTimeout must find
 * timer and timerTask already null, so it can schedule again from inside the callback, and a
 * schedule call made while one is pending must change nothing.
 */
package app.net.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RequestSchedulerTest {

    /**
     * Counts its timeouts and schedules once more from the first.
     */
    static class Rescheduler extends HttpFetchTaskTest.Recorder {

        final AtomicInteger timeouts = new AtomicInteger();

        /**
         * Counts down once per timeout; two are expected in each test.
         */
        final CountDownLatch done = new CountDownLatch(2);

        volatile boolean fieldsCleared = true;

        @Override
        public void onTimeout() {

            // &= keeps a false from any call, so the test sees whether every call found both
            // fields cleared.
            fieldsCleared &= timer == null && timerTask == null;
            // Only the first timeout schedules again, so the chain stops after exactly two.
            if (timeouts.incrementAndGet() == 1) {
                scheduleAfter(10);
            }
            done.countDown();
        }
    }

    @Test
    public void timeoutClearsTheTimerSoItCanScheduleAgain() throws Exception {

        Rescheduler scheduler = new Rescheduler();
        scheduler.scheduleAfter(10);
        assertTrue(scheduler.done.await(5, TimeUnit.SECONDS));
        assertTrue(scheduler.fieldsCleared);
        assertNull(scheduler.timer);
    }

    @Test
    public void scheduleWhilePendingIsIgnored() throws Exception {

        Rescheduler scheduler = new Rescheduler();
        scheduler.scheduleAfter(200);
        Timer timer = scheduler.timer;
        TimerTask task = scheduler.timerTask;
        // The 200 ms timer is still pending, so both calls are expected to be ignored; assertSame
        // checks that the timer and its task were not replaced.
        scheduler.scheduleAfter(10);
        scheduler.scheduleDefault();
        assertSame(timer, scheduler.timer);
        assertSame(task, scheduler.timerTask);
        assertTrue(scheduler.done.await(5, TimeUnit.SECONDS));
        // Gives a third timeout time to show up if either ignored call had still scheduled one.
        Thread.sleep(100);
        assertEquals(2, scheduler.timeouts.get());
    }
}
