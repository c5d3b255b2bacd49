/*
 * Forwards the ALog calls the app makes to utilcodex LogUtils. init wraps LogUtils' global config,
 * so each Config setter changes LogUtils' settings at once and returns the same wrapper for
 * chaining.
 */
package com.blankj;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

/**
 * Stand-in for the ALog logger, which no registry serves: the calls the app makes, handed on to
 * utilcodex's LogUtils, which does that work.
 */
public final class ALog {
    public static final int V = LogUtils.V;

    private ALog() {
    }

    public static Config init(Context context) {
        return new Config(LogUtils.getConfig());
    }

    public static void d(Object... contents) {
        LogUtils.d(contents);
    }

    public static final class Config {
        private final LogUtils.Config config;

        Config(LogUtils.Config config) {
            this.config = config;
        }

        public Config setLogSwitch(boolean logSwitch) {
            config.setLogSwitch(logSwitch);
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            config.setConsoleSwitch(consoleSwitch);
            return this;
        }

        public Config setGlobalTag(String tag) {
            config.setGlobalTag(tag);
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            config.setLogHeadSwitch(logHeadSwitch);
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            config.setLog2FileSwitch(log2FileSwitch);
            return this;
        }

        public Config setDir(String dir) {
            config.setDir(dir);
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            config.setFilePrefix(filePrefix);
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            config.setBorderSwitch(borderSwitch);
            return this;
        }

        public Config setSingleTagSwitch(boolean singleTagSwitch) {
            config.setSingleTagSwitch(singleTagSwitch);
            return this;
        }

        public Config setConsoleFilter(int consoleFilter) {
            config.setConsoleFilter(consoleFilter);
            return this;
        }

        public Config setFileFilter(int fileFilter) {
            config.setFileFilter(fileFilter);
            return this;
        }

        public Config setStackDeep(int stackDeep) {
            config.setStackDeep(stackDeep);
            return this;
        }

        public Config setStackOffset(int stackOffset) {
            config.setStackOffset(stackOffset);
            return this;
        }

        @Override
        public String toString() {
            return config.toString();
        }
    }
}
