// Stands for the Baidu TTS SDK's log switch; the speech engine itself is not part of this build.
package com.baidu.tts.chainofresponsibility.logger;

public final class LoggerProxy {

    private LoggerProxy() {
    }

    public static void printable(boolean printable) {
    }
}
