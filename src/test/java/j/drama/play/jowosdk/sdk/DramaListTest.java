/*
 * Checks the SDK's list calls against the drama API server started in SdkTestBase, with the
 * content language set to English before each test. It covers the block and tag lists, the block,
 * tag, vid and search feeds, a switch of language, and server refusals. Each feed result goes
 * through vids, which fails the test unless the code is 0 and then gives the vids in reply order.
 * A wrong order therefore fails the equality checks just as a wrong set of dramas would.
 */
package j.drama.play.jowosdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.BlockInfo;
import j.drama.play.jowosdk.entity.response.BlockInfoResponse;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.TagInfo;
import j.drama.play.jowosdk.entity.response.TagListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class DramaListTest extends SdkTestBase {

    @Before
    public void initSdk() {
        // Init must return 0 before any list call, and setContentLanguage then decides which
        // language's blocks, tags and dramas the later requests return.
        assertEquals(0, init(DEMO_APP_ID, DEMO_SECRET).getCode());
        JOWOSdk.setContentLanguage("en");
    }

    static List<Integer> vids(Result<PageResult<List<DramaInfo>>> result) {
        // The message is the assertion text, so a refused request shows the server's own message
        // and not only its code.
        assertEquals(result.getMessage(), 0, result.getCode());
        return result.getData().getList().stream().map(DramaInfo::getVid).collect(Collectors.toList());
    }

    static ArrayList<Integer> ids(Integer... ids) {
        // The feed calls are given an ArrayList, so the List.of values are copied into a new
        // mutable one.
        return new ArrayList<>(List.of(ids));
    }

    @Test
    public void blockAndTagListsOfTheLanguage() {
        Result<BlockInfoResponse> blocks = await(JOWOSdk::requestBlockList);
        assertEquals(0, blocks.getCode());
        assertEquals(List.of("Hot Now", "New Releases"),
                blocks.getData().getBlockList().stream().map(BlockInfo::getName).collect(Collectors.toList()));
        // A block has two names: the display name "New Releases" and the separate key "new"
        // checked here.
        assertEquals("new", blocks.getData().getBlockList().get(1).getBlockName());

        Result<TagListResponse> tags = await(JOWOSdk::requestTagList);
        assertEquals(0, tags.getCode());
        List<TagInfo> tagList = tags.getData().getTagList();
        assertEquals(List.of("Romance", "Revenge", "CEO"), tagList.stream().map(TagInfo::getName).collect(Collectors.toList()));
        assertEquals(3, tagList.get(2).getTagId());
        assertEquals(2, tagList.get(2).getTypeId());
        assertEquals("en", tagList.get(2).getLanguage());
    }

    @Test
    public void feedByBlockIsPagedWithCountHasNextAndTags() {
        // The arguments are page, page size and block id. Page 1 of size 2 over 3 dramas holds two
        // of them and has a next page, since 2 < 3.
        Result<PageResult<List<DramaInfo>>> first = await(callback -> JOWOSdk.requestFeedListByBlockId(1, 2, 1, callback));
        assertEquals(List.of(101, 102), vids(first));
        assertEquals(3, first.getData().getTotalCount());
        assertTrue(first.getData().isHasNext());
        DramaInfo drama = first.getData().getList().get(0);
        assertEquals("The Billionaire's Secret Bride", drama.getName());
        assertEquals(3, drama.getDramaCount());
        // Tags come back in the drama's own order, Romance then CEO, and each carries its type id.
        assertEquals(List.of("Romance", "CEO"), drama.getTagInfos().stream().map(TagInfo::getName).collect(Collectors.toList()));
        assertEquals(2, drama.getTagInfos().get(1).getTypeId());

        // Page 2 of size 2 would cover items 3 and 4 of only 3, so it holds 103 alone and has no
        // next page.
        Result<PageResult<List<DramaInfo>>> last = await(callback -> JOWOSdk.requestFeedListByBlockId(2, 2, 1, callback));
        assertEquals(List.of(103), vids(last));
        assertFalse(last.getData().isHasNext());
    }

    @Test
    public void feedsByTagsVidsAndSearch() {
        // Tag ids 2 and 3 together match three dramas, so page 1 of size 2 again reports a next
        // page.
        Result<PageResult<List<DramaInfo>>> byTags = await(callback -> JOWOSdk.requestFeedListByTagIds(1, 2, ids(2, 3), callback));
        assertEquals(List.of(101, 102), vids(byTags));
        assertEquals(3, byTags.getData().getTotalCount());
        assertTrue(byTags.getData().isHasNext());

        // 201 is a Spanish drama, so only the English ones come back, with no further page.
        Result<PageResult<List<DramaInfo>>> byVids = await(callback -> JOWOSdk.requestFeedListByVidList(ids(104, 201, 101), callback));
        // The reply keeps the order of the requested vids, 104 before 101, not the vid order. The
        // count is 2 because only the English dramas are counted.
        assertEquals(List.of(104, 101), vids(byVids));
        assertEquals(2, byVids.getData().getTotalCount());
        assertFalse(byVids.getData().isHasNext());
        // 105 has no tags, and the server leaves tagInfos out.
        assertEquals(List.of(), await((Callback<PageResult<List<DramaInfo>>> callback) -> JOWOSdk.requestFeedListByVidList(ids(105), callback))
                .getData().getList().get(0).getTagInfos());

        // The assertion messages mark which argument changes: the second argument selects newest
        // first, the third filters by tag id 3, and the fourth keeps only dubbed dramas.
        assertEquals(List.of(101, 103), vids(await(callback -> JOWOSdk.searchFeedList("secret", 0, 0, 0, 1, 10, callback))));
        // "SECRET" finds the same dramas as "secret", so the keyword match ignores case.
        assertEquals("newest first", List.of(103, 101), vids(await(callback -> JOWOSdk.searchFeedList("SECRET", 1, 0, 0, 1, 10, callback))));
        assertEquals("tag", List.of(101), vids(await(callback -> JOWOSdk.searchFeedList("secret", 0, 3, 0, 1, 10, callback))));
        // An empty keyword with the dubbing filter gives every dubbed drama of the language.
        assertEquals("dubbed", List.of(102, 104), vids(await(callback -> JOWOSdk.searchFeedList("", 0, 0, 1, 1, 10, callback))));
    }

    @Test
    public void contentLanguageChangesTheListsThatFollow() {
        // The switch lasts only for this test, because initSdk sets "en" again before the next
        // one.
        JOWOSdk.setContentLanguage("es");
        assertEquals(List.of(3), await(JOWOSdk::requestBlockList).getData().getBlockList().stream()
                .map(BlockInfo::getBlockId).collect(Collectors.toList()));
        // Block 3 is the only Spanish block, and its feed holds the Spanish dramas 201 and 202.
        assertEquals(List.of(201, 202), vids(await(callback -> JOWOSdk.requestFeedListByBlockId(1, 10, 3, callback))));
        assertEquals(List.of(202), vids(await(callback -> JOWOSdk.searchFeedList("venganza", 0, 0, 0, 1, 10, callback))));
        assertEquals("es", await(JOWOSdk::requestTagList).getData().getTagList().get(0).getLanguage());
    }

    @Test
    public void serverRefusalsReachTheCallerWithTheServersCode() {
        // A block that doesn't exist is an empty page, not an error.
        Result<PageResult<List<DramaInfo>>> empty = await(callback -> JOWOSdk.requestFeedListByBlockId(1, 10, 99, callback));
        // vids still demands code 0, so an unknown block id gives a successful reply with an empty
        // list and no next page.
        assertEquals(List.of(), vids(empty));
        assertFalse(empty.getData().isHasNext());

        // Changing the secret on the live config after init makes the next request's sign wrong.
        // The server's code 4002 and its message reach the callback unchanged.
        jowo.JowoSdk.getInstance().config.appSecret = "not-the-secret";
        Result<PageResult<List<DramaInfo>>> refused = await(callback -> JOWOSdk.requestFeedListByBlockId(1, 10, 1, callback));
        assertEquals(4002, refused.getCode());
        assertEquals("sign is invalid", refused.getMessage());
    }
}
