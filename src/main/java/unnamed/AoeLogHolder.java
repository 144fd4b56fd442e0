/*
 * Builds one static MessageStore at class load; initTaskStore ignores its argument.
 */
package unnamed;

public final class AoeLogHolder {
	private static MessageStore taskStore;

	static {
		AoeLogHolder.taskStore = new MessageStore();
	}

	public static void initTaskStore(final String s) {
	}
}
