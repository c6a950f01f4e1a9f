/*
 * Prepares a private working directory with test audio and runs a native routine over raw files,
 * each step on a background AsyncTask. init creates and chmods TMP_PATH, deletes earlier outputs
 * and then copies the bundled test8 resource to TEST_IN. processAsync calls the native test method
 * through process. Both report through OnDoneListener.onDone from onPostExecute, so the callback
 * runs on the UI thread, and processing TEST_IN should wait for init's callback to report true.
 */
package com.fenvatra.melpedemo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MELPe
{
	public static final String TMP_PATH = "/data/data/com.fenvatra.melpedemo/tmp";
	public static final String TEST_IN = TMP_PATH + "/test8.raw";
	public static final String TEST_OUT = TMP_PATH + "/out.raw";
	public static final String REC_IN = TMP_PATH + "/rec_in.raw";
	public static final String REC_OUT = TMP_PATH + "/rec_out.raw";
	private Context m_Context;
	private final static String LOGTAG = "MELPe.java";

	public MELPe(Context context)
	{
		m_Context = context;
	}

	public void init(OnDoneListener listener)
	{
		// When the directory step fails, nothing is deleted or copied, and the listener gets false
		// right away on the calling thread.
		boolean ret = createMelpeDir(TMP_PATH);

		if(ret)
		{
			// TEST_IN is left in place, so once copied it is reused and copyRawResFile skips it.
			deleteFile(TEST_OUT);
			deleteFile(REC_IN);
			deleteFile(REC_OUT);

			copyRawResFileAsync(R.raw.test8, TEST_IN, listener);
		}
		else
		{
			if(listener != null)
			{
				listener.onDone(ret);
			}
		}
	}

	//creates the directory and restricts its permissions to the app with chmod
	public boolean createMelpeDir(String path)
	{
		boolean ret = true;
		File f = new File(path);

		if(!f.exists())
		{
			f.mkdirs();
		}

		try
		{
			// This returns false only when the chmod process cannot be started. Neither the mkdirs
			// result nor the chmod exit status changes it. The process is waited for, then destroyed
			// so that its streams are closed.
			Process chmod = Runtime.getRuntime().exec("chmod 700 " + path);
			chmod.waitFor();
			chmod.destroy();
		} catch (IOException e)
		{
			e.printStackTrace();
			ret = false;
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	public void deleteFile(final String path)
	{
		File f = new File(path);
		if(f.exists())
		{
			f.delete();
		}
	}

	public void copyRawResFileAsync(final int inRes, final String outPath, final OnDoneListener listener)
	{
		new CopyRawResFileTask(inRes, outPath, listener).execute();
	}

	public boolean copyRawResFile(final int inRes, final String outPath)
	{
		boolean ret = true;
		File fi = new File(outPath);
		// An existing output file is not overwritten, and the method returns true without reading
		// the resource.
		if(!fi.exists())
		{
			InputStream is = m_Context.getResources().openRawResource(inRes);
			try
			{
				FileOutputStream fos = new FileOutputStream(outPath);

				byte[] buffer = new byte[160];
				int read_count = 0;

				// Copying runs while available() reports bytes left, 160 bytes at a time, and only
				// positive counts are written.
				while (0 < is.available())
				{
					read_count = is.read(buffer);
					if (read_count > 0)
					{
						fos.write(buffer, 0, read_count);
					}
				}

				fos.flush();
				fos.close();
			} catch (IOException e)
			{
				ret = false;
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// The resource stream is closed whether or not the copy succeeded.
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	public void processAsync(final String inPath, final String outPath, final short rate, final boolean codec, final boolean npp, final float[] cpu, final OnDoneListener listener)
	{
		new ProcessTask(inPath, outPath, rate, codec, npp, cpu, listener).execute();
	}

	public boolean process(final String inPath, final String outPath, final short rate, final boolean codec, final boolean npp, final float[] cpu)
	{
		boolean ret = true;

		try
		{
			// Any exception thrown from the native code is caught, logged with its stack trace and
			// turned into a false result.
			test(inPath, outPath, rate, codec, npp, cpu);
		}
		catch (Exception e)
		{
			ret = false;
			Log.w(LOGTAG, "test()", e);
		}

		return ret;
	}

	//native audio processing
	public native void test(final String inPath, final String outPath, final short rate, final boolean codec, final boolean npp, final float[] cpu);

	//definition of the callback interface
	public interface OnDoneListener
	{
		public void onDone(final boolean ret);
	}

	/**
	 * Holds the arguments for one copy; an AsyncTask instance can be executed only once, so each
	 * call to copyRawResFileAsync builds a new one.
	 */
	private class CopyRawResFileTask extends AsyncTask<Void, Void, Boolean>
	{
		private int m_InRes;
		private String m_OutPath;
		private OnDoneListener m_Listener = null;

		public CopyRawResFileTask(int inRes, String outPath, OnDoneListener listener)
		{
			m_InRes = inRes;
			m_OutPath = outPath;
			m_Listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... nothing)
		{
			// Runs on a worker thread, and the Boolean result is handed to onPostExecute on the UI
			// thread.
			return copyRawResFile(m_InRes, m_OutPath);
		}

		@Override
		protected void onPostExecute(Boolean ret)
		{
			super.onPostExecute(ret);

			if(m_Listener != null)
			{
				m_Listener.onDone(ret);
			}
		}
	}

	private class ProcessTask extends AsyncTask<Void, Void, Boolean>
	{
		private String m_InPath;
		private String m_OutPath;
		private short m_Rate;
		private boolean m_Codec;
		private boolean m_Npp;
		private float[] m_Cpu;
		private OnDoneListener m_Listener = null;

		public ProcessTask(final String inPath, final String outPath, final short rate, final boolean codec, final boolean npp, final float[] cpu, OnDoneListener listener)
		{
			m_InPath = inPath;
			m_OutPath = outPath;
			m_Rate = rate;
			m_Codec = codec;
			m_Npp = npp;
			m_Cpu = cpu;
			m_Listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... nothing)
		{
			// The cpu array is the caller's own array, not a copy, so anything the native code
			// stores in it is seen by that caller.
			return process(m_InPath, m_OutPath, m_Rate, m_Codec, m_Npp, m_Cpu);
		}

		@Override
		protected void onPostExecute(Boolean ret)
		{
			super.onPostExecute(ret);

			if(m_Listener != null)
			{
				m_Listener.onDone(ret);
			}
		}
	}
}
