package com.briridor.virtuososdk.ads.googledai.parser;

import com.briridor.virtuososdk.utility.logger.CnCLogger;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * Parser for google dynamic ad insertion document stream.
 */
public class DAIParser {
	
	/*
	 * Library for parsing of json stream - Moshi - makes use of Okio framework.
	 */
	public static final int INVALID_DOCUMENT_ERROR = -2;
	/**
	 * These codes are negative so they never collide with 0, which means no error.
	 */
	public static final int INCOMPLETE_DOCUMENT_ERROR = -3;
	
	/**
	 * Each parse of a non-null stream resets this field to 0 and a failed parse then sets it. A
	 * null-stream call leaves the previous value in place.
	 */
	private int lastErrorCode = 0;
	
	/**
	 * Parse an ad stream into an object models
	 * @param stm input stream to parse
	 * @return null on parse failure
	 */
	public DAIAdStream parseDAIStream(InputStream stm) {		
		// A null stream returns null without setting an error code.
		if (stm != null) {
			lastErrorCode = 0;
			BufferedSource src = null;
			try {
				src = Okio.buffer(Okio.source(stm));
				Moshi moshi = new Moshi.Builder().build();
				JsonAdapter<DAIAdStream> adapter = moshi.adapter(DAIAdStream.class);
				// This can also return null when the document is a bare JSON null.
				return adapter.fromJson(src);			
			} catch (JsonDataException je) {
				CnCLogger.Log.i("DAI document missing data : " + je.getMessage());	
				lastErrorCode = INCOMPLETE_DOCUMENT_ERROR;
			} catch (IOException ioe) {
				CnCLogger.Log.i("DAI document invalid : " + ioe.getMessage());
				lastErrorCode = INVALID_DOCUMENT_ERROR;
			} finally {
				// Closing the buffered source also closes the wrapped stream. Close failures are
				// ignored.
				if (src != null) {
					try {					
						src.close();
					} catch (IOException ioe) {}
				}
			}
		} 
		return null;		
	}
	
	/**
	 * Get the error associated with the last parse call
	 * 0 - implies no-error
	 * @return error
	 */
	public int getLastErrorCode() {
		return lastErrorCode;
	}
}
