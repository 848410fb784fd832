package com.briridor.virtuososdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.briridor.virtuososdk.interfaces.IClientHTTPService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.concurrent.Semaphore;

import okhttp3.mockwebserver.MockWebServer;

public class VirtuosoClientHTTPService extends Service {

	static final LocalProxyDispatcher dispatcher = new LocalProxyDispatcher();
	//the dispatcher for the server on the public network interface
	static final LocalProxyDispatcher publicDispatcher = new LocalProxyDispatcher();

	private volatile MockWebServer server;
	private MockWebServer publicServer;

	volatile int port = 0;
	/**
	 * Gets the port.
	 *
	 * @return the port
	 */

    public int getPort() {
		return port;
	}
	private int publicPort = 0;
	volatile InetAddress localAddress = null;
	InetAddress publicAddress = null;

	/**
	 * used to start and stop the server
	 */


	private final Object lock = new Object();

	private Context appContext;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(CommonUtil.getApplicationContext() == null){
			CommonUtil.setApplicationContext(this.getApplicationContext());
		}
		
	}
	
	@Override
	public void onDestroy() {
		CnCLogger.Log.d("onDestroy(): Entering the onDestroy method");
		
		if (server != null)
			try {
				server.close();
			} catch (IOException e) {
				//Do nothing
			}
		if (publicServer != null)
			try {
				publicServer.close();
			} catch (IOException e) {
				//Do nothing
			}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		CnCLogger.Log.w("Service: OnLowMemory()");
		super.onLowMemory();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	
	@Override
	public void onRebind(Intent intent) {
		CnCLogger.Log.d("onRebind");
		super.onRebind(intent);
	}
	


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startWebServers(intent);
		return START_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		startWebServers(intent);
	}
	
	private void startWebServers(Intent intent) {
		
		CnCLogger.Log.d("onStart(): Entering the onStart method");
		if(intent==null){
			CnCLogger.Log.e("c): Intent is null - system restart");
		}else{
			String action = intent.getAction();
			if(action != null){
				CnCLogger.Log.i("c): Intent is action: " + action);
			}else{
				CnCLogger.Log.i("c): Intent action is null");
			}
			
		}


        //check if the server is already started, if not start it
		synchronized (this.lock) {
			if (this.server == null)
		{
		server = new MockWebServer();
			this.appContext = this.getApplicationContext();

			final SharedPreferences sp = this.appContext.getSharedPreferences("VirtuosoProxy", 0);

			final int previousPort = sp.getInt("port", 0);
			dispatcher.setContext(this.appContext);
			server.setDispatcher(dispatcher);

			final String au = CommonUtil.getAuthority(appContext);
			Exception ex = null;
			if(au.equals("com.briridor.virtuososdk.provider.reference"))
			{
				try
				{
					//find the first IPv4 address of an active, non loopback interface
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					search:
					while (interfaces.hasMoreElements()) {

						NetworkInterface ni = interfaces.nextElement();
						if(ni.isUp() && !ni.isLoopback() && !ni.isVirtual())
						{
							Enumeration<InetAddress> niAddresses = ni.getInetAddresses();
							while(niAddresses.hasMoreElements())
							{
								InetAddress test = niAddresses.nextElement();
								if(test instanceof Inet4Address)
								{
									publicAddress = test;
									break search;
								}
							}
						}
					}
				}
                catch(Exception e)
                {
                    ex = e;
					publicAddress = null;
                }

			}

			final Semaphore ready = new Semaphore(0);

			new Thread(new Runnable() {
				@Override
				public void run() {
					//BEWARE OF NETWORK STRICT MODE
					try {
						localAddress = InetAddress.getLocalHost();
					} catch (UnknownHostException e1) {
						try {
							localAddress = InetAddress.getByAddress(new byte[]{(byte) 127, 0, 0, 1});
						} catch (UnknownHostException e2) {
							localAddress = null;
						}
					}
					try {
						ready.release();
					}
					catch (Exception e)
					{
						//ignore
					}
				}
			}).start();

			try {
				ready.acquire();
			}
			catch (Exception e)
			{
				//ignore
			}
					if (localAddress != null) {

						//If we got a port before, try and reuse it
						try {
							//Bind to the address that was found
							CnCLogger.Log.d("Trying to bind");
							try {
								server.start(localAddress, previousPort);
							} catch (IOException ioe) {
								CnCLogger.Log.d("Connection on port " + previousPort + " failed, trying OS assigned");
								//Try on an OS assigned one
								//Complete the reset on the mockwebserver or it will not start
								server = new MockWebServer();
								server.setDispatcher(dispatcher);
								server.start(localAddress, 0);

							}
							port = server.getPort();
							dispatcher.setPort(port);
							dispatcher.setAddress(localAddress);
							CnCLogger.Log.d("port " + port + " obtained on " + localAddress.getHostAddress());
							if (previousPort != port) {
								//Remember the port for the next start
								sp.edit().putInt("port", port).apply();
							}

							if (previousPort != 0 && previousPort != port) {
								CnCLogger.Log.d("Sending broadcast for changed port");
								CommonUtil.Broadcasts.sendLocalBroadcast(au + ".PROXY_PORT_UPDATE");
							}


							CnCLogger.Log.d("Ready, Waiting for requests...");

						} catch (IOException ioe) {
							ex = ioe;
						}
					}

			if(publicAddress != null)
			{
				publicServer = new MockWebServer();
				publicDispatcher.setContext(this.appContext);
				publicServer.setDispatcher(publicDispatcher);
						try {
							//Bind to the public address that was found
							CnCLogger.Log.d("Trying to bind on public");
							try {
								publicServer.start(publicAddress, port+2);
							} catch (IOException ioe) {
								CnCLogger.Log.d("Connection on public port " + (port+2) + " failed, trying OS assigned");
								//Try on an OS assigned one
								//Complete the reset on the mockwebserver or it will not start
								publicServer = new MockWebServer();
								publicServer.setDispatcher(publicDispatcher);
								publicServer.start(publicAddress, 0);

							}
							publicPort = publicServer.getPort();
							publicDispatcher.setPort(publicPort);
							publicDispatcher.setAddress(publicAddress);
							CnCLogger.Log.d("port " + publicPort + " obtained on " + publicAddress.getHostAddress());

							CnCLogger.Log.d("Ready, Waiting for requests...");


						} catch (IOException ioe) {
							ex = ioe;
						}

			}


			if (ex != null) {
				CnCLogger.Log.e("Exception starting VirtuosoClientHttpService: " + ex.toString());

			}

		}
			}

	}
	

	//Implement the AIDL interface here to enable other processes or apps to query

	private final IClientHTTPService.Stub binder = new IClientHTTPService.Stub() {

		
		@Override
		public String getServer() throws RemoteException {
			if (server == null || localAddress == null || port <= 0) {
				int count = 0;
				while ((server == null || localAddress == null || port <= 0) && count < 50) {
					//there is no point doing anything until the server is started or we know it won't get started
					CnCLogger.Log.d("WAITING FOR SERVICE THREAD TO START");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						//sleep exception, keep going and try anyway
					}
					++count;

				}

			}

			if(localAddress != null && port > 0){
			final StringBuilder b = new StringBuilder();
			b.append("http://");
			b.append(localAddress.getHostAddress());
			b.append(":");
			b.append(port);
			b.append("/");
			return b.toString();
		}else
		{
			return null;
		}
		}

	};
	
}
