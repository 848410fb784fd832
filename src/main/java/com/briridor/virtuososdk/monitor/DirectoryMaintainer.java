/*
 * Keeps chosen directory trees present on disk. Each registered main directory and its dependant
 * directories are created if missing and then watched with FileObserver. When a watched directory
 * reports DELETE_SELF, its watcher recreates the missing directories and restarts watching. One
 * shared instance maps each main path to a root DirectoryWatcher, whose dependants are child
 * watchers one level deep. Registration, lookups and cancellation take accessLock, and each
 * watcher serialises its own re-verification with verifyLock. Watching switches on only after
 * verifyFrom has confirmed or created every path, and stopping a watcher stops its children.
 */
package com.briridor.virtuososdk.monitor;

import android.os.FileObserver;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class DirectoryMaintainer {
	
	/**
	 * Counts constructor runs; the count is logged on each construction.
	 */
	private static int instanceCount = 0; 

	/**
	 * Keyed by the exact main path string given at registration; the values are root watchers.
	 */
	private ConcurrentHashMap<String, DirectoryWatcher> monitors;

    /**
     * Reentrant, so isMonitored can run while addandCreateDirectoryWithDependants already holds
     * this lock.
     */
    ReentrantLock accessLock = new ReentrantLock();
    ReentrantLock monitorLock = new ReentrantLock();
	private DirectoryMaintainer()
	{
		instanceCount++;
        CnCLogger.Log.d("Instantiated %s times", instanceCount);
		monitors = new ConcurrentHashMap<String, DirectoryWatcher>();
	}
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialisation
	 * makes that thread-safe.
	 */
	private static class InstanceHolder {
        public static final DirectoryMaintainer INSTANCE = new DirectoryMaintainer();
	}	
	
	public static DirectoryMaintainer getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Returns true when the path is already monitored, or when all directories exist or were
	 * created and a watcher was registered; otherwise it returns false. A failing dependant ends
	 * the loop, leaves the earlier dependants created on disk and registers nothing.
	 */
	public boolean addandCreateDirectoryWithDependants(String fullDirectoryPathToMonitor, String... fullDirectoryPathsToCreate) {
		try {
            accessLock.lock();
			//check not already there else return true

			if (isMonitored(fullDirectoryPathToMonitor)) {
                CnCLogger.Log.d("The path '%s' already monitored. return true", fullDirectoryPathToMonitor);
                return true;
            }
			
			//ensure the main is of type directory else post error return false
			File f = new File(fullDirectoryPathToMonitor);
			// File.isDirectory is false for a missing path, so the main directory must already
			// exist as a directory to pass this check.
			if (!f.isDirectory()) {
                CnCLogger.Log.d("The path '%s' is not for a directory. return false", fullDirectoryPathToMonitor);
                return false;
            }
			//ensure directory exists
			if (!ensureDirectoryExists(f)) {
                CnCLogger.Log.d("Could not create main file path. return false");
            }
			
			//verify dependants
			for (int i = 0; i < fullDirectoryPathsToCreate.length; i++) {
				f = new File(fullDirectoryPathsToCreate[i]);
				if (!ensureDirectoryExists(f)) {
                    CnCLogger.Log.d("Could not create dependant path '%s'. returning false", fullDirectoryPathsToCreate[i]);
                    return false;
				}
			}
			
			//all is well so create the monitor
			addMonitor (fullDirectoryPathToMonitor, fullDirectoryPathsToCreate);
			// By this point the watcher's constructor has already verified the paths and started
			// watching.
			return true;
		}
		finally
		{
            accessLock.unlock();
        }
	}

	public boolean isMonitored (String fullDirectoryPathToMonitor) {
		try {
            accessLock.lock();
			// Exact string match: paths that differ only in form, such as a trailing slash, are
			// different keys.
			return monitors.keySet().contains(fullDirectoryPathToMonitor);
		}
		finally {
            accessLock.unlock();
        }
	}
	
	private boolean ensureDirectoryExists(File f) {
		boolean exists = f.exists();
		if (!exists) {
            CnCLogger.Log.d("The path '%s' does not yet exist - creating", f.getAbsolutePath());
            // The exists() fallback counts as success a directory that was created concurrently,
            // where mkdirs reports false.
            exists = CommonUtil.Directory.mkdirs(f) || f.exists();
			if (!exists)
			    CnCLogger.Log.d("The path '%s' does not exist after creation - create failed", f.getAbsolutePath());
		}
		return exists;
	}

	private void addMonitor(String fullDirectoryPathToMonitor,
			String... fullDirectoryPathsToCreate) {
		DirectoryWatcher watchdog = new DirectoryWatcher(fullDirectoryPathToMonitor, fullDirectoryPathsToCreate);
		monitors.put(fullDirectoryPathToMonitor, watchdog);
	}
	
	private void stopMonitor(String monitoredPath) {
		// Only called with keys taken from the map, so the lookup finds a watcher.
		monitors.get(monitoredPath).stopWatching();
	}

	public void cancelAllMonitors () {
		try {
            accessLock.lock();
			// Each root watcher is stopped, which also stops its children. The map is then
			// cleared, so a later registration of the same path builds a new watcher.
			for (String key : monitors.keySet()) {
				stopMonitor(key);
			}
			monitors.clear();
		} finally {
            accessLock.unlock();
        }
	}

	/**
	 * Inner watcher for one directory; a root holds one child per dependant path, and children
	 * have none of their own.
	 */
	private class DirectoryWatcher extends FileObserver{
		String label;
		String path;
		/**
		 * Keyed by dependant path; filled once in the constructor.
		 */
		ConcurrentHashMap<String, DirectoryWatcher> children;
		/**
		 * watching mirrors whether the underlying FileObserver was started, and verified records
		 * whether the last check found every path present.
		 */
		AtomicBoolean watching;
		AtomicBoolean verified;
        AtomicInteger attempts;
        ReentrantLock verifyLock;

        /**
         * Child constructor: watches only DELETE_SELF and labels itself 0_ plus its index. It does
         * not verify or start itself; the parent's startWatching does that through keepVerified.
         */
        private DirectoryWatcher(int childNameIndex, String fullPathPathToMonitor, String... fullPathsOfDependants) {
		    super(fullPathPathToMonitor, FileObserver.DELETE_SELF);
		    children = new ConcurrentHashMap<String, DirectoryWatcher>();
		    watching = new AtomicBoolean(false);
            verified = new AtomicBoolean(false);
            attempts = new AtomicInteger(0);
            verifyLock = new ReentrantLock();
		    label = "0";
            path = fullPathPathToMonitor;
		    label = label + "_" + childNameIndex;
            for (int i = 0; i < fullPathsOfDependants.length; i++) {
		        children.put(fullPathsOfDependants[i], new DirectoryWatcher(i, fullPathsOfDependants[i]));
		    }
		}

		public DirectoryWatcher(String fullPathPathToMonitor,
				String... fullPathsOfDependants) {
			// The root also listens for DELETE inside the directory, but onEvent acts only on
			// DELETE_SELF; other events are only logged.
			super(fullPathPathToMonitor, FileObserver.DELETE_SELF | FileObserver.DELETE);
			children = new ConcurrentHashMap<String, DirectoryWatcher>();
			watching = new AtomicBoolean(false);
            verified = new AtomicBoolean(false);
            attempts = new AtomicInteger(0);
            verifyLock = new ReentrantLock();
			label = "0";
			path  = fullPathPathToMonitor;
			for (int i = 0; i < fullPathsOfDependants.length; i++) {
				children.put(fullPathsOfDependants[i], new DirectoryWatcher(i, fullPathsOfDependants[i]));
			}
			// Construction verifies the directories and turns watching on when they could be created.
			keepVerified();
		}

        /**
         * This repeats while watching started but the main path was removed again, and stops once
         * this watcher is verified and watching or when verification cannot create the paths.
         */
        void keepVerified()
        {
            CnCLogger.Log.d("+ %s with path: %s", label, path);
            try
            {
                verifyLock.lock();
                // A do-while, so at least one restart runs. The lock stops a DELETE_SELF event and
                // another caller from re-verifying the same watcher at once.
                do
                {
                    restartAndVerify();
                } while (watching.get() && !verified.get());
            }
            finally
            {
                verifyLock.unlock();
            }
        }

        void restartAndVerify()
        {
            CnCLogger.Log.d("+ %s with path: %s", label, path);
            // Stopping first lets the following startWatching pass its already-watching check and
            // register the observer again.
            stopWatching();
            // Creates any missing directories and sets verified; when that fails, startWatching
            // below does nothing and watching stays false.
            verifyFrom(label);
            startWatching();
            CnCLogger.Log.d("- %s with path: %s", label, path);
        }

        @Override
		public void startWatching()
		{
			CnCLogger.Log.d(" %s with path: %s", label, path);
			//check we are not already watching as per file observer
			if (watching.get())
			{
				CnCLogger.Log.d("Already watching %s with path: %s will return NOOP.", label, path);
				return;
			}

			//check if we have been verified
			if (!verified.get()) {
				CnCLogger.Log.d("Cannot watch - not verified %s with path: %s will return NOOP.", label, path);
				return;
			}

			super.startWatching();
			watching.set(true);

			//start watching all the kids
			for (Enumeration<DirectoryWatcher> children = this.children.elements(); children.hasMoreElements();) {
			    DirectoryWatcher child = children.nextElement();
			    if (!child.watching.get() || !child.verified.get())
                    child.keepVerified();
			}

            //used as sentinel - if the main path has removed itself we are no longer verified
            verified.set(new File(path).exists());
		}

		@Override
		public void stopWatching()
		{
			if (!watching.get()) {
				CnCLogger.Log.d("Already not watching %s with path: %s will return NOOP.", label, path);
				return;
			}

			CnCLogger.Log.d("stopwatching %s with path: %s", label, path);
			super.stopWatching();
			watching.set(false);

			//stop watching all the kids
			for (Enumeration<DirectoryWatcher> children = this.children.elements(); children.hasMoreElements();) {
				children.nextElement().stopWatching();
			}
		}


        /**
         * Recursive check that returns true only if every dependant verifies and the main path
         * exists or mkdirs creates it. Every dependant is checked without stopping at the first
         * failure, so each missing directory gets a creation attempt. For example, with two
         * dependants where the second cannot be created, the first is still created and the result
         * is false. The tag is used only for logging.
         */
        private boolean verifyFrom(String fromTag) {
			CnCLogger.Log.d("Verification request from %s for %s with path: %s",
                    TextUtils.isEmpty(fromTag) ? "null" : fromTag,
                    label, path);
			CnCLogger.Log.d("Verifying dependants for: %s", label);
			//now go through the dependants and ask them to verify themselves
			boolean depsVerified = true;
			for (Enumeration<DirectoryWatcher> childWatchers = children.elements(); childWatchers.hasMoreElements();) {
				DirectoryWatcher dep = childWatchers.nextElement();
				if (!dep.verifyFrom(label)) {
					CnCLogger.Log.e("Verification of dependant %s with path:  %s  FAILED", dep.label, dep.path);
					depsVerified = false;
				}
			}

			boolean mainValid = true;
            File f = new File(path);
            //if doesn't exist then create it
			if (!f.exists()) {
				CnCLogger.Log.d("path for %s does not exist creating", label);
                mainValid = CommonUtil.Directory.mkdirs(path);
                CnCLogger.Log.d("main path creation returned: %s", mainValid);
            }

			verified.set(mainValid && depsVerified);

            return mainValid && depsVerified;
		}

        @Override
		public void onEvent(int event, String path) {
            CnCLogger.Log.d("%s Received event %s for %s", label, event, path);

            // Runs on the FileObserver event thread; keepVerified recreates the deleted directory
            // and restarts watching.
            if(event == FileObserver.DELETE_SELF) {
                CnCLogger.Log.d("%s Received a Self Deletion event for %s", label, path);
                //our main path has deleted itself - restart and verify so the paths exist again
                keepVerified();
            }
		}
	}
	
}
