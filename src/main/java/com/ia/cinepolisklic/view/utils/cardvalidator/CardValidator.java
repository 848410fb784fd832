package com.ia.cinepolisklic.view.utils.cardvalidator;

import java.util.Calendar;

/**
 * Checks a card before it is sent: its brand and Luhn digit, its security code and its expiry.
 */
public class CardValidator {

    public static CardType getCardType(String number) {
        if (number == null) {
            return CardType.UNKNOWN;
        }
        if (number.matches("4\\d{12}(\\d{3}){0,2}")) {
            return CardType.VISA;
        }
        if (number.matches("(5[1-5]\\d{2}|2(2[2-9]\\d|[3-6]\\d{2}|7[01]\\d|720))\\d{12}")) {
            return CardType.MASTERCARD;
        }
        if (number.matches("3[47]\\d{13}")) {
            return CardType.AMEX;
        }
        return CardType.UNKNOWN;
    }

    /**
     * A Visa, Mastercard or American Express number whose Luhn check digit is right.
     */
    public static boolean validateNumber(String number) {
        if (getCardType(number) == CardType.UNKNOWN) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * Four digits for American Express, three for the others.
     */
    public static boolean validateCVV(String cvv, String number) {
        return cvv != null && cvv.matches(getCardType(number) == CardType.AMEX ? "\\d{4}" : "\\d{3}");
    }

    /**
     * A card is valid through the last day of its month. A two-digit year is taken as 20xx.
     */
    public static boolean validateExpiryDate(int month, int year) {
        if (month < 1 || month > 12) {
            return false;
        }
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && month >= thisMonth);
    }
}
