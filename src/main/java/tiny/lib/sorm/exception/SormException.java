/*
 * Unchecked exception for the sorm library, optionally wrapping a cause.
 */
package tiny.lib.sorm.exception;

public class SormException extends RuntimeException {
  public SormException() {
    super();
  }

  public SormException(String message, Throwable cause) {
    super(message, cause);
  }

}
