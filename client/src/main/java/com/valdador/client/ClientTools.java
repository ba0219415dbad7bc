package com.valdador.client;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.CUF.util.extension.InternalDataBase;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Narzedzia wspolne dla walidatorow, zadan automatycznych i obslugi e-faktur.
 */
public class ClientTools {

	private static Logger log = Logger.getLogger(ClientTools.class);

	/** Wzorce dat rozpoznawane w tekscie, z wyrazeniem opisujacym zapis. */
	private static final String[][] DATE_FORMATS = { { "\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd" },
			{ "\\d{2}\\.\\d{2}\\.\\d{4}", "dd.MM.yyyy" }, { "\\d{2}-\\d{2}-\\d{4}", "dd-MM-yyyy" },
			{ "\\d{2}/\\d{2}/\\d{4}", "dd/MM/yyyy" }, { "\\d{4}\\.\\d{2}\\.\\d{2}", "yyyy.MM.dd" },
			{ "\\d{4}/\\d{2}/\\d{2}", "yyyy/MM/dd" } };

	/**
	 * Sums a table column given as its row values separated by ';'. Decimal comma or point; blank
	 * rows count as nothing. Added as decimals, so 0.10 and 0.20 give exactly 0.30.
	 */
	public static double sumValuesFromDTColumn(String column) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String value : DynamicTableFunctions.columnValues(column)) {
			String number = value.replace(" ", "").replace(",", ".");
			if (StringUtils.isNotBlank(number)) {
				sum = sum.add(new BigDecimal(number));
			}
		}
		return sum.doubleValue();
	}

	/**
	 * The prefix and the next value of the database sequence, zero-padded to length digits, e.g.
	 * "E00000042".
	 */
	public static String genetareBarcode(String sequence, String prefix, int length) throws Exception {
		try (Connection connection = InternalDataBase.connect();
				PreparedStatement statement = connection.prepareStatement("SELECT nextval(?)")) {
			statement.setString(1, sequence);
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				return prefix + StringUtils.leftPad(String.valueOf(rs.getLong(1)), length, '0');
			}
		}
	}

	/**
	 * The pattern the date is written in, or an empty string when none fits.
	 */
	public static String getDateFormat(String date) {
		if (date != null) {
			for (String[] format : DATE_FORMATS) {
				if (date.trim().matches(format[0])) {
					return format[1];
				}
			}
		}
		return "";
	}

	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The date (yyyy-MM-dd) the given number of days later; the text itself when it is no date.
	 */
	public static String getPaymentDate(String date, int days) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return format.format(calendar.getTime());
		} catch (ParseException | NullPointerException e) {
			log.warn("Niepoprawna data: " + date);
			return date;
		}
	}

	public static int changeStringToInteger(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/**
	 * The currency's rate on the last day before the issue date that has one, from the table
	 * pm_cust_kursy_walut.
	 */
	public static Double getExchangeRateByDayBefore(String currency, String issueDate) throws Exception {
		Date date = new SimpleDateFormat(getDateFormat(issueDate)).parse(issueDate.trim());
		try (Connection connection = InternalDataBase.connect();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT kurs FROM pm_cust_kursy_walut WHERE waluta = ? AND data < ? ORDER BY data DESC LIMIT 1")) {
			statement.setString(1, currency.toUpperCase());
			statement.setDate(2, new java.sql.Date(date.getTime()));
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new IllegalStateException("Brak kursu waluty " + currency + " przed dniem " + issueDate);
				}
				return rs.getDouble(1);
			}
		}
	}

	/**
	 * User names of the group's members joined with ", ".
	 */
	public static String getMembersOfGroup(String group) {
		List<String> names = new ArrayList<String>();
		for (User user : FinderFactory.getUserFinder().findByGroupName(group)) {
			names.add(user.getUserName());
		}
		return StringUtils.join(names, ", ");
	}

	public static void addCommentAsAdmin(String comment, String activityId, String processId) {
		ServiceFactory.getCommentService().addComment("admin", processId, activityId, comment);
	}
}
