package com.brinezo.iwb.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The day suffix of the dates in the dashboard's more-info list.
 */
public class MoreInfoBookDaoTest {

	@Test
	public void dayOfMonthSuffixes() {
		String[] expected = {"st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
				"th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st"};
		for (int day = 1; day <= 31; day++) {
			assertEquals("day " + day, expected[day - 1], MoreInfoBookDao.getDayOfMonthSuffix(day));
		}
	}
}
