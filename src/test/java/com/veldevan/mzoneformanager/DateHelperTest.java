/*
 * Pins Joda's clock to a December day and checks that the THIS_MONTH range ends at 23:59:59 on
 * that month's last day. The system clock is restored after each test.
 */
package com.veldevan.mzoneformanager;

import static org.junit.Assert.assertEquals;

import com.veldevan.mzoneformanager.utils.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

public class DateHelperTest {

	@After
	public void releaseClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void thisMonthEndsOnItsOwnLastDay() {
		// December follows the shorter November
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 10, 0).getMillis());
		// The expected value is the largest day of the pinned month, 31 here, at 23:59:59.
		DateTime lastDay = DateTime.now().dayOfMonth().withMaximumValue().withTime(23, 59, 59, 0);

		assertEquals(lastDay, DateHelper.getDateRangeEndDate(ReportParameters.ReportDateRange.THIS_MONTH));
	}
}
