/*
 * Runs a sound-board screen where a big button plays one of five short clips through a SoundPool,
 * arrows step through them, and toggles switch shuffle and vibration. onViewCreated builds the
 * clip list, loads each clip into the pool keyed by its list id, binds the views and wires their
 * listeners. The shared onClick stops the last stream before acting on the pressed view. A dialog
 * starts a countdown whose finish plays the current clip, and a seek bar drives the music stream
 * volume. The fields pos, stopId and counter and the view tags are state shared between these
 * listeners, and onDestroyView releases the pool, players and banner built for the view.
 */
package com.selmedex.hahabutton.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.selmedex.hahabutton.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Fragment_one extends Fragment implements View.OnClickListener {
    SeekBar volumeSeekBar;
    ImageView volumeIcon;
    TextView volumePercent;
    Context context;
    private final String TAG = Fragment_one.class.getSimpleName();
    private SoundPool soundPool;
    private ImageView img1;
    private Random randomGenerator;
    /**
     * Index into soundArrayList of the clip shown and played next, kept between 0 and the last
     * index by next, previousIndex and getRandomPos.
     */
    private int pos = 0;
    private ImageView imageViewNext;
    private TextView textSoundName;
    private ImageView imageViewPrevious;
    private ImageView imageViewVibrate;
    private ImageView imageViewShuffle;
    private boolean isVibrate = false;
    private boolean isShuffle = false;
    private ArrayList<sound> soundArrayList = new ArrayList<>();
    private AdView mAdview;
    private int size = 1;
    private CountDownTimer timerCountDown;
    private TextView timerText;
    private ImageView setTimerBtn;
    private InterstitialAd mInterstitialAd;
    /**
     * Seconds left on the timer. It is set from the chosen time, decremented on each tick, and
     * checked for zero by the timer button.
     */
    private long counter;
    /**
     * Stream ID returned by the latest SoundPool.play, which cancelSound stops; it is 0 before any
     * play.
     */
    private int stopId = 0;
    private AudioManager audioManager;
    /**
     * Maps a clip's list id (0 to 4) to the sample ID that SoundPool.load returned for it;
     * playSound looks clips up here.
     */
    private Map<Integer, Integer> tunesSoundMap = new HashMap<>();
    private long moreSec;

    /**
     * Vibrates once for 200 ms, using VibrationEffect on Android O and later and the older
     * millisecond call below that; does nothing if the vibrator service is missing.
     */
    public static void runVibration(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            if (v != null) {
                v.vibrate(200);
            }
        }
    }

    /**
     * Passes the app theme where the themed getDrawable exists (Lollipop and later); a missing
     * context or view returns early, and any lookup failure is only printed.
     */
    public static void setImageBackground(Context context, int drawable, ImageView imageView) {
        if (context == null || imageView == null) return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageDrawable(context.getResources().getDrawable(drawable, context.getApplicationContext().getTheme()));
            } else {
                imageView.setImageDrawable(context.getResources().getDrawable(drawable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a uniformly random index into the list; randomGenerator must already be set, which
     * onViewCreated does.
     */
    private int getRandomPos() {
        return randomGenerator.nextInt(soundArrayList.size());
    }

    /**
     * Advances pos and wraps past the end: with five clips, pos 4 becomes 5 and then resets to 0.
     */
    private int next() {
        pos++;
        size++;
        if (pos >= soundArrayList.size()) {
            pos = 0;
        }
        return pos;
    }

    /**
     * Only moves the selection and updates the label; the clip plays when the main button is
     * pressed.
     */
    private void playNextSound() {
        pos = next();
        textSoundName.setText(soundArrayList.get(pos).getName());
    }

    /**
     * Does nothing at index 0, so backward navigation stops at the first clip instead of wrapping.
     */
    private void playPreviousSound() {
        if (pos > 0) {
            pos = previousIndex();
            textSoundName.setText(soundArrayList.get(pos).getName());
        }
    }

    /**
     * Stops the stream from the most recent playSound, so a new press cuts off a clip that is
     * still sounding.
     */
    public void cancelSound(int id) {
        soundPool.stop(stopId);
    }

    /**
     * Its start button validates the choice, flags the timer button as started and runs a
     * countdown that plays the current clip when it finishes.
     */
    void showTimerDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

        View view = getLayoutInflater().inflate(R.layout.dialog_time_input, null, false);

        alertDialog.setView(view);

        Spinner spinner = view.findViewById(R.id.spinnerSeconds);
        Button cancel = view.findViewById(R.id.txtCancel);
        Button start = view.findViewById(R.id.txtStartTimer);
        EditText seconds = view.findViewById(R.id.edAddMoreSec);
        Group manual = view.findViewById(R.id.manualView);
        seconds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String st = s.toString();
                // A lone 0 is cleared as it is typed, so the manual field cannot begin with zero;
                // clearing fires this again with empty text, which stops there.
                if (st.length() == 1 && st.equals("0"))
                    seconds.setText("");
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int visibility;
                // The manual seconds field is shown only while the Manually entry is selected.
                if (spinner.getSelectedItem().toString().equals("Manually"))
                    visibility = View.VISIBLE;
                else
                    visibility = View.GONE;

                manual.setVisibility(visibility);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is treated as no choice and is rejected without starting anything.
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, "Please select a valid time", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Marks the timer as running; the invalid manual path below undoes this before it
                // returns.
                setTimerBtn.setImageResource(R.drawable.timer_off);
                setTimerBtn.setTag("Started");

                Object time;

                if (spinner.getSelectedItem().equals("Manually")) {

                    if (TextUtils.isEmpty(seconds.getText()) || Integer.parseInt(seconds.getText().toString()) <= 0) {
                        Toast.makeText(context, "Please enter valid seconds", Toast.LENGTH_SHORT).show();
                        setTimerBtn.setImageResource(R.drawable.timer_on);
                        setTimerBtn.setTag(null);
                        return;
                    }
                    time = seconds.getText();
                } else
                    time = spinner.getSelectedItem();
                // Every entry other than Manually is parsed as a whole number of seconds, so 30
                // becomes 30000 ms for the countdown.
                long translateTime = TimeUnit.SECONDS.toMillis(Integer.parseInt(time.toString()));


                // counter starts at the full count because onTick fires right away: for 30 seconds
                // the first tick shows 30, then 29, and so on.
                counter = Integer.parseInt(time.toString());
                timerCountDown = new CountDownTimer(translateTime, 1000) {
                    @Override
                    public void onTick(long l) {
                        Log.e("Tracking", "start: ");
                        timerText.setText(String.valueOf(counter));
                        counter--;
                    }

                    @Override
                    public void onFinish() {
                        Log.e("Erorr", "onFinish: ");
                        // The interstitial is shown only if one has finished loading; otherwise
                        // the finish goes on without it.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }

                        // Resets the label, tag and icon so the next press on the timer button
                        // opens the dialog again.
                        cancelTimer();

                        playCurrentSound();
                        timerText.setText("FINISH!!");

                        // Clears the FINISH!! label two seconds later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timerText.setText("");
                            }
                        }, 2000);
                    }
                }.start();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Steps back and wraps below zero: pos 0 becomes the list size, which is then decremented to
     * the last index, 4 for five clips. playPreviousSound calls it only when pos > 0.
     */
    int previousIndex() {
        if (pos == 0) {
            pos = soundArrayList.size();
        }
        pos--;
        size--;
        return pos;
    }

    /**
     * In shuffle mode pos is replaced with a random index after playing, so the next press plays
     * that clip while the label still names the one just played.
     */
    void playCurrentSound() {
        if (isShuffle) {
            playSound(soundArrayList.get(pos).getId());
            textSoundName.setText(soundArrayList.get(pos).getName());
            pos = getRandomPos();
        } else {
            playSound(soundArrayList.get(pos).getId());
            textSoundName.setText(soundArrayList.get(pos).getName());
        }
    }

    /**
     * 100 / maxVolume is integer division, so every step counts the same whole amount: with a
     * maximum of 15 each step is 6, progress 7 shows 42%, and progress 15 reaches 90 and is shown
     * as 100%.
     */
    void updateVolumePercent(int progress, int maxVolume) {
        int percent = progress * (100 / maxVolume);
        if (percent >= 90) {
            volumePercent.setText("100%");
        } else {
            volumePercent.setText(percent + "%");
        }
    }

    /**
     * The bar's range is the music stream's maximum and it starts at the current level, so the bar
     * and label match the device volume on entry.
     */
    void setupVolumeControls(View rootView) {
        volumeSeekBar = rootView.findViewById(R.id.volumeSeekBar);
        volumeIcon = rootView.findViewById(R.id.volumeIcon);
        volumePercent = rootView.findViewById(R.id.volumePercent);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);
        updateVolumePercent(currentVolume, maxVolume);
        volumeSeekBar.setKeyProgressIncrement(1);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateVolumePercent(progress, maxVolume);
                // Every change, whether from touch or from setProgress in the mute icon, is
                // written straight to the stream with no UI flags.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null tag means not muted. Muting drops the bar to 0 and unmuting restores half
                // the maximum (7 of 15), and each change reaches the stream through the listener
                // above.
                if (volumeIcon.getTag() == null) {
                    volumeIcon.setImageResource(R.drawable.ic_volume_off);
                    volumeIcon.setTag("Muted");
                    volumeSeekBar.setProgress(0);

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    volumeIcon.setTag(null);
                    volumeIcon.setImageResource(R.drawable.icon_volume);
                    volumeSeekBar.setProgress(maxVolume / 2);

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });
    }

    /**
     * Returns the timer UI to idle (null tag, timer_on icon) and stops the countdown;
     * timerCountDown must already have been created.
     */
    void cancelTimer() {
        timerText.setText("");
        setTimerBtn.setTag(null);
        setTimerBtn.setImageResource(R.drawable.timer_on);
        timerCountDown.cancel();
    }

    /**
     * Loads the five raw clips into the pool under keys 0 to 4, matching the ids given to the list
     * entries, so that playSound can map an id to its sample.
     */
    public void loadClickSound() {
        tunesSoundMap.put(0, soundPool.load(getActivity(), R.raw.ha1, 1));
        tunesSoundMap.put(1, soundPool.load(getActivity(), R.raw.ha2, 1));
        tunesSoundMap.put(2, soundPool.load(getActivity(), R.raw.ha3, 1));
        tunesSoundMap.put(3, soundPool.load(getActivity(), R.raw.ha4, 1));
        tunesSoundMap.put(4, soundPool.load(getActivity(), R.raw.ha5, 1));
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attached context is kept for the system services, toasts and interstitial used
        // later.
        this.context = context;
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        // Every click routed here first stops the last stream, including clicks on the sound name,
        // which match no case below.
        cancelSound(pos);

        switch (view.getId()) {
            case R.id.imageViewNext: {

                playNextSound();

            }
            break;

            case R.id.imageViewPrevious: {

                playPreviousSound();

            }
            break;

            case R.id.imageViewVibrate: {
                if (!isVibrate) {
                    setImageBackground(getActivity(), R.drawable.vibration_on, imageViewVibrate);
                    isVibrate = true;

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    isVibrate = false;
                    setImageBackground(getActivity(), R.drawable.vibration_off, imageViewVibrate);

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                }
            }
            break;

            case R.id.img1:
                playCurrentSound();
                break;

        }

        // Vibration follows any click routed here while the toggle is on, including the click that
        // just turned it on.
        if (isVibrate) {

            runVibration(getActivity());

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one, container, false);


        mAdview = new AdView(getActivity());
        mAdview.setAdUnitId(getString(R.string.ads_id_banner));

        mAdview.setAdSize(AdSize.SMART_BANNER);

        final LinearLayout adContainer = view.findViewById(R.id.adView);

        AdRequest mAdRequest = new AdRequest.Builder().build();
        mAdview.loadAd(mAdRequest);
        mAdview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is added only once an ad has loaded, so the container stays empty
                // until then. A refreshed ad loads into the banner that is already there.
                if (mAdview.getParent() == null) adContainer.addView(mAdview);
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        randomGenerator = new Random();

        // A new view after onDestroyView starts again from the five sounds.
        soundArrayList.clear();
        soundArrayList.add(new sound(R.raw.ha1, 0, "Ha Ha 1", MediaPlayer.create(getActivity(), R.raw.ha1)));
        soundArrayList.add(new sound(R.raw.ha2, 1, "Ha Ha 2", MediaPlayer.create(getActivity(), R.raw.ha2)));
        soundArrayList.add(new sound(R.raw.ha3, 2, "Ha Ha 3", MediaPlayer.create(getActivity(), R.raw.ha3)));
        soundArrayList.add(new sound(R.raw.ha4, 3, "Ha Ha 4", MediaPlayer.create(getActivity(), R.raw.ha4)));
        soundArrayList.add(new sound(R.raw.ha5, 4, "Ha Ha 5", MediaPlayer.create(getActivity(), R.raw.ha5)));

        // Up to seven streams can play at once; before Lollipop the older constructor is used on
        // the music stream.
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new SoundPool.Builder().setMaxStreams(7).build() : new SoundPool(7, AudioManager.STREAM_MUSIC, 1);

        // Must follow the pool's creation, since the samples are loaded into it.
        loadClickSound();

        imageViewNext = view.findViewById(R.id.imageViewNext);
        textSoundName = view.findViewById(R.id.textSoundName);
        imageViewPrevious = view.findViewById(R.id.imageViewPrevious);
        imageViewVibrate = view.findViewById(R.id.imageViewVibrate);
        imageViewShuffle = view.findViewById(R.id.imageViewShuffle);
        img1 = view.findViewById(R.id.img1);
        timerText = view.findViewById(R.id.timerText);
        setTimerBtn = view.findViewById(R.id.setTimerBtn);

        // These views share the fragment's onClick, which dispatches by view id.
        imageViewVibrate.setOnClickListener(this);
        textSoundName.setOnClickListener(this);
        imageViewPrevious.setOnClickListener(this);
        imageViewShuffle.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);
        img1.setOnClickListener(this);

        // One interstitial is loaded here and reloaded each time it is closed, so the toggles,
        // volume icon and timer can show it again.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ads_id_timer));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Replaces the fragment listener set above, so shuffle clicks neither stop the playing
        // clip nor vibrate.
        imageViewShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (!isShuffle) {
                    setImageBackground(getActivity(), R.drawable.shuffleon, imageViewShuffle);
                    isShuffle = true;

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    isShuffle = false;
                    setImageBackground(getActivity(), R.drawable.shuffleoff, imageViewShuffle);

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                }
            }
        });

        setTimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens when no timer is flagged as started or the count has reached
                // zero; otherwise a press cancels the running countdown.
                if (setTimerBtn.getTag() == null || counter == 0) {
                    showTimerDialog();
                } else {
                    cancelTimer();
                }
            }
        });


        // Relies on the context from onAttach and on the interstitial created above, both of which
        // the volume controls use.
        setupVolumeControls(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops what belongs to this view; a new view gets its own pool, players and banner.
        if (timerCountDown != null) timerCountDown.cancel();
        mAdview.destroy();
        soundPool.release();
        for (sound s : soundArrayList) {
            if (s.getMediaPlayer() != null) s.getMediaPlayer().release();
        }
    }


    /**
     * tuneid is a list id, looked up in tunesSoundMap for its sample. The clip plays at full
     * volume with no loop at normal rate, and the returned stream ID is kept in stopId for
     * cancelSound.
     */
    public void playSound(int tuneid) {
        float volume = 1;
        stopId = soundPool.play(tunesSoundMap.get(tuneid), volume, volume, 0, 0, 1);
    }
}
