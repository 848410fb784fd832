/*
 * Callbacks the download adapter raises for progress-circle taps, selection taps, long presses and
 * play requests, plus a delete-by-id hook.
 */
package com.ia.cinepolisklic.view.adapters

import android.view.View

interface OnItemDownloadListener {
    fun onClickCircularProgress(view: View,id: Int, status: Int,size: Int)
    fun onItemClick (selected: Boolean)
    fun onLongItemClick(selected: Boolean):Boolean
    fun onPlay (mediaId: String,contentId: String, title: String, time: Long)
    fun onDeleteMovie(id:Int)
}
