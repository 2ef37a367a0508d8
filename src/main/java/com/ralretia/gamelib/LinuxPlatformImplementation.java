/*
 * A Linux PlatformImplementation that reads memory figures from /proc/meminfo and provides a
 * scratch directory under the user's home. Each memory getter first re-reads the file into a
 * shared static table, then parses the kB values it needs and multiplies by 1024 to get bytes. The
 * CPU lock and quit handler methods do nothing.
 */
package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LinuxPlatformImplementation implements PlatformImplementation {

	/**
	 * The table is shared by all instances; each load overwrites its entries and none are ever
	 * removed.
	 */
	private static Hashtable<String, String> fProcInfo = new Hashtable<String, String>();

	private static File scratchRoot;

	/**
	 * The method is synchronized, so concurrent loads run one at a time.
	 */
	private static synchronized void loadProcInfo() {
		String line = null;
		BufferedReader fin = null;

		try {
			fin = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
			while ((line = fin.readLine()) != null) {
				// A line such as "MemTotal:   16384 kB" gives the key "MemTotal:" with its colon
				// and the value "16384", and the unit token is skipped.
				StringTokenizer tokenizer = new StringTokenizer(line, " ");
				String key = tokenizer.nextToken();
				String val = tokenizer.nextToken();

				fProcInfo.put(key, val);
			}
		} catch (Exception e) {
			// Any error, including a line with fewer than two tokens, ends the read, and values
			// already stored stay in the table.
			Log.logDebug(e);
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception f) {
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.gamelib.PlatformImplementation#getPhysicalRAM()
	 */
	public long getPhysicalRAM() {
		loadProcInfo();

		// A missing key makes parseInt throw NumberFormatException. Worked case: MemTotal 16384 kB
		// gives 16384 * 1024L = 16777216 bytes.
		return Integer.parseInt(fProcInfo.get("MemTotal:")) * 1024L;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.gamelib.PlatformImplementation#getFreePhysicalRAM()
	 */
	public long getFreePhysicalRAM() {
		loadProcInfo();
		return Integer.parseInt(fProcInfo.get("MemFree:")) * 1024L;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.gamelib.PlatformImplementation#getVirtualRAM()
	 */
	public long getVirtualRAM() {
		loadProcInfo();
		// The two kB values are added first and then widened by the multiply: SwapTotal 2048 plus
		// MemTotal 16384 gives 18432 kB, which is 18874368 bytes.
		return (Integer.parseInt(fProcInfo.get("SwapTotal:")) + Integer.parseInt(fProcInfo.get("MemTotal:"))) * 1024L;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralretia.gamelib.PlatformImplementation#getFreeVirtualRAM()
	 */
	public long getFreeVirtualRAM() {
		loadProcInfo();
		// Free swap plus free RAM, as getVirtualRAM counts both.
		return (Integer.parseInt(fProcInfo.get("SwapFree:")) + Integer.parseInt(fProcInfo.get("MemFree:"))) * 1024L;
	}

	public void lockOnOneCPU() {
	}

	public void unlockOnOneCPU() {
	}

	public void setQuitHandler(Platform.QuitHandler qh) {
	}

	/**
	 * Prints the four memory figures, so they can be checked by hand on a running machine.
	 */
	public static void main(String args[]) throws Exception {
		PlatformImplementation pi = new LinuxPlatformImplementation();
		System.out.println("getPhysicalRAM: " + pi.getPhysicalRAM());
		System.out.println("getFreePhysicalRAM: " + pi.getFreePhysicalRAM());
		System.out.println("getVirtualRAM: " + pi.getVirtualRAM());
		System.out.println("getFreeVirtualRAM: " + pi.getFreeVirtualRAM());
	}

	public File getScratchDisk(String appname) {
		if (scratchRoot == null) {
			// The root is fixed on the first call, so a later call with a different appname still
			// returns the first directory, such as user.home plus "/.game".
			scratchRoot = new File(System.getProperty("user.home") + File.separator + "." + appname);
		}

		// The directory is created again if it has gone missing since the last call.
		if (!scratchRoot.exists()) {
			scratchRoot.mkdirs();
		}

		return scratchRoot;
	}

	/**
	 * This replaces the root for all instances, and the directory is created on the next
	 * getScratchDisk call; passing null makes that call rebuild the root from appname.
	 */
	public static void setScratchDisk(File dir) {
		scratchRoot = dir;
	}

}
