/*
 * Thrown by Assert.require, and by Assert.ensure when no message is given.
 */
package ObneRex;

public class PreconditionFailedException extends AssertionException {

	public PreconditionFailedException() {
		super();
	}

	public PreconditionFailedException(String msg) {
		super(msg);
	}

}
