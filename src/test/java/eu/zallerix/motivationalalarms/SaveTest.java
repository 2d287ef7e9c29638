/*
 * Robolectric checks of the save button on Sub01. A successful save copies the raw sound byte for
 * byte to Alarms/<resource name>.mp3 under external storage and shows two toasts. It then asks
 * MediaStore to delete any row whose _data is that path and inserts a single row that marks the
 * file as an alarm tone only. When the copy fails because a plain file sits where the Alarms
 * folder belongs, the app shows an error toast and inserts nothing. The tap still counts toward
 * the interstitial pacing counter.
 */
package eu.zallerix.motivationalalarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveTest
{
    private MainActivity activity;
    private ShadowContentResolver media;

    @Before
    public void launch()
    {
        // Each test gets a fresh activity, and the shadow resolver records every delete and insert
        // the app makes so they can be read back.
        activity = Robolectric.setupActivity(MainActivity.class);
        media = shadowOf(activity.getContentResolver());
    }

    @Test
    public void saveCopiesTheSoundAndRegistersItAsAnAlarmTone() throws Exception
    {
        // button2 on page 0 saves the sound et__as_bad_as_you_wanna_breath.
        save(R.id.button2);

        File tone = new File(Environment.getExternalStorageDirectory(), "Alarms/et__as_bad_as_you_wanna_breath.mp3");
        try (InputStream sound = activity.getResources().openRawResource(R.raw.et__as_bad_as_you_wanna_breath))
        {
            // A byte-for-byte match means the copy holds the whole resource, not a truncated part
            // of it.
            assertArrayEquals(sound.readAllBytes(), Files.readAllBytes(tone.toPath()));
        }
        assertTrue(ShadowToast.showedToast("Copy successful!"));
        assertTrue(ShadowToast.showedToast("Alarm tone registered"));

        // The delete targets rows whose _data column equals the tone's absolute path, the same
        // value the insert then writes.
        ShadowContentResolver.DeleteStatement delete = media.getDeleteStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, delete.getUri());
        assertEquals("_data=?", delete.getWhere());
        assertArrayEquals(new String[] {tone.getAbsolutePath()}, delete.getSelectionArgs());

        // Exactly one insert is made, so each save registers the tone once.
        assertEquals(1, media.getInsertStatements().size());
        ShadowContentResolver.InsertStatement insert = media.getInsertStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues row = insert.getContentValues();
        assertEquals(tone.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        // The title is the sound's display name with the prefix MA: added.
        assertEquals("MA: ET - As bad as you wanna breath", row.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("audio/mp3", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // SIZE must equal the length in bytes of the copied file.
        assertEquals(tone.length(), (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
        // Only IS_ALARM is true, so the tone is offered as an alarm sound but not as a ringtone,
        // notification sound or music.
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
    }

    @Test
    public void aFailedCopyRegistersNothing() throws Exception
    {
        // A plain file where the Alarms folder goes makes the copy fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Alarms").createNewFile());

        save(R.id.button2);

        assertTrue(ShadowToast.showedToast("Error copying file!"));
        // No insert follows the failed copy, so MediaStore is never given a path to a file that
        // was not written.
        assertTrue(media.getInsertStatements().isEmpty());
        // The failed save still advanced the ad counter by one.
        assertEquals(1, AnalyticsActivity.adCount);
    }

    private void save(int id)
    {
        ((Button) activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id)).performClick();
    }
}
