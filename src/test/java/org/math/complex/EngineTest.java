package org.math.complex;

import static org.junit.Assert.*;

import com.calculator.ui.Distributions;
import org.junit.Before;
import org.junit.Test;

public class EngineTest {
	private x r;

	@Before
	public void setUp() {
		r = new x();
		r.a();
	}

	private double val(String s) throws y {
		return r.evaluate(s).a();
	}

	private String error(String s) {
		try {
			r.compile(s);
			return null;
		} catch (y e) {
			return e.getMessage();
		}
	}

	@Test
	public void precedence() throws y {
		assertEquals(14, val("2+3*4"), 0);
		assertEquals(20, val("(2+3)*4"), 0);
		assertEquals(2, val("8/2/2"), 0);
		assertEquals(512, val("2^3^2"), 0);
		assertEquals(64, val("2^3!"), 0);
		assertEquals(5.5, val("3 \u00D7 2 \u2212 1 \u00F7 2"), 0);
	}

	@Test
	public void implicitMultiplication() throws y {
		assertEquals(6, r.evaluate("2x").a(3), 0);
		assertEquals(1.6, r.evaluate("0.2(x -2)^3").a(4), 1e-12);
		assertEquals(8, r.evaluate("(x+1)(x-1)").a(3), 0);
		assertEquals(2, r.evaluate("2sin(x)").a(Math.PI / 2), 0);
		assertEquals(2 * Math.PI, val("2\u03C0"), 0);
		assertEquals(12, val("3(4)"), 0);
		assertEquals(4, val("\u221A(16)"), 0);
	}

	@Test
	public void unaryMinus() throws y {
		assertEquals(-4, val("-2^2"), 0);
		assertEquals(0.5, val("2^-1"), 0);
		assertEquals(-6, val("3*-2"), 0);
		assertEquals(3, val("--3"), 0);
	}

	@Test
	public void factorial() throws y {
		assertEquals(6, val("3!"), 0);
		assertEquals(1, val("0!"), 0);
		assertTrue(Double.isNaN(val("2.5!")));
		assertEquals(40, val("3 + 2*3 + 5^2 + 3!"), 0);
	}

	@Test
	public void arityFromFreeVariables() throws y {
		assertEquals(0, r.evaluate("5+pi").c());
		assertEquals(1, r.evaluate("x^2").c());
		Expression f = r.evaluate("x^2 \u2212 y^2");
		assertEquals(2, f.c());
		assertEquals(5, f.a(3, 2), 0);
		assertEquals(2, r.evaluate("y").c());
	}

	@Test
	public void definitionsAndFrames() throws y {
		j f = r.define(r.compile("f(x) = 0.2(x -2)^3 + 0.4*x^2 + 4"));
		assertTrue(f.a());
		assertEquals(5.6, val("f(2)"), 1e-12);
		o row = r.compile("y = 3(x)");
		assertEquals("y", row.b);
		assertEquals(1, row.a.c());
		r.define(row);
		assertEquals(6, val("y(2)"), 0);
		assertEquals(2, r.evaluate("x + y").c());
		r.define(r.compile("a = 5"));
		assertEquals(10, val("2a"), 0);
		r.define(r.compile("g(x, t) = x*t"));
		assertEquals(6, val("g(2, 3)"), 0);
		assertFalse(r.define(r.compile("1+1")).a());
		r.undefine(f.b());
		assertFalse(r.lookup("f", 1).getFirstFlag());
		r.b();
		assertFalse(r.lookup("a", 0).getFirstFlag());
		try {
			r.b();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void lookupFlags() throws y {
		r.define(r.compile("h(x) = x"));
		Distributions.Flags sin = r.lookup("sin", 1);
		assertTrue(sin.getFirstFlag() && sin.getSecondFlag() && sin.getThirdFlag());
		Distributions.Flags h = r.lookup("h", 1);
		assertTrue(h.getFirstFlag());
		assertFalse(h.getSecondFlag() || h.getThirdFlag());
		assertFalse(r.lookup("h", 2).getFirstFlag());
		assertFalse(r.lookup("y", 1).getSecondFlag());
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
	public void wrongArgumentCounts() throws y {
		try {
			r.evaluate("x^2").a(1, 2);
			fail();
		} catch (StepSizeException e) {
			assertEquals("Didn't expect 2 arguments", e.getMessage());
		}
	}

	@Test
	public void functionExceptionsPassOut() throws y {
		StepSizeException step = new StepSizeException("step", true, 0, 1);
		r.b("boom", new Expression() {
			public int c() { return 1; }
			public double b(double[] args) { throw step; }
			public Complex a(Complex[] args) { throw step; }
		});
		try {
			r.evaluate("2boom(x)").a(0.5);
			fail();
		} catch (StepSizeException e) {
			assertSame(step, e);
		}
	}

	@Test
	public void complexResults() throws y {
		assertEquals("2i", NumberFormatter.formatComplex(r.evaluate("\u221A(\u22124)").b(), 100, 2));
		Complex ln = r.evaluate("ln(-1)").b();
		assertEquals(0, ln.re, 0);
		assertEquals(Math.PI, ln.im, 1e-15);
		assertTrue(Double.isNaN(val("sqrt(-4)")));
		assertEquals(-1, r.evaluate("i^2").b().re, 1e-15);
		assertEquals(Math.sqrt(3), r.evaluate("(-8)^(1/3)").b().im, 1e-12);
	}
}
