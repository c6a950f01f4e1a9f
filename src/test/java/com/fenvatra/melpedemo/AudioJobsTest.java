/*
 * Drives the activity's audio buttons by clicking them, then checks the files in MELPe's tmp
 * folder and the bytes captured through the base class's played() listener. Button state is read
 * from the enabled flag and from the drawable resource each ImageButton shows, because play and
 * record swap to a stop icon while busy. Tests that must interrupt playback set delayMs, so each
 * write to the track is slowed and a second click or a pause lands mid-stream.
 */
package com.fenvatra.melpedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

/** Prepare, input switch, play, record and pause, each through MELPeActivity. */
public class AudioJobsTest extends ActivityTestBase {
  /**
   * Returns the resource id the button's current drawable was created from; this is how the tests
   * tell a busy button from an idle one.
   */
  private static int icon(ImageButton button) {
    return shadowOf(button.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void prepareCopiesSampleAndRemovesOldOutputs() throws Exception {
    // These outputs are created after launch() already ran, so a second activity is built and
    // idled so that its startup work can be checked against them.
    for (String path : new String[] {MELPe.TEST_OUT, MELPe.REC_IN, MELPe.REC_OUT}) {
      assertTrue(new File(path).createNewFile());
    }
    activity = Robolectric.buildActivity(MELPeActivity.class).setup().get();
    idle();

    try (InputStream in = activity.getResources().openRawResource(R.raw.test8)) {
      assertArrayEquals(in.readAllBytes(), read(MELPe.TEST_IN));
    }
    assertFalse(new File(MELPe.TEST_OUT).exists());
    assertFalse(new File(MELPe.REC_IN).exists());
    assertFalse(new File(MELPe.REC_OUT).exists());
    assertTrue(view(R.id.butPlay).isEnabled());
    assertTrue(view(R.id.butRun).isEnabled());
    // Processed playback stays disabled, since no run has produced output yet.
    assertFalse(view(R.id.butPlayProc).isEnabled());
  }

  @Test
  public void inputSwitchFollowsTheRecording() {
    // Choosing the recording as input disables sample play and run and enables record; choosing
    // the sample again reverses all three.
    view(R.id.radioRec).performClick();
    assertFalse(view(R.id.butPlay).isEnabled());
    assertFalse(view(R.id.butRun).isEnabled());
    assertTrue(view(R.id.butRec).isEnabled());

    view(R.id.radioSample).performClick();
    assertTrue(view(R.id.butPlay).isEnabled());
    assertTrue(view(R.id.butRun).isEnabled());
    assertFalse(view(R.id.butRec).isEnabled());
  }

  @Test
  public void playSendsSampleAndSecondClickStops() throws Exception {
    byte[] sample = read(MELPe.TEST_IN);
    ImageButton play = view(R.id.butPlay);

    // With delayMs at 0 the whole sample is written, and the icon goes back to play once playback
    // ends by itself, so the captured bytes must equal the sample file exactly.
    play.performClick();
    assertEquals(R.drawable.baseline_stop_white_24, icon(play));
    waitFor(() -> icon(play) == R.drawable.baseline_play_arrow_white_24);
    assertArrayEquals(sample, played());

    // At 20 ms per write the second playback is still running once played() passes one sample
    // length, so the next click stops it; assertStopped then requires the total to stay below two
    // whole samples.
    delayMs = 20;
    play.performClick();
    waitFor(() -> played().length > sample.length);
    play.performClick();
    assertEquals(R.drawable.baseline_play_arrow_white_24, icon(play));
    assertStopped(2 * sample.length);
  }

  /** Checks that no more bytes reach the track, short of the given count, and returns how many did. */
  private int assertStopped(int fullLength) throws InterruptedException {
    // The 100 ms sleep covers several 20 ms writes, so playback that had not really stopped would
    // raise the count.
    int stoppedAt = played().length;
    Thread.sleep(100);
    assertEquals(stoppedAt, played().length);
    assertTrue(stoppedAt < fullLength);
    return stoppedAt;
  }

  @Test
  public void recordWritesWhatTheRecorderDelivers() throws Exception {
    ByteArrayOutputStream delivered = new ByteArrayOutputStream();
    // Each read hands out 1000 bytes until 10000 have gone out, then returns 0. Every byte is
    // seven times its offset, so offset 2 gets 14; a dropped or reordered chunk then fails the
    // file comparison.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
        synchronized (delivered) {
          if (delivered.size() >= 10000) {
            return 0;
          }
          // Fewer bytes than asked for, as a recorder may deliver.
          for (int i = 0; i < 1000; i++) {
            byte b = (byte) (delivered.size() * 7);
            buffer.put(b);
            delivered.write(b);
          }
          return 1000;
        }
      }
    });
    view(R.id.radioRec).performClick();
    ImageButton rec = view(R.id.butRec);

    rec.performClick();
    assertEquals(R.drawable.baseline_stop_white_24, icon(rec));
    waitFor(() -> {
      synchronized (delivered) {
        return delivered.size() >= 10000;
      }
    });
    // REC_IN may still be growing after the stop click, so the test waits for its length before
    // comparing.
    rec.performClick();
    waitFor(() -> new File(MELPe.REC_IN).length() >= 10000);

    // The file must hold exactly the delivered bytes in order, and a finished recording re-enables
    // play and run.
    assertArrayEquals(delivered.toByteArray(), read(MELPe.REC_IN));
    assertEquals(R.drawable.baseline_fiber_manual_record_white_24, icon(rec));
    assertTrue(view(R.id.butPlay).isEnabled());
    assertTrue(view(R.id.butRun).isEnabled());
  }

  @Test
  public void pauseStopsPlaybackAndLeavesStateIdle() throws Exception {
    // Pausing the activity must cut off the slowed playback before the whole sample reaches the
    // track.
    delayMs = 20;
    ImageButton play = view(R.id.butPlay);
    play.performClick();
    waitFor(() -> played().length > 0);

    controller.pause();
    int stoppedAt = assertStopped(read(MELPe.TEST_IN).length);

    // From idle a click starts playing again; had the state stayed at play, it would stop.
    controller.resume();
    play.performClick();
    assertEquals(R.drawable.baseline_stop_white_24, icon(play));
    waitFor(() -> played().length > stoppedAt);
    // Pausing again stops the second playback before the test ends.
    controller.pause();
  }
}
