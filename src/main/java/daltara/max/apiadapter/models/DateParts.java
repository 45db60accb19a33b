package daltara.max.apiadapter.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date as the API takes it in query strings: "yyyy-MM-dd'T'HH:mm:ssZ", in the device's zone
 * (e.g. "2026-12-17T10:00:00+0200").
 */
public class DateParts {
    private final Date date;

    public DateParts(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
    }
}
