/*
 * Runs an HTTP proxy on the device that answers a media player's GET requests. Answers come from
 * downloaded files, from HLS and DASH manifests generated here, from remote fetches and from a few
 * HTML debug pages. dispatch hands every request to handleRequest, which treats the decoded URL
 * path as an absolute file path and picks a branch by file name and folder layout. Manifest
 * requests set the static segmentedFile and fill the static segmentsByPath map, and later segment
 * and key requests depend on both, so a manifest must be fetched before its segments. Stored HLS
 * keys stay encrypted on disk through the nested CryptoHelper and are decrypted only when served.
 */
package com.briridor.virtuososdk.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoAdManager;
import com.briridor.virtuososdk.internal.interfaces.IEngVAdManager;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.RangeHeader;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Dispatcher for the local proxy server: serves downloaded segments, keys, generated
 * manifests, ad tracking calls and debug pages.
 */
class LocalProxyDispatcher extends Dispatcher {
    private int port = 0;
    private InetAddress address = null;
	Context context;
	ContentResolver contentResolver = null;
	/**
	 * Maps request paths and bare file names to segments of the current asset. It is static, so
	 * every dispatcher instance shares it, and manifest requests clear and refill it.
	 */
	private static Map<String,ISegment> segmentsByPath = Collections.synchronizedMap(new HashMap<String,ISegment>());
	/**
	 * Ids of video-type segments collected while a manifest is built; cleared together with
	 * segmentsByPath.
	 */
	private static List<Integer> segmentIds = new LinkedList<Integer>();
	private boolean emulatorMode = false;
	/**
	 * Asset whose manifest was requested most recently. Segment, key and range requests resolve
	 * against it, and they are refused with 403 while it is still null.
	 */
	private static IEngVSegmentedFile segmentedFile = null;
	/**
	 * Keys of the form assetId:id for completed assets whose playback_initiated event has already
	 * been saved, so each asset is reported once per process; access is guarded by synchronizing
	 * on the map itself.
	 */
	private static Map<String,Boolean> playbackInitiated = new HashMap<String, Boolean>();
	/**
	 * Created on the first ad tracking request and reused after that.
	 */
	private IEngVAdManager adManager = null;

    public void setAddress(InetAddress address) {
    	this.address = address;
        // A port of 0 means the port is not known yet, so nothing is published until setPort
        // supplies one.
        if (port> 0) {
            CommonUtil.setProxy("http://" + this.address.getHostAddress() + ":" + port + "/");
        }
    }

	/**
	 * Keeps the context and caches its content resolver. The manifest, DASH and variant playlist
	 * branches answer 500 while the resolver is still null, so this must be called before serving.
	 */
	public void setContext(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

    public void setPort(int port) {
    	this.port = port;
        // Publishes only when the address was set before the port.
        if (this.address != null) {
            CommonUtil.setProxy("http://" + this.address.getHostAddress() + ":" + this.port + "/");
        }
    }

	/**
	 * Method for handling HTTP requests
	 * @param req the request that is to be handled
	 * @return the response to the request
	 */
	private MockResponse handleRequest(RecordedRequest req)
	{
		String url = "http://" + address.getHostAddress() + ":" + port;
		if ( emulatorMode )
			url = "http://" + "127.0.0.1" + ":" + 5000;

		CnCLogger.Log.d("Handling Request");
		// Discard all but GET methods
		if (!req.getMethod().toUpperCase(Locale.ENGLISH).equals("GET"))
		{
			// Any other method, HEAD included, gets 501 before the path is even parsed.
			return new MockResponse()
					.setStatus("HTTP/1.1 501 Not Implemented");
		}

		// Obtain the resource the client is specifying
		String uri = req.getPath();
		Uri parsedUri;

		// The path is percent-decoded before parsing so it matches the plain paths stored as
		// segmentsByPath keys. If UTF-8 were unsupported, the platform default decoder would be
		// used instead.
		try {
			parsedUri = Uri.parse(URLDecoder.decode(uri, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsedUri = Uri.parse(URLDecoder.decode(uri));
		}
		String parsedPath = parsedUri.getPath();
		String queryString = parsedUri.getQuery();
		if (queryString == null) {
			// the entire part after the ? is passed via GET usually
		}

		// Ad tracking calls are answered before any file lookup, so /ads/ paths never touch the
		// disk.
		if (parsedPath.startsWith("/ads/")) {
			return handleAdRequest(parsedUri);
		}

		CnCLogger.Log.d("THEPROXYREQUEST INT received request: " + uri);

		// Get the headers for the request
		Headers headers = req.getHeaders();
		CnCLogger.Log.d("THEPROXYREQUEST INT HEADERS: " + headers.toString());

		// Translate the URI to a filepath
		File f = new File(parsedPath);
		// The decoded path is used as an absolute file path on the device, so a request for
		// /data/x/seg1.ts reads that very file. The lower-cased copies drive the case-insensitive
		// checks further down.
		String filename = f.getName();
		String filenameLowerCase = filename.toLowerCase();
		String absolutePathLowerCase = f.getAbsolutePath().toLowerCase();
		// Paths under /ext/ produce HTML debug pages rather than media.
		boolean isExternalResource = parsedPath.startsWith("/ext/");
		String clientAuth = CommonUtil.getAuthority(context);
		// One response object is filled by whichever branch below matches and returned at the end,
		// unless a branch returns early.
		MockResponse response = new MockResponse();
		if ( isExternalResource )
		{
			// Debug pages are served only when the app's provider authority equals one fixed
			// value; every other app gets 404.
			if ( !clientAuth.equals("com.briridor.virtuososdk.provider.reference") ) {
				response.setStatus("HTTP/1.1 404 NOT FOUND");
				CnCLogger.Log.e("Cannot use external browser unless through reference app.");
				return response;
			}
			StringBuilder respBody = new StringBuilder();
			respBody.append("<!DOCTYPE html>");
			respBody.append("<html><body>");
			// External resource, so provide a player for it
			if ( filename.equalsIgnoreCase("list"))
			{
				// Lists downloaded assets whose contentType is 4. Assets whose playlist is an
				// .m3u8 link back to /ext/<uuid> on this proxy, and the others link to an outside
				// web player with the proxy base removed from the playlist URL.
				Assets availableAssets = new Assets(context,clientAuth);
				Cursor assets = null;
				try {
					assets = availableAssets.getDownloaded().getCursor(new String[] { "uuid", "playlist", "description", "assetId" },
                            "contentType=?",
                            new String[] {"4"});
					if ( assets != null ){
						int playlistCol = assets.getColumnIndex("playlist");
						int descCol = assets.getColumnIndex("description");
						int idCol = assets.getColumnIndex("uuid");
						int assetIdCol = assets.getColumnIndex("assetId");
						while ( assets.moveToNext() ) {
							String playlist = assets.getString(playlistCol);
							if (playlist.contains(".m3u8") ) {
								respBody.append("<a href=\"");
								respBody.append(url);
								respBody.append("/");
								respBody.append("ext");
								respBody.append("/");
								respBody.append(assets.getString(idCol));
								respBody.append("\">");
								respBody.append(assets.getString(descCol) + " - " + assets.getString(assetIdCol));
								respBody.append("</a>");
								respBody.append("<br />");
							} else {
								respBody.append("<a href=\"");
								respBody.append("http://amsplayer.azurewebsites.net/?player=silverlight&format=smooth&url=");
								respBody.append(url);
								// remove the base url as not needed
								String removeBaseUrl = playlist.replace(CommonUtil.getProxy(), "");
								if ( !removeBaseUrl.startsWith("/") ) {
									respBody.append("/");
								}
								respBody.append(removeBaseUrl);
								respBody.append("\">");
								respBody.append(assets.getString(descCol) + " - " + assets.getString(assetIdCol));
								respBody.append("</a>");
								respBody.append("<br />");
							}
						}
					}
				} catch (Exception ignored ) {
				} finally {
					// The cursor is closed even when a query or read error skipped part of the
					// list; the page is still returned with whatever links were written.
					if (assets != null && !assets.isClosed())
						assets.close();
			}
			
			} else if ( filename.equalsIgnoreCase("toggle_emulator")) {
				// The flag changes links for every later request served by this instance, not just
				// for this page.
				emulatorMode = !emulatorMode;
				respBody.append("Proxy Server using localhost urls = ");
				respBody.append(emulatorMode);
			} else if ( filename.equalsIgnoreCase("db_file")) {
				// Query table File on default file authority. Optionally append table contents to popup window
				respBody = appendQueryTable(respBody, com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(clientAuth),parsedUri);
			} else if ( filename.equalsIgnoreCase("db_root")) {
				// Query table RootManifest on default file authority. Optionally append table contents to popup window
				respBody = appendQueryTable(respBody, RootManifest.RootManifestColumns.CONTENT_URI(clientAuth),parsedUri);
			} else if ( filename.equalsIgnoreCase("db_frag")) {
				// Query table FileSegment on default file authority. Optionally append table contents to popup window
				respBody = appendQueryTable(respBody, FileSegment.SegmentColumns.CONTENT_URI(clientAuth),parsedUri);
			} else {
				// Any other /ext/ name is taken as an asset id and answered with an HTML video
				// element that points at the asset's playlist path on this proxy. A width of -1
				// falls back to a 640 by 480 player.
				IEngVSegmentedFile segmentedAsset = (IEngVSegmentedFile)new Assets(context,clientAuth).get(filename);
				int width = segmentedAsset.getWidth();
				int height = segmentedAsset.getHeight();
				if (width == -1) {
					width = 640;
					height = 480;
				}
				String path = null;
				try {
					// If the playlist path cannot be read, the page is returned without a video
					// element.
					path = segmentedAsset.getPlaylist().getPath();
				} catch (Exception ignored) {
				}

				if ( path != null ) {
					respBody.append("<video id=\"video\" width=\"" + width + "\" height=\"" + height + "\" autoplay controls>");
					respBody.append("<source src=\"");
					respBody.append(url);
					respBody.append(path);
					respBody.append("\" ");
					respBody.append("type=\"application/x-mpegURL\" />");
					respBody.append("</video>");
				}
			}
			respBody.append("</body></html>");
			response.setStatus("HTTP/1.1 200 OK")
					.addHeader("content-type", "text/html")
					.setBody(respBody.toString());
			return response;
		}

		// These flags choose the branch below. playlist.m3u8 is the master playlist, and a file
		// named exactly manifest, in any case, takes the manifest branch.
		boolean isManifest = filename.endsWith(".m3u8");
		boolean isMpd = filename.endsWith(".mpd");
		boolean isManifestAuth = filenameLowerCase.equals("manifest");
		boolean isCrossDomainXml = filenameLowerCase.equals("crossdomain.xml");
		boolean isPlaylistAuth = false;
		if ( isManifest ) {
			isPlaylistAuth = filename.equalsIgnoreCase("playlist.m3u8");
		}
		// Fragment URLs carry QualityLevels(...)/Fragments(...) after the asset folder. The path
		// is cut just before the first occurrence of the client authority and the file name is
		// re-attached, so /s/com.x/a.ism/QualityLevels(1)/Fragments(v=0) with authority com.x
		// becomes /s/Fragments(v=0).
		if ( absolutePathLowerCase.contains("/qualitylevels(") && absolutePathLowerCase.contains("/fragments(") && absolutePathLowerCase.contains(".ism") ) {
			String absolutePath = f.getAbsolutePath();
			String fragmentPath = absolutePath.substring(0,absolutePath.indexOf(clientAuth));
			fragmentPath+=filename;
			CnCLogger.Log.d("hss fragment path: " + fragmentPath);
			f = new File(fragmentPath);
		}
		// A length of 0 covers both a missing and an empty file. Such a path is looked up by full
		// path, then by bare name, then by absolute path, and redirected to the segment's stored
		// file, so URLs that differ from the disk layout still resolve.
		if ( f.length() == 0 ) {
			ISegment segment = segmentsByPath.get(parsedPath);

			if ( segment == null )
				segment = segmentsByPath.get(filename);

			if ( segment == null )
				segment = segmentsByPath.get(f.getAbsolutePath());

			if ( segment != null ) {
				f = new File(segment.getFilePath());
			}
		}
		CnCLogger.Log.d("requesting file " + f.getName());
		// Special case for our crossdomain.xml file
		if (isCrossDomainXml)
		{
			// Fixed cross-domain policy that lets players on any domain fetch from this proxy.
			response.setStatus("HTTP/1.1 200 OK")
					.addHeader("content-type", "text/html")
					.setBody("<?xml version=\"1.0\" ?><cross-domain-policy><site-control permitted-cross-domain-policies=\"master-only\"/><allow-access-from domain=\"*\"/><allow-http-request-headers-from domain=\"*\" headers=\"*\"/></cross-domain-policy>");
		}
		else if ( isManifestAuth ) {
			// This branch reads the asset through the content resolver, so it fails with 500 until
			// setContext has run.
			if ( contentResolver == null ) {
				response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
				return response;
			}
			File parent = f.getParentFile();
			if (parent == null){
				// the parent manifest does not exist
				// cannot proceed
				response.setStatus("HTTP/1.1 404 NOT FOUND");
				CnCLogger.Log.e("Parent for File " + f.getPath() + " not found");
				return response;
			}
			// The expected layout is <virtuosoId>/<authority>.ism/manifest, and the .ism suffix is
			// cut off, so .../42/clip.ism/manifest gives virtuosoId 42 and authority clip.
			String authority = parent.getName();
			String virtuosoId = parent.getParentFile().getName();
			int dot = authority.lastIndexOf(".ism");
			authority = authority.substring(0, dot);

			PermissionManager mgr = new PermissionManager();
			// Only a result of exactly 1 allows playback; any other value is answered with 403.
			int playable = mgr.canPlay(context, virtuosoId,authority);
			if ( playable != 1 ) {
				response.setStatus("HTTP/1.1 403 FORBIDDEN");
				return response;
			}
			Assets assets = new Assets(context,  virtuosoId);
			IIdentifier ar = assets.get(authority);
			if ( ar == null || ar.getType() != Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER ) {
				response.setStatus("HTTP/1.1 404 NOT FOUND");
				CnCLogger.Log.e("Parent HLS for File " + f.getPath() + " not found");
				return response;
			}

			// Switching the current asset discards every mapping of the previous one before the
			// new segments are registered.
			segmentedFile = (IEngVSegmentedFile)ar;
			segmentsByPath.clear();
			segmentIds.clear();
			List<ISegment> basicFileSegments = segmentedFile.getAllSegments(context);
			for (ISegment segment : basicFileSegments) {
				IEngVirtuosoFileSegment iSegment = (IEngVirtuosoFileSegment) segment;
				// Strip the prefix up to the first '-' from the segment file name
				String segmentPath = getSegmentFilePath(iSegment);
				String segmentDirName = segmentPath.substring(0,segmentPath.lastIndexOf("/")+1);
				String segmentName = segmentPath.substring(segmentPath.lastIndexOf("/")+1);
				if ( segmentName.contains("-") ){
					int beginIndex = segmentName.indexOf("-");
					segmentName = segmentName.substring(beginIndex+1);
				}
				String localPath = segmentDirName+segmentName;
				// Each segment is registered twice: under its directory plus trimmed name, and
				// under the trimmed name alone. /d/7-seg3.ts is stored as /d/seg3.ts and as
				// seg3.ts, which the name fallback lookups above rely on.
				segmentsByPath.put(localPath, iSegment);
				segmentsByPath.put(segmentName, iSegment);
				if ( iSegment.getType() == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO)
					segmentIds.add(segment.getId());
			}
			// The asset supplies the manifest text itself, and no content-type header is added
			// here.
			String manifest = segmentedFile.getPlaybackManifest();
			response.setStatus("HTTP/1.1 200 OK")
					.setBody(manifest);
		}
		// File is not on disk: build the master playlist or fetch the segment
		else if ( !f.exists() && ((!isMpd && !isManifest) || isPlaylistAuth) ) {
			// The master playlist layout is <uuid>/<authority>/playlist.m3u8, and permission is
			// checked with the authority first and the uuid second.
			if ( isPlaylistAuth ) {
				File parent = f.getParentFile();
				if ( parent == null ) {
					response.setStatus("HTTP/1.1 404 NOT FOUND");
					CnCLogger.Log.e("Parent auth for File " + f.getPath() + " not found");
					return response;
				}
				String authority = parent.getName();
				File assetDir = parent.getParentFile();
				if ( assetDir == null ) {
					response.setStatus("HTTP/1.1 404 NOT FOUND");
					CnCLogger.Log.e("Parent for File auth " + f.getPath() + " not found");
					return response;
				}
				String uuid = assetDir.getName();
				PermissionManager mgr = new PermissionManager();
				if ( mgr.canPlay(context, authority, uuid) != 1 ) {
					response.setStatus("HTTP/1.1 403 FORBIDDEN");
					return response;
				}
				// Bandwidth starts at Long.MAX_VALUE, so a missing or non-positive bitrate still
				// yields a BANDWIDTH attribute; only a positive stored bitrate replaces it.
				long bandwidth = Long.MAX_VALUE;
				Assets assets = new Assets(context, authority);
				String codecs = null;
				Cursor assetCursor = null;
				try {
					assetCursor = assets.getCursor(new String[] { "bitrate", "hlsCodecs" }, "uuid=?", new String[] { uuid });
					if ( assetCursor != null ) {
						if ( assetCursor.moveToFirst() ) {
							long bitrate = assetCursor.getLong(0);
							if ( bitrate > 0 )
								bandwidth = bitrate;
							codecs = assetCursor.getString(1);
						}
						// The cursor is closed here on the normal path, and the finally block
						// covers the paths where an exception skipped this line.
						assetCursor.close();
					}
				} catch (Exception e) {
					CnCLogger.Log.e("problem retrieving asset", e);
				} finally {
					if ( assetCursor != null && !assetCursor.isClosed() )
						assetCursor.close();
				}

				IIdentifier ar = assets.get(uuid);
				String assetPath = assetDir.getPath();
				// For a relative asset path the slash is appended to the base URL rather than to
				// the path, so the two still join; a trailing slash is always added to the path.
				if ( !assetPath.startsWith("/") )
					url = url + "/";
				if ( !assetPath.endsWith("/") )
					assetPath = assetPath + "/";
				String playlist;
				if ( ar != null && ar instanceof IEngVSegmentedFile ) {
					playlist = readFileText(((ISegmentedAsset) ar).getLocalBaseDir() + "generated_manifest");
					if ( playlist != null )
						playlist = playlist.replace("##REPLACE_WTIH_LOCALHOST_PATH##", url + assetPath + authority) + "\r\n";
				} else {
					playlist = null;
				}
				// Without a generated manifest, or when it is empty, the master playlist is
				// rebuilt from this uuid's RootManifest rows, ordered by type descending.
				if ( playlist == null || playlist.length() == 0 ) {
					// Build the master playlist from the root manifest table
					StringBuilder curBuilder = new StringBuilder();
					Cursor rootCursor = null;
					try {
						rootCursor = context.getContentResolver().query(RootManifest.RootManifestColumns.CONTENT_URI(authority),
								new String[] { "line", "lang", "type", "sub_folder" }, "uuid=?",
								new String[] { uuid }, "type DESC");
						if ( rootCursor != null && rootCursor.getCount() > 0 ) {
							curBuilder.append("#EXTM3U");
							curBuilder.append("\r\n");
							while ( rootCursor.moveToNext() ) {
								String line = rootCursor.getString(0);
								if ( line.startsWith("#EXT-X-MEDIA:") ) {
									String lang = rootCursor.getString(1);
									if ( lang == null )
										lang = "";
									String subFolder = rootCursor.getString(3);
									if ( subFolder == null )
										subFolder = "";
									String folder = !subFolder.endsWith("/") ? subFolder + "/" : subFolder;
									// URI_TAG becomes a URL-encoded link, relative to this
									// playlist, that carries the rendition's type, language and
									// sub folder. Sub folder audio, authority clip, type 3 and
									// lang en give
									// audio%2Fclip.m3u8%3Ftype%3D3%26lang%3Den%26sub%3Daudio.
									line = line.replace("URI_TAG", URLEncoder.encode(folder + authority + ".m3u8?type=" + rootCursor.getInt(2)
											+ "&lang=" + lang + "&sub=" + subFolder, "UTF-8"));
								}
								curBuilder.append(line);
								curBuilder.append("\r\n");
								// Each variant line is followed by its absolute URL, with the
								// row's type as a query. That URL later reaches the .m3u8 branch
								// at the end of this method.
								if ( line.startsWith("#EXT-X-STREAM-INF:") ) {
									curBuilder.append(url);
									curBuilder.append(assetPath);
									curBuilder.append(authority + ".m3u8?type=" + rootCursor.getInt(2));
									curBuilder.append("\r\n");
								}
							}
						}
					} catch (Exception e) {
						CnCLogger.Log.e("problem retrieving root cursor", e);
					} finally {
						if ( rootCursor != null && !rootCursor.isClosed() )
							rootCursor.close();
					}
					// An empty builder means there were no rows or the query failed, so a
					// single-variant playlist is produced. With no stored bitrate and no codecs,
					// the variant reads BANDWIDTH=9223372036854775807, followed by base URL, asset
					// path and authority.m3u8.
					if ( curBuilder.length() == 0 ) {
						// No root manifest: single variant playlist
						curBuilder.append("#EXTM3U");
						curBuilder.append("\r\n");
						curBuilder.append("#EXT-X-STREAM-INF:");
						curBuilder.append("PROGRAM-ID=1");
						curBuilder.append(",");
						curBuilder.append("BANDWIDTH=");
						curBuilder.append(bandwidth);
						if ( !TextUtils.isEmpty(codecs) ) {
							curBuilder.append(",");
							curBuilder.append("CODECS=");
							curBuilder.append(codecs);
						}
						curBuilder.append("\r\n");
						curBuilder.append(url);
						curBuilder.append(assetPath);
						curBuilder.append(authority + ".m3u8");
					}
					playlist = curBuilder.append("\r\n").toString();
				}
				response.setStatus("HTTP/1.1 200 OK");
				response.setBody(playlist).addHeader("content-type", "application/x-mpegURL");
			} else if ( !segmentsByPath.containsKey(parsedPath) && !segmentsByPath.containsKey(filename) && !segmentsByPath.containsKey(f.getAbsolutePath())) {
				CnCLogger.Log.d("NOT IN MAP");
				response.setStatus("HTTP/1.1 404 NOT FOUND");
				CnCLogger.Log.e("File " + f.getPath() + " not found");
			} else {
				ISegment segment = segmentsByPath.get(parsedPath);
				if ( segment == null )
					segment = segmentsByPath.get(filename);
				if ( segment == null )
					segment = segmentsByPath.get(f.getAbsolutePath());
				// Once the whole asset is complete, a segment that is still incomplete counts as
				// failed and gets the HTTP code configured in Settings instead of a refetch. Keys
				// are exempt.
				if ( segmentedFile.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE && !filename.endsWith(".key") && segment.getDownloadStatus() != Common.AssetStatus.DOWNLOAD_COMPLETE ) {
					Settings errorPref = Settings.getInstance(context, clientAuth);
					int segmentErrorHttpCode = errorPref.getSegmentErrorHttpCode();
					CnCLogger.Log.d("Complete with errored segment returning " + segmentErrorHttpCode);
					response.setResponseCode(segmentErrorHttpCode);
				} else {
					// Otherwise the segment is fetched from its remote path while an exclusive
					// lock is held on the target file. Opening the output stream creates or
					// truncates that file first.
					Buffer buffer = new Buffer();
					FileLock lock = null;
					FileOutputStream fos = null;
					InputStream iS = null;
					try {
						fos = new FileOutputStream(f);
						lock = fos.getChannel().lock();
						URLConnection uc = CommonUtil.Parser.getConnection(new URL(segment.getRemotePath()));
						CnCLogger.Log.d("Returning remote data with length " + uc.getContentLength() + " from URL " + segment.getRemotePath() + ".");
						// A content length of -1 means the server reported none; this counts as
						// not found, and the truncated file is left as it is.
						if ( uc.getContentLength() == -1 ) {
							response.setStatus("HTTP/1.1 404 NOT FOUND");
							CnCLogger.Log.e("File " + f.getPath() + " not found");
						}else
						{
							boolean success = false;
							response.setStatus("HTTP/1.1 200 OK");
							iS = uc.getInputStream();
							int size = 0;
							int contentLength = uc.getContentLength();
							// For keys, a single read of up to 4096 bytes is taken as the whole
							// key. The copy on disk is encrypted by CryptoHelper while the player
							// receives the plain bytes, and an encryption failure marks the
							// attempt as failed.
							if ( filename.endsWith(".key") ) {
								byte[] initial = new byte[4096];
								int read = iS.read(initial);
								byte[] des = new byte[read];
								System.arraycopy(initial, 0, des, 0, read);
								try {
									CryptoHelper.KeyMaterial km = CryptoHelper.loadKeyMaterial(context, segmentedFile.clientProviderAuth());
									fos.write(CryptoHelper.encrypt(km, des));
									CnCLogger.Log.d("Stored encrypted key to disk file: " + filename);
									fos.flush();
									success=true;
								} catch ( Exception e ){
									CnCLogger.Log.e("Error encrypting HLS encryption key in HTTP Server: " + e.toString(),e);
									success=false;
								}
								buffer.write(des);
								contentLength = des.length;
								size = contentLength;
							}
							else {
								// Other segments stream to disk in 1 MiB chunks, with size
								// counting the bytes written. The finally block closes the stream,
								// which also drops its lock, before the file is read back as the
								// response body.
								byte data[] = new byte[1024 * 1024];
								// Keep track of how many bytes we have read.
								try {
									int read = iS.read(data);
									while (read != -1) {
										size += read;
										fos.write(data, 0, read);
										read = iS.read(data);
									}
									success = true;
								} catch (Exception e) {
									success = false;
								} finally {
									fos.flush();
									try {
										fos.close();
										lock = null;
									} catch (Exception e) {
										e.printStackTrace();
										CnCLogger.Log.w("problem closing fos");
									}
									if (lock != null) {
										try {
											lock.release();
										} catch (Exception e) {
											e.printStackTrace();
											CnCLogger.Log.w("problem releasing lock");
										}
										lock = null;
									}
									if (iS != null) {
										try {
											iS.close();
										} catch (Exception e) {
											e.printStackTrace();
											CnCLogger.Log.w("problem closing istream");
										}
									}
								}
								// Nulling the stream keeps the outer finally from closing it a
								// second time.
								fos = null;
								CnCLogger.Log.d("Stored a total of " + Integer.toString(size) + " bytes from HLS segment to disk.");
								Source fileSource = Okio.source(f);
								try {
									buffer.writeAll(fileSource);
								} finally {
									fileSource.close();
								}

							}
							// Key segments are marked complete only on success, with the received
							// length as both content length and current size. Other segments
							// always record expected size, content length and bytes written, and
							// are marked complete only on success.
							IEngVirtuosoFileSegment iSegment = (IEngVirtuosoFileSegment) segment;
							// Set the segment expected size to the result from the server
							if ( segment.isEncryptionSegment() ) {
								if ( success ) {
									iSegment.setContentLength(contentLength);
									iSegment.setCurrentSize(contentLength);
									iSegment.markComplete();
								}
							} else {
								iSegment.setExpectedSize(contentLength);
								iSegment.setContentLength(contentLength);
								iSegment.setCurrentSize(size);
								if ( success )
									iSegment.markComplete();
							}
							// The segment state is saved, and the service gets a broadcast
							// carrying the byte count and the asset, whether or not the fetch
							// succeeded.
							iSegment.update(CommonUtil.getApplicationContext(),false);
							Bundle msg = new Bundle();
							msg.putInt("virtuoso_file_segment_size", size);
							msg.putParcelable("virtuoso_file_group", segmentedFile);
							CommonUtil.Broadcasts.sendBroadcast(segmentedFile.clientProviderAuth() + ".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE", msg, VirtuosoService.ServiceMessageReceiver.class);
							// The content type comes from the server, otherwise it is guessed from
							// the remote path's extension, otherwise application/octet-stream. A
							// failure throws into the catch below.
							if (success) {
								response.setBody(buffer);
								if ( uc.getContentType() != null  )
									response.addHeader("content-type",uc.getContentType());
								else {
									// Guess the content type
									if ( URLConnection.guessContentTypeFromName(segment.getRemotePath()) != null ) {
										response.addHeader("content-type",URLConnection.guessContentTypeFromName(segment.getRemotePath()));
									} else {
										response.addHeader("content-type","application/octet-stream");
									}
								}
							} else {
								throw new Exception("failed to retrieve file");
							}

						}
					} catch (Exception e) {
						// Any failure in the disk path, the exception thrown above included, is
						// retried by streaming the remote file straight into the response without
						// storing it. This lookup uses only the full request path, so when that
						// key is absent the retry fails and the answer is 500.
						CnCLogger.Log.e("Error writing file segment to disk! - " + e.toString(), e);
						ISegment iSegment = segmentsByPath.get(parsedPath);
						try {
							URL remoteUrl = new URL(iSegment.getRemotePath());
							URLConnection connection = CommonUtil.Parser.getConnection(remoteUrl);
							if ( connection.getContentLength() == -1 ) {
								response.setStatus("HTTP/1.1 404 NOT FOUND");
								CnCLogger.Log.e("File " + f.getPath() + " not found");
							}else {
								response.setStatus("HTTP/1.1 200 OK");

								int contentLength = connection.getContentLength();
								Buffer remoteBuffer = new Buffer();
								InputStream remoteIs = new BufferedInputStream(connection.getInputStream());
								try {
									// Exactly the advertised content length is read into the
									// buffer.
									remoteBuffer.readFrom(remoteIs, contentLength);
								} finally {
									remoteIs.close();
								}

								if (connection.getContentType() != null)
									response.addHeader("content-type", connection.getContentType());
								else {
									// Guess the content type
									if (URLConnection.guessContentTypeFromName(iSegment.getRemotePath()) != null) {
										response.addHeader("content-type", URLConnection.guessContentTypeFromName(iSegment.getRemotePath()));
									} else {
										response.addHeader("content-type", "application/octet-stream");
									}

								}
								response.setBody(remoteBuffer);
							}
					} catch (Exception e1) {
						CnCLogger.Log.e("Error retrieving remote file segment - " + e1.toString(), e1);
						response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
					}

					} finally {
						// Closing the stream releases its lock too, so the lock is released
						// separately only when closing the stream failed.
						try {
							if (fos != null) {
								fos.close();
								fos = null;
								lock = null;
							}
						} catch (Exception e) {
							CnCLogger.Log.w("problem closing fos", e);
						}
						try {
							if (lock != null)
								lock.release();
						} catch (Exception e) {
							CnCLogger.Log.w("problem releasing lock", e);
						}
						try {
							if (iS != null)
								iS.close();
						} catch (Exception e) {
							CnCLogger.Log.w("problem closing istream", e);
						}
							
					}
				}
			}
		}
		// If we don't have read permission for that file, or its a directory, send a 403
		else if ( (!isMpd && !isManifest && !f.canRead()) || f.isDirectory() )
		{
			// Existing files that cannot be read, and any directory path, get 403.
			response.setStatus("HTTP/1.1 403 FORBIDDEN");
			CnCLogger.Log.e("Cannot read file " + f.getPath());	
		}
		// Playlist file exists on disk, return it as is
		else if (isPlaylistAuth)
		{
			// An existing playlist.m3u8 is returned byte for byte; a read failure gives 404.
			try{
				Buffer body = new Buffer();
				Source playlistSource = Okio.source(f);
				try {
					body.writeAll(playlistSource);
				} finally {
					playlistSource.close();
				}
				response.setStatus("HTTP/1.1 200 OK")
						.addHeader("content-type", "application/x-mpegURL")
						.setBody(body);
			}catch (Exception e)
			{
				response.setStatus("HTTP/1.1 404 NOT FOUND");
			}
		}
		else if ( !isManifest && !isMpd ) {
			// Segments and keys are served only from inside the current asset's base directory,
			// compared on canonical paths. They also require that a manifest request has already
			// set segmentedFile.
			if ( segmentedFile == null || !isInsideDir(f, segmentedFile.getLocalBaseDir()) ) {
				response.setStatus("HTTP/1.1 403 FORBIDDEN");
				CnCLogger.Log.e("Cannot read file " + f.getPath());
				return response;
			}
			if ( !filename.endsWith(".key") ) {
				// Record the first playback of a completed asset
				synchronized (playbackInitiated) {
					// The first segment request for a completed asset saves one playback_initiated
					// event tagged cellular or wifi. The assetId:id key ensures it is sent once
					// per asset for the life of the process.
					if ( segmentedFile.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE && !playbackInitiated.containsKey(segmentedFile.getAssetId() + ":" + segmentedFile.getId()) ) {
						String networkType = CommonUtil.NetworkHelpers.isCell(context) ? "cellular" : "wifi";
						InterfaceFactory.virtuosoEvent("playback_initiated", segmentedFile.getAssetId(), segmentedFile.getUuid(), networkType)
								.setAssetId(segmentedFile.getId())
								.save(context, clientAuth);
						playbackInitiated.put(segmentedFile.getAssetId() + ":" + segmentedFile.getId(), true);
					}
				}
				// An existing but empty file is again swapped for the segment's stored file when a
				// mapping for it exists.
				if ( f.length() == 0 ) {
					ISegment segment = segmentsByPath.get(parsedPath);
					if ( segment == null )
						segment = segmentsByPath.get(filename);
					if ( segment == null )
						segment = segmentsByPath.get(f.getAbsolutePath());
					if ( segment != null ) {
						f = new File(segment.getFilePath());
					}
				}
				// For segmented file type 7, the segment key is the last part of the raw,
				// undecoded request path instead of the decoded path. That type also gets no
				// content-type header below.
				if ( segmentedFile.segmentedFileType() == 7 )
					parsedPath = uri.substring(uri.lastIndexOf("/") + 1);
				ISegment segment = segmentsByPath.get(parsedPath);
				BufferedInputStream bis = null;
				Source source = null;
				try {
					String rangeValue = req.getHeader("Range");
					// The Range header, or an empty string when it is absent, is checked against
					// the file length. An unsatisfiable range leaves the body empty, but status
					// and range headers still come from RangeHeader.
					RangeHeader rangeHeader = new RangeHeader(rangeValue == null ? "" : rangeValue, f.length());
					RangeHeader.Range range = rangeHeader.parse();
					Buffer body = null;
					if ( rangeHeader.isSatisfiable() ) {
						body = new Buffer();
						// A partial range skips to range.start and reads range.contentLength bytes
						// with a single read call into a buffer of exactly that size.
						if ( rangeHeader.isPartial() ) {
							bis = new BufferedInputStream(new FileInputStream(f));
							bis.skip(range.start);
							byte[] data = new byte[(int) range.contentLength()];
							bis.read(data);
							body.write(data);
						} else {
							source = Okio.source(f);
							body.writeAll(source);
						}
						if ( segmentedFile.segmentedFileType() != 7 ) {
							// MPEG-TS is the default type unless the segment records its own MIME
							// type.
							String mimeType = "video/MP2T";
							if ( segment instanceof IEngVirtuosoFileSegment
									&& !TextUtils.isEmpty(((IEngVirtuosoFileSegment) segment).getMimeType()) ) {
								mimeType = ((IEngVirtuosoFileSegment) segment).getMimeType();
							}
							response.addHeader("content-type", mimeType);
						}
					}
					// Status code and range headers come from RangeHeader for every outcome,
					// including full and unsatisfiable ranges.
					response.setResponseCode(rangeHeader.responseStatusCode());
					HashMap<String, String> rangeHeaders = rangeHeader.rangeRelatedHeaders();
					if ( rangeHeaders.size() > 0 ) {
						for ( String key : rangeHeaders.keySet() ) {
							response.addHeader(key, rangeHeaders.get(key));
						}
					}
					if ( body != null )
						response.setBody(body);
				} catch (Exception e) {
					if ( bis != null ) {
						try {
							bis.close();
						} catch (Exception ignored) {
						}
					}
					response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
					CnCLogger.Log.e("Error sending file(fname): " + e);
				} finally {
					if ( bis != null ) {
						try {
							bis.close();
						} catch (Exception ignored) {
						}
					}
					if ( source != null ) {
						try {
							source.close();
						} catch (Exception ignored) {
						}
					}
				}
			} else {
				// Stored encryption key: decrypt it before returning to the player
				BufferedInputStream bis = null;
				// The key file is read with one call of up to 4096 bytes and decrypted with the
				// key material of the asset's provider authority. An empty result is turned into a
				// 500 by throwing into the catch.
				try {
					byte[] initial = new byte[4096];
					bis = new BufferedInputStream(new FileInputStream(f));
					int read = bis.read(initial);
					byte[] encrypted = new byte[read];
					System.arraycopy(initial, 0, encrypted, 0, read);
					bis.close();
					byte[] decrypted = CryptoHelper.decrypt(CryptoHelper.loadKeyMaterial(CommonUtil.getApplicationContext(), segmentedFile.clientProviderAuth()), encrypted);
					if ( decrypted == null || decrypted.length == 0 ) {
						response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
						throw new Exception("encryption key is empty after decryption");
					}
					Buffer body = new Buffer();
					body.write(decrypted);
					response.setStatus("HTTP/1.1 200 OK")
							.addHeader("content-type", "application/octet-stream")
							.setBody(body);
					return response;
				} catch (Exception e) {
					if ( bis != null ) {
						try {
							bis.close();
						} catch (Exception ignored) {
						}
					}
					CnCLogger.Log.e("Failed on decryption [" + e.getClass().getSimpleName() + "] " + e.getMessage());
					response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
				}
			}
		} else if ( isMpd ) {
			if ( contentResolver == null ) {
				response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
				return response;
			}


			File parent = f.getParentFile();
			// The DASH layout is <parentAuthority>/<authority>/name.mpd, and permission is checked
			// with authority first and parentAuthority second.
			String authority = parent.getName();
			String parentAuthority = parent.getParentFile().getName();
			PermissionManager mgr = new PermissionManager();
			// if the parent is not marked as viewable we cannot proceed
			int playable = mgr.canPlay(context, authority,parentAuthority);
			if ( playable == 1 ) {
				Assets assets = new Assets(context, authority);
				IIdentifier ar = assets.get(parentAuthority);
				if ( ar == null || ar.getType() != Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER ) {
					response.setStatus("HTTP/1.1 404 NOT FOUND");
					CnCLogger.Log.e("Parent HLS for File " + f.getPath() + " not found");
					return response;
				}
				// Retrieve the file segments for the requested manifest
				IEngVSegmentedFile segmentedAsset = (IEngVSegmentedFile) ar;
				segmentedFile = segmentedAsset;
				// As in the manifest branch, the maps are rebuilt for this asset. Here raw data
				// segments are skipped, and only the directory-plus-trimmed-name key is stored.
				segmentsByPath.clear();
                segmentIds.clear();
				List<ISegment> ihlsBasicFileSegments = segmentedFile.getAllSegments(context);
				for (ISegment segment : ihlsBasicFileSegments) {
					IEngVirtuosoFileSegment iSegment = (IEngVirtuosoFileSegment) segment;
					// skip where raw data with no source
					if ( iSegment.isRawDataSegment())
						continue;
					String segmentPath = getSegmentFilePath(iSegment);
					String segmentDirName = segmentPath.substring(0,segmentPath.lastIndexOf("/")+1);
					String segmentName = segmentPath.substring(segmentPath.lastIndexOf("/")+1);
					if ( segmentName.contains("-") ){
						int beginIndex = segmentName.indexOf("-");
						segmentName = segmentName.substring(beginIndex+1);
					}
					String localPath = segmentDirName+segmentName;
					segmentsByPath.put(localPath, iSegment);
					if ( iSegment.getType() == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO)
						segmentIds.add(segment.getId());
				}
				
				StringBuilder curBuilder = new StringBuilder();
				curBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\r\n");
				// The XML body comes from walking the raw element tree in appendMpdContent, and
				// each of its lines is also logged.
				curBuilder = appendMpdContent(curBuilder, segmentedAsset, ihlsBasicFileSegments, url);
				StringTokenizer toke = new StringTokenizer(curBuilder.toString(),"\r\n");
				while ( toke.hasMoreTokens() ) {
					CnCLogger.Log.d("Proxy.mpd.content %s",toke.nextToken());
				}
				response.setStatus("HTTP/1.1 200 OK");
				byte[] bytes = curBuilder.toString().getBytes();
				Buffer body = new Buffer();
				body.write(bytes);
				response.setBody(body)
						.addHeader("content-type","application/dash+xml");
			} else {
				response.setStatus("HTTP/1.1 403 FORBIDDEN");
				return response;

			}

		} else {
			// Variant and rendition playlists: type defaults to 2 when absent, and together with
			// sub it selects which segments are listed.
			String type = parsedUri.getQueryParameter("type");
			if ( TextUtils.isEmpty(type))
				type = "2";
			String sub = parsedUri.getQueryParameter("sub");

			if ( contentResolver == null ) {
				response.setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
				return response;
			}


			File parent = f.getParentFile();
			// For any type other than 2, the asset folder sits two levels higher. So
			// /d/42/clip/audio/clip.m3u8 with type 3 resolves to folder 42, the same folder that a
			// type 2 request for /d/42/clip.m3u8 uses.
			if (!type.equals("2"))
				parent = parent.getParentFile().getParentFile();

			if (parent == null){
				// the parent manifest does not exist
				// cannot proceed
				response.setStatus("HTTP/1.1 404 NOT FOUND");
				CnCLogger.Log.e("Parent for File " + f.getPath() + " not found");
				return response;
			}
			String parentAuthority = parent.getName();
			// The playlist name minus .m3u8 is the authority, so clip.m3u8 gives clip.
			String authority = filename.substring(0, filename.lastIndexOf(".m3u8"));
			PermissionManager mgr = new PermissionManager();
			// if the parent is not marked as viewable we cannot proceed
			int playable = mgr.canPlay(context, authority,parentAuthority);
			if ( playable == 1 ) {
				Assets assets = new Assets(context, authority);
				IIdentifier ar = assets.get(parentAuthority);
				if ( ar == null || ar.getType() != Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER ) {
					response.setStatus("HTTP/1.1 404 NOT FOUND");
					CnCLogger.Log.e("Parent HLS for File " + f.getPath() + " not found");
					return response;
				}
				IEngVSegmentedFile old = segmentedFile;
				segmentedFile = (IEngVSegmentedFile) ar;
				// Retrieve the file segments for the requested m3u8
				if ( old == null || !segmentedFile.getUuid().equals(old.getUuid()) ) {
					segmentsByPath.clear();
					segmentIds.clear();
				}

				List<ISegment> ihlsBasicFileSegments = segmentedFile.getSegmentsForTypes(context,type,sub);
				CnCLogger.Log.d("Getting segments for  " + type + " and " + sub + " retrieved " + ihlsBasicFileSegments.size() + " records");
				StringBuilder curBuilder = new StringBuilder();
				StringBuilder builderKey = null;
				StringBuilder builderMap = null;
				for (ISegment segment : ihlsBasicFileSegments) {
					IEngVirtuosoFileSegment iSegment = (IEngVirtuosoFileSegment) segment;
					// Segments that are being updated for an ad are left out of the playlist.
					if (iSegment.updatingAd())
						continue;

                    // Raw tag lines accumulate and are written just before the next media segment
                    // URL. Each is written as the tag alone, or as tag:data when data is present
                    // and is not the text null.
                    if (iSegment.isRawDataSegment()) {
                        if (builderMap == null)
                            builderMap = new StringBuilder();
                        builderMap.append(iSegment.getRawTag());
                        if (!TextUtils.isEmpty(iSegment.getRawData()) && !"null".equalsIgnoreCase(iSegment.getRawData())) {
                            builderMap.append(":");
                            builderMap.append(iSegment.getRawData());
                        }
                        builderMap.append("\r\n");
                        continue;
                    }

                    // A key segment becomes a pending #EXT-X-KEY line that is written before the
                    // next media segment. A later key segment with no media in between replaces
                    // it.
                    if (segment.isEncryptionSegment()) {
                        builderKey = new StringBuilder();

                        builderKey.append("#EXT-X-KEY:METHOD=");
                        builderKey.append(iSegment.encryptMethod());
                        builderKey.append(",URI=\"");

                        // When keys are downloaded, the URI points at this proxy and the key is
                        // registered so the key branch can serve it. Otherwise the player fetches
                        // the remote key directly.
                        if (segmentedFile.downloadEncryptionKeys()) {
                            String segmentFilePath = getSegmentFilePath(iSegment);
                            builderKey.append(url + segmentFilePath);
                            segmentsByPath.put(segmentFilePath, iSegment);
                        } else {
                            builderKey.append(iSegment.getRemotePath());
                        }
                        builderKey.append("\"");


                        String encryptData = iSegment.encryptData();

                        if (encryptData != null) {
                            builderKey.append(",");
                            // When IV= is present, its value up to the next comma is measured in
                            // bytes. If it is shorter than 34, zeros are inserted right after the
                            // five characters IV=0X, so IV=0x1F is 4 bytes and gets 30 zeros
                            // between IV=0x and 1F. Longer values only log a warning.
                            int encIvStart = encryptData.indexOf("IV=");
                            if (encIvStart > -1 && encryptData.length() > encIvStart + "IV=".length()) {
                                String ivData = encryptData.substring(encIvStart + "IV=".length());
                                int encIvEnd = ivData.indexOf(",");
                                if (encIvEnd > -1) {
                                    ivData = ivData.substring(0, encIvEnd);
                                }

                                int ivSize = ivData.getBytes().length;
                                if (ivSize != 34) {
                                    CnCLogger.Log.w("encryption IV size is incorrect: " + ivSize);
                                }

                                int paddSize = 34 - ivSize;
                                if (paddSize > 0) {
                                    CnCLogger.Log.w("encryption IV size = " + ivSize + " less than 34 , diff = " + paddSize);
                                    CnCLogger.Log.w("original encryption data = " + encryptData + " will padd.");
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(encryptData.substring(0, encIvStart + "IV=0X".length()));
                                    for (int i = 0; i < paddSize; i++) {
                                        builder.append("0");
                                    }
                                    builder.append(encryptData.substring(encIvStart + "IV=0X".length()));
                                    encryptData = builder.toString();
                                    CnCLogger.Log.w("padded encryption data = " + encryptData);
                                }
                            }
                            builderKey.append(encryptData);
                        }

                        builderKey.append("\r\n");
                        continue;
                    }

                    // Pending tag and key lines go out in that order, directly before the media
                    // URL they apply to.
                    if (builderMap != null) {
                        curBuilder.append(builderMap);
                        builderMap = null;
                    }

                    if (builderKey != null) {
                        curBuilder.append(builderKey);
                        builderKey = null;
                    }
                    // Each media segment is written as an absolute proxy URL and registered under
                    // that same path, which is how the later segment request finds it. Raw or key
                    // lines that follow the last media segment are never written.
                    String segmentFilePath = getSegmentFilePath(iSegment);
                    curBuilder.append(url + segmentFilePath);
                    segmentsByPath.put(segmentFilePath, iSegment);
                    if (iSegment.getType() == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO)
                        segmentIds.add(segment.getId());
                    curBuilder.append("\r\n");
				}

                // Every playlist built here ends with ENDLIST.
                curBuilder.append("#EXT-X-ENDLIST");
                curBuilder.append("\r\n");

				CnCLogger.Log.d("New Manifest For Playback");
				StringTokenizer toke = new StringTokenizer(curBuilder.toString(),"\r\n");
				while ( toke.hasMoreTokens() ) {
					CnCLogger.Log.d(".m3u8 %s",toke.nextToken());
				}
				response.setStatus("HTTP/1.1 200 OK")
						.setBody(curBuilder.toString())
						.addHeader("content-type", "application/x-mpegURL");
			} else {
				response.setStatus("HTTP/1.1 403 FORBIDDEN");
				return response;

			}
		}

		return response;
	}

	/**
	 * Writes one raw element and, recursively, its raw children; the segments form a tree in which
	 * rawParent points at a parent's rawId. Output order is opening tag with stored attributes,
	 * optional raw text, optional encryption text, children in list order, then the closing tag.
	 * Some element names also get local proxy URLs woven in, and the media segments they reference
	 * are registered in segmentsByPath.
	 */
	private StringBuilder appendMpdElement(StringBuilder builder,
										   IEngVSegmentedFile file,
										   IEngVirtuosoFileSegment parent,
										   IEngVirtuosoFileSegment attribElement,
										   List<ISegment> segments,
										   String localProxyUrl) {
		String elementName = attribElement.getRawTag();
        String baseDir = file.getLocalBaseDir();

		// SegmentBase and SegmentTemplate collect their non-raw children first, and the resulting
		// BaseURL lines are written before the element's own opening tag.
		if ( "SegmentBase".equals(elementName) || "SegmentTemplate".equals(elementName) ) {
			List<IEngVirtuosoFileSegment> baseUrls = new ArrayList<IEngVirtuosoFileSegment>();
			for ( int i = 0 ; i < segments.size() ; i++ ) {
				IEngVirtuosoFileSegment sub = (IEngVirtuosoFileSegment)segments.get(i);
				if ( sub.getRawParent() != attribElement.getRawId() || sub.isRawDataSegment() )
					continue;
				baseUrls.add(sub);
			}

			if ( "SegmentBase".equals(elementName) ) {
				// SegmentBase writes one BaseURL per child, holding its local path with the base
				// directory removed so it resolves against the MPD BaseURL. Each child is also
				// registered for later requests.
				for ( IEngVirtuosoFileSegment url : baseUrls ) {
					builder.append( "<BaseURL>");
					String localPath = getSegmentFilePath(url);
					builder.append( localPath.replace(baseDir, ""));
					builder.append( "</BaseURL>");
					builder.append("\r\n");
					segmentsByPath.put(localPath, url);
					segmentIds.add(url.getId());
				}
			} else if ( "SegmentTemplate".equals(elementName) ) {
				// SegmentTemplate writes a single BaseURL from the first child's subtype plus a
				// slash, so at least one non-raw child is needed here.
				IEngVirtuosoFileSegment first = baseUrls.get(0);
				String localPath=first.getSubtype();
				builder.append( "<BaseURL>");
				builder.append(localPath);
				builder.append( "/");
				builder.append( "</BaseURL>");
				builder.append("\r\n");
			}
		}

		// Add the opening tag for this element
		builder.append("<");
		builder.append(elementName);

		// Add the attributes
		String attrs = (attribElement).getRawAttribs();
		if ( !TextUtils.isEmpty(attrs))
			builder.append(attrs);

		// Special case for the initialisation string for the segmentURLs
		if ( elementName.equals("Initialization")) {
			// Each non-raw child adds a sourceURL attribute holding its full proxy URL.
			for ( int i = 0 ; i < segments.size() ; i++ ) {
				IEngVirtuosoFileSegment sub = (IEngVirtuosoFileSegment)segments.get(i);
				if ( sub.getRawParent() != attribElement.getRawId() || sub.isRawDataSegment() )
					continue;
				builder.append(" sourceURL=\"");
				builder.append(localProxyUrl + getSegmentFilePath(sub));
				builder.append("\"");
			}
		}

		// Check for media for SegmentURL string
		boolean add = true;
		String media = (attribElement).getRawData();
		// A SegmentURL inside a SegmentList gets a media attribute that points at the sibling
		// media segment whose remote path equals this element's raw data. The raw data itself is
		// then not written as text, and no attribute is added when no sibling matches.
		if ( parent != null && "SegmentList".equals(parent.getRawTag()) && "SegmentURL".equals(elementName)) {
			for ( int i = 0 ; i < segments.size() ; i++ ) {
				IEngVirtuosoFileSegment sub = (IEngVirtuosoFileSegment)segments.get(i);
				if ( sub.getRawParent() != parent.getRawId() || sub.isRawDataSegment() )
					continue;
				// Check remotePath to match on media
				if ( media.equals(sub.getRemotePath())) {
					builder.append(" media=\"");
					builder.append(localProxyUrl + getSegmentFilePath(sub));
					builder.append("\"");
					break;
				}
			}
			add = false;
		} 
		// Close the start tag
		builder.append(">");
		builder.append("\r\n");
		// Append any raw data that may be required
		if (add && !TextUtils.isEmpty(media)) {
			builder.append(media);
			builder.append("\r\n");
		}

		// Append any encryption data that is required
		String encrypt = attribElement.encryptData();
		if ( !TextUtils.isEmpty(encrypt)) {
			builder.append(encrypt);
			builder.append("\r\n");
		}
		
		// if we are the mpd tag add the baseURL
		if ( elementName.equals("MPD")) {
			// The MPD root gets a BaseURL made of proxy URL plus the asset's base directory, which
			// the relative SegmentBase paths above rely on.
			builder.append("<BaseURL>");
			builder.append(localProxyUrl + baseDir);
			builder.append("</BaseURL>");
			builder.append("\r\n");
		}

		// Append any children of this element
		for ( int i = 0 ; i < segments.size() ; i++ ) {
			// Children are the raw segments whose rawParent equals this element's rawId, excluding
			// the element itself and license segments.
			IEngVirtuosoFileSegment sub = (IEngVirtuosoFileSegment)segments.get(i);
			// If its the element we passed in, not a child or is not raw data dont process further
			if ( sub.getId() == attribElement.getId() || sub.getRawParent() != attribElement.getRawId() || !sub.isRawDataSegment() || sub.getType() == FileSegment.FileSegmentTypes.FILE_SEGMENT_TYPE_LICENSE)
				continue;
			builder = appendMpdElement(builder,file,attribElement,sub, segments, localProxyUrl);
		}
		
		// add the closing tag
		builder.append("</");
		builder.append(elementName);
		builder.append(">");
		builder.append("\r\n");
		return builder;
	}

	/**
	 * The walk starts at the first segment with rawId 0, and only that root is rendered. If no
	 * segment has rawId 0, the builder comes back holding just the XML declaration.
	 */
	private StringBuilder appendMpdContent(StringBuilder curBuilder,
										   IEngVSegmentedFile file,
										   List<ISegment> segments,
										   String localProxyUrl){
		if ( curBuilder == null )
			curBuilder = new StringBuilder();
		// Append the root MPD element
		for ( int i = 0 ; i < segments.size() ; i++ ) {
			IEngVirtuosoFileSegment sub = (IEngVirtuosoFileSegment)segments.get(i);
			if ( sub.getRawId() != 0)
				continue;
			curBuilder = appendMpdElement(curBuilder, file, null, sub, segments, localProxyUrl);
			break;
		}
		return curBuilder;
	}

    /**
     * Returns the segment's stored file path, asking the segment to generate one first when it has
     * none.
     */
    private String getSegmentFilePath(IEngVirtuosoFileSegment segment) {
        String path = segment.internalFilePath();
        if ( path == null ) {
            segment.generateFilePath();
            path = segment.internalFilePath();
        }
        return path;
    }

	/**
	 * Handles /ads/<type>/<id>, which needs exactly three path parts, a type of adtracking,
	 * impression or error in any case, and an integer id. Anything else yields 500 and sends
	 * nothing; /ads/impression/17 sends an impression for ad 17 and returns 200.
	 */
	private MockResponse handleAdRequest(Uri parsedUri) {
		List<String> segments = parsedUri.getPathSegments();
		if (segments.size() != 3) {
			CnCLogger.Log.w("Unrecognised ad dispatch: " + parsedUri.getPath());
			return new MockResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
		}

		String adType = segments.get(1);
		String adIdString = segments.get(2);
		try {
			int adId = Integer.parseInt(adIdString);
			// convert from external to internal ad type.
			int trackingType;
			if ("adtracking".equalsIgnoreCase(adType)) {
				trackingType = VirtuosoAdManager.TRACKING_TYPE;
			} else if ("impression".equalsIgnoreCase(adType)) {
				trackingType = VirtuosoAdManager.IMPRESSION_TYPE;
			} else if ("error".equalsIgnoreCase(adType)) {
				trackingType = VirtuosoAdManager.ERROR_TYPE;
			} else {
				CnCLogger.Log.w("Unrecognised ad type: " + adType);
				return new MockResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
			}
			if (adManager == null) {
				adManager = new VirtuosoAdManager();
			}
			adManager.sendTrackingResponse(trackingType, adId);
		} catch (NumberFormatException e) {
			CnCLogger.Log.w("Unrecognised ad id: " + adIdString);
			return new MockResponse().setStatus("HTTP/1.1 500 INTERNAL SERVER ERROR");
		}

		return new MockResponse().setStatus("HTTP/1.1 200 OK");
	}

	/**
	 * Entry point for the mock web server, which hands every request straight to handleRequest.
	 */
	@Override
	public MockResponse dispatch(RecordedRequest request) {
		return handleRequest(request);
	}

	/**
	 * Renders a content provider table as HTML, paging with LIMIT clauses appended to the sort
	 * order, 250 rows at a time, until a page comes back empty. 600 rows are read at offsets 0,
	 * 250 and 500, and the empty query at 750 ends the loop. With list_fields, one row is queried
	 * and only the header row is written, using th cells.
	 */
	private StringBuilder appendQueryTable(StringBuilder respBody,
			Uri contentUri,
			Uri requestUri) {
		if ( respBody == null )
			respBody = new StringBuilder();

		boolean fieldListing = requestUri.getQueryParameterNames().contains("list_fields");
		int queryTracker = 0;
		int pageSize = 250;
		String sortOrder = "_id ASC LIMIT " + queryTracker + ", " + pageSize;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		if (fieldListing) {
			sortOrder = "_id ASC LIMIT 0, 1";
		} else {
			String fields = requestUri.getQueryParameter("fields");
			String uuid = requestUri.getQueryParameter("uuid");
			if (!TextUtils.isEmpty(fields)) {
				projection = fields.split(",");
			}
			// A uuid parameter filters the manifest and content tables on uuid and the fragment
			// table on parentUuid.
			if (!TextUtils.isEmpty(uuid)) {
				// we have a uuid parameter so filter the table on it
				if ("manifest".equals(contentUri.getLastPathSegment())) {
					selection = "uuid=?";
				} else if ("content".equals(contentUri.getLastPathSegment())) {
					selection = "uuid=?";
				} else if ("fragment".equals(contentUri.getLastPathSegment())) {
					selection = "parentUuid=?";
				}
				selectionArgs = new String[] { uuid };
			}
		}

		// build the full table..
		// first the headers, then the rows page by page:
		respBody.append("<table>");
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
			boolean needHeaders = true;
			// A null cursor from the first query leaves the table empty. Query errors end paging
			// silently, and the closing table tag is still appended.
			while (cursor != null) {
				if (needHeaders) {
					respBody = appendHeaderRow(respBody, cursor, fieldListing);
					needHeaders = false;
				}
				// An empty page or field-listing mode stops after the header row, which is written
				// once for the first cursor.
				if (cursor.getCount() <= 0 || fieldListing) {
					cursor.close();
					cursor = null;
					break;
				}
				if (cursor.moveToFirst()) {
					do {
						respBody = appendRow(respBody, cursor);
					} while (cursor.moveToNext());
				}
				queryTracker += pageSize;
				sortOrder = "_id ASC LIMIT " + queryTracker + ", " + pageSize;
				cursor.close();
				cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return respBody.append("</table>");
	}

	/**
	 * Writes one tr per cursor row. A SQL NULL prints as null, and a column that cannot be read as
	 * a string prints NSV.
	 */
	private StringBuilder appendRow( StringBuilder builder, Cursor c) {
		if ( builder == null )
			builder = new StringBuilder();
		
		builder.append("<tr>");
		int columnCount = c.getColumnCount();
		for ( int i = 0 ; i < columnCount ; i++ ) {
			builder.append("<td>");
			String val;
			try {
				val = c.getString(i);
				if ( val == null )
					val = "null";
			} catch (Exception e) {
				val = "NSV";
			}
			builder.append( val );
			builder.append("</td>");
		}
		builder.append("</tr>");
		return builder;
	}

	/**
	 * Writes the cursor's column names as one row, using th cells only in field-listing mode and
	 * td cells otherwise.
	 */
	private StringBuilder appendHeaderRow( StringBuilder builder, Cursor c, boolean thOption) {
		if ( builder == null )
			builder = new StringBuilder();

		builder.append("<tr>");

		String[] names = c.getColumnNames();
		String th = "td";
		if ( thOption )
			th = "th";
		for ( int i = 0 ; i < names.length ;  i++ ) {
			builder.append("<");
			builder.append(th);
			builder.append(">");
			builder.append( names[i] );
			builder.append("</");
			builder.append(th);
			builder.append(">");
		}
		builder.append("</tr>");
		return builder;
	}

	/**
	 * Compares canonical paths, so .. parts and symbolic links are resolved before the check. A
	 * separator is appended to the base, so base /a/b admits /a/b/c.ts but not /a/bc.ts. An empty
	 * base directory or a resolve error counts as outside.
	 */
	private static boolean isInsideDir(File file, String baseDir) {
		if ( TextUtils.isEmpty(baseDir) )
			return false;
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the whole file as UTF-8, or returns null when the file is missing or cannot be read.
	 */
	private static String readFileText(String fName) {
		String response = null;
		File file = new File(fName);
		if ( file.exists() ) {
			BufferedSource source = null;
			try {
				source = Okio.buffer(Okio.source(file));
				response = source.readUtf8();
			} catch (FileNotFoundException ignore) {
			} catch (IOException e) {
			} finally {
				if ( source != null ) {
					try {
						source.close();
					} catch (IOException ignore) {
					}
				}
			}
		}
		return response;
	}

	/**
	 * Encrypts and decrypts stored HLS key data.
	 */
	private static class CryptoHelper {
		static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

		/**
		 * Encryption and decryption derive the same AES key from the seed and salt in KeyMaterial.
		 * A key stored by the segment branch can therefore be read back by the key branch only
		 * while the registry holds the same two values.
		 */
		static byte[] encrypt(KeyMaterial material, byte[] data) throws Exception {
            char[] seedChars = material.seed.toCharArray();
			byte[] salt = material.salt;
            byte[] rawKey = deriveKey(seedChars, salt);
			return aesEncrypt(rawKey, data);
		}

		static byte[] decrypt(KeyMaterial material, byte[] data) throws Exception {
            char[] seedChars = material.seed.toCharArray();
            byte[] salt = material.salt;
            byte[] rawKey = deriveKey(seedChars, salt);
			return aesDecrypt(rawKey, data);
		}

		/**
		 * Reads seed and salt from the registry of the given provider authority. A missing or
		 * empty value throws, which callers catch and turn into a failed key store or a 500.
		 */
		static KeyMaterial loadKeyMaterial(Context c, String auth) {
			KeyMaterial kmt = new KeyMaterial();
			RegistryInstance ri = new RegistryInstance(c.getContentResolver(), auth);

			kmt.seed = readSeed(ri);
			kmt.salt = readSalt(ri);
			return kmt;
		}
		
		private static byte[] readSalt(RegistryInstance ri) {
			String saltString = ri.get("simpleWidgetTextLength");
            if (TextUtils.isEmpty(saltString)) {
				throw new RuntimeException("Invalid Salt");
			}
            // The salt is stored as Base64 without padding and decoded to raw bytes here.
            return Base64.decode(saltString, Base64.NO_PADDING);
		}

        private static String readSeed(RegistryInstance ri) {
            String key = ri.get("simpleWidgetLineLength");
            if (TextUtils.isEmpty(key)) {
                throw new RuntimeException("Invalid Seed");
            }
            return key;
        }

		private static byte[] deriveKey(char[] chars, byte[] salt) throws Exception {
			// Uses 1000 iterations and eight key bits per salt byte, so a 16-byte salt gives a
			// 128-bit key and the AES key size follows the salt size.
			PBEKeySpec keySpec = new PBEKeySpec(chars, salt, 1000, salt.length * 8);
			SecretKeyFactory keyFactory = getKeyFactory();
			try {
				return keyFactory.generateSecret(keySpec).getEncoded();
			} catch (InvalidKeySpecException e) {
				CnCLogger.Log.e("InvalidKeySpecException: " + e.getMessage());
				throw e;
			}
		}
		
		private static SecretKeyFactory getKeyFactory() throws Exception {
			SecretKeyFactory result = null;
			try {
				// Tries three algorithm names in turn and rethrows only when none of them is
				// available.
				result = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
				CnCLogger.Log.d("PBKDF2WithHmacSHA1");
			} catch (NoSuchAlgorithmException e0) {
				try {
					result = SecretKeyFactory.getInstance("PBEWITHHMACSHA1");
					CnCLogger.Log.d("PBEWITHHMACSHA1");
				} catch (NoSuchAlgorithmException e2) {
					try {
						result = SecretKeyFactory.getInstance("PBEWITHHMACSHA");
						CnCLogger.Log.d("PBEWITHHMACSHA");
					} catch (NoSuchAlgorithmException e3) {
						CnCLogger.Log.e("Exhausted algorithm attempts");
						throw e3;
					}
				}
			}
			return result;
		}
		
		/**
		 * @param keyBytes raw AES key
		 * @param buf data to encrypt
		 * @return AES encryption of 'buf' with key 'keyBytes'
		 */
		private static byte[] aesEncrypt(byte[] keyBytes, byte[] buf) throws Exception {
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			// The bare AES name leaves mode and padding to the provider default; encryption and
			// decryption use the same name, so both use that same default.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);			
			return cipher.doFinal(buf);
		}

		/**
		 * @param keyBytes raw AES key
		 * @param buf data to decrypt
		 * @return AES decryption of 'buf' with key 'keyBytes'
		 */
		private static byte[] aesDecrypt(byte[] keyBytes, byte[] buf) throws Exception {
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(buf);
		}

		/**
		 * Seed text and salt bytes, loaded together by loadKeyMaterial.
		 */
		private static class KeyMaterial {
			String seed;
			byte[] salt;
		}
	}
}
