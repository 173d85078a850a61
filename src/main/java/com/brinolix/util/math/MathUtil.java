/*
 * Evaluates functions and comparison operators given by name as strings. The arrays fun0p, fun1p,
 * fun2p and cmp list the accepted names by argument count, diy_funname checks a name against one
 * of them, and the matching *_value method computes the result, partly by looking up
 * java.lang.Math methods through reflection. One shared instance is reached through Instance().
 */
package com.brinolix.util.math;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MathUtil {

	private static MathUtil instance = new MathUtil();

	public static MathUtil Instance() {
		return instance;
	}

	private MathUtil() {
	}

	public String[] fun0p = { "year", "month", "day", "hour", "minute", "second", "dayofweek", "dayofyear",
			"totalsecond" };
	public String[] fun1p = { "abs", "acos", "asin", "atan", "ceil", "cos", "cosh", "exp", "floor", "log", "log10",
			"sin", "sinh", "sqrt", "tan", "tanh" };
	public String[] fun2p = { "atan2", "fmod", "pow", "max", "min" };
	public String[] cmp = { ">", ">=", "<", "<=", "==", "!=" };

	/**
	 * Exact, case-sensitive linear search; a name not listed gives false.
	 */
	public boolean diy_funname(String[] funs, String name) {
		for (int i = 0; i < funs.length; i++)
			if (funs[i].equals(name))
				return true;
		return false;
	}

	/**
	 * Only "max" and "min" are handled, by a running extreme seeded with the first element; an
	 * empty list or any other name returns 0.0, and elements are unboxed, so none may be null.
	 * Example: [3.0, 7.5, 1.0] gives 7.5 for max and 1.0 for min.
	 */
	public double funnp_value(String fun_name, List<Double> children) {
		double result = 0.0d;
		if (fun_name.equals("max")) {
			boolean find = false;
			for (Double child : children) {
				if (!find) {
					find = true;
					result = child;
				} else {
					if (result < child) {
						result = child;
					}
				}
			}
		} else if (fun_name.equals("min")) {
			boolean find = false;
			for (Double child : children) {
				if (!find) {
					find = true;
					result = child;
				} else {
					if (result > child) {
						result = child;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Date parts come from a Calendar in the default time zone set to the current moment, so
	 * results change between calls.
	 */
	public double fun0p_value(String fun_name) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (fun_name.equals("year"))
			return calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1 that makes January 1.
		if (fun_name.equals("month"))
			return calendar.get(Calendar.MONTH) + 1;
		if (fun_name.equals("day"))
			return calendar.get(Calendar.DAY_OF_MONTH);
		if (fun_name.equals("hour"))
			return calendar.get(Calendar.HOUR_OF_DAY);
		if (fun_name.equals("minute"))
			return calendar.get(Calendar.MINUTE);
		if (fun_name.equals("second"))
			return calendar.get(Calendar.SECOND);
		if (fun_name.equals("dayofweek"))
			return calendar.get(Calendar.DAY_OF_WEEK);
		if (fun_name.equals("dayofyear"))
			return calendar.get(Calendar.DAY_OF_YEAR);
		// Epoch milliseconds are divided as longs, so the fraction is truncated: 1500 ms gives 1.
		if (fun_name.equals("totalsecond")) {
			return date.getTime() / 1000;
		}
		// Other names are taken as no-argument static methods of Math; if the lookup or call
		// fails, the stack trace is printed and 0.0 is returned.
		double result = 0.0d;
		Class<?> mathClass = Math.class;
		try {
			Method method = mathClass.getMethod(fun_name);
			result = (Double) method.invoke(mathClass);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public double fun1p_value(String fun_name, double value1) {
		double result = 0.0d;
		Class<?> mathClass = Math.class;
		try {
			// Finds the Math overload taking one primitive double, so "sqrt" resolves to
			// Math.sqrt(double); on failure 0.0 is returned after printing the trace.
			Method method = mathClass.getMethod(fun_name, Double.TYPE);
			result = (Double) method.invoke(mathClass, value1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public double fun2p_value(String fun_name, double value1, double value2) {
		// Math has no fmod: it is the remainder operator, which keeps the sign of value1.
		if (fun_name.equals("fmod"))
			return value1 % value2;
		double result = 0.0d;
		Class<?> mathClass = Math.class;
		try {
			// Matches Math methods taking two doubles, such as pow or atan2; any error leaves the
			// result at 0.0.
			Method method = mathClass.getMethod(fun_name, new Class[] { double.class, double.class });
			result = (Double) method.invoke(mathClass, new Object[] { value1, value2 });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unknown operators yield false; with NaN as either operand every operator but "!=" is false,
	 * as Java's double comparison defines.
	 */
	public boolean cmp_value(String cmp_name, double value1, double value2) {
		if (cmp_name.equals(">"))
			return value1 > value2;
		if (cmp_name.equals(">="))
			return value1 >= value2;
		if (cmp_name.equals("<"))
			return value1 < value2;
		if (cmp_name.equals("<="))
			return value1 <= value2;
		if (cmp_name.equals("=="))
			return value1 == value2;
		if (cmp_name.equals("!="))
			return value1 != value2;
		return false;
	}
}
