/*
 * Checks that each failed load calls onAdFailed and the banner's event listener with the same
 * code, message and uuid. Also checks that a successful load sends the event listener a success
 * event carrying the ad's uuid, token, material id and extra ids.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adsdk.core.ad.model.AdError;
import adsdk.core.common.util.AdEvent;

// Each failure reaches onAdFailed and the event listener; a success reaches the latter.
public class FailureTest extends BannerTestBase {
    private final List<AdEvent> events = new CopyOnWriteArrayList<>();

    /**
     * Waits for exactly one error and one event, then removes both, so the next call starts from
     * empty lists.
     */
    private AdError fail(String positionId) throws Exception {
        show(positionId).setEventListener(events::add);
        waitFor(() -> errors.size() == 1 && events.size() == 1);
        AdError error = errors.remove(0);
        AdEvent event = events.remove(0);
        assertFalse(event.isSuccess());
        assertEquals(error.getCode(), event.getErrorCode());
        assertEquals(error.getMessage(), event.getErrorMessage());
        assertEquals(error.getUuid(), event.getUuid());
        return error;
    }

    @Test
    public void failuresReachTheHost() throws Exception {
        // Position "none" has no ads file, so the server answers with an empty list.
        assertEquals(40218, fail("none").getCode());

        // AdServer hands out a position's ads in turn, so this first "broken" banner gets the
        // file's first ad and the next call gets the second.
        AdError bare = fail("broken");
        assertEquals(40219, bare.getCode());
        assertEquals("bare-3", bare.getUuid());
        assertEquals(0, requests("/report/fetchSuccess"));

        AdError lost = fail("broken");
        assertEquals(40220, lost.getCode());
        assertEquals("lost-4", lost.getUuid());
        assertEquals("lost-4", lost.getMaterialId());
        assertArrayEquals(new int[]{41}, lost.getExtraIds());
        waitFor(() -> requests("/report/show?uuid=lost-4") == 1);

        // With the server stopped, the request itself fails.
        server.stop();
        assertEquals(40216, fail("banner").getCode());
        assertFalse(callbacks.contains("ready"));
    }

    @Test
    public void successReachesTheEventListener() throws Exception {
        show("banner").setEventListener(events::add);
        waitFor(() -> events.size() == 1);
        AdEvent event = events.get(0);
        assertTrue(event.isSuccess());
        assertEquals("app-1", event.getUuid());
        assertEquals("token-1", event.getToken());
        assertEquals("icon-1", event.getMaterialId());
        assertArrayEquals(new int[]{11, 12}, event.getExtraIds());
    }
}
