/*
 * Stores a point in time as a 64-bit value: the low 62 bits count 100-nanosecond ticks from
 * midnight, January 1 of year 1, and the top two bits hold a kind flag, which getUtcNow sets to
 * UTC. Constructors turn calendar fields into ticks through DateToTicks and TimeToTicks. The Add
 * methods funnel into AddTicks and carry the kind bits over. Calendar getters split the day count
 * back into 400-, 100-, 4- and 1-year blocks in GetDatePart. Comparison, equality and hashing look
 * at ticks alone, so two values differing only in kind are equal.
 */
package com.syrario.igcmobilemover.businesslogic;

	public class DateTime implements Comparable<DateTime>
	{
		
		static final long MinTicks = 0;
		/**
		 * Last tick of December 31, 9999, equal to DaysTo10000 * TicksPerDay - 1.
		 */
		static final long MaxTicks = 3155378975999999999L;
		/**
		 * Selects the tick count; FlagsMask covers the remaining two high bits.
		 */
		private static final long TicksMask = 0x3FFFFFFFFFFFFFFFL;
		private static final int MillisPerDay = 86400000;
		private static final int MillisPerHour = 3600000;
		private static final int MillisPerMinute = 60000;
		private static final int MillisPerSecond = 1000;
		private static final int DaysPerYear = 365;
		/**
		 * Cycle lengths in days: 1461 per 4 years, 36524 per century (its hundredth year is not
		 * leap), 146097 per 400 years, and 3652059 from year 1 to year 10000.
		 */
		private static final int DaysPer4Years = 365 * 4 + 1;
		private static final int DaysPer100Years = DaysPer4Years * 25 - 1;
		private static final int DaysPer400Years = DaysPer100Years * 4 + 1;
		private static final int DaysTo10000 = DaysPer400Years * 25 - 366;
		private static final long FlagsMask = 0xC000000000000000L;
		private static final long KindUtc = 0x4000000000000000L;
		/**
		 * Bound in milliseconds for Add(double, int): the span of years 1 through 9999.
		 */
		private static final long MaxMillis = (long)DaysTo10000 * MillisPerDay;
		private static final int DatePartYear = 0;
		private static final long TicksPerMillisecond = 10000;
		private static final long TicksPerSecond = TicksPerMillisecond * 1000;
		private static final long TicksPerMinute = TicksPerMillisecond * 1000 * 60;
		private static final long TicksPerHour = TicksPerMillisecond * 1000 * 60 * 60;
		private static final long TicksPerDay = TicksPerMillisecond * 1000 * 60 * 60 * 24;
		private static final int DatePartDayOfYear = 1;
		private static final int DatePartMonth = 2;
		private static final int DatePartDay = 3;
		public static final int Sunday = 0;
		public static final int Monday = 1;
		public static final int Tuesday = 2;
		public static final int Wednesday = 3;
		public static final int Thursday = 4;
		public static final int Friday = 5;
		public static final int Saturday = 6;
		/**
		 * Days before each month, with a 13th entry so daysToMonth[m] - daysToMonth[m - 1] gives
		 * month m's length; e.g. DaysToMonth366[2] - DaysToMonth366[1] = 29.
		 */
		private static final int[] DaysToMonth365 =
			{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};
		private static final int[] DaysToMonth366 =
			{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366};

		/**
		 * Never changed after construction, so every operation returns a new instance.
		 */
		private final long dateData;
		
		public DateTime(long ticks)
		{
			// Only the masked ticks are range-checked, so a caller may pass kind bits in the top
			// two bits, as AddTicks, AddMonths and getDate do.
			if ((ticks & TicksMask) < MinTicks || (ticks & TicksMask) > MaxTicks)
				throw new IllegalArgumentException("ticks");
			
			this.dateData = ticks;
		}
		
		public DateTime(int year, int month, int day)
		{
			this.dateData = DateToTicks(year, month, day);
		}
		
		public DateTime(int year, int month, int day, int hour, int minute,
			int second)
		{
			this.dateData = DateToTicks(year, month, day) + 
				TimeToTicks(hour, minute, second);
		}
		
		public DateTime(int year, int month, int day, int hour, int minute,
			int second, int millisecond)
		{
			long ticks;
			
			ticks = DateToTicks(year, month, day) +
				TimeToTicks(hour, minute, second);
			
			if (millisecond < 0 || millisecond >= MillisPerSecond) 
				throw new IllegalArgumentException("millisecond");

			// The product is long because TicksPerMillisecond is long; 250 ms adds 2,500,000
			// ticks.
			ticks += millisecond * TicksPerMillisecond;
			if (ticks < MinTicks || ticks > MaxTicks)
				throw new IllegalArgumentException();
			
			this.dateData = ticks;
		}

		private long getInternalTicks() 
		{ 
			return this.dateData & TicksMask; 
		}

		private long getInternalKind() 
		{ 
			// Same bits as FlagsMask, left unshifted so they can be OR-ed straight back onto a new
			// tick count.
			return this.dateData & 0xC000000000000000L; 
		}
		
		public DateTime Add(TimeSpan value)
		{
			return AddTicks(value._ticks);
		}
		 
		private DateTime Add(double value, int scale)
		{
			// Rounds to the nearest millisecond, halves away from zero: AddDays(0.5) gives 0.5 *
			// 86400000 + 0.5 = 43200000.5, truncated to 43200000 ms, then 432000000000 ticks.
			long millis = (long)(value * scale + (value >= 0 ? .5 : -.5));
			// Rejecting shifts as large as the whole range keeps the later multiply by 10000
			// inside a long; AddTicks then checks the actual result.
			if (millis <= -MaxMillis || millis >= MaxMillis)
				throw new IllegalArgumentException("value");
				 
			return AddTicks(millis * TicksPerMillisecond);
		}
		 
		public DateTime AddDays(double value) 
		{ 
			return Add(value, MillisPerDay); 
		}
		 
		public DateTime AddHours(double value) 
		{ 
			return Add(value, MillisPerHour); 
		}
		 
		public DateTime AddMilliseconds(double value) 
		{ 
			return Add(value, 1);
		}
		 
		public DateTime AddMinutes(double value)
		{
			return Add(value, MillisPerMinute);
		}
		 
		public DateTime AddMonths(int months)
		{
			int y, m, d;
			
			if (months < -120000 || months > 120000) 
				throw new IllegalArgumentException("months");

			y = GetDatePart(DatePartYear);
			m = GetDatePart(DatePartMonth);
			d = GetDatePart(DatePartDay);
			
			// Zero-based month count from January of year y; March (m = 3) plus 11 months gives i
			// = 13, so m = 2 and y + 1.
			int i = m - 1 + months;
			if (i >= 0)
			{
				m = i % 12 + 1;
				y = y + i / 12;
			}
			else
			{
				// Java's / and % truncate toward zero, so negatives are offset: January minus 13
				// months gives i = -13, m = 12 + (-12 % 12) = 12 and y + (-24 / 12) = y - 2.
				m = 12 + (i + 1) % 12;
				y = y + (i - 11) / 12;
			}

			if (y < 1 || y > 9999)
				throw new IllegalArgumentException("months");

			// Clamps the day to the target month, so January 31 plus one month becomes February 28
			// or 29.
			int days = DaysInMonth(y, m);
			if (d > days)
				d = days;
			
			// Keeps the original time of day and reapplies the kind bits.
			long ticks = this.DateToTicks(y, m, d) + 
				(this.getInternalTicks() % TicksPerDay);
			return new DateTime(ticks | this.getInternalKind());
		}
		 
		public DateTime AddSeconds(double value) 
		{
			return Add(value, MillisPerSecond);
		}
		
		public DateTime AddTicks(long value)
		{
			long ticks = this.getInternalTicks();
			// Written as subtractions so the bounds check cannot overflow; ticks + value is formed
			// only once it is known to lie within MinTicks..MaxTicks.
			if (value > MaxTicks - ticks || value < MinTicks - ticks)
				throw new IllegalArgumentException("value");
			
			return new DateTime(this.getInternalKind() | (ticks + value));
		}
		 
		public DateTime AddYears(int value)
		{
			if (value < -10000 || value > 10000)
				throw new IllegalArgumentException("years");
			
			return AddMonths(value * 12);
		}
		 
		public int compareTo(DateTime value) 
		{ 
			// Orders by ticks alone, ignoring kind bits, in line with equals and hashCode.
			if (this.getInternalTicks() > value.getInternalTicks())
				return 1;
			else if (this.getInternalTicks() < value.getInternalTicks())
				return -1;
		
			return 0;
		}
	

		private static long DateToTicks(int year, int month, int day)
		{
			if (year >= 1 && year <= 9999 && month >= 1 && month <= 12)
			{
				int[] daysToMonth;

				if (IsLeapYear(year))
					daysToMonth = DaysToMonth366;
				else
					daysToMonth = DaysToMonth365;
				 
				if (day >= 1 && day <= daysToMonth[month] - daysToMonth[month -
					 1])
				{
					// Days before the year: 365 per year, plus one per fourth year, minus century
					// years, plus every 400th. For 1970-01-01, y = 1969 gives 718685 + 492 - 19 +
					// 4 = 719162 days.
					int y = year - 1;
					int n = y * 365 + y / 4 - y / 100 + y / 400 +
						daysToMonth[month -1] + day - 1;
					return (long)n * TicksPerDay;
				}
			}

			// Reached for a year outside 1..9999, a month outside 1..12, or a day past the month's
			// length, such as February 29 in a common year.
			throw new IllegalArgumentException();
		}
	
		private static long TimeToTicks(int hour, int minute, int second)
		{
			if (hour < 0 || hour >= 24 || minute < 0 || minute >= 60 || 
				second < 0 || second >= 60)
			{
				throw new IllegalArgumentException();
			}
			
			return TimeSpan.TimeToTicks(hour, minute, second);
		}
	
		public static int DaysInMonth(int year, int month)
		{
			if (month < 1 || month > 12)
				throw new IllegalArgumentException("month");
			
			int[] daysToMonth;
			// IsLeapYear throws for years outside 1..9999, so this method does too.
			if (IsLeapYear(year))
				daysToMonth = DaysToMonth366;
			else
				daysToMonth = DaysToMonth365;
			
			return daysToMonth[month] - daysToMonth[month - 1];
		}
		
		public DateTime getDate()
		{
			long ticks = getInternalTicks();
			// Truncates to midnight of the same day and keeps the kind bits.
			return new DateTime((ticks - ticks % TicksPerDay) | getInternalKind());
		}
		
		public int getDay() 
		{
			return GetDatePart(DatePartDay); 
		}
		
		public int getDayOfWeek()
		{
			// Day 0 is January 1 of year 1, which maps to (0 + 1) % 7 = 1, Monday in the constants
			// above.
			return (int)(((this.getInternalTicks() / TicksPerDay) + 1) % 7);
		}
		
		public int getDayOfYear() 
		{ 
			return GetDatePart(DatePartDayOfYear); 
		}
		
		public int getHour() 
		{ 
			return (int)((this.getInternalTicks() / TicksPerHour) % 24); 
		}
		
		public int getMillisecond()
		{
			return (int)((this.getInternalTicks() / TicksPerMillisecond) % 1000);
		}
		
		public int getMinute() 
		{ 
			return (int)((this.getInternalTicks() / TicksPerMinute) % 60); 
		}
		
		public int getMonth() 
		{ 
			return GetDatePart(DatePartMonth); 
		}
		
		@Override
		public boolean equals(Object value) 
		{ 
			return value instanceof DateTime && 
				this.getInternalTicks() == ((DateTime)value).getInternalTicks();
		}
		
		@Override
		public int hashCode()
		{
			long ticks = this.getInternalTicks();
			// Folds the 64-bit tick count into 32 bits; kind bits are left out to match equals.
			return (int)(ticks ^ (ticks >>> 32));
		}
		 
		public boolean equals(DateTime value)
		{
			return this.getInternalTicks() == value.getInternalTicks();
		}
		 		 
		public static boolean equals(DateTime t1, DateTime t2) 
		{ 
			return t1.getInternalTicks() == t2.getInternalTicks();
		}
		
		public static boolean IsLeapYear(int year)
		{
			if (year < 1 || year > 9999)
				throw new IllegalArgumentException("year");
			
			// Gregorian rule: 2000 is leap, 1900 is not, 2024 is.
			return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
		}
		
		private int GetDatePart(int part)
		{
			// Whole days since January 1 of year 1; the largest is 3652058, which fits in an int.
			int n = (int)(this.getInternalTicks() / TicksPerDay);
			int y400 = n / DaysPer400Years;
			
			n -= y400 * DaysPer400Years;
			int y100 = n / DaysPer100Years;
			
			// Only the last day of a 400-year cycle (December 31 of a year divisible by 400)
			// yields 4 here; that day belongs to the fourth century.
			if (y100 == 4) 
				y100 = 3;

			n -= y100 * DaysPer100Years;
			int y4 = n / DaysPer4Years;
			n -= y4 * DaysPer4Years;
			int y1 = n / DaysPerYear;
			
			// Likewise, the 366th day of the leap year closing a 4-year block yields 4 and belongs
			// to year 3 of the block.
			if (y1 == 4) 
				y1 = 3;
			 
			// Return the year part
			if (part == DatePartYear)
				return y400 * 400 + y100 * 100 + y4 * 4 + y1 + 1;

			n -= y1 * DaysPerYear;
			
			if (part == DatePartDayOfYear) 
				return n + 1;

			// Leap when the year is the last of its 4-year block, unless that block is the 25th of
			// a century (y4 == 24) that is not the last century of its 400-year cycle.
			boolean leapYear = y1 == 3 && (y4 != 24 || y100 == 3);
			int[] days = leapYear ? DaysToMonth366 : DaysToMonth365;
			// n / 64 never exceeds the answer because no month is longer than 31 days, so the loop
			// only steps forward and ends with m as the 1-based month.
			int m = n >> 6;
			while(n >= days[m])
				m++;
			
			if (part == DatePartMonth)
				return m;
			
			return n - days[m - 1] + 1;
		}
		
		public int getSecond() 
		{ 
			return (int)((this.getInternalTicks() / TicksPerSecond) % 60); 
		}
		 
		public long getTicks() 
		{
			return getInternalTicks(); 
		}
		 
		public TimeSpan getTimeOfDay()
		{ 
			return new TimeSpan(this.getInternalTicks() % TicksPerDay);
		}
		
		public static DateTime getUtcNow()
		{
			// currentTimeMillis counts from 1970-01-01, so the 719162 days before that date are
			// added; the result carries the UTC flag.
			long ticks = System.currentTimeMillis() * TicksPerMillisecond
					+ DateToTicks(1970, 1, 1);
			return new DateTime(ticks | KindUtc);
		}
		
		public int getYear() 
		{ 
			return GetDatePart(DatePartYear); 
		}	  
	}
