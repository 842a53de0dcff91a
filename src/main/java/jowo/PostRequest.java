/*
 * Holds a POST body and its media type on top of the base request, rejecting a null body and using
 * plain UTF-8 text when no type is given.
 */
package jowo;

import okhttp3.MediaType;

public final class PostRequest extends BaseRequest {

    public final String content;

    public MediaType mediaType;

    public static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    public PostRequest(String url, String content, MediaType mediaType) {
        super(url);

        this.content = content;
        if (content == null) {
            throw new IllegalArgumentException("the content can not be null !");
        }
        this.mediaType = mediaType;
        if (mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
    }
}
