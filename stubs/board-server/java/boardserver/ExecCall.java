/*
 * Part of the board server stand-in (stubs/board-server), a small working replacement of the app's
 * SOAP web service for tests and tries; not the real server.
 *
 * One stored procedure call as the app sends it (SQLUtils.buildSP):
 * Exec name @Param=value, @Param=value, ...
 * with numbers bare, text in single quotes (a quote inside doubled) and NULL.
 */
package boardserver;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

final class ExecCall {

	final String procedure;
	/** The parameters by name without the @, any case; a NULL is kept as a null value. */
	final Map<String, Object> params = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	private final String text;
	private int pos;

	private ExecCall(String text) throws ExecSyntaxException {
		this.text = text;
		skipSpace();
		String keyword = word();
		if (!keyword.equalsIgnoreCase("Exec") && !keyword.equalsIgnoreCase("Execute"))
			throw error("Incorrect syntax near '" + keyword + "': expected Exec");
		skipSpace();
		procedure = name();
		if (procedure.isEmpty())
			throw error("No procedure named after Exec");
		skipSpace();
		while (pos < text.length()) {
			if (text.charAt(pos) != '@')
				throw error("Incorrect syntax near '" + rest() + "': expected @parameter");
			pos++;
			String param = word();
			if (param.isEmpty())
				throw error("A parameter has no name");
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '=')
				throw error("Incorrect syntax near '@" + param + "': expected =");
			pos++;
			skipSpace();
			Object value = value();
			if (params.containsKey(param))
				throw error("Procedure " + procedure + " was given @" + param + " more than once");
			params.put(param, value);
			skipSpace();
			if (pos < text.length()) {
				if (text.charAt(pos) != ',')
					throw error("Incorrect syntax near '" + rest() + "': expected ,");
				pos++;
				skipSpace();
				if (pos >= text.length())
					throw error("Incorrect syntax: a parameter list ends with ,");
			}
		}
	}

	static ExecCall parse(String text) throws ExecSyntaxException {
		if (text == null)
			throw new ExecSyntaxException("No procedure call was sent");
		return new ExecCall(text);
	}

	private Object value() throws ExecSyntaxException {
		if (pos >= text.length())
			throw error("A parameter has no value");
		char c = text.charAt(pos);
		if ((c == 'N' || c == 'n') && pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
			pos++;
			c = '\'';
		}
		if (c == '\'') {
			StringBuilder sb = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= text.length())
					throw error("Unclosed quotation mark in the parameter list");
				char d = text.charAt(pos++);
				if (d == '\'') {
					if (pos < text.length() && text.charAt(pos) == '\'') {
						sb.append('\'');
						pos++;
					}
					else
						return sb.toString();
				}
				else
					sb.append(d);
			}
		}
		int start = pos;
		while (pos < text.length() && text.charAt(pos) != ',' && !Character.isWhitespace(text.charAt(pos)))
			pos++;
		String token = text.substring(start, pos);
		if (token.equalsIgnoreCase("NULL"))
			return null;
		try {
			BigDecimal number = new BigDecimal(token);
			if (token.matches("[-+]?\\d+")) {
				try {
					return Long.valueOf(number.longValueExact());
				} catch (ArithmeticException e) {
					return number;
				}
			}
			return number;
		} catch (NumberFormatException e) {
			throw error("Incorrect syntax near '" + token + "'");
		}
	}

	private String word() {
		int start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		return text.substring(start, pos);
	}

	/** A procedure name, possibly with a schema (dbo.name) or in brackets. */
	private String name() {
		int start = pos;
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '@')
			pos++;
		String name = text.substring(start, pos);
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			name = name.substring(dot + 1);
		if (name.startsWith("[") && name.endsWith("]"))
			name = name.substring(1, name.length() - 1);
		return name;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private String rest() {
		String rest = text.substring(pos);
		return rest.length() > 20 ? rest.substring(0, 20) : rest;
	}

	private ExecSyntaxException error(String message) {
		return new ExecSyntaxException(message);
	}

	static final class ExecSyntaxException extends Exception {
		private static final long serialVersionUID = 1L;

		ExecSyntaxException(String message) {
			super(message);
		}
	}
}
