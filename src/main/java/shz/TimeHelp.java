package shz;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class TimeHelp {

    private TimeHelp() {
        throw new IllegalStateException();
    }

    /**
     * DateTimeFormatter is immutable and thread-safe, so shared constants are fine.
     */
    public static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" as the start of that day; other text throws
     * DateTimeParseException.
     */
    public static LocalDateTime toLdt(String s) {
        // "yyyy-MM-dd" is exactly 10 characters. "2024-05-03" gives 2024-05-03T00:00, and
        // "2024-05-03 01:02:03" (19 characters) is read as a date-time. Null throws
        // NullPointerException.
        return s.length() > 10 ? LocalDateTime.parse(s, DATE_TIME_PATTERN) : LocalDate.parse(s, DATE_PATTERN).atStartOfDay();
    }

    /**
     * As toLdt, in the system's time zone.
     */
    public static Date toDate(String s) {
        // The same text gives different instants under different system zones.
        return Date.from(toLdt(s).atZone(ZoneId.systemDefault()).toInstant());
    }

}
