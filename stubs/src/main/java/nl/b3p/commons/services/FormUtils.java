/* Stand-in for the maker's nl.b3p.commons.services.FormUtils (not served): only DateToString. */
package nl.b3p.commons.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormUtils {

    /** Writes the date as dd-MM-yyyy, in the given locale or the default one when null. */
    public static String DateToString(Date date, Locale locale) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("dd-MM-yyyy", locale == null ? Locale.getDefault() : locale).format(date);
    }
}
