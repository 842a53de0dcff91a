/*
 * Response wrapping the block list.
 */
package j.drama.play.jowosdk.entity.response;

import java.util.ArrayList;

public class BlockInfoResponse {

    /**
     * The list given to the constructor is returned as is, so changes made through getBlockList
     * show in this response.
     */
    private final ArrayList<BlockInfo> blockList;

    public BlockInfoResponse(ArrayList<BlockInfo> blockList) {
        this.blockList = blockList;
    }

    public ArrayList<BlockInfo> getBlockList() {
        return blockList;
    }
}
