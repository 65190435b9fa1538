/*
 * Checked throwable that keeps its message in its own field, not in Throwable, and returns that
 * field from getMessage.
 */
package si.valrinia.next.mobile.common.errorhandling;

public class ResponseIsNullError extends Throwable {
    private String message;

    public ResponseIsNullError(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
