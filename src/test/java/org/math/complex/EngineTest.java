/*
 * Tests of SymbolRegistry, which compiles text into expressions and named definitions and
 * evaluates them over real or complex numbers. Each test starts with one frame pushed, so the
 * definitions it makes sit in a frame that popFrame drops. The tests cover operator binding,
 * implicit products, arity taken from free variables, lookups by name and argument count, error
 * messages and how exceptions pass out.
 */
package org.math.complex;

import static org.junit.Assert.*;

import com.calculator.ui.Distributions;
import org.junit.Before;
import org.junit.Test;

public class EngineTest {
	private SymbolRegistry r;

	@Before
	public void setUp() {
		r = new SymbolRegistry();
		// The frame test expects one popFrame to drop this frame and a second to throw
		// IllegalStateException.
		r.pushFrame();
	}

	private double val(String s) throws SyntaxException {
		return r.evaluate(s).evaluate();
	}

	private String error(String s) {
		try {
			r.compile(s);
			return null;
		} catch (SyntaxException e) {
			return e.getMessage();
		}
	}

	@Test
	public void precedence() throws SyntaxException {
		assertEquals(14, val("2+3*4"), 0);
		assertEquals(20, val("(2+3)*4"), 0);
		// 8/2/2 = 2 shows division groups left to right, 2^3^2 = 2^9 = 512 shows ^ groups right to
		// left, and 2^3! = 2^6 = 64 shows ! binds tighter than ^.
		assertEquals(2, val("8/2/2"), 0);
		assertEquals(512, val("2^3^2"), 0);
		assertEquals(64, val("2^3!"), 0);
		// The typeset times, minus and divide signs act as *, - and /: 6 - 0.5 = 5.5.
		assertEquals(5.5, val("3 \u00D7 2 \u2212 1 \u00F7 2"), 0);
	}

	@Test
	public void implicitMultiplication() throws SyntaxException {
		assertEquals(6, r.evaluate("2x").evaluate(3), 0);
		// At x = 4, 0.2 * (4-2)^3 = 0.2 * 8 = 1.6, so the power is taken before the implied
		// product.
		assertEquals(1.6, r.evaluate("0.2(x -2)^3").evaluate(4), 1e-12);
		assertEquals(8, r.evaluate("(x+1)(x-1)").evaluate(3), 0);
		assertEquals(2, r.evaluate("2sin(x)").evaluate(Math.PI / 2), 0);
		assertEquals(2 * Math.PI, val("2\u03C0"), 0);
		assertEquals(12, val("3(4)"), 0);
		assertEquals(4, val("\u221A(16)"), 0);
	}

	@Test
	public void unaryMinus() throws SyntaxException {
		// -2^2 = -4, so the minus applies to the power; a minus may still open an exponent or
		// follow *.
		assertEquals(-4, val("-2^2"), 0);
		assertEquals(0.5, val("2^-1"), 0);
		assertEquals(-6, val("3*-2"), 0);
		assertEquals(3, val("--3"), 0);
	}

	@Test
	public void factorial() throws SyntaxException {
		assertEquals(6, val("3!"), 0);
		assertEquals(1, val("0!"), 0);
		assertTrue(Double.isNaN(val("2.5!")));
		assertEquals(40, val("3 + 2*3 + 5^2 + 3!"), 0);
	}

	@Test
	public void arityFromFreeVariables() throws SyntaxException {
		assertEquals(0, r.evaluate("5+pi").arity());
		assertEquals(1, r.evaluate("x^2").arity());
		Expression f = r.evaluate("x^2 \u2212 y^2");
		assertEquals(2, f.arity());
		assertEquals(5, f.evaluate(3, 2), 0);
		// A bare y is expected to have arity 2, so y takes the second parameter even when no x
		// appears.
		assertEquals(2, r.evaluate("y").arity());
	}

	@Test
	public void definitionsAndFrames() throws SyntaxException {
		// f(2) = 0 + 0.4*4 + 4 = 5.6.
		Definition f = r.define(r.compile("f(x) = 0.2(x -2)^3 + 0.4*x^2 + 4"));
		assertTrue(f.isAdded());
		assertEquals(5.6, val("f(2)"), 1e-12);
		CompiledExpression row = r.compile("y = 3(x)");
		assertEquals("y", row.name);
		assertEquals(1, row.expression.arity());
		r.define(row);
		assertEquals(6, val("y(2)"), 0);
		// y was defined with one argument, so a bare y is still a free variable; lookups go by
		// name and argument count.
		assertEquals(2, r.evaluate("x + y").arity());
		r.define(r.compile("a = 5"));
		assertEquals(10, val("2a"), 0);
		r.define(r.compile("g(x, t) = x*t"));
		assertEquals(6, val("g(2, 3)"), 0);
		assertFalse(r.define(r.compile("1+1")).isAdded());
		r.undefine(f.getSymbol());
		assertFalse(r.lookup("f", 1).isDefined());
		r.popFrame();
		assertFalse(r.lookup("a", 0).isDefined());
		try {
			r.popFrame();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void lookupFlags() throws SyntaxException {
		r.define(r.compile("h(x) = x"));
		Distributions.Flags sin = r.lookup("sin", 1);
		assertTrue(sin.isDefined() && sin.isReserved() && sin.isPredefined());
		Distributions.Flags h = r.lookup("h", 1);
		assertTrue(h.isDefined());
		assertFalse(h.isReserved() || h.isPredefined());
		assertFalse(r.lookup("h", 2).isDefined());
		// y with one argument is not reserved, which is why y = 3(x) could be defined above.
		assertFalse(r.lookup("y", 1).isReserved());
	}

	@Test
	public void syntaxErrors() {
		assertEquals("Incomplete expression", error("2+"));
		assertEquals("Missing )", error("(2"));
		assertEquals("Unexpected )", error("2)"));
		assertEquals("foo is not defined", error("foo"));
		assertEquals("More than 1 =", error("a=b=1"));
		assertEquals("x is reserved", error("x = 5"));
		assertEquals("Can't define 2x", error("2x = 1"));
		assertEquals("sin doesn't take 2 arguments", error("sin(1, 2)"));
	}

	@Test
	public void wrongArgumentCounts() throws SyntaxException {
		try {
			// Too many arguments surface as a StepSizeException from evaluation, not as a
			// SyntaxException.
			r.evaluate("x^2").evaluate(1, 2);
			fail();
		} catch (StepSizeException e) {
			assertEquals("Didn't expect 2 arguments", e.getMessage());
		}
	}

	@Test
	public void functionExceptionsPassOut() throws SyntaxException {
		StepSizeException step = new StepSizeException("step", true, 0, 1);
		r.register("boom", new Expression() {
			public int arity() { return 1; }
			public double evaluate(double[] args) { throw step; }
			public Complex evaluate(Complex[] args) { throw step; }
		});
		try {
			r.evaluate("2boom(x)").evaluate(0.5);
			fail();
		} catch (StepSizeException e) {
			// The very instance thrown inside a registered function is expected to reach the
			// caller, not a wrapped copy.
			assertSame(step, e);
		}
	}

	@Test
	public void complexResults() throws SyntaxException {
		assertEquals("2i", NumberFormatter.formatComplex(r.evaluate("\u221A(\u22124)").evaluateComplex(), 100, 2));
		Complex ln = r.evaluate("ln(-1)").evaluateComplex();
		assertEquals(0, ln.re, 0);
		assertEquals(Math.PI, ln.im, 1e-15);
		// Real evaluation gives NaN for sqrt(-4), where the complex path above gave 2i.
		assertTrue(Double.isNaN(val("sqrt(-4)")));
		assertEquals(-1, r.evaluate("i^2").evaluateComplex().re, 1e-15);
		// The principal cube root of -8 is expected, 1 + √3 i, not -2.
		assertEquals(Math.sqrt(3), r.evaluate("(-8)^(1/3)").evaluateComplex().im, 1e-12);
	}
}
