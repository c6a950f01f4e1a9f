package com.fenvatra.melpedemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launches MELPeActivity as Robolectric does, on a tmp folder with no files from earlier runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
  protected ActivityController<MELPeActivity> controller;
  protected MELPeActivity activity;
  /** How long each write to an AudioTrack takes, so that a playback can be stopped halfway. */
  protected volatile int delayMs;
  private final ByteArrayOutputStream played = new ByteArrayOutputStream();
  private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
    synchronized (played) {
      played.write(data, 0, data.length);
    }
    try {
      Thread.sleep(delayMs);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  };

  @Before
  public void launch() {
    File[] old = new File(MELPe.TMP_PATH).listFiles();
    if (old != null) {
      for (File f : old) {
        f.delete();
      }
    }
    // AsyncTask work runs inline; its onPostExecute waits for the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    ShadowAudioTrack.addAudioDataListener(listener);
    controller = Robolectric.buildActivity(MELPeActivity.class).setup();
    activity = controller.get();
    idle();
    shadowOf(activity).clearNextStartedActivities();
  }

  @After
  public void removeListener() {
    ShadowAudioTrack.removeAudioDataListener(listener);
  }

  /** The bytes that all AudioTracks were sent so far. */
  protected byte[] played() {
    synchronized (played) {
      return played.toByteArray();
    }
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs what worker threads post to the main looper until the condition holds, for five seconds at most. */
  protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    for (idle(); !condition.getAsBoolean(); idle()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  protected static byte[] read(String path) throws IOException {
    return Files.readAllBytes(new File(path).toPath());
  }

  protected <T extends View> T view(int id) {
    return activity.findViewById(id);
  }
}
