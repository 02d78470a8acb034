/*
 * Robolectric tests that drive MainActivity through launch, the spoken intro and countdown, the
 * shoe-tapping race, exit, the back-key dialog, volume keys and lifecycle calls. The setup hook
 * sends every new MediaPlayer into the field player and gives each asset source a key built from
 * its apk offset, so assertPlaying can match the current player to a named asset. Most tests press
 * start through startRace or startAndHearIntro, which poll the main looper with advanceUntil. They
 * then press shoes with press, which fails unless the shoe is clickable, and read runner positions
 * as minimum widths through widths.
 */
package com.beltetor.zombiesvswitches;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The four shoe buttons, left and right for each player; all must be unclickable before the
     * countdown ends and after a finish.
     */
    private static final int[] SHOES = {R.id.shoesImageLeftPlayer1, R.id.shoesImageRightPlayer1,
            R.id.shoesImageLeftPlayer2, R.id.shoesImageRightPlayer2};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Last MediaPlayer the activity created, set by the create listener; tests copy it to a local
     * before an action that may create a new one, so the old one can still be checked for END.
     */
    private MediaPlayer player;

    @Before
    public void launch() {
        // Robolectric's player plays only sources it has media info for; an asset is known by its
        // offset in the apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every source reports a 1000 ms duration and no preparation delay, so any asset can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        // setup takes the activity through create, start and resume until it is visible, so each
        // test begins on the main screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsMainScreenWithLoopingStartMusicAtHalfVolume() throws IOException {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Integer division: a maximum of 15 would give 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNotNull(activity.findViewById(R.id.start));
        // runner1 belongs to the race layout, so its absence shows the race screen is not shown
        // yet.
        assertNull(activity.findViewById(R.id.runner1));
        assertPlaying("start.mp3", true);
    }

    @Test
    public void startSpeaksTheIntroThenCountsDownAndOpensTheRace() throws Exception {
        // Kept before start is pressed, because the player field will hold the newer players
        // afterwards.
        MediaPlayer music = player;
        ShadowTextToSpeech speech = startAndHearIntro();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertNotNull(activity.findViewById(R.id.runner1));
        assertEquals(activity.getString(R.string._speak_text), speech.getSpokenTextList().get(0));
        for (int shoe : SHOES) {
            assertFalse(view(shoe).isClickable());
        }

        // The countdown writes into spaceAfterRunner1 first, its first value being message4
        // followed by ": 10".
        advanceUntil(() -> text(R.id.spaceAfterRunner1).length() > 0);
        assertEquals(activity.getString(R.string._race_message4) + ": 10", text(R.id.spaceAfterRunner1));
        // The shoes become clickable only when the countdown ends, and at that moment the
        // countdown text is replaced by message3.
        advanceUntil(() -> view(R.id.shoesImageLeftPlayer1).isClickable());
        assertEquals(activity.getString(R.string._race_message3), text(R.id.spaceAfterRunner1));
        for (int shoe : SHOES) {
            assertTrue(view(shoe).isClickable());
        }
        assertPlaying("running.mp3", true);
    }

    @Test
    public void player1StepsOnLeftThenRightShoeOnly() throws Exception {
        assertRunnerSteps(R.id.shoesImageLeftPlayer1, R.id.shoesImageRightPlayer1,
                R.id.spaceBeforeRunner1, R.id.spaceAfterRunner1, R.id.runner1,
                R.drawable.bat_1, R.drawable.bat_2, R.drawable.bat_3);
    }

    @Test
    public void player2StepsOnLeftThenRightShoeOnly() throws Exception {
        assertRunnerSteps(R.id.shoesImageLeftPlayer2, R.id.shoesImageRightPlayer2,
                R.id.spaceBeforeRunner2, R.id.spaceAfterRunner2, R.id.runner2,
                R.drawable.zombie_1, R.drawable.zombie_2, R.drawable.zombie_3);
    }

    @Test
    public void player1ReachingTheEndWinsTheRace() throws Exception {
        startRace();
        runToFinish(R.id.shoesImageLeftPlayer1, R.id.shoesImageRightPlayer1);
        // Winner and loser are read from the labels before each runner, and the first name passed
        // is the one expected to win.
        assertFinish(R.id.spaceBeforeRunner1, R.id.spaceBeforeRunner2, "winner_zombie.mp3");
    }

    @Test
    public void player2AheadWinsTheRace() throws Exception {
        startRace();
        // Player 1 is one step ahead when player 2 starts running, so player 1 is ahead when
        // player 2 begins and still loses because player 2 reaches the end first.
        press(R.id.shoesImageLeftPlayer1);
        runToFinish(R.id.shoesImageLeftPlayer2, R.id.shoesImageRightPlayer2);
        assertFinish(R.id.spaceBeforeRunner2, R.id.spaceBeforeRunner1, "winner_bat.mp3");
    }

    @Test
    public void exitReturnsToTheMainScreenAndTheNextRaceStartsFresh() throws Exception {
        startRace();
        // Positions right after the countdown, compared with the next race's positions to show
        // that nothing carries over.
        int[] atStart = widths(R.id.spaceBeforeRunner1, R.id.spaceAfterRunner1);
        press(R.id.shoesImageLeftPlayer1);
        view(R.id.exit).performClick();
        assertNotNull(activity.findViewById(R.id.start));
        assertPlaying("start.mp3", true);

        startRace();
        assertArrayEquals(atStart, widths(R.id.spaceBeforeRunner1, R.id.spaceAfterRunner1));
    }

    @Test
    public void exitDuringTheIntroEndsItsSpeechAndCountdown() throws Exception {
        ShadowTextToSpeech speech = startAndHearIntro();
        // Ten seconds into the intro and countdown of the first race.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        view(R.id.exit).performClick();
        view(R.id.start).performClick();
        // Seventeen more seconds: if the first countdown still ran, its shoes would be clickable
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        // The first race's countdown would have ended by now.
        assertFalse(view(R.id.shoesImageLeftPlayer1).isClickable());
        // Real time, because the speech runs on a thread of its own that the looper clock does not
        // drive.
        Thread.sleep(MainActivity.waitingDefaultTime1 + 1000);
        String intro = activity.getString(R.string._speak_text);
        // One intro per start, then only the second race's next line: the exit cut the first
        // race's speech after its intro.
        assertEquals(List.of(intro, intro, activity.getString(R.string._speak_runner1)),
                speech.getSpokenTextList());
    }

    @Test
    public void backKeyStopsMusicAndTheNeutralButtonOnlyDismissesTheDialog() {
        MediaPlayer music = player;
        // Normal screens use the normal dialog theme with a 14 sp message.
        AlertDialog dialog = pressBack(R.style.WelcomeDialogThemeNormalScreens, 14);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge")
    @SuppressWarnings("removal")
    public void backKeyOnAnXLargeScreenUsesItsStyleAndThePositiveButtonClosesTheApp() {
        // The xlarge qualifier selects the xlarge theme and a 22 sp message.
        AlertDialog dialog = pressBack(R.style.WelcomeDialogThemeXLargeScreens, 22);
        // The app ends with System.exit(0): refuse it, so that the test JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // If no exit is attempted, no exception is thrown; the test then relies only on the
        // isFinishing check.
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in every case, so later tests can exit and set managers as usual.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysRaiseAndLowerTheMusicStream() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Each press raises or lowers the stream by one step: +1, then two steps down, ends one
        // below the start.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pauseStopAndDestroyReleaseThePlayerAndStopSpeech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Each lifecycle call is checked on its own, after fresh music and speech are started, so
        // every call has a player to release and speech to stop.
        for (Runnable step : new Runnable[] {controller::pause, controller::stop, controller::destroy}) {
            activity.playSound("start.mp3", 1);
            MediaPlayer music = player;
            tts.speak("intro", TextToSpeech.QUEUE_FLUSH, null, null);
            step.run();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
            assertTrue(shadowOf(tts).isStopped());
        }
    }

    @Test
    public void aRaceStartedAfterTheAppWasInTheBackgroundSpeaksItsIntro() throws Exception {
        // A full trip through the background before the race is started.
        controller.pause().stop().restart().resume();
        startAndHearIntro();
    }

    /**
     * Steps must alternate, left shoe first; out-of-turn presses change neither position nor
     * frame, and each accepted step shows the next of the given frames.
     */
    private void assertRunnerSteps(int left, int right, int before, int after, int runner,
                                   int... frames) throws Exception {
        startRace();
        int[] widths = widths(before, after);
        assertEquals(frames[0], frame(runner));
        press(right); // right shoe first: out of turn
        assertArrayEquals(widths, widths(before, after));
        press(left);
        widths = assertStep(widths, before, after);
        assertEquals(frames[1], frame(runner));
        press(left); // left twice: out of turn
        assertArrayEquals(widths, widths(before, after));
        press(right);
        assertStep(widths, before, after);
        assertEquals(frames[2], frame(runner));
    }

    /**
     * A step widens the space before the runner and narrows the space after it; the new widths are
     * returned for the next comparison.
     */
    private int[] assertStep(int[] was, int before, int after) {
        int[] now = widths(before, after);
        assertTrue(now[0] > was[0]);
        assertTrue(now[1] < was[1]);
        return now;
    }

    private void runToFinish(int left, int right) {
        // Presses alternate left, right, left from the first press, until the left shoe is no
        // longer clickable, which happens when the race ends; the 1000-press cap fails the test
        // instead of looping forever.
        for (int presses = 0; view(left).isClickable(); presses++) {
            assertTrue(presses < 1000);
            press(presses % 2 == 0 ? left : right);
        }
    }

    /**
     * Checks the labels, their green and red colours, zero space after both runners and a
     * non-looping winner sound. It then shows that shoe clicks after the finish neither start a
     * new sound nor move a runner.
     */
    private void assertFinish(int winner, int loser, String sound) throws IOException {
        assertEquals(activity.getString(R.string._winner), text(winner));
        assertEquals(Color.rgb(0, 129, 0), ((TextView) view(winner)).getCurrentTextColor());
        assertEquals(activity.getString(R.string._loser), text(loser));
        assertEquals(Color.rgb(192, 0, 0), ((TextView) view(loser)).getCurrentTextColor());
        assertEquals(0, widths(R.id.spaceAfterRunner1)[0]);
        assertEquals(0, widths(R.id.spaceAfterRunner2)[0]);
        assertPlaying(sound, false);

        MediaPlayer winnerSound = player;
        int[] end = widths(R.id.spaceBeforeRunner1, R.id.spaceBeforeRunner2);
        for (int shoe : SHOES) {
            assertFalse(view(shoe).isClickable());
            view(shoe).performClick();
        }
        assertSame(winnerSound, player);
        assertArrayEquals(end, widths(R.id.spaceBeforeRunner1, R.id.spaceBeforeRunner2));
    }

    /**
     * Presses back and checks the dialog's theme, title, message, buttons and backgrounds, then
     * returns the still-open dialog so the caller can press a button.
     */
    private AlertDialog pressBack(int style, float messageSp) {
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(style, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertEquals(activity.getString(R.string._goOut1), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string._goOut2), shadowOf(dialog).getMessage().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        // applyDimension turns the sp size into pixels with the screen's density, matching
        // getTextSize, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, messageSp,
                activity.getResources().getDisplayMetrics()), message.getTextSize(), 0.01f);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string._goOut4), positive.getText().toString());
        assertEquals(R.drawable.button_red, shadowOf(positive.getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string._goOut3), neutral.getText().toString());
        assertEquals(R.drawable.button_green, shadowOf(neutral.getBackground()).getCreatedFromResId());
        return dialog;
    }

    /** Presses start and waits until the intro's first line is spoken. */
    private ShadowTextToSpeech startAndHearIntro() throws InterruptedException {
        view(R.id.start).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        advanceUntil(() -> !speech.getSpokenTextList().isEmpty());
        return speech;
    }

    private void startRace() throws InterruptedException {
        view(R.id.start).performClick();
        advanceUntil(() -> view(R.id.shoesImageLeftPlayer1).isClickable());
    }

    /**
     * The intro and the countdown start on threads of their own: wait for them on the clock, for
     * at most 30 s, a little longer than the countdown (a looping sound slows the clock down).
     */
    private void advanceUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time so the other threads can post their work, then
        // moves the clock 500 ms; 60 rounds make the 30 s.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    private void assertPlaying(String asset, boolean looping) throws IOException {
        // The asset's start offset gives the same "asset@" key the data source transform builds.
        AssetFileDescriptor file = activity.getAssets().openFd(asset);
        assertEquals(DataSource.toDataSource("asset@" + file.getStartOffset()),
                shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(looping, player.isLooping());
    }

    /** A finger presses a shoe only while it can be clicked. */
    private void press(int shoe) {
        assertTrue(view(shoe).isClickable());
        view(shoe).performClick();
    }

    /** Presses and lets go of a key, as a user does. */
    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int frame(int runner) {
        // Resource id the runner's background drawable was created from, which tells the shown
        // frame.
        return shadowOf(view(runner).getBackground()).getCreatedFromResId();
    }

    private int[] widths(int... ids) {
        int[] widths = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The minimum width of each view, in the order of the ids given, used as the runner's
            // position.
            widths[i] = ((TextView) view(ids[i])).getMinWidth();
        }
        return widths;
    }
}
