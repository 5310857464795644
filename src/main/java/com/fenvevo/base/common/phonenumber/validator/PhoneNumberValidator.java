/*
 * Validates and normalises mobile phone numbers against a per-country CountryValidationRule, taken
 * either from a PhoneSpec's local country or from the built-in CountryRule table. Normalising
 * strips everything but digits and '+', turns a leading '+' into the international prefix, and
 * replaces a national trunk with the full country prefix. As a result, GB "+447700900123",
 * "00447700900123" and "07700900123" all become "00447700900123". Validation checks how the number
 * starts, normalises it, removes the full country prefix and matches the rest against a regex
 * built from the rule. Without a usable spec, lookups go by ISO country code, and some entry
 * points also accept numbers whose own prefix names another supported country.
 */
package com.fenvevo.base.common.phonenumber.validator;

import android.text.TextUtils;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.network.serverdriven.cube.CountryValidationRule;
import com.fenvevo.base.network.serverdriven.cube.model.PhoneSpec;

import java.util.Locale;

public class PhoneNumberValidator {

    /**
     * Returns the first CountryRule in declaration order whose full prefix the number carries once
     * normalised under that rule, or null if none does. Order settles ties: US and CA share
     * country prefix "1", so a "+1" number always resolves to US.
     */
    private static CountryRule getCountryRuleForPhoneNumber(final String phoneNumber) {
        for (final CountryRule rule : CountryRule.values()) {
            if (startsWithPrefixForCountry(phoneNumber, rule)) {
                return rule;
            }
        }

        return null;
    }

    /**
     * The regex covers the part after the full country prefix: the mobile prefix group followed by
     * a digit count. Equal bounds give an exact count, e.g. GB gives ^(7)[0-9]{9}$, and differing
     * bounds give a range, e.g. AT gives ^(6)[0-9]{3,12}$. If either bound is below 1, any run of
     * digits is accepted. The bounds count only the digits after the mobile prefix.
     */
    private static String getNationalNumberRegex(final CountryValidationRule countryValidationRule) {
        final String startRegex = "^(" + countryValidationRule.getMobilePrefixRegex() + ")";
        final String regex;
        if (countryValidationRule.getSubscriberNumberLengthMin() >= 1
                && countryValidationRule.getSubscriberNumberLengthMax() >= 1) {

            if (countryValidationRule.getSubscriberNumberLengthMin()
                    == countryValidationRule.getSubscriberNumberLengthMax()) {
                regex = String.format("%s[0-9]{%d}$",
                        startRegex, countryValidationRule.getSubscriberNumberLengthMin());

            } else {
                regex = String.format("%s[0-9]{%d,%d}$",
                        startRegex,
                        countryValidationRule.getSubscriberNumberLengthMin(),
                        countryValidationRule.getSubscriberNumberLengthMax());
            }
        } else {
            regex = startRegex + "[0-9]+$";
        }

        return regex;
    }

    /**
     * A number is foreign when it starts with '+' or the rule's international prefix but not with
     * this country's prefix. A national-format or null number is never foreign, while an unknown
     * or null country code makes every number foreign. For example, with DE, "+33612345678"
     * normalises to "0033612345678", which lacks "0049", so it counts as foreign.
     */
    public static boolean isForeignNumber(final String phoneNumber, final String countryCode) {
        final CountryRule rule = CountryRule.forCode(countryCode);
        if (rule == null) {
            return true;
        }

        return startsWithInternationalDialPrefix(phoneNumber, rule) &&
                !startsWithPrefixForCountry(phoneNumber, rule);
    }

    private static boolean isLongEnoughForMobilePhone(final String phoneNumber) {
        return phoneNumber != null && phoneNumber.length() > 4;
    }

    /**
     * Falls back to the country named by the number's own international prefix, so a well-formed
     * foreign mobile number also passes.
     */
    private static boolean isPhoneValid(final CharSequence phoneNumber, final String countryCode) {
        return isValidMobilePhoneNumberForCountry(phoneNumber.toString(), countryCode)
                || isValidMobilePhoneNumberForSupportedCountry(phoneNumber.toString());
    }

    /**
     * Accepts only numbers valid for one country: the spec's local rule when the spec is usable,
     * otherwise the CountryRule for countryCode. Null or empty input is invalid.
     */
    public static boolean isPhoneValidForCountry(final CharSequence phoneNumber,
                                                 final PhoneSpec phoneSpec, final String countryCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (phoneSpec == null || phoneSpec.getLocalCountry().isEmpty()) {
            // return local check if phoneSpec is null or its local country is empty
            return isValidMobilePhoneNumberForCountry(phoneNumber.toString(), countryCode);
        }

        return isValidMobilePhoneNumberForSpec(phoneNumber.toString(), phoneSpec);
    }

    /**
     * Expects the number already stripped to digits and '+'. A GB number may start with "0044",
     * "+44" or the trunk "0", so this check alone does not reject foreign "00..." numbers.
     */
    private static boolean isValidCountryPrefix(final String phoneNumber, final CountryValidationRule rule) {
        if (rule.getNationalTrunk().isEmpty()) {
            // There is no information about country prefix in this case. We can only check the length
            return true;
        }

        return phoneNumber.startsWith(rule.getInternationalPrefix() + rule.getCountryPrefix())
                || phoneNumber.startsWith("+" + rule.getCountryPrefix())
                || phoneNumber.startsWith(rule.getNationalTrunk());
    }

    public static boolean isValidMobilePhoneNumberForCountry(
            final String phoneNumber, final String countryCode) {
        if (!isLongEnoughForMobilePhone(phoneNumber)) {
            return false;
        }

        final CountryRule rule = CountryRule.forCode(countryCode);
        if (rule == null) {
            return false;
        }

        return isValidMobilePhoneNumberForRule(phoneNumber, rule);
    }

    /**
     * Traced for GB with "07700 900123": stripping gives "07700900123", which passes the trunk
     * check; normalising gives "00447700900123"; removing "0044" leaves "7700900123", which
     * matches ^(7)[0-9]{9}$.
     */
    private static boolean isValidMobilePhoneNumberForRule(
            final String phoneNumber, final CountryValidationRule rule) {
        // Leading zeros and '+' must survive here because isValidCountryPrefix compares them.
        final String normalisedWithLeadingZeros = phoneNumber.replaceAll("[^0-9+]", "");

        if (!isValidCountryPrefix(normalisedWithLeadingZeros, rule)) {
            // The starting should correspond to valid country starting.
            return false;
        }

        final String normalised = normalisePhoneNumberWithRule(normalisedWithLeadingZeros, rule);

        final String fullCountryPrefix = getFullCountryPrefix(rule);
        final String nationalNumber;
        // A number that still lacks the full prefix is matched whole. For example, GB
        // "0033612345678" passed the trunk check, but it cannot start with mobile prefix 7, so it
        // fails.
        if (normalised.startsWith(fullCountryPrefix)) {
            nationalNumber = normalised.substring(fullCountryPrefix.length());
        } else {
            nationalNumber = normalised;
        }
        return nationalNumber.matches(getNationalNumberRegex(rule));
    }

    private static boolean isValidMobilePhoneNumberForSpec(final String phoneNumber,
                                                           final PhoneSpec phoneSpec) {
        if (!isLongEnoughForMobilePhone(phoneNumber)) {
            return false;
        }

        final CountryValidationRule rule = phoneSpec.getLocalCountry();
        return isValidMobilePhoneNumberForRule(phoneNumber, rule);
    }

    /**
     * Only numbers in international form can name a country here; national-format numbers find no
     * rule and give false.
     */
    private static boolean isValidMobilePhoneNumberForSupportedCountry(final String phoneNumber) {
        final CountryRule rule = getCountryRuleForPhoneNumber(phoneNumber);
        if (rule == null) {
            return false;
        }

        return isValidMobilePhoneNumberForCountry(phoneNumber, rule.getCountryCode());
    }

    /**
     * The spec path normalises under the local rule alone, even when the number carries another
     * country's prefix. The fallback path also detects and handles foreign numbers.
     */
    public static String normalisePhoneNumber(final String mobileNumber, final PhoneSpec phoneSpec,
                                              final String countryCode) {
        if (phoneSpec != null && !phoneSpec.getLocalCountry().isEmpty()) {
            return normalisePhoneNumberWithRule(mobileNumber, phoneSpec.getLocalCountry());
        }
        // Without a usable spec, fall back to the locally stored country rules
        Log.d("Phone spec is null or local country is empty, about to use locally stored rules");

        return normalisePhoneNumber(mobileNumber, countryCode);
    }

    /**
     * A null rule returns the input unchanged, not even stripped; the detecting overloads pass
     * null when no country matches.
     */
    private static String normalisePhoneNumberWithRule(final String phoneNumber,
                                                       final CountryValidationRule rule) {
        if (rule == null) {
            return phoneNumber;
        }

        final String strippedPhoneNumber = phoneNumber.replaceAll("[^0-9+]", "");
        final String internationalPrefix = rule.getInternationalPrefix();

        final String normalisedPhoneNumber;
        // The regex "." matches just the leading '+', e.g. "+4477..." becomes "004477...".
        if (strippedPhoneNumber.startsWith("+")) {
            normalisedPhoneNumber =
                    strippedPhoneNumber.replaceFirst(".", internationalPrefix);
        } else {
            normalisedPhoneNumber = strippedPhoneNumber;
        }

        final String codePrefix = getFullCountryPrefix(rule);
        final String trunkPrefix = rule.getNationalTrunk();
        final String fullPrefix = codePrefix + trunkPrefix;

        final String normalisedWithoutLeadingZero;
        // Only a number that starts with the trunk but with neither the international nor the full
        // country prefix has its trunk swapped, e.g. GB "07700900123" becomes "00447700900123".
        // With an empty trunk this test passes for any such number, and the prefix is simply
        // prepended, e.g. BR "11987654321" becomes "005511987654321".
        if (!normalisedPhoneNumber.startsWith(codePrefix)
                && !normalisedPhoneNumber.startsWith(internationalPrefix)
                && normalisedPhoneNumber.startsWith(trunkPrefix)) {
            normalisedWithoutLeadingZero = normalisedPhoneNumber
                    .replaceFirst(trunkPrefix, codePrefix);
        } else {
            normalisedWithoutLeadingZero = normalisedPhoneNumber;
        }

        final String phoneNumberWithoutTrunk;
        // Removes a trunk written after the country code, e.g. GB "004407700900123" becomes
        // "00447700900123". With an empty trunk, fullPrefix equals codePrefix and nothing changes.
        if (normalisedWithoutLeadingZero.startsWith(fullPrefix)) {
            phoneNumberWithoutTrunk = normalisedWithoutLeadingZero.replaceFirst(fullPrefix, codePrefix);
        } else {
            phoneNumberWithoutTrunk = normalisedWithoutLeadingZero;
        }

        return phoneNumberWithoutTrunk;
    }

    /**
     * After stripping, '+' counts as an international start for every rule; otherwise the rule's
     * own international prefix must lead.
     */
    private static boolean startsWithInternationalDialPrefix(final String phoneNumber,
                                                             final CountryRule rule) {
        if (phoneNumber == null || rule == null) {
            return false;
        }

        final String strippedPhoneNumber = phoneNumber.replaceAll("[^0-9+]", "");

        if (strippedPhoneNumber.startsWith("+")) {
            return true;
        }

        final String internationalPrefix = rule.getInternationalPrefix();
        return strippedPhoneNumber.startsWith(internationalPrefix);
    }

    /**
     * A national-format number never matches, so detecting the country from the number alone needs
     * an international form.
     */
    private static boolean startsWithPrefixForCountry(final String phoneNumber, final CountryRule rule) {
        if (!startsWithInternationalDialPrefix(phoneNumber, rule)) {
            return false;
        }

        final String normalisedPhoneNumber = normalisePhoneNumberWithRule(phoneNumber, rule);

        return normalisedPhoneNumber.startsWith(getFullCountryPrefix(rule));
    }

    /**
     * Broader than isPhoneValidForCountry: besides the local rule (the spec's, or else the one for
     * countryCode), it also accepts a number valid for any supported country whose prefix it
     * carries.
     */
    public static boolean isPhoneValid(final CharSequence phoneNumber, final PhoneSpec phoneSpec, final String countryCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (phoneSpec == null || phoneSpec.getLocalCountry().isEmpty()) {
            // return local check if phoneSpec is null or its local country is empty
            return isPhoneValid(phoneNumber, countryCode);
        }

        return isValidMobilePhoneNumberForSpec(phoneNumber.toString(), phoneSpec)
                || isValidMobilePhoneNumberForSupportedCountry(phoneNumber.toString());
    }

    /**
     * Foreign numbers, and every number when countryCode is unknown, are normalised under the
     * country detected from their own prefix. If no CountryRule matches, the number comes back
     * unchanged.
     */
    public static String normalisePhoneNumber(final String phoneNumber, final String countryCode) {
        if (isForeignNumber(phoneNumber, countryCode)) {
            return normalisePhoneNumber(phoneNumber);
        } else {
            final CountryRule rule = CountryRule.forCode(countryCode);
            return normalisePhoneNumberWithRule(phoneNumber, rule);
        }
    }

    /**
     * For example, "00" and "44" give "0044". Normalised numbers are always compared against this
     * form, never against a '+' form.
     */
    public static String getFullCountryPrefix(final CountryValidationRule countryValidationRule) {
        return countryValidationRule.getInternationalPrefix() + countryValidationRule.getCountryPrefix();
    }

    public static String normalisePhoneNumber(final String phoneNumber) {
        final CountryRule rule = getCountryRuleForPhoneNumber(phoneNumber);
        return normalisePhoneNumberWithRule(phoneNumber, rule);
    }

    /**
     * Each constant holds the international prefix, the country prefix, the national trunk (empty
     * when there is none), the mobile prefix regex, and the minimum and maximum number of digits
     * after the mobile prefix.
     */
    public enum CountryRule implements CountryValidationRule {
        AT("00", "43", "0", "6", 3, 12),
        AU("00", "61", "0", "[45]", 3, 13),
        BE("00", "32", "0", "4", 8, 8),
        BR("00", "55", "", "[1-9][0-9][6-9]", 7, 8),
        CH("00", "41", "0", "7[4-9]", 7, 7),
        CL("00", "56", "0", "9[4-9]", 7, 7),
        DE("00", "49", "0", "1[5-7]", 8, 9),
        ES("00", "34", "", "6[0-9]|7[1-9]", 7, 7),
        FR("00", "33", "0", "[67]", 8, 8),
        GB("00", "44", "0", "7", 9, 9),
        IE("00", "353", "0", "8[35-9]", 7, 7),
        IT("00", "39", "", "3", 8, 10),
        NL("00", "31", "0", "6", 8, 8),
        PL("00", "48", "", "(50|51|53|57|60|66|69|72|73|78|79|88)", 7, 7),
        PT("00", "351", "", "9", 8, 8),
        RU("00", "7", "8", "9[0-9][0-9]", 7, 7),
        SE("00", "46", "0", "7", 6, 8),
        US("00", "1", "", "[2-9][0-9][0-9][2-9]", 6, 6),
        CA("00", "1", "", "[2-9][0-9][0-9][2-9]", 6, 6), //has same rules as US
        BG("00", "359", "0", "8[7-9]", 3, 10),
        CY("00", "357", "0", "9[45679]", 3, 10),
        CZ("00", "420", "0", "(60[1-8]|702|7[237][0-9]|790)", 3, 10),
        DK("00", "45", "0", "(2[0-9]|3[01]|4[0-2]|5[0-3]|6[01]|71|81)", 3, 10),
        EE("00", "372", "0", "5[0-9]", 3, 10),
        FI("00", "358", "0", "[45]", 3, 10),
        GR("00", "30", "0", "69[03456789]", 3, 10),
        HR("00", "385", "0", "9", 8, 8),
        HU("00", "36", "0", "[3267]0", 3, 10),
        LV("00", "371", "0", "2", 3, 10),
        LT("00", "370", "8", "6", 3, 10),
        LU("00", "352", "0", "6[2-9][1-8]", 3, 10),
        MT("00", "356", "0", "(77|79|98|99)", 3, 10),
        MX("00", "52", "0", "[1-9]", 10, 13),
        NO("00", "47", "0", "[49]", 3, 10),
        PE("00", "51", "", "9", 3, 10),
        RO("00", "40", "0", "7[1-8]", 3, 10),
        SI("00", "386", "0", "[3-7][0-9]", 3, 10),
        SK("00", "421", "0", "9(0[1-9]|1[0-8]|40|44|48|49|50)", 3, 10),
        CO("00", "57", "", "3", 9, 9);

        private final String mInternationalPrefix;
        private final String mCountryPrefix;
        private final String mNationalTrunk;
        private final String mMobilePrefixRegex;
        /**
         * Every constant has both bounds at 1 or more, so getNationalNumberRegex always builds a
         * bounded digit count for these rules.
         */
        private final int mMinLength;
        private final int mMaxLength;

        CountryRule(String internationalPrefix, String countryPrefix, String nationalTrunk,
                    String mobilePrefixRegex, int min, int max) {
            mInternationalPrefix = internationalPrefix;
            mCountryPrefix = countryPrefix;
            mNationalTrunk = nationalTrunk;
            mMobilePrefixRegex = mobilePrefixRegex;
            mMinLength = min;
            mMaxLength = max;
        }

        public String getCountryCode() {
            // The ISO code is the same as the constant name
            return name();
        }

        @Override
        public String getCountryPrefix() {
            return mCountryPrefix;
        }

        @Override
        public String getInternationalPrefix() {
            return mInternationalPrefix;
        }

        @Override
        public String getMobilePrefixRegex() {
            return mMobilePrefixRegex;
        }

        @Override
        public String getNationalTrunk() {
            return mNationalTrunk;
        }

        @Override
        public int getSubscriberNumberLengthMax() {
            return mMaxLength;
        }

        @Override
        public int getSubscriberNumberLengthMin() {
            return mMinLength;
        }

        @Override
        public boolean isEmpty() {
            // There is no empty case here
            return false;
        }

        /**
         * Upper-casing with Locale.ENGLISH keeps the match independent of the device locale, for
         * example Turkish casing of 'i'. A null or unknown code gives null.
         */
        public static CountryRule forCode(final String countryCode) {
            final String safeCountryCode =
                    countryCode != null ? countryCode.toUpperCase(Locale.ENGLISH) : null;

            for (final CountryRule rule : values()) {
                if (rule.getCountryCode().equals(safeCountryCode)) {
                    return rule;
                }
            }

            return null;
        }
    }
}
