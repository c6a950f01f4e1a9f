/*
 * Clicks Run and checks the processed file TEST_OUT, the per-stage CPU percentages and playback of
 * the result. run() expects the whole job to finish within one idle(): the progress frame shows
 * right after the click and is gone once the looper has run, since the base class makes AsyncTask
 * work run inline.
 */
package com.fenvatra.melpedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Run through the native library's stand-in, with its options and its error path. */
public class ProcessTest extends ActivityTestBase {
  private byte[] run() throws Exception {
    view(R.id.butRun).performClick();
    assertEquals(View.VISIBLE, view(R.id.frameProgress).getVisibility());
    idle();
    assertEquals(View.GONE, view(R.id.frameProgress).getVisibility());
    return read(MELPe.TEST_OUT);
  }

  /**
   * Requires text such as "12.34%" and returns 12.34; any other format fails the assertion.
   */
  private float percent(int id) {
    String text = ((TextView) view(id)).getText().toString();
    assertTrue(text, text.matches("\\d+\\.\\d\\d%"));
    return Float.parseFloat(text.substring(0, text.length() - 1));
  }

  @Test
  public void runProcessesTheSampleAndPlaysTheResult() throws Exception {
    byte[] in = read(MELPe.TEST_IN);
    byte[] out = run();
    assertEquals(in.length, out.length);
    assertFalse(Arrays.equals(in, out));
    // The three stage figures must add up to the shown total within 0.015.
    float sum = percent(R.id.textViewNPPCPUpercent) + percent(R.id.textViewENCCPUpercent)
        + percent(R.id.textViewDECCPUpercent);
    assertEquals(sum, percent(R.id.textViewTotalCPUpercent), 0.015);

    Button playProc = view(R.id.butPlayProc);
    assertTrue(playProc.isEnabled());
    playProc.performClick();
    assertEquals(activity.getString(R.string.stop_play_proc), playProc.getText().toString());
    waitFor(() -> playProc.getText().toString().equals(activity.getString(R.string.play_proc)));
    assertArrayEquals(out, played());
  }

  @Test
  public void rateAndOptionsReachTheCodec() throws Exception {
    // Each option change must give output different from the 2400 run; the rate is set back to
    // 2400 before the codec box is clicked, so only one option differs at a time.
    byte[] at2400 = run();
    view(R.id.radio600).performClick();
    assertFalse(Arrays.equals(at2400, run()));
    view(R.id.radio2400).performClick();
    view(R.id.checkBoxCodec).performClick();
    assertFalse(Arrays.equals(at2400, run()));

    // After these clicks Run is disabled, and one more click on the codec box enables it again.
    view(R.id.checkBoxNPP).performClick();
    assertFalse(view(R.id.butRun).isEnabled());
    view(R.id.checkBoxCodec).performClick();
    assertTrue(view(R.id.butRun).isEnabled());
  }

  @Test
  public void missingInputShowsProcessError() throws Exception {
    // Without the input file the run fails, and the failure must show the process_error toast.
    assertTrue(new File(MELPe.TEST_IN).delete());
    view(R.id.butRun).performClick();
    idle();
    assertEquals(activity.getString(R.string.process_error), ShadowToast.getTextOfLatestToast());
  }
}
