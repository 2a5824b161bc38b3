/*
 * Normalizes a phone-number string by parsing it without a region and reformatting it in national
 * form with separators stripped, falling back to the plain text when parsing fails.
 */
package com.valtazo.home.utilities;

import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class NumberConverter {
    /**
     * Hyphens are removed before parsing and the fallback returns that hyphen-free string, so
     * "a-bc" fails, is retried as "+abc", fails again and comes back as "abc".
     */
    public static String convertNumber(String stringNumber) {
        if (null == stringNumber) return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        stringNumber = stringNumber.replace("-", "");

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(stringNumber, null);
            stringNumber =phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            return  PhoneNumberUtils.stripSeparators(stringNumber);

        } catch (NumberParseException e) {
            // Without a region the number must be in international form, so retry with a leading '+'
            if (!stringNumber.startsWith("+"))
                return convertNumber("+" + stringNumber);
            else return stringNumber.substring(1);
        }
    }
}
