/*
 * The constructor pulls pages from the input until the three Vorbis headers are in, then sets up
 * the JOrbis decoder. Each read asks pending for bytes. When the buffer is used up, decode pulls
 * packets from the stream state, pages from the sync state and raw bytes from the input as needed,
 * and convert turns each batch of float samples into interleaved 16-bit bytes in one reused
 * buffer. The granule position of the last page caps the samples kept, so padding past the
 * stream's end is dropped. Once fEOS is set, reads return what is pending and then -1.
 */
package com.ralretia.gamelib.ogg;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes an Ogg Vorbis stream with JOrbis into 16-bit signed PCM samples in the platform's native
 * byte order, channels interleaved. The headers are read when the stream is created; a stream whose
 * headers can't be read is logged and reads as empty.
 */
public class OggInputStream extends InputStream
{
	private static final Logger log = LoggerFactory.getLogger(OggInputStream.class);

	private static final int CHUNK = 4096;
	private static final boolean BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

	private final InputStream fIn;

	private final SyncState fSync = new SyncState();
	private final StreamState fStream = new StreamState();
	private final Page fPage = new Page();
	private final Packet fPacket = new Packet();
	private final Info fInfo = new Info();
	private final Comment fComment = new Comment();
	private final DspState fDsp = new DspState();
	private final Block fBlock = new Block(fDsp);

	/**
	 * JOrbis returns the per-channel sample arrays through this one-slot holder, with each
	 * channel's start offset in fPcmIndex.
	 */
	private final float[][][] fPcm = new float[1][][];
	private int[] fPcmIndex;

	/** Decoded bytes not yet read: fPending[fPendingPos..fPendingEnd). */
	private byte[] fPending = new byte[0];
	private int fPendingPos;
	private int fPendingEnd;

	/** Set once the last page has been decoded, or on an error. */
	private boolean fEOS;

	/**
	 * Samples per channel decoded so far, and the stream's length from the granule position of
	 * its last page (-1 until that page is read). JOrbis does not cut the last block to it.
	 */
	private long fSamples;
	private long fLength = -1;

	public OggInputStream(InputStream in)
	{
		fIn = in;
		fSync.init();
		fInfo.init();
		fComment.init();
		try
		{
			readHeaders();
			fDsp.synthesis_init(fInfo);
			fBlock.init(fDsp);
			// One start offset per channel, sized from the identification header.
			fPcmIndex = new int[fInfo.channels];
		}
		catch (IOException e)
		{
			log.error("Can't read the Ogg Vorbis headers", e);
			// With fEOS set and nothing pending, every read returns -1 without touching the
			// decoder.
			fEOS = true;
		}
	}

	/**
	 * Samples per second.
	 */
	public int getRate()
	{
		return fInfo.rate;
	}

	/**
	 * The channel count: 1 for mono, 2 for stereo.
	 */
	public int getChannels()
	{
		return fInfo.channels;
	}

	/**
	 * Fills more from the input into the sync layer; false at the end of the input.
	 */
	private boolean fill() throws IOException
	{
		// buffer reserves CHUNK bytes in the sync state's array and returns where they start.
		// wrote then commits only the n bytes actually read. A read of 0 counts as the end.
		int index = fSync.buffer(CHUNK);
		int n = fIn.read(fSync.data, index, CHUNK);
		if (n <= 0)
		{
			return false;
		}
		fSync.wrote(n);
		return true;
	}

	/**
	 * Reads the three Vorbis header packets: identification, comment and codebooks.
	 */
	private void readHeaders() throws IOException
	{
		// pageout returns 1 once a whole page is in the sync buffer; until then, more input is
		// added.
		while (fSync.pageout(fPage) != 1)
		{
			if (!fill())
			{
				throw new IOException("Not an Ogg stream");
			}
		}
		// The stream state follows the serial number of the first page.
		fStream.init(fPage.serialno());
		fStream.pagein(fPage);
		int headers = 0;
		while (headers < 3)
		{
			int result = fStream.packetout(fPacket);
			if (result == 1)
			{
				if (fInfo.synthesis_headerin(fComment, fPacket) < 0)
				{
					throw new IOException("Not a Vorbis stream");
				}
				headers++;
			}
			else if (result < 0)
			{
				throw new IOException("Corrupt Vorbis header");
			}
			else
			{
				// packetout returned 0, so the headers continue on a later page. A pageout result
				// of -1 (a hole) is skipped, and 0 means more input is needed.
				int page;
				while ((page = fSync.pageout(fPage)) != 1)
				{
					if (page == 0 && !fill())
					{
						throw new IOException("End of stream in the Vorbis headers");
					}
				}
				fStream.pagein(fPage);
			}
		}
	}

	/**
	 * Decodes until some samples are pending or the stream ends. Holes in the data are skipped.
	 */
	private void decode() throws IOException
	{
		while (!fEOS)
		{
			// Samples decoded but not yet consumed, per channel.
			int samples = fDsp.synthesis_pcmout(fPcm, fPcmIndex);
			if (samples > 0)
			{
				// Once the length is known, only samples up to it are kept: with a length of
				// 10000, 9500 already out and 1024 decoded, keep is 500.
				int keep = fLength < 0 ? samples : (int) Math.max(0, Math.min(samples, fLength - fSamples));
				convert(keep);
				// All decoded samples are consumed even when fewer were kept, so the padding past
				// the length is dropped. With keep at 0, the loop goes on until the stream's end.
				fDsp.synthesis_read(samples);
				fSamples += keep;
				if (keep > 0)
				{
					return;
				}
				continue;
			}

			int result = fStream.packetout(fPacket);
			if (result == 1)
			{
				// A packet that fails synthesis is skipped. A packetout result below 0 (a hole)
				// falls through, and the loop asks again.
				if (fBlock.synthesis(fPacket) == 0)
				{
					fDsp.synthesis_blockin(fBlock);
				}
			}
			else if (result == 0)
			{
				// The stream state is drained: the end, or the next page
				if (fStream.e_o_s != 0)
				{
					fEOS = true;
				}
				else
				{
					int page;
					while ((page = fSync.pageout(fPage)) != 1)
					{
						if (page == 0 && !fill())
						{
							fEOS = true;
							return;
						}
					}
					fStream.pagein(fPage);
					// The length is taken from the end page as soon as that page is paged in,
					// before its packets are decoded, so the trimming applies to that page's
					// samples.
					if (fPage.eos() != 0)
					{
						fLength = fPage.granulepos();
					}
				}
			}
		}
	}

	/**
	 * Interleaves the samples as 16-bit signed integers into fPending.
	 */
	private void convert(int samples)
	{
		int channels = fInfo.channels;
		int size = samples * channels * 2;
		// The buffer only grows and is reused between batches.
		if (fPending.length < size)
		{
			fPending = new byte[size];
		}
		float[][] pcm = fPcm[0];
		for (int c = 0; c < channels; c++)
		{
			// Channel c starts at byte 2c, and each frame is channels*2 bytes wide: in stereo,
			// left samples go to bytes 0, 4, 8 and right samples to 2, 6, 10.
			int ptr = c * 2;
			float[] channel = pcm[c];
			int start = fPcmIndex[c];
			for (int j = 0; j < samples; j++)
			{
				// A sample of 0.5 gives 16383. Clamping only matters beyond plus or minus 1.0; for
				// example, 1.2 gives 39320 and is clamped to 32767.
				int val = (int) (channel[start + j] * 32767f);
				if (val > 32767)
				{
					val = 32767;
				}
				else if (val < -32768)
				{
					val = -32768;
				}
				// Native order: on a little endian platform the low byte comes first.
				if (BIG_ENDIAN)
				{
					fPending[ptr] = (byte) (val >>> 8);
					fPending[ptr + 1] = (byte) val;
				}
				else
				{
					fPending[ptr] = (byte) val;
					fPending[ptr + 1] = (byte) (val >>> 8);
				}
				ptr += channels * 2;
			}
		}
		fPendingPos = 0;
		fPendingEnd = size;
	}

	/**
	 * Decodes more when nothing is pending; returns how many of want bytes are pending, 0 at the end.
	 */
	private int pending(int want) throws IOException
	{
		if (fPendingPos == fPendingEnd)
		{
			decode();
		}
		// Decoding happens only when the buffer is empty. An empty result after decode means the
		// stream has ended.
		return Math.min(want, fPendingEnd - fPendingPos);
	}

	/**
	 * Reads up to len bytes, fewer only at the end of the stream; -1 once it has ended.
	 */
	@Override
	public int read(byte[] buffer, int off, int len) throws IOException
	{
		int total = 0;
		int n;
		while (total < len && (n = pending(len - total)) > 0)
		{
			System.arraycopy(fPending, fPendingPos, buffer, off + total, n);
			fPendingPos += n;
			total += n;
		}
		// A len of 0 returns 0 rather than -1.
		return (total == 0 && len > 0) ? -1 : total;
	}

	/**
	 * Puts up to len bytes from index off on, with relative puts: the position ends after the
	 * bytes read. Returns -1 once the stream has ended.
	 */
	public int read(ByteBuffer buffer, int off, int len) throws IOException
	{
		// ByteBuffer.put throws BufferOverflowException if fewer bytes than are copied remain
		// after off.
		buffer.position(off);
		int total = 0;
		int n;
		while (total < len && (n = pending(len - total)) > 0)
		{
			buffer.put(fPending, fPendingPos, n);
			fPendingPos += n;
			total += n;
		}
		return (total == 0 && len > 0) ? -1 : total;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		// The mask turns the signed byte into 0..255, so a byte of 0xff is not mistaken for the
		// end.
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
	}

	/**
	 * The decoded bytes that can be read without decoding more.
	 */
	@Override
	public int available()
	{
		// Never decodes, so it can return 0 while the stream still holds more data.
		return fPendingEnd - fPendingPos;
	}

	@Override
	public void close() throws IOException
	{
		// Later reads return only the bytes already pending, then -1.
		fEOS = true;
		fIn.close();
	}
}
