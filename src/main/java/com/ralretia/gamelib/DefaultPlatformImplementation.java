/*
 * Answers memory questions from the JVM's extended operating-system bean, read anew on every call.
 * It builds the scratch directory path once, and creates the directory whenever it is found
 * missing.
 */
package com.ralretia.gamelib;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * The fallback for systems without their own implementation: memory figures come from the JVM's
 * operating system bean, and the scratch disk is "<user.home>/.<appname>".
 */
public class DefaultPlatformImplementation implements PlatformImplementation {

	/**
	 * The cast needs the JVM's bean to implement the com.sun.management interface, which adds the
	 * byte totals used below.
	 */
	private static final com.sun.management.OperatingSystemMXBean fOS = (com.sun.management.OperatingSystemMXBean) ManagementFactory
			.getOperatingSystemMXBean();

	private File scratchRoot;

	public long getPhysicalRAM() {
		return fOS.getTotalMemorySize();
	}

	public long getFreePhysicalRAM() {
		return fOS.getFreeMemorySize();
	}

	/**
	 * Total swap plus total RAM.
	 */
	public long getVirtualRAM() {
		// 8 GiB of RAM and 2 GiB of swap give 10 GiB.
		return fOS.getTotalSwapSpaceSize() + fOS.getTotalMemorySize();
	}

	public long getFreeVirtualRAM() {
		return fOS.getFreeSwapSpaceSize() + fOS.getFreeMemorySize();
	}

	/**
	 * appname is used only on the first call.
	 */
	public File getScratchDisk(String appname) {
		if (scratchRoot == null) {
			// The directory name is the app name behind a dot, directly under the user's home.
			scratchRoot = new File(System.getProperty("user.home") + File.separator + "." + appname);
		}
		// Checked on every call, so a directory deleted since is made again.
		if (!scratchRoot.exists()) {
			scratchRoot.mkdirs();
		}
		return scratchRoot;
	}

	/**
	 * These do nothing on this platform.
	 */
	public void setQuitHandler(Platform.QuitHandler qh) {
	}

	public void lockOnOneCPU() {
	}

	public void unlockOnOneCPU() {
	}

}
