/*
 * Compiles calculator text into functions of complex arguments and keeps the symbols they may
 * call. compile() parses the text into a tree of Node lambdas, each calling Complex.apply or a
 * symbol's function, and wraps it in a CompiledFunction; define() then stores named results in the
 * top frame. Calls and constants are looked up during parsing and their Expression is captured. A
 * compiled function therefore keeps using the definition that existed at compile time, even after
 * a later definition or popFrame().
 */
package org.math.complex;

import com.calculator.ui.Distributions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The symbol registry and the parser. Symbols are keyed by name and arity and kept in frames: the
 * built-ins and everything defined before the first pushFrame() are in the base frame, pushFrame()
 * pushes a frame and popFrame() pops the top one together with what was defined in it. The latest
 * definition wins.
 */
public class SymbolRegistry {
	/**
	 * Order matters: the constructor pairs these names with its values by index, and both
	 * spellings of pi get π.
	 */
	private static final List<String> CONSTANTS = Arrays.asList("pi", "\u03C0", "e", "i");
	private static final List<String> FUNCTIONS = Arrays.asList("sqrt", "exp", "ln", "log", "sin",
			"cos", "tan", "asin", "acos", "atan", "abs", "floor", "ceil");

	/**
	 * Never empty: the constructor adds the base frame and popFrame() refuses to remove it.
	 */
	private final List<List<Symbol>> frames = new ArrayList<>();

	private interface Node {
		Complex eval(Complex[] args);
	}

	/**
	 * A compiled function. Its variables read the arguments by position.
	 */
	private static class CompiledFunction extends Expression {
		private final int arity;
		private final Node body;

		CompiledFunction(int arity, Node body) {
			this.arity = arity;
			this.body = body;
		}

		@Override
		public int arity() {
			return arity;
		}

		@Override
		public double evaluate(double[] args) {
			Complex[] values = new Complex[args.length];
			for (int k = 0; k < args.length; k++) {
				values[k] = new Complex(args[k], 0);
			}
			Complex result = evaluate(values);
			// Example: sqrt of −1 gives i, so the real result is NaN.
			return result.im == 0 ? result.re : Double.NaN;
		}

		@Override
		public Complex evaluate(Complex[] args) {
			checkArity(args.length);
			return body.eval(args);
		}
	}

	public SymbolRegistry() {
		frames.add(new ArrayList<Symbol>());
		Complex[] values = {new Complex(Math.PI, 0), new Complex(Math.PI, 0), new Complex(Math.E, 0), new Complex(0, 1)};
		for (int k = 0; k < values.length; k++) {
			Complex value = values[k];
			// value is a new local on each pass, so each lambda keeps its own constant.
			register(CONSTANTS.get(k), new CompiledFunction(0, args -> value));
		}
		for (String name : FUNCTIONS) {
			// Each built-in takes one argument and hands it to Complex.apply under its own name.
			register(name, new CompiledFunction(1, op(name, args -> args[0], null)));
		}
	}

	public void register(String name, Expression f) {
		// The symbol goes into the top frame; find() searches newest first, so it hides any older
		// symbol with the same name and arity.
		top().add(new Symbol(name, f.arity(), f));
	}

	/**
	 * Compiles "expr", "name = expr" (a function of the free variables x and SyntaxException it uses) or
	 * "name(p, q) = expr".
	 */
	public CompiledExpression compile(String s) throws SyntaxException {
		s = s.replace('\u00D7', '*').replace('\u2212', '-').replace('\u00F7', '/');
		int eq = s.indexOf('=');
		if (eq < 0) {
			Parser body = new Parser(s, null);
			Node n = body.parse();
			// Arity comes from the free variables used: "x*y" gives 2 and "3+4" gives 0.
			return new CompiledExpression(new CompiledFunction(body.free, n), null);
		}
		if (s.indexOf('=', eq + 1) >= 0) {
			throw new SyntaxException("More than 1 =");
		}
		String left = s.substring(0, eq);
		Parser head = new Parser(left, null);
		String name = head.name();
		List<String> params = null;
		boolean ok = name != null;
		if (ok && head.eat('(')) {
			params = new ArrayList<>();
			do {
				params.add(head.name());
			} while (head.eat(','));
			// "f()" reads no parameter name and so fails, as does a missing ).
			ok = head.eat(')') && !params.contains(null);
		}
		// Leftover text also fails: in "f x = 1" the x remains after the name.
		if (!ok || head.peek() != 0) {
			throw new SyntaxException("Can't define " + left.trim());
		}
		// y is not reserved; only x, the constants and the built-in functions are.
		if (isReserved(name)) {
			throw new SyntaxException(name + " is reserved");
		}
		Parser body = new Parser(s.substring(eq + 1), params);
		Node n = body.parse();
		// With parameters, x and y are not free variables (see primary()), so an x in "g(a) = a +
		// x" is looked up only as a zero-argument symbol.
		return new CompiledExpression(new CompiledFunction(params == null ? body.free : params.size(), n), name);
	}

	public Definition define(CompiledExpression parsed) {
		// Plain expressions leave the registry unchanged.
		if (parsed.name == null) {
			return new Definition(false, null);
		}
		// There is no duplicate check: a second definition with the same name and arity simply
		// hides the first.
		Symbol symbol = new Symbol(parsed.name, parsed.expression.arity(), parsed.expression);
		top().add(symbol);
		return new Definition(true, symbol);
	}

	public void undefine(Symbol symbol) {
		for (List<Symbol> frame : frames) {
			// Symbol keeps Object's equals, so this removes that exact instance from whichever
			// frame holds it.
			frame.remove(symbol);
		}
	}

	/**
	 * Flags: the symbol exists; the name belongs to the parser; the symbol is below the top frame.
	 */
	public Distributions.Flags lookup(String name, int arity) {
		Symbol symbol = find(name, arity);
		Distributions.Flags flags = new Distributions.Flags();
		flags.setDefined(symbol != null);
		flags.setReserved(isReserved(name));
		// A symbol that is found but is not in the top frame was defined before the last
		// pushFrame(); built-ins are included.
		flags.setPredefined(symbol != null && !top().contains(symbol));
		return flags;
	}

	/**
	 * Named input is compiled but not defined, so the name is dropped.
	 */
	public Expression evaluate(String s) throws SyntaxException {
		return compile(s).expression;
	}

	public void pushFrame() {
		frames.add(new ArrayList<Symbol>());
	}

	public void popFrame() {
		if (frames.size() < 2) {
			throw new IllegalStateException("No frame to pop");
		}
		frames.remove(frames.size() - 1);
	}

	private List<Symbol> top() {
		return frames.get(frames.size() - 1);
	}

	private static boolean isReserved(String name) {
		return name.equals("x") || CONSTANTS.contains(name) || FUNCTIONS.contains(name);
	}

	/**
	 * The latest symbol with that name and arity; an arity of -1 matches any arity above 0.
	 */
	private Symbol find(String name, int arity) {
		// Newest frame first and, within a frame, newest entry first, which makes the latest
		// definition win.
		for (int k = frames.size() - 1; k >= 0; k--) {
			List<Symbol> frame = frames.get(k);
			for (int n = frame.size() - 1; n >= 0; n--) {
				Symbol symbol = frame.get(n);
				// Arity −1 asks whether the name can be called at all, before its arguments have
				// been counted.
				if (symbol.name.equals(name) && (arity < 0 ? symbol.arity > 0 : symbol.arity == arity)) {
					return symbol;
				}
			}
		}
		return null;
	}

	private static Node op(String name, Node u, Node v) {
		if (v == null) {
			// One-argument operations get ZERO as an unused second operand.
			return args -> Complex.apply(name, u.eval(args), Complex.ZERO);
		}
		return args -> Complex.apply(name, u.eval(args), v.eval(args));
	}

	private static Node call(Expression f, List<Node> list) {
		return args -> {
			// Arguments are evaluated on every call using the caller's own args; the parser chose
			// f by matching arity, so the count fits.
			Complex[] values = new Complex[list.size()];
			for (int k = 0; k < values.length; k++) {
				values[k] = list.get(k).eval(args);
			}
			return f.evaluate(values);
		};
	}

	/**
	 * Recursive descent, loosest first: + -, then * / and implicit multiplication, unary minus,
	 * ^ (right-associative), postfix !, then numbers, names, calls, parentheses and the radical.
	 */
	private class Parser {
		private final String s;
		private final List<String> params;
		private int pos;
		// 0 when neither x nor SyntaxException is used, 1 for x alone, 2 when SyntaxException is used.
		int free;

		Parser(String s, List<String> params) {
			this.s = s;
			this.params = params;
		}

		char peek() {
			// Only spaces are skipped, and the skip moves pos, so later reads start at the next
			// token.
			while (pos < s.length() && s.charAt(pos) == ' ') {
				pos++;
			}
			return pos < s.length() ? s.charAt(pos) : 0;
		}

		boolean eat(char c) {
			if (peek() != c) {
				return false;
			}
			pos++;
			return true;
		}

		// Letters only; the letter pi always stands alone, so "2πx" reads as 2·π·x.
		String name() {
			char c = peek();
			int start = pos;
			if (c == '\u03C0') {
				pos++;
			} else {
				while (pos < s.length() && Character.isLetter(s.charAt(pos)) && s.charAt(pos) != '\u03C0') {
					pos++;
				}
			}
			// null when no letter is at pos.
			return pos > start ? s.substring(start, pos) : null;
		}

		Node parse() throws SyntaxException {
			Node n = sum();
			// Text left after a complete sum is an error: "2)" gives "Unexpected )".
			if (peek() != 0) {
				throw unexpected();
			}
			return n;
		}

		private SyntaxException unexpected() {
			return new SyntaxException(peek() == 0 ? "Incomplete expression" : "Unexpected " + peek());
		}

		private Node sum() throws SyntaxException {
			Node n = product();
			// Left-associative: "1-2-3" is (1-2)-3 = −4.
			for (char c = peek(); c == '+' || c == '-'; c = peek()) {
				pos++;
				n = op(String.valueOf(c), n, product());
			}
			return n;
		}

		private Node product() throws SyntaxException {
			Node n = unary();
			while (true) {
				char c = peek();
				if (c == '*' || c == '/') {
					pos++;
					n = op(String.valueOf(c), n, unary());
				} else if (Character.isLetterOrDigit(c) || c == '.' || c == '(' || c == '\u221A') {
					n = op("*", n, power());
				} else {
					return n;
				}
			}
		}

		private Node unary() throws SyntaxException {
			if (eat('-')) {
				// Minus binds more loosely than ^: "-2^2" is −(2^2) = −4.
				return op("neg", unary(), null);
			}
			if (eat('+')) {
				return unary();
			}
			return power();
		}

		private Node power() throws SyntaxException {
			Node n = postfix();
			// The exponent is parsed with unary(), which can reach power() again, making ^
			// right-associative: "2^3^2" is 2^9 = 512, and "2^-1" is 0.5.
			return eat('^') ? op("^", n, unary()) : n;
		}

		private Node postfix() throws SyntaxException {
			Node n = primary();
			// Repeated marks apply from the left: "3!!" is (3!)! = 720.
			while (eat('!')) {
				n = op("!", n, null);
			}
			return n;
		}

		private Node primary() throws SyntaxException {
			char c = peek();
			if (eat('(')) {
				Node n = sum();
				if (!eat(')')) {
					throw new SyntaxException("Missing )");
				}
				return n;
			}
			if (eat('\u221A')) {
				// The radical takes a postfix operand, so "√4!" is √24 and "√x^2" is (√x)^2.
				return op("sqrt", postfix(), null);
			}
			if (Character.isDigit(c) || c == '.') {
				int start = pos;
				// Dots are collected freely; "1.2.3" fails in parseDouble and is reported as a bad
				// number.
				while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
					pos++;
				}
				try {
					Complex value = new Complex(Double.parseDouble(s.substring(start, pos)), 0);
					return args -> value;
				} catch (NumberFormatException e) {
					throw new SyntaxException("Bad number " + s.substring(start, pos));
				}
			}
			String name = name();
			if (name == null) {
				throw unexpected();
			}
			// A name followed by ( is a call only if some symbol of that name takes arguments;
			// otherwise the ( starts an implicit product, so "x(2)" is x·2.
			if (peek() == '(' && find(name, -1) != null) {
				pos++;
				List<Node> list = new ArrayList<>();
				do {
					list.add(sum());
				} while (eat(','));
				if (!eat(')')) {
					throw new SyntaxException("Missing )");
				}
				// Once the arguments are counted, the symbol with exactly that arity is chosen.
				Symbol f = find(name, list.size());
				if (f == null) {
					throw new SyntaxException(name + " doesn't take " + list.size() + (list.size() == 1 ? " argument" : " arguments"));
				}
				return call(f.function, list);
			}
			// Parameters are checked first, so a parameter named e hides the constant e.
			int index = params == null ? -1 : params.indexOf(name);
			if (index >= 0) {
				return args -> args[index];
			}
			// Constants include zero-argument definitions such as "a = 3".
			Symbol constant = find(name, 0);
			if (constant != null) {
				return call(constant.function, new ArrayList<Node>());
			}
			if (params == null && (name.equals("x") || name.equals("y"))) {
				int k = name.equals("x") ? 0 : 1;
				// Using y alone still gives arity 2, with x as an unused first argument.
				free = Math.max(free, k + 1);
				return args -> args[k];
			}
			// Reached for a function name written without (, as in "sin x".
			if (find(name, -1) != null) {
				throw new SyntaxException(name + " needs its arguments in ( )");
			}
			throw new SyntaxException(name + " is not defined");
		}
	}
}
