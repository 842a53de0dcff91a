/*
 * Hands a successful response body, with the page number, page size and repository, to
 * DramaRepository.parseDramaListResponse together with the caller's callback. A request failure
 * calls SdkUtils.updateFlag and reports code 1002 with the exception message. The body object must
 * be a String, because onSuccess casts it.
 */
package jowo;

import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

public final class TagFeedListHandler extends jowo.BaseResponseHandler {

    public final Callback callback;
    public final int pageNum;
    public final int pageSize;
    public final jowo.DramaRepository repository;

    public TagFeedListHandler(jowo.DramaRepository repository, Callback callback, int pageNum, int pageSize) {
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
