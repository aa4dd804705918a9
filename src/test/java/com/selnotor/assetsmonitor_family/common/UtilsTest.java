/*
 * Plain JUnit tests of the static Utils helpers, run without an Android runtime. They cover file
 * encryption and decryption round trips in a temporary folder, CSV cell escaping, money and
 * percentage formatting, date parsing and month arithmetic, lenient number parsing, input
 * validation and MD5 hex digests. The file tests write their inputs through fileWith and compare
 * the results byte for byte.
 */
package com.selnotor.assetsmonitor_family.common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class UtilsTest {
    /**
     * TemporaryFolder creates a fresh directory for each test and deletes it afterwards, so the
     * fixed file names below never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a local-time Date from a 1-based month. clear() zeroes the milliseconds and every
     * other field, so two calls with the same arguments are equal; for example, date(2024, 3, 5,
     * 0, 0) is midnight on 5 March 2024.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTime();
    }

    private File fileWith(String name, byte[] content) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void encryptedBackupDecryptsToTheSourceAcrossSeveralBuffers() throws Exception {
        // Ten thousand bytes whose values depend on their position, so any misplaced or dropped
        // block would fail the final comparison.
        byte[] content = new byte[10000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31 + i / 7);
        }
        File src = fileWith("src.db", content);
        File enc = tmp.newFile("backup.enc");
        File dec = tmp.newFile("restored.db");

        Utils.encryptFile(src, enc);
        byte[] encrypted = Files.readAllBytes(enc.toPath());
        // The encrypted file must differ from the source; otherwise a plain copy would pass the
        // round trip.
        assertFalse(Arrays.equals(content, encrypted));

        // decryptFile reports success by returning true and writes the restored bytes to dec.
        assertTrue(Utils.decryptFile(enc, dec));
        assertArrayEquals(content, Files.readAllBytes(dec.toPath()));
    }

    @Test
    public void decryptCopiesPlainSqliteFileAndRefusesFileFailingHeaderCheck() throws Exception {
        byte[] plain = new byte[5000];
        // The 16-byte SQLite header string, which ends in a NUL, marks plain as an unencrypted
        // database file.
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, plain, 0, magic.length);
        for (int i = magic.length; i < plain.length; i++) {
            plain[i] = (byte) (i % 251);
        }
        File sqlite = fileWith("plain.db", plain);
        File copy = tmp.newFile("copy.db");
        // A plain SQLite file is accepted by decryptFile and copied unchanged.
        assertTrue(Utils.decryptFile(sqlite, copy));
        assertArrayEquals(plain, Files.readAllBytes(copy.toPath()));

        // A genuine backup whose check half of the header is altered is refused.
        File src = fileWith("src.db", "some database content".getBytes(StandardCharsets.UTF_8));
        File enc = tmp.newFile("backup.enc");
        Utils.encryptFile(src, enc);
        try (RandomAccessFile raf = new RandomAccessFile(enc, "rw")) {
            // The byte at offset 20 is read, XORed with 0x5A and written back at the same offset,
            // so its value changes while the file length stays the same.
            raf.seek(20);
            int b = raf.read();
            raf.seek(20);
            raf.write(b ^ 0x5A);
        }
        assertFalse(Utils.decryptFile(enc, tmp.newFile("out1.db")));

        // So is a file that is neither a backup nor SQLite.
        File text = fileWith("notes.txt", "This text file is certainly not a backup of anything."
                .getBytes(StandardCharsets.US_ASCII));
        assertFalse(Utils.decryptFile(text, tmp.newFile("out2.db")));
    }

    @Test
    public void csvCellValueQuotesCommasAndDoublesQuotes() {
        // Null becomes an empty cell. Text without commas, newlines or quotes is left bare; any of
        // those characters forces quoting, and each inner quote is doubled.
        assertEquals("", Utils.toCSVCellValue(null));
        assertEquals("plain text", Utils.toCSVCellValue("plain text"));
        assertEquals("\"a,b\"", Utils.toCSVCellValue("a,b"));
        assertEquals("\"a\nb\"", Utils.toCSVCellValue("a\nb"));
        assertEquals("\"say \"\"hi\"\", ok\"", Utils.toCSVCellValue("say \"hi\", ok"));
    }

    @Test
    public void moneyAndPercentageFormatting() {
        assertEquals("￥1,234,567", Utils.toMoneyString(1234567L));
        // Passing true masks the amount completely, whatever its size.
        assertEquals("￥*****", Utils.toMoneyString(1234567L, true));

        // Deltas carry an explicit sign when they are non-zero, and zero has no sign.
        assertEquals("￥+1,500", Utils.toMoneyDeltaString(1500));
        assertEquals("￥-1,500", Utils.toMoneyDeltaString(-1500));
        assertEquals("￥0", Utils.toMoneyDeltaString(0));

        // Percentages keep at most four decimals and drop trailing zeros, so 5.0 prints as 5%. The
        // rounded variant rounds to the given number of places: 12.36 to 12.4 with one place, and
        // 12.6 to 13 with none.
        assertEquals("12.3457%", Utils.toPercentage(12.345678));
        assertEquals("5%", Utils.toPercentage(5.0));
        assertEquals("12.4%", Utils.toRoundedPercentage(12.36, 1));
        assertEquals("13%", Utils.toRoundedPercentage(12.6, 0));
    }

    @Test
    public void dateHelpers() {
        assertEquals(date(2024, 3, 5, 0, 0), Utils.toDate("2024-03-05"));
        Date farFuture = date(2999, 1, 1, 0, 0);
        // Input not in dashed year-month-day form, including dates written with slashes, yields a
        // date after the year 2999 rather than null or an exception.
        assertTrue(Utils.toDate("2024/03/05").after(farFuture));
        assertTrue(Utils.toDate("not a date").after(farFuture));

        // A compact 14-digit timestamp is expanded into a date and a time with separators.
        assertEquals("2024-03-05 14:25:30", Utils.toDateTimeString("20240305142530"));

        long midDecember = date(2023, 12, 15, 10, 30).getTime();
        // toMonth truncates to midnight on the first of the month. nextMonth crosses the year
        // boundary and gives the same result whether or not its input is already truncated, and
        // toYear truncates to 1 January.
        Date december = Utils.toMonth(midDecember);
        assertEquals(date(2023, 12, 1, 0, 0), december);
        assertEquals(date(2024, 1, 1, 0, 0), Utils.nextMonth(december));
        assertEquals(date(2024, 1, 1, 0, 0), Utils.nextMonth(new Date(midDecember)));
        assertEquals(date(2023, 1, 1, 0, 0), Utils.toYear(midDecember));
    }

    @Test
    public void numberParsingFallsBackToZero() {
        // Unparseable or null input gives zero, and a fractional value is truncated, so 12.7
        // becomes 12.
        assertEquals(Long.valueOf(0L), Utils.toLong("abc"));
        assertEquals(Long.valueOf(0L), Utils.toLong(null));
        assertEquals(Long.valueOf(12L), Utils.toLong("12.7"));
        // An amount typed as 123456789 must come back exactly.
        assertEquals(Long.valueOf(123456789L), Utils.toLong("123456789"));

        assertEquals(0.0, Utils.toDouble("x1.5"), 0.0);
        assertEquals(0.0, Utils.toDouble(null), 0.0);
        assertEquals(3.25, Utils.toDouble("3.25"), 0.0);
    }

    @Test
    public void integerAndEmailValidation() {
        // A leading minus sign is allowed; null, empty and decimal strings are rejected.
        assertTrue(Utils.checkIntegerStringValidation("123"));
        assertTrue(Utils.checkIntegerStringValidation("-45"));
        assertFalse(Utils.checkIntegerStringValidation(null));
        assertFalse(Utils.checkIntegerStringValidation(""));
        assertFalse(Utils.checkIntegerStringValidation("12.5"));

        assertTrue(Utils.checkEmailValidation("a.b@example.com"));
        assertFalse(Utils.checkEmailValidation(null));
        assertFalse(Utils.checkEmailValidation("user.example.com"));
        // An address without a dot in its domain part is rejected.
        assertFalse(Utils.checkEmailValidation("user@localhost"));
    }

    @Test
    public void md5DigestOfKnownStrings() {
        // The expected digests are lowercase hex strings of 32 characters.
        assertEquals("5f933566e6a228758725650790720349", Utils.getMD5Digest("password"));
        // Non-ASCII passwords must be hashed over all their bytes.
        assertEquals("249300fa5acd2531514caad29fab4920", Utils.getMD5Digest("密a"));
        // Two strings that differ only in their last character must hash differently.
        assertNotEquals(Utils.getMD5Digest("密a"), Utils.getMD5Digest("密b"));
    }
}
