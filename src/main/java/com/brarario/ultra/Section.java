/*
 * Enumerates three sections, each fixing a pair of action strings that are set only in the
 * constructor and returned by getCatsAction and getStreamsAction.
 */
package com.brarario.ultra;

public enum Section {
    LIVE("get_live_categories", "get_live_streams"),
    MOVIES("get_vod_categories", "get_vod_streams"),
    SERIES("get_series_categories", "get_series");

    private final String catsAction;
    private final String streamsAction;

    private Section(String catsAction, String streamsAction) {
        this.catsAction = catsAction;
        this.streamsAction = streamsAction;
    }

    public final String getCatsAction() {
        return this.catsAction;
    }

    public final String getStreamsAction() {
        return this.streamsAction;
    }
}
