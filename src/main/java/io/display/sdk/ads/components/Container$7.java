package io.display.sdk.ads.components;

import android.animation.Animator;
import android.view.View;

public class Container$7 implements Animator.AnimatorListener {
    public final Container container;

    public Container$7(Container container) {
        this.container = container;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Made visible only when the animation begins, so the layout never flashes in its start
        // pose.
        this.container.layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Exposure fires after the animation ends, when the layout sits at its final on-screen
        // position; it is skipped when the layout was cleared meanwhile.
        if (this.container.layout != null) {
            this.container.notifyExposure();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
