/**
 * One row of a text page: a title row (a paragraph that starts with "*") or an indented body row.
 */
public final class TextLine {

	public final String text;
	public final boolean title;
	public final int indent;

	public TextLine(String text, boolean title, int indent) {
		this.text = text;
		this.title = title;
		this.indent = indent;
	}
}
