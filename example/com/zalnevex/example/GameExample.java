package com.zalnevex.example;

import com.zalnevex.plugin.PYWPluginExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The start: a game's part under Robolectric, against the server stand-in. It inits the channel plugin
 * and asks it to log in, printing each callback and which SDK window shows. Not a test: run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        Game game = new Game();
        System.out.println("server stand-in at " + game.server.domain());
        game.init();
        System.out.println("heard: " + game.heard);
        PYWPluginExecutor.execute("login", game.activity, new HashMap<String, Object>(), game.callback("login"));
        game.idle(500);
        System.out.println("window shows: " + game.windowIds());
        System.out.println("heard: " + game.heard);
    }
}
