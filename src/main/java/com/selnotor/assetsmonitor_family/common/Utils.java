/*
 * Static helpers for formatting money, percentages and dates for display, for parsing and
 * validating form strings, for hashing, and for copying or encrypting files. Stored timestamps use
 * yyyyMMddHHmmss and entered dates use yyyy-MM-dd, and every formatter is built per call with
 * Locale.US. encryptFile writes a 32-byte header (half random bytes, half a running XOR of them)
 * and then XORs the file body with a key stream derived from that header. decryptFile reads the
 * header back, copies a file whose header contains "SQLite" unchanged, reverses the XOR when the
 * check bytes match, and returns false for anything else.
 */
package com.selnotor.assetsmonitor_family.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// 通用函数
public class Utils {
	// 转换成货币格式的字符串表示
	public static String toMoneyString(long value) {
		return toMoneyString(value, false);
	}

	// 转换数值成为货币格式的字符串
	public static String toMoneyNumberString(float value) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		return nf.format(value);
	}

	// 隐藏数字
	public static String maskNumber(Object num, boolean isMask) {
		return isMask ? "*****" : String.valueOf(num);
	}

	// 转换成货币格式的字符串表示
	public static String toMoneyString(long value, boolean isMask) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		// For example, 1234567 gives "￥1,234,567", and with isMask set it gives "￥*****", so the
		// currency sign stays visible.
		return "￥" + (isMask ? "*****" : nf.format(value));
	}

	// 转换成货币变动的增量的表示
	public static String toMoneyDeltaString(long value) {
		// Only positive values get an added "+". A negative value keeps the formatter's minus
		// sign, so 500 gives "￥+500" and -500 gives "￥-500".
		String sign = (value > 0) ? "+" : "";
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		return "￥" + sign + nf.format(value);
	}

	// 将百分比数字转换成为String
	public static String toPercentageNumber(double value, int precision) {
		// Builds a pattern of optional digits, so trailing zeros are dropped: precision 2 gives
		// "#.##", which prints 12.5 as "12.5". The value is not multiplied by 100, so callers pass
		// an already scaled percentage.
		String format = "#" + ((precision > 0) ? "." : "");
		for (int i = 0; i < precision; i++) {
			format += "#";
		}
		DecimalFormat df = new DecimalFormat(format);
		return df.format(value);
	}

	// 将百分比数字转换成为String
	public static String toPercentageNumber(double value) {
		return toPercentageNumber(value, 4);
	}

	// 转换成百分比的值的文字表示
	public static String toPercentage(double value) {
		return (toPercentageNumber(value, 4) + "%");
	}

	// 转换成固定小数位的百分比的文字表示
	public static String toRoundedPercentage(double value, int precision) {
		return (toPercentageNumber(value, precision) + "%");
	}

	// 获取现在的时间
	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	// 获取现在的时间
	public static Long getCurrentTime() {
		return getCurrentDate().getTime();
	}

	// 获取用来存放到数据库中的文字表示的当前时间
	public static String getCurrentTimeString() {
		// Produces the 14-character stamp that toDateTimeString(String) later splits back into
		// display form.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return sf.format(getCurrentDate());
	}

	// 从字符串中解析出日期
	public static Date toDate(String value) {
		Date date = null;
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year instead of failing.
			date = sf.parse(value);
		} catch (Exception e) {
			// If some thing wrong in convert then set a future date instead.
			date = getCurrentDate();
			// Any parse failure is caught and replaced by this fixed instant, so the method never
			// returns null and never throws.
			date.setTime(32503564800000L);
		}
		return date;
	}

	// 转换为当月的第一天
	public static Date toMonth(long srcDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(srcDate));
		int yearValue = cal.get(Calendar.YEAR);
		int monthValue = cal.get(Calendar.MONTH);
		// clear() resets the time-of-day fields, so the result is midnight on day 1 in the default
		// time zone, not the source hour.
		cal.clear();
		cal.set(yearValue, monthValue, 1);
		return cal.getTime();
	}

	// 转换为当年的第一天
	public static Date toYear(long srcDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(srcDate));
		int yearValue = cal.get(Calendar.YEAR);
		cal.clear();
		cal.set(yearValue, Calendar.JANUARY, 1);
		return cal.getTime();
	}

	// 转换为下一个月的第一天
	public static Date nextMonth(Date srcDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(srcDate);
		int yearValue = cal.get(Calendar.YEAR);
		int monthValue = cal.get(Calendar.MONTH);
		cal.clear();
		cal.set(yearValue, monthValue, 1);
		// add() carries across the year, so a source date in December gives the first of January
		// of the following year.
		cal.add(Calendar.MONTH, 1);
		return cal.getTime();
	}

	// 转换为下一年的第一天
	public static Date nextYear(Date srcDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(srcDate);
		int yearValue = cal.get(Calendar.YEAR);
		cal.clear();
		cal.set(yearValue, Calendar.JANUARY, 1);
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}

	// 转换成用于显示的日期格式
	public static String toDateTimeString(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sf.format(new Date(time));
	}

	// 将yyyyMMddHHmmss格式的字符串转换成用于显示的日期格式
	public static String toDateTimeString(String time) {
		// Expects at least 14 characters in yyyyMMddHHmmss order; shorter input throws
		// StringIndexOutOfBoundsException.
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12) + ":" + time.substring(12, 14);
	}

	// 转换成用于显示的日期格式
	public static String toDateString(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sf.format(new Date(time));
	}

	// 转换当前日期到月的字符串表示
	public static String toDateStringInMonth(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM", Locale.US);
		return sf.format(new Date(time));
	}

	// 转换当前日期到月的字符串表示
	public static String toDateStringInMonth(String value) {
		return toDateStringInMonth(toDate(value).getTime());
	}

	// 转换当前日期到年的字符串表示
	public static String toDateStringInYear(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy", Locale.US);
		return sf.format(new Date(time));
	}

	// 将字符串转换为Long
	public static Long toLong(String value) {
		Long result = 0L;
		try {
			// Parses through a double, so "12.9" gives 12, truncated toward zero. Any input that
			// fails to parse yields 0, which looks the same as a real zero.
			result = (long) Double.parseDouble(value);
		} catch (Exception e) {
		}
		return result;
	}
	
	// 将字符串转换为Double
	public static Double toDouble(String value) {
		Double result = 0.0;
		try {
			// As in toLong, a parse failure leaves the result at 0.0.
			result = Double.valueOf(value);
		} catch (Exception e) {
		}
		return result;
	}

	// 计算字符串是否有效
	public static boolean checkStringValidation(String str) {
		return (str != null) && (str.length() > 0);
	}

    // 计算字符串是否是整数
    public static boolean checkIntegerStringValidation(String str) {
        if ( !checkStringValidation(str) ) {
            return false;
        } else {
            // For example, "-42" and "007" pass, while "+5", "4.0" and " 3" fail.
            return str.matches("-?[0-9]+");
        }
    }

    // 计算字符串是否是一个合法的Email地址
    public static boolean checkEmailValidation(String str) {
        if ( !checkStringValidation(str) ) {
            return false;
        } else {
            return str.matches(".+@.+\\..+");
        }
    }

	// 计算字符串的MD5
	public static String getMD5Digest(String content) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());
			// BigInteger drops leading zeros, so the hex string is shorter than 32 characters when
			// the digest starts with a zero nibble. Any exception gives null.
			return new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			return null;
		}
	}

	// 文件写操作
	public static void fileWrite(String content, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		out.write(content.getBytes());
		out.flush();
		out.close();
	}

	// 文件复制操作
	public static void fileCopy(File src, File dst) throws IOException {
		FileChannel srcChannel = new FileInputStream(src).getChannel();
		FileChannel dstChannel = new FileOutputStream(dst).getChannel();
		srcChannel.transferTo(0, srcChannel.size(), dstChannel);
		srcChannel.close();
		dstChannel.close();
	}

	// 加密文件
	public static void encryptFile(File src, File dst) throws IOException {
		byte[] header = generateHeader();
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		// The header is written unencrypted ahead of the body so decryptFile can read it back and
		// rebuild the same key stream.
		out.write(header, 0, header.length);
		xorFileContent(in, out, header);
		in.close();
		out.close();
	}

	// 解密文件
	public static boolean decryptFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		byte[] header = new byte[HEADER_LENGTH];
		// Fills the header from the first bytes of src; verifyHeader alone decides which branch
		// follows.
		in.read(header, 0, header.length);
		int result = verifyHeader(header);
		// dst is opened only once the header is known, so a file of another format leaves it as it was
		switch (result) {
		case HEADER_UNENCRYPT:
			in.close();
			fileCopy(src, dst);
			return true;
		case HEADER_ENCRYPTED:
			OutputStream out = new FileOutputStream(dst);
			xorFileContent(in, out, header);
			in.close();
			out.close();
			return true;
		default:
			in.close();
			return false;
		}
	}

	// 加密或者解密
	private static void xorFileContent(InputStream in, OutputStream out, byte[] header)
			throws IOException {
		byte[] buffer = new byte[4096];
		// A working key copy that carries over between reads, while i restarts at 0 for every
		// buffer. At each 32-byte boundary, every working byte is XORed with header[(i/32)%32]:
		// i=0 uses header[0] and i=32 uses header[1]. Each data byte is then XORed with working
		// byte i%32. XOR undoes itself, so the same routine serves for both encryption and
		// decryption.
		byte[] xorHeader = header.clone();
		int count = 0;
		while (true) {
			count = in.read(buffer, 0, buffer.length);
			if (count == -1)
				break;
			for (int i = 0; i < count; i++) {
				if ((i % HEADER_LENGTH) == 0) {
					for (int j = 0; j < HEADER_LENGTH; j++) {
						xorHeader[j] = (byte) ((int) xorHeader[j] ^ (int) header[((i / HEADER_LENGTH) % HEADER_LENGTH)]);
					}
				}
				buffer[i] = (byte) ((int) buffer[i]
						^ (int) xorHeader[i % HEADER_LENGTH]);
			}
			out.write(buffer, 0, count);
		}
	}

	// 生成加密头（前半部分随机，后半部分为累积异或校验）
	private static byte[] generateHeader() {
		byte[] header = new byte[HEADER_LENGTH];
		for (int i = 0; i < header.length / 2; i++) {
			// (int)(Math.random() * 255) yields values from 0 to 254.
			header[i] = (byte) ((int) (Math.random() * 255));
		}
		byte CRC = 0;
		for (int i = 0; i < header.length / 2; i++) {
			// Check byte 16+i is the XOR of header[0] through header[i]: header[16] equals
			// header[0], and header[17] equals header[0]^header[1].
			CRC = (byte) ((int) CRC ^ (int) header[i]);
			header[header.length / 2 + i] = CRC;
		}
		return header;
	}

	// 验证
	private final static int HEADER_UNKNOWN = -1;
	private final static int HEADER_UNENCRYPT = 0;
	private final static int HEADER_ENCRYPTED = 1;
	private final static int HEADER_LENGTH = 32;

	private static int verifyHeader(byte[] header) {
		// Decodes with the default charset. Any header containing the text "SQLite" counts as
		// unencrypted; otherwise all 16 check bytes must equal the running XOR, or the header is
		// unknown.
		String headerString = new String(header);
		if (headerString.contains("SQLite")) {
			return HEADER_UNENCRYPT;
		} else {
			byte CRC = 0;
			for (int i = 0; i < header.length / 2; i++) {
				CRC = (byte) ((int) CRC ^ (int) header[i]);
				if (((int) header[header.length / 2 + i]) != ((int) CRC)) {
					return HEADER_UNKNOWN;
				}
			}
		}
		return HEADER_ENCRYPTED;
	}

	// 将字符串转换为CSV文件的值
	public static String toCSVCellValue(String str) {
		// Null gives an empty cell. Embedded quotes are doubled and the value is wrapped, so a"b
		// becomes "a""b". A value with a comma or newline is wrapped unchanged.
		if (str == null) {
			return "";
		} else if (str.contains("\"")) {
			return "\"" + str.replace("\"", "\"\"") + "\"";
		} else if (str.contains(",") || str.contains("\n")) {
			return "\"" + str + "\"";
		} else {
			return str;
		}
	}

}
