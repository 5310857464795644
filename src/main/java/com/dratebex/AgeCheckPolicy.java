/*
 * Turns a typed DD/MM/YYYY date of birth into a LocalDate and works out whole years of age on a
 * given day. Malformed, future or implausibly old dates are rejected with messages meant for the
 * user.
 */
package com.dratebex;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Locale;

public final class AgeCheckPolicy {
    /**
     * STRICT resolution with uuuu rejects impossible dates such as 31/02/2024 instead of adjusting
     * them.
     */
    private static final DateTimeFormatter ENTRY_DATE = DateTimeFormatter
            .ofPattern("dd/MM/uuuu", Locale.UK)
            .withResolverStyle(ResolverStyle.STRICT);

    private AgeCheckPolicy() {
    }

    public static LocalDate parseDateOfBirth(String value) {
        try {
            return LocalDate.parse(value == null ? "" : value.trim(), ENTRY_DATE);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Enter a valid date of birth as DD/MM/YYYY.");
        }
    }

    public static int ageOn(LocalDate dateOfBirth, LocalDate today) {
        if (dateOfBirth == null || today == null || dateOfBirth.isAfter(today)) {
            throw new IllegalArgumentException("Date of birth cannot be in the future.");
        }
        // Counts completed years only: born 15/06/2000 and checked on 14/06/2024 gives 23.
        int years = Period.between(dateOfBirth, today).getYears();
        if (years > 130) throw new IllegalArgumentException("Check the date of birth; age cannot exceed 130.");
        return years;
    }
}
