// Stand-in for Play services' ApiException (errors.ApiFailure): a failed Play services call with its status code.
package errors;

public final class ApiFailure extends Exception {
    public final int statusCode;

    public ApiFailure(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }
}
