/*
 * A fragment that lists sound clips bundled as raw resources and gives each clip a play button and
 * a save button. Playing hands the clip to playSound, which runs a MediaPlayer on a new thread and
 * polls the static flags isAudioPlaying and wantsToChangeAudio, so another play press or the
 * fragment leaving view stops the current clip. Saving runs copyFile, which writes the clip into
 * an "Alarms" folder on external storage and records it in outputFile, and only after that does
 * setRingtone register that file in the MediaStore as an alarm tone. Both actions send an
 * analytics event, and the host must be an AnalyticsActivity that implements
 * OnFragmentInteractionListener.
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
import android.view.View.OnClickListener;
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

public class Sub02 extends Fragment
{
	/** Instance variables */
	private OnFragmentInteractionListener mListener;
	/**
	 * Set in onCreateView and read by every click handler, copyFile and setRingtone, so it is null
	 * until the view has been created.
	 */
	Activity currentActivity = null;
	AssetManager assetManager;
	/**
	 * The streams are fields so the catch block in copyFile can reach whichever of them was opened
	 * before the failure.
	 */
	InputStream inputStream;
	OutputStream outputStream;
	/**
	 * The target folder sits at the external storage root and is created on the first save.
	 */
	File filePath = new File (Environment.getExternalStorageDirectory(), "Alarms");
	/**
	 * Written by copyFile and read by setRingtone, so it always names the most recently copied
	 * clip.
	 */
	File outputFile;
	
	/** Static variables */
	public static volatile boolean isAudioPlaying = false;
	public static volatile boolean wantsToChangeAudio = false;
	
	public Sub02()
	{
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_sub02, container, false);
		currentActivity = getActivity();

		AdView adView = (AdView) rootView.findViewById(R.id.adView1);
		initAdView(adView);

		// Each clip uses two consecutive buttons: the odd id plays it and the following even id
		// saves it. Both get the same raw id, so the saved file is the clip that was played, and
		// the save title is an author string plus the track name.
		Button button = (Button) rootView.findViewById(R.id.button1);
        onClickPlay(button, R.raw.m_rob_bailey__hold_strong);
        button = (Button) rootView.findViewById(R.id.button2);
        onClickSave(button, R.raw.m_rob_bailey__hold_strong, getString(R.string.author_robb) + " - Hold strong");
        
        button = (Button) rootView.findViewById(R.id.button3);
        onClickPlay(button, R.raw.m_gemini__blue);
        button = (Button) rootView.findViewById(R.id.button4);
        onClickSave(button, R.raw.m_gemini__blue, getString(R.string.author_gemi) + " - Blue");
        
        button = (Button) rootView.findViewById(R.id.button5);
        onClickPlay(button, R.raw.m_gemini_blue_v3);
        button = (Button) rootView.findViewById(R.id.button6);
        onClickSave(button, R.raw.m_gemini_blue_v3, getString(R.string.author_gemi) + " - Blue (Variation 2)");
        
        button = (Button) rootView.findViewById(R.id.button7);
        onClickPlay(button, R.raw.m_et_120);
        button = (Button) rootView.findViewById(R.id.button8);
        onClickSave(button, R.raw.m_et_120, getString(R.string.author_et) + " - 120 (The Resolution)");
        
        button = (Button) rootView.findViewById(R.id.button9);
        onClickPlay(button, R.raw.m_et_work);
        button = (Button) rootView.findViewById(R.id.button10);
        onClickSave(button, R.raw.m_et_work, getString(R.string.author_et) + " - It's about work (The Resolution)");
        
        button = (Button) rootView.findViewById(R.id.button11);
        onClickPlay(button, R.raw.m_fameorjuliet_dreamsofreality);
        button = (Button) rootView.findViewById(R.id.button12);
        onClickSave(button, R.raw.m_fameorjuliet_dreamsofreality, getString(R.string.author_fameorjuliet) + " - Dreams of Reality");
        
        button = (Button) rootView.findViewById(R.id.button13);
        onClickPlay(button, R.raw.m_eminem_tillicollapse);
        button = (Button) rootView.findViewById(R.id.button14);
        onClickSave(button, R.raw.m_eminem_tillicollapse, getString(R.string.author_eminem) + " - 'til I Collapse");
        
        button = (Button) rootView.findViewById(R.id.button15);
        onClickPlay(button, R.raw.m_50cent_indaclub);
        button = (Button) rootView.findViewById(R.id.button16);
        onClickSave(button, R.raw.m_50cent_indaclub, getString(R.string.author_50cent) + " - In Da Club");
        
        button = (Button) rootView.findViewById(R.id.button17);
        onClickPlay(button, R.raw.m_dmx_xgonnagiveittoya);
        button = (Button) rootView.findViewById(R.id.button18);
        onClickSave(button, R.raw.m_dmx_xgonnagiveittoya, getString(R.string.author_dmx) + " - X gonna give it to ya");
        
        button = (Button) rootView.findViewById(R.id.button19);
        onClickPlay(button, R.raw.m_chrisbrown_lookatmenow);
        button = (Button) rootView.findViewById(R.id.button20);
        onClickSave(button, R.raw.m_chrisbrown_lookatmenow, getString(R.string.author_chrisbrown) + " - Look at me now (feat. Lil Wayne, Busta Rhymes)");
        
        button = (Button) rootView.findViewById(R.id.button21);
        onClickPlay(button, R.raw.m_50cent_youdontknow);
        button = (Button) rootView.findViewById(R.id.button22);
        onClickSave(button, R.raw.m_50cent_youdontknow, getString(R.string.author_50cent) + " - You don't know");
        
        button = (Button) rootView.findViewById(R.id.button23);
        onClickPlay(button, R.raw.m_daveremix_voodoobizkits);
        button = (Button) rootView.findViewById(R.id.button24);
        onClickSave(button, R.raw.m_daveremix_voodoobizkits, getString(R.string.author_daveremix) + " - Voodoo Bizkits");
        
        button = (Button) rootView.findViewById(R.id.button25);
        onClickPlay(button, R.raw.m_rickross_pushit);
        button = (Button) rootView.findViewById(R.id.button26);
        onClickSave(button, R.raw.m_rickross_pushit, getString(R.string.author_rickross) + " - Push it");
        
        button = (Button) rootView.findViewById(R.id.button27);
        onClickPlay(button, R.raw.m_d12_fightmusic);
        button = (Button) rootView.findViewById(R.id.button28);
        onClickSave(button, R.raw.m_d12_fightmusic, getString(R.string.author_d12) + " - Fight music");
        
        button = (Button) rootView.findViewById(R.id.button29);
        onClickPlay(button, R.raw.m_kanyewest_stronger);
        button = (Button) rootView.findViewById(R.id.button30);
        onClickSave(button, R.raw.m_kanyewest_stronger, getString(R.string.author_kanyewest) + " - Stronger");
        
        button = (Button) rootView.findViewById(R.id.button31);
        onClickPlay(button, R.raw.m_50cent_readyforwarremix);
        button = (Button) rootView.findViewById(R.id.button32);
        onClickSave(button, R.raw.m_50cent_readyforwarremix, getString(R.string.author_50cent) + " - Ready for war (Remix)");
        
        button = (Button) rootView.findViewById(R.id.button33);
        onClickPlay(button, R.raw.m_fortminor_rememberthename);
        button = (Button) rootView.findViewById(R.id.button34);
        onClickSave(button, R.raw.m_fortminor_rememberthename, getString(R.string.author_fortminor) + " - Remember the name");
        
		return rootView;
	}
	
	private void initAdView(AdView adView) {
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Blocking descendant focus keeps the ad's child views from taking focus away from the
		// buttons.
		adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		adView.loadAd(adRequest);
	}
	
	/**
	 * A press is ignored while this button shows the playing label. If another clip is playing,
	 * the first press only sets wantsToChangeAudio and starts nothing. For example, with clip A
	 * playing, pressing B stops A and resets A's button; a second press on B then starts B.
	 */
	private void onClickPlay(final Button btn, final int sound)
	{
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (!btn.getText().equals(getString(R.string.button_Playing)))
				{
					if (isAudioPlaying) {
						wantsToChangeAudio = true;	
					}
					else
					{
						// Clearing the flag here drops any stale stop request, such as one left by
						// a visibility change while nothing was playing, so it cannot stop the new
						// clip.
						wantsToChangeAudio = false;
						isAudioPlaying = true;
						btn.setText(R.string.button_Playing);
	        			// The button is relabelled and disabled before the thread starts, so a
	        			// quick second press cannot start the same clip twice.
	        			btn.setEnabled(false);
	        			btn.setTextColor(Color.BLACK);
	        			playSound(getActivity(), currentActivity, sound, btn);
	        			
	        			// The cast requires the host to be an AnalyticsActivity; the event action
	        			// is the clip's resource entry name.
	        			Tracker t = ((AnalyticsActivity)currentActivity).getDefaultTracker();
	        			t.send(new HitBuilders.EventBuilder().setCategory("PLAY")
	        					.setAction(getResources().getResourceEntryName(sound))
	        					.build());
	        					
	        			((AnalyticsActivity)currentActivity).Interstitial_Try();
					}
				}
			}
		});
	}
	
	private void onClickSave(final Button btn, final int sound, final String title)
	{
		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Registration runs only when the copy returned true, while the analytics event
				// and the interstitial attempt below run either way.
				if (copyFile(sound)) { setRingtone(sound, title); }
				
				Tracker t = ((AnalyticsActivity)currentActivity).getDefaultTracker();
    			t.send(new HitBuilders.EventBuilder()
    					.setCategory("SAVE")
    					.setAction(title).build());
    			
    			((AnalyticsActivity)currentActivity).Interstitial_Try();
			}
		});
	}
	
	/**
	 * Returns true after the whole resource has been written. On any exception it prints the
	 * trace, closes the streams it can reach, shows an error toast and returns false.
	 */
	private boolean copyFile(int resid)
	{
		try
		{
			if (!filePath.exists()) {
				// The result of mkdirs is not checked, so a folder that could not be created shows
				// up as an exception when the FileOutputStream opens.
				filePath.mkdirs();
			}
			
            assetManager = currentActivity.getAssets();
            
            // The file name is the resource entry name plus ".mp3", so saving the same clip again
            // overwrites the same file.
            outputFile = new File(filePath, getResources().getResourceEntryName(resid) + ".mp3");
            inputStream = getResources().openRawResource(resid);
            outputStream = new FileOutputStream(outputFile);

            // The copy works in 1024-byte chunks and writes only the count read, because the last
            // chunk may be short. A 2500-byte clip is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int read;

            while((read = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, read);
            }

            inputStream.close();
            outputStream.close();
            
            Toast.makeText(currentActivity, "Copy successful!", Toast.LENGTH_SHORT).show();
            return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (Exception closeEx) { closeEx.printStackTrace(); }
			Toast.makeText(currentActivity, "Error copying file!", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	
	/**
	 * Depends on copyFile having just set outputFile, because the path and size come from that
	 * file and not from resid.
	 */
	private void setRingtone(int resid, String title)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
		// The stored title is the db_prefix string followed by the save title built in
		// onCreateView.
		values.put(MediaStore.MediaColumns.TITLE, getString(R.string.db_prefix) + title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, outputFile.length());
		values.put(MediaStore.Audio.AudioColumns.ARTIST, "Motivational Alarms");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		// Of the four type flags, only the alarm flag is set, so the tone is marked as an alarm
		// and not as a ringtone, notification or music.
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		
		ContentResolver cr = currentActivity.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Remove any earlier entry for the same file before registering it again
		cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { outputFile.getAbsolutePath() });
		
		// The insert runs after the delete above, so each path keeps a single MediaStore row.
		cr.insert(uri, values);
		Toast.makeText(currentActivity, "Alarm tone registered", Toast.LENGTH_SHORT).show();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity after it has been
        // detached.
        mListener = null;
    }
    
    @Override
    public void setUserVisibleHint(boolean visible)
    {
         super.setUserVisibleHint(visible);
         
         // Fragment is visible and currently going to invisible state: stop playback
         if ( ( visible == false && this.isVisible() == true ) ) {
        	 // This only raises the request flag; the polling loop in playSound does the stopping
        	 // when a clip is running.
        	 wantsToChangeAudio = true;
         }
    }
	
	/**
	 * Runs on a new thread for each clip. The clip ends in one of two ways: it finishes and the
	 * completion listener restores the button, or wantsToChangeAudio is seen in the polling loop
	 * and that loop restores it. Either way isAudioPlaying goes back to false.
	 */
	public static void playSound(final Context context, final Activity activity, final int sound_id, final Button btn)
	{
		new Thread(new Runnable(){
			public void run(){
				// MediaPlayer.create returns a player that is already prepared, so start can be
				// called right away.
				MediaPlayer mp = MediaPlayer.create(context, sound_id);
				mp.setLooping(false);
				mp.start();
				// The flag is set again here as well as in onClickPlay, so callers other than that
				// handler also mark audio as playing.
				isAudioPlaying = true;
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp) {
						btn.setText(R.string.button_Play);
						btn.setTextColor(Color.WHITE);
						btn.setEnabled(true);
						isAudioPlaying = false;
						mp.release();
					}
				});
				
                // Poll until playback ends or another sound is requested
                while (mp.isPlaying())
                {
                    // On a change request the player is stopped and released here, and the button
                    // reset is posted with runOnUiThread because this is not the UI thread.
                    if (wantsToChangeAudio)
                    {
                    	mp.stop();
                    	mp.release();
                    	try {
	                    	activity.runOnUiThread(new Runnable()
	                    	{
	                    		@Override
								public void run()
								{
	                    			btn.setText(R.string.button_Play);
	                    			btn.setTextColor(Color.WHITE);
	                    			btn.setEnabled(true);
								}
	                    	});
                    	} catch (Exception ex) { ex.printStackTrace(); }
                    	// Clearing both flags before breaking lets the next play press start a
                    	// clip at once instead of only raising another stop request.
                    	isAudioPlaying = false;
                    	wantsToChangeAudio = false;
                    	break;
                    }
                }
			}
		}).start();
	}
	
	/**
	 * onAttach requires the host to implement this interface; this fragment only stores the
	 * reference.
	 */
	public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
