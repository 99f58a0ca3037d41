package com.zalnevex.example;

import static org.robolectric.Shadows.shadowOf;

import com.zalnevex.plugin.PYWPluginExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The start: a game's part under Robolectric, against the server stand-in. A first start: it inits the
 * channel plugin, the player allows the permissions the SDK asks for and the game's activity forwards the
 * answer; then it asks the plugin to log in, printing each callback and which SDK window shows. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        Game game = new Game();
        System.out.println("server stand-in at " + game.server.domain());
        game.init();
        // This assumes init asked for permissions. With no request the value is null and this line
        // throws.
        String[] asked = shadowOf(game.activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("the player allowed: " + Arrays.toString(asked));
        System.out.println("heard: " + game.heard);
        PYWPluginExecutor.execute("login", game.activity, new HashMap<String, Object>(), game.callback("login"));
        // Half a second of looper time lets the login window show. Nothing is typed, so the login
        // does not finish.
        game.idle(500);
        System.out.println("window shows: " + game.windowIds());
        System.out.println("heard: " + game.heard);
    }
}
