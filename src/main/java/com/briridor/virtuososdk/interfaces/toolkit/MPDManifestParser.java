/*
 * Fetches a DASH .mpd manifest over HTTP on a background thread, parses it into a
 * VirtuosoMediaPresentationDescription and reports the outcome to an observer. parseTask checks
 * its arguments and starts a new ManifestParseTask from the private singleton. doInBackground
 * calls parseManifest, which records an error code and message on failure. onPostExecute then
 * hands either those or the parsed result to the observer on the main thread. The codes used are 1
 * for cancellation, 2 for an I/O failure, 3 for a parse failure and 6 when no error was recorded
 * but no description came back.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.AsyncTask;

import com.briridor.dash.mpd.MediaPresentationDescriptionParser;
import com.briridor.dash.mpd.ParserException;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.virtuososdk.internal.interfaces.mpd.MpdManifestParser;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class can retrieve and parse a .mpd manifest.  It uses an
 * {@link MpdManifestParser.MPDManifestParserObserver} to notify when a manifest has been retrieved.
 *
 */

public class MPDManifestParser
{
    private static final MPDManifestParser  instance = new MPDManifestParser();

    private MPDManifestParser(){}

    /**
     * Prepare and begin parsing the manifest at the supplied path.
     * @param aManifestUri the full path to the manifest for parsing
     * @param aObserver the observer used to notify of the parsing result
     * @exception NullPointerException thrown if either parameter is null
     */
    public static void parseTask(URL aManifestUri, MpdManifestParser.MPDManifestParserObserver aObserver)
    {
        if(aObserver == null)
            throw new NullPointerException("observer");
        if(aManifestUri == null)
            throw new NullPointerException("url");

        // A fresh task is created on each call because an AsyncTask can be executed only once, and
        // creating the inner class needs an enclosing instance, which the singleton supplies. The
        // call returns immediately and the observer is notified later.
        instance.new ManifestParseTask(aObserver).execute(aManifestUri);
    }

    private class ManifestParseTask extends AsyncTask<URL, Void, VirtuosoMediaPresentationDescription>
    {
        private MpdManifestParser.MPDManifestParserObserver observer;
        private URL manifestUrl;
        private String errorMessage;
        /**
         * Zero means success; parseManifest sets this on the worker thread and deliverResult reads
         * it after the task finishes, an ordering AsyncTask provides.
         */
        private int errorCode = 0;

        ManifestParseTask(MpdManifestParser.MPDManifestParserObserver observer)
        {
            this.observer = observer;
        }

        @Override protected void onCancelled(VirtuosoMediaPresentationDescription dash) {
            reportCancelled(dash);
        }

        @Override protected void onPostExecute(VirtuosoMediaPresentationDescription dash) {
            deliverResult(dash);
        }

        @Override protected VirtuosoMediaPresentationDescription doInBackground(URL... params) {
            return parseManifest(params);
        }

        protected void reportCancelled(VirtuosoMediaPresentationDescription dash) {
            // Cancellation is always reported as code 1, and the passed description is never
            // delivered, even when it is non-null.
            if(observer != null)
                observer.onError(1, "parse was cancelled");
        }

        protected void deliverResult(VirtuosoMediaPresentationDescription dash) {
            if(observer == null)
                return;

            if(errorCode != 0)
                observer.onError(errorCode, errorMessage);
            else
            {
                // A null result with no recorded error, for example when the parser returns null
                // without throwing, is reported as code 6.
                if(dash != null)
                    observer.onManifestParseComplete(dash);
                else observer.onError(6, "no playlist retrieved");
            }
        }

        protected VirtuosoMediaPresentationDescription parseManifest(URL...params) {
            VirtuosoMediaPresentationDescription dash = null;
            HttpURLConnection connection = null;
            InputStream in = null;

            try {
                MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();
                // Only the first URL is read; parseTask always passes exactly one.
                manifestUrl = params[0];
                connection = CommonUtil.Parser.getConnection(manifestUrl);
                in = connection.getInputStream();
                dash = parser.parse(manifestUrl.toString(),in);
            } catch (ParserException e) {
                errorCode = 3;
                errorMessage = e.getMessage();
            } catch (IOException e) {
                errorCode = 2;
                errorMessage = e.getMessage();
            } finally {
                // The stream and connection are released whether parsing succeeded or threw; a
                // failure while closing is swallowed, so the error code already recorded stays as
                // it is.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null)
                    connection.disconnect();
            }

            return dash;
        }
    }
}
