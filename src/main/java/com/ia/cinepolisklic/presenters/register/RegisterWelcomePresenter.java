/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.ia.cinepolisklic.presenters.register;

public class RegisterWelcomePresenter {
}
