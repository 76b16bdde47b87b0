import java.util.Vector;

/**
 * Builds a text page into rows: each paragraph is wrapped to the width; a paragraph that starts
 * with "*" is a title row, the others are indented by 6 pixels.
 */
public final class MenuBuilder {

	public TextLine[] buildLines(String text, int width) {
		Vector rows = new Vector();
		String[] paragraphs = GameState.split(text, '\n');
		for (int i = 0; i < paragraphs.length; i++) {
			boolean title = paragraphs[i].startsWith("*");
			String body = title ? paragraphs[i].substring(1) : paragraphs[i];
			String[] lines = GameState.wrapText(body, title ? width : width - 6, GameCanvas.font, false);
			for (int j = 0; j < lines.length; j++) {
				rows.addElement(new TextLine(lines[j], title, title ? 0 : 6));
			}
		}
		TextLine[] out = new TextLine[rows.size()];
		rows.copyInto(out);
		return out;
	}
}
