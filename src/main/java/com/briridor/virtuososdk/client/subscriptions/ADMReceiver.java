package com.briridor.virtuososdk.client.subscriptions;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * A class that extends the ADMMessageReceiver so as to handle messages from the Amazon Device Messaging platform.
 * For details on building an app that uses Amazon Device Messaging please review the ADM documentation. 
 * For details on using the ADMService check out ADMService.java.
 * 
 * <pre>{@code
 * <service
 *           android:name="com.briridor.virtuososdk.client.subscriptions.ADMService"
 *           android:enabled="true" >
 * </service>
 * 
 *       <receiver
 *                 android:name="com.briridor.virtuososdk.client.subscriptions.ADMReceiver"
 *                 android:permission="com.amazon.device.messaging.permission.SEND" >
 *           <intent-filter>
 *               <action android:name="com.amazon.device.messaging.intent.REGISTRATION" />
 *               
 *               <category android:name="com.example.app" />
 *           </intent-filter>
 *       </receiver>
 *       ...
 *       <uses-permission android:name="com.amazon.device.messaging.permission.RECEIVE" />
 *       <uses-permission android:name="android.permission.WAKE_LOCK" />
 * }</pre>
 * 
 * You can customize the ADMReceiver by subclassing into your own
 * The manifest definition would be slightly different.
 * <pre>{@code
 *  <receiver
 *            android:name="com.example.myapp.MyADMReceiver"
 *            android:permission="com.amazon.device.messaging.permission.SEND" >
 *        <intent-filter>
 *            <action android:name="com.amazon.device.messaging.intent.REGISTRATION" />
 *            
 *            <category android:name="com.example.myapp" />
 *        </intent-filter>
 *    </receiver>
 *    ...
 * }</pre>
 */
public class ADMReceiver extends ADMMessageReceiver {
	
	/**
	 * Android creates manifest-declared receivers through this no-argument constructor. It routes
	 * every ADM message to ADMService.
	 */
	public ADMReceiver(){
	      // Messages are handled by ADMService.
	      super(ADMService.class);
	 }
	 /**
	  * A subclass passes its own ADMMessageHandlerBase here to handle messages instead of
	  * ADMService. The subclass still needs a no-argument constructor to be declared in the
	  * manifest.
	  */
	 public ADMReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		super(handlerClass);
	 }
}
