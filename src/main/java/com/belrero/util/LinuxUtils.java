package com.belrero.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * You could get CPU usage by Java API on Linux Use /proc/stat to calculate
 * system CPU usage Use /proc/[processid]/stat to get the CPU usage of one
 * process
 */

final public class LinuxUtils {

	/**
	 * read system CPU statistic infomation from /proc/stat
	 */
	public String readSystemStat() {

		RandomAccessFile reader = null;
		String load = null;

		try {
			reader = new RandomAccessFile("/proc/stat", "r");
			load = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {

				}
			}
		}

		return load;

	}

	/**
	 * get system CPU usage percentage
	 * 
	 * @param startStat
	 *            From LinuxUtils.readSystemStat - the first time
	 * @param endStat
	 *            From LinuxUtils.readSystemStat - the second time
	 * @return CPU usage percentage between two time point
	 * 
	 */

	public float getSystemCpuUsage(String startStat, String endStat) {

		// The first line starts with "cpu" and two spaces, so splitting on one space leaves an
		// empty token at index 1 and the counters start at index 2.
		String[] cpuStartStats = startStat.split(" ");
		long start_sys_uptime = getSystemUptime(cpuStartStats);
		long start_sys_idletime = getSystemIdleTime(cpuStartStats);

		String[] cpuEndStats = endStat.split(" ");
		long end_sys_uptime = getSystemUptime(cpuEndStats);
		long end_sys_idletime = getSystemIdleTime(cpuEndStats);

		if (start_sys_uptime < 0 || start_sys_idletime < 0
				|| end_sys_uptime < 0 || end_sys_idletime < 0) {
			return -1;
		}

		// The total must strictly grow, which also keeps the divisor above zero.
		if ((end_sys_uptime + end_sys_idletime) <= (start_sys_uptime + start_sys_idletime)
				|| end_sys_uptime < start_sys_uptime) {
			return -1;
		}

		// Busy share of all ticks between reads; busy 100 to 150 and idle 900 to 1050 gives 50 /
		// 200 * 100 = 25.
		return ((float) (end_sys_uptime - start_sys_uptime))
				/ ((float) ((end_sys_uptime + end_sys_idletime) - (start_sys_uptime + start_sys_idletime)))
				* 100;
	}

	/**
	 * get system uptime from /proc/stat output
	 */
	public long getSystemUptime(String[] cpuStats) {
		long sys_uptime = 0;
		// Sums every counter from index 2 except index 5, the idle counter. Any token that does
		// not parse makes the whole result -1.
		for (int i = 2; i < cpuStats.length; i++) {
			if (i != 5) {
				try {
					sys_uptime += Long.parseLong(cpuStats[i]);
				} catch (NumberFormatException ne) {
					ne.printStackTrace();
					return -1;
				}
			}
		}
		return sys_uptime;
	}

	/**
	 * get system idle time
	 */
	public long getSystemIdleTime(String[] cpuStats) {

		try {
			// Index 5 is the fourth counter after the label, the idle ticks.
			return Long.parseLong(cpuStats[5]);
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
		}

		return -1;
	}

	/**
	 * Read /proc/[processid]/stat to get process statistic inforamtion
	 * 
	 * @param processId
	 *            The process ID which statistic information should get
	 * @return application CPU statistic information
	 */
	public String readProcessStat(int processId) {

		RandomAccessFile reader = null;
		String load = null;

		try {
			reader = new RandomAccessFile("/proc/" + processId + "/stat", "r");
			load = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {

				}
			}
		}

		return load;

	}

	/**
	 * Get CPU usage by one process
	 * 
	 * @param startProcessStat
	 *            From LinuxUtils.readProcessStat The first time read process
	 *            stat
	 * @param endProcessStat
	 *            From LinuxUtils.readProcessStat The second time read process
	 *            stat
	 * @param interval
	 *            Time interval between two time point
	 */
	public float getProcessCpuUsage(String startProcessStat,
			String endProcessStat, long interval) {

		long start_app_uptime = getProcessUptime(startProcessStat.split(" "));
		long end_app_uptime = getProcessUptime(endProcessStat.split(" "));

		// A negative start or a counter that went backwards is reported as -1.
		if (start_app_uptime < 0 || end_app_uptime < start_app_uptime) {
			return -1;
		}

		if (interval <= 0) {
			return -1;
		}

		// Percent of interval; the unit of interval must match the unit of the process counters.
		return ((float) (end_app_uptime - start_app_uptime) * 100)
				/ ((float) interval);

	}

	/**
	 * Get process uptime Uptime: process user mode + process kernel mode
	 */

	public long getProcessUptime(String[] processStat) {
		// Splits on single spaces, so a process name containing a space shifts these indexes.
		return Long.parseLong(processStat[13])
				+ Long.parseLong(processStat[14]);
	}

	/**
	 * Get process idle time
	 */

	public long getProcessIdleTime(String[] processStat) {
		return Long.parseLong(processStat[15])
				+ Long.parseLong(processStat[16]);
	}

	/**
	 * Get System CPU Usage syncronized
	 */
	public float syncGetSystemCpuUsage(long interval) {
		String stat1 = readSystemStat();
		if (stat1 == null) {
			return -1;
		}
		try {
			// An interrupt is swallowed, so the second read may come early.
			Thread.sleep(interval);
		} catch (Exception e) {
		}

		String stat2 = readSystemStat();
		if (stat2 == null) {
			return -1;
		}

		return getSystemCpuUsage(stat1, stat2);
	}

	/**
	 * Get Process CPU Usage syncronized
	 */
	public float syncGetProcessCpuUsage(int pid) {
		// Each process read is paired with a system read taken just after it, so both deltas cover
		// about the same time span.
		String p1 = readProcessStat(pid);
		String s1 = readSystemStat();
		if (p1 == null || s1 == null) {
			return -1;
		}

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		String p2 = readProcessStat(pid);
		String s2 = readSystemStat();

		if (p2 == null || s2 == null) {
			return -1;
		}

		long total1 = getSystemUptime(s1.split(" "));
		long total2 = getSystemUptime(s2.split(" "));
		// The divisor is the change in the system's non-idle ticks, so the result is the process's
		// share of busy CPU time, not of wall time.
		return getProcessCpuUsage(p1, p2, total2 - total1);
	}

}
