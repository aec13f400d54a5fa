package text;

/** Chained string building for log lines: TextBuilder.create("a").append(b).toString(). */
public class TextBuilder {
	private final StringBuilder builder;

	private TextBuilder(String start) {
		builder = new StringBuilder(start);
	}

	public static TextBuilder create(String start) {
		return new TextBuilder(start);
	}

	public TextBuilder append(Object value) {
		builder.append(value);
		return this;
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
