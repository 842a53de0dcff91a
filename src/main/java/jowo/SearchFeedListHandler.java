/*
 * Sends a successful list response, cast to String, together with the page number, page size,
 * repository and callback, to DramaRepository.parseDramaListResponse. When the request fails,
 * SdkUtils.updateFlag is called and the callback receives code 1002 with the exception message
 * appended.
 */
package jowo;

import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

public final class SearchFeedListHandler extends jowo.BaseResponseHandler {

    public final Callback callback;
    public final int pageNum;
    public final int pageSize;
    public final jowo.DramaRepository repository;

    public SearchFeedListHandler(jowo.DramaRepository repository, Callback callback, int pageNum, int pageSize) {
        this.repository = repository;
        this.callback = callback;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    @Override
    public final void onSuccess(Object object) {
        String response = (String) object;
        jowo.DramaRepository.parseDramaListResponse(repository, pageNum, pageSize, response, callback);
    }

    @Override
    public final void onFailure(Exception e) {
        jowo.SdkUtils.updateFlag();
        callback.result(new Result<>(1002, "request fail " + e.getMessage()));
    }
}
