/*
 * Checks Platform's Linux memory figures against /proc/meminfo read directly. It then runs the
 * Linux implementation's main and checks the printed report: four lines, the first of them the
 * physical RAM. It asserts Platform.isLinux(), so it passes only on Linux.
 */
package com.ralretia.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class PlatformTest {

	private static long meminfo(String key) throws Exception {
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith(key)) {
				// A line such as "MemTotal: 16384 kB" splits into key, number and unit; the number
				// times 1024 gives bytes.
				return Long.parseLong(line.split("\\s+")[1]) * 1024L;
			}
		}
		throw new AssertionError(key);
	}

	/** The report reads /proc/meminfo through Platform: kB figures in bytes, virtual = swap + RAM, free or not. */
	@Test
	public void reportsTheMemoryOfProcMeminfo() throws Exception {
		assertTrue(Platform.isLinux());
		assertEquals(meminfo("MemTotal:"), Platform.getPhysicalRAM());
		assertEquals(meminfo("MemTotal:") + meminfo("SwapTotal:"), Platform.getVirtualRAM());
		// free = free swap + free RAM, give or take what the RAM in use moves between two reads
		assertEquals(meminfo("MemFree:") + meminfo("SwapFree:"), Platform.getFreeVirtualRAM(), 64 << 20);

		PrintStream out = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// System.out is swapped for the call and restored in finally, so a failing main doesn't
		// leave later output going into the buffer.
		System.setOut(new PrintStream(report));
		try {
			LinuxPlatformImplementation.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = report.toString().trim().split("\n");
		assertEquals(4, lines.length);
		assertEquals("getPhysicalRAM: " + meminfo("MemTotal:"), lines[0]);
		assertTrue(lines[3].startsWith("getFreeVirtualRAM: "));
	}
}
