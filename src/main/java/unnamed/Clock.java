/*
 * Holds one Date moment, taken from the system clock by now or parsed from text by parse, and
 * formats it with a SimpleDateFormat pattern; a new formatter is built on each call.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chwila zegara: bieżąca (now) lub odczytana z tekstu (parse).
 */
public final class Clock {

    private final Date date;

    private Clock(Date date) {
        this.date = date;
    }

    static Clock now() {
        return new Clock(new Date());
    }

    static Clock parse(String pattern, String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient, so a month of 13 throws ParseException rather than rolling over into the
        // next year.
        format.setLenient(false);
        return new Clock(format.parse(text));
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public Date toDate() {
        return date;
    }
}
