package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.briridor.virtuososdk.ads.googledai.DAIProcessor;
import com.briridor.virtuososdk.ads.googledai.VirtuosoDAI;
import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.ParseException;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.internal.interfaces.m3u8.HlsManifestParser;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Provides methods for parsing HLS manifests.
 * <p>
 * This allows you to retrieve information about content available from an HTTP Live Streaming m3u8 file.
 * <p>
 * The parse runs as an asynchronous task and reports its results through the
 * {@link HlsManifestParser.M3u8ParserObserver} interface. A master playlist is reported through
 * {@link HlsManifestParser.M3u8ParserObserver#onPlaylistParseComplete(IHlsMediaInfo[], IHlsPlaylistInfo[], Playlist)},
 * a media playlist through the onManifestParseComplete callback, and failures through
 * {@link HlsManifestParser.M3u8ParserObserver#onError(int, String)}.
 * <p>
 * Note that the parser does not download segments itself.
 *
 * @see IHlsMediaInfo
 * @see IHlsPlaylistInfo
 *
 */
public final class HLSManifestParser {
    private final static HLSManifestParser instance = new HLSManifestParser();

    private HLSManifestParser() {
        super();
    }

    /**
     * Parse the manifest with the given url from a worker thread. This task should
     * be called from the thread you wish to handle the callbacks in
     *
     * @param aM3u8uri          The parser URL you want to parse
     * @param aObserver         Handler for the parse callbacks
     * @param manifestType      The type of manifest being parsed
     * @param subfolder         The subfolder to create for the manifests contents.
     * @param infoObject        A reference to the managed object that is being parsed if available.
     * @throws NullPointerException if there is no aObserver defined, or if there is no url and infoObject is null or a subtitle media info
     */
    public static void parseTask (URL aM3u8uri, HlsManifestParser.M3u8ParserObserver aObserver, int manifestType, String subfolder, Object infoObject)
    {
        if (aObserver==null)
        {
            throw new NullPointerException("observer");
        }
        if (aM3u8uri==null)
        {
            // A null URL is accepted only with a non-null infoObject that is not a subtitles media
            // info (manifest type 4). Such a task skips the download and is reported from
            // reportResult without a playlist.
            if (infoObject == null || (infoObject instanceof HlsMediaInfo && ((HlsMediaInfo)infoObject).getManifestType() == 4))
            {
                throw new NullPointerException("url");
            }
        }

        // ParseTask is an inner class, so it is created through the shared outer instance. Each
        // call starts a new AsyncTask that handles a single URL.
        instance.new ParseTask(aObserver, manifestType, subfolder, infoObject).execute(aM3u8uri);
    }


    /*
        Resolve an media info uri with respect to the manifest path.
        The uri is resolve from the url of the m3u8 file.
    */
    private static URI resolveUri( URI no, String manifestPath) throws URISyntaxException {
	    URI fullUri = no;
	    if (no!=null && !TextUtils.isEmpty(no.toString()) && !no.isAbsolute()) {
		    String noURIString = no.toString();
		    if (noURIString.startsWith("/")==false && manifestPath.endsWith("/")==false) {
			    manifestPath = manifestPath +"/";
		    }
		    noURIString = manifestPath + noURIString;
		    fullUri = new URI(noURIString);
	    }
	    return fullUri;
    }

    /*
        The ParseTask, retrieves the manifest and parses it
     */
    private class ParseTask extends AsyncTask<URL, Object, Playlist>
    {

        //	The delegate for events from the parser.
        private HlsManifestParser.M3u8ParserObserver observer;

        //	Internal use only. Error code
        private int errorCode;

        //	Internal use only. Error text.
        private String errorMessage;

        //	Internal use only. Url of the parser being processed
        private URL url;

        private String subfolder;

        private int manifestType;

        private Object infoObject;

        private VirtuosoDAI daiDocument;

        @Override
        protected Playlist doInBackground(URL... params) {
            return fetchPlaylist(params);
        }

        @Override
        protected void onCancelled(Playlist playlist) {
            reportCancelled(playlist);
        }

        @Override
        protected void onPostExecute(Playlist playlist) {
            reportResult(playlist);
        }

        ParseTask (HlsManifestParser.M3u8ParserObserver aObserver, int manifestType, String subfolder, Object infoObject)
        {
            errorCode= 0;
            daiDocument = null;
            observer = aObserver;
            this.subfolder = subfolder;
            this.manifestType = manifestType;
            this.infoObject = infoObject;
        }

        /**
         * Cancellation is always reported as error 1, whatever partial playlist was fetched.
         */
        protected void reportCancelled(Playlist playlist)
        {
            if (observer!=null)
            {
                observer.onError(1, "parse was cancelled");
            }
        }

        /**
         * Runs after doInBackground, and checks in this order. A stored error always wins. A
         * playlist with any playlist element is a master. Any other non-empty playlist is a media
         * playlist. No URL with a non-subtitle media info is reported without a playlist. Anything
         * else is error 6.
         */
        protected void reportResult (final Playlist playlist)
        {
            if (observer==null)
            {
                return;
            }

            if (errorCode!=0)
            {
                observer.onError(errorCode, errorMessage);
                return;
            }

            if (playlist!=null)
            {
                // we've retrieved something it its not null

                List<Element> elements = playlist.getElements();

                // count the number of playlist objects.
                int cntPlayLists = 0;
                // A single playlist element is enough to treat the document as a master playlist.
                for (Element el : elements)
                {
                    if (el.isPlayList())
                    {
                        ++cntPlayLists;
                    }

                }

                if (elements !=null && (elements.isEmpty()==false) && (cntPlayLists >0))
                {
                    // elements count is valid and playlist count is valid
                    // so this is a master playlist
                    List<IHlsPlaylistInfo> playlists = new ArrayList<IHlsPlaylistInfo>();
                    List<IHlsMediaInfo> mediaInfo = new ArrayList<IHlsMediaInfo>();
                    String manifestPath = url.toString();
                    int length = manifestPath.lastIndexOf("/");
                    manifestPath = manifestPath.substring(0, length);
                    for (Element el : playlist.getElements() )
                    {
                        // extract the playlists and media info and store them in creating an array
                        // for each entry we also generate the complete path.
                        if (el.isPlayList())
                        {
                            try {
                                URI pathuri = resolveUri(el.getURI(), manifestPath);
                                playlists.add(new HlsPlaylistEntry(pathuri, el.getPlayListInfo()));
                            } catch (URISyntaxException e) {

                                // we're done if any of the playlist are bad
                                observer.onError(5,"invalid playlist uri");
                                // One bad URI aborts the whole report with error 5, and no
                                // completion callback follows.
                                return;
                            }
                        }
                        if (el.isMedia())
                        {
                            try {
                                URI pathuri = resolveUri(el.getURI(), manifestPath);
                                mediaInfo.add(new HlsMediaInfo(pathuri, el.getMediaInfo()));
                            } catch (URISyntaxException e) {

                                // we're done if any of the mediainfo are bad
                                observer.onError(5,"invalid media info uri");
                                return;
                            }
                        }
                    }

                    // The DAI document is delivered before the completion callback, so the
                    // observer already holds it when it handles the playlists.
                    if (daiDocument != null)
                    {
                        observer.onDAIDocument(daiDocument);
                    }

                    // once we've extract the data we'll callback with out two arrays.
                    IHlsPlaylistInfo[] playlistArray = new IHlsPlaylistInfo[0];
                    IHlsMediaInfo[] mediaInfoArray = new IHlsMediaInfo[0];
                    observer.onPlaylistParseComplete(mediaInfo.toArray(mediaInfoArray), playlists.toArray(playlistArray), playlist);
                }
                else
                {
                    //	if we have elements
                    if (elements !=null && elements.isEmpty()==false) {

                        if (daiDocument != null)
                        {
                            observer.onDAIDocument(daiDocument);
                        }

                        // otherwise its a simple asset playlist
                        HlsManifestInfo manifestInfo = new HlsManifestInfo(playlist, url, manifestType, subfolder, infoObject);
                        observer.onManifestParseComplete(manifestInfo);
                    }
                    else
                    {
                        // and this is an illegal situation, there are no elements
                        // so we'll callback with an error.
                        observer.onError(4,"no content");
                    }
                }
            }
            else if (url == null && infoObject != null && infoObject instanceof HlsMediaInfo &&
                    ((HlsMediaInfo) infoObject).getManifestType() != 4)
            {
                // no url was given for a non subtitle media info, so it is reported without a playlist
                HlsManifestInfo manifestInfo = new HlsManifestInfo(playlist, url, manifestType, subfolder, infoObject);
                // playlist is null here; the media info reaches the observer as infoObject.
                observer.onManifestParseComplete(manifestInfo);
            }
            else
            {
                //	Finally an uncategorized problem.  There is no playlist, so we callback with an error.
                observer.onError(6,"no playlist retrieved from url " + url);
            }
        }

	    /**
	     * Runs only for URLs containing both the redirect host and "html". The page is fetched and
	     * url is replaced by the quoted value after "var main_url = '". The three next() calls
	     * return the text before the marker, then the marker up to its quote, then the URL up to
	     * the closing quote.
	     */
	    private void resolveUplynkRedirect() throws IOException {
		    if (url.toString().contains("uplynk.com") && url.toString().contains("html")) {
			    HttpURLConnection urlConnection = CommonUtil.Parser.getConnection(url);
			    InputStream inStr = urlConnection.getInputStream();
			    BufferedInputStream bis = new BufferedInputStream(inStr);
			    BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
			    StringBuffer buffer = new StringBuffer();
			    String str;
			    try {
				    while ((str = reader.readLine())!=null) {
					    buffer.append(str);
				    }
			    } finally {
				    reader.close();
				    urlConnection.disconnect();
			    }

			    String htmlString = buffer.toString();
			    Scanner scanner = new Scanner(htmlString);
			    try {
				    scanner.useDelimiter("var main_url = '");
				    scanner.next();
				    scanner.useDelimiter("'");
				    scanner.next();
				    url = new URL(scanner.next());
			    } catch (NoSuchElementException e) {
				    throw new IOException("No manifest url found in page");
			    }
		    }
	    }


	    /**
	     * Peeks at the first line. A body starting with "{" is a DAI JSON document: it is parsed
	     * into daiDocument and replaced by a stream from its master manifest URL. Otherwise the
	     * stream is rewound and returned as is. An empty master manifest URL raises
	     * ParseException, which becomes error 3.
	     */
	    private BufferedInputStream wrapDaiStream(InputStream inStr) throws IOException, ParseException {
		    BufferedInputStream bis = new BufferedInputStream(inStr);

		    if (bis.markSupported() )
		    {
			    bis.mark(Integer.MAX_VALUE);
			    // The BufferedReader reads ahead from bis, and only the reset below hands those
			    // bytes back.
			    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
			    String firstLine = br.readLine();
			    if (firstLine != null && firstLine.startsWith("{")){
				    // a dai stream
				    bis.reset();
				    DAIProcessor daiProc = new DAIProcessor();
				    daiDocument = daiProc.parseDAIStream(bis, url.toString());
				    String stringUrl = daiDocument.getMasterManifestUrl();

				    if (TextUtils.isEmpty(stringUrl)) {
					    throw new ParseException("", 0, "DAI Ad definitions do not have a valid master manifest url");
				    }
				    HttpURLConnection urlConnection = CommonUtil.Parser.getConnection(new URL(stringUrl));
				    bis = new BufferedInputStream(urlConnection.getInputStream());
			    } else {
				    // Rewinds to the mark so Playlist.parse also sees the first line.
				    bis.reset();
			    }
		    }
		    else
		    {
			    // Without mark support the stream is parsed as HLS, with no DAI check.
			    CnCLogger.Log.w("Cannot check for DAI stream on HLS asset");
		    }

		    return bis;
	    }

        /*
            Downloading and parsing the playlist manifest
         */
        protected Playlist fetchPlaylist( URL... params)
        {
            Playlist pl = null;
            // A null URL skips all network work and leaves errorCode at 0, so reportResult takes
            // its no-playlist branch.
            url = params[0];
            if (url!=null)
            {
                try {

                    // We need to confirm if this is an uplynk url.
                    // If it is we need to read the html to get the location of the manifest

	                resolveUplynkRedirect();

                    // first of all open the file,.
                    HttpURLConnection urlConnection = CommonUtil.Parser.getConnection(url);

                    // the following code is intended to handle the scenario where we get error code 405.
                    // code 405 returned from the server is reported when the host does not support GET, but does support POST
                    int responseCode = urlConnection.getResponseCode();
                    // Only 200 proceeds directly. A 405 is retried once as POST on a new
                    // connection, and that retry must return 200 or 201. Every other code becomes an
                    // IOException, reported as error 2.
                    switch (responseCode)
                    {
                        case 200:
                        {
                            break;
                        }
                        case 405:
                        {
                            // try with POST
                            urlConnection = CommonUtil.Parser.getConnection(url);
                            // set the method to POST
                            urlConnection.setRequestMethod("POST");
                            responseCode = urlConnection.getResponseCode();
                            if (responseCode!=HttpURLConnection.HTTP_OK && responseCode!=HttpURLConnection.HTTP_CREATED) {
                                throw new IOException("Cannot parse url, request failed with code " + responseCode);
                            }
                            break;
                        }
                        default:
                        {
                            throw new IOException("Cannot parse url, request failed with code " + responseCode);
                        }
                    }

	                InputStream inStr = wrapDaiStream(urlConnection.getInputStream());
	                // The onManifestDownloadComplete call below runs here on the worker thread,
	                // before onPostExecute. It gets the URL after any redirect, so a stored
	                // top-level URL must match that one.
	                pl = Playlist.parse(inStr);
                    // if we success we'll call back to the observer with the manifest string
                    // for up level storage.
                    observer.onManifestDownloadComplete(url.toString(), pl.getRawManifest());
                } catch (IOException e) {
                    // I/O failures become error 2 and parse failures error 3. reportResult sends
                    // them before it looks at the playlist.
                    errorCode = 2;
                    errorMessage = e.getMessage();
                } catch (com.briridor.virtuososdk.hlsm3u8.impl.ParseException e) {
                    errorCode = 3;
                    errorMessage = e.getMessage();
                }
            }
            return pl;
        }
    }
}
