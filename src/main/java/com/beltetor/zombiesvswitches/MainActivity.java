/*
 * Runs a two-player tap race in one landscape activity: a main screen with looping start music,
 * then a game screen where each player taps a left and a right shoe image in turn to move a runner
 * along a lane. Every accepted tap bumps a step count in runDistance1 or runDistance2 and calls
 * showGameScreen. That method re-inflates the game layout and recomputes every width from the
 * screen width, so the race state lives in these fields, not in the views. The start button sets
 * startNewRace and playTextToSpeech, so the next redraw resets state, starts a spoken introduction
 * and runs a countdown that unlocks the shoes when it ends. Sound goes through one MediaPlayer at
 * a time; releaseSound frees it before each new clip and on pause, stop, back and destroy.
 */
package com.beltetor.zombiesvswitches;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltetor.zombiesvswitches.model.RunnersImages;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    /**
     * Both are set to this in onCreate; popupMessage uses them for the dialog builder, the
     * finishing check and the button drawables.
     */
    public Context mContext;
    public Activity mActivity;
    public LinearLayout mainTrack1=null, track1=null;
    public TextView spaceBeforeRunner1=null;
    public ImageView runner1 = null;
    public TextView spaceAfterRunner1=null;
    public LinearLayout mainTrack2=null, track2=null;
    public TextView spaceBeforeRunner2=null;
    public ImageView runner2 = null;
    public TextView spaceAfterRunner2=null;
    public LinearLayout runnerShoesLL=null;
    public ImageView shoesImageLeftPlayer1=null, shoesImageRightPlayer1=null;
    public TextView shoesSpace=null;

    public ImageView shoesImageLeftPlayer2=null, shoesImageRightPlayer2=null;

    /**
     * Pixel values per lane: runDistanceTrack is steps times clickDistanceWorth, and the before
     * and after spaces are the widths given to the text views on either side of the runner image,
     * which is what places the runner.
     */
    public Integer runDistanceTrack1, runDistanceTrack2;
    public Integer runSpaceBeforeRunner1, runSpaceAfterRunner1,
                   runSpaceBeforeRunner2, runSpaceAfterRunner2;
    /**
     * runningPlayer1 and runningPlayer2 hold the last accepted shoe: 0 none, 1 left, 2 right. Only
     * fields with an initialiser start non-null; the others stay null until resetparametrs runs,
     * so the first showGameScreen call needs startNewRace set.
     */
    public Integer runningPlayer1, runningPlayer2=0,
            runningImageTrack1, runningImageTrack2,
            runnerMaxImageTrack1, runnerMaxImageTrack2=0;
    /**
     * Pixel sizes derived from the screen width, recomputed on every redraw.
     */
    public Long beforeSpaceRunner, afterSpaceRunner, trackSpace,
                marginMainTrackTop1, marginMainTrackTop2,
                marginMainTrackBottom2, marginShoesSpace;
    /**
     * raceStart is true from the start button until the countdown finishes; raceFinish makes every
     * shoe handler ignore presses.
     */
    public boolean raceStart=false, playTextToSpeech=false, startNewRace, raceFinish;
    /**
     * Count of accepted taps per player; one left or one right press is one step.
     */
    public Double runDistance1, runDistance2=0.0;
    public Integer clickDistanceWorth, trackTotalDistance, runnerMaxTrack1, runnerMaxTrack2=0, trackSize,
            raceWinner=0;
    /**
     * 1 small, 2 normal (also used for an unknown size class), 3 large, 4 xlarge; popupMessage
     * picks the dialog theme and text size from it.
     */
    private Integer ScreenSize =0;
    /**
     * Static, and rebuilt on every popupMessage call.
     */
    public static AlertDialog.Builder PopMessage;
    private MediaPlayer musicFile;
    private CountDownTimer countDown;
    /**
     * The intro speech thread, kept so the exit button can interrupt its pauses.
     */
    private Thread introSpeech;
    private TextToSpeech mTextToSpeech;
    private AudioManager audio;
    public static final float SpeechPitch = 1.1f;
    public static final float SpeechRate = 0.7f;
    /**
     * The three pauses add up to 16000 ms, the same span the countdown adds before its visible
     * 10000 ms, so the numbers appear when the intro thread stops the speech.
     */
    public static final int waitingDefaultTime1 = 3500;
    public static final int waitingDefaultTime2 = 5000;
    public static final int waitingDefaultTime3 = 7500;
    public static final int CountDownBeforeStarting = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This sets the screen to landscape mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mContext = this;
        mActivity = this;

        // Language, pitch and rate are applied only when initialisation did not report ERROR.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    mTextToSpeech.setLanguage(Locale.US); //Sets the US locale
                    mTextToSpeech.setPitch(SpeechPitch); //Sets the pitch level of the speech
                    mTextToSpeech.setSpeechRate(SpeechRate); //Sets the speed level of the speech
                }
            }
        });

        // get screen sizes
        ScreenSize =0;
        // Masking the layout bits gives the size class; a large-class screen, for example, gives
        // 3, which popupMessage maps to the large dialog theme and 18 sp text.
        switch (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
        {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ScreenSize =1;
                Log.d(TAG, "Check Screen Size - Small screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ScreenSize =2;
                Log.d(TAG, "Check Screen Size - Normal screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ScreenSize =3;
                Log.d(TAG, "Check Screen Size - Large screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ScreenSize =4;
                Log.d(TAG, "Check Screen Size - XLarge screen");
                break;
            default:
                ScreenSize =2;
                Log.d(TAG, "Check Screen Size - Screen size is neither large, normal or small");
                break;
        }

        // set media volume to half of the maximum
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 15, for example, gives 0.5 * 15 = 7.5, cast to 7; flag 0 changes the volume
        // without showing the system volume panel.
        int volume = (int) (0.5f *audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        // activate main screen
        fullScreenCall();
        // The game screen only appears later, from the start button.
        showMainScreen();
    }

    /**
     * Shows the start layout and loops start.mp3. The releaseSound call also stops any speech
     * still playing, which is what silences the race intro when exit is pressed.
     */
    private void showMainScreen(){
        // show main screen
        fullScreenCall();
        setContentView(R.layout.main);
        Log.d(TAG, "showMainScreen: open");

        // create sound
        releaseSound();
        playSound("start.mp3", 1);
    }

    /**
     * Draws the whole game from fields. It runs once per start and once per accepted tap, and each
     * call finds every view again, resets for a new race, recomputes sizes, places both runners,
     * checks for a finish and, at race start, launches the speech and countdown. Values set on
     * views from an earlier call are not carried over.
     */
    private void showGameScreen(){

        // get screen sizes
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // heightPixels is read, but only the width drives the sizes below.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // activate game screen
        fullScreenCall();
        setContentView(R.layout.game);
        Log.d(TAG, "showGameScreen: open");

        // to change properties or background of the elements from code
        mainTrack1=findViewById(R.id.mainTrack1);
        track1=findViewById(R.id.track1);
        spaceBeforeRunner1=findViewById(R.id.spaceBeforeRunner1);
        runner1=findViewById(R.id.runner1);
        spaceAfterRunner1=findViewById(R.id.spaceAfterRunner1);
        mainTrack2=findViewById(R.id.mainTrack2);
        track2=findViewById(R.id.track2);
        spaceBeforeRunner2=findViewById(R.id.spaceBeforeRunner2);
        runner2=findViewById(R.id.runner2);
        spaceAfterRunner2=findViewById(R.id.spaceAfterRunner2);
        runnerShoesLL=findViewById(R.id.runnerShoesLL);
        shoesImageLeftPlayer1=findViewById(R.id.shoesImageLeftPlayer1);
        runnerShoesLL=findViewById(R.id.runnerShoesLL);
        shoesImageRightPlayer1=findViewById(R.id.shoesImageRightPlayer1);
        shoesSpace=findViewById(R.id.shoesSpace);
        shoesImageLeftPlayer2=findViewById(R.id.shoesImageLeftPlayer2);
        shoesImageRightPlayer2=findViewById(R.id.shoesImageRightPlayer2);

        // This must come before the size block, since resetparametrs zeroes those sizes and
        // trackSize.
        if(startNewRace){
            // new game - reset all parameters
            resetparametrs();
        }

        // define screen sizes
        double tempsetsize = width / 100;
        beforeSpaceRunner = Math.round(0.15* tempsetsize);
        afterSpaceRunner = Math.round(1.5* tempsetsize);
        marginShoesSpace = Math.round(7* tempsetsize);
        trackSpace = Math.round(90* tempsetsize);
        marginMainTrackTop1 = Math.round(15.25* tempsetsize);
        marginMainTrackTop2 = Math.round(1* tempsetsize);
        marginMainTrackBottom2 = Math.round(5* tempsetsize);
        // The lane is 100 steps long; clickDistanceWorth below is the number of pixels per step.
        trackSize=100;

        // set screen properties
        shoesSpace.setWidth(marginShoesSpace.intValue());
        // create text to speech
        if(playTextToSpeech){
            // Speaks the three intro lines, each with QUEUE_FLUSH so it replaces anything still
            // queued. wait on the thread's own monitor acts as a timed pause that
            // introSpeech.interrupt() cuts short, ending the thread through the catch. If the
            // engine is already speaking, the whole intro is skipped.
            Thread t = new Thread() {
                @Override
                public void run() {
                    if (!mTextToSpeech.isSpeaking()) {
                        mTextToSpeech.speak(getResources().getString(R.string._speak_text), TextToSpeech.QUEUE_FLUSH, null);
                        try {
                            synchronized (this) {
                                wait(waitingDefaultTime1);
                                mTextToSpeech.speak(getResources().getString(R.string._speak_runner1), TextToSpeech.QUEUE_FLUSH, null);
                                try {
                                    synchronized (this) {
                                        wait(waitingDefaultTime2);
                                        mTextToSpeech.speak(getResources().getString(R.string._speak_runner2), TextToSpeech.QUEUE_FLUSH, null);
                                        wait(waitingDefaultTime3);
                                        mTextToSpeech.stop();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            t.start();
            introSpeech = t;
            // Clearing playTextToSpeech keeps later redraws from taps from restarting the intro;
            // raceStart makes this same call start the countdown at its end.
            playTextToSpeech=false;
            raceStart=true;

            // unclick shoes
            shoesImageLeftPlayer1.setClickable(false);
            shoesImageRightPlayer1.setClickable(false);
            shoesImageLeftPlayer2.setClickable(false);
            shoesImageRightPlayer2.setClickable(false);
        }

        // set player 1 track
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, marginMainTrackTop1.intValue(), 0, 0); //substitute parameters for left, top, right, bottom
        mainTrack1.setLayoutParams(params); //causes layout update
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(afterSpaceRunner.intValue(), 0, 0, 0); //substitute parameters for left, top, right, bottom
        spaceAfterRunner1.setLayoutParams(params1); //causes layout update
        runnerMaxImageTrack1 = RunnersImages.getRunnerMaxImages(1);
        trackTotalDistance = trackSpace.intValue();
        // For example, trackSpace 1710 gives clickDistanceWorth 17 and runnerMaxTrack1 1700,
        // dropping the 10-pixel remainder.
        clickDistanceWorth = trackTotalDistance / trackSize;
        runnerMaxTrack1 = clickDistanceWorth * trackSize;
        // After n steps the runner sits (n + 1) * c pixels in, and the after space is 100 * c
        // minus that: n = 10 and c = 17 give 170, 187 and 1513. With no steps the runner starts at
        // beforeSpaceRunner and the after space is the whole 100 * c.
        if(runDistance1>0) {
            runDistanceTrack1 = (int) (runDistance1 * clickDistanceWorth);
            runSpaceBeforeRunner1 = runDistanceTrack1+clickDistanceWorth;
            runSpaceAfterRunner1 = runnerMaxTrack1-runSpaceBeforeRunner1;
        }
        else {
            runSpaceBeforeRunner1 = beforeSpaceRunner.intValue();
            runSpaceAfterRunner1 = runnerMaxTrack1;
        }
        Log.d(TAG, "showGameScreen - trackTotalDistance: "+
                    String.valueOf(trackTotalDistance)+", clickDistanceWorth: "+
                    String.valueOf(clickDistanceWorth)+", runnerMaxTrack1: "+
                    String.valueOf(runnerMaxTrack1)+", runDistanceTrack1: "+
                    String.valueOf(runDistanceTrack1)+", runSpaceBeforeRunner1: "+
                    String.valueOf(runSpaceBeforeRunner1)+", runSpaceAfterRunner1: "+
                    String.valueOf(runSpaceAfterRunner1));

        // set player 2 track
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, marginMainTrackTop2.intValue(), 0, marginMainTrackBottom2.intValue()); //substitute parameters for left, top, right, bottom
        mainTrack2.setLayoutParams(params2); //causes layout update
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(afterSpaceRunner.intValue(), 0, 0, 0); //substitute parameters for left, top, right, bottom
        spaceAfterRunner2.setLayoutParams(params3); //causes layout update
        runnerMaxImageTrack2 = RunnersImages.getRunnerMaxImages(2);
        // Lane 2 uses the same clickDistanceWorth, so both lanes have the same length and step
        // size.
        runnerMaxTrack2 = clickDistanceWorth * trackSize;
        if(runDistance2>0) {
            runDistanceTrack2 = (int) (runDistance2 * clickDistanceWorth);
            runSpaceBeforeRunner2 = runDistanceTrack2+clickDistanceWorth;
            runSpaceAfterRunner2 = runnerMaxTrack2-runSpaceBeforeRunner2;
        }
        else {
            runSpaceBeforeRunner2 = beforeSpaceRunner.intValue();
            runSpaceAfterRunner2 = runnerMaxTrack2;
        }
        Log.d(TAG, "showGameScreen - trackTotalDistance: "+
                String.valueOf(trackTotalDistance)+", clickDistanceWorth: "+
                String.valueOf(clickDistanceWorth)+", runnerMaxTrack2: "+
                String.valueOf(runnerMaxTrack2)+", runDistanceTrack2: "+
                String.valueOf(runDistanceTrack2)+", runSpaceBeforeRunner2: "+
                String.valueOf(runSpaceBeforeRunner2)+", runSpaceAfterRunner2: "+
                String.valueOf(runSpaceAfterRunner2));

        // activate finish
        if((runDistanceTrack1 >= trackTotalDistance) || (runSpaceAfterRunner1 <= 0) ||
           (runDistanceTrack2 >= trackTotalDistance) || (runSpaceAfterRunner2 <= 0)){
            // move both runners to the end of the track
            runSpaceBeforeRunner1=runnerMaxTrack1;
            runSpaceAfterRunner1=0;
            runSpaceBeforeRunner2=runnerMaxTrack2;
            runSpaceAfterRunner2=0;
            raceFinish=true;

            // unclick shoes
            shoesImageLeftPlayer1.setClickable(false);
            shoesImageRightPlayer1.setClickable(false);
            shoesImageLeftPlayer2.setClickable(false);
            shoesImageRightPlayer2.setClickable(false);

            int checkWhoWon;
            // definition of winner
            if(runDistanceTrack1 > runDistanceTrack2) {
                // winnersound
                releaseSound();
                playSound("winner_zombie.mp3", 0);
                checkWhoWon = 1;
            }
            else {
                // winnersound
                releaseSound();
                playSound("winner_bat.mp3", 0);
                checkWhoWon = 2;
            }
            Log.d(TAG, "showGameScreen - checkWhoWon: "+checkWhoWon+", runDistanceTrack1: "+runDistanceTrack1+", runDistanceTrack2: "+runDistanceTrack2);

            // set finish massage
            spaceBeforeRunner1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            spaceBeforeRunner1.setGravity(Gravity.CENTER);
            spaceBeforeRunner1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            spaceBeforeRunner2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            spaceBeforeRunner2.setGravity(Gravity.CENTER);
            spaceBeforeRunner2.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            if(checkWhoWon==1) {
                spaceBeforeRunner1.setText(getResources().getString(R.string._winner));
                spaceBeforeRunner1.setTextColor(Color.rgb(0,129,0));
                spaceBeforeRunner2.setText(getResources().getString(R.string._loser));
                spaceBeforeRunner2.setTextColor(Color.rgb(192,0,0));
            }
            else{
                spaceBeforeRunner1.setText(getResources().getString(R.string._loser));
                spaceBeforeRunner1.setTextColor(Color.rgb(192,0,0));
                spaceBeforeRunner2.setText(getResources().getString(R.string._winner));
                spaceBeforeRunner2.setTextColor(Color.rgb(0,129,0));
            }
        }

        // set distances in the tracks
        spaceBeforeRunner1.setWidth(runSpaceBeforeRunner1);
        spaceAfterRunner1.setWidth(runSpaceAfterRunner1);
        spaceBeforeRunner2.setWidth(runSpaceBeforeRunner2);
        spaceAfterRunner2.setWidth(runSpaceAfterRunner2);

          // set player 1 position on the track
        Log.d(TAG, "showGameScreen runner1 - runningImageTrack1: "+runningImageTrack1);
        // Frames are shown first and only then wrapped to 0 after the maximum is shown;
        // runningmechamismplayer1 then steps from 0 to 1. With a positive maximum, frames 1 to the
        // maximum loop while running, and frame 0 appears only before the first step.
        runner1.setBackground(RunnersImages.getRunnerImage(mContext, 1, runningImageTrack1));
        if(runningImageTrack1 >= runnerMaxImageTrack1){
            runningImageTrack1=0;
        }

        // set player 2 position on the track
        Log.d(TAG, "showGameScreen runner2 - runningImageTrack2: "+runningImageTrack2);
        runner2.setBackground(RunnersImages.getRunnerImage(mContext, 2, runningImageTrack2));
        if(runningImageTrack2 >= runnerMaxImageTrack2){
            runningImageTrack2=0;
        }

        // activate count down
        if (raceStart) {
            // The timer is created on the UI thread through runOnUiThread, so its ticks and
            // onFinish run there and can change views.
            Thread count = new Thread() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 26000 ms in 1-second ticks. Ticks in the first 16000 ms show nothing
                            // while the intro speaks, then the last 10 seconds show the countdown
                            // labels; the countDown field keeps the timer so exit can cancel it.
                            countDown = new CountDownTimer(CountDownBeforeStarting + 16000, 1000) {
                                @SuppressLint("SetTextI18n")
                                public void onTick(long millisUntilFinished) {
                                    if (millisUntilFinished<= CountDownBeforeStarting) {
                                        spaceAfterRunner1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                                        spaceAfterRunner1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                                        spaceAfterRunner1.setTextColor(Color.rgb(255, 255, 255));
                                        spaceAfterRunner1.setText(setRaceTrackTextStart(millisUntilFinished));
                                        spaceAfterRunner1.setGravity(Gravity.CENTER);
                                        spaceAfterRunner2.setText("");
                                        spaceAfterRunner2.setGravity(Gravity.CENTER);
                                    }
                                }

                                // Unlocks the shoes, switches the loop to running.mp3 and shows
                                // the final label, using the views held in the fields when it
                                // fires.
                                public void onFinish() {
                                    raceStart = false;
                                    // activate shoes
                                    shoesImageLeftPlayer1.setClickable(true);
                                    shoesImageRightPlayer1.setClickable(true);
                                    shoesImageLeftPlayer2.setClickable(true);
                                    shoesImageRightPlayer2.setClickable(true);
                                    releaseSound();
                                    playSound("running.mp3", 1);
                                    spaceAfterRunner1.setText(setRaceTrackTextStart(0));
                                    spaceAfterRunner2.setText("");
                                }
                            }.start();
                        }
                    });
                }
            };
            count.start();
        }
    }

    /**
     * Picks the countdown label from the milliseconds left and appends whole seconds by integer
     * division: 9800 gives message 4 with 9, 4200 message 1 with 4, 2600 message 2 with 2, and 0
     * from onFinish message 3 with no number. The tests run in order, so 501 to 700 falls into
     * message 2, leaving message 3 for 500 and below and message 4 for 5000 and above.
     */
    public String setRaceTrackTextStart(long millisUntilFinished){
        String text;
        if(millisUntilFinished>=(CountDownBeforeStarting-7000) &&
                millisUntilFinished<(CountDownBeforeStarting-5000)){
            text = getResources().getString(R.string._race_message1)+": "+(millisUntilFinished/1000);
        }
        else if(millisUntilFinished>500 &&
                millisUntilFinished<(CountDownBeforeStarting-7000)){
            text = getResources().getString(R.string._race_message2)+": "+(millisUntilFinished/1000);
        }
        else if(millisUntilFinished<=700) {
            text = getResources().getString(R.string._race_message3);
        }
        else{
            text = getResources().getString(R.string._race_message4)+": "+(millisUntilFinished/1000);
        }
        return text;
    }

    /**
     * Puts a new race back to zero steps, frame 0 and no shoe pressed, and clears the finish flag.
     * It also zeroes every size field and both image maximums, which showGameScreen fills again
     * right after calling it.
     */
    private void resetparametrs(){
        runningPlayer1=0;
        runningPlayer2=0;

        // set running image in the beginning of the track
        runningImageTrack1=0;
        runningImageTrack2=0;
        runnerMaxImageTrack1=0;
        runnerMaxImageTrack2=0;
        startNewRace=false;
        raceFinish=false;

        //set distance to the beginning of the track
        runDistanceTrack1 =0;
        runDistanceTrack2 =0;
        runSpaceBeforeRunner1=0;
        runSpaceBeforeRunner2=0;
        runSpaceAfterRunner1=0;
        runSpaceAfterRunner2=0;
        runnerMaxTrack1=0;
        runnerMaxTrack2=0;
        runDistance1 =0.0;
        runDistance2 =0.0;
        clickDistanceWorth=0;
        trackTotalDistance=0;
        trackSize=0;
        raceWinner=0;

        beforeSpaceRunner=0L;
        afterSpaceRunner=0L;
        trackSpace=0L;
        marginMainTrackTop1=0L;
        marginMainTrackTop2=0L;
        marginMainTrackBottom2=0L;
        marginShoesSpace=0L;
    }

    /**
     * One step for player 1: counts the tap, advances the frame up to runnerMaxImageTrack1, then
     * redraws; the wrap back to 0 happens in showGameScreen after that frame is shown.
     */
    private void runningmechamismplayer1(){
        runDistance1++;

        // run forward
        if(runnerMaxImageTrack1 > runningImageTrack1){
            runningImageTrack1++;
        }
        else{
            runningImageTrack1=runnerMaxImageTrack1;
        }

        // finish to calculate each step
        showGameScreen();
    }

    /**
     * One step for player 2, with the same frame rule as player 1.
     */
    private void runningmechamismplayer2(){

        runDistance2++;

        // run forward
        if(runnerMaxImageTrack2 > runningImageTrack2){
            runningImageTrack2++;
        }
        else{
            runningImageTrack2=runnerMaxImageTrack2;
        }

        // finish to calculate each step
        showGameScreen();
    }

    /**
     * Dispatches on the view id for start, exit and player 1's shoes. Left is accepted after no
     * press or after right, and right only after left, so pressing the same shoe again does
     * nothing.
     */
    public void clickButton(View v){
        switch(v.getId()){
            case R.id.start:
                // Both flags are consumed by the next showGameScreen: one resets state, the other
                // starts the intro and the countdown.
                startNewRace = true;
                playTextToSpeech = true;
                releaseSound();
                showGameScreen();
                break;
            case R.id.exit:
                // A race left before it opens must not go on speaking or counting down.
                if(countDown != null){
                    countDown.cancel();
                }
                if(introSpeech != null){
                    introSpeech.interrupt();
                }
                // showMainScreen's releaseSound also stops speech already handed to the engine,
                // which interrupting the thread does not do.
                showMainScreen();
                break;
            case R.id.shoesImageLeftPlayer1:
                // left shoes pressed
                if((runningPlayer1==0 || runningPlayer1==2) && !raceFinish) {
                    runningPlayer1 = 1;
                    // run player 1
                    runningmechamismplayer1();
                }
                break;
            case R.id.shoesImageRightPlayer1:
                // right shoes pressed
                if(runningPlayer1==1 && !raceFinish) {
                    runningPlayer1 = 2;
                    // run player 1
                    runningmechamismplayer1();
                }
                break;
        }

    }

    /**
     * Player 2's shoes, with the same left-then-right rule and the same stop once the race is
     * finished.
     */
    public void clickButton2(View v){
        switch(v.getId()){
            case R.id.shoesImageLeftPlayer2:
                if((runningPlayer2==0 || runningPlayer2==2) && !raceFinish) {
                    // left shoes pressed
                    runningPlayer2 = 1;
                    // run player 2
                    runningmechamismplayer2();
                }
                break;
            case R.id.shoesImageRightPlayer2:
                if(runningPlayer2==1 && !raceFinish) {
                    // right shoes pressed
                    runningPlayer2 = 2;
                    // run player 2
                    runningmechamismplayer2();
                }
                break;
        }

    }
    /**
     * Plays an asset by name; Option 1 loops and any other value plays once. A null or "-1" name
     * is only logged, an asset that cannot be opened is skipped, and playback is tried only when
     * the descriptor reports a positive length and start offset.
     */
    public void playSound(String backgroundVoice, int Option){
        if ((backgroundVoice == null) || (backgroundVoice.equals("-1"))) {
            Log.d(TAG, "playSound: file is null or -1");
        }else {
            AssetFileDescriptor afd = null;
            try {
                afd = getAssets().openFd(backgroundVoice);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (afd != null) {
                if (!(afd.getLength() <= 0) && !(afd.getStartOffset() <= 0)) {
                    // Releasing first means musicFile never holds more than one player.
                    releaseSound();
                    musicFile = new MediaPlayer();
                    // The offset and length locate the asset's bytes inside the file behind the
                    // descriptor, and are passed to setDataSource.
                    long start = afd.getStartOffset();
                    long end = afd.getLength();
                    try {
                        String tempfil = afd.getFileDescriptor().toString();
                        if (tempfil != null) {
                            // API 26 and later get audio attributes; older versions use the music
                            // stream type.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                AudioAttributes attr = new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .build();
                                musicFile.setAudioAttributes(attr);
                            }
                            else{
                                musicFile.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            if (musicFile != null) {
                            musicFile.reset();
                            }
                            musicFile.setDataSource(afd.getFileDescriptor(), start, end);
                            afd.close();
                            try {
                                if (musicFile != null) {
                                    musicFile.prepare();
                                    if (Option == 1) {
                                        musicFile.setLooping(true);
                                    } else {
                                        musicFile.setLooping(false);
                                    }
                                    // Starts only when prepare reports a positive duration.
                                    if (musicFile.getDuration() > 0) {
                                        musicFile.start();
                                        musicFile.setVolume(3.0f, 3.0f);
                                    }
                                }else {
                                    Log.d(TAG, "playSound: musicFile is null");
                                }
                            } catch (IllegalStateException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Frees the current player and nulls the field, so a second call does nothing to it, and cuts
     * off speech in progress while keeping the engine usable.
     */
    public void releaseSound() {
        if(musicFile != null) {
            musicFile.release();
            musicFile = null;
        }
        if(mTextToSpeech != null) {
            if (mTextToSpeech.isSpeaking()) {
                mTextToSpeech.stop();
            }
        }
    }

    /**
     * API 19 and later get immersive sticky mode with the navigation bar hidden until a swipe; API
     * 17 and 18 set a visibility value on the decor view; below 17 nothing changes. It runs before
     * each setContentView.
     */
    public void fullScreenCall() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                v.setSystemUiVisibility(View.GONE);
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }



    // back key shows the exit dialog, volume keys change the media volume
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: it stops the sound and asks through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseSound();
            popupMessage(ScreenSize);
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        else
            return super.onKeyDown(keyCode, event);
        // A volume key is handled here alone, so the window does not change the volume again.
        return true;
    }

    /**
     * Builds and shows the exit dialog for the screen class: 4, 3 and 2 each get their own theme
     * and 22, 18 or 14 sp text, and any other value, including 1, gets the small theme and 12 sp.
     * The positive button exits; the neutral one only closes the dialog, and sound stopped by the
     * back key is not started again.
     */
    public void popupMessage(int screenSize){
        if(screenSize==4){
            PopMessage = new AlertDialog.Builder(mActivity, R.style.WelcomeDialogThemeXLargeScreens);
        }
        else if(screenSize==3){
            PopMessage = new AlertDialog.Builder(mActivity, R.style.WelcomeDialogThemeLargeScreens);
        }
        else if(screenSize==2){
            PopMessage = new AlertDialog.Builder(mActivity, R.style.WelcomeDialogThemeNormalScreens);
        }
        else{
            PopMessage = new AlertDialog.Builder(mActivity, R.style.WelcomeDialogThemeSmallScreens);
        }
        PopMessage.setTitle(getResources().getString(R.string._goOut1));
        PopMessage.setMessage(getResources().getString(R.string._goOut2));
        PopMessage.setPositiveButton(getResources().getString(R.string._goOut4), CloseWelcomePage);
        PopMessage.setNeutralButton(getResources().getString(R.string._goOut3), CloseWelcomePage);
        // Nothing is shown while the activity is finishing.
        if (!((Activity)mContext).isFinishing()){
            AlertDialog popDialog = PopMessage.show();
            popDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The text and button styling is applied only when the message view is found.
            TextView textViewDialogMessage = popDialog.findViewById(android.R.id.message);
            if(textViewDialogMessage != null) {
                textViewDialogMessage.setTextColor(Color.WHITE); // Will change the text to White
                if(screenSize==4){
                    textViewDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                }
                else if(screenSize==3){
                    textViewDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                }
                else if(screenSize==2){
                    textViewDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                }
                else{
                    textViewDialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                }
                // Make the textview scrollable
                textViewDialogMessage.setScroller(new Scroller(mContext));
                textViewDialogMessage.setVerticalScrollBarEnabled(true);
                textViewDialogMessage.setMovementMethod(new ScrollingMovementMethod());
                // Changing Button properties
                Button Button1=popDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button Button2=popDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (Button1 != null){
                    Button1.setTextColor(Color.WHITE);
                    Button1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_red));
                }
                if (Button2 != null){
                    Button2.setTextColor(Color.WHITE);
                    Button2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_green));
                    Button2.setPadding(7,7,7,7);
                }
            }
        }
    }

    /**
     * Only BUTTON_POSITIVE acts: it finishes the activity and ends the process. The neutral button
     * falls through, and the dialog closes on its own as for any AlertDialog button.
     */
    private final DialogInterface.OnClickListener CloseWelcomePage = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // "OK" click, close my app
                    MainActivity.this.finish();
                    System.exit(0);
                    break;
            }
        }
    };

    // stop sounds on stop
    @Override
    protected void onStop() {
        super.onStop();
        releaseSound();
        // Speech is only stopped here: the engine is shut down in onDestroy, so a race started
        // after the app comes back still speaks its introduction.
        if(mTextToSpeech != null){
            mTextToSpeech.stop();
        }
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // After shutdown the engine is not created again, since only onCreate builds it.
        super.onDestroy();
        releaseSound();
        if(mTextToSpeech != null){
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        // Pausing silences both speech and music; onResume starts nothing again, so returning to
        // the app stays quiet until the next playSound.
        super.onPause();
        Log.d(TAG, "onPause: ");
        if(mTextToSpeech != null){
            mTextToSpeech.stop();
        }
        releaseSound();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

}
