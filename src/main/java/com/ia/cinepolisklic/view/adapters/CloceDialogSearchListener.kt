/*
 * Callback contract whose single no-argument method signals that an item was clicked.
 */
package com.ia.cinepolisklic.view.adapters

interface CloceDialogSearchListener {
    fun onClickItem()
}
