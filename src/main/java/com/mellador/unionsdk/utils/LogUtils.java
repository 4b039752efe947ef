/*
 * One static forwarder: tag and message reach UnionLog unchanged, with nothing filtered or
 * formatted here.
 */
package com.mellador.unionsdk.utils;

import com.mellador.common.utils.UnionLog;

/**
 * Ad SDK logging; goes through UnionLog, so its one switch silences it too.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        UnionLog.log(tag, msg);
    }
}
