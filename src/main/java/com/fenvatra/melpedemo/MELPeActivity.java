/*
 * Drives a demo screen around the MELPe object: the user picks the bundled sample or a recording,
 * runs it through MELPe.processAsync with the NPP and codec options at rate 2400, 1200 or 600, and
 * plays the input or output through Audio. Click handlers set m_State, and the async callbacks
 * reset it to idle. updateUI combines that state with m_Mode and whether the raw files exist on
 * disk to decide which controls are enabled, tinted and labelled. onResume runs MELPe.init once,
 * and onStart asks for call and microphone permissions, closing the screen if any is refused. The
 * options menu opens web pages, a call dialog or an email chooser.
 */
package com.fenvatra.melpedemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

public class MELPeActivity extends AppCompatActivity {

  //Used to load the 'libMELPeTest.so' library on application startup.
  static {
    try {
      System.loadLibrary("MELPeTest");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static final String LOGTAG = "MELPeActivity";

  /**
   * m_State holds one of these; only STATE_IDLE lets the input radio group change, and
   * STATE_PROCESS alone shows the progress frame.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_PROCESS = 1;
  private static final int STATE_PLAY = 2;
  private static final int STATE_PLAY_PROC = 3;
  private static final int STATE_RECORD = 4;

  /**
   * m_Mode selects which pair of raw files (sample or recording) every button works on.
   */
  private static final int MODE_SAMPLE = 0;
  private static final int MODE_REC = 1;

  private static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 1;   // CALL_PHONE & RECORD_AUDIO
  private static final String[] REQUIRED_PERMISSIONS = new String[]{
      android.Manifest.permission.CALL_PHONE,
      android.Manifest.permission.RECORD_AUDIO
  };

  // Raw audio files:
  private static final String FILE_INPUT_SAMPLE = "/data/data/com.fenvatra.melpedemo/tmp/test8.raw";
  /**
   * Input and output paths come in pairs per mode; whether these files exist is rechecked on each
   * updateUI to enable Play, Run and Play-processed.
   */
  private static final String FILE_PROCESSED_SAMPLE = "/data/data/com.fenvatra.melpedemo/tmp/out.raw";
  private static final String FILE_INPUT_RECORD = "/data/data/com.fenvatra.melpedemo/tmp/rec_in.raw";
  private static final String FILE_PROCESSED_RECORD = "/data/data/com.fenvatra.melpedemo/tmp/rec_out.raw";

  // UI Components:

  // Input / processing:
  private RadioGroup m_RadioGroupInput;
  private ImageButton m_ButPlay;
  private ImageButton m_ButRec;
  private Button m_ButPlayProc;
  private RadioGroup m_RadioGroupRate;
  private CheckBox m_CheckboxNPP;
  private CheckBox m_CheckboxCodec;
  private Button m_ButRun;
  // CPU:
  private TextView m_NppCpu;
  private TextView m_EncCpu;
  private TextView m_DecCpu;
  private TextView m_TotalCpu;
  // Status:
  private FrameLayout m_FrameProgress;

  private MenuItem m_MenuAbout;
  private MenuItem m_MenuMelpe;
  private MenuItem m_MenuFb;
  private MenuItem m_MenuTwitter;
  private MenuItem m_MenuLinkedIn;
  private MenuItem m_MenuCall;
  private MenuItem m_MenuEmail;
  private MenuItem m_MenuRate;


  // State:
  private int m_Mode = MODE_SAMPLE;
  private int m_State = STATE_IDLE;
  private boolean m_CheckNPP = true;
  private boolean m_CheckCodec = true;
  /**
   * Slot 0 is shown as NPP, slot 1 as encoder, slot 2 as decoder, and their sum as total; the
   * array is handed to processAsync and zeroed by clearCpu before each run.
   */
  private float[] m_Cpu = new float[3];
  /**
   * Guards MELPe.init so it runs on the first onResume only, not on every return to the screen.
   */
  private boolean m_FirstRun = true;
  private boolean m_BlinkOn = false;
  /**
   * True while a blinkRec timer chain is pending; it stops updateRec from starting a second chain.
   */
  private boolean m_Blinking = false;

  private MELPe m_MELPe;
  private Audio m_Audio;

  private View.OnClickListener m_ClickListener = new View.OnClickListener(){
    @Override
    public void onClick(View view) {
      if (view == m_CheckboxNPP) {
        m_CheckNPP = m_CheckboxNPP.isChecked();
        updateUI();
      } else if (view == m_CheckboxCodec) {
        m_CheckCodec = m_CheckboxCodec.isChecked();
        updateUI();
      } else if (view == m_ButRun) {
        if (m_Mode == MODE_SAMPLE) {
          process(FILE_INPUT_SAMPLE, FILE_PROCESSED_SAMPLE);
        } else {
          process(FILE_INPUT_RECORD, FILE_PROCESSED_RECORD);
        }
      } else if (view == m_ButPlay) {
        play(m_Mode == MODE_SAMPLE ? FILE_INPUT_SAMPLE : FILE_INPUT_RECORD);
      } else if (view == m_ButPlayProc) {
        playProc(m_Mode == MODE_SAMPLE ? FILE_PROCESSED_SAMPLE : FILE_PROCESSED_RECORD);
      } else if (view == m_ButRec) {
        // Any state other than idle is treated as a stop request, so the same button both starts
        // and ends a recording.
        if (m_State == STATE_IDLE)
          record();
        else
          stopRecord();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.activity_melpe);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    m_MELPe = new MELPe(this);
    m_Audio = new Audio(this);

    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(true);
    getSupportActionBar().setLogo(R.mipmap.fenvatra_ball_48);
    getSupportActionBar().setTitle("  " + getString(R.string.app_name));

    // Set up UI components:
    // Input:
    m_RadioGroupInput = findViewById(R.id.radioGroupInput);
    m_ButPlay = findViewById(R.id.butPlay);
    m_ButPlay.setOnClickListener(m_ClickListener);
    m_ButRec = findViewById(R.id.butRec);
    m_ButRec.setOnClickListener(m_ClickListener);
    // Processing:
    m_ButRun = findViewById(R.id.butRun);
    m_ButRun.setOnClickListener(m_ClickListener);
    m_ButPlayProc = findViewById(R.id.butPlayProc);
    m_ButPlayProc.setOnClickListener(m_ClickListener);
    m_RadioGroupRate = findViewById(R.id.radioGroupRate);
    m_CheckboxNPP = findViewById(R.id.checkBoxNPP);
    m_CheckboxNPP.setOnClickListener(m_ClickListener);
    m_CheckboxCodec = findViewById(R.id.checkBoxCodec);
    m_CheckboxCodec.setOnClickListener(m_ClickListener);
    // CPU:
    m_NppCpu = findViewById(R.id.textViewNPPCPUpercent);
    m_EncCpu = findViewById(R.id.textViewENCCPUpercent);
    m_DecCpu = findViewById(R.id.textViewDECCPUpercent);
    m_TotalCpu = findViewById(R.id.textViewTotalCPUpercent);
    // Status:
    m_FrameProgress = findViewById(R.id.frameProgress);

    m_RadioGroupInput.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Every id other than radioSample counts as recording mode.
        m_Mode = id == R.id.radioSample ? MODE_SAMPLE : MODE_REC;
        updateUI();
      }
    });

    // The CPU slots are zeroed before initAudio and before the first updateUI, so the labels start
    // at 0.00%.
    clearCpu();
    initAudio();
  }

  @Override
  protected void onStart() {

    super.onStart();

    if (!hasPermissions(MELPeActivity.this, REQUIRED_PERMISSIONS)) {
      // Below API 23 the compat helper is used; from API 23 the framework call is made directly.
      if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        ActivityCompat.requestPermissions(
            MELPeActivity.this,
            REQUIRED_PERMISSIONS,
            REQUEST_CODE_REQUIRED_PERMISSIONS);
      else
        requestPermissions(
            REQUIRED_PERMISSIONS,
            REQUEST_CODE_REQUIRED_PERMISSIONS);
    }
  }

  @Override
  protected void onPause(){
    // Leaving the screen stops any playback or recording and forces idle, so a resumed screen
    // never shows a stale play or record state.
    m_Audio.stopPlay();
    m_Audio.stopRecord();
    m_State = STATE_IDLE;
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (m_FirstRun) {
      // The callback refreshes the UI because file existence drives button enabling; a false
      // result only adds a toast.
      m_MELPe.init(new MELPe.OnDoneListener() {
        @Override
        public void onDone(boolean isOK) {
          updateUI();
          if (!isOK)
            toaster(R.string.write_file_error);
        }
      });
      m_FirstRun = false;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_melpe, menu);

    // Items are kept so onOptionsItemSelected can match by identity instead of by id.
    m_MenuAbout = menu.findItem(R.id.menu_about);
    m_MenuMelpe = menu.findItem(R.id.menu_melpe);
    m_MenuFb = menu.findItem(R.id.menu_fb);
    m_MenuTwitter = menu.findItem(R.id.menu_twitter);
    m_MenuLinkedIn = menu.findItem(R.id.menu_linkedin);
    m_MenuCall = menu.findItem(R.id.menu_call);
    m_MenuEmail = menu.findItem(R.id.menu_email);
    m_MenuRate = menu.findItem(R.id.menu_rate);

    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    if (menu != null) {
      // Uses reflection on the support MenuBuilder to show icons in the overflow menu; if that
      // fails the menu still appears without icons and the error is logged.
      if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
        try {
          Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
          m.setAccessible(true);
          m.invoke(menu, true);
        } catch (Exception e) {
          Log.e(LOGTAG, "onMenuOpened...unable to set icons for overflow menu", e);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection:
    if (item == m_MenuAbout) {
      goToAbout();
    } else if (item == m_MenuMelpe) {
      goToSo();
    } else if (item == m_MenuFb) {
      goToFB();
    } else if (item == m_MenuTwitter) {
      goToTwitter();
    } else if (item == m_MenuLinkedIn) {
      goToLinkedIn();
    } else if (item == m_MenuCall) {
      callPhoneDialog();
    } else if (item == m_MenuEmail) {
      sendEmail();
    } else if (item == m_MenuRate) {
      goToRateUs();
    } else
      return super.onOptionsItemSelected(item);

    return true;
  }

  /**
   * Stops at the first permission not granted; an empty list yields true.
   */
  private static boolean hasPermissions(Context context, String... permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults
  ) {
    if (requestCode == REQUEST_CODE_REQUIRED_PERMISSIONS) {
      // Check permissions results:
      for (int grantResult : grantResults) {
        // A single refusal closes the activity; an empty result array, as when the request is
        // interrupted, passes the loop and keeps the screen open.
        if (grantResult == PackageManager.PERMISSION_DENIED) {
          Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
          Log.e(LOGTAG, "onRequestPermissionsResult() - permission denied");
          finish();
          return;
        }
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void initAudio(){

    m_Audio.setListener(new Audio.AudioListener() {

      @Override
      public void onStopPlay() {
        // Each callback is posted to the UI thread, so m_State and the views are touched there
        // whichever thread Audio reports from.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            m_State = STATE_IDLE;
            updateUI();
          }
        });
      }

      @Override
      public void onStopRecord(final long fileLen) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            m_State = STATE_IDLE;
            updateUI();
            // A negative length is the signal for the unsupported 8 kHz error; zero or more is
            // treated as success.
            if (fileLen < 0)
              toaster(R.string.err_8kHz_not_supported);
          }
        });
      }
    });
  }

  private void process(String inPath, String outPath){

    // Defaults to 2400 unless the 1200 or 600 radio is checked, e.g. radio600 checked gives rate
    // 600.
    short rate = 2400;
    int rateId = m_RadioGroupRate.getCheckedRadioButtonId();
    if (rateId == R.id.radio1200)
      rate = 1200;
    else if (rateId == R.id.radio600)
      rate = 600;

    // Playback is stopped before the output file is rewritten, and STATE_PROCESS plus updateUI
    // shows the progress frame and disables the input choice until onDone.
    m_Audio.stopPlay();
    clearCpu();
    m_State = STATE_PROCESS;
    updateUI();

    m_MELPe.processAsync(
        inPath,
        outPath,
        rate,
        m_CheckCodec,
        m_CheckNPP,
        m_Cpu,
        new MELPe.OnDoneListener() {
          @Override
          public void onDone(boolean isOK) {
            m_State = STATE_IDLE;
            updateUI();
            if (!isOK)
              toaster(R.string.process_error);
          }
        });
  }

  private void play(String filePath){
    // Toggles: a second tap while in STATE_PLAY stops playback; from any other state it starts
    // playing the given file.
    if (m_State != STATE_PLAY) {
      m_Audio.playRawAsync(filePath);
      m_State = STATE_PLAY;
    } else {
      m_Audio.stopPlay();
      m_State = STATE_IDLE;
    }

    updateUI();
  }

  private void playProc(String filePath) {

    // Same toggle as play, but keyed on STATE_PLAY_PROC so the two play buttons track separate
    // states.
    if (m_State != STATE_PLAY_PROC) {
      m_Audio.playRawAsync(filePath);
      m_State = STATE_PLAY_PROC;
    } else {
      m_Audio.stopPlay();
      m_State = STATE_IDLE;
    }
    updateUI();
  }

  private void record() {

    // Always records into the recording-mode input file, replacing what a later Run and Play will
    // read.
    m_Audio.recordRawAsync(FILE_INPUT_RECORD);
    m_State = STATE_RECORD;
    updateUI();
  }

  private void stopRecord() {
    m_Audio.stopRecord();
    m_State = STATE_IDLE;
    updateUI();
  }

  private void updateUI(){

    updateInput();
    updatePlay();
    updateRec();
    updateRun();
    updatePlayProc();

    m_NppCpu.setText(printPercent(m_Cpu[0]));
    m_EncCpu.setText(printPercent(m_Cpu[1]));
    m_DecCpu.setText(printPercent(m_Cpu[2]));
    // The total is the plain sum of the three slots, e.g. 1.5 + 3.25 + 2.0 shows as 6.75%.
    m_TotalCpu.setText(printPercent(m_Cpu[0] + m_Cpu[1] + m_Cpu[2]));

    m_FrameProgress.setVisibility(m_State == STATE_PROCESS ? View.VISIBLE : View.GONE);
  }

  private String printPercent(float f){
    // Two decimals then a literal percent sign, e.g. 3.14159 becomes "3.14%", using the default
    // locale's decimal separator.
    return String.format("%.2f%%", f);
  }

  private void clearCpu(){
    m_Cpu[0] = m_Cpu[1] = m_Cpu[2] = 0;
  }

  private void updateInput(){
    // Disables every radio child unless idle, so the mode cannot change mid-operation.
    for (int i = 0; i < m_RadioGroupInput.getChildCount(); ++i)
      m_RadioGroupInput.getChildAt(i).setEnabled(m_State == STATE_IDLE);
  }

  private void updatePlay(){
    // Play needs the current mode's input file on disk and is off only while recording.
    m_ButPlay.setEnabled(m_State != STATE_RECORD &&
        (new File(m_Mode == MODE_SAMPLE ? FILE_INPUT_SAMPLE : FILE_INPUT_RECORD)).exists());

    tintImageButton(
        m_ButPlay,
        !m_ButPlay.isEnabled() ? R.color.disabled :
            m_State == STATE_PLAY ? R.color.highlight : R.color.button);

    m_ButPlay.setImageResource(
        m_State == STATE_PLAY ?
            R.drawable.baseline_stop_white_24 :
            R.drawable.baseline_play_arrow_white_24
    );
    m_ButPlay.invalidate();
  }

  private void updateRec(){
    // Recording is allowed only in recording mode and not while either player is running.
    m_ButRec.setEnabled(m_Mode == MODE_REC && m_State != STATE_PLAY && m_State != STATE_PLAY_PROC);

    tintImageButton(
        m_ButRec,
        !m_ButRec.isEnabled() ? R.color.disabled :
            m_State == STATE_RECORD ? R.color.rec_button_highlight : R.color.rec_button);

    m_ButRec.setImageResource(
        m_State == STATE_RECORD ?
            R.drawable.baseline_stop_white_24 :
            R.drawable.baseline_fiber_manual_record_white_24
    );

    m_ButRec.invalidate();
    // While recording, the blink cycle swaps the button icon on top of the stop icon set above.
    // A refresh while it runs starts no second cycle.
    if (m_State == STATE_RECORD && !m_Blinking)
      blinkRec();
  }

  private void updateRun(){
    // Run needs at least one of NPP or codec checked, no recording in progress, and an input file
    // for the current mode.
    m_ButRun.setEnabled(
        (m_CheckNPP || m_CheckCodec) &&
        m_State != STATE_RECORD &&
        (new File(m_Mode == MODE_SAMPLE ? FILE_INPUT_SAMPLE : FILE_INPUT_RECORD)).exists());

    tintButton(
        m_ButRun,
        m_ButRun.isEnabled() ? R.color.button : R.color.disabled);

    m_ButRun.invalidate();
  }

  private void updatePlayProc(){
    // Enabled whenever the current mode's processed file exists, except during recording; the icon
    // and label switch to stop while it plays.
    m_ButPlayProc.setEnabled(m_State != STATE_RECORD &&
        (new File(m_Mode == MODE_SAMPLE ? FILE_PROCESSED_SAMPLE : FILE_PROCESSED_RECORD)).exists());

    tintButton(
        m_ButPlayProc,
        !m_ButPlayProc.isEnabled() ? R.color.disabled :
            m_State == STATE_PLAY_PROC ? R.color.highlight : R.color.button);

    m_ButPlayProc.setCompoundDrawablesWithIntrinsicBounds(
        m_State == STATE_PLAY_PROC ?
            R.drawable.baseline_stop_white_24 :
            R.drawable.baseline_play_arrow_white_24,
        0, 0, 0);

    m_ButPlayProc.setText(m_State == STATE_PLAY_PROC ?
            getString(R.string.stop_play_proc) :
            getString(R.string.play_proc));

    m_ButPlayProc.invalidate();
  }

  private void tintButton(Button button, int color){
    // On API 22 exactly, the AppCompat tint setter is used, so the view must be an AppCompatButton
    // there; other levels go through ViewCompat.
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
      ((AppCompatButton)button).setSupportBackgroundTintList(ContextCompat.getColorStateList(this, color));
    else
      ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, color));
  }

  private void tintImageButton(ImageButton button, int color){
    // Same branch as tintButton, requiring an AppCompatImageButton on API 22.
    if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
      ((AppCompatImageButton)button).setSupportBackgroundTintList(ContextCompat.getColorStateList(this, color));
    else
      ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(this, color));
  }

  private void blinkRec(){
    // Called after recording ended: clears both flags so the next recording starts a fresh cycle
    // with the icon off.
    if (m_State != STATE_RECORD) {
      m_BlinkOn = false;
      m_Blinking = false;
      return;
    }

    m_Blinking = true;
    // Alternates the stop icon and an empty icon, re-arming every 600 ms; a full on/off cycle
    // therefore takes 1.2 s.
    m_BlinkOn = !m_BlinkOn;
    m_ButRec.setImageResource(m_BlinkOn ? R.drawable.baseline_stop_white_24 : R.drawable.empty_24);
    m_ButRec.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Rechecks the state when the timer fires, so leaving STATE_RECORD ends the chain within
        // one tick and resets the flags.
        if (m_State == STATE_RECORD)
          blinkRec();
        else {
          m_BlinkOn = false;
          m_Blinking = false;
        }
      }
    }, 600);
  }

  public void goToAbout() {
    // Each of these public handlers opens one fixed page through goToUrl.
    goToUrl("https://www.vendor.example/mobileapp/");
  }

  public void goToSo() {
    goToUrl("https://www.vendor.example/melpesw/");
  }

  public void goToFB() {
    goToUrl("https://www.facebook.com/pages/Vendor/000000000000000");
  }

  public void goToTwitter() {
    goToUrl("https://twitter.com/vendor");
  }

  public void goToLinkedIn() {
    goToUrl("https://www.linkedin.com/company/vendor/");
  }

  public void goToRateUs() {
    goToUrl("https://play.google.com/store/apps/details?id=com.fenvatra.melpedemo");
  }

  private void goToUrl(String url) {
    Uri uriUrl = Uri.parse(url);
    // ACTION_VIEW lets the system pick a handler; with none installed, startActivity throws
    // ActivityNotFoundException.
    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    startActivity(launchBrowser);
  }

  private void callPhoneDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    // Not cancelable, so only the Call or Cancel buttons close the dialog.
    alertDialogBuilder.setMessage(getString(R.string.call) + " +15555550100")
        .setCancelable(false)
        .setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            callPhone();
          }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = alertDialogBuilder.create();

    // show it
    alertDialog.show();
  }

  private void callPhone() {
    // ACTION_CALL dials at once rather than opening the dialer, which relies on the CALL_PHONE
    // permission requested in onStart.
    Intent callIntent = new Intent(Intent.ACTION_CALL);
    callIntent.setData(Uri.parse("tel:+15555550100"));
    startActivity(callIntent);
  }

  private void sendEmail() {

    Intent it = new Intent(Intent.ACTION_SEND);
    it.putExtra(Intent.EXTRA_SUBJECT,"MELPe information is required");
    it.putExtra(Intent.EXTRA_TEXT,"I am interested in the following MELPe implementation & information:");
    it.setType("text/plain");
    String[] tos = {"MELPeInfo@vendor.example"};
    it.putExtra(Intent.EXTRA_EMAIL, tos);
    // This second setType replaces text/plain, so the intent carries message/rfc822 when the
    // chooser opens.
    it.setType("message/rfc822");
    startActivity(Intent.createChooser(it, "Choose Email Client"));
  }

  private void toaster(int strId) {
    // Short toast of a string resource, used by every async error path in this class.
    Toast.makeText(MELPeActivity.this, getString(strId), Toast.LENGTH_SHORT).show();
  }

}
