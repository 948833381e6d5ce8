package com.PelraFen.Lagu2021;

/** Told a track's metadata once it is read. */
interface TrackMetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
