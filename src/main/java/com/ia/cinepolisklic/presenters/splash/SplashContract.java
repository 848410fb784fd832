/*
 * Splash screen contract: two navigation targets and one callback that picks between them.
 */
package com.ia.cinepolisklic.presenters.splash;

public interface SplashContract {

    interface View {

        void showLoginActivity();

        void showHomeActivity();
    }

    interface SplashListener {

        void loadingListener();
    }
}
