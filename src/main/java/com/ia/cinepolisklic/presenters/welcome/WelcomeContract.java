/*
 * Welcome screen contract: four navigation targets and one matching presenter callback for each
 * user choice.
 */
package com.ia.cinepolisklic.presenters.welcome;

public interface WelcomeContract {

    interface View {

        void showSingUp();

        void showSingIn();

        void showLogged();

        void showSkip();

    }

    interface WelcomeListener {

        void singUp();

        void singIn();

        void Logged();

        void skip();
    }
}
