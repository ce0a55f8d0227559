package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemAudioOut;

import ej.bon.Util;
import ej.error.Message;
import ej.microui.Listener;
import ej.microui.err.MicroUIErrorMessages;

public final class AudioOut
{

	/**
	 * Minimum volume.
	 */
	public static final byte MIN_VOLUME = 0;

	/**
	 * Maximum volume.
	 */
	public static final byte MAX_VOLUME = 100;

	/**
	 * Arguments for the execute (int op, ...) method.<br>
	 * SONG->int[][] songID.<br>
	 */
	public static final byte COMMAND_PLAY = 0;

	/**
	 * Arguments for the execute (int op, ...) method.<br>
	 * BPM->char bpm.
	 */
	public static final byte COMMAND_BPM = COMMAND_PLAY + 1;

	/**
	 * Arguments for the execute (int op, ...) method.<br>
	 * AUTOREPEAT without args.<br>
	 */
	public static final byte COMMAND_AUTOREPEAT = COMMAND_BPM + 1;

	/**
	 * Arguments for the execute (int op, ...) method.<br>
	 * VOLUME->byte volume.<br>
	 */
	public static final byte COMMAND_VOLUME = COMMAND_AUTOREPEAT + 1;

	/**
	 * Header sizes.
	 */

    public static final int HEADER_VERSION_SIZE = 1;
	public static final int HEADER_BPM_SIZE = 2;
	public static final int HEADER_RESOLUTION_SIZE = 1;
	public static final int HEADER_NBBLOCKS_SIZE = 4;
	public static final int HEADER_NBCOMMANDS_SIZE = 4;

	/**
	 * 1 + 2 + 1 + 4 + 4 = 12 bytes.
	 */
	public static final int HEADER_SIZE_MIN = HEADER_VERSION_SIZE 
                                                    + HEADER_BPM_SIZE
	                                                + HEADER_RESOLUTION_SIZE 
	                                                + HEADER_NBBLOCKS_SIZE 
	                                                + HEADER_NBCOMMANDS_SIZE;

	/**
	 * Block sizes.
	 */
	public static final int BLOCK_ID_SIZE = 4;
	public static final int BLOCK_LENGTH_SIZE = 4;
	public static final int BLOCK_DURATION_SIZE = 1;
	public static final int BLOCK_TONES_SIZE_MIN = 1;

	/**
	 * 4 + 4 + 1 + 1 = 10 bytes.
	 */
	public static final int BLOCK_SIZE_MIN = BLOCK_ID_SIZE + BLOCK_LENGTH_SIZE + BLOCK_DURATION_SIZE + BLOCK_TONES_SIZE_MIN;

	/**
	 * Command sizes.
	 */
	public static final int CMD_TYPE_SIZE = 1;
	public static final int CMD_DATA_SIZE_MIN = 0;

	/**
	 * 1 + 0 = 1 byte, so ARRAY_SIZE_MIN is 12 + 10 + 1 = 23 bytes.
	 */
	public static final int CMD_SIZE_MIN = CMD_TYPE_SIZE + CMD_DATA_SIZE_MIN;

	/**
	 * Array sizes.
	 * nbblocks >=1
	 * nbcommands >= 1
	 */
	public static final int ARRAY_SIZE_MIN = HEADER_SIZE_MIN + BLOCK_SIZE_MIN + 1 * CMD_SIZE_MIN;

	public static final byte VERSION = 1;

	/**
	 * if song is paused, keep it quiet.
	 */
	public static final int PAUSE_TIME = 100;

	/**
	 * Always initialized AudioOut.
	 */
	static AudioOut This;

	/**
	 * singleton Listener
	 */
	Listener listener;

	/**
	 * Song thread
	 */
	AudioPump songThread;

	/**
	 * Master volume [0-100].
	 */
	byte masterVolume = MAX_VOLUME;

	/**
	 * Pause.
	 */
	boolean pause;

	/**
	 * Prevents instantiation.
	 */
	private AudioOut()
	{
		// Every static entry point is a no-op until init() has assigned This and so created this
		// pump.
		this.songThread = new AudioPump();
		this.songThread.addToSystemPool();
	}

	/**
	 * Plays a tone.
	 *
	 * @param pitch the pitch of the tone to play [0-127]
	 * @param duration Time delay in milliseconds after the tone stops playing
	 * before the next tone begins.
	 * @param volume the volume of the tone [0-100]
	 */
	public static void playTone(int pitch, int duration, int volume)
	{
		if (This != null)
		{
			This.syncPlayTone(pitch, duration, volume);
		}
	}

	/**
	 * Stops the currently playing tone.
	 */
	public static void stopTone()
	{
		if (This != null)
		{
			This.syncStopTone();
		}
	}

	/**
	 * Pauses the current session.
	 *
	 * @param on pause on/off.
	 */
	public static void pause(boolean on)
	{
		if (This != null)
		{
			This.syncPause(on);
		}
	}

	/**
	 * Sets the AudioOut listener. The specified listener will be called
	 * whenever a tone of a song is being played.
	 * The performAction() method of the listener will be invoked with the
	 * offset of the tone being processed.
	 *
	 * @param listener the listener
	 */
	public static void setListener(Listener listener)
	{
		if (This != null)
		{
			This.listener = listener;
		}
	}

	/**
	 * Sets the master volume of the AudioOut output.
	 *
	 * @param volume the volume of the output [0-100].
	 */
	public static void setMasterVolume(int volume)
	{
		if (This != null)
		{
			This.masterVolume = This.getRightVolume(volume);
		}
	}

	/**
	 * Plays the song in which the data array contains musical data.
	 *
	 * @param data a byte array that contains the musical information of the
	 * song.
	 */
	public static void playTone(byte[] data)
	{
		if (This != null)
		{
			This.syncPlayTone(data);
		}
	}

	/**
	 * Initialize AudioOut.
	 */
	public static void init()
	{
		NSystemAudioOut.init();
		// The native side is initialized before This is assigned, so no static call reaches the
		// natives first.
		This = new AudioOut();
	}

	private synchronized void syncPlayTone(int pitch, int duration, int volume)
	{
		// A single tone replaces any song that is playing.
		songThread.kill();
		basicPlayTone((byte) pitch, duration, getRightVolume(volume));
	}

	private synchronized void syncStopTone()
	{
		songThread.kill();
		basicStopTone();
		// Stopping also clears pause, so the next song starts audible.
		syncPause(false);
	}

	private synchronized void syncPause(boolean on)
	{
		this.pause = on;
		if (on)
		{
			// Only the current tone is silenced; songPlay and the pump check pause for the rest.
			basicStopTone();
		}
	}

	private synchronized void syncPlayTone(byte[] data)
	{
		int dataLength = data.length;
		try
		{

			// A song shorter than 23 bytes is refused before any field is read.
			if (dataLength < ARRAY_SIZE_MIN)
			{
				// array too short
				throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.AudioOutErr01));
			}

			/*
			 * Read Header.
			 */

			int index = 0;

			/*
			 * Check version.
			 */
			if (data[index] != VERSION)
			{
				// bad version
				throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.AudioOutErr02));
			}
			// The fields are big-endian: version (1), bpm (2), resolution (1), block count (4),
			// then the blocks.
			index += HEADER_VERSION_SIZE;

			/*
			 * Get bpm.
			 */
			char bpm = getChar(data, index);
			index += HEADER_BPM_SIZE;

			/*
			 * Get resolution.
			 */
			byte resolution = data[index];
			index += HEADER_RESOLUTION_SIZE;

			/*
			 * Get nb blocks.
			 */
			int nbBlocks = getInt(data, index);
			index += HEADER_NBBLOCKS_SIZE;

			/*
			 * Get blocks.
			 */
			int i = -1;
			// A negative block count fails here and is reported as a bad song.
			int[] blocksOffset = new int[nbBlocks];
			int[] blocksID = new int[nbBlocks];
			while (++i < nbBlocks)
			{
				int id = getInt(data, index);
				index += BLOCK_ID_SIZE;
				blocksID[i] = id;
				// The offset points at the block's length field, not its ID, because play() reads
				// the length from there. The length is then skipped together with that many bytes
				// of block body.
				blocksOffset[i] = index;

				/*
				 * Get length.
				 */
				index += BLOCK_LENGTH_SIZE + getInt(data, index);
			}

			// Kills any previous song and clears pause before the new song is handed over.
			syncStopTone();
			// index now points at the 4-byte command count, which the pump reads first.
			songThread.playSong(data, blocksID, blocksOffset, index, bpm, resolution);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			// array too short
			throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.AudioOutErr01));
		}
		catch (IllegalArgumentException iae)
		{
			// too short or bad version, thrown above
			throw iae;
		}
		catch (Exception e)
		{
			// bad song
			throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.AudioOutErr03));
		}
	}

	static int getInt(byte[] data, int index)
	{
		// Big-endian int. For example, bytes 00 00 01 02 give 258. Since getChar is unsigned, the
		// high half shifts without sign extension.
		return getChar(data, index) << 16 | getChar(data, index + 2);
	}

	static char getChar(byte[] data, int index)
	{
		// The first byte is sign-extended, but the char cast keeps only 16 bits. For example,
		// bytes 01 F4 give 500.
		return (char) ((data[index] << 8) | ((data[index + 1]) & 0xFF));
	}

	/**
	 * Get the index of the block with the given ID.
	 *
	 * @throws IllegalArgumentException if no block has this ID
	 */
	static int getBlockIDOffset(int[] blocksID, int toFind)
	{
		// Scans from the end, so if IDs repeat the last matching block wins. Returns the array
		// index, not a data offset.
		int i = blocksID.length;
		while (--i >= 0)
		{
			if (blocksID[i] == toFind)
			{
				return i;
			}
		}
		// bad song
		throw new IllegalArgumentException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.AudioOutErr03));
	}

	private void basicPlayTone(byte pitch, int duration, byte volume)
	{
		NSystemAudioOut.playTone(pitch, duration, getToneVolume(volume));
	}

	private void basicStopTone()
	{
		NSystemAudioOut.stopTone();
	}

	/**
	 * Get the tone volume in function of the input volume level and the
	 * master volume level.
	 *
	 * @param volume the volume level [0-100]
	 * @return the tone volume
	 */
	private byte getToneVolume(byte volume)
	{
		// For example, master 80 and volume 50 give 40. The largest product, 100 * 100, fits
		// easily in an int.
		return (byte) ((masterVolume * getRightVolume(volume)) / MAX_VOLUME);
	}

	/**
	 * Get the right volume according to bound limits
	 * MIN_VOLUME < right volume < MAX_VOLUME
	 *
	 * @param volume the volume
	 * @return the right volume
	 */
	private byte getRightVolume(int volume)
	{
		if (volume < MIN_VOLUME)
		{
			return MIN_VOLUME;
		}
		if (volume > MAX_VOLUME)
		{
			return MAX_VOLUME;
		}
		return (byte) volume;
	}

	/**
	 * Returns how many ms the caller must still wait. For example, duration 250 with a 3 ms native
	 * call gives 247. A negative pitch is a rest. When paused, nothing sounds and the full
	 * duration is returned.
	 */
	synchronized int songPlay(byte pitch, int duration, byte volume)
	{
		// - if paused
		if (!pause)
		{
			long startTime = Util.platformTimeMillis();
			// - if it is a tone, not full pause
			if (pitch >= 0)
			{
				// Duration 0 is passed because the pump times each tone by sleeping on the
				// returned value.
				basicPlayTone(pitch, 0, volume);
			}
			else
			{
				basicStopTone();
			}
			return (int) (duration - (Util.platformTimeMillis() - startTime));
		}
		else
		{
			return duration;
		}
	}

	/**
	 * Silences the last tone once a song ends.
	 */
	synchronized void songDone()
	{
		basicStopTone();
	}
}
