/*
 * Checks String2Grammar and CoreComputeUtil on expressions: variable offsets, precedence,
 * functions, if/elseif/else chains and parse errors. It also checks the printed output of two main
 * methods. The Main helper swaps the process-wide System.out, so its capture also picks up
 * anything else printed at the same moment. The first test leaves compute_engine.conf set for the
 * rest of the JVM.
 */
package com.brinolix.parser.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.core.CoreComputeUtilUtil;
import com.brinolix.util.compute_engine.core.GrammarTreeNode;

public class String2GrammarTest {

	/**
	 * Calls the static main reflectively. The (Object) cast passes the empty array as the single
	 * argument instead of spreading it as varargs, and finally restores System.out even when main
	 * throws.
	 */
	static String Main(Class<?> program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	@Test
	public void TestComputeEngine_prints_tree_children_and_value() throws Exception {
		File dir = Files.createTempDirectory("ce_conf").toFile();
		Files.writeString(new File(dir, "simulator.cm").toPath(), "max(t, 2) * 3 + sqrt(16) - year() * 0$");
		// Points Constant.GetPath at the temp directory that holds the simulator.cm written above.
		System.setProperty("compute_engine.conf", dir.getAbsolutePath());
		String[] lines = Main(TestComputeEngine.class).split("\\R");
		assertEquals("(- (+ (* (max t 2) 3) (sqrt 16)) (* year 0))", lines[0]);
		assertEquals("2", lines[1]);
		// 10 = max(t, 2) * 3 + sqrt(16) - year() * 0, so max(t, 2) must evaluate to 2.
		assertEquals(10.0, Double.parseDouble(lines[2]), 0);
	}

	@Test
	public void CoreComputeUtilUtil_prints_false() throws Exception {
		assertEquals("false", Main(CoreComputeUtilUtil.class));
	}

	@Test
	public void variables_with_offsets() throws Exception {
		GrammarTreeNode node = String2Grammar.Generate("meterdata_M1_10101'+1-meterdata_M1_10101");
		assertEquals("-", node.evaluate);
		assertEquals("meterdata_M1_10101", node.evaluateItemList.get(0).var_sign);
		// A trailing 'N suffix is the offset: x'+1 gives 1, x'-2 gives -2, and a name with no
		// suffix gives 0.
		assertEquals(1, node.evaluateItemList.get(0).var_offset);
		assertEquals(0, node.evaluateItemList.get(1).var_offset);
		assertEquals(-2, String2Grammar.Generate("x'-2").var_offset);
	}

	@Test
	public void precedence_functions_and_if_chain() throws Exception {
		HashMap<String, Double> data = new HashMap<String, Double>();
		data.put("a", 3.0);
		data.put("time_price_J", 0.5);
		assertEquals(7.0, CoreComputeUtil.ComputeNode(String2Grammar.Generate("1+2*a"), data), 0);
		assertEquals(9.0, CoreComputeUtil.ComputeNode(String2Grammar.Generate("(1+2)*a"), data), 0);
		assertEquals(2.0E-4, CoreComputeUtil.ComputeNode(String2Grammar.Generate("1.0E-4*2"), data), 1e-12);
		// 3 × 0.5 = 1.5, so other_time_price_J takes the value stored under time_price_J.
		assertEquals(1.5, CoreComputeUtil.ComputeNode(String2Grammar.Generate("a*other_time_price_J"), data), 0);
		assertEquals(3.0, CoreComputeUtil.ComputeNode(String2Grammar.Generate("abs(0-a)"), data), 0);
		assertEquals(8.0, CoreComputeUtil.ComputeNode(String2Grammar.Generate("pow(2,a)"), data), 0);
		// fmod keeps the sign of the dividend: -7 mod 3 is -1, not 2.
		assertEquals(-1.0, CoreComputeUtil.ComputeNode(String2Grammar.Generate("fmod(0-7,a)"), data), 0);
		assertTrue(CoreComputeUtil.ComputeNode(String2Grammar.Generate("year()"), data) > 2000);
		String chain = "if (a > 5 || !(a >= 0)) {1} elseif (a == 3 && a != 4) {2} else {3}";
		GrammarTreeNode node = String2Grammar.Generate(chain);
		assertEquals("compare", node.type);
		assertEquals("compare", node.compare_no_node.type);
		// With a = 3 the if condition fails (3 > 5 is false, !(3 >= 0) is false) and the elseif
		// holds, giving 2; with a = 4 both fail and else gives 3.
		assertEquals(2.0, CoreComputeUtil.ComputeNode(node, data), 0);
		data.put("a", 4.0);
		assertEquals(3.0, CoreComputeUtil.ComputeNode(node, data), 0);
	}

	@Test
	public void a_number_as_condition_and_bad_input_raise() throws Exception {
		try {
			String2Grammar.Generate("if (1) {2} else {3}");
			// AssertionError is an Error, so catch (Exception) lets it through and the test fails
			// when no exception is raised.
			throw new AssertionError("no error");
		} catch (Exception e) {
			assertEquals("GrammarCompare error:1", e.getMessage());
		}
		try {
			String2Grammar.Generate("1+*2");
			throw new AssertionError("no error");
		} catch (RuntimeException e) {
		}
	}
}
