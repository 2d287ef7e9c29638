/*
 * Fragment listing audio clips, each with a play button and a save button. Play requests
 * coordinate through two static volatile flags shared with a background playback thread, so only
 * one clip runs at a time. Save copies the raw resource to an Alarms folder on external storage as
 * an .mp3 file and registers it in the MediaStore as an alarm sound. Both actions send an
 * Analytics event and count toward an interstitial ad through the host, which must be an
 * AnalyticsActivity and implement OnFragmentInteractionListener.
 */
package layout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.zallerix.motivationalalarms.AnalyticsActivity;
import eu.zallerix.motivationalalarms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// Fragmente sollten keinen Konstruktor mit Parametern haben (laut Android Studio)


public class Sub01 extends Fragment
{
    /**
     * Host activity captured in onCreateView; the click handlers cast it to AnalyticsActivity for
     * tracking and ads.
     */
    Activity currentActivity = null;

    public Sub01()
    {
        // Pflicht-Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private OnFragmentInteractionListener mListener;
    /**
     * Shared by all instances and the playback thread: isAudioPlaying marks that a clip is
     * running, and wantsToChangeAudio asks the running thread to stop. volatile makes writes from
     * the UI thread visible to the polling loop in playSound.
     */
    public static volatile boolean wantsToChangeAudio = false;
    public static volatile boolean isAudioPlaying = false;

    /**
     * Destination folder for saved clips on external storage; copyFile creates it when missing.
     */
    File filePath = new File(Environment.getExternalStorageDirectory(), "Alarms");
    /**
     * Set by copyFile and read afterwards by setRingtone, so setRingtone must follow a successful
     * copyFile for the same clip.
     */
    File outputFile;
    AssetManager assetManager;
    InputStream inputStream;
    OutputStream outputStream;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_sub01, container, false);
        currentActivity = getActivity();


        AdView mAdView = (AdView) rootView.findViewById(R.id.adView1);
        initAdView(mAdView);


        Button button;

        // Buttons come in pairs per clip: the odd id plays it, and the next even id saves it under
        // a title built from an author string, " - ", and the clip name.
        button = (Button) rootView.findViewById(R.id.button1);
        onClickPlay(button, R.raw.et__as_bad_as_you_wanna_breath);
        button = (Button) rootView.findViewById(R.id.button2);
        onClickSave(button, R.raw.et__as_bad_as_you_wanna_breath, getString(R.string.author_et) + " - As bad as you wanna breath");


        button = (Button) rootView.findViewById(R.id.button3);
        onClickPlay(button, R.raw.arnold_schwarzenegger__the_will);
        button = (Button) rootView.findViewById(R.id.button4);
        onClickSave(button, R.raw.arnold_schwarzenegger__the_will, getString(R.string.author_as) + " - The will");

        button = (Button) rootView.findViewById(R.id.button5);
        onClickPlay(button, R.raw.unknown__steroids);
        button = (Button) rootView.findViewById(R.id.button6);
        onClickSave(button, R.raw.unknown__steroids, getString(R.string.author_unknown) + " - Steroids");

        button = (Button) rootView.findViewById(R.id.button7);
        onClickPlay(button, R.raw.les_brown__hard_times);
        button = (Button) rootView.findViewById(R.id.button8);
        onClickSave(button, R.raw.les_brown__hard_times, getString(R.string.author_lesb) + " - Hard times");

        button = (Button) rootView.findViewById(R.id.button9);
        onClickPlay(button, R.raw.et__high_school_dropout);
        button = (Button) rootView.findViewById(R.id.button10);
        onClickSave(button, R.raw.et__high_school_dropout, getString(R.string.author_et) + " - High school dropout");

        button = (Button) rootView.findViewById(R.id.button11);
        onClickPlay(button, R.raw.et__i_dont_do_well_in_math);
        button = (Button) rootView.findViewById(R.id.button12);
        onClickSave(button, R.raw.et__i_dont_do_well_in_math, getString(R.string.author_et) + " - I don't do well in math");

        button = (Button) rootView.findViewById(R.id.button13);
        onClickPlay(button, R.raw.et__sacrifice);
        button = (Button) rootView.findViewById(R.id.button14);
        onClickSave(button, R.raw.et__sacrifice, getString(R.string.author_et) + " - Sacrifice");

        button = (Button) rootView.findViewById(R.id.button15);
        onClickPlay(button, R.raw.et__sleep);
        button = (Button) rootView.findViewById(R.id.button16);
        onClickSave(button, R.raw.et__sleep, getString(R.string.author_et) + " - Sleep");

        button = (Button) rootView.findViewById(R.id.button17);
        onClickPlay(button, R.raw.et__sleep_is_for_broke);
        button = (Button) rootView.findViewById(R.id.button18);
        onClickSave(button, R.raw.et__sleep_is_for_broke, getString(R.string.author_et) + " - Sleep is for broke");

        button = (Button) rootView.findViewById(R.id.button19);
        onClickPlay(button, R.raw.et__so_you_want_it_as_bad_as_you_wanna_breath);
        button = (Button) rootView.findViewById(R.id.button20);
        onClickSave(button, R.raw.et__so_you_want_it_as_bad_as_you_wanna_breath, getString(R.string.author_et) + " - It's showtime");

        button = (Button) rootView.findViewById(R.id.button21);
        onClickPlay(button, R.raw.et__studying);
        button = (Button) rootView.findViewById(R.id.button22);
        onClickSave(button, R.raw.et__studying, getString(R.string.author_et) + " - Studying");

        button = (Button) rootView.findViewById(R.id.button23);
        onClickPlay(button, R.raw.et__thats_why_i_wake_up_every_morning);
        button = (Button) rootView.findViewById(R.id.button24);
        onClickSave(button, R.raw.et__thats_why_i_wake_up_every_morning, getString(R.string.author_et) + " - That's why I wake up every morning");

        button = (Button) rootView.findViewById(R.id.button25);
        onClickPlay(button, R.raw.et__you_have_to_give_in_everything_you_got);
        button = (Button) rootView.findViewById(R.id.button26);
        onClickSave(button, R.raw.et__you_have_to_give_in_everything_you_got, getString(R.string.author_et) + " - You have to give in everything you've got");

        button = (Button) rootView.findViewById(R.id.button27);
        onClickPlay(button, R.raw.les_brown__no_matter_how_hard_it_gets);
        button = (Button) rootView.findViewById(R.id.button28);
        onClickSave(button, R.raw.les_brown__no_matter_how_hard_it_gets, getString(R.string.author_lesb) + " - No matter how hard it gets");

        button = (Button) rootView.findViewById(R.id.button29);
        onClickPlay(button, R.raw.les_brown__until_you_make_it_happen);
        button = (Button) rootView.findViewById(R.id.button30);
        onClickSave(button, R.raw.les_brown__until_you_make_it_happen, getString(R.string.author_lesb) + " - Until you make it happen");

        button = (Button) rootView.findViewById(R.id.button31);
        onClickPlay(button, R.raw.unknown__success);
        button = (Button) rootView.findViewById(R.id.button32);
        onClickSave(button, R.raw.unknown__success, getString(R.string.author_unknown) + " - Success");

        button = (Button) rootView.findViewById(R.id.button33);
        onClickPlay(button, R.raw.will_smith__focus);
        button = (Button) rootView.findViewById(R.id.button34);
        onClickSave(button, R.raw.will_smith__focus, getString(R.string.author_ws) + " - Focus");

        button = (Button) rootView.findViewById(R.id.button35);
        onClickPlay(button, R.raw.will_smith__skill);
        button = (Button) rootView.findViewById(R.id.button36);
        onClickSave(button, R.raw.will_smith__skill, getString(R.string.author_ws) + " - Skill");

        button = (Button) rootView.findViewById(R.id.button37);
        onClickPlay(button, R.raw.welcome_to_the_grind);
        button = (Button) rootView.findViewById(R.id.button38);
        onClickSave(button, R.raw.welcome_to_the_grind, getString(R.string.author_stanrobak) + " - Welcome to the grind");



        return rootView;
    }


    private void initAdView(AdView mAdView)
    {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Keeps the ad's child views from taking focus.
        mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mAdView.loadAd(adRequest);
    }


    private void onClickPlay (final Button btn, final int sound)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If Sound is not already playing ...
                if(!btn.getText().equals(getString(R.string.button_Playing)))
                {
                    // Another clip is already playing: this only signals that clip's thread to
                    // stop, and this button does not start. Example: A plays, tapping B sets the
                    // flag, A's loop stops A and resets its button, and a second tap on B then
                    // plays B.
                    if(isAudioPlaying)
                    {
                        wantsToChangeAudio = true;
                    }
                    else
                    {
                        // Clears a leftover stop request, such as one set by setUserVisibleHint
                        // when nothing was playing, which would otherwise stop the new clip at
                        // once.
                        wantsToChangeAudio = false;
                        isAudioPlaying = true;
                        btn.setText(R.string.button_Playing);
                        // Disabling the button blocks repeat taps until playSound's completion or
                        // stop path re-enables it.
                        btn.setEnabled(false);
                        btn.setTextColor(Color.BLACK);
                        playSound(getActivity(), currentActivity, sound, btn);

                        // Google Analytics
                        Tracker t = ((AnalyticsActivity) currentActivity).getDefaultTracker();
                        // Logs a PLAY event whose action is the raw resource's entry name.
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("PLAY")
                                .setAction(getResources().getResourceEntryName(sound))
                                .build());

                        // Admob Ads
                        ((AnalyticsActivity)currentActivity).Interstitial_Try();
                    }
                }
            }
        });
    }

    private void onClickSave (Button btn, final int sound, final String title)
    {
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(copyFile(sound)) // Returns if copy was successful.
                {
                    setRingtone(sound, title);
                }

                // Google Analytics
                Tracker t = ((AnalyticsActivity) currentActivity).getDefaultTracker();
                // The SAVE event and the ad count are sent even when the copy failed.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("SAVE")
                        .setAction(title)
                        .build());

                // Admob Ads
                ((AnalyticsActivity)currentActivity).Interstitial_Try();
            }
        });
    }


    /**
     * Writes the raw resource to the folder as its entry name plus ".mp3", replacing any earlier
     * copy. Returns true only when every byte was written and both streams closed without an
     * exception.
     */
    private boolean copyFile(int resid)
    {

        try
        {
            // Make sure that filePath exists
            if(!filePath.exists())
            {
                //new File(path) erzeugt zunächst nur ein Objekt im Arbeitsspeicher. Sinnvoll
                //wäre folgendes:
                filePath.mkdirs();
            }

            assetManager = currentActivity.getAssets();
            outputFile = new File(filePath, this.getResources().getResourceEntryName(resid) + ".mp3");

            // Raw-Datei als Quelle
            inputStream = getResources().openRawResource(resid);

            outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int rbyte;
            // Copies in 1 KB chunks; read returns -1 at end of stream, and only the rbyte bytes
            // actually read are written, so a short final chunk is not padded.
            while( (rbyte = inputStream.read(buffer)) != -1 )
            {
                outputStream.write(buffer, 0, rbyte);
            }

            inputStream.close();
            outputStream.close();

            Toast.makeText(currentActivity, "Copy successful!", Toast.LENGTH_SHORT).show();

            return true;

        } catch (Exception e)
        {
            // Any failure ends here: the streams are closed as far as possible, and returning
            // false keeps setRingtone from running.
            e.printStackTrace();
            try
            {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception closeError) { closeError.printStackTrace(); }
            Toast.makeText(currentActivity, "Error copying file!", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Registers outputFile in the external audio MediaStore as an alarm-only sound under the
     * prefixed title.
     */
    private void setRingtone(int resid, String title)
    {

        ContentValues contentValues = new ContentValues();

        // DATA holds the absolute path, which the delete below also uses to find earlier rows.
        contentValues.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
        contentValues.put(MediaStore.MediaColumns.TITLE, getString(R.string.db_prefix) + title);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        contentValues.put(MediaStore.MediaColumns.SIZE, outputFile.length());
        contentValues.put(MediaStore.Audio.Media.ARTIST, "Motivational Alarms");
        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver contentResolver = currentActivity.getContentResolver();
        // Deleting any row with the same path first means saving the same clip twice leaves one
        // entry, not duplicates.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Remove any existing entry for this file before inserting
        contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{outputFile.getAbsolutePath()});

        // Das eigentliche INSERT
        contentResolver.insert(uri, contentValues);

        // Rückmeldung
        Toast.makeText(currentActivity, "Alarm tone registered", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement the listener; any other context fails as soon as the fragment is
        // attached.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its former activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the fragment is currently shown and is being hidden; the flag makes the
        // playing thread stop. If nothing is playing, the flag stays set until the next play tap
        // clears it.
        if (isVisible() && !isVisibleToUser)
        {
            // Stop playback when the fragment is hidden
            wantsToChangeAudio = true;
        }
    }


    /**
     * Static, so it works only from its arguments and the shared flags. It plays on a new thread
     * and polls wantsToChangeAudio while the player runs. The completion listener handles a
     * natural end, and the loop handles an early stop.
     */
    public static void playSound(final Context context, final Activity activity, final int sound, final Button btn)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                MediaPlayer mp = MediaPlayer.create(context, sound);
                mp.setLooping(false);
                mp.start();
                isAudioPlaying = true;

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // Returns the button to its idle state and clears isAudioPlaying so
                        // another clip can start.
                        btn.setText(R.string.button_Play);
                        btn.setTextColor(Color.WHITE);
                        btn.setEnabled(true);
                        isAudioPlaying = false;
                        mp.release();
                    }
                });

                // Spins without sleeping until playback ends or a stop is requested; after a
                // natural end, isPlaying turns false and the loop exits.
                while(mp.isPlaying())
                {
                    // Falls ein anderer Play-Button gedrückt wurde
                    if(wantsToChangeAudio)
                    {
                        mp.stop();
                        mp.release();

                        try
                        {// In UI Thread hochstufen
                            // Views may only be changed on the UI thread, so the button reset is
                            // posted to it.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {// Play-Button resetten
                                    btn.setText(R.string.button_Play);
                                    btn.setTextColor(Color.WHITE);
                                    btn.setEnabled(true);
                                }
                            });
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Both flags are cleared so the next play tap starts normally; break
                        // leaves the loop because the player has been released.
                        isAudioPlaying = false;
                        wantsToChangeAudio = false;
                        break;
                    }
                }
            }
        }).start();
    }


}// End class
