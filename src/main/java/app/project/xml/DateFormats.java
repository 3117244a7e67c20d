/*
 * Shared static formatters for year-first dates and 24-hour times.
 */
package app.project.xml;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateFormats {
    static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
}
