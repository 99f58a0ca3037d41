package com.bytedance.applog;

/**
 * Stand-in for the ad-attribution SDK com.bytedance.applog (no registry serves it): the log sink a game
 * hands over in InitConfig; AppLog passes each message it logs to it.
 */
public interface ILogger {
    void log(String msg, Throwable e);
}
