/*
 * Splits a total energy across periods, writing each share into the data_value of the
 * DoubleTimeObject at the same position in resultValue, which must have at least as many elements
 * as estimateValue. Solve corrects the estimates by their uncertainties and falls back to
 * SolveByRatio, a split in proportion to the estimates; both first let DataError handle unusable
 * estimates with an even split.
 */
package com.brinolix.util.split;

import com.brinolix.util.compute_engine.util.DoubleTimeObject;

import java.util.List;

public class SplitAlgorithm {

	private static SplitAlgorithm instance = new SplitAlgorithm();

	public static SplitAlgorithm Instance() {
		return instance;
	}

	private SplitAlgorithm() {
	}

	/**
	 * When any estimate is null or the estimates sum to exactly zero, writes energy/n to every
	 * entry and returns true, so energy 12 over 4 entries gives 3 each; otherwise writes nothing
	 * and returns false.
	 */
	private boolean DataError(List<Double> estimateValue, double energy, @SuppressWarnings("rawtypes") List resultValue) {
		boolean has_null = false;
		for (int i = 0; i < estimateValue.size(); i++) {
			Double estimate = (Double) estimateValue.get(i);
			if (estimate == null) {
				has_null = true;
				break;
			}
		}
		if (has_null) {
			double value = energy / estimateValue.size();
			for (int i = 0; i < estimateValue.size(); i++) {
				Object onedata = resultValue.get(i);
				((DoubleTimeObject) onedata).data_value = value;
			}
			return true;
		}
		double totalEstimateValue = 0.0d;
		for (int i = 0; i < estimateValue.size(); i++) {
			totalEstimateValue += (double) estimateValue.get(i).doubleValue();
		}
		if (totalEstimateValue == 0.0d) {

			double value = energy / estimateValue.size();
			for (int i = 0; i < estimateValue.size(); i++) {
				Object onedata = resultValue.get(i);
				((DoubleTimeObject) onedata).data_value = value;
			}
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param estimateValue
	 *            [I][double] 估计值
	 * @param uncertainty
	 *            [I][double] 历史同时段数据不确定度
	 * @param energy
	 *            [I][double] 用能总和
	 * @param resultValue
	 *            [U][List] 分摊结果
	 */
	public void Solve(List<Double> estimateValue, List<Double> uncertainty, double energy,
			@SuppressWarnings("rawtypes") List resultValue) {
		if (DataError(estimateValue, energy, resultValue)) {
			return;
		}

		// Sj2 sums the squared uncertainties and Xj the estimates; every uncertainty must be
		// non-null here.
		double Sj2 = 0.0d;
		double Xj = 0.0d;
		for (int i = 0; i < estimateValue.size(); i++) {
			Sj2 += (double) (uncertainty.get(i).doubleValue() * uncertainty.get(i).doubleValue());
			Xj += (double) estimateValue.get(i).doubleValue();
		}

		if (Sj2 < 0.000001d) {
			// 历史数据误差极小的用固定比例解
			SolveByRatio(estimateValue, energy, resultValue);
		} else {
			// 不确定度优化配置解
			for (int i = 0; i < estimateValue.size(); i++) {
				Object onedata = resultValue.get(i);
				// The gap energy-Xj is shared in proportion to each variance, so the shares add up
				// to energy. Example: estimates 10 and 20, uncertainties 1 and 3, energy 40 give
				// Sj2 10, gap 10, and results 11 and 29.
				double value = estimateValue.get(i).doubleValue()
						+ ((double) (energy - Xj) * (uncertainty.get(i).doubleValue() * uncertainty.get(i).doubleValue())
								/ Sj2);
				((DoubleTimeObject) onedata).data_value = value;
			}
			// 计算结果有负值时用固定比例重算
			boolean negativeNo = true;
			for (int i = 0; i < estimateValue.size(); i++) {
				Object onedata = resultValue.get(i);
				double datavalue = 0.0;
				datavalue = ((DoubleTimeObject) onedata).data_value;
				if (datavalue < 0.0d) {
					negativeNo = false;
					break;
				}
			}
			if (!negativeNo) {
				// 固定比例
				SolveByRatio(estimateValue, energy, resultValue);
			}
		}

		// 检查结果总和，与总量不符时按差值平均分摊
		double resultTotal = 0.0d;
		// Floating-point rounding can leave the sum slightly off from energy.
		for (int i = 0; i < estimateValue.size(); i++) {
			Object onedata = resultValue.get(i);
			double datavalue = 0.0;
			datavalue = ((DoubleTimeObject) onedata).data_value;
			resultTotal += datavalue;
		}
		double chazhi = Math.abs(resultTotal - energy);
		// If the sum still misses energy by more than 1e-6, the mean of the residual is added to
		// every entry.
		if (chazhi > 0.000001d) {
			double shareValue = (energy - resultTotal) / estimateValue.size();
			for (int i = 0; i < estimateValue.size(); i++) {
				Object onedata = resultValue.get(i);
				((DoubleTimeObject) onedata).data_value += shareValue;
			}
		}
	}

	/**
	 * 
	 * @param estimateValue
	 *            [I][double] 估计值
	 * @param energy
	 *            [I][double] 用能总和
	 * @param resultValue
	 *            [U][List] 按估计值比例分摊的结果
	 */
	public void SolveByRatio(List<Double> estimateValue, double energy, @SuppressWarnings("rawtypes") List resultValue) {
		// The repeated check gives direct callers the even split for null or zero-sum estimates as
		// well.
		if (DataError(estimateValue, energy, resultValue)) {
			return;
		}

		double totalEstimateValue = 0.0d;
		for (int i = 0; i < estimateValue.size(); i++) {
			totalEstimateValue += (double) estimateValue.get(i).doubleValue();
		}
		for (int i = 0; i < estimateValue.size(); i++) {
			// Proportional share: estimates 1 and 3 with energy 8 give 2 and 6.
			double value = energy * (double) estimateValue.get(i).doubleValue() / totalEstimateValue;
			Object onedata = resultValue.get(i);
			((DoubleTimeObject) onedata).data_value = value;
		}
	}
}
