/*
 * Checks that uploads of the splash-start and login-page data types reach the test server's
 * /report/actionLog endpoint. A splash-start upload sent before init must not arrive during 300 ms
 * of idling; after init a login-page upload is sent, and both must then arrive.
 */
package com.bg.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bg.sdk.BGSDK;
import com.zalnevex.example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Other data: a type above 10 goes to the action log, held back until init has dealt with permissions. */
@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

    @Test
    public void otherDataGoesToActionLog() {
        Game game = new Game();
        BGSDK.dataUpload(BGDataEntity.create().setDataType(BGDataEntity.REPORT_SPLASH_START));   // before init: held
        game.idle(300);
        assertTrue(game.server.reports("/report/actionLog").isEmpty());
        game.init();
        BGSDK.dataUpload(BGDataEntity.create().setDataType(BGDataEntity.REPORT_LOGIN_PAGE));
        // Both uploads must arrive, the held one included; their order is not fixed, so each event
        // name is checked with anyMatch rather than by position.
        assertTrue(game.until(() -> game.server.reports("/report/actionLog").size() == 2));
        assertEquals("INFO", game.server.reports("/report/actionLog").get(0).get("log_type"));
        assertTrue(game.server.reports("/report/actionLog").stream().anyMatch(r -> "splash_screen_start".equals(r.get("event"))));
        assertTrue(game.server.reports("/report/actionLog").stream().anyMatch(r -> "login_page".equals(r.get("event"))));
    }
}
