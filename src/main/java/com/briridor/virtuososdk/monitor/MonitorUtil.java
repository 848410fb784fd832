package com.briridor.virtuososdk.monitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helpers for the monitors.
 */
public final class MonitorUtil {

	private MonitorUtil() {
	}

	/**
	 * Reads CPU times from /proc and turns two readings into a usage fraction.
	 */
	public static final class StatUtil {

		/**
		 * @return the "cpu" line of /proc/stat, or "" if it cannot be read
		 */
		public String readSystem() {
			return readFirstLine("/proc/stat");
		}

		/**
		 * @return the line of /proc/&lt;pid&gt;/stat, or "" if it cannot be read
		 */
		public String readProcess(int pid) {
			return readFirstLine("/proc/" + pid + "/stat");
		}

		private static String readFirstLine(String path) {
			try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
				String line = reader.readLine();
				return line == null ? "" : line.trim().replaceAll(" +", " ");
			} catch (IOException e) {
				return "";
			}
		}

		/**
		 * @return the sum of the times of a "cpu" line split on spaces
		 */
		public long getSystemUptime(String[] parts) {
			long total = 0;
			for (int i = 1; i < parts.length; i++) {
				total += Long.parseLong(parts[i]);
			}
			return total;
		}

		private static long idle(String[] parts) {
			return Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
		}

		/**
		 * @return the busy fraction of the system between two readings, or -1
		 */
		public float calcSystemCpuUsage(String first, String second) {
			String[] a = first.split(" ");
			String[] b = second.split(" ");
			long total = getSystemUptime(b) - getSystemUptime(a);
			if (total <= 0) {
				return -1;
			}
			long idle = idle(b) - idle(a);
			return (float) (total - idle) / total;
		}

		/**
		 * @return the fraction of the system's time the process used between two readings, or -1
		 */
		public float calcProcessCpuUsage(String first, String second, long totalTimeDiff) {
			if (first == null || second == null || first.isEmpty() || second.isEmpty() || totalTimeDiff <= 0) {
				return -1;
			}
			return (float) (processTime(second) - processTime(first)) / totalTimeDiff;
		}

		private static long processTime(String stat) {
			// the fields after the command name: utime and stime are the 12th and 13th of them
			String[] parts = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
			return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
		}
	}
}
