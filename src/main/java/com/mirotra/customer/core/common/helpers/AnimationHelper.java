/*
 * Makes a view visible, plays an enter animation on it, then runs an optional callback when the
 * animation ends. fadeIn is slideIn with the fade resource.
 */
package com.mirotra.customer.core.common.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Shows views with an animation and runs what follows when it ends. */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static void fadeIn(View view, Runnable onEnd) {
        slideIn(view, onEnd, R.anim.new_fade_in);
    }

    /** Makes the view visible with the animation; {@code onEnd} (may be null) runs after it. */
    public static void slideIn(View view, Runnable onEnd, int animRes) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        // Only the end matters here; the start and repeat callbacks stay empty.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // Visibility is set before the animation starts, so a GONE or INVISIBLE view is shown from
        // the first frame, and it stays visible even if the end callback never comes.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
