/*
 * Solve gets first values 1 and 1, second values 2 and 3 and an energy E near 2.09e11. Each share
 * is expected to get its first value plus E-2 in proportion to the square of its second value,
 * that is 4/13 and 9/13, to within 0.001.
 */
package com.brinolix.util.split;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.brinolix.util.compute_engine.util.DoubleTimeObject;

public class SplitAlgorithmTest {

	@Test
	public void a_rounding_residual_is_spread_over_the_shares() {
		double energy = 2.0891999999999997E11;
		List<DoubleTimeObject> result = new ArrayList<DoubleTimeObject>();
		result.add(new DoubleTimeObject());
		result.add(new DoubleTimeObject());
		SplitAlgorithm.Instance().Solve(Arrays.asList(1.0, 1.0), Arrays.asList(2.0, 3.0), energy, result);
		assertEquals(1 + (energy - 2) * 4 / 13, result.get(0).data_value, 1e-3);
		assertEquals(1 + (energy - 2) * 9 / 13, result.get(1).data_value, 1e-3);
	}
}
