package com.eltelor.common.util;

/**
 * A stopwatch: read gives the milliseconds from start to stop (or to now if
 * it is still running).
 */
public class Timer
{
	private long startTime;
	private long stopTime;
	private boolean running;

	public void start()
	{
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop()
	{
		stopTime = System.currentTimeMillis();
		running = false;
	}

	/**
	 * @return elapsed milliseconds
	 */
	public long read()
	{
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}
}
