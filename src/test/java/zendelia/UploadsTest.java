/*
 * Drives SDK requests against the host's server and checks both the listener callbacks and the
 * query trees the server received. Callbacks append to results; each scenario clears it, starts a
 * request and waits through SdkHost.await, given a label and a condition, for the expected entry.
 * uploads() then reads host.server.uploads, filtered by root name, to see what went over the wire.
 * setUp starts the host before LBSManager.init, and every request uses the NBI context that init
 * sets up.
 */
package zendelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.map.android.SdkHost;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.map.search.poi.POISearchInformation;
import com.alvatec.map.search.poi.POISearchListener;
import com.alvatec.map.search.poi.POISearchRequest;
import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;
import com.valtevo.trax.client.android.LBSManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadsTest {

    private final SdkHost host = new SdkHost();
    /**
     * Shared by the test thread and the callbacks: holds "id size" strings from uploads, fixes,
     * "complete" markers and error codes, in the order they arrive.
     */
    private final List<Object> results = new ArrayList<Object>();

    /**
     * One object serves both the upload and the request callbacks; start, progress, cancel and
     * timeout leave no trace, so only completions, responses and errors can satisfy a wait.
     */
    private class Listener implements UploadListener, ResponseHandler3 {
        public void uploadComplete(String id, int size, AbstractRequest request) {
            results.add(id + " " + size);
        }

        public void onResponse(GpsFix2 fix, Request request) {
            results.add(fix);
        }

        public void onRequestStart(Request request) {
        }

        public void onRequestProgress(int percent, Request request) {
        }

        public void onRequestComplete(Request request) {
            results.add("complete");
        }

        public void onRequestError(NBException error, Request request) {
            // Added boxed, so it compares equal to a boxed int such as the 2 expected after the
            // refused sign-in.
            results.add(error.getErrorCode());
        }

        public void onRequestCancelled(Request request) {
        }

        public void onRequestTimedOut(Request request) {
        }
    }

    @Before
    public void setUp() throws Exception {
        host.start();
        LBSManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static List<TreeNode> uploads(SdkHost host, String query) {
        List<TreeNode> found = new ArrayList<TreeNode>();
        // Holds the uploads list's lock while iterating; the returned copy keeps the server's
        // order and can be read without the lock.
        synchronized (host.server.uploads) {
            for (TreeNode upload : host.server.uploads) {
                if (upload.getName().equals(query)) {
                    found.add(upload);
                }
            }
        }
        return found;
    }

    private void search() throws Exception {
        results.clear();
        // Fixed coordinates, empty search text and one category; the caller waits only for
        // completion, not for results.
        new POISearchRequest(LBSManager.getNBIContext(), new SearchRegion(new Coordinates(40.01, -74.987)), "",
                new String[] { "AE" }, -1, 0, new POISearchListener() {
                    public void onLocalSearch(POISearchInformation information, POISearchRequest request) {
                    }

                    public void onRequestStart(NBIRequest request) {
                    }

                    public void onRequestProgress(int percent, NBIRequest request) {
                    }

                    public void onRequestComplete(NBIRequest request) {
                        results.add("complete");
                    }

                    public void onRequestError(NBIException exception, NBIRequest request) {
                    }

                    public void onRequestCancelled(NBIRequest request) {
                    }

                    public void onRequestTimeOut(NBIRequest request) {
                    }
                }).startRequest();
        // Only onRequestComplete adds "complete", so an error, cancel or timeout leaves this wait
        // unmet.
        SdkHost.await("search", () -> results.contains("complete"));
    }

    /** with analytics on, a search is recorded and the next query sends the record up. */
    @Test
    public void analyticsRecordsSearchesAndUploadsThem() throws Exception {
        // Switched on before the first search, so that search is recorded and the second search's
        // query can carry the record up.
        AppContext.getInstance().set(13, Boolean.TRUE);
        search();
        search();
        SdkHost.await("analytics upload", () -> {
            for (TreeNode upload : uploads(host, "analytics-events-query")) {
                // Only the first upload that has children is checked; if its first child is
                // another event, the condition is false for this pass.
                if (upload.getChildCount() > 0) {
                    return "search-query-event".equals(FieldCodec.readString(upload.getChild(0), "name"));
                }
            }
            return false;
        });
    }

    /** the QA log goes up in chunks under the id the server gives; the sign-in check refuses. */
    @Test
    public void qaLogIsUploadedAndAuthenticationRefused() throws Exception {
        NbiLogger.resetLogs();
        for (int i = 0; i < 500; i++) {
            NbiLogger.logEvent("map shown " + i);
        }
        int size = NbiLogger.getSize();
        // The log must be longer than one 10240-byte chunk but shorter than two: a 15000-byte log,
        // say, goes up as 10240 and then 4760 bytes.
        assertTrue(size > 10240 && size < 20480);
        // Counted first so that the subList below drops uploads made before this request.
        int before = uploads(host, "qalog-upload-query").size();
        new QaLogUploadRequest((DataSource) LBSManager.getNBIContext().getInternalObject(), new Listener()).startRequest();
        SdkHost.await("QA log upload", () -> results.contains("complete"));
        List<TreeNode> chunks = uploads(host, "qalog-upload-query");
        chunks = chunks.subList(before, chunks.size());
        assertEquals(2, chunks.size());
        // The first chunk goes with an empty log-id; the second carries the id the server
        // returned, which uploadComplete reports together with the full size.
        assertEquals("", FieldCodec.readString(chunks.get(0), "log-id"));
        String id = FieldCodec.readString(chunks.get(1), "log-id");
        assertEquals(id + " " + size, results.get(0));
        assertEquals(size - 10240, chunks.get(1).getAttribute("data").length);

        results.clear();
        // onEvent is called directly with an AuthenticationQuery built from LBSManager.TOKEN; the
        // refusal arrives through onRequestError.
        new AuthRequest(new Listener(), null).onEvent(new AuthenticationQuery(LBSManager.TOKEN));
        SdkHost.await("refusal", () -> !results.isEmpty());
        assertEquals(2, results.get(0));
    }
}
