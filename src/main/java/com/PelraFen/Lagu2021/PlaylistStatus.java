package com.PelraFen.Lagu2021;

/** Where a PlaylistManager stands with its playlist. */
enum PlaylistStatus {
    /**
     * The states before any step; the rest group by step: loading, expanding, saving.
     */
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
