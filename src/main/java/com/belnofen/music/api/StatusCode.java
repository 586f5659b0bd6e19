package com.belnofen.music.api;

/**
 * Codes 994 to 999 lie outside the HTTP status range, so they never collide with a status sent by
 * a server.
 */
public class StatusCode {
    /**
     * local internet connect failed
     */
    public final static int INTERNET_CONNECTION_FAILED = 996;

    /**
     * connect to server timeout
     */
    public final static int INTERNET_CONNECTION_TIMEOUT = 995;

    /**
     * local system error
     */
    public final static int SYSTEM_ERROR = 994;

    /**
     * server error
     */
    public final static int SERVER_ERROR = 998;

    /**
     * server return with data error
     */
    public final static int DATA_ERROR = 997;

    /**
     * unknown error
     */
    public final static int UNKNOWN_ERROR = 999;
}
