/*
 * Card brands, plus UNKNOWN for a card matching none of them.
 */
package com.ia.cinepolisklic.view.utils.cardvalidator;

public enum CardType {
    VISA, MASTERCARD, AMEX, UNKNOWN;
}
