package com.briridor.virtuososdk.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.internal.interfaces.concurrent.ConcurrentHashSet;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** Intent handler class for dispatching intents received by the Broadcast Receiver
 * to individual handlers.
 * <p class="note">
 * This class controls how all other message handlers are run for a broadcast receiver. */
public final class BroadcastReceiverMessageHandler
{
	private final Set<BaseBroadcastHandler> _messageHandlers = new ConcurrentHashSet<>();
	private final int _maxConcurrency;
	private final CnCThreadPoolExecutor _executor;

	//-- default will run a single task at a time
	public BroadcastReceiverMessageHandler()
	{
		this(1);
	}
	public BroadcastReceiverMessageHandler(int maxConcurrency)
	{
		_maxConcurrency = Math.max(1, maxConcurrency);
		_executor = new CnCThreadPoolExecutor(1, _maxConcurrency, new CnCThreadFactory("msg_handler"));
	}


	//-- Used by Broadcast receivers
	//-- intent handled asynchronously
	public void onReceive(@NonNull final Context context, @NonNull final Intent aIntent, BroadcastReceiver.PendingResult result) {

		CnCLogger.Log.dev("checking handlers[total:%s] for handling of : %s ", _messageHandlers.size(), aIntent);

		final AtomicInteger runners = new AtomicInteger(1); //-- extra ref count to stop last one finishing if there is one still being fired

		for (BaseBroadcastHandler h : _messageHandlers)
		{
			if (h.canHandleIntent(aIntent))
			{
				CnCLogger.Log.v("found handler[%s] for intent : %s", h.getClass().getSimpleName(), aIntent.getAction());

				final MessageHandlerRunnable runner = new MessageHandlerRunnable(h, result, runners)
				{

					@Override
					Context getContext() {
						return context;
					}

					@Override
					Intent getIntent() {
						return aIntent;
					}
				};

				//-- submit the task
				_executor.submit(runner);
			}
		}

		if(runners.decrementAndGet() == 0) //-- if we didn't find any handlers or they all completed...
		{
			CnCLogger.Log.d("no handler found for intent : %s", aIntent);
			result.finish();
		}
	}

	private abstract class MessageHandlerRunnable implements Runnable {

		private BaseBroadcastHandler baseBroadcastHandler;
		private BroadcastReceiver.PendingResult pendingResult;
		private AtomicInteger closeCount;

		private MessageHandlerRunnable(@NonNull BaseBroadcastHandler h, @NonNull BroadcastReceiver.PendingResult result, AtomicInteger count) {
			baseBroadcastHandler = h;
			pendingResult = result;
			closeCount = count;
			closeCount.incrementAndGet();
		}

		abstract Context getContext();

		abstract Intent getIntent();

		@Override
		public void run() {
			CnCLogger.Log.v("trying task for [%s] handler.", baseBroadcastHandler.getClass().getSimpleName());
			try {
				baseBroadcastHandler.handleReceive(getContext(), getIntent());
			} catch (Throwable e) {
				//-- catch errors otherwise the executor may die
				CnCLogger.Log.e("handler[%s] failed handling intent: %s", baseBroadcastHandler.getClass().getSimpleName(),
						getIntent().getAction(), e);
			} finally {
				try {
					if (closeCount.decrementAndGet() == 0) {
						CnCLogger.Log.v("Finishing pending result " + pendingResult.toString());
						pendingResult.finish();
					}
				} catch (IllegalStateException e) {
					CnCLogger.Log.w("Illegal state on broadcast finishing broadcast receiver");
				}
			}
		}
	}

	/** Register handlers with this broadcast manager so that they are invoked when intents
	 * are received by the broadcast receiver
	 */
	public void registerMessageHandler(BaseBroadcastHandler...aHandlers)
	{
		if(aHandlers != null) {
			CnCLogger.Log.v("Trying to add [%s] handlers.", aHandlers.length);
			int added = 0;
			for (int i = 0; i < aHandlers.length; i++) {
				BaseBroadcastHandler b = aHandlers[i];
				final boolean success = _messageHandlers.add(b);
				if (success) {
					++added;
					CnCLogger.Log.dev("Added handler[%s].", b.getClass().getSimpleName());
				} else {
					CnCLogger.Log.dev("Ignored handler[%s].", b.getClass().getSimpleName());
				}
			}
			CnCLogger.Log.v("Managed to add [%s] handlers. Total registered now %s", added, _messageHandlers.size());
		}
	}

	/** Unregister a previously registered handler with this broadcast receiver manager.
	 */
	public void unregisterMessageHandler(BaseBroadcastHandler...aHandlers)
	{
		if(aHandlers != null) {
			CnCLogger.Log.v("Trying to remove [%s] handlers.", aHandlers.length);
			int removed = 0;
			for (int i = 0; i < aHandlers.length; i++) {
				BaseBroadcastHandler h = aHandlers[i];
				final boolean success = _messageHandlers.remove(h);
				if (success) {
					++removed;
					CnCLogger.Log.dev("removed handler[%s].", h.getClass().getSimpleName());
				} else {
					CnCLogger.Log.w("Failed removing handler[%s]. Registered????", h.getClass().getSimpleName());
				}
			}
			CnCLogger.Log.v("Managed to remove [%s] handlers. Total registered now %s", removed, _messageHandlers.size());
		}
	}

	public void clear() {
	    for (BaseBroadcastHandler rmh : _messageHandlers) rmh.clear();
		_messageHandlers.clear();
    }

	/**
	 * The Interface for classes that will perform functions when specified intents are received.
	 *
	 */
	public static abstract class BaseBroadcastHandler
	{
		private final Set<Integer> _handledIntentCodes = new ConcurrentHashSet<>();
		private final ComponentName _component;

		/**
		 * Instantiates a broadcast message handler for a specific component. This object will
		 * register broadcast intents for the given intents automatically to that
		 * component. The component is only used if any named Intents passed in are
		 * not directed to a specific component.
		 *
		 * @param defaultReceiver  the default component to which this handler is directed
		 * @param intents The intents for the handler OR none if the handler is created with the intents to be filtered later.
		 */
		public BaseBroadcastHandler(ComponentName defaultReceiver, Intent...intents)
		{
			CnCLogger.Log.dev("Constructing");
			_component = defaultReceiver;
			registerIntent(intents);
		}

		/**
		 * Instantiates a broadcast message handler for a specific component. This object will
		 * register broadcast intents for the given intents automatically to that
		 * component. The component is only used if any named Intents passed in are
		 * not directed to a specific component.
		 *
		 * @param defaultReceiver  the default component to which this handler is directed
		 * @param intents The intents for the handler OR none if the handler is created with the intents to be filtered later.
		 */
		public BaseBroadcastHandler(@NonNull Context packageContext, @NonNull Class<?> defaultReceiver, Intent...intents)
		{
			this(new ComponentName(packageContext, defaultReceiver), intents);
		}

		/**
		 * Instantiates a broadcast message handler.  This object will register broadcast
		 * intents for the given intents automatically.
		 * @param intents The intents for the handler OR none if the handler is created with the intents to be filtered later.
		 */
		public BaseBroadcastHandler(Intent...intents)
		{
			this(null, intents);
		}

		//-- run the event
		private void handleReceive(Context context, Intent aIntent)
		{
			//-- discard nulls
			if(aIntent == null)
			{
				CnCLogger.Log.d("%s Cannot handle a null intent", getClass().getSimpleName());
				return;
			}

			//-- discard unwanted
			int code = aIntent.filterHashCode();
			if(!_handledIntentCodes.contains(code))
			{
				CnCLogger.Log.w("%s intent hashcode [%s] for %s is not registered.", getClass().getSimpleName(), code, aIntent.getAction());
				return;
			}

			//-- call impl to service this request
			CnCLogger.Log.dev("intent hashcode [%s] okay, calling impl [%s] to handle message for %s .", code, getClass().getSimpleName(), aIntent.getAction());
			this.handleMessage(context, aIntent);
			CnCLogger.Log.dev("intent hashcode [%s] %s handled by %s.", code, aIntent.getAction(), getClass().getSimpleName());
		}



		/** Handle the actual message. These will be dispatched on a background thread.
		 * @param aContext the context of the receiver
		 * @param aIntent the received intent
		 */
		protected abstract void handleMessage(Context aContext, Intent aIntent);



		/**
		 * Add an intent to be handled with this handler
		 */
		public void registerIntent(Intent...intents)
		{
			if(intents != null) {
				CnCLogger.Log.v("%s Trying to add [%s] intents.", getClass().getSimpleName(), intents.length);
				int added = 0;
				for (int i = 0; i < intents.length; i++) {
					Intent intent = intents[i];
					if(intent.getComponent() == null) {
						intent.setComponent(_component); //-- component is only set if not set explicitly
					}
					int code = intent.filterHashCode();
					boolean success = _handledIntentCodes.add(code);
					if (success) {
						++added;
						CnCLogger.Log.dev("%s Added hash[%s] for %s.", getClass().getSimpleName(), code, intent);
					} else {
						CnCLogger.Log.dev("%s Ignored hash %s for %s.", getClass().getSimpleName(), code, intent);
					}
				}
				CnCLogger.Log.v("%s Managed to add [%s] intents.", getClass().getSimpleName(), added);
			}
		}

		/**
		 * Remove an intent from this handler
		 */
		public void unregisterIntent(Intent...intents)
		{
			if(intents != null) {
				CnCLogger.Log.v("%s Trying to remove [%s] intents.", getClass().getSimpleName(), intents.length);
				int removed = 0;
				for (int i = 0; i < intents.length; i++) {
					Intent intent = intents[i];
					int code = intent.filterHashCode();
					boolean success = _handledIntentCodes.remove(code);
					if (success) {
						++removed;
						CnCLogger.Log.dev("%s removed hash[%s] for %s.", getClass().getSimpleName(), code, intent);
					} else {
						CnCLogger.Log.w("%s Failed removing hash[%s] for %s. Registered????", getClass().getSimpleName(), code, intent);
					}
				}
				CnCLogger.Log.v("%s Managed to remove [%s] intents.", getClass().getSimpleName(), removed);
			}
		}

		//-- removes all registered intents
		public void clear()
		{
			_handledIntentCodes.clear();
		}


		/**
		 * Tells whether the handler can handle the specified intent. An intent can be handled
		 * if it is correctly registered with the handler.
		 *
		 * @param aIntent  the intent
		 * @return  true, if can handle the intent
		 */
		public boolean canHandleIntent(Intent aIntent)
		{
			//-- null check
			if(aIntent == null)
			{
				CnCLogger.Log.w("%s intent is null - cannot handle.", getClass().getSimpleName());
				return false;
			}

			//-- code check
			int code = aIntent.filterHashCode();
			if(!_handledIntentCodes.contains(code))
			{
				CnCLogger.Log.v("%s cannot handle %s with code: %s.", getClass().getSimpleName(), aIntent, code);
				return false;
			}
			else
			{
				return true;
			}
		}
	}
}
