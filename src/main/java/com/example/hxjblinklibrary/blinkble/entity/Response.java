package com.example.hxjblinklibrary.blinkble.entity;

/**
 * One reply to a command. code is the lock's status for replies and errors, or the library's own
 * code (4082, 4083, ...) for the replies it makes itself; cmd is the command that was answered.
 */
public class Response<T> {
    private final int cmd;
    private final int code;
    private final boolean successful;
    private final T body;

    private Response(int cmd, int code, boolean successful, T body) {
        this.cmd = cmd;
        this.code = code;
        this.successful = successful;
        this.body = body;
    }

    public static <T> Response<T> success(int code, T body) {
        return new Response<>(code, code, true, body);
    }

    public static <T> Response<T> error(int cmd, int status) {
        return new Response<>(cmd, status, false, null);
    }

    /**
     * A parsed reply of the lock; ResultParser only runs for the statuses that carry a body.
     */
    @SuppressWarnings("unchecked")
    public static <T> Response<T> response(int cmd, int status, Object body) {
        return new Response<>(cmd, status, true, (T) body);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public int cmd() {
        return cmd;
    }

    @Override
    public String toString() {
        return "Response{cmd=" + cmd + ", code=" + code + ", successful=" + successful + ", body=" + body + '}';
    }
}
