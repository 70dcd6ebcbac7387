package com.elnotia.uipickview.utils;

import android.view.Gravity;

import com.elnotia.uipickview.R;

/**
 * Maps the gravity a picker animates toward to its default show or dismiss animation.
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by user
     *
     * @param focusGravity   the show animation focus on which position
     * @param animateInOrOut true represents in animation and false represents out animation
     * @return the animation resource
     */
    public static int getAnimationResource(int focusGravity, boolean animateInOrOut) {
        int animId;
        switch (focusGravity) {
            case Gravity.CENTER:
            case Gravity.BOTTOM:
                animId = animateInOrOut ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
            // Any other gravity, such as Gravity.TOP, yields -1, which is not a valid resource id,
            // so callers must check for it.
            default:
                animId = INVALID;
                break;
        }
        return animId;
    }
}
