/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpuLoggerFactory {

    /**
     * An ILogger over slf4j.
     */
    public static ILogger createLogger(Class<?> clazz) {
        final Logger log = LoggerFactory.getLogger(clazz);
        return new ILogger() {
            public void debug(String message) {
                log.debug(message);
            }

            public void info(String message) {
                log.info(message);
            }

            public void error(String message, Throwable t) {
                log.error(message, t);
            }
        };
    }
}
