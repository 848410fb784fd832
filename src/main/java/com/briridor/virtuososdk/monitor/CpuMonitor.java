/*
 * Samples system-wide and current-process CPU usage on a dedicated background thread and reports
 * changes to registered observers. Each pass of the loop in startMonitoring reads system and
 * process statistics, sleeps a second, reads them again, turns the paired readings into
 * percentages and feeds them to CpuData.update. The flags that update returns decide which
 * callbacks notifyObservers fires. Adding an observer starts the loop and stopMonitoring ends it.
 * More than three consecutive failed passes mark the instance unsupported for good and tell every
 * observer. The observer list, the latest usage values and the peak values are shared between the
 * sampling thread and callers.
 */
package com.briridor.virtuososdk.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CpuMonitor{


    /**
     * Held softly, so the garbage collector may reclaim an idle monitor; instance() then builds a
     * fresh one with no observers and zeroed usage.
     */
    private static SoftReference<CpuMonitor> instanceRef = null;

    private volatile HandlerThread monitorThread;
    /**
     * The sampling loop reads this on each pass, so clearing it lets the loop exit after its
     * current pass.
     */
    private volatile boolean monitoring = false;
    /**
     * PID of the process that created the monitor, used for every per-process reading.
     */
    private int processId;

    private List<ICpUObserver> observers = null;

    private CpuInfo cpuInfo;

    /**
     * Starts true and is only ever cleared, by the sampling loop through compareAndSet, so
     * disableMonitoring runs at most once per instance.
     */
    final private AtomicBoolean supportedFlag = new AtomicBoolean(true);

    private CpuMonitor() {

        super();
        observers = new ArrayList<ICpUObserver>();
        cpuInfo = new CpuInfo();
        processId = android.os.Process.myPid();
    }

    /**
     * Synchronized so two callers racing on a cleared reference cannot create two instances.
     */
    synchronized static public CpuMonitor instance() {

        CpuMonitor inst = null;
        if( null != instanceRef ) {
            inst = instanceRef.get();
        }
        if( null == inst ) {
            inst = new CpuMonitor();
            instanceRef = new SoftReference<CpuMonitor>(inst);
        }
        return inst;
    }

    synchronized public void addObserver( ICpUObserver aObserver) {

        if( null != aObserver) {
             // An observer registered after support was lost gets notSupported at once and is not
             // stored.
             if( !supportedFlag.get()) {
                aObserver.notSupported();
                return;
            }
            // Duplicates are ignored, so an observer receives each callback once per change.
            if( !observers.contains(aObserver)) {
                observers.add(aObserver);
            }
        }
        // Reached even for a null observer; startMonitoring returns early when it is already
        // running or unsupported.
        startMonitoring();
    }

    synchronized public void removeObserver( ICpUObserver aObserver ) {

        if( null != aObserver ) {
            observers.remove(aObserver);
        }
    }

    public boolean supported() {
        return supportedFlag.get();
    }

    /**
     * Flag bit 0x01 means the threshold band changed and 0x02 means the usage value changed. A
     * band change fires only the threshold callback, so flags 0x03 give processThresholdChange and
     * no processLoadChange, while 0x02 alone gives the load callback.
     */
    synchronized private void notifyObservers( int aProcessFlags, int aSystemFlags ) {

        for( ICpUObserver observer : observers) {
            if( (aProcessFlags & 0x01) == 0x01 ) {
                observer.processThresholdChange(cpuInfo.processData.threshold, cpuInfo.processData.usage);
            } else if( (aProcessFlags & 0x02) == 0x02 ) {
                observer.processLoadChange(cpuInfo.processData.usage);
            }

            if( (aSystemFlags & 0x01) == 0x01 ) {
                observer.systemThresholdChange(cpuInfo.systemData.threshold,cpuInfo.systemData.usage);
            } else if( (aSystemFlags & 0x02) == 0x02 ) {
                observer.systemLoadChange(cpuInfo.systemData.usage);
            }
        }
    }

    /**
     * Called from the sampling thread. Stopping first clears monitoring, so the loop ends before
     * observers learn that support is gone.
     */
    synchronized private void disableMonitoring() {

        stopMonitoring();
        for( ICpUObserver obs : observers) {
            obs.notSupported();
        }
    }

    /**
     * Returns true when a loop is already running or was just started, and false once the monitor
     * is unsupported.
     */
    public boolean startMonitoring() {

        if( !supportedFlag.get() ) {
            return false;
        }
        if( monitoring ) {
            return monitoring;
        }

        monitoring = true;
        monitorThread = new HandlerThread("CPU monitoring");
        // Captured so this loop ends if stopMonitoring and a later start replace monitorThread
        // with a new thread, which keeps a single loop sampling.
        final HandlerThread ownThread = monitorThread;
        monitorThread.start();
        // The whole loop is posted as one runnable and occupies this thread's looper until it
        // returns.
        Handler monitorThreadHandler = new Handler(monitorThread.getLooper());
        monitorThreadHandler.post( new Runnable(){

            // Counts consecutive failed passes; any pass whose two system readings are both
            // non-empty resets it to 0.
            int failureCount = 0;

            public void run() {

                while( monitoring && monitorThread == ownThread )    {

                    MonitorUtil.StatUtil stats = new MonitorUtil.StatUtil();
                    String stats1 = stats.readSystem();
                    String stats2;
                    String procStats1 = stats.readProcess(processId);
                    String procStats2;
                    try
                    {
                        // The one-second gap between the paired readings is the window over which
                        // usage is computed.
                        Thread.sleep(1000);
                    }
                    catch(Exception e)
                    {
                        CnCLogger.Log.d("This exception has been caught and ignored.  It is logged for tracking purposes.", e);
                    }

                    stats2 = stats.readSystem();
                    procStats2 = stats.readProcess(processId);

                    // Only empty system readings count as failures here; empty process readings do
                    // not.
                    if( TextUtils.isEmpty(stats1) || TextUtils.isEmpty(stats2) ) {
                        failureCount++;
                        // The fourth consecutive failure (count 4 > 3) disables monitoring, and
                        // compareAndSet lets only the first such pass call disableMonitoring.
                        if(  failureCount > 3 ) {
                            if( supportedFlag.compareAndSet( true, false ) ) {
                                disableMonitoring();
                            }
                        }
                    } else {

                        try {
                            CnCLogger.Log.d("CPU Stat 1(" + stats1 + ") CPU Stat 2(" + stats2 + ")");
                            failureCount = 0;
                            int sysFlags = 0;
                            float sysUsage = stats.calcSystemCpuUsage(stats1, stats2);
                            // A negative result is treated as not computed: systemData stays
                            // unchanged and no system flags are set.
                            if( sysUsage >= 0 )
                            {
                                sysFlags = cpuInfo.systemData.update(sysUsage);
                            }

                            float processUsage = -1;
                            // Elapsed total time between the two system readings, passed to
                            // calcProcessCpuUsage together with the two process readings.
                            long totalTime1 = stats.getSystemUptime(stats1.split(" "));
                            long totalTime2 = stats.getSystemUptime(stats2.split(" "));
                            long totalTimeDiff = totalTime2 - totalTime1;

                            processUsage = stats.calcProcessCpuUsage(procStats1, procStats2, totalTimeDiff);

                            int processFlags = 0;
                            if( processUsage >= 0 )
                            {
                                processFlags = cpuInfo.processData.update(processUsage);
                            }
                            // Observers are called only when some usage value or band changed.
                            if( processFlags > 0 || sysFlags > 0 ){
                                notifyObservers(processFlags, sysFlags);
                            }
                        }
                        catch( Exception e ) {
                            // An exception while parsing or computing counts toward the same
                            // failure limit as empty readings.
                            failureCount++;
                            if( failureCount > 3 ) {
                                if( supportedFlag.compareAndSet( true, false ) ) {
                                    disableMonitoring();
                                }
                            }
                        }
                    }
                    try {
                        synchronized( this ){
                            // Pauses about two seconds between passes, so with the one-second
                            // sample window a pass starts roughly every three seconds; an
                            // interrupt ends the loop.
                            wait(2000); //wait 2 seconds
                        }
                    } catch( InterruptedException e ) {
                        CnCLogger.Log.d("This exception was caught and gracefully handled.  It is logged for reporting purposes.", e);
                        break;
                    }
                }
            }

        });
        return monitoring;
    }

    /**
     * Quitting the looper and nulling the field also fail the running loop's monitorThread ==
     * ownThread check.
     */
    public void stopMonitoring ( ) {

        if( null != monitorThread )    {
            monitorThread.quit();
            monitorThread = null;
        }
        monitoring = false;
    }

    /**
     * Observers are cleared under the instance lock, the same lock that addObserver and
     * notifyObservers hold.
     */
    public void dispose() {

        if( monitoring )  {
            stopMonitoring();
        }
        synchronized( this ) {
            observers.clear();
        }
    }

    /**
     * These values come from the most recent successful pass and are 0 before the first one.
     */
    public float processUsage() {
        return  cpuInfo.processData.usage;
    }

    public float systemUsage() {
        return cpuInfo.systemData.usage;
    }

    public int processThreshold() {
        return cpuInfo.processData.threshold;
    }

    public int systemThreshold() {
        return cpuInfo.systemData.threshold;
    }

    /**
     * CpuData.update assigns the bands: below 20 is LOW, below 60 NORMAL, below 90 HIGH, otherwise
     * CRITICAL.
     */
    public static final class Threshold {

        public static final int LOW = 	0;
        public static final int NORMAL = 1;
        public static final int HIGH = 	2;
        public static final int CRITICAL = 3;

        private Threshold() {}
    }

    /**
     * Change callbacks run on the sampling thread while the monitor's lock is held.
     */
    public interface ICpUObserver
    {
        void processLoadChange(float aLoad);
        void processThresholdChange( int level, float load );

        void systemLoadChange(float aLoad);
        void systemThresholdChange( int level, float load );

        void notSupported();
    }

    public class CpuInfo
    {
        private CpuData systemData;
        private CpuData processData;

        public CpuInfo()
        {
            systemData = new CpuData();
            processData = new CpuData();
        }

        public CpuData getSystemInfo()
        {
            return systemData;
        }

        public CpuData getProcessInfo()
        {
            return processData;
        }

        /**
         * Clearing keeps the current values as the new peaks, while resetting drops the peaks to
         * zero and LOW.
         */
        public synchronized void clearPeakData()
        {
            systemData.clearPeak();
            processData.clearPeak();
        }

        public synchronized void resetPeakData()
        {
            systemData.resetPeak();
            processData.resetPeak();
        }
    }

    public class CpuData
    {
        private float usage = 0.0f;
        private float peakUsage = 0.0f;
        private int peakThreshold = 0;
        private int threshold = 0;


        public float getUsage()
        {
            return usage;
        }

        public int getThreshold()
        {
            return threshold;
        }

        /**
         * Stores the new usage, maps it to a band, updates the peaks and returns change flags
         * (0x01 band changed, 0x02 usage changed). For example, a previous 55.0 (NORMAL) followed
         * by 65.0 gives HIGH and flags 0x03, and 65.0 again gives 0.
         */
        public synchronized int update(float aUsage)
        {
            float prevUsage = usage;
            usage = aUsage;

            int prevThreshold = threshold;

            if( usage < 20.0f )
            {
                threshold = Threshold.LOW;
            }
            else if( usage < 60.0f )
            {
                threshold = Threshold.NORMAL;
            }
            else if( usage < 90.0f )
            {
                threshold = Threshold.HIGH;
            }
            else
            {
                threshold = Threshold.CRITICAL;
            }
            int flags = 0;
            if( prevThreshold != threshold )   {
                flags |= 0x01;
            }
            if( prevUsage != usage )    {
                flags |= 0x02;
            }
            // Peak usage is the highest value seen since the last clear or reset.
            if( usage > peakUsage ) {
                peakUsage = aUsage;
            }
            // The peak band only rises: LOW accepts any band, NORMAL any band except LOW, HIGH
            // only CRITICAL, and CRITICAL stays until clearPeak or resetPeak.
            switch(peakThreshold)    {
                case Threshold.LOW: {
                    peakThreshold = threshold;
                    break;
                }
                case Threshold.NORMAL: {
                    if( threshold!= Threshold.LOW )   {
                        peakThreshold = threshold;
                    }
                    break;
                }
                case Threshold.HIGH: {
                    if( threshold == Threshold.CRITICAL )    {
                        peakThreshold = threshold;
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            return flags;
        }

        public synchronized float getPeakUsage()
        {
            return peakUsage;
        }

        public synchronized int getPeakThreshold()
        {
            return peakThreshold;
        }

        public synchronized void clearPeak()
        {
            peakUsage = usage;
            peakThreshold = threshold;
        }

        public synchronized void resetPeak()
        {
            peakUsage = 0.0f;
            peakThreshold = 0;
        }
    }
}
