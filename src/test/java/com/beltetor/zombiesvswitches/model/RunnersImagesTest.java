/*
 * Tests the static lookups of RunnersImages with the application context. The lookups give a frame
 * drawable for a runner type and index, capped at that runner's last frame, and a frame count for
 * each type. They also give a character name for each type, and null or zero for an unknown type
 * or a negative index.
 */
package com.beltetor.zombiesvswitches.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.beltetor.zombiesvswitches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunnersImagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void framesAreCappedAtTheLastOfEachRunner() {
        assertEquals(R.drawable.bat_1, frame(1, 0));
        assertEquals(R.drawable.bat_4, frame(1, 3));
        // Index 6 is past bat's four frames, so the last frame is returned.
        assertEquals(R.drawable.bat_4, frame(1, 6));
        assertEquals(R.drawable.zombie_5, frame(2, 4));
        assertEquals(R.drawable.zombie_8, frame(2, 7));
        assertEquals(R.drawable.zombie_8, frame(2, 20));
        assertEquals(4, (int) RunnersImages.getRunnerMaxImages(1));
        assertEquals(8, (int) RunnersImages.getRunnerMaxImages(2));
        // Unknown type 3 has zero frames.
        assertEquals(0, (int) RunnersImages.getRunnerMaxImages(3));
    }

    @Test
    public void unknownTypeOrNegativeIndexHasNoFrame() {
        assertNull(RunnersImages.getRunnerImage(context, 3, 0));
        assertNull(RunnersImages.getRunnerImage(context, 1, -1));
    }

    @Test
    public void characterTextsNameTheTwoRunners() {
        assertEquals(context.getString(R.string.character1), RunnersImages.getRunnerCharacterText(context, 1));
        assertEquals(context.getString(R.string.character2), RunnersImages.getRunnerCharacterText(context, 2));
        assertNull(RunnersImages.getRunnerCharacterText(context, 0));
    }

    /**
     * Resource id the returned drawable was created from.
     */
    private int frame(int runnerType, int imageIndex) {
        return shadowOf(RunnersImages.getRunnerImage(context, runnerType, imageIndex)).getCreatedFromResId();
    }
}
