/*
 * Holds the compute engine's settings as public static fields with built-in defaults, which the
 * static block overwrites once, during class initialization, from config.xml in the directory
 * returned by Constant.GetPath(). Single settings take the first matching element under /root,
 * while repeated elements fill the lists and maps. After the file is read, the zk_ path strings
 * are built from compute_engine and zone, so they reflect the loaded values rather than any later
 * assignment. SleepBetweenDeleteAndInsert() pauses the calling thread for the configured number of
 * milliseconds.
 */
package com.brinolix.util.compute_engine.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ConstantCE {

	/**
	 * Neither period is read from config.xml, so they keep these values unless other code assigns
	 * them.
	 */
	public static String Stat_time_period_fjd_near="1d";
	public static String Stat_time_period_fjd_rate="1d";

	public static String Server_name;

	public static String compute_engine;

	public static String zone;
	public static String database_name;

	public static boolean time_period_seperate=false;

	public static boolean time_period_seperate_save_two=false;

	public static boolean servicedata_use_survey=false;

	public static int thread_count=1;

	public static boolean job_split=false;
	public static int job_thread_count=1;

	public static int job_batch_count=1;

	public static String config_mode="default";
	/**
	 * Filled with object_sign and instance_name joined by an underscore: object_sign A with
	 * instance_name i1 gives A_i1. Duplicates are kept.
	 */
	public static List<String> config_instanceList=new ArrayList<String>();

	/**
	 * Used as sets: every loaded funcid maps to true, and a repeated funcid collapses into one
	 * entry.
	 */
	public static Map<Long,Boolean> funcid_IncludesMap=new HashMap<Long,Boolean>();
	public static Map<Long,Boolean> funcid_ExcludesMap=new HashMap<Long,Boolean>();

	public static boolean use_original_funcidMap=false;
	/**
	 * Keyed by survey_funcid, with original_funcid as the value; a repeated survey_funcid keeps
	 * the last item's value.
	 */
	public static Map<Long, Long> original_funcidMap=new HashMap<Long, Long>();

	/**
	 * A funcid appears in each of these three maps only if its OriginalDataFilter element carries
	 * the matching attribute, so a lookup can return null.
	 */
	public static Map<Long, Double> OriginalDataFilterMaxMap=new HashMap<Long, Double>();
	public static Map<Long, Double> OriginalDataFilterMinMap=new HashMap<Long, Double>();
	public static Map<Long, List<Double>> OriginalDataFilterValuesMap=new HashMap<Long, List<Double>>();

	/**
	 * Unlike most flags here, these default to true, so config.xml must hold text other than true
	 * to turn them off.
	 */
	public static boolean stat_inst_use_ori=true;

	public static boolean Inst_fjd_interpolate=true;

	public static boolean Stat_enable=false;

	public static int interval_seconds_stat_inststat=3600;
	/**
	 * Default 6*3600 = 21600, six times the inststat default of 3600.
	 */
	public static int interval_seconds_stat_consumption=6*3600;

	public static double PowerLimit=10000.0;
	public static boolean expression_negative_to_0=false;

	public static boolean high_density_enable=false;
	/**
	 * Default 14*24*2 = 672.
	 */
	public static int SplitMaxSize=14*24*2;

	/**
	 * Default 7*60*24 = 10080; config.xml may override it by day, hour or minute, as the loader
	 * shows.
	 */
	public static int fjd_0_MaxMinute=7*60*24;
	public static int fjd_0_LagDay=30;
	public static boolean fjd_0_repair_servicedata_enable=true;
	public static boolean fjd_0_loss_rate_enable=true;


	public static boolean fjd_1_enable=false;
	/**
	 * Declared long and parsed with Long.parseLong; default 8*60*60 = 28800.
	 */
	public static long fjd_1_compute_min_span_second=8*60*60;
	public static int interval_seconds_fjd_1=60*60;
	public static int fjd_1_lag_cycle_count=2;
	public static int fjd_1_span_min_data_count=13;
	public static int fjd_1_span_max_between_interval_count=4;
	public static int fjd_1_stay_min_count=96;
	public static int fjd_1_max_analyse_before_day=30;
	public static int fjd_1_max_analyse_after_interval_count=8;
	public static double fjd_1_monotony_sub=-2;

	public static boolean use_logger=false;
	public static List<String> loggerList=new ArrayList<String>();

	/**
	 * Milliseconds passed to Thread.sleep by the method of the same name; zero or less disables
	 * the pause.
	 */
	public static int SleepBetweenDeleteAndInsert=0;

	public static boolean original_delay_enable=false;
	public static int original_delay_period_minute=15;
	public static int original_delay_goodperiodcount=2;
	public static int original_delay_delayperiodcount=8;
	public static int original_delay_thread_count=1;

	/**
	 * None of the zk_ strings is read from config.xml; the static block derives all ten from
	 * compute_engine and zone.
	 */
	public static String zk_root;
	public static String zk_initbegin;
	public static String zk_initend;

	public static String zk_instance;
	public static String zk_status;
	public static String zk_status_request;
	public static String zk_status_current;

	public static String zk_lock;

	public static String zk_compute_interval;
	public static String zk_compute_time_last;

	static{

		// One try covers the whole load; the first bad value (a non-numeric count, a missing
		// attribute) fails the class's initialization.
		try{

			// Without this file nothing is read and every field keeps its default, but the path
			// strings are still built below.
			File xmlFile=new File(Constant.GetPath()+"/config.xml");
			if(xmlFile.exists())
			{
				SAXReader saxReader = new SAXReader();
				Document document = saxReader.read(xmlFile);

				// For single settings only the first matching node is used; later elements with
				// the same path are ignored.
				Iterator iter=document.selectNodes("/root/Server").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					Server_name=element.attribute("name").getValue();
				}
				iter=document.selectNodes("/root/compute_engine").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					// The leading slash is added here, so the element holds the bare name: text ce
					// becomes /ce, which starts every zk_ path.
					compute_engine="/"+element.getText();
				}
				iter=document.selectNodes("/root/zone").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					zone=element.getText();
				}
				iter=document.selectNodes("/root/database_name").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					database_name=element.getText();
				}

				iter=document.selectNodes("/root/time_period_seperate").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					// Boolean settings are true only when the text equals true, ignoring case. Any
					// other text, such as yes or 1, sets false, and an absent element keeps the
					// default.
					time_period_seperate=element.getText().equalsIgnoreCase("true");
				}
				iter=document.selectNodes("/root/time_period_seperate_save_two").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					time_period_seperate_save_two=element.getText().equalsIgnoreCase("true");
				}
				iter=document.selectNodes("/root/servicedata_use_survey").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					servicedata_use_survey=element.getText().equalsIgnoreCase("true");
				}

				iter=document.selectNodes("/root/thread_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					// getText returns the raw element text, so whitespace around a number makes
					// Integer.parseInt throw, and the catch below then fails class initialization.
					thread_count=Integer.parseInt(element.getText());
				}

				iter=document.selectNodes("/root/job_split").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					job_split=element.getText().equalsIgnoreCase("true");
				}
				iter=document.selectNodes("/root/job_thread_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					job_thread_count=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/job_batch_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					job_batch_count=Integer.parseInt(element.getText());
				}

				iter=document.selectNodes("/root/config_mode").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					config_mode=element.getText();
				}
				// Every config_instance element is added in document order, and both attributes
				// must be present on each one.
				iter=document.selectNodes("/root/config_instanceList/config_instance").iterator();
				while(iter.hasNext()){
					Element element=(Element) iter.next();
					String object_sign=element.attribute("object_sign").getValue();
					String instance_name=element.attribute("instance_name").getValue();
					config_instanceList.add(object_sign+"_"+instance_name);
				}

				iter=document.selectNodes("/root/funcid_Includes/Entity").iterator();
				while(iter.hasNext()){
					Element element=(Element) iter.next();
					// Entity text must be a plain long; the Boolean value carries nothing beyond
					// membership.
					funcid_IncludesMap.put(Long.parseLong(element.getText()),true);
				}
				iter=document.selectNodes("/root/funcid_Excludes/Entity").iterator();
				while(iter.hasNext()){
					Element element=(Element) iter.next();
					funcid_ExcludesMap.put(Long.parseLong(element.getText()),true);
				}

				iter=document.selectNodes("/root/use_original_funcidMap").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					use_original_funcidMap=element.getText().equalsIgnoreCase("true");
				}

				iter=document.selectNodes("/root/original_funcidMap/item").iterator();
				while(iter.hasNext()){
					Element element=(Element) iter.next();
					String survey_funcid=element.attribute("survey_funcid").getValue();
					String original_funcid=element.attribute("original_funcid").getValue();
					original_funcidMap.put(Long.parseLong(survey_funcid), Long.parseLong(original_funcid));
				}

				iter=document.selectNodes("/root/OriginalDataFilterList/OriginalDataFilter").iterator();
				while(iter.hasNext()){
					Element element=(Element) iter.next();

					// funcid is required; max, min and bad_values are each optional and checked
					// for null before use.
					long funcid=Long.parseLong(element.attribute("funcid").getText());
					if(element.attribute("max")!=null){
						double max=Double.parseDouble(element.attribute("max").getText());
						OriginalDataFilterMaxMap.put(funcid, max);
					}
					if(element.attribute("min")!=null){
						double min=Double.parseDouble(element.attribute("min").getText());
						OriginalDataFilterMinMap.put(funcid, min);
					}
					if(element.attribute("bad_values")!=null){
						String bad_str=element.attribute("bad_values").getText();
						// Takes a comma-separated list: 1,2.5 gives [1.0, 2.5]. Double.parseDouble
						// trims spaces, so 1, 2.5 also parses. An empty entry such as 1,,2, or an
						// empty attribute, throws, while split drops trailing commas.
						String[] splits=bad_str.split(",");
						List<Double> bad_values=new ArrayList<Double>();
						for(String split:splits){
							bad_values.add(Double.parseDouble(split));
						}
						// A repeated funcid replaces its earlier list, and max and min likewise
						// keep the last value.
						OriginalDataFilterValuesMap.put(funcid, bad_values);
					}

				}

				iter=document.selectNodes("/root/stat_inst_use_ori").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					stat_inst_use_ori=element.getText().equalsIgnoreCase("true");
				}

				iter=document.selectNodes("/root/Inst_fjd_interpolate").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					Inst_fjd_interpolate=element.getText().equalsIgnoreCase("true");
				}

				iter=document.selectNodes("/root/Stat_enable").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					Stat_enable=element.getText().equalsIgnoreCase("true");
				}


				iter=document.selectNodes("/root/interval_seconds_stat_inststat").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					interval_seconds_stat_inststat=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/interval_seconds_stat_consumption").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					interval_seconds_stat_consumption=Integer.parseInt(element.getText());
				}
				
				iter=document.selectNodes("/root/PowerLimit").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					PowerLimit=Double.parseDouble(element.getText());
				}
				iter=document.selectNodes("/root/expression_negative_to_0").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					expression_negative_to_0=element.getText().equalsIgnoreCase("true");
				}

				iter=document.selectNodes("/root/high_density_enable").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					high_density_enable=element.getText().equalsIgnoreCase("true");
				}
				iter=document.selectNodes("/root/SplitMaxSize").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					SplitMaxSize=Integer.parseInt(element.getText());
				}
				// The three fjd_0_Max settings are read in the order day, hour, minute, and each
				// overwrites fjd_0_MaxMinute, so the last one present wins. Day 2 alone gives
				// 2*24*60 = 2880, while day 2 with hour 5 gives 5*60 = 300.
				iter=document.selectNodes("/root/fjd_0_MaxDay").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					int day=Integer.parseInt(element.getText());
					fjd_0_MaxMinute=day*24*60;
				}
				iter=document.selectNodes("/root/fjd_0_MaxHour").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					int hour=Integer.parseInt(element.getText());
					fjd_0_MaxMinute=hour*60;
				}
				iter=document.selectNodes("/root/fjd_0_MaxMinute").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_0_MaxMinute=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_0_LagDay").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_0_LagDay=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_0_repair_servicedata_enable").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_0_repair_servicedata_enable=element.getText().equalsIgnoreCase("true");
				}
				
				iter=document.selectNodes("/root/fjd_0_loss_rate_enable").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_0_loss_rate_enable=element.getText().equalsIgnoreCase("true");
				}

				iter=document.selectNodes("/root/fjd_1_enable").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_enable=element.getText().equalsIgnoreCase("true");
				}
				
				iter=document.selectNodes("/root/fjd_1_compute_min_span_second").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_compute_min_span_second=Long.parseLong(element.getText());
				}

				iter=document.selectNodes("/root/interval_seconds_fjd_1").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					interval_seconds_fjd_1=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_lag_cycle_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_lag_cycle_count=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_span_min_data_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_span_min_data_count=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_span_max_between_interval_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_span_max_between_interval_count=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_stay_min_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_stay_min_count=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_max_analyse_before_day").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_max_analyse_before_day=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_max_analyse_after_interval_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_max_analyse_after_interval_count=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/fjd_1_monotony_sub").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					fjd_1_monotony_sub=Double.parseDouble(element.getText());
				}

				iter=document.selectNodes("/root/use_logger").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					use_logger=element.getText().equalsIgnoreCase("true");
				}
				// Every table element's text is appended in document order, with no check for
				// duplicates.
				iter=document.selectNodes("/root/loggerList/table").iterator();
				while(iter.hasNext()){
					Element element=(Element) iter.next();
					loggerList.add(element.getText());
				}
				iter=document.selectNodes("/root/SleepBetweenDeleteAndInsert").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					SleepBetweenDeleteAndInsert=Integer.parseInt(element.getText());
				}

				iter=document.selectNodes("/root/original_delay_enable").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					original_delay_enable=element.getText().equalsIgnoreCase("true");
				}
				iter=document.selectNodes("/root/original_delay_period_minute").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					original_delay_period_minute=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/original_delay_goodperiodcount").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					original_delay_goodperiodcount=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/original_delay_delayperiodcount").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					original_delay_delayperiodcount=Integer.parseInt(element.getText());
				}
				iter=document.selectNodes("/root/original_delay_thread_count").iterator();
				if(iter.hasNext()){
					Element element=(Element) iter.next();
					original_delay_thread_count=Integer.parseInt(element.getText());
				}

			}

            // Runs whether or not the file existed, after all values are loaded. With
            // compute_engine text ce and zone z1, the root is /ce/z1 and the request path is
            // /ce/z1/status/status_request. Later changes to compute_engine or zone do not update
            // these strings.
            zk_root=compute_engine+"/"+zone;
            zk_initbegin=compute_engine+"/"+zone+"/initbegin";
            zk_initend=compute_engine+"/"+zone+"/initend";
            zk_instance=compute_engine+"/"+zone+"/instance";
            zk_status=compute_engine+"/"+zone+"/status";
            zk_status_request=compute_engine+"/"+zone+"/status/status_request";
            zk_status_current=compute_engine+"/"+zone+"/status/status_current";
            zk_lock=compute_engine+"/"+zone+"/lock";
            zk_compute_interval=compute_engine+"/"+zone+"/compute_interval";
            zk_compute_time_last=compute_engine+"/"+zone+"/compute_time_last";


		}
		catch(Exception e){
			// Wrapping the exception in ExceptionInInitializerError makes the first use of
			// ConstantCE fail, and the JVM then reports NoClassDefFoundError on later uses.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Returns at once when the setting is zero or negative; otherwise it blocks the calling thread
	 * for that many milliseconds.
	 */
	public static void SleepBetweenDeleteAndInsert(){
		if(SleepBetweenDeleteAndInsert>0){
			try {
				Thread.sleep(SleepBetweenDeleteAndInsert);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that the InterruptedException cleared, so callers
				// can still see it; the rest of the sleep is skipped.
				Thread.currentThread().interrupt();
			}
		}
	}

}
