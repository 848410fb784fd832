/*
 * Manages the SDK's SQLite database through one process-wide VSdkDb built by init. Its
 * DatabaseHelper hands out a single shared handle: getReadableDatabase and getWritableDatabase
 * both take a shared ReentrantLock, which the caller must give back with releaseDatabase. A
 * main-thread Handler closes the handle after ten idle minutes once a close has been requested.
 * Opening goes through OpenHelper, which builds every table on a fresh install, or otherwise walks
 * migrate one step at a time from the stored version up to DB_VERSION; the steps add columns, move
 * registry values into the settings and backplane tables, and re-encrypt encrypted fragment files.
 * CryptoHelper supplies the keys for that re-encryption from a seed and salt kept in the registry
 * table, using a SHA-1 based generator for the older key and PBKDF2 for the newer one. When the
 * instance is built, the stored destination path is used to set up directory monitoring.
 */
package com.briridor.virtuososdk.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.database.impl.provider.Utility;
import com.briridor.virtuososdk.monitor.DirectoryMaintainer;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Database abstraction and factory. Used to manage database handles for the application and provide access
 * to the underlying database via synchronized access.
 */
public class VSdkDb
{
    //Version number which forces the tables to be dropped and recreated
    private static final int VERSION_LATEST = 9999;
    
	/**
	 * Process-wide singleton set by init and cleared by release; getInstance returns it as it is,
	 * so callers see null before init and after release.
	 */
	static private VSdkDb instance = null;
    
	/**
	 * Shared database handle, opened by the helper and closed after a period of inactivity.
	 */
	static private SQLiteDatabase database = null;
	
	//Locking mechanism to serialise access to the database by multiple threads
	private static Lock lock = new ReentrantLock(); 
	
	/**
	 * Database file name.
	 */
	private static final String DB_NAME = "virtuososdk.db";
	
	/**
	 * Current database version number.
	 */
    private static final int DB_VERSION = 52;

    //tables for our data types.
    public static final String FILE_TABLE_NAME      = "file";
    /**
     * Several migrate steps spell the table names file, fragment, feed, event, settings, backplane
     * and asset_keys literally in ALTER statements, so renaming one of these constants only
     * changes the name on fresh installs.
     */
    public static final String REGISTRY_TABLE_NAME  = "registry";
    public static final String EVENT_TABLE_NAME  	= "event";
    public static final String FEED_TABLE_NAME  	= "feed";
    public static final String FRAGMENT_TABLE_NAME  = "fragment";
    public static final String ROOT_MANIFEST_TABLE_NAME = "manifest";
    /**
     * The license table is named asset_keys; createLicenseTable, createKeyIndices and
     * removeDuplicateKeys use this constant, while migration step 35 writes the name literally.
     */
    public static final String LICENSE_TABLE_NAME  = "asset_keys";
    public static final String VAST_AD_TABLE_NAME = "adverts";
    public static final String VAST_TRACKING_TABLE_NAME = "adTracking";
    public static final String AD_CREATIVE_SLOT_TABLE_NAME = "adslots";
    public static final String AD_VIDEO_CACHE_TABLE_NAME = "adfiles";
    public static final String AD_RESPONSE_TABLE_NAME = "adResponses";

	
    // Name of our Content Provider being used to access this database
    private static String authority = null;    
    
    /**
     * Only ever dropped: the clean-slate branch and step 22 drop a providers table, and no method
     * here creates one.
     */
    public static final String PROVIDER_TABLE_NAME = "providers";
    
    /**
     * The settings table is expected to hold one configuration row; the constructor reads
     * destinationPath from whichever row the query returns first.
     */
    public static final String SETTINGS_TABLE_NAME = "settings";
    public static final String BACKPLANE_TABLE_NAME = "backplane";
    public static final String DOWNLOAD_REMOVED_TABLE_NAME = "downloadRemoved";
    public static final String DOWNLOAD_END_TABLE_NAME = "downloadEnd";
    public static final String ASSET_VIEWED_TABLE_NAME= "assetViewed";

    // Set during an upgrade when the backplane needs to be synced afterwards
    private static boolean backplaneSyncPending = false;

    /**
     * Obtained from DirectoryMaintainer.getInstance in the constructor and reused by every
     * resetDirectoryMonitor call.
     */
    DirectoryMaintainer directoryMaintainer;
    
	/**
	 * Synchronized so that threads racing on the first call still build only one instance; later
	 * calls do nothing, and the context and authority they pass are ignored in favour of the first
	 * ones.
	 */
	public static synchronized void init(Context aContext, String Authority)
    {
    	CnCLogger.Log.d("initialising the db.");
		if(instance == null)
		{
	    	CnCLogger.Log.d("creating the db instance.");
			instance = new VSdkDb(aContext, Authority);
		}
    }
    
    /**
     * Precondition: init has run, because instance is dereferenced directly. Closes the open
     * helper and drops the singleton, so the next init builds a fresh VSdkDb, runs the constructor
     * again and resets directory monitoring.
     */
    public static void release()
    {
    	CnCLogger.Log.d("releasing the db instance.");
    	instance.helper.openHelper.close();
    	instance = null;
    }

    /**
     * Get a reference to the singleton instance of this Database
     * @return A reference to the Database
     */
    public static VSdkDb getInstance()
    {
    	return instance;
    }
    
    /**
     * Get the helper to the Database
     * @return A reference to the Database helper
     */
    public static DatabaseHelper getHelper()
    {
    	// Returns null before init and after release, so every caller must handle a missing helper
    	// before it asks for a database.
    	if(instance != null)
    	{
    		return instance.helper;
    	}    	
    	return null;
    }
        
    
    /**
     * Helper used to access the database
     */
    private DatabaseHelper helper = null;

	/**
	 * Constructor creates the class and obtains a database handle.
	 * 
	 * @param aContext the application context
	 * @param authority the authority of the content provider
	 */
	private VSdkDb( Context aContext, String authority)
	{
		helper = null;
		// authority is static and must be set before the helper below opens the database:
		// migration step 4 stamps it onto every file row, and onUpgrade builds its broadcast
		// action name from it.
		VSdkDb.authority = authority;
		// Building the helper opens the database at once, so onCreate or onUpgrade, and with them
		// the whole migration chain, can run on this thread inside the constructor.
		helper = new DatabaseHelper(aContext);
		directoryMaintainer = DirectoryMaintainer.getInstance();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		//Read the destination path to set up directory monitoring
		String destPath = null;
		// Takes the shared lock. The releaseDatabase in the finally block is the matching unlock
		// and runs even when the query throws.
		db = helper.getReadableDatabase();
		
		try
		{
			// Reads destinationPath from the first settings row. A missing table, an empty table
			// or any query error leaves destPath null and is only logged as a warning.
			cursor = db.query(
					SETTINGS_TABLE_NAME,
					new String[] { "destinationPath" }, 
					null, null, null, null, 
					null);
			
			if(cursor!= null && cursor.moveToFirst())
			{
				destPath = cursor.getString(0);
			}
		}
		catch(Exception e)
		{
			CnCLogger.Log.w("Could not get destination path for directory monitoring", e);
		}
		finally
		{
			if(cursor!=null)
			{
				if(!cursor.isClosed())
				{
					cursor.close();
				}
			}
			helper.releaseDatabase();
		}
		//Let's reset the monitor for directories on init
		String pathCore = destPath != null ? destPath : "/";
		// With no stored path, monitoring is rooted at "/". A stored path may carry the
		// absolute-path flag, which resetDirectoryMonitor detects and strips.
		resetDirectoryMonitor(aContext, pathCore);
	}
	
	/**
	 * Rebuilds directory monitoring for a destination path. cancelAllMonitors runs before the new
	 * directories are added, then the root, media and KS paths derived from the same path and the
	 * same isAbsolute flag are passed together to addandCreateDirectoryWithDependants.
	 */
	public void resetDirectoryMonitor(Context aContext, String pathCore)
	{
		String path = pathCore;
		boolean isAbsolute = false;
		// When Settings.pathIsAbsolute reports the flag, the flag is removed and isAbsolute is set
		// to true; both the stripped path and the flag go to each CommonUtil.Directory path
		// builder.
		if(Settings.pathIsAbsolute(path))
		{
			isAbsolute = true;
			path = Settings.stripFlagFromDestinationPath(path);
		}
		directoryMaintainer.cancelAllMonitors();
		directoryMaintainer.addandCreateDirectoryWithDependants(
				CommonUtil.Directory.getExpectedROOTPath(aContext, path, isAbsolute),
				CommonUtil.Directory.getExpectedMediaPath(aContext, path, isAbsolute),
				CommonUtil.Directory.getExpectedKSPath(aContext, path, isAbsolute));
	}

	/**
	 * This method is used to grab the entire FILE database and chunk it off into
	 * CnCLogger for debugging.
	 */
	public void dumpDbToLog()
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			// Takes the shared lock. It is released straight after the query below, before the
			// rows are read from the cursor.
			db = helper.getReadableDatabase();

			cursor = db.query(FILE_TABLE_NAME, null, null, null, null, null, null);
			
			helper.releaseDatabase();
			
			if(cursor!=null)
			{
				StringBuilder sb = new StringBuilder();
				String[] colNames = cursor.getColumnNames();
				for(String colName : colNames)
				{
					sb.append(colName);
					sb.append("\t");
				}
				// The header row and each data row end in CRLF, and every cell, including the
				// last, is followed by a tab. The whole table is sent to the log as one string.
				sb.append("\r\n");
				while(cursor.moveToNext())
				{
					for(int index = 0; index < cursor.getColumnCount(); index++)
					{
						String columnData = cursor.getString(index);
						// TextUtils.isEmpty is true for both null and "", so both print as the
						// literal text null and the log cannot tell them apart.
						columnData = TextUtils.isEmpty(columnData) ? "null" : columnData;
						sb.append(columnData);
						sb.append("\t");
					}
					sb.append("\r\n");
				}
				
				CnCLogger.Log.d(sb.toString());
			}
		}
		finally
		{
			if(cursor!=null && !cursor.isClosed())
			{
				cursor.close();
				cursor = null;
			}
		}
	}


	/***
	 * Helper class for cryptographic functions
	 */
	private static class CryptoHelper
	{
		private static final byte[] zeroBytes = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
		/**
		 * Perform PBKDF2 encrypt.
		 * 
		 * @param password
		 * @param secretData
		 * @param salt
		 * @return the encrypted data
		 * @throws Exception
		 */
		static byte[] encrypt(String password, byte[] secretData, byte[] salt) throws Exception
		{
			CnCLogger.Log.d("encrypt");
	
			// The PBKDF2 key has as many bytes as the salt. A 32-byte salt gives an AES-256 key
			// and a 16-byte salt an AES-128 key. The same password and salt always give the same
			// key, which is what lets decrypt reverse this.
			byte[] encodedKey = pbkdf2Derive(password.toCharArray(), salt);
			return aesEncrypt(encodedKey, secretData);
		}
	
		/**
		 * Perform PBKDF2 decrypt.
		 * 
		 * @param password
		 * @param secretData
		 * @param salt
		 * @return the decrypted data
		 * @throws Exception
		 */
		static byte[] decrypt(String password, byte[] secretData, byte[] salt) throws Exception
		{
			// Reverses encrypt. The key is derived again from the password and salt, so both must
			// match the ones used for encryption; otherwise the cipher fails or returns different
			// bytes.
			byte[] encodedKey = pbkdf2Derive(password.toCharArray(), salt);
			return aesDecryptRaw(encodedKey, secretData);
		}
	
		/**
		 * Decrypt, using a key derived only from the password, with no salt or iterations
		 * 
		 * @param password
		 * @param secretData
		 * @return the decrypted data
		 * @throws Exception
		 */
		static byte[] decryptInsecure(String password, byte[] secretData) throws Exception
		{
			CnCLogger.Log.d("decryptInsecure");
	
			// The key comes from the password bytes alone, expanded by Sha1Prng to the length
			// chosen by pickAesKeySize, so on one device a given password always yields the same
			// key. String.getBytes uses the platform default charset.
			byte[] encodedKey = deriveAesKey(password.getBytes());
			return aesDecrypt(encodedKey, secretData);
		}
		
		/**
		 * Uppercase digit table indexed by nibble value 0 to 15.
		 */
		static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
		/**
		 * Writes each byte as two uppercase hex digits, high nibble first, so the output is twice
		 * the input length. The & 0xFF stops negative bytes from sign-extending: (byte)-1 becomes
		 * v = 255 and prints FF, and 0x3A gives v >>> 4 = 3 and v & 0x0F = 10, which prints 3A.
		 */
		private static String toHex(byte[] bytes)
		{
			char[] hexChars = new char[bytes.length * 2];
			for ( int j = 0; j < bytes.length; j++ ) 
			{
				int v = bytes[j] & 0xFF;
				hexChars[j * 2] = hexDigits[v >>> 4];
				hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
			}
			return new String(hexChars);
		}
	
		/**
		 * Perform re-encryption of a file from the 'insecure' encryption scheme to the 'secure' encryption scheme using 
		 * the provided password and salt.
		 * 
		 * @param password - the password to use
		 * @param file - the file containing data to encrypt
		 * @param salt - the salt data to use
		 * 
		 * @return the size of the re-encrypted file, or 0 if writing failed
		 */
		static long reencryptFile(String password, File file, byte[] salt)
		{
			// Stays 0 unless the new ciphertext is written. Once it is set from the written file,
			// it is returned even if the read-back check below fails or throws.
			long retVal = 0l;
			// The whole file is read into one array, and its length is cast to int, so the file
			// must fit in memory and stay under 2 GiB.
			int length = (int) file.length();
			byte[] data = new byte[length];
			
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			
			try
			{
				bis = new BufferedInputStream(new FileInputStream(file));
				// A single read call may return fewer bytes than requested. A short read is only
				// logged, and the partly filled buffer is still decrypted.
				int read = bis.read(data);
				CnCLogger.Log.d("read " + read + " from file of " + length);
				if(length != read)
				{
					CnCLogger.Log.e("did not read file fully");
				}
				
				// The input stream is closed here, not only in finally, so the same file can be
				// opened for writing below. bis is nulled so the finally block does not close it a
				// second time.
				try
				{
					bis.close();
				}
				catch(Exception closeEx)
				{
					CnCLogger.Log.d("caught exception closing bis after reading of file");
				}
				finally
				{
					bis = null;
				}
				
				CnCLogger.Log.d("For File: " + file.getName());
				// Order matters. The data is fully decrypted under the old key and re-encrypted
				// under the salted key before the file is opened for writing, because
				// FileOutputStream truncates the file when it opens.
				byte[] decrypted = decryptInsecure(password, data);
				byte[] buffer = encrypt(password, decrypted, salt);
				
				fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.flush();
				try
				{
					fos.close();
					fos = null;
				}
				catch(Exception closeEx)
				{
					CnCLogger.Log.d("caught exception closing fos after writing of file");
				}

				// Recorded here because the caller compares it with the size before re-encryption
				// and writes it to the fragment's currentSize when the two differ.
				retVal = file.length();
				
				//Verify the written data by reading it back
				File verifyFile = new File(file.getAbsolutePath());
				bis = new BufferedInputStream(new FileInputStream(verifyFile));
				int verifyLength = (int) verifyFile.length();
				byte[] verify = new byte[verifyLength];
				if(verifyLength != bis.read(verify))
				{
					CnCLogger.Log.e("did not read file fully 2");				
				}						
				try
				{
					bis.close();
				}
				catch(Exception closeEx)
				{
					CnCLogger.Log.d("caught exception closing bis after reading of file");
				}
				finally
				{
					bis = null;
				}
	
				//Decrypt the data read back from the file and compare it to the in-memory decrypted data
				verify = decrypt(password, verify, salt);
	
				// Both plaintexts are compared as hex strings. A mismatch is logged with both
				// values but does not change the size returned.
				String inPlanData = toHex(decrypted);
				String fileData = toHex(verify);
				
				if(!inPlanData.equals(fileData))
				{
					CnCLogger.Log.e("re-encrypt results in different data " + 
							"\r\n" + 
							"old: " + inPlanData + "\r\n" + 
							"new: " + fileData);
				}
				CnCLogger.Log.d("reencrypted file is: " + retVal);
				
			}
			catch(Exception e)
			{
				// Catches any failure in the read, in either cipher step or in the write. If it
				// happens before the size is recorded, the method returns 0, which the caller logs
				// as a failed re-encryption.
				CnCLogger.Log.e("caught exception [" + e.getClass().getSimpleName() + "]performing rencrypt: " + e.getMessage());
			}
			finally
			{
				// Closes whichever stream an exception left open. Each close has its own try, so
				// if one close fails the other stream is still closed.
				try
				{
					if(bis != null)
					{
						bis.close();
					}
				}
				catch(Exception closeEx)
				{
					CnCLogger.Log.d("caught exception closing bis in reencrypt");
				}
				bis = null;
	
				try
				{
					if(fos != null)
					{
						fos.close();
					}
				}
				catch(Exception closeEx)
				{
					CnCLogger.Log.d("caught exception closing fos in reencrypt");
				}
				fos = null;
			}
			return retVal;
		}
	
		/**
		 * Returns the stored seed, generating and storing a new one if none exists.
		 * 
		 * @return A seed to use for encryption
		 */
		static String getOrCreateSeed(SQLiteDatabase db)
		{
			// Looks up the registry row named simpleWidgetLineLength. When it is missing, a new
			// seed is made and inserted under that name. The method returns null only if the query
			// or the insert throws.
			String val = null;
	
			Cursor cursor = null;
			try 
			{
				cursor = db.query(REGISTRY_TABLE_NAME,															
						new String[] {"name", "value"}, 
						"name=?", new String[] { "simpleWidgetLineLength" }, 
						null, null, null);
	
				if(null != cursor && cursor.moveToFirst()) 
				{
					int columnIndex = cursor.getColumnIndex("value");
					val = cursor.getString(columnIndex);
				}
				else
				{
					CnCLogger.Log.e("Could not retrieve seed Generating new");
					
					// Long.toString of the UUID's high 64 bits gives a decimal string of up to 20
					// characters: 19 digits plus an optional minus sign. This text, not raw bytes,
					// is the password passed to both key derivations.
					Long mostSignificant = UUID.randomUUID().getMostSignificantBits();
					val = Long.toString(mostSignificant);
					
					//Enter the seed info into the db.
					ContentValues cV = new ContentValues();
					cV.put("name", "simpleWidgetLineLength");
					cV.put("value", val);
					db.insert(REGISTRY_TABLE_NAME, null, cV);
				}
			}
			catch(Throwable t)
			{
				CnCLogger.Log.e("Failed to retrieve seed" + t.getMessage());
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
				{
					cursor.close();
					cursor = null;
				}
			}
			
			return val;
		}

		/**
		 * Returns the largest AES key size, in bytes, that KeyGenerator accepts here: 32 if
		 * 256-bit init succeeds, otherwise 24 for 192, otherwise 16 for 128. If 128 also fails,
		 * the exception propagates. The salt length and the Sha1Prng key length both follow this
		 * result.
		 */
		private static int pickAesKeySize() throws NoSuchAlgorithmException
		{
			SecureRandom rng = new SecureRandom();
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			// Divides bit counts by 8 (the variable keeps its name BYTES_IN_BITS), so 256 bits
			// becomes 32 bytes.
			int BYTES_IN_BITS = 8;
	
			try 
			{
				generator.init(256, rng); //try 256
				return (256 / BYTES_IN_BITS);
			} 
			catch (Exception e) 
			{
				try 
				{
					generator.init(192, rng); //try 192
					return (192 / BYTES_IN_BITS);
				} 
				catch (Exception ex) 
				{
					generator.init(128, rng); //try 128
					return (128 / BYTES_IN_BITS);
				}
			}
		}
	
		/**
		 * Function to derive a key for AES encryption based on a seed.
		 * 
		 * @param seed The seed to use
		 * @return The AES key
		 * @throws Exception All listed exceptions
		 */
		private static byte[] deriveAesKey(byte[] seed) throws Exception  
		{
			// Expands the seed into keySize bytes with Sha1Prng. Wrapping them in SecretKeySpec
			// and calling getEncoded hands the same bytes back as the AES key.
			int keySize = pickAesKeySize();
			byte[] key = Sha1Prng.sha1PrngBytes(seed, keySize);
			SecretKeySpec newKey = new SecretKeySpec(key,"AES");
			return newKey.getEncoded();
		}
	
		/**
		 * PBKDF2 - Generate salt to use
		 * 
		 * @return The salt information to use
		 */
	
		private static String generateSalt() throws NoSuchAlgorithmException
		{
			// The salt has as many bytes as the AES key, because pbkdf2Derive asks for salt.length
			// * 8 bits. With NO_PADDING a 32-byte salt encodes to 43 Base64 characters, 24 bytes
			// to 32 and 16 bytes to 22.
			byte[] saltData = new byte[pickAesKeySize()];
			// Initialize a secure random number generator
			SecureRandom r = new SecureRandom();
			// fill the salt with random data
			r.nextBytes(saltData);
	
			CnCLogger.Log.d("salt length: " + saltData.length);
			CnCLogger.Log.d("salt Content Hex: " + toHex(saltData));
	
			return Base64.encodeToString(saltData, Base64.NO_PADDING);
		}
	
		/**
		 * Same lookup-or-create pattern as getOrCreateSeed, under the registry name
		 * simpleWidgetTextLength, but it returns bytes: the stored text is Base64-decoded with
		 * NO_PADDING, matching how generateSalt encoded it.
		 */
		static byte[] getOrCreateSalt(SQLiteDatabase db)
		{
			String val = null;
	
			Cursor cursor = null;
			try 
			{
				cursor = db.query(REGISTRY_TABLE_NAME,															
						new String[] {"name", "value"}, 
						"name=?", new String[] { "simpleWidgetTextLength" }, 
						null, null, null);
	
				if(null != cursor && cursor.moveToFirst()) 
				{
					int columnIndex = cursor.getColumnIndex("value");
					val = cursor.getString(columnIndex);
				}
				else
				{
					CnCLogger.Log.d("Generating salt");
					val = generateSalt();
	
					//Enter the salt info into the db.
					ContentValues cV = new ContentValues();
					cV.put("name", "simpleWidgetTextLength");
					cV.put("value", val);
					db.insert(REGISTRY_TABLE_NAME, null, cV);    
				}
			}
			catch(Throwable t)
			{
				CnCLogger.Log.e("Failed to retrieve salt: " + t.getMessage());
			}
			finally
			{
				if(cursor!=null && !cursor.isClosed())
				{
					cursor.close();
					cursor = null;
				}
			}
			
			return Base64.decode(val, Base64.NO_PADDING);
		}
	
		/**
		 * Runs 1000 iterations with the factory chosen by getKeyFactory and returns salt.length
		 * bytes. For example, a 16-byte salt gives outputKeyLength 128 and a 16-byte key. The
		 * iteration count and the output length both shape the key, so changing either one means
		 * files encrypted earlier no longer decrypt.
		 */
		private static byte[] pbkdf2Derive(char[] password, byte[] salt) throws Exception
		{
			final int iterations = 1000;
			final int outputKeyLength = salt.length * 8;
	
			PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, outputKeyLength);
			SecretKeyFactory secretKeyFactory = getKeyFactory();
			try
			{
				SecretKey key = secretKeyFactory.generateSecret(keySpec);
				return key.getEncoded();
			}
			catch(InvalidKeySpecException e)
			{
				CnCLogger.Log.e("InvalidKeySpecException: " + e.getMessage());
				throw e;
			}
		}
	
		/**
		 * Tries three algorithm names in turn and returns the first factory the platform provides.
		 * If none is available, the third NoSuchAlgorithmException is rethrown after logging.
		 */
		private static SecretKeyFactory getKeyFactory() throws Exception
		{
			SecretKeyFactory keyFactory = null;
			try
			{
				keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
				CnCLogger.Log.d("PBKDF2WithHmacSHA1");
			}
			catch(NoSuchAlgorithmException e)
			{
				try
				{
					keyFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA1");
					CnCLogger.Log.d("PBEWITHHMACSHA1");
				}
				catch (NoSuchAlgorithmException e2)
				{
					try
					{
						keyFactory = SecretKeyFactory.getInstance("PBEWITHHMACSHA");
						CnCLogger.Log.d("PBEWITHHMACSHA");
					}
					catch(NoSuchAlgorithmException e3)
					{
						CnCLogger.Log.e("Exhausted algorithm attempts");
						throw e3;
					}
				}
			}
			return keyFactory;
		}
	
		/**
		 * Uses the provider's default transformation for the bare name AES. Encryption and both
		 * decryption helpers request the same string, so their mode and padding match.
		 */
		private static byte[] aesEncrypt(byte[] fullKey, byte[] data) throws Exception
		{
			SecretKeySpec skeySpec = new SecretKeySpec(fullKey, "AES");
	
			// Get the AES cipher instance and initialize it for encryption
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	
			byte[] encrypted = cipher.doFinal(data);
			return encrypted;
		}
	
		/**
		 * Used only by decryptInsecure, with the key that Sha1Prng derives from the password.
		 */
		private static byte[] aesDecrypt(byte[] fullKey, byte[] data) throws Exception
		{
			SecretKeySpec skeySpec = new SecretKeySpec(fullKey, "AES");
	
			// Get the AES cipher instance and initialize it for decryption
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	
			byte[] decrypted = cipher.doFinal(data);
	
			return decrypted;
		}
	
		/**
		 * Used by decrypt with PBKDF2-derived keys; it takes the same steps as aesDecrypt.
		 */
		private static byte[] aesDecryptRaw(byte[] fullKey, byte[] data) throws Exception
		{
			SecretKeySpec skeySpec = new SecretKeySpec(fullKey, "AES");
	
			// Get the AES cipher instance and initialize it for decryption
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	
			byte[] decrypted = cipher.doFinal(data);
	
			return decrypted;
		}    
		
		/**
		 * SHA-1 based pseudo random generator used to derive keys from a seed.
		 */
		static class Sha1Prng
		{
			/**
			 * Deterministic: a new generator seeded once with the same bytes returns the same size
			 * bytes every time, and no system entropy is mixed in. The same password bytes
			 * therefore always give the same key.
			 */
			static byte[] sha1PrngBytes(byte[] seed, int size)
			{
				Sha1Prng sp = new Sha1Prng();
				sp.setSeed(seed);
				byte[] bytes = new byte[size];
				sp.nextBytes2(bytes);
				return bytes;
			}
		
			/** Mask for clearing the Low-order byte of an int */
			private static final int LOW_BYTE_CLEAR_MASK = 0x00ffffff;
		
			/**
			 * Mask for clearing the 2 low-order bytes of an int
			 */
			private static final int LOW_2BYTES_CLEAR_MASK = 0x0000ffff;
		
			/** Mask for clearing the 3 low-order bytes of an int */
			private static final int LOW_3BYTES_CLEAR_MASK = 0x000000ff;
		
			/** 0x80 followed by zeros masks, per byte */
			private static final int[] paddingBits =
			{
			0x80000000, 0x800000, 0x8000, 0x80,
			};
		
			/** Right shifts to get each byte last within a 64-bit value */
			private static final int[] shiftsLong =
			{
			0, 40, 48, 56,
			};
		
			/** Right shifts applied to the counter for the second word */
			private static final int[] shiftsBytes =
			{
			0, 8, 16, 24,
			};
		
			/**
			 * Left shifts that place the counter's low bytes into the third word when the buffered
			 * data ends partway through a word. Like the other tables, it is indexed by bitAdj (1
			 * to 3).
			 */
			private static final int[] shiftsReverse =
			{
			0, 24, 16, 8,
			};
		
			/** Masks for clearing precise bytes of a 32-bit int */
			private static final int[] clearMasks =
			{
			0xffffffff, LOW_BYTE_CLEAR_MASK, LOW_2BYTES_CLEAR_MASK, LOW_3BYTES_CLEAR_MASK
			};
		
			/**
			 * Total seed bytes absorbed so far. nextBytes2 turns it into the bit length written
			 * near the end of the block.
			 */
			private transient long byteCount;
		
			/**
			 * Scratch area. Indices 0 to 4 hold the chaining words saved after seeding. Indices 5
			 * to 20 hold a second block used when the length does not fit in the first. Indices 21
			 * to 36 hold a copy of the first block while that second block is hashed.
			 */
			private transient int[] savedState;
		
			/**
			 * The 20 bytes of the latest output block. outPosition counts how many of them have
			 * already been handed out.
			 */
			private transient byte[] outBuffer;
		
			private transient int outPosition;
		
			/**
			 * Layout: words 0 to 15 are the block being filled, 16 to 79 the expanded schedule
			 * that transform writes, 81 the byte count within the current 64-byte block, and 82 to
			 * 86 the five chaining words.
			 */
			private transient int[] workspace;
		
			/**
			 * Put into the block before each output block and incremented afterwards, so
			 * successive 20-byte blocks differ.
			 */
			private transient long blockCounter;
		
			/**
			 * -1 means never seeded, 1 means seeded with no output yet, and 2 means output has
			 * been produced. nextBytes2 refuses to run at -1 and does its one-time length setup
			 * only at 1.
			 */
			private transient int seedState;
		
			/**
			 * Sets the five starting chaining words in workspace[82..86], leaves the block empty
			 * with byte count 0, and sets outPosition to 20 so the first request finds no buffered
			 * bytes.
			 */
			private Sha1Prng()
			{
				workspace = new int[87];
				workspace[82] = 0x67452301;
				workspace[83] = 0xefcdab89;
				workspace[84] = 0x98badcfe;
				workspace[85] = 0x10325476;
				workspace[86] = 0xc3d2e1f0;
				byteCount = 0L;
				savedState = new int[37];
				outBuffer = new byte[20];
				outPosition = 20;
				blockCounter = 0L;
				seedState = -1;
			}
		
			/**
			 * Absorbs the whole array; end is an inclusive index, hence length - 1. Adds the
			 * array's length to byteCount for the final length field.
			 */
			private void updateHash(byte[] seed)
			{
				absorbBytes(workspace, seed, 0, seed.length - 1);
				byteCount += seed.length;
			}
		
			/**
			 * A null seed throws, and an empty seed only marks the generator as seeded. If output
			 * was already produced (state 2), the chaining words saved at that point are restored
			 * first, so the new seed extends the seeding state rather than the output state.
			 */
			private void setSeed(byte[] newSeed)
			{
				if(null == newSeed)
				{
					throw new NullPointerException("seed == null");
				}
		
				if(seedState == 2)
				{
					System.arraycopy(savedState, 0, workspace, 82, 5);
				}
		
				seedState = 1;
		
				if(newSeed.length != 0)
				{
					updateHash(newSeed);
				}
			}
		
			/**
			 * Fills bytes 20 at a time. Bytes left over in outBuffer are used first. Each loop
			 * pass then places the 64-bit counter and a padding bit after the buffered seed,
			 * hashes the block and copies the five chaining words out big-endian. The chaining
			 * words carry over between passes, so each block depends on every earlier one.
			 */
			synchronized void nextBytes2(byte[] bytes)
			{
				if(null == bytes)
				{
					throw new NullPointerException("bytes == null");
				}
		
				// Word index just past the buffered seed bytes. For example, 20 buffered bytes
				// give (20 + 7) >> 2 = 6, and an empty block gives 0.
				int hashIndex = workspace[81] == 0 ? 0 : (workspace[81] + 7) >> 2;
		
				if(seedState == -1)
				{
					throw new IllegalStateException("No seed supplied!");
				}
		
				// One-time setup on the first call after seeding: save the seeded chaining words
				// for setSeed to restore, clear the words from just past the counter slots up to
				// 17, and place the message length.
				if(seedState == 1)
				{
					System.arraycopy(workspace, 82, savedState, 0, 5);
					for(int it2 = hashIndex + 3; it2 < 18; it2++)
					{
						workspace[it2] = 0;
					}
		
					// Bit length of the seed plus the 8-byte counter. A 20-byte seed gives 20 * 8
					// + 64 = 224.
					long bitLen = (byteCount << 3) + 64L;
					// With fewer than 48 buffered bytes, the length fits in words 14 and 15 of
					// this block. Otherwise it goes into the second block held in savedState,
					// which the loop hashes as an extra transform when more than 48 bytes are
					// buffered.
					if(workspace[81] < 48)
					{
						workspace[14] = (int) (bitLen >>> 32);
						workspace[15] = (int) (bitLen & 0xffffffffffffffffL);
					}
					else
					{
						savedState[19] = (int) (bitLen >>> 32);
						savedState[20] = (int) (bitLen & 0xffffffffffffffffL);
					}
					// Discards any stale buffered output, so the first bytes handed out come from
					// the new seed.
					outPosition = 20;
				}
		
				seedState = 2;
		
				if(bytes.length == 0)
				{
					return;
				}
		
				int bytesPlaced = 0;
				// Takes whatever is still unused in outBuffer first; with outPosition at 20
				// nothing is taken. For example, a 12-byte request leaves 8 bytes that start the
				// next request.
				int bytesToTransfer = (20 - outPosition < bytes.length - 0) ? 20 - outPosition : (bytes.length - 0);
				if(bytesToTransfer > 0)
				{
					System.arraycopy(outBuffer, outPosition, bytes, 0, bytesToTransfer);
					outPosition += bytesToTransfer;
					bytesPlaced += bytesToTransfer;
				}
		
				if(bytesPlaced >= bytes.length)
				{
					return;
				}
		
				// Number of bytes already in the last, partly filled word (0 to 3). It decides
				// whether the counter starts a fresh word or is shifted in behind those bytes.
				int bitAdj = workspace[81] & 3;
				do
				{
					// Word-aligned case: the counter's high word, its low word, then a word
					// holding only the leading padding bit.
					if(bitAdj == 0)
					{
						workspace[hashIndex] = (int) (blockCounter >>> 32);
						workspace[hashIndex + 1] = (int) (blockCounter & 0xffffffffffffffffL);
						workspace[hashIndex + 2] = paddingBits[0];
					}
					else
					{
						// Unaligned case: the counter is spread across the partial word and the
						// next two words, using the per-bitAdj shifts and masks, with the padding
						// bit placed just after its last byte.
						workspace[hashIndex] |= ((int) (clearMasks[bitAdj] & (blockCounter >>> shiftsLong[bitAdj])));
						workspace[hashIndex + 1] = (int) ((blockCounter >>> shiftsBytes[bitAdj]) & 0xffffffffffffffffL);
						workspace[hashIndex + 2] = (int) ((blockCounter << shiftsReverse[bitAdj]) | paddingBits[bitAdj]);
					}
		
					// When the length lives in the second block, words 16 and 17 (the counter's
					// overflow from above) become that block's first two words. They are saved
					// here because transform overwrites words 16 to 79.
					if(workspace[81] > 48)
					{
						savedState[5] = workspace[16];
						savedState[6] = workspace[17];
					}
		
					transform(workspace);
		
					// Hashes the second block without losing the first. The first block is parked
					// in savedState[21..36], the second is hashed in its place, and the first is
					// copied back for the next counter value.
					if(workspace[81] > 48)
					{
						System.arraycopy(workspace, 0, savedState, 21, 16);
						System.arraycopy(savedState, 5, workspace, 0, 16);
						transform(workspace);
						System.arraycopy(savedState, 21, workspace, 0, 16);
					}
					blockCounter++;
					int currentByte = 0;
		
					// Copies the five chaining words out most significant byte first, four bytes
					// each, filling all 20 bytes of outBuffer.
					for(int e = 0; e < 5; e++)
					{
						int aword = workspace[e + 82];
						outBuffer[currentByte] = (byte) (aword >>> 24);
						outBuffer[currentByte + 1] = (byte) (aword >>> 16);
						outBuffer[currentByte + 2] = (byte) (aword >>> 8);
						outBuffer[currentByte + 3] = (byte) aword;
						currentByte += 4;
					}
					outPosition = 0;
		
					// Takes up to 20 bytes from the new block. A 32-byte request takes 20, then
					// 12, leaving outPosition at 12 with 8 bytes unused.
					int remaining = (20 < (bytes.length - bytesPlaced)) ? 20 : (bytes.length - bytesPlaced);
					if(remaining > 0)
					{
						System.arraycopy(outBuffer, 0, bytes, bytesPlaced, remaining);
						bytesPlaced += remaining;
						outPosition += remaining;
					}
				}
				while(bytesPlaced < bytes.length);
			}
		
			/**
			 * One SHA-1 compression of workspace[0..15]. It expands the schedule into words 16 to
			 * 79, runs 80 rounds in four groups of 20 with their round functions and constants,
			 * and adds the result into the chaining words 82 to 86. Words 16 to 79 are overwritten
			 * on every call.
			 */
			private static void transform(int[] workspace)
			{
				int i;
				int t;
		
				int temp;
				int a, b, c, d, e;
		
				a = workspace[82];
				b = workspace[83];
				c = workspace[84];
				d = workspace[85];
				e = workspace[86];
		
				// Each schedule word is the XOR of the words 3, 8, 14 and 16 places back, rotated
				// left by one bit.
				for(i = 16; i < 80; i++)
				{
					t = workspace[i - 3] ^ workspace[i - 8] ^ workspace[i - 14] ^ workspace[i - 16];
					workspace[i] = (t << 1) | (t >>> 31);
				}
		
				for(i = 0; i < 20; i++)
				{
					temp = ((a << 5) | (a >>> 27)) + ((b & c) | ((~b) & d)) + e + workspace[i] + 0x5a827999;
					e = d;
					d = c;
					c = (b << 30) | (b >>> 2);
					b = a;
					a = temp;
				}
		
				for(i = 20; i < 40; i++)
				{
					temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + workspace[i] + 0x6ed9eba1;
					e = d;
					d = c;
					c = (b << 30) | (b >>> 2);
					b = a;
					a = temp;
				}
		
				for(i = 40; i < 60; i++)
				{
					temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + workspace[i] + 0x8f1bbcdc;
					e = d;
					d = c;
					c = (b << 30) | (b >>> 2);
					b = a;
					a = temp;
				}
		
				for(i = 60; i < 80; i++)
				{
					temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + workspace[i] + 0xca62c1d6;
					e = d;
					d = c;
					c = (b << 30) | (b >>> 2);
					b = a;
					a = temp;
				}
		
				workspace[82] += a;
				workspace[83] += b;
				workspace[84] += c;
				workspace[85] += d;
				workspace[86] += e;
			}
		
			/**
			 * Packs bytes[offset..end] (end inclusive) into big-endian 32-bit words after the
			 * bytes already buffered, calling transform each time 16 words (64 bytes) fill the
			 * block. A 20-byte seed on an empty block fills words 0 to 4 and leaves workspace[81]
			 * at 20; a 22-byte seed also puts its last two bytes in the top half of word 5.
			 */
			private static void absorbBytes(int[] workspace, byte[] bytes, int offset, int end)
			{
				// Word index and byte offset within that word for the next byte, taken from the
				// buffered byte count.
				int hashIndex = workspace[81] >> 2;
				int currentByte = offset;
		
				int bitAdj = workspace[81] & 3;
				// The byte count is updated up front and kept modulo the 64-byte block size. For
				// example, 60 buffered bytes plus 10 new ones give 70 & 63 = 6.
				workspace[81] = workspace[81] + end - offset + 1;
		
				workspace[81] = workspace[81] & 63;
		
				// First tops up a partly filled word one byte at a time, each byte going into the
				// next lower byte position.
				if(bitAdj != 0)
				{
					while(currentByte <= end && bitAdj < 4)
					{
						workspace[hashIndex] |= ((bytes[currentByte] & 255) << (((3 - bitAdj) << 3)));
						bitAdj++;
						currentByte++;
					}
		
					if(bitAdj == 4)
					{
						hashIndex++;
						if(hashIndex == 16)
						{
							transform(workspace);
							hashIndex = 0;
						}
					}
		
					if(currentByte > end)
					{
						return;
					}
				}
		
				// number of whole words remaining
				int it = (((end - currentByte) + 1) >> 2);
		
				// Whole words. A full block triggers transform, and filling restarts at word 0.
				for(int i = 0; i < it; i++)
				{
					workspace[hashIndex] = ((bytes[currentByte] & 255) << 24) | ((bytes[currentByte + 1] & 255) << 16) | ((bytes[currentByte + 2] & 255) << 8) | (bytes[currentByte + 3] & 255);
					currentByte += 4;
					hashIndex++;
					if(hashIndex >= 16)
					{
						transform(workspace);
						hashIndex = 0;
					}
				}
				// The final 1 to 3 bytes start a new word from its top byte. The first byte is
				// assigned rather than OR-ed, which clears any bits left in that word from an
				// earlier block.
				int bytesToReplace = end - currentByte + 1;
				if(bytesToReplace != 0)
				{
					workspace[hashIndex] = (bytes[currentByte] & 255) << 24;
					if(bytesToReplace != 1)
					{
						workspace[hashIndex] |= (bytes[currentByte + 1] & 255) << 16;
						if(bytesToReplace != 2)
						{
							workspace[hashIndex] |= (bytes[currentByte + 2] & 255) << 8;
						}
					}
				}
			}
		}
	}

    /**
     * Helper DB class used to handle sql operations.
     */
    public static class DatabaseHelper
    {
    	/**
    	 * The single SQLiteOpenHelper. The handle it opens is kept in the static database field
    	 * that every caller shares.
    	 */
    	private OpenHelper openHelper = null;
    	/**
    	 * Bound to the main looper, so the idle close runs on the main thread whichever thread
    	 * last used the database.
    	 */
    	private Handler handler = new Handler(Looper.getMainLooper());
    	/**
    	 * Set by setCloseRequested and cleared by every database access through resetCloseTimer;
    	 * the idle close happens only while it is true.
    	 */
    	private boolean closeRequested = false;
    	//10 minute timeout
    	private static final long DB_CLOSE_TIMER = 10*60*1000l;
    	
    	/**
    	 * Fires ten minutes after the latest access. It closes the handle if a close was
    	 * requested, and otherwise re-arms itself for another ten minutes. For example,
    	 * setCloseRequested(true) three minutes after an access leads to a close at minute ten,
    	 * unless another access comes first.
    	 */
    	private Runnable closeTask = new Runnable()
		{	
			@Override
			public void run() 
			{
				if(closeRequested)
				{
					closeDatabase();
				}
				else
				{
					handler.postDelayed(closeTask, DB_CLOSE_TIMER);
				}
			}
		};
    	
        /**
         * Constructor creates the class and obtains a database handle.
         * 
         * @param aContext the application context
         */
          DatabaseHelper( Context aContext)
         {
        	 // Opening here runs onCreate or onUpgrade synchronously on the caller's thread, and
        	 // the shared lock is not taken for this first open.
        	 openHelper = new OpenHelper(aContext);
        	 resetCloseTimer();
        	 openIfNeeded();
         }
          
          /**
           * Takes the shared lock and keeps it. Every call must be matched by releaseDatabase on
           * the same thread, or other threads block. The lock is reentrant, so nested calls need
           * one release each. The call also restarts the idle timer and reopens the handle if it
           * was closed. It returns the same handle as getWritableDatabase, opened through
           * openHelper.getWritableDatabase.
           */
          public SQLiteDatabase getReadableDatabase()
          {
        	  lock.lock();
        	  SQLiteDatabase retVal;
        	  resetCloseTimer();
        	  if(database == null || !database.isOpen())
        	  {
        		  openIfNeeded();
        	  }
        	  retVal = database;
        	  return retVal;
          }
          
          /**
           * Behaves exactly like getReadableDatabase, with the same lock-and-release contract.
           */
          public SQLiteDatabase getWritableDatabase()
          {
        	  lock.lock();
        	  SQLiteDatabase retVal;
        	  resetCloseTimer();
        	  if(database == null || !database.isOpen())
        	  {
        		  openIfNeeded();
        	  }
        	  retVal = database;
        	  return retVal; 
          }
          
          /**
           * Unlocking from a thread that does not hold the lock throws
           * IllegalMonitorStateException. That exception is logged here and not passed to the
           * caller.
           */
          public void releaseDatabase()
          {
        	  try
        	  {	        	  
        		  lock.unlock();
        	  }
        	  catch(Exception e)
        	  {
        		  CnCLogger.Log.e("exception while unlocking database", e);
        	  }
          }
          
          /**
           * removeCallbacksAndMessages(null) drops every pending callback on this handler, so at
           * most one closeTask stays queued and it fires ten minutes after the latest access.
           */
          private synchronized void resetCloseTimer()
          {
        	  //Each time we get a call to the database, restart the timer
        	  handler.removeCallbacksAndMessages(null);
        	  handler.postDelayed(closeTask, DB_CLOSE_TIMER);
        	  closeRequested = false;
          }
          
          /**
           * Synchronized on the helper so two threads cannot open at the same time. A handle
           * closed by closeDatabase is replaced with a freshly opened one.
           */
          private synchronized void openIfNeeded()
          {
        	  if(database == null || !database.isOpen())
        	  {
        		  database = openHelper.getWritableDatabase();
        		  CnCLogger.Log.d("Database opened");
        	  }
          }
          
          public void setCloseRequested(boolean requestClose)
          {
        	  closeRequested = requestClose;
          }
          
          /**
           * Takes the shared lock so the handle is not closed while another thread holds it.
           * Closing the helper closes the shared handle, and the next access reopens it through
           * openIfNeeded.
           */
          public void closeDatabase()
          {
        	  try
        	  {
        		  lock.lock();
        		  openHelper.close();
        		  CnCLogger.Log.d("Database closed");
        		  lock.unlock();
        	  }
        	  catch(Exception e)
        	  {
        		  CnCLogger.Log.e("exception while closing database", e);
        	  }
          }
    	
        /**
         * Connects SQLiteOpenHelper to migrate. A new database file runs migrate from 0, and an
         * older one runs migrate from its stored version; the platform records DB_VERSION once
         * these callbacks return.
         */
        private static class OpenHelper extends SQLiteOpenHelper
        {
        	/**
        	 * Kept only for the broadcast that onUpgrade may send.
        	 */
        	Context context;
            /**
             * Constructor to create a new OpenHelper
             * @param context the context
             */
            OpenHelper(Context context)
            {
                // DB_NAME fixes the file and DB_VERSION the target schema. Raising DB_VERSION
                // needs a matching case in migrate that advances from the previous number.
                super(context, DB_NAME, new DbCursorFactory(), DB_VERSION);
                this.context = context;
            }

            /*
             * (non-Javadoc)
             * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
             */
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // A fresh database takes migrate's 0 branch, which creates every table at its
                // current layout in one step.
                migrate(db, 0, DB_VERSION);
            }
            
            /*
             * (non-Javadoc)
             * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            	CnCLogger.Log.d("Upgrading database from version " + oldVersion + " to " + newVersion);
            	
                migrate(db, oldVersion, newVersion);

            	// if we need to sync backplane let's inform backplane sync to send that forward
            	if (backplaneSyncPending)
            	{
            		// Only step 33 sets the flag. The broadcast goes to
            		// VirtuosoService.ServiceMessageReceiver with force_backplane_sync set to
            		// true, under an action name built from the authority.
            		Bundle syncPending = new Bundle();
            		syncPending.putBoolean("force_backplane_sync", true);
            		CommonUtil.Broadcasts.sendBroadcastWithContext(authority + ".virtuoso.intent.action.BACKPLANE_SYNC_DEVICE", syncPending, context, VirtuosoService.ServiceMessageReceiver.class);
            	}

            }

            /**
             * Migrate the DB structure to the specified version.
             *
             * @param db The database to migrate
             * @param oldVersion The database version to migrate from
             * @param newVersion The database version to migrate to
             */
            int migrate(SQLiteDatabase db, int oldVersion, int newVersion) 
            {
            	// Returns the version reached. Each case performs one schema step and moves from
            	// to the next version, so an old database replays every step in order; going from
            	// 47 to 52 runs cases 47, 48, 49, 50 and 51. Cases 0 to 2 build the current layout
            	// directly and jump to DB_VERSION.
            	int from = oldVersion;
            	// VERSION_LATEST on either side forces a rebuild: the file and registry tables are
            	// dropped, and onCreate runs migrate from 0, which drops or recreates the
            	// remaining tables itself.
            	if(newVersion == VERSION_LATEST || oldVersion == VERSION_LATEST)
            	{
            		//Drop the file and registry tables and recreate the database
        			db.execSQL("DROP TABLE IF EXISTS "+FILE_TABLE_NAME);
        			db.execSQL("DROP TABLE IF EXISTS "+REGISTRY_TABLE_NAME);
                    onCreate(db);
            		return newVersion;
            	}
            	// A downgrade throws here, which makes the open fail.
            	if(oldVersion > newVersion)
            	{
            		throw new RuntimeException("Invalid Upgrade - Old version cannot be greater than the new version");
            	}		
                
            	// The loop stops only when from equals newVersion exactly. The check after the
            	// switch throws if a step overshoots, for example when the clean-slate branch
            	// jumps to DB_VERSION while newVersion is lower.
            	while(from != newVersion)
            	{
                    switch(from) {
                        // Clean-slate path. The registry table is created before the salt and
                        // seed, which are stored in it. The settings, backplane, license, download
                        // and ad tables drop themselves inside their create methods, so they need
                        // no DROP here.
                        case 0:
                        case 1:
                        case 2:
                            // Clean-slate creation
                			db.execSQL("DROP TABLE IF EXISTS "+FILE_TABLE_NAME);
                            createFileTable(db);
                			db.execSQL("DROP TABLE IF EXISTS "+REGISTRY_TABLE_NAME);
                            createRegistryTable(db);
                			db.execSQL("DROP TABLE IF EXISTS "+EVENT_TABLE_NAME);
                            createEventTable(db);
                			db.execSQL("DROP TABLE IF EXISTS "+FEED_TABLE_NAME);
                            createFeedTable(db);
                			db.execSQL("DROP TABLE IF EXISTS "+FRAGMENT_TABLE_NAME);
                            createFragmentTable(db);
                			db.execSQL("DROP TABLE IF EXISTS "+ROOT_MANIFEST_TABLE_NAME);
                            createRootManifestTable(db);
                			db.execSQL("DROP TABLE IF EXISTS "+PROVIDER_TABLE_NAME);
                            createSettingsTable(db);
                            createBackplaneTable(db);
                            createLicenseTable(db);
                            createIndices(db);
                            // Creates the salt and seed and stores them in the registry.
                            // reencryptInsecureKeys reads both back under the same names.
                            CryptoHelper.getOrCreateSalt(db);
                            CryptoHelper.getOrCreateSeed(db);
                            createDownloadRemovedTable(db);
                            createDownloadEndTable(db);
                            createAssetViewedTable(db);
                            createAdTables(db);
                            from = DB_VERSION;
                            break;
                        case 3:
                            // Adds the version-4 columns. Existing rows get contentType 1
                            // explicitly because that column has no default. The fragment table is
                            // then dropped and rebuilt empty.
                            db.execSQL("ALTER TABLE file ADD addedToQueue BOOLEAN DEFAULT 0");
                            db.execSQL("ALTER TABLE file ADD contentType INTEGER");
                        	db.execSQL("ALTER TABLE file ADD parentUuid TEXT");
                        	db.execSQL("ALTER TABLE file ADD completeTime INTEGER");
                            
                            //Set the content type of all existing rows to 1
                            ContentValues typeValues = new ContentValues();
                            typeValues.put("contentType", Integer.valueOf(1));
                            db.update(FILE_TABLE_NAME, typeValues, null, null);
                            
                            db.execSQL("DROP TABLE IF EXISTS "+FRAGMENT_TABLE_NAME);                            
                            createFragmentTable(db);
                            from = 4;
                        	break;
                        case 4:
                        {
                            // Stamps every existing file row with the authority given to init,
                            // which is why the constructor sets authority before opening.
                            db.execSQL("ALTER TABLE file ADD clientAuthority TEXT");
                            ContentValues cV = new ContentValues();
                            cV.put("clientAuthority", authority);
                            db.update(FILE_TABLE_NAME, cV, null, null);
                            from = 5;
                            break;
                        }
                        case 5:
                        	// Step that only changes the version number; steps 13, 14, 15, 17 and
                        	// 18 do the same.
                        	from = 6;
                        	break;
                        case 6:
                            // Drops the event table; step 10 creates it again, so a database at
                            // versions 7 to 10 has no event table.
                            db.execSQL("DROP TABLE IF EXISTS "+EVENT_TABLE_NAME);
                            from = 7;
                        	break;
                        case 7:
                        	//add our HLS counters
               				db.execSQL("ALTER TABLE file ADD hlsFragmentCompletedCount INTEGER DEFAULT 0");
               				db.execSQL("ALTER TABLE file ADD hlsFragmentCount INTEGER DEFAULT 0");
                       	from = 8;
                       	break;
                        case 8:
                        	//add our content state
               				db.execSQL("ALTER TABLE file ADD contentState INTEGER DEFAULT 0");
	                       	from = 9;
	                       	break;
                        case 9:
                        	//add our fragment content length counter
               				db.execSQL("ALTER TABLE fragment ADD contentLength INTEGER DEFAULT -1");
               				db.execSQL("ALTER TABLE file ADD contentLength INTEGER DEFAULT -1");
               				//add our HLS retry count
               				db.execSQL("ALTER TABLE file ADD hlsRetryCount INTEGER DEFAULT 0");
                       	from = 10;
                       	break;
                        // Adds the bitrate, target duration, fragment duration and fragment
                        // encryption columns, then recreates the event table dropped at step 6.
                        // enc_fragment is the flag reencryptInsecureKeys filters on later.
                        case 10:
                        	//add our bitrate counter
               				db.execSQL("ALTER TABLE file ADD bitrate INTEGER DEFAULT 0");
               				//add our target duration counter
               				db.execSQL("ALTER TABLE file ADD targetDuration INTEGER DEFAULT 0");
               				//add our fragment duration field
               				db.execSQL("ALTER TABLE fragment ADD duration INTEGER DEFAULT 0");               				
               				//add our encryption metadata to fragments
               				db.execSQL("ALTER TABLE fragment ADD enc_method TEXT");
               				db.execSQL("ALTER TABLE fragment ADD enc_fragment BOOLEAN DEFAULT 0");
               				db.execSQL("ALTER TABLE fragment ADD enc_data TEXT");
               				//recreate the event table
               				createEventTable(db);
               				from = 11;
                       	break;
                        case 11:
                        	//Add play windows + play window tracking fields
               				db.execSQL("ALTER TABLE file ADD firstPlayTime INTEGER DEFAULT 0");
               				db.execSQL("ALTER TABLE file ADD startWindow INTEGER DEFAULT 0");
               				// endWindow defaults to Long.MAX_VALUE (9223372036854775807), and eap
               				// and ead to -1, the same defaults createFileTable uses.
               				db.execSQL("ALTER TABLE file ADD endWindow INTEGER DEFAULT 9223372036854775807");
               				//Add expiry fields
               				db.execSQL("ALTER TABLE file ADD eap INTEGER DEFAULT -1");
               				db.execSQL("ALTER TABLE file ADD ead INTEGER DEFAULT -1");
				 			from = 12;
                    	break;
                        case 12:
                        	//Add the http status code and custom header fields
               				db.execSQL("ALTER TABLE file ADD httpStatusCode INTEGER DEFAULT 0");
               				db.execSQL("ALTER TABLE file ADD customHeaders TEXT");
               				db.execSQL("ALTER TABLE fragment ADD httpStatusCode INTEGER DEFAULT 0");
               				db.execSQL("ALTER TABLE fragment ADD customHeaders TEXT");
				 			from = 13;
                    	break;
                        case 13:
                        	//Nothing to do here we are just bumping up the version number
				 			from = 14;
                    	break;
                        case 14:
                        	//Nothing to do here we are just bumping up the version number
				 			from = 15;
                        	break;
                        case 15:
				 			from = 16;
                        	break;
                        case 16:
               				// Drops three tables that no create method in this class builds.
               				db.execSQL("DROP TABLE IF EXISTS catalog");
               				db.execSQL("DROP TABLE IF EXISTS catalogType");
               				db.execSQL("DROP TABLE IF EXISTS network");
				 			from = 17;
                        	break;
                        case 17:
				 			from = 18;
                        	break;
                        case 18:
				 			from = 19;
                        	break;
                        case 19:
                        	// Creates the feed table on upgraded databases; new installs get it
                        	// from the clean-slate branch.
                        	CnCLogger.Log.i("creating feed table on upgrade");
                        	createFeedTable(db);
               				db.execSQL("ALTER TABLE file ADD feedUuid TEXT");
				 			from = 20;
                        	break;
                        case 20:     
                        	CnCLogger.Log.i("modifying file table");
                        	// we need separate fields to store the subscription information
                        	db.execSQL("ALTER TABLE file ADD subscribed INTEGER DEFAULT 0");
                        	db.execSQL("ALTER TABLE file ADD subscription_creation_time INTEGER DEFAULT 0");
                        	db.execSQL("ALTER TABLE file ADD autoCreated INTEGER DEFAULT 0");
                        	//add the raw fragment fields
              				db.execSQL("ALTER TABLE fragment ADD isRaw BOOLEAN DEFAULT 0");
              				db.execSQL("ALTER TABLE fragment ADD rawTag TEXT");
              				db.execSQL("ALTER TABLE fragment ADD rawData TEXT");
              				//add the HLS download encryption keys flag
              				db.execSQL("ALTER TABLE file ADD hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1");
              				//add the playlist type
                			db.execSQL("ALTER TABLE file ADD playlistType TEXT");
                			db.execSQL("ALTER TABLE file ADD hlsVersion TEXT");
                			db.execSQL("ALTER TABLE file ADD hlsCodecs TEXT");
                        	from = 21;
                        	break;
                        case 21:
                        	// Moves registry values into settings and backplane tables created
                        	// here with every current column, which is why later steps add columns
                        	// to those tables through addColumn.
                        	migrateRegistryToSettings(db);
                        	from = 22;
                        	break;
                        case 22:
                        	// migrateQueue adds queuePosition and fills it from the registry queue
                        	// before the indices are built.
                        	db.execSQL("DROP TABLE IF EXISTS "+PROVIDER_TABLE_NAME);
                        	db.execSQL("ALTER TABLE file ADD removed INTEGER DEFAULT 0");
                        	migrateQueue(db);
                            createIndices(db);
                        	from = 23;
                        	break;
                        case 23:
               				db.execSQL("ALTER TABLE file ADD audio_bitrate INTEGER");
	               			db.execSQL("ALTER TABLE file ADD manifest_string TEXT");
	                        from = 24;
	                        break;
                        case 24:
                            db.execSQL("ALTER TABLE fragment ADD fileType INTEGER");
                            db.execSQL("ALTER TABLE fragment ADD fileSubtype TEXT");
                            db.execSQL("ALTER TABLE fragment ADD mimeType TEXT");
                            db.execSQL("ALTER TABLE file ADD hlsVideoFragmentCount INTEGER DEFAULT 0");
                            db.execSQL("ALTER TABLE file ADD hlsVideoFragmentCompletedCount INTEGER DEFAULT 0");
                            createRootManifestTable(db);
                			from = 25;
                        	break;
                        case 25:
                        {
                            // Existing rows get width and height of -1, the same value new rows
                            // receive by default.
                            db.execSQL("ALTER TABLE file ADD width INTEGER DEFAULT -1");
                            db.execSQL("ALTER TABLE file ADD height INTEGER DEFAULT -1");
                            ContentValues cV1 = new ContentValues();
                            cV1.put("width", Integer.valueOf(-1));
                            cV1.put("height", Integer.valueOf(-1));
                            db.update(FILE_TABLE_NAME, cV1, null, null);
                            from = 26;
                        	break;
                        }
                        // Steps 26 and 27 share one change. addColumn tolerates an existing
                        // column, because a backplane table created at step 21 already has
                        // backplaneMpd.
                        case 26:
                        case 27:
                        	addColumn(db, "ALTER TABLE backplane ADD backplaneMpd INTEGER DEFAULT 100");
                            from = 28;
                        	break;
                        case 28:
                        	db.execSQL("ALTER TABLE fragment ADD rawAttribs TEXT");
                        	db.execSQL("ALTER TABLE fragment ADD rawId INTEGER DEFAULT 0");
                        	db.execSQL("ALTER TABLE fragment ADD rawParent INTEGER DEFAULT 0");
                        	from = 29;
                        	break;
                        case 29:
                            // Adds subContentType at -1, then setSubContentTypes maps content
                            // types 1 and 4 on existing rows.
                            db.execSQL("ALTER TABLE file ADD subContentType INTEGER DEFAULT -1");
                            // we need to retro-fit existing assets with a sub content type
                            setSubContentTypes(db);
                            from = 30;
                        	break;
                        case 30:
							db.execSQL("ALTER TABLE feed ADD feedType TEXT");
							from = 31;
	                       	break;
	                     case 31:
               				// Both feed options start at 1, and resetFeedDefaults also writes 1 on
               				// every existing feed row.
               				db.execSQL("ALTER TABLE feed ADD deleteItemsAfter INTEGER DEFAULT 1");
               				db.execSQL("ALTER TABLE feed ADD downloadSequentially INTEGER DEFAULT 1");
               				resetFeedDefaults(db);
							from = 32;
	                       	break;
	                    case 32:
                        	// Logs the registry, then re-encrypts every completed encrypted
                        	// fragment file under the salted PBKDF2 key and zeroes pending
                        	// encrypted fragments.
                        	dumpRegistry(db);
                        	// re-encrypt existing encrypted fragments
                        	reencryptInsecureKeys(db);
							from = 33;
	                       	break;
	                    case 33:
                            // licenseKey and licenseSig must exist before generateInitialLicense
                            // writes them. insertUniqueIds may find an ids row already present, in
                            // which case its insert returns -1 and the failure is only logged.
                            addColumn(db, "ALTER TABLE backplane ADD licenseKey TEXT");
                            addColumn(db, "ALTER TABLE backplane ADD licenseSig TEXT");
                        	insertUniqueIds(db);
                        	generateInitialLicense(db);
                            // we need to re-sync our backplane to ensure our settings take effect
                            backplaneSyncPending = true;
							from = 34;
	                       	break;
                	  case 34:
							// createLicenseTable drops and recreates asset_keys, discarding any
							// rows in it, and createKeyIndices then builds its indices on the
							// empty table.
							db.execSQL("ALTER TABLE file ADD protected BOOLEAN DEFAULT 0");
                            db.execSQL("ALTER TABLE file ADD unsupportedProtection BOOLEAN DEFAULT 0");
                            db.execSQL("ALTER TABLE file ADD hasAllLicenses BOOLEAN DEFAULT 0");
                            db.execSQL("ALTER TABLE file ADD protectionUuid TEXT");
                            createLicenseTable(db);
                            createKeyIndices(db);
							from = 35;
	                       	break;
	                    case 35:
	                    	//adding an internal cache id
	                    	try
	                    	{
	                    		// The table created at step 34 already has cache_id, so on such
	                    		// databases this ALTER fails and the failure is ignored. The key
	                    		// indices are requested again, and IF NOT EXISTS makes that a
	                    		// no-op for indices already present.
	                    		db.execSQL("ALTER TABLE asset_keys ADD cache_id TEXT");
	                    	}
	                    	catch(Exception ignored){}
	                    	createKeyIndices(db);
							//adding asset duration
							db.execSQL("ALTER TABLE file ADD durationSeconds INTEGER DEFAULT -1");
							from = 36;
	                       	break;
	                    case 36:
	                    	// Settings and backplane columns go through addColumn because step 21
	                    	// may already have created them. The file columns use execSQL directly
	                    	// and stop the upgrade if already present.
	                    	addColumn(db, "ALTER TABLE settings ADD segsMaxDownloadErrors INTEGER DEFAULT 0");
	                    	addColumn(db, "ALTER TABLE settings ADD segErrorHttpCode INTEGER DEFAULT 200");
	                    	addColumn(db, "ALTER TABLE backplane ADD backplaneMda INTEGER DEFAULT 9223372036854775807");
	                    	addColumn(db, "ALTER TABLE backplane ADD backplaneMad INTEGER DEFAULT 9223372036854775807");
	                    	db.execSQL("ALTER TABLE file ADD segmentErrorCount INTEGER DEFAULT 0");
	                    	//Adding download permission code
	                    	db.execSQL("ALTER TABLE file ADD downloadPermissionCode INTEGER DEFAULT -1");
	                    	createDownloadRemovedTable(db);
	                    	createDownloadEndTable(db);
							from = 37;
	                       	break;
	                    case 37:
	                    	//Add user id to event & startup time to backplane
	                    	db.execSQL("ALTER TABLE event ADD user_id TEXT");
							addColumn(db, "ALTER TABLE backplane ADD startup_time INTEGER DEFAULT 0");
	                    	// Uses the first backplane row only. A positive last_authentication is
	                    	// copied into startup_time, and only in that case the backplane user,
	                    	// if not empty, is written into user_id on every event row.
	                    	Cursor cursor =null;
	                    	try
                            {
                                cursor = db.query(BACKPLANE_TABLE_NAME, new String[] {"_id", "last_authentication", "backplaneUser"}, null, null,
                                        null, null, null);
								if(cursor != null && cursor.moveToFirst())
								{
									 int pkId = cursor.getInt(cursor.getColumnIndex("_id"));
									 long startup = cursor.getLong(cursor.getColumnIndex("last_authentication"));
									 if (startup > 0)
                                     {
										 ContentValues values = new ContentValues();
										 values.put("startup_time", Long.valueOf(startup));
										 // The where clause is built from _id, an int read from
										 // the same table.
										 db.update(BACKPLANE_TABLE_NAME, values, "_id=" + pkId, null);
										 String userId = cursor.getString(cursor.getColumnIndex("backplaneUser"));
										 if (!TextUtils.isEmpty(userId))
										 {
											 ContentValues values1 = new ContentValues();
											 values1.put("user_id", cursor.getString(cursor.getColumnIndex("backplaneUser")));
											 db.update(EVENT_TABLE_NAME, values1, null, null);
										 }
									 }
								}
                            }
                            finally
                            {
                                if(cursor!=null && !cursor.isClosed())
                                    cursor.close();
                            }

	                    	from = 38;
	                       	break;
	                    case 38:
	                    	addColumn(db, "ALTER TABLE backplane ADD requirePermisionOnQueued BOOLEAN DEFAULT 0");
	                    	db.execSQL("ALTER TABLE file ADD downloadPermissionResponse TEXT");
	                        from = 39;
	                       	break;
  					case 39:
					case 40:
  					case 41:
  						// Each try logs an already-present column instead of failing the step. The
  						// first try holds two statements, so if the fragment column already
  						// exists, the file column in the same try is not attempted.
  						try
  						{
  							db.execSQL("ALTER TABLE fragment ADD lastPercentContribution INTEGER DEFAULT 0");
  							db.execSQL("ALTER TABLE file ADD activePercentOfDownloads INTEGER DEFAULT 0");	    							
  						}
  						catch(SQLiteException e)
  						{
  							CnCLogger.Log.d("LAST_PERCENT_CONTRIBUTION upgrade failed. Assume already complete");
  						}
  						try
  						{
  							db.execSQL("ALTER TABLE file ADD assetDownloadLimit INTEGER DEFAULT -1");
  						}
  						catch(SQLiteException e)
  						{
  							CnCLogger.Log.d("ASSET_DOWNLOAD_LIMIT upgrade failed. Assume already complete");
  						}
  						from = 42;
  					break;
  					case 42:
  						addColumn(db, "ALTER TABLE downloadRemoved ADD uuid TEXT");	    							
  						addColumn(db, "ALTER TABLE downloadEnd ADD uuid TEXT");	
  						createAssetViewedTable(db);
  						addColumn(db, "ALTER TABLE settings ADD alwaysRequestPermission INTEGER DEFAULT 0");
  						from = 43;
  						break;	
  					case 43:	
  						addColumn(db, "ALTER TABLE settings ADD maxDownloadConnections INTEGER DEFAULT 0");
  						from = 44;
  						break;
  					case 44:
  						addColumn(db, "ALTER TABLE backplane ADD backplaneMca INTEGER DEFAULT 9223372036854775807");
  						from = 45;
  						break;
  					case 45:
                  		addColumn(db, "ALTER TABLE settings ADD audioCodecsToDL TEXT");
                  		from = 46;
                  		break;
              		 case 46:
                      	addColumn(db, "ALTER TABLE settings ADD pauseNotifications INTEGER DEFAULT 0");
                      	from = 47;
                  		break;
              		 // Detects a settings table without audioCodecsToDL by asking the column list
              		 // of a query on it; only then is the table rebuilt.
              		 case 47:
              			 // rename the column only if the audio codecs column is missing
                         boolean renamingAudioCodecs = false;
						    Cursor curs = null;
						    try
						    {
						    	curs = db.query("settings", null, null, null, null, null, null);

						    	if (curs != null)
						    	{
						    		int i = curs.getColumnIndex("audioCodecsToDL");

						    		if (i < 0)
						    		{
						    			renamingAudioCodecs = true;
						    		}
						    	}
						    }
						    catch(Exception ex)
						    {
						    	CnCLogger.Log.w("Exception in audio codes upgrade test ", ex);
						    }
						    finally
						    {
						        if(curs!=null && !curs.isClosed())
						            curs.close();
						    }
						    if (renamingAudioCodecs)
						    {
						    	CnCLogger.Log.d("AUDIO_CODECS column requires renaming");
						    	// modify existing table to rename column 
						    	db.beginTransaction();
								// The copy moves desiredVideoFormats from the old table into
								// audioCodecsToDL, pairing columns by position through
								// getSettingsColumns(true) and getSettingsColumns(false).
								// autoRenewDrmLicense is not copied and takes its default of 1.
								try
								{
									//1. rename existing table for temporary storage
								    db.execSQL("ALTER TABLE "+SETTINGS_TABLE_NAME+" RENAME TO tmp_"+SETTINGS_TABLE_NAME);
	
								    //2. recreate table
								    createSettingsTable(db);
	
								    //3. copy data
								    db.execSQL("INSERT INTO "+SETTINGS_TABLE_NAME+"("+getSettingsColumns(false)+") SELECT "+getSettingsColumns(true)+" FROM tmp_"+SETTINGS_TABLE_NAME);
	
								    //4. drop temporary table
								    db.execSQL("DROP TABLE tmp_"+SETTINGS_TABLE_NAME);
									db.setTransactionSuccessful();

									CnCLogger.Log.d("AUDIO_CODECS column rename completed");
								}
								catch(SQLiteException ex)
								{
									CnCLogger.Log.d("AUDIO_CODECS column rename upgrade failed. Assume already complete", ex);
								}
								finally
								{
									db.endTransaction();
								}
						    }
						    else
						    {
						    	CnCLogger.Log.d("Audio codecs does not need rename");
						    }
		                	from = 48;
		                	break;
		      		case 48:
		      			db.execSQL("ALTER TABLE event ADD assetUuid TEXT");
		      			db.execSQL("ALTER TABLE event ADD appState TEXT");
		      			db.execSQL("ALTER TABLE event ADD eventUuid TEXT");
		              	from = 49;
		              	break;
		              	
		      		case 49:
		      			// Ad support + convert fragment duration
		      			db.execSQL("ALTER TABLE file ADD adSupport INTEGER DEFAULT 0");
		      			db.execSQL("ALTER TABLE fragment ADD containsAd INTEGER DEFAULT 0");
		      			createAdTables(db);
		      			Cursor fragCursor =null;
                    	try
                        {
                            fragCursor = db.query(FRAGMENT_TABLE_NAME, new String[] {"_id", "duration"}, null, null,
                                    null, null, null);
							// Scales every stored fragment duration by 1000 in place, so 6 becomes
							// 6000. A failure part-way leaves earlier rows converted and later
							// ones unchanged, and the step still advances to 50.
							boolean hasMore = fragCursor.moveToFirst();
							// One ContentValues is reused; each put replaces the previous duration
							// before the next update.
							ContentValues values1 = new ContentValues();
							while (hasMore)
							{
								int pkId = fragCursor.getInt(0);
								long dur = fragCursor.getLong(1);
								values1.put("duration", Long.valueOf(dur*1000l));
								db.update(FRAGMENT_TABLE_NAME, values1, "_id=" + pkId, null);
								hasMore = fragCursor.moveToNext();
							}
                        }
                        catch(Exception ex)
						{
							CnCLogger.Log.w("Fragment duration upgrade failed : " + ex.getMessage());
						}
                        finally
                        {
                            if(fragCursor!=null && !fragCursor.isClosed())
                                fragCursor.close();
                        }

		              	from = 50;
		              	break;
		      		case 50:
		      			addColumn(db, "ALTER TABLE settings ADD autoRenewDrmLicense INTEGER DEFAULT 1");
		              	from = 51;
		              	break;
		      		case 51:
		      			// Runs removeDuplicateKeys and then adds the unique (uuid, cache_id) index
		      			// for key tables that already hold duplicates.
		      			createKeyIndices(db);
		              	from = 52;
		              	break;
                    }
                    if(from > newVersion)
                    {
                    	throw new RuntimeException("Invalid Upgrade - Old version cannot be greater than the new version");
                    }
                }
            	
            	return from;
            }

            /**
             * Adds a column. Steps 21 and 36 create some tables with every current column, so an
             * upgrade from there finds the column already present.
             */
            private void addColumn(SQLiteDatabase db, String sql)
            {
            	try
            	{
            		db.execSQL(sql);
            	}
            	catch(SQLiteException e)
            	{
            		// Any SQLiteException is logged at debug level and the migration continues
            		// with the rest of the step.
            		CnCLogger.Log.d(sql + " upgrade failed. Assume already complete");
            	}
            }
            
            /**
             * Create the FRAGMENT table. This table details downloaded HLS fragments that belong to an asset
             * @param db The SQLiteDatabase onto which the table shall be created
             */
            private void createFragmentTable(SQLiteDatabase db) {
                CnCLogger.Log.d("Creating fragment table");
                // The column list must match the ALTER statements in migrate, so a new install and
                // a fully upgraded database end up with the same fragment columns.
                db.execSQL("CREATE TABLE " + FRAGMENT_TABLE_NAME + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "parentUuid TEXT, "
                        + "assetUrl TEXT, "
                        + "expectedSize INTEGER, "
                        + "currentSize INTEGER, "
                        + "filePath TEXT, "
                        + "errorType INTEGER, "
                        + "creationTime INTEGER, "
                        + "modifyTime INTEGER, "
                        + "completeTime INTEGER, "
                        + "duration INTEGER DEFAULT 0, "
                        + "enc_fragment BOOLEAN DEFAULT 0, "
                        + "enc_method TEXT, "
                        + "enc_data TEXT, "
                        + "httpStatusCode INTEGER DEFAULT 0, "
                        + "customHeaders TEXT, "
                        + "pending BOOLEAN DEFAULT 1, "
                        + "contentLength INTEGER DEFAULT -1, "
                        + "isRaw BOOLEAN DEFAULT 0, "
                        + "rawTag TEXT, "
                        + "rawData TEXT, "
                        + "fileType INTEGER DEFAULT 0,"                        
                        + "mimeType TEXT, "
                        + "fileSubtype TEXT, "
                        + "rawAttribs TEXT, "
                        + "rawId INTEGER DEFAULT 0, "
                        + "rawParent INTEGER DEFAULT 0, "
                        + "lastPercentContribution INTEGER Default 0, "
                        + "containsAd INTEGER DEFAULT 0 "
                        + ");");
            }
            
            /**
             * Create the ROOT MANIFEST table. This table details downloaded manifests for all HLS assets
             * @param db The SQLiteDatabase onto which the table shall be created
             */
            private void createRootManifestTable(SQLiteDatabase db) 
            {
            	CnCLogger.Log.d("Creating root Manifest table");
            	// Created without a drop. The clean-slate branch drops the table first, and step
            	// 24 adds it to older databases.
            	db.execSQL("CREATE TABLE " + ROOT_MANIFEST_TABLE_NAME + " ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "uuid TEXT, "
						+ "line TEXT, "
						+ "lang TEXT, "
						+ "type INTEGER, "
						+ "sub_folder TEXT"
						+ ");");
            }

            /**
             * Create the main table. This table details downloaded assets. Each asset can then be broken into 
             * fragments that all relate to the same asset.
             * @param db The SQLiteDatabase onto which the table shall be created
             */
        	void createFileTable(SQLiteDatabase db) 
        	{
        		CnCLogger.Log.d("Creating file table");
        		// uuid is UNIQUE, so a second row with the same uuid cannot be inserted.
        		// queuePosition defaults to Integer.MAX_VALUE (2147483647), the unassigned value
        		// migrateQueue also uses.
        		db.execSQL("CREATE TABLE " + FILE_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				//The unique identifier of the asset
        				+ "uuid TEXT UNIQUE, "
        				+ "parentUuid TEXT, "
        				//The uuid of the feed this item came from
        				+ "feedUuid TEXT, "
        				+ "assetUrl TEXT, "
        				+ "description TEXT, "
        				+ "expectedSize INTEGER DEFAULT -1, "
        				+ "contentLength INTEGER DEFAULT -1, "
        				+ "currentSize INTEGER, "
        				+ "filePath TEXT, "
        				+ "errorType INTEGER, "
        				+ "assetId TEXT, "
        				+ "mimeType TEXT, "
        				+ "errorCount INTEGER, "
        				+ "creationTime INTEGER, "
        				+ "modifyTime INTEGER, "
        				+ "completeTime INTEGER, "
        				+ "pending BOOLEAN DEFAULT 1, "
        				+ "addedToQueue BOOLEAN DEFAULT 0, "
        				+ "clientAuthority TEXT, "
        				+ "hlsFragmentCompletedCount INTEGER DEFAULT 0, "
        				+ "hlsVideoFragmentCompletedCount INTEGER DEFAULT 0, "
        				+ "hlsFragmentCount INTEGER DEFAULT 0, "
        				+ "hlsVideoFragmentCount INTEGER DEFAULT 0, "
        				+ "bitrate INTEGER DEFAULT 0, "
        				+ "audio_bitrate INTEGER DEFAULT 0,"
        				+ "targetDuration INTEGER DEFAULT 0, "
        				+ "manifest_string TEXT, "
        				+ "hlsdownloadEncryptionKeys BOOLEAN DEFAULT 1, "
        				+ "hlsVersion TEXT, "
        				+ "playlistType TEXT, "
        				+ "hlsCodecs TEXT, "
        				+ "contentType INTEGER, "
        				+ "subContentType INTEGER DEFAULT -1, "
        				+ "width INTEGER DEFAULT -1, "
        				+ "height INTEGER DEFAULT -1, "
        				+ "contentState INTEGER DEFAULT 0, "
        				+ "firstPlayTime INTEGER DEFAULT 0, "
        				+ "startWindow INTEGER DEFAULT 0, "
        				+ "endWindow INTEGER DEFAULT 9223372036854775807, "
        				+ "eap INTEGER DEFAULT -1, "
        				+ "ead INTEGER DEFAULT -1, "
        				+ "httpStatusCode INTEGER DEFAULT 0, "
        				+ "customHeaders TEXT, "
        				+ "hlsRetryCount INTEGER DEFAULT 0, "
        				+ "subscribed BOOLEAN DEFAULT 0, "
        				+ "subscription_creation_time INTEGER DEFAULT 0, "
        				+ "removed INTEGER DEFAULT 0, "
        				+ "queuePosition INTEGER DEFAULT 2147483647, "
        				+ "protected BOOLEAN DEFAULT 0, "
        				+ "unsupportedProtection BOOLEAN DEFAULT 0, "
        				+ "hasAllLicenses BOOLEAN DEFAULT 0, "
        				+ "protectionUuid TEXT, "
        				// asset duration in secs
        				+ "durationSeconds INTEGER DEFAULT -1, "
        				+ "segmentErrorCount INTEGER DEFAULT 0, "
        				+ "downloadPermissionCode INTEGER DEFAULT -1, "
        				+ "downloadPermissionResponse TEXT, "
        				+ "autoCreated BOOLEAN DEFAULT 0, "
        				+ "activePercentOfDownloads INTEGER DEFAULT 0, "
        				+ "assetDownloadLimit INTEGER DEFAULT -1, "
        				+ "adSupport INTEGER DEFAULT 0"
        				+ ");");
        	}
        	
        	/**
        	 * Create the registry table. This table is used to store named values.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */    
        	void createRegistryTable(SQLiteDatabase db)
        	{
        		// name is UNIQUE, which keeps one row per name for the seed, salt and ids lookups.
        		// The ids row is inserted as soon as the table exists.
        		db.execSQL("CREATE TABLE " + REGISTRY_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT UNIQUE, "
                    + "value TEXT "
                    + ");");
        		insertUniqueIds(db);
        	}
        	
        	/**
        	 * Builds a license header, signs it together with the backplane public key, and stores
        	 * the header and signature on the first backplane row.
        	 */
        	void generateInitialLicense(SQLiteDatabase db) 
        	{
        		//ensure that we have an initial license key
        		Cursor cursor = null;
        		// Reads the keys from the first backplane row. With no row, or with either key
        		// empty, it logs a warning and returns without writing.
        		int bpId = -1;
        		String privateKey = null;
        		String publicKey = null;
        		try {

                    cursor = db.query(BACKPLANE_TABLE_NAME,
                            new String[] { "_id", "publicKey", "privateKey" },
                            null, null, null, null, null);

                    if(null != cursor && cursor.moveToFirst())
                    {
						bpId = cursor.getInt(cursor.getColumnIndex("_id"));
						publicKey = cursor.getString(cursor.getColumnIndex("publicKey"));
						privateKey = cursor.getString(cursor.getColumnIndex("privateKey"));
                    }
				} finally
                {
                    if (cursor != null && !cursor.isClosed())
                    {
                        cursor.close();
                        cursor = null;
                    }
                }
        		
        		if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(publicKey))
        		{
        			CnCLogger.Log.w("Cannot generate intial license");
        			return;
        		}
        		
        		// The header JSON carries zero values for max_sdk, expire_date and expire_days,
        		// and is stored Base64-encoded without line wrapping.
        		String head = "{\"max_sdk\":\"0.0\",\"expire_date\":0,\"expire_days\":0}";
        		String b64head = Base64.encodeToString(head.getBytes(), Base64.NO_WRAP);

        		// The signed text is the Base64 header followed by the public key, Base64-encoded
        		// again and passed with the private key to CommonUtil.encodeHmacSHA256. Only the
        		// header, not the combined text, is stored as licenseKey.
        		String license = b64head+publicKey;
        		String signature = null;
        		
        		try 
        		{
        			signature = CommonUtil.encodeHmacSHA256(privateKey, Base64.encodeToString(license.getBytes(), Base64.NO_WRAP));
        			ContentValues values = new ContentValues();
        			values.put("licenseKey", b64head);
        			values.put("licenseSig", signature);

        			// Exactly one row must change; any other count is logged as a failure.
        			int updated = db.update(BACKPLANE_TABLE_NAME, values, "_id="+bpId, null);
        			if (updated != 1)
        			{
        				CnCLogger.Log.w("Problem updating license - not generated");
        			}
        		} 
        		catch (Exception e) 
        		{
        			CnCLogger.Log.w("Caught "+e.getClass().getSimpleName()+" cannot generate intial license");
        		}
			}

			/**
			 * Inserts the registry row ids, built from the current time and a SHA-256 hash of it.
			 */
			void insertUniqueIds(SQLiteDatabase db) 
        	{
        		// idMaterial is the current Unix time in whole seconds, and the hashed text puts a
        		// fixed vendor word between two copies of it.
        		long idMaterial = new Date().getTime()/1000;
        		
        		String seed = idMaterial + "examplevendor" + idMaterial;
        		String id = "0";
        		
        		try 
        		{
					MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
					sha256.reset();
					// BigInteger with signum 1 reads the digest as a positive number, so
					// toString(16) gives lowercase hex without leading zeros: 64 digits, or fewer
					// when the digest starts with zero bits. If SHA-256 is unavailable, the id
					// stays 0.
					id = (new BigInteger(1, sha256.digest(seed.getBytes())).toString(16));
				} catch (NoSuchAlgorithmException e) 
				{
					CnCLogger.Log.e("Caught NoSuchAlgorithmException during ids creation");
				}
        		
        		ContentValues cV = new ContentValues();
        		//Unique identification tokens
        		cV.put("name", "ids");
        		// Stored as the seconds value, a colon, then the hex id.
        		cV.put("value", idMaterial+":"+id);
        		// Because name is UNIQUE, a second call finds ids already present, insert returns
        		// -1 and the failure is only logged; the first value is kept.
        		long pk = db.insert(REGISTRY_TABLE_NAME, "value", cV);
        			 
        		if(pk==-1)
        		{
        			CnCLogger.Log.e("Problem inserting ids in registry");
        		}        		
        	}

        	/**
        	 * Build the list of settings columns used when copying the settings table
        	 * @param forDesiredVideoFormats true to use the old name of the audio codecs column
        	 */
        	String getSettingsColumns(boolean forDesiredVideoFormats)
        	{
        		// Both variants list the same 23 columns in the same order, so the INSERT ...
        		// SELECT in step 47 pairs them by position; only the audio codecs column's name
        		// differs.
        		StringBuilder sb = new StringBuilder();
        		
        		sb.append("_id"); 
                sb.append(", ");
        		sb.append("batteryThreshold");
                sb.append(", ");
                sb.append("cellQuota");
                sb.append(", ");
                sb.append("cellQuotaStart");
                sb.append(", ");
                sb.append("destinationPath");
                sb.append(", ");
                sb.append("httpHeaders");            
                sb.append(", ");
                sb.append("headroom"); 
                sb.append(", ");
	            sb.append("httpConnTimeout");
	            sb.append(", ");
                sb.append("httpSocketTimeout");
                sb.append(", ");
                sb.append("maxStorage");
                sb.append(", ");
                sb.append("progressUpdatePercent");
                sb.append(", ");
                sb.append("progressUpdateSegment");
                sb.append(", ");
                sb.append("progressUpdateTime");
                sb.append(", ");
                sb.append("subsCanDelete");
                sb.append(", ");
                sb.append("subsMaxBitrate");
                sb.append(", ");
                sb.append("subsMaxEpisodes");
                sb.append(", ");
                sb.append("segsMaxDownloadErrors");
                sb.append(", ");
                sb.append("segErrorHttpCode");
                sb.append(", ");
                sb.append("throttleDownload");
                sb.append(", ");
                sb.append("alwaysRequestPermission");
                sb.append(", ");
                sb.append("maxDownloadConnections");
                sb.append(", ");
                if (forDesiredVideoFormats)
                {	sb.append("desiredVideoFormats");  	
                }
                else
                {	sb.append("audioCodecsToDL");
                }
                sb.append(", ");
                sb.append("pauseNotifications");  	
        		return sb.toString();
        	}

        	/**
        	 * Create the settings table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
        	void createSettingsTable(SQLiteDatabase db)
        	{
        		// Drops first, so calling it on a populated table discards its row. Step 47
        		// renames the old table before calling it and copies the rows back.
        		db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "batteryThreshold INTEGER, "
                        + "cellQuota INTEGER, "
                        + "cellQuotaStart INTEGER, "
                        + "destinationPath TEXT, "
                        + "httpHeaders TEXT, "
                        + "headroom INTEGER, "
	                    + "httpConnTimeout INTEGER, "
                        + "httpSocketTimeout INTEGER, "
                        + "maxStorage INTEGER, "
                        + "progressUpdatePercent INTEGER, "
                        + "progressUpdateSegment INTEGER, "
                        + "progressUpdateTime INTEGER, "
                        + "subsCanDelete BOOLEAN DEFAULT 0, "
                        + "subsMaxBitrate INTEGER, "
                        + "subsMaxEpisodes INTEGER, "
                        + "segsMaxDownloadErrors INTEGER DEFAULT 0, "
                        + "segErrorHttpCode INTEGER DEFAULT 200, "                        
                        + "throttleDownload INTEGER DEFAULT 1, "
                        + "alwaysRequestPermission INTEGER DEFAULT 0, "
                        + "maxDownloadConnections INTEGER DEFAULT 0, "
                        + "audioCodecsToDL TEXT, "
                        + "pauseNotifications INTEGER DEFAULT 0, "
                        + "autoRenewDrmLicense INTEGER DEFAULT 1"
                        + ");");
        	}
        	
        	/**
        	 * Create the license keys table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
			void createLicenseTable(SQLiteDatabase db) 
        	{
				// Drops and recreates the table, discarding every stored key row.
				db.execSQL("DROP TABLE IF EXISTS " + LICENSE_TABLE_NAME);
				db.execSQL("CREATE TABLE " + LICENSE_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT, "
                    + "key TEXT,"
                    + "cache_id TEXT "
                    + ")");
			}

        	/**
        	 * Create the DOWNLOAD REMOVED table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
        	void createDownloadRemovedTable(SQLiteDatabase db) 
        	{
        		// Drops and recreates the table, so any rows in it are lost; it is called by the
        		// clean-slate branch and step 36.
        		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_REMOVED_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + DOWNLOAD_REMOVED_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "assetId TEXT, "
        				+ "uuid TEXT"
        				+ ");");
        	}
        	

        	/**
        	 * Create the DOWNLOAD END table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
        	void createDownloadEndTable(SQLiteDatabase db) 
        	{
        		// Drops and recreates the table with assetId, uuid and reason columns, discarding
        		// existing rows.
        		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_END_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + DOWNLOAD_END_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "assetId TEXT, "
        				+ "uuid TEXT, "
        				+ "reason TEXT"
        				+ ");");
        	}

        	/**
        	 * Drops and recreates the asset-viewed table with assetId and uuid columns; it is
        	 * called by the clean-slate branch and step 42.
        	 */
        	void createAssetViewedTable(SQLiteDatabase db) 
        	{
        		db.execSQL("DROP TABLE IF EXISTS " + ASSET_VIEWED_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + ASSET_VIEWED_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "assetId TEXT, "
        				+ "uuid TEXT"
        				+ ");");
        		
        	}
        	
        	/**
        	 * Create the backplane table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
			void createBackplaneTable(SQLiteDatabase db)
        	{
        		// Drops first, so every backplane row is lost. The clean-slate branch and
        		// migrateRegistryToSettings both call it before inserting anything.
        		db.execSQL("DROP TABLE IF EXISTS " + BACKPLANE_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + BACKPLANE_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    
                    + "backplaneMdd INTEGER, "
                    + "backplaneMoff INTEGER, "
                    + "backplaneEap INTEGER, "
                    + "backplaneEad INTEGER, "
                    + "backplaneUsedMdd INTEGER, "
                    + "download_enabled BOOLEAN DEFAULT 0, "
                    
                    + "backplaneDevice TEXT, "
                    + "backplaneExternalDevice TEXT, "
                    + "backplaneUser TEXT, "
                    + "backplaneNickname TEXT, "
                    + "propertyRegId TEXT, "
                    + "registration_status INTEGER, "
                    + "last_authentication INTEGER, "
                    + "publicKey TEXT, "
                    + "privateKey TEXT, "
                    + "backplaneUrl TEXT, "
                    + "propertySenderId TEXT, "
                    + "disabled BOOLEAN DEFAULT 0, "
                    + "propertyAppVersion INTEGER DEFAULT -1, "
                    + "backplaneMpd INTEGER DEFAULT 100, "
                    + "backplaneMda INTEGER DEFAULT 9223372036854775807, "
                    + "backplaneMad INTEGER DEFAULT 9223372036854775807, "                    
                    + "startup_time INTEGER DEFAULT 0, "
                    + "requirePermisionOnQueued BOOLEAN DEFAULT 0, "
                    + "licenseKey TEXT, "
                    + "licenseSig TEXT, "
                    + "backplaneMca INTEGER DEFAULT 9223372036854775807 "
                    + ");");
        	}        	
        	
			/**
        	 * Create the feed table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
        	void createFeedTable(SQLiteDatabase db)
        	{
        		// Created without a drop. The clean-slate branch drops it first, and step 19 adds
        		// it to databases that lack it.
        		db.execSQL("CREATE TABLE " + FEED_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "feedUuid TEXT, "
                    + "feedType TEXT, "
                    + "creationTime INTEGER DEFAULT 0, "
                    + "udpateTime INTEGER DEFAULT 0, "
                    + "deleteItemsAfter INTEGER DEFAULT 1, "
                    + "downloadSequentially INTEGER DEFAULT 1, "
                    + "bitRate INTEGER DEFAULT -1, "
                    + "deleteItems INTEGER DEFAULT -1, "
                    + "maxItems INTEGER DEFAULT -1,"
                    + "pendingItems INTEGER DEFAULT 0"
                    + ");");
        	}
            
			/**
        	 * Create the event table.
        	 * @param db The SQLiteDatabase onto which the table shall be created
        	 */
        	void createEventTable(SQLiteDatabase db)
        	{
        		// Created without a drop. It is used by the clean-slate branch after its drop, and
        		// by step 10 after step 6 dropped the table.
        		db.execSQL("CREATE TABLE " + EVENT_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "timeStamp INTEGER DEFAULT 0, "
                    + "eventName TEXT, "
                    + "assetId TEXT, "
                    + "stringData TEXT, "
                    + "numericData INTEGER, "
                    + "hasNumericData INTEGER, "
                    + "bearer TEXT, "
                    + "provider TEXT, "
                    + "user_id TEXT, "
                    + "custom INTEGER, "
                    + "assetUuid TEXT, "
                    + "appState TEXT, "
                    + "eventUuid TEXT"
                    + ");");
        	}

        	/**
        	 * Every statement uses IF NOT EXISTS, so repeated calls skip indices that already
        	 * exist. The registry name index is UNIQUE like the column itself.
        	 */
        	void createIndices(SQLiteDatabase db) 
            {
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_FeedUuid_idx ON " + FILE_TABLE_NAME + "(feedUuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_Uuid_idx ON " + FILE_TABLE_NAME + "(uuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_AssetId_idx ON " + FILE_TABLE_NAME + "(assetId);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_creation_idx ON " + FILE_TABLE_NAME + "(creationTime);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_modification_idx ON " + FILE_TABLE_NAME + "(modifyTime);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FileTable_completed_idx ON " + FILE_TABLE_NAME + "(completeTime);");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS RegistryTable_name_idx ON " + REGISTRY_TABLE_NAME + "(name);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FragmentTable_parentUuid_idx ON " + FRAGMENT_TABLE_NAME + "(parentUuid);");
                db.execSQL("CREATE INDEX IF NOT EXISTS FeedTable_FeedUuid_idx ON " + FEED_TABLE_NAME + "(feedUuid);");
                createKeyIndices(db);
            }
        	
        	/**
        	 * Order matters: duplicates are deleted before the unique (uuid, cache_id) index is
        	 * created, because CREATE UNIQUE INDEX fails on duplicate pairs already in the table.
        	 */
        	void createKeyIndices(SQLiteDatabase db)
        	{
        		db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_uuid_idx ON " + LICENSE_TABLE_NAME + "(uuid);");
        		db.execSQL("CREATE INDEX IF NOT EXISTS KeyTable_cache_id_idx ON " + LICENSE_TABLE_NAME + "(cache_id);");
        		removeDuplicateKeys(db);
        		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS KeyTable_uuidcache_idx ON " + LICENSE_TABLE_NAME + "(uuid, cache_id);");
        	}

        	/**
        	 * Keeps the first row the cursor returns for each uuid and cache_id pair and deletes
        	 * the rest by _id; an empty table skips the scan. The pair key is the two strings
        	 * joined, with a null part becoming the text null. Rows (1,a,x), (2,a,x) and (3,a,y)
        	 * lose row 2.
        	 */
        	void removeDuplicateKeys(SQLiteDatabase db)
        	{
        		// Delete duplicates in keys table so that the unique composite index can be created
        		Cursor cur = null;
        		Cursor c = null;
        		try
        		{
        			c = db.rawQuery("SELECT count(_id) FROM " + LICENSE_TABLE_NAME, null);
        			
        			if(c!= null && c.moveToFirst() && c.getInt(0) > 0)
        			{
        				Set<String> keySet = new HashSet<String>();
        				List<Integer> dupIDs = new ArrayList<Integer>();
        				cur = db.query(
                        		LICENSE_TABLE_NAME, 
                                new String[] {"_id", "uuid", "cache_id"}, 
                                null, 
                                null,
                                null,
                                null, 
                                null);
                        if(cur != null && cur.moveToFirst())
                        {
                            boolean hasItem = true;
                            while(hasItem)
                            {
                            	String s = cur.getString(1)+cur.getString(2);
                        		if (keySet.contains(s))
                        			dupIDs.add(cur.getInt(0));
                        		else
                        			keySet.add(s);
                        		hasItem = cur.moveToNext();
                            }
                        }
                        // Deletes run only after the scan ends, so rows are not removed while the
                        // cursor is still being read.
                        for(Integer i : dupIDs)
                        {
                        	db.delete(LICENSE_TABLE_NAME, "_id = "+i.toString(), null);
                        }
        			}
        			
        		}
        		finally
        		{
        			if(c!=null)
        			{
        				if(!c.isClosed())
        				{
        					c.close();
        				}
        			}
        			if(cur!=null)
        			{
        				if(!cur.isClosed())
        				{
        					cur.close();
        				}
        			}
        		}

        	}

        	/**
        	 * Create the advert related tables.
        	 * @param db The SQLiteDatabase onto which the tables shall be created
        	 */
        	void createAdTables(SQLiteDatabase db)
        	{
        		// Each of the five ad tables is dropped and recreated, so calling this again
        		// discards all stored ad data.
        		db.execSQL("DROP TABLE IF EXISTS " + VAST_AD_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + VAST_AD_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "assetid INTEGER, "
        				+ "adid TEXT, "
        				+ "seq INTEGER DEFAULT 0, "
        				+ "adsystem TEXT, "
        				+ "modifyTime INTEGER, "
        				+ "refreshTime INTEGER, "
        				+ "title TEXT, "
        				+ "descript TEXT, "
        				+ "error TEXT, "
        				+ "url TEXT, "
        				+ "timeOffset TEXT, "
        				+ "breakType TEXT, "
        				+ "breakId TEXT, "
        				+ "repeatAfter TEXT, "
        				+ "sourceId TEXT, "
        				+ "allowMulti BOOLEAN DEFAULT 0, "
        				+ "followRedirects BOOLEAN DEFAULT 1, "
        				+ "vmapTracking TEXT, "
        				+ "startTime INTEGER DEFAULT 0, "
        				+ "duration INTEGER  DEFAULT 0"
        				+ ");");
        		db.execSQL("DROP TABLE IF EXISTS " + VAST_TRACKING_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + VAST_TRACKING_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "type INTEGER NOT NULL, "
        				+ "name TEXT, "
        				+ "videoOffset TEXT, "
        				+ "url TEXT, "
        				+ "adid TEXT, "
        				+ "creativeid TEXT"
        				+ ");");
        		db.execSQL("DROP TABLE IF EXISTS " + AD_CREATIVE_SLOT_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + AD_CREATIVE_SLOT_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "adid TEXT, "
        				+ "creativeid TEXT, "
        				+ "seq INTEGER DEFAULT 0, "
        				+ "skip TEXT, "
        				+ "mediaid INTEGER, "
        				+ "duration TEXT, "
        				+ "duration_sec INTEGER DEFAULT 0, "
        				+ "mfid INTEGER, "
        				+ "delivery TEXT, "
        				+ "type TEXT, "
        				+ "width INTEGER, "
        				+ "height INTEGER, "
        				+ "scalable INTEGER"
        				+ ");");
        		db.execSQL("DROP TABLE IF EXISTS " + AD_VIDEO_CACHE_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + AD_VIDEO_CACHE_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "assetUrl TEXT, "
        				+ "expectedSize INTEGER DEFAULT -1, "
        				+ "contentLength INTEGER DEFAULT -1, "
        				+ "currentSize INTEGER, "
        				+ "filePath TEXT, "
        				+ "errorType INTEGER, "
        				+ "creationTime INTEGER, "
        				+ "modifyTime INTEGER, "
        				+ "completeTime INTEGER, "
        				+ "httpStatusCode INTEGER DEFAULT 0, "
        				+ "errorCount INTEGER, "
        				+ "contentState INTEGER DEFAULT 0, "
        				+ "pending BOOLEAN DEFAULT 1, "
        				+ "metadata TEXT, "
        				+ "mimeType TEXT, "
        				+ "clientAuthority TEXT "
        				+ ");");
        		db.execSQL("DROP TABLE IF EXISTS " + AD_RESPONSE_TABLE_NAME);
        		db.execSQL("CREATE TABLE " + AD_RESPONSE_TABLE_NAME + " ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "impType INTEGER, "
        				+ "impId INTEGER, "
        				+ "senttime INTEGER DEFAULT 0, "
        				+ "url TEXT"
        				+ ");");
        	}
        	
			/**
        	 * Set default feed options on all feeds
        	 * @param db
        	 */
			void resetFeedDefaults(SQLiteDatabase db) 
			{
        		// Writes 1 to both options on every feed row, replacing whatever the rows held.
        		ContentValues cV = new ContentValues();
        		cV.put("deleteItemsAfter", Integer.valueOf(1));
        		cV.put("downloadSequentially", Integer.valueOf(1));
        		
        		db.update(FEED_TABLE_NAME, cV, null, new String[]{});
			}

			/**
        	 * Set the sub content type of existing assets based on their content type
        	 * @param db
        	 */
			void setSubContentTypes(SQLiteDatabase db) 
			{
				// Only content types 4 and 1 are mapped, each to the same sub content type number;
				// rows with any other content type keep -1.
				ContentValues cV = new ContentValues();
				cV.put("subContentType", Integer.valueOf(4));
				db.update(FILE_TABLE_NAME, cV,
						"contentType=?",
						new String[] { "4" });

				cV = new ContentValues();
				cV.put("subContentType", Integer.valueOf(1));
				db.update(FILE_TABLE_NAME, cV,
						"contentType=?",
						new String[] { "1" });

			}
			
			/**
        	 * Write the content of the registry table to the log
        	 * @param db
        	 */
			void dumpRegistry(SQLiteDatabase db) 
			{
				// Errors are caught and logged here, so a failing dump does not stop the upgrade
				// step that called it.
				Cursor cursor = null;
				try
				{
					try
					{
						CnCLogger.Log.d("REGISTRY dump");
						cursor = db.query(
								REGISTRY_TABLE_NAME,
								null, 
								null, null, null, null, 
								null);
						
						if(cursor!=null)
						{
							StringBuilder sb = new StringBuilder();
							String[] colNames = cursor.getColumnNames();
							for(String colName : colNames)
							{
								sb.append(colName);
								sb.append("\t");
							}
							CnCLogger.Log.d(sb.toString());
							while(cursor.moveToNext())
							{
								sb = new StringBuilder();
								for(int index = 0; index < cursor.getColumnCount(); index++)
								{
									String columnData = cursor.getString(index);
									columnData = TextUtils.isEmpty(columnData) ? "null" : columnData;
									sb.append(columnData);
									sb.append("\t");
								}
								
								CnCLogger.Log.d(sb.toString());
							}
						}
					}
					finally
					{
						if(cursor!=null && !cursor.isClosed())
						{
							cursor.close();
							cursor = null;
						}
					}
				}
				catch(Exception e)
				{
					CnCLogger.Log.e("problem dumping registry.");
				}
			}
			
			/**
        	 * Move the pending queue from the registry into the queue position column of the file table
        	 * @param db
        	 */
			void migrateQueue(SQLiteDatabase db) 
			{
				CnCLogger.Log.i("queue migration");
				// Adds queuePosition with Integer.MAX_VALUE as its default before any values are
				// read.
				db.execSQL("ALTER TABLE file ADD queuePosition INTEGER DEFAULT 2147483647");

				Cursor cursor = null;
				try
				{
					// Logs every registry row before the move, header line first, then one
					// tab-separated line per row.
					CnCLogger.Log.d("REGISTRY dump");
					cursor = db.query(
							REGISTRY_TABLE_NAME,
							null, 
							null, null, null, null, 
							null);
					
					if(cursor!=null)
					{
						StringBuilder sb = new StringBuilder();
						String[] colNames = cursor.getColumnNames();
						for(String colName : colNames)
						{
							sb.append(colName);
							sb.append("\t");
						}
						CnCLogger.Log.d(sb.toString());
						while(cursor.moveToNext())
						{
							sb = new StringBuilder();
							for(int index = 0; index < cursor.getColumnCount(); index++)
							{
								String columnData = cursor.getString(index);
								columnData = TextUtils.isEmpty(columnData) ? "null" : columnData;
								sb.append(columnData);
								sb.append("\t");
							}
							
							CnCLogger.Log.d(sb.toString());
						}
					}
				}
				finally
				{
					if(cursor!=null && !cursor.isClosed())
					{
						cursor.close();
						cursor = null;
					}
				}
								
				List<String> queue = null;
				try
				{
					//Set all current queue positions to the unassigned value
					ContentValues vals = new ContentValues();
					// Every file starts unassigned, so files absent from the stored queue keep
					// Integer.MAX_VALUE.
					vals.put("queuePosition", Integer.valueOf(Integer.MAX_VALUE));
					db.update(FILE_TABLE_NAME, vals, null, null);
					// Reads both queue rows; only pendingQueue affects positions.
					cursor = db.query(
							REGISTRY_TABLE_NAME, 
							new String[]{"name", "value"}, 
							"name=? OR name=? ", 
							new String[]{"pendingQueue", "pendingQueueActive"}, 
							null, null, null);

					if(cursor != null && cursor.getCount() > 0)
					{
						
						cursor.moveToFirst();
						
						while(!cursor.isAfterLast())
						{
							String name = cursor.getString(0);
							String data = cursor.getString(1);
							CnCLogger.Log.i(name + " " + data);
							if("pendingQueue".equals(name))
							{
								// The stored queue is a comma-separated list of asset uuids, split
								// here by Utility.csvToList.
								queue = Utility.csvToList(data);
							}
							if("pendingQueueActive".equals(name))
							{
								boolean pendingActive = TextUtils.isEmpty(data);
							}
							cursor.moveToNext();
						}
						cursor.close();
					}
					if(queue != null)
					{
						try
						{
							// All position updates commit together; if one throws, every file
							// keeps Integer.MAX_VALUE.
							db.beginTransaction();

							// Positions follow list order from 0, so a,b,c gives 0, 1 and 2. An
							// empty entry is skipped but still uses up its index, and a uuid with
							// no file row updates nothing.
							for(int pos = 0; pos < queue.size(); pos++)
							{
								String uuid = queue.get(pos);
								if(!TextUtils.isEmpty(uuid))
								{
									vals = new ContentValues();
									vals.put("queuePosition", Integer.valueOf(pos));
									db.update(FILE_TABLE_NAME, vals, "uuid=?", new String[]{uuid});
								}
							}
							db.setTransactionSuccessful();
						}
						finally
						{
							db.endTransaction();
						}
					}
					cursor = null;
					try
					{
						// Logs the whole file table after the move, to show the queue positions
						// assigned.
						cursor = db.query(
								FILE_TABLE_NAME, 
								null, 
								null, null,
								null, null, null);
						
						if(cursor!=null)
						{
							StringBuilder sb = new StringBuilder();
							String[] colNames = cursor.getColumnNames();
							for(String colName : colNames)
							{
								sb.append(colName);
								sb.append("\t");
							}
							CnCLogger.Log.d(sb.toString());
							while(cursor.moveToNext())
							{
								sb = new StringBuilder();
								for(int index = 0; index < cursor.getColumnCount(); index++)
								{
									String columnData = cursor.getString(index);
									columnData = TextUtils.isEmpty(columnData) ? "null" : columnData;
									sb.append(columnData);
									sb.append("\t");
								}
								
								CnCLogger.Log.d(sb.toString());
							}
						}						
					}
					finally
					{
						if(cursor!=null && !cursor.isClosed())
						{
							cursor.close();
							cursor = null;
						}
					}				
				}
				finally
				{
					if(cursor!=null && !cursor.isClosed())
					{
						cursor.close();
					}
				}
			}

			/**
        	 * Re-encrypt the encrypted fragments with the salted key derivation
        	 * @param db
        	 */
			void reencryptInsecureKeys(SQLiteDatabase db) 
			{
				CnCLogger.Log.d("reencryptInsecureKeys");

				//we should now re-encrypt files based on the additional random data
				String seed = CryptoHelper.getOrCreateSeed(db);
				byte[] salt = CryptoHelper.getOrCreateSalt(db);
				
				int i = salt.length;
				CnCLogger.Log.d("reencryptInsecureKeys salt length is: " + i);
				
				if(!TextUtils.isEmpty(seed))
				{
					Cursor cursor = null;
					try 
					{
					
						// Only fragments flagged enc_fragment=1 are visited.
						cursor = db.query(FRAGMENT_TABLE_NAME, 
								new String[]{"_id", "filePath", "pending"},
								"enc_fragment=1", 
								null, 
								null, null, null);
						int pending = 0;
						int deletedFile = 0;
						if(cursor!=null && cursor.moveToFirst())
						{
							int filePathIndex = cursor.getColumnIndex("filePath");
							int pendingIndex = cursor.getColumnIndex("pending");
							int idColIndex = cursor.getColumnIndex("_id");
							do
							{
								String filePath = cursor.getString(filePathIndex);
								boolean isPending = cursor.getInt(pendingIndex)==1;
								if(isPending)
								{
									pending++;
								}
								if(!TextUtils.isEmpty(filePath))
								{
									File f = new File(filePath);
									if(f.exists())
									{
										// A pending encrypted fragment's file is deleted rather
										// than converted; the row's currentSize is zeroed after
										// the loop.
										if(isPending)
										{
											f.delete();
											deletedFile++;
										}
										else
										{
											long startSize = f.length();
											// The seed string is the password for both the old and
											// new key derivations. reencryptFile returns 0 on
											// failure, which is logged, and the row is left
											// unchanged.
											long size = CryptoHelper.reencryptFile(seed, f, salt);
											
											if(size > 0)
											{
												CnCLogger.Log.d("reencrypted.");
												// The stored size is updated only when the file
												// length changed, for example from 4096 bytes before
												// to 4112 after.
												if(startSize != size)
												{
													CnCLogger.Log.d("updating size.");

													ContentValues cV = new ContentValues();
													cV.put("currentSize", Long.valueOf(size));
													long idCol = cursor.getLong(idColIndex);
													int updateCount = db.update(FRAGMENT_TABLE_NAME, cV, "_id="+idCol, null);
													if(updateCount > 0)
													{
														CnCLogger.Log.d("updated okay.");
													}
													else
													{
														CnCLogger.Log.w("updated not okay.");
													}

												}												
											}
											else
											{
												CnCLogger.Log.e("reencrypt failed for " + filePath);            				
											}
										}
									}
								}
								else
								{
									// Reached when filePath is empty; a non-empty path whose file
									// does not exist is skipped without a log entry.
									CnCLogger.Log.w("encryption file " + filePath + " not found");
								}
							}while(cursor.moveToNext());
							
						}
						else
						{
							CnCLogger.Log.w("Did not retreive any encrypted segments.");
						}
						
						//We need to reset the fragments that were pending, so that we can download them properly.
						ContentValues cV = new ContentValues();
						cV.put("currentSize", Integer.valueOf(0));
						// Zeroes currentSize on every pending encrypted fragment, matching the
						// file deletions above.
						int updates = db.update(FRAGMENT_TABLE_NAME, cV, "pending=1 AND enc_fragment=1", null);
						CnCLogger.Log.d("reset " + updates + " pending encryptions : tracked [ presets: " + pending + ", presets_file: " + deletedFile);
						
					}
					catch(Throwable e)
					{
						// Any failure ends the pass and is logged; fragments handled before it
						// stay converted on disk.
						CnCLogger.Log.e("reencryption failed with Exception " + e.getClass().getSimpleName() + " : " + e.getMessage());
					}
					finally
					{
						if(cursor!=null)
						{
							if(!cursor.isClosed())
							{
								cursor.close();
								cursor = null;
							}
						}
					}
				}
				else
				{
					CnCLogger.Log.e("cannot perform reencryption. No access to vs");
				}
			}

			/**
        	 * Move settings and backplane values from the registry into their own tables
        	 * @param db
        	 */
			void migrateRegistryToSettings(SQLiteDatabase db) 
			{
				// Both tables are recreated empty, so any existing settings or backplane row is
				// discarded before one row each is inserted from the registry.
				createSettingsTable(db);
				createBackplaneTable(db);

		    	// Registry names to read. Each is bound to one ? in the selection below, so adding
		    	// a name also needs a matching placeholder.
		    	String[] columns = 
		    		{
		    			"client_configuration_socket_to",
		    			"client_configuration_segment_rate",
		    			"default_configuration_segment_rate",
		    			"client_configuration_conn_to",
		    			"client_configuration_headers",

		    			"destination_path",
		    			"max_storage",
		    			"headroom",
		    			"cell_data_quota",
		    			"battery_threshold",

		    			"headroom_override",
		    			"max_storage_override",
		    			"cell_data_quota_override",
		    			"battery_threshold_override",
		    			"destination_path_override",

		    			"cell_quota_start_date",
		    			"throttle_download",
	    				
	    				"backplaneMdd",
	    				"backplaneMoff",
	    				"backplaneEap",
	    				"backplaneEad",

	    				"download_enabled",
	    				"backplaneUsedMdd",

	    				"backplaneDevice",
	    				"backplaneExternalDevice",

	    				"backplaneUser",
	    				"backplaneNickname",

	    				"propertyRegId",
	    				"registration_status",

	    				"last_authentication",
	    				"publicKey",

	    				"privateKey",
	    				"backplaneUrl",
	    				
	    				"disabled",
	    				"propertyAppVersion",
	    				"propertySenderId",
		    			"sdkfeatureflags",
		    		};

		    	// values collects settings columns and bpValues backplane columns; each is
		    	// inserted as one row after the scan.
		    	ContentValues values = new ContentValues();
		    	ContentValues bpValues = new ContentValues();
				
				Cursor cursor = null;
				try
				{
					cursor = db.query(
							"registry",
							new String[]{"name","value"}, 
							"name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=? OR name=?", 
							columns, 
							null, null, null);
					
					if(cursor != null)
					{
						cursor.moveToFirst();
						while(!cursor.isAfterLast())
						{
							// Override rows always write their value, while base rows write only
							// when nothing is set yet, so the override wins in either row order.
							// With max_storage 500 then max_storage_override 200, the second row
							// replaces the first; with the reverse order, the base row is skipped.
							if(cursor.getString(0).equalsIgnoreCase("client_configuration_socket_to"))
							{
								//HTTP_SOCKET_TIMEOUT in MILLISECONDS
								try 
								{
									CnCLogger.Log.d("CLIENT_CONFIGURED_SOCKET_TIMEOUT: " + cursor.getString(1));
									// Timeout values are copied as whole numbers, unchanged; a
									// non-numeric value is logged and left out.
									values.put("httpSocketTimeout", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("CLIENT_CONFIGURED_SOCKET_TIMEOUT");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("client_configuration_segment_rate"))
							{
								try 
								{
									CnCLogger.Log.d("CLIENT_CONFIGURED_SEGMENT_RATE: " + cursor.getString(1));
									// A client segment rate always wins; the default segment rate
									// below fills in only when nothing has been set yet.
									values.put("progressUpdateSegment", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("CLIENT_CONFIGURED_SEGMENT_RATE");
								}
							}
							else if(!values.containsKey("progressUpdateSegment") && 
									cursor.getString(0).equalsIgnoreCase("default_configuration_segment_rate"))
							{
								try 
								{
									CnCLogger.Log.d("DEFAULT_CONFIGURED_SEGMENT_RATE: " + cursor.getString(1));
									values.put("progressUpdateSegment", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEFAULT_CONFIGURED_SEGMENT_RATE");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("client_configuration_conn_to"))
							{
								//HTTP_CONNECTION_TIMEOUT in MILLISECONDS
								try 
								{
									CnCLogger.Log.d("CLIENT_CONFIGURED_CONNECTION_TIMEOUT: " + cursor.getString(1));
									values.put("httpConnTimeout", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("CLIENT_CONFIGURED_CONNECTION_TIMEOUT");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("client_configuration_headers"))
							{
								try 
								{
									CnCLogger.Log.d("CLIENT_CONFIGURED_HEADERS: " + cursor.getString(1));
									values.put("httpHeaders", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("CLIENT_CONFIGURED_HEADERS");
								}
							}
							else if(!values.containsKey("destinationPath") && 
									cursor.getString(0).equalsIgnoreCase("destination_path"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_DESTINATION_PATH: " + cursor.getString(1));
									values.put("destinationPath", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_DESTINATION_PATH");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("destination_path_override"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_OVERRIDDEN_DESTINATION_PATH: " + cursor.getString(1));
									values.put("destinationPath", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_OVERRIDDEN_DESTINATION_PATH");
								}
							}
							else if(!values.containsKey("maxStorage") && 
									cursor.getString(0).equalsIgnoreCase("max_storage"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_MAX_STORAGE: " + cursor.getString(1));
									// The base value is stored as the Double from
									// CommonUtil.toMbytes, while the override below truncates it
									// to a Long.
									values.put("maxStorage", Double.valueOf(CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1)))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_MAX_STORAGE");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("max_storage_override"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_OVERRIDDEN_MAX_STORAGE: " + cursor.getString(1));
									values.put("maxStorage", Long.valueOf((long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1)))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_OVERRIDDEN_MAX_STORAGE");
								}
							}
							else if(!values.containsKey("headroom") && 
									cursor.getString(0).equalsIgnoreCase("headroom"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_HEADROOM: " + cursor.getString(1));
									values.put("headroom", Long.valueOf((long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1)))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_HEADROOM");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("headroom_override"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_OVERRIDDEN_HEADROOM: " + cursor.getString(1));
									values.put("headroom", Long.valueOf((long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1)))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_OVERRIDDEN_HEADROOM");
								}
							}
							else if (!values.containsKey("cellQuota")&&
									cursor.getString(0).equalsIgnoreCase("cell_data_quota"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_CELL_QUOTA: " + cursor.getString(1));
									values.put("cellQuota", Long.valueOf((long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1)))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_CELL_QUOTA");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("cell_data_quota_override"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_OVERRIDDEN_CELL_QUOTA: " + cursor.getString(1));
									values.put("cellQuota", Long.valueOf((long)CommonUtil.toMbytes(Double.parseDouble(cursor.getString(1)))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_OVERRIDDEN_CELL_QUOTA");
								}
							}
							else if (!values.containsKey("batteryThreshold")&&
									cursor.getString(0).equalsIgnoreCase("battery_threshold"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_BATTERY_THRESHOLD: " + cursor.getString(1));
									// Stored as a percentage: a registry fraction of 0.25 becomes
									// 25, and the int cast truncates, so 0.257 becomes 25.
									values.put("batteryThreshold", Integer.valueOf((int)(Double.parseDouble(cursor.getString(1))*100.0)));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_BATTERY_THRESHOLD");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("battery_threshold_override"))
							{
								try 
								{
									CnCLogger.Log.d("EXTRA_OVERRIDDEN_BATTERY_THRESHOLD: " + cursor.getString(1));
									values.put("batteryThreshold", Integer.valueOf((int)(Double.parseDouble(cursor.getString(1))*100.0)));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EXTRA_OVERRIDDEN_BATTERY_THRESHOLD");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("cell_quota_start_date"))
							{
								//CELLULAR_QUOTA_START in Seconds
								try 
								{
									CnCLogger.Log.d("CELL_QUOTA_START: " + cursor.getString(1));
									values.put("cellQuotaStart", Long.valueOf(Long.parseLong(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("CELL_QUOTA_START");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("throttle_download"))
							{
								try 
								{
									CnCLogger.Log.d("THROTTLE_DOWNLOAD: " + cursor.getString(1));
									values.put("throttleDownload", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("THROTTLE_DOWNLOAD");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneMdd"))
							{
								try 
								{
									CnCLogger.Log.d("MDD: " + cursor.getString(1));
							    	bpValues.put("backplaneMdd", Long.valueOf(Long.parseLong(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("MDD");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneMoff"))
							{
								try 
								{
									CnCLogger.Log.d("MOFF: " + cursor.getString(1));
							    	bpValues.put("backplaneMoff", Long.valueOf(Long.parseLong(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("MOFF");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneEap"))
							{
								try 
								{
									CnCLogger.Log.d("EAP: " + cursor.getString(1));
							    	bpValues.put("backplaneEap", Long.valueOf(Long.parseLong(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EAP");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneEad"))
							{
								try 
								{
									CnCLogger.Log.d("EAD: " + cursor.getString(1));
							    	bpValues.put("backplaneEad", Long.valueOf(Long.parseLong(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("EAD");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("download_enabled"))
							{
								try 
								{
									CnCLogger.Log.d("DEVICE_IS_DOWNLOAD_ENABLED: " + cursor.getString(1));
							    	// Becomes true only for the integer 1; any other integer gives
							    	// false, and non-numeric text is logged and left out.
							    	bpValues.put("download_enabled", Boolean.valueOf(Integer.parseInt(cursor.getString(1)) == 1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEVICE_IS_DOWNLOAD_ENABLED");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneUsedMdd"))
							{
								try 
								{
									CnCLogger.Log.d("USED_DOWNLOAD_ENABLED_DEVICE_QUOTA: " + cursor.getString(1));
							    	bpValues.put("backplaneUsedMdd", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("USED_DOWNLOAD_ENABLED_DEVICE_QUOTA");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneDevice"))
							{
								try 
								{
									CnCLogger.Log.d("DEVICE_ID: " + cursor.getString(1));
							    	bpValues.put("backplaneDevice", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEVICE_ID");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneExternalDevice"))
							{
								try 
								{
									CnCLogger.Log.d("DEVICE_ID_EXTERNAL: " + cursor.getString(1));
							    	bpValues.put("backplaneExternalDevice", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEVICE_ID_EXTERNAL");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneUser"))
							{
								try 
								{
									CnCLogger.Log.d("DEVICE_USER_ID: " + cursor.getString(1));
							    	bpValues.put("backplaneUser", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEVICE_USER_ID");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("propertyRegId"))
							{
								try 
								{
									CnCLogger.Log.d("DEVICE_NOTIFICATION_TOKEN: " + cursor.getString(1));
							    	bpValues.put("propertyRegId", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEVICE_NOTIFICATION_TOKEN");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneNickname"))
							{
								try 
								{
									CnCLogger.Log.d("DEVICE_NICKAME: " + cursor.getString(1));
							    	bpValues.put("backplaneNickname", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("DEVICE_NICKAME");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("registration_status"))
							{
								try 
								{
									CnCLogger.Log.d("AUTHENTICATION_STATUS: " + cursor.getString(1));
							    	bpValues.put("registration_status", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("AUTHENTICATION_STATUS");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("last_authentication"))
							{
								try 
								{
									CnCLogger.Log.d("LAST_AUTHENTICATION: " + cursor.getString(1));
							    	bpValues.put("last_authentication", Long.valueOf(Long.parseLong(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("LAST_AUTHENTICATION");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("publicKey"))
							{
								try 
								{
									CnCLogger.Log.d("PUBLIC_KEY: " + cursor.getString(1));
							    	bpValues.put("publicKey", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("PUBLIC_KEY");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("privateKey"))
							{
								try 
								{
									// the private key value is not written to the log
									CnCLogger.Log.d("PRIVATE_KEY: [hidden]");
							    	bpValues.put("privateKey", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("PRIVATE_KEY");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("backplaneUrl"))
							{
								try 
								{
									CnCLogger.Log.d("BASE_URL: " + cursor.getString(1));
							    	bpValues.put("backplaneUrl", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("BASE_URL");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("propertyAppVersion"))
							{
								try 
								{
									CnCLogger.Log.d("APPLICATION_VERSION: " + cursor.getString(1));
							    	bpValues.put("propertyAppVersion", Integer.valueOf(Integer.parseInt(cursor.getString(1))));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("APPLICATION_VERSION");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("propertySenderId"))
							{
								try 
								{
									CnCLogger.Log.d("GCM_SENDER_ID: " + cursor.getString(1));
							    	bpValues.put("propertySenderId", cursor.getString(1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("GCM_SENDER_ID");
								}
							}
							else if(cursor.getString(0).equalsIgnoreCase("sdkfeatureflags"))
							{
								try
								{
									CnCLogger.Log.d("SDK_FEATURE_FLAGS to BACKPLANE_DISABLED" + ": " + cursor.getString(1));
									// Only bit 0 of the feature flags is kept, as disabled: 5
									// (binary 101) gives true and 4 gives false.
									bpValues.put("disabled", Boolean.valueOf((Integer.parseInt(cursor.getString(1)) & 1) == 1));
								} 
								catch (Exception e) 
								{
									CnCLogger.Log.e("SDK_FEATURE_FLAGS to BACKPLANE_DISABLED");
								}
							}
							cursor.moveToNext();
						}
					}
					
					try
					{
						// Fills each missing setting with a default. cellQuotaStart becomes the
						// current time in seconds, destinationPath "/", the socket and connection
						// timeouts 30000 and 60000 ms, and subsMaxEpisodes Integer.MAX_VALUE.
						if(!values.containsKey("cellQuotaStart"))
						{
							CnCLogger.Log.d("CELL_QUOTA_START: setting default");
							values.put("cellQuotaStart", Long.valueOf(new Date().getTime()/1000));
						}
					    
						if(!values.containsKey("maxStorage"))
						{
							CnCLogger.Log.d("MAX_STORAGE: setting default");
							values.put("maxStorage", Long.valueOf(100L));
						}
						
						if(!values.containsKey("batteryThreshold"))
						{
							CnCLogger.Log.d("BATTERY_THRESHOLD: setting default");
							values.put("batteryThreshold", Integer.valueOf(100));
						}
						
						if(!values.containsKey("cellQuota"))
						{
							CnCLogger.Log.d("CELL_DATA_QUOTA: setting default");
							values.put("cellQuota", Long.valueOf(0L));
						}
						
						if(!values.containsKey("destinationPath"))
						{
							CnCLogger.Log.d("DESTINATION_PATH: setting default");
							values.put("destinationPath", "/");
						}
						
						if(!values.containsKey("headroom"))
						{
							CnCLogger.Log.d("HEADROOM: setting default");
							values.put("headroom", Long.valueOf(100L));
						}
						
						if(!values.containsKey("progressUpdateSegment"))
						{
							CnCLogger.Log.d("PROGRESS_UPDATE_SEGMENT: setting default");
							values.put("progressUpdateSegment", Integer.valueOf(10));
						}
						
						if(!values.containsKey("progressUpdateTime"))
						{
							CnCLogger.Log.d("PROGRESS_UPDATE_TIME: setting default");
							values.put("progressUpdateTime", Long.valueOf(3000L));
						}
						
						if(!values.containsKey("progressUpdatePercent"))
						{
							CnCLogger.Log.d("PROGRESS_UPDATE_PERCENT: setting default");
							values.put("progressUpdatePercent", Integer.valueOf(1));
						}
						
						if(!values.containsKey("httpSocketTimeout"))
						{
							//HTTP_SOCKET_TIMEOUT in MILLISECONDS
							CnCLogger.Log.d("HTTP_SOCKET_TIMEOUT: setting default");
							values.put("httpSocketTimeout", Integer.valueOf(30000));
						}
						
						if(!values.containsKey("httpConnTimeout"))
						{
							//HTTP_CONNECTION_TIMEOUT in MILLISECONDS
							CnCLogger.Log.d("HTTP_CONNECTION_TIMEOUT: setting default");
							values.put("httpConnTimeout", Integer.valueOf(60000));
						}
						
						if(!values.containsKey("subsCanDelete"))
						{
							CnCLogger.Log.d("SUBSCRIPTIONS_CAN_AUTO_DELETE: setting default");
							values.put("subsCanDelete", Integer.valueOf(1));
						}

						if(!values.containsKey("subsMaxEpisodes"))
						{
							CnCLogger.Log.d("SUBSCRIPTIONS_MAX_EPISODES: setting default");
							values.put("subsMaxEpisodes", Integer.valueOf(Integer.MAX_VALUE));
						}
						
						if(!values.containsKey("subsMaxBitrate"))
						{
							CnCLogger.Log.d("SUBSCRIPTIONS_MAX_BITRATE: setting default");
							values.put("subsMaxBitrate", Integer.valueOf(-1));
						}
					    
						if(!values.containsKey("throttleDownload"))
						{
							CnCLogger.Log.d("THROTTLE_DOWNLOAD: setting default");
							values.put("throttleDownload", Integer.valueOf(1));
						}
					    
						CnCLogger.Log.d("Settings migration: " + values);
						// httpHeaders is the column insert may set to NULL if values were empty;
						// here the defaults above guarantee the row has content.
						long pk = db.insert(SETTINGS_TABLE_NAME, "httpHeaders", values);
						if(pk==-1)
						{
							CnCLogger.Log.e("Problem inserting while migrating registry to settings");
						}

						// The backplane row is written only when the public key, private key, user
						// and device are all present; otherwise the backplane table stays empty.
						if(!(bpValues.containsKey("publicKey")&&
								bpValues.containsKey("privateKey")&&
								bpValues.containsKey("backplaneUser")&&
								bpValues.containsKey("backplaneDevice")))
						{
							CnCLogger.Log.w("Not migrating backplane");
						}
						else
						{
							// A missing nickname falls back to the device id read here.
							String backplaneNick = bpValues.getAsString("backplaneDevice");
							if(!bpValues.containsKey("backplaneMdd"))
								bpValues.put("backplaneMdd", Integer.valueOf(0));
							if(!bpValues.containsKey("backplaneMoff"))
								bpValues.put("backplaneMoff", Long.valueOf(0l));
							if(!bpValues.containsKey("backplaneEap"))
								bpValues.put("backplaneEap", Long.valueOf(Long.MAX_VALUE));
							if(!bpValues.containsKey("backplaneEad"))
								bpValues.put("backplaneEad", Long.valueOf(Long.MAX_VALUE));
							if(!bpValues.containsKey("download_enabled"))
								bpValues.put("download_enabled", Integer.valueOf(0));
							if(!bpValues.containsKey("backplaneUsedMdd"))
								bpValues.put("backplaneUsedMdd", Integer.valueOf(0));
							if(!bpValues.containsKey("backplaneNickname"))
								bpValues.put("backplaneNickname", backplaneNick);
							if(!bpValues.containsKey("backplaneExternalDevice"))
								bpValues.putNull("backplaneExternalDevice");
							if(!bpValues.containsKey("propertyRegId"))
								bpValues.putNull("propertyRegId");
							if(!bpValues.containsKey("registration_status"))
								bpValues.put("registration_status", Integer.valueOf(0));
							if(!bpValues.containsKey("last_authentication"))
								bpValues.put("last_authentication", Long.valueOf(-1l));
							if(!bpValues.containsKey("backplaneUrl"))
								bpValues.putNull("backplaneUrl");
							if(!bpValues.containsKey("disabled"))
								bpValues.put("disabled", Integer.valueOf(0));
							if(!bpValues.containsKey("propertyAppVersion"))
								bpValues.put("propertyAppVersion", Integer.valueOf(-1));
							if(!bpValues.containsKey("propertySenderId"))
								bpValues.putNull("propertySenderId");

							// Defaults for every other missing backplane column are in place
							// before this single insert.
							pk = db.insert(BACKPLANE_TABLE_NAME, "propertyRegId", bpValues);
							if(pk==-1)
							{
								CnCLogger.Log.e("Problem inserting while migrating registry to backplane");
							}

						}
					}
					catch(Exception e)
					{
						CnCLogger.Log.e("Problem migrating registry", e);
					}
					
				}
				catch(Exception e)
				{
					// Outer catch for query or cursor failures; anything collected before the
					// failure is not inserted.
					CnCLogger.Log.e("Problem migrating registry", e);
				}
				finally
				{
					if(cursor!=null)
						cursor.close();
				}
			}
			
        }
    }
    
}
