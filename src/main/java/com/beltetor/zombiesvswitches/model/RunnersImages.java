/*
 * Maps a numeric runner type (1 or 2) and a frame index to a drawable resource, and a runner type
 * to a display string. getRunnerImage relies on getRunnerMaxImages to clamp the index, so the two
 * methods' frame counts must stay in step with the drawables listed.
 */
package com.beltetor.zombiesvswitches.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.beltetor.zombiesvswitches.R;

public class RunnersImages {
    /**
     * Example for type 1 (max 4): index 2 gives image 3; index 4 or 10 gives image 4. A negative
     * index gives 0 or less, which matches nothing and falls through to null.
     */
    public static Drawable getRunnerImage(Context context, int runnerType, int imageIndex) {
        int maxImages = getRunnerMaxImages(runnerType);
        // Zero-based index to one-based image number, capped at the last image
        int realIndex = maxImages>imageIndex?imageIndex + 1:maxImages;
        if (runnerType == 1 && realIndex == 1) {
            return ContextCompat.getDrawable(context, R.drawable.bat_1);
        } else if (runnerType == 1 && realIndex == 2) {
            return ContextCompat.getDrawable(context, R.drawable.bat_2);
        } else if (runnerType == 1 && realIndex == 3) {
            return ContextCompat.getDrawable(context, R.drawable.bat_3);
        } else if (runnerType == 1 && realIndex == 4) {
            return ContextCompat.getDrawable(context, R.drawable.bat_4);
        } else {
            // Type 2 has eight frames, so its branches run through 8, matching getRunnerMaxImages.
            if (runnerType == 2 && realIndex == 1) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_1);
            } else if (runnerType == 2 && realIndex == 2) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_2);
            } else if (runnerType == 2 && realIndex == 3) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_3);
            } else if (runnerType == 2 && realIndex == 4) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_4);
            } else if (runnerType == 2 && realIndex == 5) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_5);
            } else if (runnerType == 2 && realIndex == 6) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_6);
            } else if (runnerType == 2 && realIndex == 7) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_7);
            } else if (runnerType == 2 && realIndex == 8) {
                return ContextCompat.getDrawable(context, R.drawable.zombie_8);
            }
        }
        // Reached for any type other than 1 or 2, or for an index below 0.
        return null;
    }

    public static Integer getRunnerMaxImages(int runnerType) {
        if (runnerType == 1) {
            return 4;
        } else if (runnerType == 2) {
            return 8;
        }
        // Unknown types report zero frames.
        return 0;
    }
    /**
     * Uses the same 1 and 2 type codes as the image lookup.
     */
    public static String getRunnerCharacterText(Context context, int runnerType) {
        if (runnerType == 1) {
            return context.getResources().getString(R.string.character1);
        } else if (runnerType == 2) {
            return context.getResources().getString(R.string.character2);
        }
        // Any other type has no text, so callers get null.
        return null;
    }
}
