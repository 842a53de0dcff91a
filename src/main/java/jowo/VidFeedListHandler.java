/*
 * Sends a successful detail response to DramaRepository.parseDramaListResponse with page number
 * and page size both 0, since a detail request carries no paging. A request failure calls
 * SdkUtils.updateFlag and reports 1002 with the exception message.
 */
package jowo;

import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

public final class VidFeedListHandler extends jowo.BaseResponseHandler {

    public final Callback callback;
    public final jowo.DramaRepository repository;

    public VidFeedListHandler(jowo.DramaRepository repository, Callback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object object) {
        String response = (String) object;
        jowo.DramaRepository.parseDramaListResponse(repository, 0, 0, response, callback);
    }

    @Override
    public final void onFailure(Exception e) {
        jowo.SdkUtils.updateFlag();
        callback.result(new Result<>(1002, "request fail " + e.getMessage()));
    }
}
