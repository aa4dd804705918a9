/*
 * Plain JUnit tests of the values Asset derives: the duration text, expected and actual returns,
 * end-date prompts, expiry status, rate bands, text filtering and ordering by end date. Dates are
 * built relative to today with daysFromToday, so the expiry cases hold on whatever day the tests
 * run. Asset reads its upcoming-expiry window from the static preferences held by DataManager, so
 * each test installs a Preferences with a 30-day window before it runs and clears it afterwards.
 */
package com.selnotor.assetsmonitor_family.data;

import com.selnotor.assetsmonitor_family.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AssetTest {

    /**
     * Formats today shifted by the given number of days with Utils.toDateString. It is
     * package-visible, so the database tests reuse it.
     */
    static String daysFromToday(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return Utils.toDateString(cal.getTimeInMillis());
    }

    /**
     * Builds an asset with fixed text fields, zero timestamps and no comments, varying only the
     * fields these tests examine.
     */
    private static Asset asset(String start, String end, long amount, double rate, long actual, int status) {
        return new Asset(0, start, end, "Org", "Project", "Type", "低", amount, rate, actual,
                0L, 0L, status, null);
    }

    /**
     * Builds an asset that began 100 days ago and ends the given number of days from today, with
     * the status chosen by the caller.
     */
    private static Asset endingIn(int days, int status) {
        return asset(daysFromToday(-100), daysFromToday(days), 10000, 4.0, 0, status);
    }

    @Before
    public void setUp() {
        Preferences preferences = new Preferences();
        preferences.setUpcomingExpireDays(30);
        DataManager.setPreferences(preferences);
    }

    @After
    public void tearDown() {
        // Clearing the shared preferences keeps the 30-day setting, and the 60-day change made by
        // one test, from leaking into other test classes.
        DataManager.setPreferences(null);
    }

    @Test
    public void durationShowsDaysBelowAYearThenWholeYearsAndNothingForZeroDays() {
        // Spans under a year show days, and 1 January to 31 December 2021 is 364 days. A year or
        // more shows whole years rounded down, so 729 days is still one year. Zero days, or a
        // missing date, gives empty text.
        assertEquals("364天", asset("2021-01-01", "2021-12-31", 1, 1, 0, 1).getInvestDuration());
        assertEquals("1年", asset("2021-01-01", "2022-01-01", 1, 1, 0, 1).getInvestDuration());
        assertEquals("1年", asset("2021-01-01", "2022-12-31", 1, 1, 0, 1).getInvestDuration());
        assertEquals("2年", asset("2021-01-01", "2023-01-01", 1, 1, 0, 1).getInvestDuration());
        assertEquals("", asset("2021-01-01", "2021-01-01", 1, 1, 0, 1).getInvestDuration());
        assertEquals("", asset(null, "2022-01-01", 1, 1, 0, 1).getInvestDuration());
        assertEquals("", asset("2021-01-01", "", 1, 1, 0, 1).getInvestDuration());
    }

    @Test
    public void expectedReturnIsAmountTimesRateOverInvestedDaysTruncated() {
        assertEquals(450, asset("2021-01-01", "2022-01-01", 10000, 4.5, 0, 1).getInvestReturnAmountExpected());
        // 10000 * 4.5% * 100 / 365 = 123.29
        assertEquals(123, asset("2021-01-01", "2021-04-11", 10000, 4.5, 0, 1).getInvestReturnAmountExpected());
        // Without a start date the expected return is zero.
        assertEquals(0, asset(null, "2022-01-01", 10000, 4.5, 0, 1).getInvestReturnAmountExpected());
    }

    @Test
    public void actualRateIsAnnualisedAndZeroForNonPositiveSpans() {
        // 300 earned over 180 days on 10000: 300 / 180 * 365 / 10000 * 100
        assertEquals(6.0833, asset("2021-01-01", "2021-06-30", 10000, 4, 300, 1).getInvestReturnRateActual(), 1e-4);
        // A zero-day span and a reversed span both give 0, rather than dividing by zero or
        // producing a negative rate.
        assertEquals(0.0, asset("2021-01-01", "2021-01-01", 10000, 4, 300, 1).getInvestReturnRateActual(), 0.0);
        assertEquals(0.0, asset("2021-06-30", "2021-01-01", 10000, 4, 300, 1).getInvestReturnRateActual(), 0.0);
    }

    @Test
    public void expiryPromptDependsOnDaysLeftAndPreferenceWindow() {
        String d31 = daysFromToday(31);
        // With the 30-day window, 31 days left shows only the date, while exactly 30 days left
        // gets a prompt, so the window includes its last day.
        assertEquals(d31, endingIn(31, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
        String d30 = daysFromToday(30);
        assertEquals(d30 + " (30天后到期)", endingIn(30, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
        String d2 = daysFromToday(2);
        assertEquals(d2 + " (2天后到期)", endingIn(2, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
        String d1 = daysFromToday(1);
        // One day left and zero days left use their own wording instead of a count, and past dates
        // state how many days ago the asset expired.
        assertEquals(d1 + " (明天到期)", endingIn(1, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
        String d0 = daysFromToday(0);
        assertEquals(d0 + " (今天到期)", endingIn(0, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
        String dm3 = daysFromToday(-3);
        assertEquals(dm3 + " (已到期3天)", endingIn(-3, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
        assertEquals("", asset("2021-01-01", null, 1, 1, 0, 1).getInvestEndDateWithPrompt());

        // A wider window from preferences prompts for the same 31-day asset
        DataManager.getPreferences().setUpcomingExpireDays(60);
        // The test changes the shared Preferences instance in place, and tearDown discards it.
        assertEquals(d31 + " (31天后到期)", endingIn(31, Asset.STATUS_NORMAL).getInvestEndDateWithPrompt());
    }

    @Test
    public void upcomingExpiryCountsOnlyNormalAssetsStrictlyInsideTheLimit() {
        Asset normal = endingIn(10, Asset.STATUS_NORMAL);
        // With 10 days left, a limit of 11 counts but a limit of 10 does not, so the days left
        // must be strictly below the limit.
        assertTrue(normal.isUpcomingExpired(11));
        assertFalse(normal.isUpcomingExpired(10));
        // Pending and inactive assets never count, however close their end date is.
        assertFalse(endingIn(5, Asset.STATUS_PENDING).isUpcomingExpired(20));
        assertFalse(endingIn(5, Asset.STATUS_INACTIVE).isUpcomingExpired(20));
    }

    @Test
    public void updateStatusMovesOnlyExpiredNormalAssetsToPending() {
        Asset expired = endingIn(-1, Asset.STATUS_NORMAL);
        assertTrue(expired.isExpired());
        expired.updateStatus();
        assertEquals(Asset.STATUS_PENDING, expired.getStatus());
        // Once the asset is pending it no longer reports expired, because only normal assets can
        // be expired.
        assertFalse(expired.isExpired());

        Asset future = endingIn(1, Asset.STATUS_NORMAL);
        assertFalse(future.isExpired());
        future.updateStatus();
        assertEquals(Asset.STATUS_NORMAL, future.getStatus());

        // Every other status stays unchanged even ten days past the end date, and none of them
        // reports expired.
        for (int status : new int[]{Asset.STATUS_UNKNOWN, Asset.STATUS_PENDING, Asset.STATUS_INACTIVE}) {
            Asset other = endingIn(-10, status);
            assertFalse(other.isExpired());
            other.updateStatus();
            assertEquals(status, other.getStatus());
        }
    }

    @Test
    public void returnRateRangeBoundariesBelongToTheUpperBand() {
        // Rates from 0 to under 4 are low, from 4 to under 8 medium, and 8 and above high; each
        // boundary falls into the higher band.
        assertEquals("低(0%~4%)", asset(null, null, 1, 0.0, 0, 1).getReturnRateRange());
        assertEquals("低(0%~4%)", asset(null, null, 1, 3.99, 0, 1).getReturnRateRange());
        assertEquals("中(4%~8%)", asset(null, null, 1, 4.0, 0, 1).getReturnRateRange());
        assertEquals("中(4%~8%)", asset(null, null, 1, 7.99, 0, 1).getReturnRateRange());
        assertEquals("高(>8%)", asset(null, null, 1, 8.0, 0, 1).getReturnRateRange());
    }

    @Test
    public void filterMatchesSubstringOfOrganisationProjectTypeOrComments() {
        Asset a = new Asset(1, "2021-01-01", "2022-01-01", "招商银行", "Alpha Plan", "理财", "中",
                1, 1, 0, 0L, 0L, 1, "long term");
        // Null or empty filter text matches every asset.
        assertTrue(a.filter(null));
        assertTrue(a.filter(""));
        assertTrue(a.filter("招商"));
        assertTrue(a.filter("pha P"));
        assertTrue(a.filter("理财"));
        assertTrue(a.filter("term"));
        // Matching is case-sensitive, so alpha misses Alpha Plan. The risk field is not searched,
        // so the risk value alone does not match.
        assertFalse(a.filter("alpha"));
        assertFalse(a.filter("中"));
        assertFalse(a.filter("股票"));

        Asset empty = new Asset(2, null, null, null, null, null, null, 1, 1, 0, 0L, 0L, 1, null);
        // An asset whose text fields are all null matches no text, but it still matches a null
        // filter.
        assertFalse(empty.filter("x"));
        assertTrue(empty.filter(null));
    }

    @Test
    public void compareToOrdersByEndDateWithMissingDatesLast() {
        Asset early = asset("2020-01-01", "2021-03-01", 1, 1, 0, 1);
        Asset late = asset("2020-01-01", "2022-03-01", 1, 1, 0, 1);
        Asset sameAsLate = asset("2019-01-01", "2022-03-01", 1, 1, 0, 1);
        Asset noEnd = asset("2020-01-01", null, 1, 1, 0, 1);
        // compareTo returns exactly -1, 1 or 0 here, and equal end dates compare equal whatever
        // the start dates are.
        assertEquals(-1, early.compareTo(late));
        assertEquals(1, late.compareTo(early));
        assertEquals(0, late.compareTo(sameAsLate));

        List<Asset> list = new ArrayList<>(Arrays.asList(noEnd, late, early));
        // Sorting places the asset without an end date after both of the dated ones.
        Collections.sort(list);
        assertSame(early, list.get(0));
        assertSame(late, list.get(1));
        assertSame(noEnd, list.get(2));
    }
}
