/*
 * Plain mutable holder of a text label and an integer star value, with no checks on either.
 */
package zendelia;

public final class StarRating
{

	private String label;
	private int star;

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setStar(int star) {
		this.star = star;
	}

	public final int getStar() {
		return this.star;
	}

	public final String getLabel() {
		return this.label;
	}
}
