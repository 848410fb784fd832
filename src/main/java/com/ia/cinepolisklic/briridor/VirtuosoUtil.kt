package com.ia.cinepolisklic.briridor

import android.app.ProgressDialog
import android.content.Context
import android.util.Log

import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IAssetManager
import com.briridor.virtuososdk.client.IAssetPermission
import com.briridor.virtuososdk.client.IQueue
import com.briridor.virtuososdk.client.ISegment
import com.briridor.virtuososdk.client.ISegmentedAsset
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver
import com.briridor.virtuososdk.client.Virtuoso
import com.ia.cinepolisklic.R
import com.ia.cinepolisklic.domain.interactor.UserInteractor

import java.net.MalformedURLException
import java.net.URL

/**
 * Starts the download SDK's session with its backplane for the signed-in user on this device,
 * under the app's client keys.
 */
fun startBackplane(context: Context) {
    val user = UserInteractor.getUserLocalRepositoryInstance(context)
    Virtuoso(context).startup(URL(context.getString(R.string.backplane_url)), user.userId, user.udid,
        context.getString(R.string.backplane_public_key), context.getString(R.string.backplane_private_key), null)
}

/* ***************************************
 *
 *                 DOWNLOAD
 *
 * ****************************************/

private const val TAG = "VirtuosoUtil"
/**
 *
 * Start a Dash item download
 */
fun downloadItem(context: Context, service: Virtuoso, download: DownloadBriridor) {
    var total_size: Double? = null
    val permObserver1 = object : IQueue.IQueuedAssetPermissionObserver {
        override fun onQueuedWithAssetPermission(aQueued: Boolean, aPermitted: Boolean, aAsset: IAsset, aAssetPermissionError: Int) {
            val aPermissionResponse = aAsset.lastPermissionResponse
            total_size =  aAsset.expectedSize.toDouble()

            val assetPerm: String
            // The !! throws if the asset has no last permission response; code 16 uses the
            // response's own name, any other code uses the error code's name.
            assetPerm = if (aPermissionResponse!!.permission == 16) {
                aPermissionResponse.friendlyName()
            } else {
                IAssetPermission.PermissionCode.friendlyName(aAssetPermissionError)
            }

            var error_string: String
            // A refused queue is logged as an error, and -2 gets the offline wording; a queued
            // asset logs whether permission was granted or denied.
            if (!aQueued) {
                error_string = "Not permitted to queue asset [$assetPerm]  response: $aPermissionResponse"
                if (aAssetPermissionError == -2) {
                    error_string = "Not permitted to queue asset [$assetPerm]  This could happen if the device is currently offline."
                }
                Log.e(TAG, error_string)
            } else {

                error_string = "Asset ${if (aPermitted) "Granted" else "Denied"} Download Permission [$assetPerm]  response: $aPermissionResponse"
                Log.d(TAG, error_string)

            }

        }
    }

    // The slug becomes the asset's remote id in downloadDashItem.
    val slug =  download.slug
    val urlDownload =   download.urlDownload
    val name =  download.name
    val mediaId =   download.mediaId
    val hd =    download.isHd
    val imageUrl =  download.imageUrl

    // total_size is still unset here; downloadDashItem stores the parsed size as the asset is queued.
    downloadDashItem(
        context,
        service,
        slug,
        urlDownload,
        name,
        mediaId,
        hd,
        imageUrl,
        permObserver1,
        total_size ?: 0.0,
        download.isEpisodes
    )
}


/**
 * Add a new Dash download
 */
fun downloadDashItem(
    context: Context,
    service: Virtuoso,
    remoteId: String,
    url: String,
    title: String,
    mediaId: String,
    isHd: Boolean,
    thumbnail: String,
    permObserver: IQueue.IQueuedAssetPermissionObserver,
    totalSize: Double,
    isEpisodes
    : Boolean
) {
    // Title, thumbnail, media id and flags are serialized here and handed to the asset manager
    // with the asset; willAddToQueue serializes them again with the parsed manifest's size.
    val json = MetaData.toJson(
        title,
        thumbnail,
        mediaId,
        isHd,
        totalSize,
        isEpisodes
    )
    val manager = service.assetManager
    // The dialog stays up until the parser observer reports completion.
    val pdlg =
        ProgressDialog.show(context, null, "Procesando descarga...")
    val parserObserver: ISegmentedAssetFromParserObserver = object : ISegmentedAssetFromParserObserver {
        override fun willAddToQueue(aSegmentedAsset: ISegmentedAsset?) {
            aSegmentedAsset?.let { it.metadata = MetaData.toJson(title, thumbnail, mediaId, isHd, it.expectedSize, isEpisodes) }
        }

        override fun complete(aSegmentedAsset: ISegmentedAsset?, aError: Int, anAddedToQueue: Boolean) {
            try {
                // Any exception from dismissing is swallowed so the completion log still runs.
                pdlg.dismiss()
            } catch (ignore: Exception) {
            }
            Log.i(TAG,"Finished procesing dash file addedToQueue:$anAddedToQueue error:$aError")
        }

        // Each segment's remote path is returned unchanged, so segments are fetched from the paths
        // the parser found.
        override fun didParseSegment(aSegment: ISegment): String {
            return aSegment.remotePath
        }
    }
    try {
        // Parsing is asynchronous; parserObserver gets completion and permObserver gets the
        // queue-permission result.
        manager.createMPDSegmentedAssetAsync(
            parserObserver,
            URL(url),
            3000000,
            0,
            remoteId,
            json,
            true,
            permObserver
        )
    } catch (t: MalformedURLException) {
        pdlg.dismiss()
        Log.e(TAG,"Problem with dash url.", t)
    }
}

/**
 * Retrieve the asset by ID. Will return null if no asset has the ID
 *
 * @param manager Virtuoso Asset manager to use for the fetch
 * @param assetId the assets ID
 * @return the Asset or null
 */
fun getVirtuosoAsset(manager: IAssetManager?, assetId: String): IAsset? {
    if (manager == null) return null
    val ls = manager.getByAssetId(assetId) ?: return null
    // An empty result gives null; otherwise only the first match is returned.
    return if (ls.size == 0) null else ls[0] as IAsset
}
