/*
 * Holds one email pattern, compiled once when the class loads, for reuse by callers.
 */
package app.dtc;

import java.util.regex.Pattern;

/**
 * Patterns the forms check their input against.
 */
public class ValidationPatterns {
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
}
