/*
 * Sends one role through the plugin's getRoleMessage entry, after a Player's login(), first at
 * level 1 and then at level 12. The first call must produce exactly one /report/roleEnterGame
 * report and the second one /report/roleUpgrade report. The level-12 upgrade must also show up in
 * AppLog's recorded events and as a role_upgrade entry on /report/channelLog.
 */
package com.bg.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bg.sdk.pay.Player;
import com.bytedance.applog.AppLog;
import com.zalnevex.plugin.PYWPluginExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Role reports through the plugin: the first enters the game, later ones are level-ups. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    /**
     * Builds the map that the plugin reads; only the level differs between calls, so both reports
     * must carry the same id, name and server.
     */
    private static HashMap<String, Object> role(String level) {
        HashMap<String, Object> r = new HashMap<>();
        r.put("serverArea", "s9");
        r.put("serverAreaName", "九区");
        r.put("roleid", "r42");
        r.put("roleName", "阿青");
        r.put("roleLevel", level);
        return r;
    }

    @Test
    public void enterGameThenUpgrade() {
        Player player = new Player().login();
        PYWPluginExecutor.execute("getRoleMessage", player.game.activity, role("1"), player.game.callback("role"));
        assertTrue(player.game.until(() -> player.game.server.reports("/report/roleEnterGame").size() == 1));
        PYWPluginExecutor.execute("getRoleMessage", player.game.activity, role("12"), player.game.callback("role"));
        assertTrue(player.game.until(() -> player.game.server.reports("/report/roleUpgrade").size() == 1));
        // The count is still one, because the level-12 call must not be reported as a second
        // entry.
        assertEquals(1, player.game.server.reports("/report/roleEnterGame").size());

        Map<String, String> enter = player.game.server.reports("/report/roleEnterGame").get(0);
        Map<String, String> up = player.game.server.reports("/report/roleUpgrade").get(0);
        assertEquals("r42 阿青 1 s9 九区", enter.get("role_id") + " " + enter.get("role_name") + " " + enter.get("role_level")
                + " " + enter.get("server_key") + " " + enter.get("server_name"));
        assertEquals("r42 阿青 12 s9 九区", up.get("role_id") + " " + up.get("role_name") + " " + up.get("role_level")
                + " " + up.get("server_key") + " " + up.get("server_name"));
        // AppLog's event list is also the failure message, so a mismatch shows what was actually
        // recorded.
        assertTrue(AppLog.events().toString(), AppLog.events().toString().contains("update_level {level=12,"));
        assertTrue(player.game.until(() -> player.game.server.reports("/report/channelLog").stream()
                .filter(r -> "role_upgrade".equals(r.get("event"))).count() == 1));
    }
}
