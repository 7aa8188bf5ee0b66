// Stand-in for the checked exception a Tasks API continuation may throw (errors.ProcessingException).
package errors;

public final class ProcessingException extends Exception {
    public ProcessingException(String message, Exception cause) {
        super(message, cause);
    }
}
