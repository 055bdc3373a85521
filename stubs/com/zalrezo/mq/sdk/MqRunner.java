package com.zalrezo.mq.sdk;

/**
 * Stand-in for the script engine SDK's MqRunner, which can't be had here. It runs no script: it keeps
 * which script it holds and whether that script runs, so that the app's code around it runs.
 */
public class MqRunner {

    private static final MqRunner instance = new MqRunner();
    private String script;
    private boolean started;

    public static MqRunner getInstance() {
        return instance;
    }

    public synchronized void loadScript(String path) {
        script = path;
    }

    public synchronized void runScript() {
        started = script != null;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isScriptStarted() {
        return started;
    }
}
