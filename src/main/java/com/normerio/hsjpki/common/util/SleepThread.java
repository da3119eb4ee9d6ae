package com.normerio.hsjpki.common.util;

/**
 * A thread that only sleeps for the given time; used to measure
 * how often the caller can yield while it is alive.
 */
public class SleepThread
    extends Thread
{
    private int delayMillis = 0;

    /** Constructor
     *
     * @param delay - How long to sleep for (milliseconds)
     */
    public SleepThread(
        int delay)
    {
        this.delayMillis = delay;
    }

    @Override
    public final void run()
    {
        try
        {
            // An interrupt ends the sleep early, so the thread may finish before delayMillis has
            // passed.
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
            // ignore
        }
    }
}
