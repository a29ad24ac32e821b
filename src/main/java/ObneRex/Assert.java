/*
 * Static checks that throw an unchecked exception when the condition is false.
 */
package ObneRex;

public class Assert {

	public static void assert_(boolean b) throws AssertionException {
		if (!b)
			throw new AssertionException();
	}

	public static void assert_(boolean b, String msg)
			throws AssertionException {
		if (!b)
			throw new AssertionException(msg);
	}

	/**
	 * Without a message this throws PreconditionFailedException; with a message it throws
	 * AssertionException.
	 */
	public static void ensure(boolean b) throws PreconditionFailedException {
		if (!b)
			throw new PreconditionFailedException();
	}

	public static void ensure(boolean b, String msg) throws AssertionException {
		if (!b)
			throw new AssertionException(msg);
	}

	public static void require(boolean b) throws PreconditionFailedException {
		if (!b)
			throw new PreconditionFailedException();
	}

	/**
	 * It declares no throws clause, which compiles because these exceptions are unchecked.
	 */
	public static void require(boolean b, String msg) {
		if (!b)
			throw new PreconditionFailedException(msg);
	}
}
