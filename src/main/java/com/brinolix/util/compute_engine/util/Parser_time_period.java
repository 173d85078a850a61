/*
 * Converts between collection-cycle labels ("1min", "5min", "10min", "15min", "1h", "1d") and
 * their lengths in milliseconds, and lists the cycles that can be built from a given one. Each
 * method throws an Exception for a label or value outside its fixed set.
 */
package com.brinolix.util.compute_engine.util;

import java.util.ArrayList;
import java.util.List;

public class Parser_time_period {

	/**
	 * The arithmetic is done in int; the largest value, "1d" = 24*60*60*1000 = 86,400,000, fits
	 * without overflow.
	 */
	public static long collect_cycle2Milliseconds(String collect_cycle) throws Exception
	{
		if (collect_cycle.equals("1min") )
		{
			return (1 * 60 * 1000);
		}
		else if(collect_cycle.equals("5min"))
		{
			return (5*60*1000);
		}
		else if (collect_cycle.equals("10min"))
        {
            return (10*60*1000);
        }
		else if (collect_cycle.equals("15min"))
        {
            return (15*60*1000);
        }
		else if (collect_cycle.equals("1h"))
        {
            return (60*60*1000);
        }
		else if (collect_cycle.equals("1d"))
        {
            return (24*60*60*1000);
        }
		else
		{
			throw new Exception("collect_cycle error:" +collect_cycle);
		}
	}
	
	/**
	 * The exact inverse of collect_cycle2Milliseconds: for example 900,000 gives "15min", and any
	 * value not in the table throws.
	 */
	public static String milliseconds2collect_cycle(long milliseconds) throws Exception
	{
		if (milliseconds == (1 * 60 * 1000) )
		{
			return  "1min";
		}
		else if(milliseconds == (5*60*1000))
		{
			return "5min";
		}
		else if (milliseconds == (10*60*1000))
        {
            return "10min";
        }
		else if (milliseconds == (15*60*1000))
        {
            return "15min";
        }
		else if (milliseconds == (60*60*1000))
        {
            return "1h";
        }
		else if (milliseconds ==(24*60*60*1000))
        {
            return "1d";
        }
		else
		{
			throw new Exception("milliseconds error:" +milliseconds);
		}
	}
	
			//collect_cycle:采集周期
			//biggest:最大周期
			public static List<String> getBigger(String biggest, String collect_cycle) throws Exception
			{
				List<String> bigger_collect_cycle = new ArrayList<String>();
				if(collect_cycle.equals("1min"))
				{
					bigger_collect_cycle.add("5min");
					bigger_collect_cycle.add("15min");
					bigger_collect_cycle.add("1h");
					bigger_collect_cycle.add("1d");
				}
				else if(collect_cycle.equals("5min"))
				{
					bigger_collect_cycle.add("15min");
					bigger_collect_cycle.add("1h");
					bigger_collect_cycle.add("1d");
				}
				else if(collect_cycle.equals("10min"))
				{
					bigger_collect_cycle.add("1h");
					bigger_collect_cycle.add("1d");
				}
				else if(collect_cycle.equals("15min"))
				{
					bigger_collect_cycle.add("1h");
					bigger_collect_cycle.add("1d");
				}
				else if(collect_cycle.equals("1h"))
				{
					bigger_collect_cycle.add("1d");
				}
				else if(collect_cycle.equals("1d"))
				{
					// 日周期没有更大的日内周期
				}
				else
				{
					throw new Exception("collect_cycle error:"+collect_cycle);
				}
				
				// Only "1m" and "1y" add labels after the sub-day cycles; any other biggest value
				// adds nothing.
				if(biggest.equals("1m"))
				{
					bigger_collect_cycle.add("1m");
				}
				else if(biggest.equals("1y"))
				{
					bigger_collect_cycle.add("1m");
					bigger_collect_cycle.add("1y");
				}
				
				
				return bigger_collect_cycle;
			}
}
