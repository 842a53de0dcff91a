/*
 * Example host app, run under Robolectric as the Android host:
 *     mvn -q test -Dtest=DramaExample -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the drama API stand-in, initialises the SDK for the demo app of drama-data.json (its
 * secret given encrypted, as an app receives it), then makes each public JOWOSdk call once and
 * prints the code, message and a short account of what the callback receives.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import j.drama.play.jowosdk.entity.DramaPlay;
import j.drama.play.jowosdk.entity.PageResult;
import j.drama.play.jowosdk.entity.response.BlockInfoResponse;
import j.drama.play.jowosdk.entity.response.DramaInfo;
import j.drama.play.jowosdk.entity.response.InitResponse;
import j.drama.play.jowosdk.entity.response.TagListResponse;
import j.drama.play.jowosdk.sdk.Callback;
import j.drama.play.jowosdk.sdk.JOWOSdk;
import j.drama.play.jowosdk.sdk.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.DramaApiServer;

/**
 * The Robolectric runner supplies the Android application passed to init and the main looper on
 * which replies are delivered, and call drives that looper by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaExample {

    @Test
    public void run() throws Exception {
        // Started first so that it is running before init and the later requests are made.
        DramaApiServer.start();
        JOWOSdk.Config config = new JOWOSdk.Config.Builder()
                .setAppId("jowo-demo")
                .setAppSecret("5AF3F4B1A5A7A35BF954FCECA5C8F0BE269C777514C351AE73EC554744E8532A")
                .setAppUserId("example-viewer")
                .build();
        // init goes through call, so isInitSuccess on the next line is read only after init's
        // callback has arrived or the wait has run out.
        call("init", callback -> JOWOSdk.init(RuntimeEnvironment.getApplication(), config, callback));
        System.out.println("getSDKVersion: " + JOWOSdk.getSDKVersion() + ", isInitSuccess: " + JOWOSdk.isInitSuccess());

        // This has no callback, so it is made directly rather than through call, and it comes
        // before the requests that follow.
        JOWOSdk.setContentLanguage("en");
        System.out.println("setContentLanguage: en");
        // A method reference fits Consumer<Callback> when the method takes only the callback;
        // calls with more arguments are wrapped in lambdas instead.
        call("requestBlockList", JOWOSdk::requestBlockList);
        call("requestTagList", JOWOSdk::requestTagList);
        call("requestFeedListByBlockId", callback -> JOWOSdk.requestFeedListByBlockId(1, 2, 1, callback));
        // List.of gives an immutable list, so it is copied into a mutable ArrayList before being
        // passed.
        call("requestFeedListByTagIds", callback -> JOWOSdk.requestFeedListByTagIds(1, 10, new ArrayList<>(List.of(2, 3)), callback));
        call("requestFeedListByVidList", callback -> JOWOSdk.requestFeedListByVidList(new ArrayList<>(List.of(101, 104)), callback));
        call("searchFeedList", callback -> JOWOSdk.searchFeedList("secret", 0, 0, 0, 1, 10, callback));
        call("requestDramaDetail", callback -> JOWOSdk.requestDramaDetail(101, 2, callback));

        // call cannot wait on this request because there is no callback, so a fixed 500 ms pause
        // lets it run before the watch history is requested.
        JOWOSdk.requestReadProgress(101, 2);
        System.out.println("requestReadProgress: sent (no callback)");
        Thread.sleep(500);
        call("requestWatchHistory", callback -> JOWOSdk.requestWatchHistory(1, 10, callback));
        // Made last, after every request above has answered or timed out.
        JOWOSdk.clearDramaCache();
        System.out.println("clearDramaCache: done (no callback)");
    }

    /** Makes the call, runs the main looper until its callback has come, and prints the result. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void call(String name, Consumer<Callback> call) throws InterruptedException {
        // Stays null until the callback runs, and the loop below uses that null to tell whether an
        // answer has come.
        AtomicReference<Result<?>> received = new AtomicReference<>();
        // received::set serves as the raw Callback because Callback has the single method
        // result(Result); the raw type is why the warnings are suppressed.
        call.accept(received::set);
        // The loop runs at most 1000 rounds with a 10 ms sleep each, so it waits about 10 seconds
        // plus idle time before giving up and printing "no answer".
        for (int i = 0; i < 1000 && received.get() == null; i++) {
            // Robolectric's main looper is idled here, which runs the tasks posted to it,
            // including the handler calls that deliver the result.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Result<?> result = received.get();
        System.out.println(result == null ? name + ": no answer"
                : name + ": code " + result.getCode() + ", " + result.getMessage() + ", " + describe(result.getData()));
    }

    /**
     * The branch is chosen by the runtime type of data. A null value matches no instanceof and
     * falls through to "no data".
     */
    static String describe(Object data) {
        if (data instanceof InitResponse) {
            return "userId " + ((InitResponse) data).getUserId();
        } else if (data instanceof BlockInfoResponse) {
            // Each entry is printed as the block id and its display name (name, not blockName),
            // for example "1 Romance".
            return "blocks " + ((BlockInfoResponse) data).getBlockList().stream()
                    .map(block -> block.getBlockId() + " " + block.getName()).collect(Collectors.toList());
        } else if (data instanceof TagListResponse) {
            return "tags " + ((TagListResponse) data).getTagList().stream()
                    .map(tag -> tag.getTagId() + " " + tag.getName()).collect(Collectors.toList());
        } else if (data instanceof DramaPlay) {
            DramaPlay play = (DramaPlay) data;
            return play.getName() + " episode " + play.getDramaNum() + " of " + play.getDramaCount()
                    + ", fileId " + play.getFileId() + ", playerSign " + play.getPlayerSign();
        } else if (data instanceof PageResult) {
            PageResult<?> page = (PageResult<?>) data;
            // getList is cast to List and each item to DramaInfo, so a page holding any other type
            // would throw ClassCastException here.
            return "count " + page.getTotalCount() + ", hasNext " + page.isHasNext() + ", " + ((List<?>) page.getList()).stream()
                    .map(item -> {
                        DramaInfo drama = (DramaInfo) item;
                        // The episode part appears only when dramaNum is above 0, and the tag
                        // names only when the tag list is non-null, so a drama with dramaNum 0 and
                        // no tags prints as just "101 Name".
                        return drama.getVid() + " " + drama.getName()
                                + (drama.getDramaNum() > 0 ? " episode " + drama.getDramaNum() : "")
                                + (drama.getTagInfos() == null ? "" : " " + drama.getTagInfos().stream()
                                        .map(tag -> tag.getName()).collect(Collectors.toList()));
                    }).collect(Collectors.toList());
        }
        // Reached for null data and for any type not matched above, such as an error result that
        // carries no data.
        return "no data";
    }
}
