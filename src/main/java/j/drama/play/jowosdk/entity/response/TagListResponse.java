/*
 * Response wrapping the tag list; the no-argument constructor leaves the list null.
 */
package j.drama.play.jowosdk.entity.response;

import java.util.ArrayList;

public class TagListResponse  {

    private ArrayList<TagInfo> tagList;

    public TagListResponse(ArrayList<TagInfo> tagList) {
        this.tagList = tagList;
    }

    public TagListResponse() {
    }

    public ArrayList<TagInfo> getTagList() {
        return tagList;
    }

}
