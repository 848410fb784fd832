package com.ia.cinepolisklic.view.menu;

import com.ia.cinepolisklic.view.models.MiklicModel;

/**
 * One entry of the side menu list: its title and icon, as a MiklicModel row has them.
 */
public class MenuModel extends MiklicModel {

    public MenuModel(String title, int icon) {
        super(title, icon);
    }
}
