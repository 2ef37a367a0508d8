/*
 * Lists the memory, scratch directory, quit-handling and CPU-pinning calls that each system's
 * implementation answers.
 */
package com.ralretia.gamelib;

import java.io.File;

/**
 * The system-specific half of Platform. Memory figures are in bytes.
 */
public interface PlatformImplementation {

	public long getPhysicalRAM();

	public long getFreePhysicalRAM();

	public long getVirtualRAM();

	public long getFreeVirtualRAM();

	public File getScratchDisk(String appname);

	public void setQuitHandler(Platform.QuitHandler qh);

	public void lockOnOneCPU();

	public void unlockOnOneCPU();

}
