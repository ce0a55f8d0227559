package ej.microui.io;

import ej.bon.Util;
import ej.microui.Listener;
import ej.microui.MicroUI;
import ej.microui.Pump;

/**
 * Pump thread that plays one song at a time. It blocks in read() until playSong(...) hands over
 * data.
 */
public class AudioPump extends Pump
{

	/*
	 * The different states of this pump.
	 */
	private static final int NOPLAY = 0;

	private static final int PLAY = 1;

	/*
	 * Song data.
	 */
	private byte[] data;
	private int[] blocksID;

	private int[] blocksOffset;
	private int commandOffset;

	private int bpm;
	private int resolution;

	/**
	 * Set to true by {@link AudioPump#playSong} false by songDone.
	 */
	private boolean playSong;

	/**
	 * Set once the pump thread is running, so that the kill exception is
	 * only thrown into a running pump thread.
	 */
	private boolean pumpRunning;

	/**
	 * pumpRunning is set before super.run so that kill() injects its exception only into a running
	 * pump thread.
	 */
	public void run()
	{
		try
		{
			this.pumpRunning = true;
			super.run();
		}
		catch (AudioOutException e)
		{
			/*
			 * Can be thrown by ej.bon.Util.throwExceptionInThread(Throwable,
			 * Thread) when stopping playsong.
			 */
			this.isDone = true;
		}
	}

	/**
	 * A kill only aborts the song in progress; the pump keeps running and waits for the next song.
	 */
	public void pump()
	{
		try
		{
			super.pump();
		}
		catch (AudioOutException e)
		{
			// kill the thread and continue.
		}
	}

	protected void crash(Throwable error)
	{
		AudioOut.This.songDone();
		this.songDone();
		MicroUI.MicroUI.errorLog(error);
	}

	/**
	 * Uses if, not while. A wake-up by stop() or notify without a song returns NOPLAY, which
	 * execute ignores.
	 */
	public synchronized int read()
	{
		// - not played
		if (!playSong)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ie)
			{
				return NOPLAY;
			}
		}
		return playSong ? PLAY : NOPLAY;
	}

	public void execute(int command)
	{
		switch (command)
		{
			case PLAY :
				playSong(AudioOut.This);
				break;
		}
	}

	public String getName()
	{
		return "audio";
	}

	/**
	 * Ignored when the pump is not running, so the song is dropped silently.
	 */
	public synchronized void playSong(byte[] data, int[] blocksID, int[] blocksOffset, int commandOffset, int bpm, int resolution)
	{
		// - if alive
		if (isRunning)
		{
			// - init data
			this.data = data;
			this.blocksID = blocksID;
			this.blocksOffset = blocksOffset;
			this.commandOffset = commandOffset;
			this.bpm = bpm;
			this.resolution = resolution;
		
			// - change state & notify pump
			this.playSong = true;
			// Wakes read() so that execute(PLAY) starts the song.
			notify();
		}
	}

	/**
	 * Kills the song thread if a song is currently playing.
	 */
	public synchronized void kill()
	{
		// - if playing, send kill exception to thread if needed
		if (playSong)
		{
			// Change playSong, must be set now (by side effect, if playSong is not changed
			// now then the thread will call songDone() and change playSong at a wrong time
			playSong = false;
			if (pumpRunning)
			{
				Util.throwExceptionInThread(new AudioOutException(), thread);
			}
		}
	}

	public void stop()
	{
		// notify releases a read() blocked in wait so the pump can end. Only the notify holds this
		// pump's lock: AudioOut.stopTone takes AudioOut's, which a tone holds while it calls kill().
		super.stop();
		// - stop current tone (if any)
		AudioOut.stopTone();
		// - notify thread
		synchronized (this)
		{
			this.notify();
		}
	}

	/**
	 * Set song status to done.
	 */
	private synchronized void songDone()
	{
		this.playSong = false;
	}

	private void playSong(AudioOut player)
	{
		// - get data
		byte[] mydata = data;
		int[] myblocksID = blocksID;
		int[] myblocksOffset = blocksOffset;
		int myresolution = resolution;
		// - to be honest, we don't know yet
		boolean autorepeat = false;
		// Each repetition restarts at commandOffset. Volume resets to 50 and duration resets to
		// the header bpm. Duration is 60000 / (bpm * resolution) ms, so 120 bpm at resolution 4
		// gives 125 ms. A bpm or resolution of 0 divides by zero.
		do
		{
			// - get incrementer data
			int current = commandOffset;
			// - compute duration
			int duration = getDurationTime(bpm, myresolution);
			byte volume = 50; // default volume

			// - get number of commands
			int nbcommands = AudioOut.getInt(mydata, current);
			// commandOffset points at the command count, and the commands follow it.
			current += AudioOut.HEADER_NBCOMMANDS_SIZE;
			while (--nbcommands >= 0)
			{
				// - switch command
				switch (mydata[current++])
				{
					case AudioOut.COMMAND_PLAY :
						// - get block to play
						int blockID = AudioOut.getInt(mydata, current);
						// - increase current
						current += AudioOut.BLOCK_ID_SIZE;
						// - play block
						play(player, mydata, myblocksOffset[AudioOut.getBlockIDOffset(myblocksID, blockID)], duration, volume);
						break;
					case AudioOut.COMMAND_BPM :
						// - compute new duration
						char bpm = AudioOut.getChar(mydata, current);
						// - increase current
						current += 2;
						// - compute duration
						duration = getDurationTime(bpm, myresolution);
						break;
					case AudioOut.COMMAND_AUTOREPEAT :
						autorepeat = true;
						break;
					case AudioOut.COMMAND_VOLUME :
						volume = mydata[current++];
						break;
					// An unknown command consumes only its type byte, so any data bytes it carries
					// are read as further commands.
					default :
						// - not supported
				}
			}
			// - exit loop if no autorepeat found & kill or exception
		}
		while (autorepeat);

		// - stop current tone
		player.songDone();
		// - notify the player that this has been played
		this.songDone();
	}

	/**
	 * Get the number of milliseconds you have to wait between
	 * a block emission.
	 *
	 * @param blockTempo the tempo of the block (usually a quarter in
	 * most songs).
	 * @param blockTime the length of a block in the resolution of
	 * a quarter.
	 * @return the number of milliseconds between two blocks.
	 */
	private int getDurationTime(int blockTempo, int blockTime)
	{
		// - millisecond/second * second/minute
		return 60 * 1000 / (blockTempo * blockTime);
	}

	private void play(AudioOut player, byte[] mydata, int current, int duration, byte volume)
	{
		// - get end of the tones
		int end = AudioOut.getInt(mydata, current) + current + AudioOut.BLOCK_LENGTH_SIZE;
		// end is the absolute end offset. For a block at offset 20 with L tone bytes, tones run
		// up to 24 + L.
		current += AudioOut.BLOCK_LENGTH_SIZE;
		// When the modulator is 0, each tone is a pitch byte followed by a multiplier byte.
		// Otherwise every byte is a pitch lasting duration * modulator.
		int modulator = mydata[current++];
		if (modulator == 0)
		{
			// The operands are evaluated left to right. With the pitch at 30 and the multiplier at
			// 31, the listener receives 30.
			while (current < end)
			{
				// - play tone
				play(player, mydata[current++], current - 1, mydata[current++] * duration, volume);
			}
		}
		else
		{
			int modduration = duration * modulator;
			while (current < end)
			{
				// - play tone
				play(player, mydata[current++], current - 1, modduration, volume);
			}
		}
	}

	/**
	 * Sleeps in PAUSE_TIME slices so that a pause set mid-tone is noticed within 100 ms. After a
	 * pause, songPlay re-sounds the tone for the remaining time. An interrupt abandons only this
	 * tone.
	 */
	private void play(AudioOut player, byte pitch, int current, int duration, byte volume)
	{
		// - play tone
		int newDur = player.songPlay(pitch, duration, volume);
		// - if listener, inform tone is currently being processed
		Listener listener = player.listener;
		if (listener != null)
		{
			listener.performAction(current);
		}
		// - if tone not played, sleep
		try
		{
			while (newDur > 0)
			{
				// - if current play is paused
				if (player.pause)
				{
					// sleep PAUSE_TIME milliseconds and keep waiting
					while (player.pause)
					{
						try
						{
							Thread.sleep(AudioOut.PAUSE_TIME);
						}
						catch (InterruptedException ie)
						{
							// - keep waiting while paused
						}
					}
					// - tone paused
					newDur = player.songPlay(pitch, newDur, volume);
				}
				if (newDur > AudioOut.PAUSE_TIME)
				{
					Thread.sleep(AudioOut.PAUSE_TIME);
					newDur -= AudioOut.PAUSE_TIME;
				}
				else
				{
					if (newDur > 0)
					{
						Thread.sleep(newDur);
						newDur = 0;
					}
				}
			}
		}
		catch (InterruptedException e)
		{
			// - stop waiting for this tone
		}
		// - goto next tone
	}
}
