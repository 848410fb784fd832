package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.AsyncTask;

import com.briridor.virtuososdk.hssmanifest.impl.Manifest;
import com.briridor.virtuososdk.hssmanifest.impl.ParserException;
import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;
import com.briridor.virtuososdk.internal.interfaces.hss.HssManifestParser;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Parses manifests either on an AsyncTask (parseTask) or on a dedicated thread (parseThreaded).
 * Both report success only for a manifest with at least one stream index. Errors are 2 for I/O, 3
 * for parse failures and 6 for no content, plus 1 for a cancelled task.
 */
public class HSSManifestParser
{
    private final static HSSManifestParser instance = new HSSManifestParser();

    private HSSManifestParser() {
        super();
    }

    /**
     * Task to parse the given url from a worker thread. This task should
     * be called from the thread you wish to handle the callbacks in
     *
     * @param aManifestUri      The parser URL you want to parse
     * @param aObserver         Delegate for the parse callbacks
     * @throws NullPointerException if there is no aObserver defined, or if there is no aManifestUri defined
     */
    public static void parseTask (URL aManifestUri, HssManifestParser.HSSManifestParserObserver aObserver)
    {
        if (aObserver==null)
        {
            throw new NullPointerException("observer");
        }
        if (aManifestUri ==null)
        {
            throw new NullPointerException("url");
        }

        instance.new ManifestTask(aObserver).execute(aManifestUri);
    }

    /**
     * Parses the given url on its own thread. The callbacks are made on that thread.
     *
     * @param aManifestUri      The parser URL you want to parse
     * @param aObserver         Delegate for the parse callbacks
     * @throws NullPointerException if there is no aObserver defined, or if there is no aManifestUri defined
     */
    public static void parseThreaded (URL aManifestUri, HssManifestParser.HSSManifestParserObserver aObserver)
    {
        if (aObserver==null)
        {
            throw new NullPointerException("observer");
        }
        if (aManifestUri ==null)
        {
            throw new NullPointerException("url");
        }

        // Callbacks from this path run on the new thread, not the caller's.
        instance.new ManifestThread(aManifestUri, aObserver).start();
    }

    private class ManifestTask extends AsyncTask<URL, Object, Manifest>
    {
        //	The delegate for events from the parser.
        private HssManifestParser.HSSManifestParserObserver observer;

        //	Internal use only. Error code
        private int errorCode;

        //	Internal use only. Error text.
        private String errorMessage;

        //	Internal use only. Url of the manifest being processed
        private URL url;

        @Override
        protected Manifest doInBackground(URL... params) {
            return fetchManifest(params);
        }

        @Override
        protected void onCancelled(Manifest playlist) {
            reportCancelled(playlist);
        }

        @Override
        protected void onPostExecute(Manifest playlist) {
            reportResult(playlist);
        }

        ManifestTask (HssManifestParser.HSSManifestParserObserver aObserver)
        {
            errorCode= 0;
            observer = aObserver;
        }

        protected void reportCancelled(Manifest manifest)
        {
            if (observer!=null)
            {
                observer.onError(1, "parse was cancelled");
            }
        }

        /**
         * A stored error always wins over the manifest. Only a manifest with a non-empty stream
         * index list counts as success; everything else is error 6.
         */
        protected void reportResult (final Manifest manifest)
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

            if (manifest !=null)
            {
                // we've retrieved something it its not null

                List<StreamIndex> elements = manifest.streamIndices();
                if (elements !=null)
                {
	                if (elements !=null && elements.isEmpty()==false) {
	                	observer.onManifestParseComplete(new HssManifestInfo(manifest, url));
	                	return;
	                }

                }
            }
            //	There is no manifest or it has no stream indices. So we callback with an error.
           observer.onError(6,"no playlist retrieved");
        }

        /*
            Downloading and parsing the manifest
         */
        protected Manifest fetchManifest( URL... params)
        {
            Manifest pl = null;
            try {
                url = params[0];
                // first of all open the file,.
                HttpURLConnection urlConnection = CommonUtil.Parser.getConnection(url);
                String uriStr = url.toString();
                String toMatch = "/manifest";
                int index = uriStr.toLowerCase(Locale.ROOT).indexOf(toMatch);
                if (index >= 0) {
                    uriStr = uriStr.substring(0, index);
                }
                pl = Manifest.parse(urlConnection.getInputStream(), uriStr);
            } catch (ParserException e) {
                errorCode = 3;
                errorMessage = e.getMessage();
            } catch (IOException e) {
                errorCode = 2;
                errorMessage = e.getMessage();
            }


            return pl;
        }
    }

    // Threaded parse check
    private class ManifestThread extends Thread
    {

        //	The delegate for events from the parser.
        private HssManifestParser.HSSManifestParserObserver observer;

        //	Internal use only. Error code
        private int errorCode;

        //	Internal use only. Error text.
        private String errorMessage;

        //	Internal use only. Url of the parser being processed
        private URL url;


        ManifestThread(URL manifestUrl, HssManifestParser.HSSManifestParserObserver aObserver)
        {
            // The thread name carries the URL so the thread can be told apart.
            super("ParserThreadTask-"+manifestUrl);
            errorCode= 0;
            url = manifestUrl;
            observer = aObserver;
        }

        @Override
        public void run()
        {
            Manifest manifest = null;

            try {
	            HttpURLConnection urlConnection = CommonUtil.Parser.getConnection(url);
	            String uriStr = url.toString();
	            String toMatch = "/manifest";
	            // Same base-URI rule as ManifestTask.fetchManifest.
	            int index = uriStr.toLowerCase(Locale.ROOT).indexOf(toMatch);
	            if (index >= 0) {
	                uriStr = uriStr.substring(0, index);
	            }
                manifest = Manifest.parse(urlConnection.getInputStream(), uriStr);
            } catch (ParserException e) {
                errorCode = 3;
                errorMessage = e.getMessage();
            } catch (IOException e) {
                errorCode = 2;
                errorMessage = e.getMessage();
            }

            // report the results if any
            if (errorCode !=0)
            {
                // There is no cancellation on this path, so the only codes are 2, 3 and 6.
                observer.onError(errorCode, errorMessage);
                return;
            }

            if (manifest !=null)
            {
                // we've retrieved something it its not null

                List<StreamIndex> elements = manifest.streamIndices();
                if (elements !=null)
                {
	                if (elements !=null && elements.isEmpty()==false) {
	                	observer.onManifestParseComplete(new HssManifestInfo(manifest, url));
	                	return;
	                }
                }
            }

            //	There is no manifest or it has no stream indices. So we callback with an error.
            observer.onError(6,"no playlist retrieved");
        }
    }
}
