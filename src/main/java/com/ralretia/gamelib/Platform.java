/*
 * Detects the host operating system once, from system properties, and exposes the result as static
 * flags. Memory queries, the scratch disk, the quit handler and CPU locking are forwarded to a
 * PlatformImplementation. That implementation is loaded by class name for the detected system, or
 * falls back to DefaultPlatformImplementation when loading fails. setTestable can replace it at
 * any time.
 */
package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.io.File;

public class Platform 
{
	//**********************************************************************
	// Constants and enums
	//**********************************************************************
   
	public interface QuitHandler
	{
		public void handleQuit();
	}
   
	//**********************************************************************
	// Public methods
	//**********************************************************************
	
	public static boolean isMacOSX()
	{
		return fIsMacOSX;
	}
	
	public static boolean isMacOS()
	{
		return fIsMacOS;
	}
	
	public static boolean isLinux()
	{
		return fIsLinux;
	}
	
	public static boolean isWindows()
	{
		return fIsWindows;
	}
	
	public static long getTime()
	{
	   // Wall-clock milliseconds, not a monotonic clock.
	   return System.currentTimeMillis();
	}
	
	public static long getPhysicalRAM()
	{
	   return fPlatformImpl.getPhysicalRAM();
	}
	
	public static long getFreePhysicalRAM()
	{
	   return fPlatformImpl.getFreePhysicalRAM();
	}
	
	public static long getVirtualRAM()
	{
	   return fPlatformImpl.getVirtualRAM();
	}
	
	public static long getFreeVirtualRAM()
	{
	   return fPlatformImpl.getFreeVirtualRAM();
	}
	
	public static File getScratchDisk(String appname)
	{
	   return fPlatformImpl.getScratchDisk(appname);
	}

	public static void setQuitHandler(QuitHandler handler)
	{
	   fPlatformImpl.setQuitHandler(handler);
	}
	
	public static void lockOnOneCPU()
	{
		fPlatformImpl.lockOnOneCPU();
	}
	
	public static void unlockOnOneCPU()
	{
		fPlatformImpl.unlockOnOneCPU();
	}
	
	static public void setTestable(PlatformImplementation implementation)
	{
	   // Replaces the delegate used by every forwarding method from then on.
	   fPlatformImpl = implementation;
	}
	
	//**********************************************************************
	// Attributes
	//**********************************************************************
	
   static private final boolean fIsMacOS;
   static private final boolean fIsMacOSX;
   static private final boolean fIsLinux;
   static private final boolean fIsWindows;
   
   /**
    * The order matches plNb in the static block: 0 default, 1 Windows, 2 Mac OS X, 3 Linux.
    */
   static private final String[] fImplementations =
   {
      "com.ralretia.gamelib.DefaultPlatformImplementation",
      "com.ralretia.gamelib.Win32PlatformImplementation",
      "com.ralretia.gamelib.MacOSXPlatformImplementation",
      "com.ralretia.gamelib.LinuxPlatformImplementation"
   };
   
   static private PlatformImplementation fPlatformImpl;

	//***********************************************************************
	// Static definitions (initializers, methods)
	//**********************************************************************
	
	static
	{
		// Do the detection of the system Platform (Wind/Linux/Mac...)
		String osname = System.getProperty("os.name");
		String vendor = System.getProperty("java.vendor");
		fIsMacOSX = osname.toLowerCase().startsWith("mac os x");
		// fIsMacOS is true only when the system is not Mac OS X but the vendor contains "Apple" or
		// the name contains "Mac OS"; that case gets the default implementation.
		fIsMacOS  = !fIsMacOSX && ((vendor.indexOf("Apple") >= 0) || (osname.indexOf("Mac OS") >= 0));
		fIsLinux  = (osname.indexOf("Linux") >= 0);
		fIsWindows = (osname.indexOf("Windows") >= 0);
		
		// Get the correct Platform object
		int plNb = 0;
		// Windows is tested first, so if several flags were set, the Windows implementation wins.
		if (fIsWindows)
		{
		   plNb = 1;
		}
		else if (fIsMacOSX)
		{
		   plNb = 2;
		}
		else if (fIsLinux)
		{
		   plNb = 3;
		}
		try
      {
         // Loading errors are logged at debug level only and leave fPlatformImpl null, which
         // triggers the fallback below.
         fPlatformImpl = (PlatformImplementation) Class.forName(fImplementations[plNb]).newInstance();
      }
      catch (ClassNotFoundException cnfe)
      {
         Log.logDebug(cnfe);
      }
      catch (SecurityException se)
      {
         Log.logDebug(se);
      }
      catch (IllegalAccessException iae)
      {
         Log.logDebug(iae);
      }
      catch (InstantiationException ie)
      {
         Log.logDebug(ie);
      }
      // Guarantees a non-null delegate, so the forwarding methods always have a
      // PlatformImplementation to call.
      if (fPlatformImpl == null)
      {
         Log.logInfo("Using default PlatformImplementation");
         fPlatformImpl = new DefaultPlatformImplementation();
      }
	}	
}
