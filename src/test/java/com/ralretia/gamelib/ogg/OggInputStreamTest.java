/*
 * Decodes a short Ogg Vorbis resource through OggInputStream and checks its rate, channel count,
 * sample count and peak level. It also checks that bytes which are not Ogg read as end of stream
 * at once. Reads land in a direct buffer and are then copied into a heap buffer in native order,
 * so getShort sees each sample as it was decoded.
 */
package com.ralretia.gamelib.ogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class OggInputStreamTest
{
	/**
	 * sounds/beep.ogg: sox's 0.25 s of an 880 Hz sine at volume 0.5, mono, 22050 Hz (5512 samples,
	 * peak about 0.61 after Vorbis).
	 */
	@Test
	public void decodesTheBeepToItsSamplesInNativeOrder() throws Exception
	{
		OggInputStream in = new OggInputStream(getClass().getResourceAsStream("/sounds/beep.ogg"));
		assertEquals(22050, in.getRate());
		assertEquals(1, in.getChannels());

		ByteBuffer buffer = ByteBuffer.allocateDirect(4000);
		ByteBuffer all = ByteBuffer.allocate(20000).order(ByteOrder.nativeOrder());
		int n;
		// Each read must move the buffer's position by exactly the count it returns. flip, put and
		// clear then copy that chunk into all and empty the buffer for the next read.
		while ((n = in.read(buffer, 0, buffer.capacity())) != -1)
		{
			assertEquals(n, buffer.position());
			buffer.flip();
			all.put(buffer);
			buffer.clear();
		}
		in.close();

		// The stream is mono with two bytes per sample, so 5512 samples make 11024 bytes.
		assertEquals(5512 * 2, all.position());
		int peak = 0;
		all.flip();
		while (all.hasRemaining())
		{
			peak = Math.max(peak, Math.abs(all.getShort()));
		}
		// The 0.55 to 0.67 band brackets the stated peak of about 0.61 of full scale, so small
		// decoding differences still pass.
		assertTrue("peak " + peak, peak > 0.55 * 32767 && peak < 0.67 * 32767);
	}

	@Test
	public void aStreamThatIsNotOggReadsAsEmpty() throws Exception
	{
		OggInputStream in = new OggInputStream(new ByteArrayInputStream(new byte[100]));
		assertEquals(-1, in.read(new byte[10], 0, 10));
	}
}
