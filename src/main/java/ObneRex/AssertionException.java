/*
 * Unchecked base type for the failures raised by Assert.
 */
package ObneRex;

public class AssertionException extends RuntimeException {
	public AssertionException() {
		super();
	}

	public AssertionException(String msg) {
		super(msg);
	}
}
