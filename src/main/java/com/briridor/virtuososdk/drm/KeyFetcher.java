/*
 * Fetches offline DRM license keys for a media file: fetch() opens the file over HTTP through the
 * nested HttpDataSource2 and lets an extractor parse it until the extractor reports DRM init data
 * to this class, acting as its ExtractorOutput. The init data becomes a MediaDrm offline key
 * request, which the license manager executes on a dedicated request HandlerThread. The reply is
 * posted to a response HandlerThread, where it is given to MediaDrm and saved if the DRM allows
 * persistence. If the device needs provisioning, a provisioning round trip runs through the same
 * two threads first, and then a deferred fetch or pending key request is resumed. Results of
 * fetching reach the caller through KeyResponseHandler callbacks, each failure tagged with a
 * FAILURE_CLASS_ value, and close() stops both threads and releases whatever session and MediaDrm
 * this object created.
 */
package com.briridor.virtuososdk.drm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.exoplayer.com.google.android.exoplayer.extractor.DefaultExtractorInput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.Extractor;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorInput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorOutput;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.PositionHolder;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.PsshAtomUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.SeekMap;
import com.briridor.exoplayer.com.google.android.exoplayer.extractor.TrackOutput;
import com.briridor.exoplayer.com.google.android.exoplayer.upstream.DataSource;
import com.briridor.exoplayer.com.google.android.exoplayer.upstream.DataSpec;
import com.briridor.exoplayer.com.google.android.exoplayer.upstream.UriDataSource;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Assertions;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;
import com.briridor.virtuososdk.client.drm.IDrmInitData;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.UUIDS;
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ExtractorOutput only to receive drmInitData from the extractor; track() throws, so
 * parsing ends as soon as the extractor asks for a track output and no sample data is consumed.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class KeyFetcher implements ExtractorOutput
{
	/**
	 * Carries the init data and mime type for one key request; both are null for a plain
	 * provisioning request. Before posting, response is filled with the MediaDrm KeyRequest or
	 * ProvisionRequest that the request thread sends.
	 */
	public static class RequestObject {
		final String mimeType;
		public final byte[] mAtomData;
		Object response;
		
		public RequestObject() {
			this(null, null);
		}
		public RequestObject(byte[] atomData, String mime) {
			mAtomData = atomData;
			mimeType = mime;
		}
	}
	
	/**
	 * Pairs the original request with either the server's byte[] reply or the Exception that ended
	 * the request; built on the request thread and read on the response thread.
	 */
	private class ResultObject {
		final RequestObject request;
		Object response;
		
		ResultObject(RequestObject request) {
			this.request = request;
		}
	}
	
	/**
	 * Runs on responseThread and dispatches by msg.what, so MediaDrm responses are applied off the
	 * thread that blocks on the network; unknown codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private class ResponseHandler extends Handler {

		ResponseHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {		
			switch(msg.what) {
			case REQUEST_TYPE_PROVISION31:
				onProvisionResponse((ResultObject)msg.obj);
				break;
			case REQUEST_TYPE_KEYS39:
				onKeyResponse((ResultObject)msg.obj);
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class RequestHandler extends Handler {

		RequestHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {		
			Object result = null;
			RequestObject request = null;
			try {
				if ( msg.obj != null ) {
					request = (RequestObject)msg.obj;
				}
				// A null request is turned into an exception so it travels the same path as any
				// other failure.
				if ( request == null ) {
					throw new RequestNullException("request is null.");
				}
				switch(msg.what) {
				case REQUEST_TYPE_PROVISION31:
					result = licenseManager.executeProvisionRequest(uuid, (MediaDrm.ProvisionRequest)request.response);
					break;
				case REQUEST_TYPE_KEYS39:
					result = licenseManager.executeKeyRequest(uuid,(MediaDrm.KeyRequest)request.response);
					break;
				default:
					throw new RuntimeException();
				}
			} catch (Exception e) {
				result = e;
			}
			
			// request may be null here when msg.obj was null; onKeyResponse checks for that before
			// reading atom data.
			ResultObject resultObject = new ResultObject(request);
			resultObject.response = result;
			// close() sets responseHandler to null, and a result is posted only while it is set.
			if ( responseHandler != null ) {
				responseHandler.obtainMessage(msg.what, resultObject).sendToTarget();
			}
		}
	}
	
	/**
	 * Remembers fetch() arguments when provisioning must happen first; onProvisionResponse replays
	 * them once a session is open.
	 */
	class PendingFetch 
	{
		final String filePath;
		final Extractor[] extractors;
		
		public PendingFetch(String filePath, Extractor... extractors) {
			super();
			this.filePath = filePath;
			this.extractors = extractors;
		}
	}
	
	/**
	 * Set when openSession threw NotProvisionedException; sessionId then stays null until
	 * onProvisionResponse opens a session.
	 */
	private boolean provisionRequired;
	/**
	 * Stops a second provision request from being sent while one is in flight; cleared by
	 * onProvisionResponse and close().
	 */
	private boolean provisionPending;
	/**
	 * These two flags decide what close() releases: only a session or MediaDrm this object opened
	 * itself.
	 */
	private boolean ownsSession;
	private boolean ownsMediaDrm;
	private final Context context;
	private MediaDrm mediaDrm;
	private byte[] sessionId;
	private final ILicenseManager licenseManager;
	private final UUID uuid;
	private final HashMap<String, String> optionalKeyRequestParameters;
	/**
	 * Read position the extractor advances during fetch(); null in the provisioning-only
	 * constructor.
	 */
	private final PositionHolder positionHolder;
	private final KeyResponseHandler handler;
	private PendingFetch pendingFetch;
	private ResponseHandler responseHandler;
	private RequestHandler requestHandler;
	private final HandlerThread responseThread;
	private final HandlerThread requestThread;
	
	/**
	 * Used only by SessionProvisioner: wraps a caller's MediaDrm with no uuid, license manager,
	 * session or position holder. ownsMediaDrm and ownsSession stay false, so close() never
	 * releases the caller's MediaDrm.
	 */
	private KeyFetcher(Context context, MediaDrm mediaDrm, KeyResponseHandler handler)
	{
		this.context = context;
		this.mediaDrm = mediaDrm;
		this.licenseManager = null;
		this.uuid = null;
		this.optionalKeyRequestParameters = null;
		this.handler = handler;
		this.provisionRequired = false;
		this.ownsSession = false;
		this.provisionPending = false;
		this.positionHolder = null;
		
		responseThread = new HandlerThread("DrmResponseHandler");  
		responseThread.start();  
		responseHandler = new ResponseHandler(responseThread.getLooper());		
		requestThread = new HandlerThread("DrmRequestHandler");  
		requestThread.start();  
		requestHandler = new RequestHandler(requestThread.getLooper());
	}
	
	/**
	 * Passed as the last argument of KeyResponseHandler.onKeyResponse; FAILURE_CLASS_NO_ERROR
	 * accompanies a saved license, the others come from classifyFailure or the storage and
	 * unsupported-media paths.
	 */
	public static final int FAILURE_CLASS_UNCLASSIFIED = 1;
	public static final int FAILURE_CLASS_IO_ISSUE = 3;
	public static final int FAILURE_CLASS_STORAGE = 5;
	public static final int FAILURE_CLASS_DENIED = 14;
	public static final int FAILURE_CLASS_UNSUPPORTED = 100;
	public static final int FAILURE_CLASS_NO_ERROR = 10;
	
	/**
	 * Callbacks run on whichever thread produced the outcome: the fetch() caller's thread for
	 * parse and key-request setup failures, the response thread for server and MediaDrm results.
	 */
	public static interface KeyResponseHandler 
	{
		/**
		 * Called with the result of a key request.
		 * @param atomData Base64 form of the atom data the keys were fetched for, or null if they were not saved
		 * @param keys the result returned by the DRM for the key response, or null
		 * @param exception the failure, or null on success
		 * @param securityLevel one of the FAILURE_CLASS_ constants
		 */
		public void onKeyResponse(String atomData, byte[] keys, Exception exception, int securityLevel);
		/**
		 * Called on the response thread after a provision response is accepted, after any deferred
		 * fetch has run.
		 */
		public void onProvisioned();
	}
	
	/**
	 * Creates and owns both the MediaDrm and its session.
	 */
	public KeyFetcher(Context context, UUID uuid, ILicenseManager licenseManager, KeyResponseHandler handler,
					  HashMap<String, String> optionalKeyRequestParameters)  throws UnsupportedDrmException {
		this(context, uuid, licenseManager, handler, optionalKeyRequestParameters, null, null);
	}

	/**
	 * A null mediaDrm means one is created for uuid and owned; a null sessionId means a session is
	 * opened and owned. NotProvisionedException from openSession is not fatal: provisionRequired
	 * makes the first fetch() provision first. Other failures release only a MediaDrm created here
	 * before rethrowing as UnsupportedDrmException.
	 */
	public KeyFetcher(Context context, UUID uuid, ILicenseManager licenseManager, KeyResponseHandler handler,
					  HashMap<String, String> optionalKeyRequestParameters, MediaDrm mediaDrm, byte[] sessionId)  throws UnsupportedDrmException
	{
		this.uuid = uuid;
		provisionRequired = false;

		ownsMediaDrm = null == mediaDrm;
		try {
			this.mediaDrm = (null == mediaDrm) ? new MediaDrm(this.uuid) : mediaDrm;
			this.sessionId = sessionId == null ? this.mediaDrm.openSession() : sessionId;
		} catch (UnsupportedSchemeException e) {
			throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
		} catch (NotProvisionedException e) {
			provisionRequired = true;
		} catch (Exception e) {
			if ( ownsMediaDrm && this.mediaDrm != null ) {
				this.mediaDrm.release();
			}
			throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
		}

		// Decided from the parameter, not this.sessionId, so a session opened later after
		// provisioning is also closed by close().
		ownsSession = sessionId != null ? false : true;
		provisionPending = false;
		positionHolder = new PositionHolder();
		this.licenseManager = licenseManager;
		this.optionalKeyRequestParameters = optionalKeyRequestParameters;
		this.context = context;
		this.handler = handler;

		// Two threads keep the blocking network calls on requestThread apart from the MediaDrm
		// updates on responseThread.
		responseThread = new HandlerThread("DrmResponseHandler");
		responseThread.start();
		responseHandler = new ResponseHandler(responseThread.getLooper());
		requestThread = new HandlerThread("DrmRequestHandler");
		requestThread.start();
		requestHandler = new RequestHandler(requestThread.getLooper());
	}
	
	/**
	 * Drops queued messages and clears both handlers before quitting the threads, then closes an
	 * owned session and releases an owned MediaDrm.
	 */
	public void close()
	{
		if ( responseHandler != null ) {
			responseHandler.removeCallbacksAndMessages(null);
		}
		if ( requestHandler != null ) {
			requestHandler.removeCallbacksAndMessages(null);
		}
		responseHandler = null;
		requestHandler = null;
		responseThread.quit(); 
		requestThread.quit();
		if ( ownsSession && sessionId != null ) {
			mediaDrm.closeSession(sessionId);
		}
		if ( ownsMediaDrm ) {
			mediaDrm.release();
		}
		provisionPending = false;
	}
	
	/**
	 * The empty RequestObject has null atom data, so onProvisionResponse only provisions and asks
	 * for no keys.
	 */
	private void requestProvisioning() {
		sendProvisionRequest(new RequestObject());
	}

	/**
	 * Exposes only provisioning and close for a MediaDrm the caller supplies, through the private
	 * constructor.
	 */
	public static class SessionProvisioner
	{
		private final KeyFetcher fetcher;
		
		public SessionProvisioner (Context context, MediaDrm mediaDrm, KeyResponseHandler handler)
		{
			fetcher = new KeyFetcher(context, mediaDrm, handler);
		}
		
		public void requestProvisioning () {
			fetcher.requestProvisioning();
		}

		public void close()
		{
			fetcher.close();
		}
	}
	
	
	/**
	 * Reads the file synchronously on the calling thread; the extractor calls drmInitData during
	 * read(), which builds and posts the key request before this returns. When provisioning is
	 * still required the arguments are stored, provisioning starts, and onProvisionResponse calls
	 * fetch() again on the response thread. Errors are reported through the handler, not thrown.
	 */
	public void fetch(String filePath, Extractor... extractors)
	{		
		if ( provisionRequired ) {
			pendingFetch = new PendingFetch(filePath, extractors);
			requestProvisioning();
			CnCLogger.Log.d("Requires provisioned session");
			return;
		}
		
		// Uses the default eight second timeouts and leaves cross-protocol redirects to
		// HttpURLConnection's own handling.
		DataSource dataSource = new HttpDataSource2(Util.getUserAgent());
		Extractor extractor;
		ExtractorInput input = null;
		try
		{
			boolean readResult = false;
			// Each fetch() reads from the start of the file.
			positionHolder.position = 0;
			long position = positionHolder.position;
			// Position 0 with length -1 asks for the whole file, so no Range header is sent.
			DataSpec dataSpec = new DataSpec(Uri.parse(filePath), position, -1L, null);
			long length = dataSource.open(dataSpec);
			// open() returns the byte count from position, or -1 when unknown; adding position
			// turns it into an absolute end offset, e.g. position 0 and 5000 bytes gives 5000.
			if (length != -1) {
				length += position;
			}
			input = new DefaultExtractorInput(dataSource, position, length);

            if (extractors == null || extractors.length == 0) {
                // Empty extractors were passed, so fall back to the default set.
                int count = ExtractorSampleSource.DEFAULT_EXTRACTOR_CLASSES.size();
                extractors = new Extractor[count];
                for (int i = 0; i < extractors.length; i++) {
                    try {
                        extractors[i] = ExtractorSampleSource.DEFAULT_EXTRACTOR_CLASSES.get(i).newInstance();
                    } catch (InstantiationException e) {
                        throw new IllegalStateException("Unexpected error creating default extractor", e);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Unexpected error creating default extractor", e);
                    }
                }
            }

            // Passing this as output routes the chosen extractor's drmInitData and track calls
            // back here.
            ExtractorSampleSource.ExtractorHolder readers = new ExtractorSampleSource.ExtractorHolder(extractors, this);
			// Sniffs the input to pick the first extractor that recognises the format; failure
			// throws and is reported through one of the catch blocks.
			extractor = readers.selectExtractor(input);
			// keep reading while the extractor asks to continue
			while ( !readResult ) {
				readResult = 0 != extractor.read(input, positionHolder);	
			}
			
		} catch (IOException e) {
			// IOExceptions, including HttpDataSourceException, are classified as
			// FAILURE_CLASS_IO_ISSUE.
			reportError(e);
		} catch (InterruptedException e) {
			CnCLogger.Log.w("fetchie", e);
			e.printStackTrace();
			// Restores the interrupt flag so code up the stack still sees the interruption.
			Thread.currentThread().interrupt();
			reportError(e);
		} catch (UnsupportedTrackException e) {
			//eat it
			CnCLogger.Log.d("fetch ite");
		}
		catch (Exception e)
		{
			CnCLogger.Log.w("fetche", e);
			e.printStackTrace();
			reportError(e);
		}
		finally
		{
			if(input != null) {
				// This runs even after a failure, so the position reflects the bytes already
				// consumed.
				positionHolder.position = input.getPosition();
			}
			// Always closes the data source, releasing the HTTP connection; a failure here is only
			// logged.
			try {
				dataSource.close();
			}
			catch (IOException e) {
				CnCLogger.Log.w("fetch finally", e);
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Unchecked so it can pass through extractor code that declares no such exception.
     */
    private static final class UnsupportedTrackException extends RuntimeException {}

	@Override
	public TrackOutput track(int trackId)
	{
		throw new UnsupportedTrackException();
	}

	/**
	 * No-op, because only DRM init data is wanted from the extractor.
	 */
	@Override
	public void endTracks() 
	{
	}

	/**
	 * No-op, because seeking is never used.
	 */
	@Override
	public void seekMap(SeekMap seekMap) 
	{
	}

	/**
	 * Runs synchronously inside extractor.read() on the fetch() thread.
	 */
	@Override
    public void drmInitData(IDrmInitData drmInitData) {
    	processInitData(drmInitData);
    }

	private void reportError(Exception e) {
		// The failure class is derived from the exception type by classifyFailure.
		if ( handler != null ) {
			handler.onKeyResponse(null, null, e, classifyFailure(e));
		}
	}
	
	/**
	 * NotProvisionedException sends the same request into provisioning, so after provisioning its
	 * atom data triggers a new key request; if a provision request is already pending,
	 * sendProvisionRequest posts nothing.
	 */
	private void handleRequestError(RequestObject request, Exception e) {
		if ( (e instanceof NotProvisionedException)) {
			sendProvisionRequest(request);
		} else {
			reportError(e);
		}
	}
	
	private static class RequestNullException extends Exception {
		RequestNullException(String msg) {
			super(msg);
		}
	}
	
	private boolean isPersistAllowed() {
		// Key status of the session after the key response was provided; only a PersistAllowed
		// value equal to "true", ignoring case, allows saving, and a missing entry counts as not
		// allowed.
		HashMap<String, String> map = mediaDrm.queryKeyStatus(sessionId);
		boolean pAllowed = false;
		if ( CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.DEBUG)) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				CnCLogger.Log.d(entry.getKey() + ":" + entry.getValue());
			}
		}
		if ( map.containsKey("PersistAllowed")) {
			String pk = map.get("PersistAllowed");
			if( !TextUtils.isEmpty(pk) && pk.equalsIgnoreCase("true")) {
				pAllowed = true;
			}
		}
		return pAllowed;
	}
	
	private String toBase64(byte[] bytes) {
		// NO_WRAP keeps the result on one line with no trailing newline, so it can serve as a
		// storage key; null input gives null.
		return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	
	/**
	 * Stores the DRM's result under the Base64 atom data and reports it with
	 * FAILURE_CLASS_NO_ERROR; when persistence is not allowed, the result is still passed on, with
	 * a NotProvisionedException and FAILURE_CLASS_STORAGE. For offline keys MediaDrm returns the
	 * key set id as this result.
	 */
	private void saveLicense(byte[] atomData, byte[] result) {
		if ( isPersistAllowed() ) {	
			String hexKey = toBase64(atomData);
			CnCLogger.Log.d("Atom Data { " + new String(atomData) + ", " + hexKey);
			licenseManager.saveKey(context, hexKey, result);
			if ( handler != null ) {
				handler.onKeyResponse(hexKey, result, null, FAILURE_CLASS_NO_ERROR);
			}
		} else {
			CnCLogger.Log.d("License cannot be persisted");
			if ( handler != null ) {
				handler.onKeyResponse( null, result, new NotProvisionedException("Could not persist license provided"), FAILURE_CLASS_STORAGE);
			}
		}
	}

    /**
     * Used as msg.what by both handlers, so the two values must differ.
     */
    private static final int REQUEST_TYPE_PROVISION31 = 0;
    private static final int REQUEST_TYPE_KEYS39 = 1;
	

	/**
	 * Catches runtime failures from getKeyRequest so they are reported rather than propagating
	 * into the extractor.
	 */
	private void requestKeys(RequestObject request) {		
		try {
			sendKeyRequest(request);
		} catch ( Exception e ) {
			reportError(e);
		}
	}
	
	private void sendKeyRequest(RequestObject request) {
		try {
			// KEY_TYPE_OFFLINE asks for a license that can be stored; the request is built on the
			// calling thread and only the server exchange runs on requestThread.
			MediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, request.mAtomData, request.mimeType, MediaDrm.KEY_TYPE_OFFLINE, optionalKeyRequestParameters);
			request.response = keyRequest;
			requestHandler.obtainMessage(REQUEST_TYPE_KEYS39, request).sendToTarget();
		} catch (NotProvisionedException e) {
			handleRequestError(request, e);
		}
	}
		
	private void sendProvisionRequest(RequestObject request) {
		// Only the first call while a provision is pending posts a request; later calls do nothing
		// until onProvisionResponse clears the flag.
		if ( !provisionPending ) {
			provisionPending = true;
			MediaDrm.ProvisionRequest pr = mediaDrm.getProvisionRequest();
			request.response = pr; 
			requestHandler.obtainMessage(REQUEST_TYPE_PROVISION31, request).sendToTarget();
		}
	}

    private void processInitData(IDrmInitData drmInitData) {
        // Takes this fetcher's uuid entry; null data means the media carries no init data for that
        // scheme, reported as FAILURE_CLASS_UNSUPPORTED.
        IDrmInitData.SchemeInitData initData = drmInitData.get(uuid);
        String mimeType = initData.mimeType;
        byte[] data = initData.data;

        if (data == null) {
        	if ( handler != null ) {
        		handler.onKeyResponse(null, null, 
        				new IllegalStateException("Media does not support uuid: " + uuid), FAILURE_CLASS_UNSUPPORTED);
        	}
        	return;
        }

        // Below API 21, hand over only the scheme specific data of the pssh atom.
		if ( Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CnCLogger.Log.i("+++Android version<21, Reading pssh header");
			// Parsed against UUIDS.WIDEVINE_UUID; when parsing yields null the full data is kept.
			byte[] psshAtom = PsshAtomUtil.parseSchemeSpecificData(data, UUIDS.WIDEVINE_UUID);
			if ( psshAtom != null) {
				data = psshAtom;
			}
		}
		requestKeys(new RequestObject(data, mimeType));
    }

    private void onProvisionResponse(ResultObject result) {
		// Cleared first so a later NotProvisionedException can start a new provisioning round.
		provisionPending = false;
		if ( result.response instanceof Exception ) {
			reportError((Exception)result.response);
		} else {
			try {
				mediaDrm.provideProvisionResponse((byte[])result.response);
				// Only the first provisioning after a failed openSession opens the session and
				// replays the stored fetch, which then runs on this response thread.
				if ( provisionRequired ) {
					// we have provisioned and have a session ready
					provisionRequired = false;
					sessionId = mediaDrm.openSession();
					// we can fetch the pending stuff here
					if ( pendingFetch != null ) {
						fetch(pendingFetch.filePath, pendingFetch.extractors);
					}
				}
				if ( handler != null ) {
					handler.onProvisioned();
				}
				// Non-null when provisioning was triggered by a key request, so keys are requested
				// again with the same data.
				byte[] atomData = result.request.mAtomData; 
				if ( atomData != null ) {
					// normally will be for getting keys but if just provisioning then null
					requestKeys(result.request);
				}
			} catch (DeniedByServerException e) {
				reportError(e);
			} catch (NotProvisionedException e) {
				reportError(e);
			} catch (Exception e) {
				reportError(e);
			}
		}
    }

    
    private void onKeyResponse(ResultObject result) {
		CnCLogger.Log.d("onKeyResponse");
		// Failed results go through handleRequestError, so a NotProvisionedException leads to
		// provisioning and a retry.
		if ( result.response instanceof Exception ) {
			CnCLogger.Log.e("onKeyResponse : ", (Exception)result.response);
			handleRequestError(result.request, (Exception)result.response);
		} else {
			try {
				// Applies the server reply to the session; the returned bytes are what saveLicense
				// stores and reports.
				byte [] aResponse = mediaDrm.provideKeyResponse(sessionId, (byte[])result.response);
				byte[] atomData = result.request == null ? null : result.request.mAtomData;
				saveLicense(atomData, aResponse);
			} catch (Exception e) {
				handleRequestError(result.request, e);
			}
		}
    }
    
 
	
	private int classifyFailure(Exception e) {
		// Checked in order, first match wins: e.g. an IOException gives 3, DeniedByServerException
		// gives 14, NotProvisionedException gives 5, anything else gives 1.
		if (e instanceof IOException) {
			return FAILURE_CLASS_IO_ISSUE;
		} if (e instanceof ExtractorSampleSource.UnrecognizedInputFormatException) {
			return FAILURE_CLASS_UNSUPPORTED;
		} if ( e instanceof DeniedByServerException ) {
			return FAILURE_CLASS_DENIED;
		} else if (e instanceof NotProvisionedException) {
			return FAILURE_CLASS_STORAGE;
		}
		return FAILURE_CLASS_UNCLASSIFIED;
	}
	
    /**
     * HTTP UriDataSource for one sequential read: open(), then read() calls, then close(). It
     * counts bytesRead against bytesTotal to detect responses that end early.
     */
    private static class HttpDataSource2 implements UriDataSource {

        /**
         * Matches a Content-Range value such as "bytes 1000-1499/5000"; groups 1 and 2 are the
         * inclusive first and last byte.
         */
        private static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");
        
        private final boolean allowCrossProtocolRedirects;
        private final int connectTimeoutMillis;
        private final int readTimeoutMillis;
        private final String userAgent;
        private final HashMap<String, String> requestProperties;
        
        private DataSpec dataSpec;
        private HttpURLConnection connection;
        private InputStream inputStream;
        private boolean opened;

        /**
         * bytesSkipped counts toward startOffset; bytesRead counts payload bytes returned after
         * the skip.
         */
        private long bytesSkipped;
        private long bytesRead;
        private long bytesTotal;
        /**
         * Bytes to discard before data, nonzero only when the server ignored the Range request.
         */
        private long startOffset;

        HttpDataSource2(String userAgent) {
            this(userAgent, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS, false);
        }

        HttpDataSource2(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                      boolean allowCrossProtocolRedirects) {
            // Rejects an empty user agent at construction.
            this.userAgent = Assertions.checkNotEmpty(userAgent);
            this.requestProperties = new HashMap<String, String>();
            this.connectTimeoutMillis = connectTimeoutMillis;
            this.readTimeoutMillis = readTimeoutMillis;
            this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        }

        @Override
        public String getUri() {
            return connection == null ? null : connection.getURL().toString();
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {

            this.dataSpec = dataSpec;
            this.bytesRead = 0;
            this.bytesSkipped = 0;
            try {
                // Failures at each open stage carry type 1 and close any connection already made.
                connection = openConnection(dataSpec);
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec,
                        1);
            }
            
            int responseCode;
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                closeConnection();
                throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec,
                        1);
            }
            // Anything outside 2xx closes the connection and throws InvalidResponseCodeException
            // with the response headers.
            if (responseCode < 200 || responseCode > 299) {
                Map<String, List<String>> headers = connection.getHeaderFields();
                closeConnection();
                throw new InvalidResponseCodeException(responseCode, headers, dataSpec);
            }

            // Example: position 1000 answered with 200 means the full body arrived, so 1000 bytes
            // are skipped; a 206 answer starts at the requested byte, so 0.
            startOffset = (responseCode == HttpURLConnection.HTTP_OK && dataSpec.position != 0) ? dataSpec.position : 0;

            boolean isCompressed = (dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0;
            if (isCompressed) {
                // With gzip allowed the header length is not used; only the requested length,
                // possibly -1.
                bytesTotal = dataSpec.length;
            } else {
                long contentLength = getContentLength(connection);
                // Example: requested length -1, Content-Length 5000 and startOffset 1000 give
                // bytesTotal 4000.
                bytesTotal = dataSpec.length != -1 ? dataSpec.length
                        : contentLength != -1 ? contentLength - startOffset : -1;
            }

            try {
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                closeConnection();
                throw new HttpDataSourceException(e, dataSpec, 1);
            }

            opened = true;
            return bytesTotal;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            try {
                // Skips any leading bytes first; IOExceptions from either step are wrapped with
                // type 2.
                skipFully();
                return readInternal(buffer, offset, readLength);
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, 2);
            }
        }

        @Override
        public void close() throws HttpDataSourceException {
            try {
                if (inputStream != null) {
                    // Passes the remaining byte count to Util.maybeTerminateInputStream before the
                    // stream is closed.
                    Util.maybeTerminateInputStream(connection, getBytesRemaining());
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        throw new HttpDataSourceException(e, dataSpec, 3);
                    }
                }
            } finally {
                // Runs even if closing the stream throws, so the stream and connection are always
                // cleared.
                inputStream = null;
                closeConnection();
                if (opened) {
                    opened = false;
                }
            }
        }

        /**
         * Returns the number of bytes that have not been read since the last call to {@link #open}.
         */
        final long getBytesRemaining() {
            // Example: bytesTotal 4000 after reading 1500 gives 2500; an unknown total stays -1.
            return bytesTotal == -1 ? bytesTotal : bytesTotal - bytesRead;
        }

        private HttpURLConnection openConnection(DataSpec dataSpec) throws IOException {
            URL url = new URL(dataSpec.uri.toString());
            byte[] postBody = dataSpec.postBody;
            long position = dataSpec.position;
            long length = dataSpec.length;
            boolean allowGzip = (dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0;
            // Without the cross-protocol option HttpURLConnection follows redirects itself.
            if (!allowCrossProtocolRedirects) {
                return makeConnection(url, postBody, position, length, allowGzip, true);
            }

            // Manually follow any cross protocol redirects since HttpURLConnection won't.
            int redirectCount = 0;
            // The post-increment test allows 21 attempts; after the last, redirectCount is 22, the
            // number in the exception message.
            while (redirectCount++ <= MAX_REDIRECTS) {
                HttpURLConnection conn = makeConnection(url, postBody, position, length, allowGzip, false);
                int responseCode = conn.getResponseCode();
                // 300 to 303 are followed with the body dropped; 307 and 308 only when there is no
                // body to resend.
                if (responseCode == HttpURLConnection.HTTP_MULT_CHOICE
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                        || (postBody == null && (responseCode == 307 /* HTTP_TEMP_REDIRECT */
                        || responseCode == 308 /* HTTP_PERM_REDIRECT */))) {
                    postBody = null;
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    url = resolveRedirect(url, location);
                    continue;
                }
                return conn;
            }

            throw new NoRouteToHostException("Too many redirects: " + redirectCount);
        }

        private HttpURLConnection makeConnection(URL url, byte[] postBody, long position,
                                                           long length, boolean allowGzip, boolean followRedirects) throws IOException {

            // Example Range values: position 1000 with length 500 gives "bytes=1000-1499", with
            // length -1 "bytes=1000-"; position 0 with length -1 sends none.
            HttpURLConnection connection = CommonUtil.Parser.getConnection(url);
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setRequestProperty("User-Agent", userAgent);
            // Locked so request properties are read consistently while building the connection.
            synchronized (requestProperties) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (!(position == 0 && length == -1)) {
                String rangeRequest = "bytes=" + position + "-";
                if (length != -1) {
                    rangeRequest += (position + length - 1);
                }
                connection.setRequestProperty("Range", rangeRequest);
            }
            if (!allowGzip) {
                // Asking for identity encoding keeps the byte counts equal to the declared
                // lengths.
                connection.setRequestProperty("Accept-Encoding", "identity");
            }
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setDoOutput(postBody != null);
            if (postBody != null) {
                connection.setRequestMethod("POST");
                // An empty body connects without writing; a non-empty one uses fixed-length
                // streaming and is written in full.
                if (postBody.length == 0) {
                    connection.connect();
                } else {
                    connection.setFixedLengthStreamingMode(postBody.length);
                    connection.connect();
                    OutputStream os = connection.getOutputStream();
                    os.write(postBody);
                    os.close();
                }
            } else {
                connection.connect();
            }
            return connection;
        }

        private static URL resolveRedirect(URL url, String location) throws IOException {
            // A redirect without a Location header fails; relative locations resolve against the
            // current URL, and only http and https are accepted.
            if (location == null) {
                throw new ProtocolException("Null location redirect");
            }
            // Form the new url.
            url = new URL(url, location);
            // Check that the protocol of the new url is supported.
            String protocol = url.getProtocol();
            if (!"https".equals(protocol) && !"http".equals(protocol)) {
                throw new ProtocolException("Unsupported protocol redirect: " + protocol);
            }
            return url;
        }

        /**
         * Attempts to extract the length of the content from the response headers of an open connection.
         *
         * @param connection The open connection.
         * @return The extracted length.
         */
        private static long getContentLength(HttpURLConnection connection) {
            // Returns -1 when neither header yields a number. Example: Content-Length 400 with
            // Content-Range "bytes 1000-1499/5000" logs a mismatch and returns 500, the larger
            // value.
            long contentLength = -1;

            String contentLengthHeader = connection.getHeaderField("Content-Length");
            if (!TextUtils.isEmpty(contentLengthHeader)) {
                try {
                    contentLength = Long.parseLong(contentLengthHeader);
                } catch (NumberFormatException e) {
                    CnCLogger.Log.e("Unexpected Content-Length [" + contentLengthHeader + "]");
                }
            }

            String contentRangeHeader = connection.getHeaderField("Content-Range");
            if (!TextUtils.isEmpty(contentRangeHeader)) {
                Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRangeHeader);
                if (matcher.find()) {
                    try {
                        long contentLengthFromRange =
                                Long.parseLong(matcher.group(2)) - Long.parseLong(matcher.group(1)) + 1;
                        if (contentLength < 0) {
                            // No usable Content-Length, so use the length from the range.
                            contentLength = contentLengthFromRange;
                        } else if (contentLength != contentLengthFromRange) {
                            // On a mismatch between the two headers, take the larger value.
                            CnCLogger.Log.w("Inconsistent headers [" + contentLengthHeader + "] ["
                                    + contentRangeHeader + "]");
                            contentLength = Math.max(contentLength, contentLengthFromRange);
                        }
                    } catch (NumberFormatException e) {
                        CnCLogger.Log.e("Unexpected Content-Range [" + contentRangeHeader + "]");
                    }
                }
            }
            return contentLength;
        }

        /**
         * Skips any bytes that need skipping. Else does nothing.
         */
        private void skipFully() throws IOException {
            // The static recycledBuffer is shared by all instances; getAndSet(null) gives this
            // call sole use, and a concurrent caller allocates its own. Example: startOffset 10000
            // reads 4096, 4096, then 1808 bytes.
            if (bytesSkipped == startOffset) {
                // Nothing to skip.
                return;
            }
            // Acquire the shared skip buffer.
            byte[] skipBuffer = recycledBuffer.getAndSet(null);
            if (skipBuffer == null) {
                skipBuffer = new byte[4096];
            }

            while (bytesSkipped != startOffset) {
                int readLength = (int) Math.min(startOffset - bytesSkipped, skipBuffer.length);
                int read = inputStream.read(skipBuffer, 0, readLength);
                // Checked after each read so an interrupted thread stops skipping.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
                if (read == -1) {
                    throw new EOFException();
                }
                bytesSkipped += read;
            }

            // Release the shared skip buffer.
            recycledBuffer.set(skipBuffer);
        }

        /**
         * Reads up to {@code length} bytes of data and stores them into {@code buffer}, starting at
         * index {@code offset}.
         * <p>
         * This method blocks until at least one byte of data can be read, the end of the opened range is
         * detected, or an exception is thrown.
         *
         * @param buffer The buffer into which the read data should be stored.
         * @param offset The start offset into {@code buffer} at which data should be written.
         * @param readLength The maximum number of bytes to read.
         * @return The number of bytes read, or -1 if the end of the opened range
         *     is reached.
         * @throws IOException If an error occurs reading from the input.
         */
        private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
            // A stream end before bytesTotal bytes throws EOFException; with an unknown total any
            // end is accepted.
            if (readLength == 0) {
                return 0;
            }

            int read = inputStream.read(buffer, offset, readLength);
            if (read == -1) {
                if (bytesTotal != -1 && bytesTotal != bytesRead) {
                    // The server closed the connection having not sent sufficient data.
                    throw new EOFException();
                }
                return -1;
            }

            bytesRead += read;
            return read;
        }

        /**
         * Closes the current connection quietly, if there is one.
         */
        private void closeConnection() {
            // Disconnect errors are logged only, and the field is cleared either way.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    CnCLogger.Log.e("Unexpected error while disconnecting", e);
                }
                connection = null;
            }
        }
        /**
         * Caps the manual redirect loop in openConnection.
         */
        private static final int MAX_REDIRECTS = 20;
        /**
         * 8 * 1000 ms, eight seconds for both connect and read.
         */
        private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
        private static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
        /**
         * One skip buffer kept between skipFully calls to avoid allocating a new one each time.
         */
        private static final AtomicReference<byte[]> recycledBuffer = new AtomicReference<byte[]>();


        /**
         * Thrown when an attempt to open a connection results in a response code not in the 2xx range.
         */
        final class InvalidResponseCodeException extends HttpDataSourceException {

            /**
             * The response code that gave rise to the exception.
             */
            final int responseCode;

            /**
             * The headers in the response.
             */
            final Map<String, List<String>> headers;

            /**
             * Always type 1, since it is thrown only from open().
             */
            InvalidResponseCodeException(int responseCode, Map<String, List<String>> headers, DataSpec dataSpec) {
                super("Response code: " + responseCode, dataSpec, 1);
                this.responseCode = responseCode;
                this.headers = headers;
            }

        }
        /**
         * Thrown when an exception is encountered whilst opening and reading from an {@link UriDataSource}.
         */
        class HttpDataSourceException extends IOException {

            /**
             * The {@link DataSpec} of the connection on which the error occurred.
             */
            final DataSpec dataSpec;

            /**
             * The type of operation that was being performed: 1 open, 2 read, 3 close.
             */
            public final int type;

            /**
             * type records the failing operation: 1 open, 2 read, 3 close.
             */
            HttpDataSourceException(String message, DataSpec dataSpec, int type) {
                super(message);
                this.dataSpec = dataSpec;
                this.type = type;
            }

            HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
                super(cause);
                this.dataSpec = dataSpec;
                this.type = type;
            }

            HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
                super(message, cause);
                this.dataSpec = dataSpec;
                this.type = type;
            }

        }

    }

}
