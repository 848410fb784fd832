/*
 * Top-level loader ids and adapter type codes, with the adapter starting as ADAPTER_TYPE_QUEUE.
 */
@file:JvmName("MovieDownloadAdapterKt")

package com.ia.cinepolisklic.view.adapters

private var LOADER_ID_QUEUED = 1
private var LOADER_ID_DOWNLOADED = 2
internal var ADAPTER_TYPE_QUEUE = 1
private val ADAPTER_TYPE_DOWNLOADED = 2
