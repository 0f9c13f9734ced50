/*
 * Wraps command-line arguments, giving null-safe positional access and a mode code taken from the
 * second argument.
 */
package zendelia;

public final class CommandArgs {
	private String[] args;

	public CommandArgs(String[] paramArrayOfString) {
		this.args = paramArrayOfString;
	}

	public final String getArg(int paramInt) {
		return this.args.length <= paramInt ? null : this.args[paramInt];
	}

	/**
	 * Compares case-insensitively: N gives 1, S 2, M 3, R 4, P 5. A missing or other argument
	 * gives 0, so "s" yields 2.
	 */
	public final int getModeCode() {
		int i = 0;
		if (this.args.length < 2) return i;
		String str = this.args[1];
		if (str.equalsIgnoreCase("N")) return 1;
		if (str.equalsIgnoreCase("S")) return 2;
		if (str.equalsIgnoreCase("M")) return 3;
		if (str.equalsIgnoreCase("R")) return 4;
		if (str.equalsIgnoreCase("P")) return 5;
		return i;
	}
}
