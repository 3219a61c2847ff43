/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.log;

public interface ILogger {

    void debug(String message);

    void info(String message);

    void error(String message, Throwable t);
}
