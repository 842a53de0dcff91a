/*
 * What DramaRepository serves: one episode's playback data for a drama.
 */
package jowo;

import j.drama.play.jowosdk.sdk.Callback;

public interface DramaService {

    void getDramaPlay(int vid, int dramaNum, Callback callback);
}
