/*
 * Robolectric tests that start MainActivity, find the hosted Fragment_one and drive it only
 * through its views: each test clicks or sets a control, runs the main looper, then checks what
 * the Android shadows recorded, such as played SoundPool resources, vibration, stream volume,
 * drawables, toasts, dialogs and log lines. setUp builds a fresh activity for every test and
 * reaches the fragment's private SoundPool by reflection. The timer tests advance the virtual
 * clock with idleFor to step the countdown one second at a time.
 */
package com.selmedex.hahabutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selmedex.hahabutton.fragment.Fragment_one;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Fragment_oneTest {
    /**
     * Ordered so that the number in a shown name maps to index number minus one: "Ha Ha 3" is
     * SOUNDS[2], R.raw.ha3.
     */
    private static final int[] SOUNDS = {R.raw.ha1, R.raw.ha2, R.raw.ha3, R.raw.ha4, R.raw.ha5};

    private MainActivity activity;
    private ShadowSoundPool soundPool;
    private ShadowLooper looper;

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity to resumed, so the fragment that MainActivity.onCreate added
        // is already under android.R.id.content.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment_one fragment = (Fragment_one) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The field is private, so it is read by reflection; renaming it makes every test fail
        // here with NoSuchFieldException.
        Field field = Fragment_one.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        soundPool = shadowOf((SoundPool) field.get(fragment));
        looper = shadowOf(Looper.getMainLooper());
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper before the caller
     * asserts; it does not advance the clock, so delayed work needs idleFor.
     */
    private void tap(int id) {
        view(id).performClick();
        looper.idle();
    }

    /**
     * Gives the resource id the view's drawable was created from, so it only works for drawables
     * set from resources.
     */
    private int art(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void startShowsEveryControlWithItsArt() {
        // Pairs of view id and the drawable expected at start: vibration and shuffle off, timer
        // idle.
        int[][] icons = {
                {R.id.img1, R.drawable.haha_button}, {R.id.imageViewPrevious, R.drawable.previous},
                {R.id.imageViewNext, R.drawable.next}, {R.id.imageViewVibrate, R.drawable.vibration_off},
                {R.id.imageViewShuffle, R.drawable.shuffleoff}, {R.id.setTimerBtn, R.drawable.timer_on},
                {R.id.volumeIcon, R.drawable.icon_volume}};
        for (int[] icon : icons) {
            // isShown is true only when the view and all its ancestors are visible and attached.
            assertTrue(view(icon[0]).isShown());
            assertEquals(icon[1], art(icon[0]));
        }
        for (int id : new int[]{R.id.adView, R.id.textSoundName, R.id.timerText, R.id.volumeSeekBar, R.id.volumePercent}) {
            assertTrue(view(id).isShown());
        }
    }

    @Test
    public void playPlaysTheSelectedSoundAndShowsItsName() {
        tap(R.id.img1);
        assertTrue(soundPool.wasResourcePlayed(R.raw.ha1));
        assertEquals("Ha Ha 1", text(R.id.textSoundName));
    }

    @Test
    public void nextWrapsAndPreviousStopsAtTheFirst() {
        tap(R.id.imageViewNext);
        assertEquals("Ha Ha 2", text(R.id.textSoundName));
        tap(R.id.img1);
        assertTrue(soundPool.wasResourcePlayed(R.raw.ha2));

        tap(R.id.imageViewPrevious);
        assertEquals("Ha Ha 1", text(R.id.textSoundName));
        // Previous at the first sound stays there; only next wraps, from 5 back to 1 below.
        tap(R.id.imageViewPrevious);
        assertEquals("Ha Ha 1", text(R.id.textSoundName));

        // Four taps go from 1 to 5, the last sound; the tap after wraps to 1.
        for (int i = 0; i < 4; i++) tap(R.id.imageViewNext);
        assertEquals("Ha Ha 5", text(R.id.textSoundName));
        tap(R.id.imageViewNext);
        assertEquals("Ha Ha 1", text(R.id.textSoundName));
    }

    @Test
    public void shufflePlaysEachPickAndPicksAtRandom() {
        tap(R.id.imageViewShuffle);
        assertEquals(R.drawable.shuffleon, art(R.id.imageViewShuffle));

        Set<String> names = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            // Clearing first means wasResourcePlayed sees only this tap's sound.
            soundPool.clearPlayed();
            tap(R.id.img1);
            String name = text(R.id.textSoundName);
            names.add(name);
            // substring(6) drops the six characters "Ha Ha ": "Ha Ha 4" gives 4, so SOUNDS[3],
            // R.raw.ha4, must have been played.
            assertTrue(soundPool.wasResourcePlayed(SOUNDS[Integer.parseInt(name.substring(6)) - 1]));
        }
        // Only proves more than one sound came up in 30 picks, not how evenly they spread.
        assertTrue(names.size() > 1);

        tap(R.id.imageViewShuffle);
        assertEquals(R.drawable.shuffleoff, art(R.id.imageViewShuffle));
    }

    @Test
    public void vibrateWhileOnVibratesEachTapFor200Ms() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        tap(R.id.imageViewVibrate);
        assertEquals(R.drawable.vibration_on, art(R.id.imageViewVibrate));
        looper.idleFor(Duration.ofSeconds(1));
        tap(R.id.img1);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        tap(R.id.imageViewVibrate);
        assertEquals(R.drawable.vibration_off, art(R.id.imageViewVibrate));
        // The idle lets the 200 ms vibration from the earlier tap run out, so the check below sees
        // only this tap.
        looper.idleFor(Duration.ofSeconds(1));
        tap(R.id.img1);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void volumeFollowsTheSeekBarAndTheIconMutesAndUnmutes() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar seekBar = view(R.id.volumeSeekBar);

        // setProgress from code reaches the seek bar listener with fromUser false, so the fragment
        // must set the volume whatever fromUser is.
        seekBar.setProgress(max);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("100%", text(R.id.volumePercent));
        seekBar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("30%", text(R.id.volumePercent));

        tap(R.id.volumeIcon);
        assertEquals(R.drawable.ic_volume_off, art(R.id.volumeIcon));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0%", text(R.id.volumePercent));

        tap(R.id.volumeIcon);
        assertEquals(R.drawable.icon_volume, art(R.id.volumeIcon));
        // Unmuting expects half the maximum with integer division, not the 5 set before muting;
        // with a maximum of 15 that is 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void adsShowTheBannerAndReloadTheInterstitialAfterItShows() {
        // Runs start-up work posted to the looper before the banner container is counted.
        looper.idle();
        LinearLayout adContainer = view(R.id.adView);
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
        ((AdView) adContainer.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        looper.idle();
        // A further load and its posted onAdLoaded must not add a second banner.
        assertEquals(1, adContainer.getChildCount());

        // Clearing the log keeps only the interstitial events caused by the shuffle tap.
        ShadowLog.clear();
        tap(R.id.imageViewShuffle);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("InterstitialAd");
        assertEquals(2, events.size());
        assertEquals("shown", events.get(0).msg);
        // The stub logs shown and closes the ad inside show, so loaded coming second expects a
        // reload after the ad closes.
        assertEquals("loaded", events.get(1).msg);
    }

    private AlertDialog openTimerDialog() {
        tap(R.id.setTimerBtn);
        // getLatestDialog returns the last dialog shown; the cast needs the fragment to build an
        // android.app.AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void select(AlertDialog dialog, String item) {
        Spinner spinner = dialog.findViewById(R.id.spinnerSeconds);
        // An item that is not found leaves the selection unchanged without failing; the idle below
        // lets the spinner's posted selection callback run.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        looper.idle();
    }

    private void start(AlertDialog dialog) {
        dialog.findViewById(R.id.txtStartTimer).performClick();
        looper.idle();
    }

    @Test
    public void timerCountsDownThenPlaysAndShowsFinish() {
        AlertDialog dialog = openTimerDialog();
        dialog.findViewById(R.id.txtCancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = openTimerDialog();
        EditText seconds = dialog.findViewById(R.id.edAddMoreSec);
        select(dialog, "Manually");
        assertEquals(View.VISIBLE, seconds.getVisibility());
        seconds.setText("0");
        // Zero is expected to be refused outright, leaving the field empty.
        assertEquals("", seconds.getText().toString());
        select(dialog, "5");
        assertEquals(View.GONE, seconds.getVisibility());

        start(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.timer_off, art(R.id.setTimerBtn));
        // Each second of virtual time must lower the shown count by one: 5, 4, 3, 2, 1, after
        // which the sound plays.
        for (int left = 5; left > 0; left--) {
            assertEquals(String.valueOf(left), text(R.id.timerText));
            looper.idleFor(Duration.ofSeconds(1));
        }
        assertTrue(soundPool.wasResourcePlayed(R.raw.ha1));
        assertEquals("FINISH!!", text(R.id.timerText));
        assertEquals(R.drawable.timer_on, art(R.id.setTimerBtn));
        // FINISH!! is expected to clear itself within two seconds.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals("", text(R.id.timerText));

        dialog = openTimerDialog();
        select(dialog, "Manually");
        ((EditText) dialog.findViewById(R.id.edAddMoreSec)).setText("3");
        start(dialog);
        // The manual count shows at once, before any time passes.
        assertEquals("3", text(R.id.timerText));
    }

    @Test
    public void timerStartWithoutATimeOnlyShowsAToast() {
        AlertDialog dialog = openTimerDialog();
        start(dialog);
        // With nothing chosen, start only toasts and keeps the dialog open.
        assertEquals("Please select a valid time", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        select(dialog, "Manually");
        start(dialog);
        assertEquals("Please enter valid seconds", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.timer_on, art(R.id.setTimerBtn));
        // Ten idle seconds prove no countdown started in the background.
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals("", text(R.id.timerText));
    }

    @Test
    public void timerTapWhileCountingStopsIt() {
        AlertDialog dialog = openTimerDialog();
        select(dialog, "5");
        start(dialog);
        looper.idleFor(Duration.ofSeconds(1));

        // Tapping the timer button mid-count stops it: text cleared, icon reset, and no sound even
        // after ten more seconds.
        tap(R.id.setTimerBtn);
        assertEquals("", text(R.id.timerText));
        assertEquals(R.drawable.timer_on, art(R.id.setTimerBtn));
        looper.idleFor(Duration.ofSeconds(10));
        assertFalse(soundPool.wasResourcePlayed(R.raw.ha1));
        assertEquals("", text(R.id.timerText));
    }
}
