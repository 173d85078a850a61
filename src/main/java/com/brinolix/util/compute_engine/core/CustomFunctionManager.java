/*
 * Singleton registry of ICustomFunction implementations, filled once when the class is first used.
 * It scans one package for classes annotated with AnnotationDescription, then loads classes from
 * jar files in a custom folder. Each class that directly implements ICustomFunction is
 * instantiated and registered under its GetName(). A later registration with the same name
 * replaces an earlier one, so jar classes win over scanned ones. Compute resolves each parameter
 * as a number literal or as a variable from dataMap and calls the named function.
 */
package com.brinolix.util.compute_engine.core;

import com.brinolix.util.compute_engine.util.Constant;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.reflections.Reflections;

/**
 * 自定义计算管理类
 * 
 */
public class CustomFunctionManager {
	/**
	 * Created eagerly at class initialization, so both loaders have run before Instance returns.
	 */
	private static CustomFunctionManager instance = new CustomFunctionManager();
	
	public static CustomFunctionManager Instance(){
		return instance;
	}
	
	private CustomFunctionManager(){
		LoadClassByReflections();
		LoadClassByJar();
	}
	
	/**
	 * 注册计算函数（通过注解）
	 */
	@SuppressWarnings("unchecked")
	private void LoadClassByReflections(){
		try{
			Reflections reflections = new Reflections("com.brinolix.extend.customfunction");
			
			Set<Class<?>> annotated = reflections.getTypesAnnotatedWith(AnnotationDescription.class);
			
			Iterator<Class<?>> classIter = annotated.iterator();
			while(classIter.hasNext()){
				Class<?> clazz = classIter.next();
				
				// getInterfaces lists only directly declared interfaces, so a class getting
				// ICustomFunction through a superclass or a subinterface is not registered.
				Class<?>[] interfaces = clazz.getInterfaces();
				
				boolean flag = false;
				for(int ii=0; ii<interfaces.length; ii++){
					Class<?> inter = interfaces[ii];
					if(inter.getName().equals("com.brinolix.util.compute_engine.core.ICustomFunction")){
						flag = true;
					}
				}
				
				if(flag) {
					// A class that fails to instantiate is reported and the scan goes on.
					try{
						// newInstance needs an accessible no-argument constructor.
						add((ICustomFunction) clazz.newInstance());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册计算函数（通过jar文件）
	 */
	private void LoadClassByJar(){
		try{
			// Uses GetPath()/custom/ if it exists, otherwise GetPath()/../lib/custom/; if neither
			// exists, files stays empty and no jar is loaded.
			String dirPath = Constant.GetPath() + "/custom/";
			File dir = new File(dirPath);
			String[] files = new String[] {};
			if(!dir.exists()){
				dirPath = Constant.GetPath() + "/../lib/custom/";
				
				dir = new File(dirPath);
				if(dir.exists()){
					files = dir.list();
				}
			}else{
				files = dir.list();
			}
			
			// Every listed entry goes on the loader's path, but only regular files are opened as
			// jars below.
			URL[] urls = new URL[files.length];
			for(int i=0; i<files.length; i++){
				urls[i] = new URL("file:" + dirPath + files[i]);
			}
			URLClassLoader loader = new URLClassLoader(urls);
			
			for(int i=0; i<files.length; i++){
				File file = new File(dirPath + files[i]);
				if(!file.isFile()){
					continue;
				}
				
				// A regular file that is not a jar makes this throw, and the outer catch then ends
				// loading for all remaining files.
				JarFile jar = new JarFile(file);
				Enumeration<JarEntry> entries = jar.entries();
				while(entries.hasMoreElements()){
					JarEntry entry = entries.nextElement();
					if(entry.getName().endsWith(".class")){
						String name = entry.getName();
						// Strips the 6-character ".class" suffix and turns the path into a class
						// name, e.g. "a/b/Fn.class" becomes "a.b.Fn".
						name = name.substring(0, name.length() - 6);
						name = name.replaceAll("/", ".");
						
						// A class that fails to load or to instantiate is reported and the other entries
						// still load.
						try{
							Class<?> clazz = loader.loadClass(name);
						
							Class<?>[] interfaces = clazz.getInterfaces();
						
							boolean flag = false;
							for(int ii=0; ii<interfaces.length; ii++){
								Class<?> inter = interfaces[ii];
								if(inter.getName().equals("com.brinolix.util.compute_engine.core.ICustomFunction")){
									flag = true;
								}
							}
						
							if(flag) {
								add((ICustomFunction) clazz.newInstance());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				jar.close();
			}
			
			loader.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	Map<String, ICustomFunction> functionMap = new HashMap<String, ICustomFunction>();
	
	private void add(ICustomFunction function){
		functionMap.put(function.GetName(), function);
	}
	
	/**
	 * Returns null for an unregistered name.
	 */
	public ICustomFunction Get(String name){
		return functionMap.get(name);
	}
	
	/**
	 * 计算
	 * @param custom_function_name
	 * @param custom_paramsMap
	 * @param dataMap
	 * @return
	 * @throws Exception
	 */
	public double Compute(String custom_function_name, Map<String, String> custom_paramsMap, Map<String, Double> dataMap)throws Exception{
		// A value that parses as a double is a constant, e.g. "1.5"; any other value is a variable
		// name read from dataMap, giving null when absent.
		Map<String, Double> inputMap = new HashMap<>();
		for(String custom_param : custom_paramsMap.keySet()){
			String var_original = custom_paramsMap.get(custom_param);
			
			try{
				double const_value = Double.parseDouble(var_original);
				inputMap.put(custom_param, const_value);
			}catch(NumberFormatException e){
				inputMap.put(custom_param, dataMap.get(var_original));
			}
		}
		
		// An unregistered name gives null here, so the call below throws NullPointerException.
		ICustomFunction function = Get(custom_function_name);
		
		return function.Compute(inputMap);
	}
}
