package com.belreria.user.views;

/**
 * Implemented by views whose appearance follows the pull-to-refresh State below.
 */
public interface ILoadingLayout {

    /**
     * NONE is only the starting value; RESET is the idle state after an interaction ends. LOADING
     * is deprecated and should not be used in new code.
     */
    public enum State {
        /**
         * Initial state
         */
        NONE,

        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh function.
         */
        RESET,

        /**
         * When the UI is in a state which means that the user has started
         * Pull-to-Refresh by dragging the UI, but has not yet released to
         * refresh.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state which means that the user has started
         * Pull-to-Refresh by dragging, and released in order to refresh the
         * View.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,
        /**
         * When the UI is currently overscrolling, caused by a fling gesture.
         */
        @Deprecated
        LOADING,
        /**
         * When the UI in mode no more data.
         */
        NO_MORE_DATA,

    }

    public State getState();

    public void setState(State state);

    public void onPull(float scaleOfLayout);

    public int getContentSize();
}
