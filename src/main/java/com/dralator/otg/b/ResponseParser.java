package com.dralator.otg.b;

public class ResponseParser {

    /**
     * Drops the line ends that the stream readers add, e.g. "4822\n" gives "4822".
     */
    public String parse(String response) {
        return response.replaceAll("[\r\n]", "");
    }
}
