/*
 * Host callbacks: closeDrawers before navigating, notNetwork when an online-only item is chosen
 * offline.
 */
package com.ia.cinepolisklic.view.menu;

public interface MenuListener {
    void closeDrawers();
    void notNetwork();

}
