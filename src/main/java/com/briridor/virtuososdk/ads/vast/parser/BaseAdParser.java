package com.briridor.virtuososdk.ads.vast.parser;

import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class BaseAdParser
{
	protected XmlPullParser xmlParser;
	protected String durationText = null;
	private static final int[] SECONDS_MULTIPLIERS = {3600, 60, 1};


	/**
	 * Returns -1 for any text that does not parse, so a real "-1" cannot be told apart from a
	 * failure.
	 */
	protected int parseInteger(String s)
	{
		int value = -1;
		try
		{
			value = Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			CnCLogger.Log.d("Failed to parse " + s);
		}

		return value;
	}

	protected boolean parseBoolean(String s)
	{
		boolean value = false;
		if (!TextUtils.isEmpty(s))
		{
			// Only "true", in any case, gives true; "1", "yes" or null give false.
			value = "TRUE".equalsIgnoreCase(s);
		}

		return value;
	}
	
	/**
	 * Returns 0 for empty text, -1 if there are not three parts, and a part that fails to parse
	 * adds 0. "01:02:03" gives 3723; "00:00:05.5" gives 5, as the fraction of a second is dropped.
	 */
	protected int parseDuration()
	{
		int durationInSeconds = 0;
		
		if (TextUtils.isEmpty(durationText))
		{
			CnCLogger.Log.w("Duration empty");
		}
		else
		{
			// Attempt to parse a Duration in seconds
			String[] parts = durationText.split(":");
			
			// Should be HH:MM:SS
			if (parts.length == 3)
			{
				for (int i=0; i<3; i++)
				{
					String part = parts[i];
					try
					{
						double value = Double.parseDouble(part);
						durationInSeconds += (int) (value * SECONDS_MULTIPLIERS[i]);
					}
					catch (NumberFormatException e)
					{
						CnCLogger.Log.w("Could not parse time from " + part);
					}
				}
			}
			else
			{
				CnCLogger.Log.w("Could not parse duration " + durationText);
				durationInSeconds = -1;
			}
		}
		
		return durationInSeconds;
	}
	
	protected String normaliseUrl(String str)
	{
		String normalised = null;
		
		try {
			normalised = new URL(str).toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return normalised;
	}

}
