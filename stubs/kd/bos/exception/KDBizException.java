// Stand-in for the platform: the unchecked business-rule exception.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
