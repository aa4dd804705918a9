/*
 * Checks the month and year reports and the per-month history list that DataManager builds from
 * history rows. seed stores seven add entries out of time order, each holding a delta and the
 * running total after it. Every report row can therefore be worked out by hand from those pairs.
 */
package com.selnotor.assetsmonitor_family.data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selnotor.assetsmonitor_family.data.TestDb.at;
import static com.selnotor.assetsmonitor_family.data.TestDb.deltas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() {
        TestDb.open();
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    private static void seed() {
        // Inserted out of order; the reports must follow the times.
        add(at(2021, 12, 20), 300, 1800);
        add(at(2022, 3, 1), 2000, 3000);
        add(at(2021, 11, 5), 1000, 1000);
        add(at(2022, 1, 15), -600, 1000);
        add(at(2021, 12, 28), -200, 1600);
        add(at(2022, 1, 10), 0, 1600);
        add(at(2021, 12, 3), 500, 1500);
    }

    /**
     * Writes one history row with no snapshots; only the time, delta and total matter to the
     * reports.
     */
    private static void add(long time, long delta, long total) {
        TestDb.history(time, delta, total, History.OPERATION_ADD_ASSET, null, null);
    }

    // One "label total income payout" row per report, in list order.
    private static List<String> monthRows() {
        List<String> rows = new ArrayList<>();
        for (MonthReport r : DataManager.getMonthReports()) {
            rows.add(r.getDateInMonth() + " " + r.getTotalAssetsAmount() + " " + r.getIncome() + " "
                    + r.getPayout());
        }
        return rows;
    }

    private static List<String> yearRows() {
        List<String> rows = new ArrayList<>();
        for (AnnualReport r : DataManager.getAnnualReports()) {
            rows.add(r.getYear() + " " + r.getTotalAssetsAmount() + " " + r.getIncome() + " "
                    + r.getPayout());
        }
        return rows;
    }

    @Test
    public void monthReportsOldestFirstWithLatestTotalAndSignedSums() {
        // With no history the month and year report lists are both empty.
        assertTrue(DataManager.getMonthReports().isEmpty());
        seed();

        // December 2021 has income 500 + 300 = 800 and payout -200. Its total of 1600 comes from
        // the latest entry, on the 28th, not from the largest. February has no entries and so no
        // row, and January's zero delta adds to neither sum.
        assertEquals(Arrays.asList("2021-11 1000 1000 0", "2021-12 1600 800 -200",
                "2022-01 1000 0 -600", "2022-03 3000 2000 0"), monthRows());
    }

    @Test
    public void annualReportsOldestFirstWithLatestTotalAndSignedSums() {
        assertTrue(DataManager.getAnnualReports().isEmpty());
        seed();

        // 2021 has income 1000 + 500 + 300 = 1800, payout -200 and the total from December 28.
        // 2022 has income 2000, payout -600 and the total 3000 from March.
        assertEquals(Arrays.asList("2021 1600 1800 -200", "2022 3000 2000 -600"), yearRows());
    }

    @Test
    public void historiesByDateMatchTheMonthAndSkipZeroDeltas() {
        seed();

        // A month's entries come newest first, and the zero-delta entry of January 10 is left out
        // by default.
        assertEquals(Arrays.asList(-200L, 300L, 500L), deltas(DataManager.getHistoriesByDate("2021-12")));
        assertEquals(Arrays.asList(-600L), deltas(DataManager.getHistoriesByDate("2022-01")));
        // With false as the second argument the zero-delta entry is kept.
        assertEquals(Arrays.asList(-600L, 0L), deltas(DataManager.getHistoriesByDate("2022-01", false)));
    }
}
