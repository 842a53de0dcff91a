/*
 * Forwards a successful response, cast to String, to DramaRepository.parseDramaListResponse along
 * with the stored paging values, repository and callback. When the request itself fails it calls
 * SdkUtils.updateFlag and gives the callback code 1002 plus the exception message.
 */
package jowo;

import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.Result;

public final class BlockFeedListHandler extends jowo.BaseResponseHandler {

    public final Callback callback;
    public final int pageNum;
    public final int pageSize;
    public final jowo.DramaRepository repository;

    public BlockFeedListHandler(jowo.DramaRepository repository, Callback callback, int pageNum, int pageSize) {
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
