/*
 * Stores a duration as a count of ticks, 10,000 per millisecond, and converts hours, minutes and
 * seconds into ticks. It rejects totals whose tick count would not fit in a long.
 */
package com.syrario.igcmobilemover.businesslogic;

public class TimeSpan {
	public static final long TicksPerMillisecond = 10000;
	public static final long TicksPerSecond = TicksPerMillisecond * 1000; // 10,000,000
	
	private static final long MaxSeconds = Long.MAX_VALUE / TicksPerSecond;
	private static final long MinSeconds = Long.MIN_VALUE / TicksPerSecond;
	
	long _ticks;
	
	public TimeSpan(long ticks) {
		_ticks = ticks;
	}

	static long TimeToTicks(int hour, int minute, int second) {
		// totalSeconds is bounded by 2^31 * 2^12 + 2^31 * 2^8 + 2^31, 
		// which is less than 2^44, meaning we won't overflow totalSeconds.
		long totalSeconds = (long)hour * 3600 + (long)minute * 60 + (long)second;
		if (totalSeconds > MaxSeconds || totalSeconds < MinSeconds)
			throw new IllegalArgumentException();
		// For example, 1:02:03 gives 3723 seconds, or 37,230,000,000 ticks.
		return totalSeconds * TicksPerSecond;
	}
}
