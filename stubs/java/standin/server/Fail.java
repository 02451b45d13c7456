// Stand-in content server: a service error, answered as StatusCode + StatusMessageKey + StatusMessage.
package standin.server;

final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;
    final String key;

    Fail(int code, String key, String message) {
        super(message);
        this.code = code;
        this.key = key;
    }
}
