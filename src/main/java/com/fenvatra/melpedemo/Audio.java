/*
 * Plays and records raw 16-bit mono PCM at 8000 Hz between files and the device, each on its own
 * worker thread. playRawAsync and recordRawAsync start a thread that runs playRaw or recordRaw.
 * Each of those loops while the volatile m_IsPlaying or m_IsRecording flag stays true, and
 * stopPlay or stopRecord clears that flag from another thread. When a loop ends, the method
 * releases its AudioTrack or AudioRecord and reports through the optional AudioListener.
 */
package com.fenvatra.melpedemo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class Audio
{
	private AudioListener m_Listener = null;
	private AudioTrack m_Track;
	private AudioRecord m_Record;
	private FileInputStream m_PlayStream;
	private FileOutputStream m_RecordStream;
	private byte[] m_PlayBuf;
	private int m_PlayMark;

	FileChannel m_RecordChannel;
	private Context m_Context;
	private AudioManager m_Man;

	private volatile Thread m_PlayThread = null;
	private volatile boolean m_IsPlaying = false;

	private volatile Thread m_RecordThread = null;
	private volatile boolean m_IsRecording = false;

	//maximum number of bytes written by one recording
	private long m_RecordLimit = 16 * 60 * 1000;

	private final static String LOGTAG = "Audio.java";
	private final static int DEFAULT_RATE = 8000;

	public Audio(Context context)
	{
		m_Context = context;
		m_Man = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setListener(AudioListener listener)
	{
		m_Listener = listener;
	}

	public boolean isPlaying()
	{
		return m_IsPlaying;
	}

	/**
	 * This only signals the play loop; the 100 ms sleep gives that thread time to see the cleared
	 * flag and release the track, but the thread is not joined.
	 */
	public void stopPlay()
	{
		if(m_IsPlaying)
		{
			synchronized (m_PlayThread)
			{
				m_IsPlaying = false;
			}

			try
			{
				Thread.sleep(100);
			} catch (Exception e)
			{
			}
		}
	}

	public void playRawAsync(final String filePath)
	{
		// A running playback is stopped first so that two threads do not use m_Track and
		// m_PlayStream at once.
		stopPlay();

		m_PlayThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				playRaw(filePath);
			}
		});
		m_PlayThread.start();
	}
	/*
	* RAW : N Byte
	*/
	public void playRaw(String filePath)
	{
		m_Man.setSpeakerphoneOn(true);
		int bufSize = AudioTrack.getMinBufferSize(DEFAULT_RATE,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT
		);

		m_Track = new AudioTrack(AudioManager.STREAM_MUSIC,
				DEFAULT_RATE,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufSize,
				AudioTrack.MODE_STREAM
		);

		// If the track fails to initialize, it is released and the speakerphone is reset without
		// the file being opened.
		if(AudioTrack.STATE_INITIALIZED == m_Track.getState())
		{
			m_Track.setStereoVolume(1.0f, 1.0f);
			m_Track.setPlaybackHeadPosition(0);
			m_Track.play();
		}
		else
		{
			m_Track.flush();
			m_Track.release();
			m_Man.setSpeakerphoneOn(false);

			if(this.m_Listener != null && m_IsPlaying)
			{
				this.m_Listener.onStopPlay();
			}

			m_IsPlaying = false;
			return;
		}

		m_IsPlaying = true;
		m_PlayStream = null;

		try
		{
			m_PlayStream = new FileInputStream(filePath);

			// 320 bytes hold 160 samples, which is 20 ms at 8000 Hz.
			byte[] buffer = new byte[320];
			while(0 < m_PlayStream.available() && m_IsPlaying)
			{
				int read_count = m_PlayStream.read(buffer);
				m_Track.write(buffer, 0, read_count);
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(null != m_PlayStream)
			{
				try
				{
					m_PlayStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		m_Track.flush();
		m_Track.release();
		m_Man.setSpeakerphoneOn(false);

		// onStopPlay fires only when the file ran out while the flag was still true; after a
		// stopPlay call the flag is already false, so a requested stop reports nothing.
		if(this.m_Listener != null && m_IsPlaying)
		{
			this.m_Listener.onStopPlay();
		}

		m_IsPlaying = false;
	}

	public boolean isRecording()
	{
		return m_IsRecording;
	}

	public void stopRecord()
	{
		if(m_IsRecording)
		{
			synchronized (m_RecordThread)
			{
				m_IsRecording = false;
			}

			try
			{
				Thread.sleep(100);
			} catch (Exception e)
			{
			}
		}
	}

	public void recordRawAsync(final String path)
	{
		stopPlay();

		m_RecordThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				recordRaw(path);
			}
		});
		m_RecordThread.start();
	}

	public void recordRaw(String path)
	{
		long writeSize = 0;
		// The same 4098 bytes serve as the AudioRecord buffer size and as the size of each read.
		int bufSize = 4098;

		m_Record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
				DEFAULT_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufSize
		);

		if(AudioRecord.STATE_INITIALIZED == m_Record.getState())
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		}
		else
		{
			m_Record.release();

			// A size of -1 reports that the recorder could not be initialized.
			if(this.m_Listener != null)
			{
				this.m_Listener.onStopRecord(-1);
			}
			return;
		}

		m_IsRecording = true;
		m_RecordStream = null;

		try
		{
			m_RecordChannel = new FileOutputStream(path).getChannel();
			int bufferLen = 0;

			ByteBuffer buffer = ByteBuffer.allocateDirect(bufSize);
			m_Record.startRecording();

			while(m_IsRecording)
			{
				// read fills the direct buffer from position 0 without moving its position, so the
				// limit is set to the count read and write sends bytes 0 up to that count; clear
				// then resets the limit for the next read.
				bufferLen = m_Record.read(buffer, bufSize);

				if(0 < bufferLen)
				{
					buffer.limit(bufferLen);
					m_RecordChannel.write(buffer);
				}

				buffer.clear();
				writeSize += bufferLen;

				// Reaching m_RecordLimit ends the loop the same way stopRecord would, so a
				// recording goes at most one read past the limit.
				if(m_RecordLimit <= writeSize)
				{
					m_IsRecording = false;
				}
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if(null != m_RecordChannel)
			{
				try
				{
					m_RecordChannel.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		m_Record.stop();
		m_Record.release();
		m_IsRecording = false;

		try
		{
			m_RecordThread.setPriority(Thread.NORM_PRIORITY);
		}
		catch(SecurityException e)
		{
		}

		if(this.m_Listener != null)
		{
			this.m_Listener.onStopRecord(writeSize);
		}
	}

	public interface AudioListener
	{
		public void onStopPlay();
		public void onStopRecord(long writeSize);
	}
}
