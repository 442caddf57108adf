package com.mirotra.customer.core.common.helpers;

import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Shows one of a screen's state views (loading, content, error, empty, additional) and hides the
 * others, fading between them.
 */
public class LoadingStateController {

    private final View loadingView;
    private final View contentView;
    private final View errorView;
    private final View emptyView;
    private final View additionalView;
    private final int inAnimation;
    private final int outAnimation;

    private LoadingStateController(StateViewControllerBuilder builder) {
        loadingView = builder.loadingView;
        contentView = builder.contentView;
        errorView = builder.errorView;
        emptyView = builder.emptyView;
        additionalView = builder.additionalView;
        inAnimation = builder.inAnimation;
        outAnimation = builder.outAnimation;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(contentView);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    /** Shows the screen's extra state view, such as the overlay while an order is placed. */
    public void showAdditional() {
        show(additionalView);
    }

    public boolean isLoading() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    private void show(View target) {
        for (View view : new View[]{loadingView, contentView, errorView, emptyView, additionalView}) {
            if (view == null || view == target) {
                continue;
            }
            if (view.getVisibility() == View.VISIBLE && outAnimation != 0) {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), outAnimation));
            }
            view.setVisibility(View.GONE);
        }
        if (target != null && target.getVisibility() != View.VISIBLE) {
            if (inAnimation != 0) {
                target.startAnimation(AnimationUtils.loadAnimation(target.getContext(), inAnimation));
            }
            target.setVisibility(View.VISIBLE);
        }
    }

    /** Collects the state views and the fade animations. */
    public static class StateViewControllerBuilder {
        private View loadingView;
        private View contentView;
        private View errorView;
        private View emptyView;
        private View additionalView;
        private int inAnimation;
        private int outAnimation;

        public StateViewControllerBuilder loadingView(View view) {
            loadingView = view;
            return this;
        }

        public StateViewControllerBuilder contentView(View view) {
            contentView = view;
            return this;
        }

        public StateViewControllerBuilder errorView(View view) {
            errorView = view;
            return this;
        }

        public StateViewControllerBuilder emptyView(View view) {
            emptyView = view;
            return this;
        }

        public StateViewControllerBuilder additionalView(View view) {
            additionalView = view;
            return this;
        }

        public StateViewControllerBuilder inAnimation(int animRes) {
            inAnimation = animRes;
            return this;
        }

        public StateViewControllerBuilder outAnimation(int animRes) {
            outAnimation = animRes;
            return this;
        }

        public LoadingStateController build() {
            return new LoadingStateController(this);
        }
    }
}
