/*
 * Subtype of AssertionException, with an optional message.
 */
package ObneRex;

public class PostconditionFailedException extends AssertionException {

	public PostconditionFailedException() {
		super();
	}

	public PostconditionFailedException(String msg) {
		super(msg);
	}

}
