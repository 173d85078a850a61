/*
 * Collects IDao_data implementations into a name-keyed registry, first from annotated classes in
 * an extension package and then from jar files in a dao_data directory. Initialize must run first:
 * it stores the agent and database name that add hands to each DAO before registering it. The jar
 * scan runs after the package scan, so a jar class reporting the same name replaces the earlier
 * entry.
 */
package com.brinolix.util.compute_engine.core;

import com.brinolix.util.compute_engine.util.Constant;
import com.zillion.database.agent.IZillionAgent;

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

public class Dao_dataManager {

	private IZillionAgent agent;
	private String database_name;

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static Dao_dataManager instance = new Dao_dataManager();

	public static Dao_dataManager Instance() {
		return instance;
	}

	private Dao_dataManager() {

	}

	public void Initialize(IZillionAgent agent, String database_name) {
		this.agent = agent;
		this.database_name = database_name;
		LoadClassByReflections();
		LoadClassByJar();
	}

	private void LoadClassByReflections() {
		try {
			// 根据包路径获取包下面所有被注解了的类

			Reflections reflections = new Reflections("com.brinolix.extend.dao_data");
			// 获取包下所有注解了AnnotationDescription这个注解的类
			Set<Class<?>> annotated = reflections.getTypesAnnotatedWith(AnnotationDescription.class);

			Iterator<Class<?>> classIter = annotated.iterator();
			while (classIter.hasNext()) {
				Class<?> clazz = classIter.next();
				// Only interfaces declared directly on the class are checked, so a class that gets
				// IDao_data through a superclass or a sub-interface is not registered.
				Class<?>[] interfaces = clazz.getInterfaces();
				boolean flag = false;
				for (int ii = 0; ii < interfaces.length; ii++) {
					Class<?> inter = interfaces[ii];
					if (inter.getName().equals("com.brinolix.util.compute_engine.core.IDao_data")) {
						flag = true;
					}
				}

				if (flag) {
					// Needs a public no-argument constructor; a class that fails is reported and the
					// scan goes on with the next one.
					try {
						IDao_data function = (IDao_data) clazz.newInstance();
						add(function);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("resource")
	private void LoadClassByJar() {
		try {
			String dirPath = Constant.GetPath() + "/dao_data/";
			File dir = new File(dirPath);
			String[] files = new String[0];
			// Looks for dao_data under Constant.GetPath() first and falls back to ../lib/dao_data;
			// when neither exists files stays empty and nothing is loaded.
			if(!dir.exists())
			{//如果没有dao_data则读取lib
			  dirPath = Constant.GetPath() + "/../lib/dao_data/";
			  dir = new File(dirPath);
			  if(dir.exists())
			  {
			   files = dir.list();
			  }
			}else
			{
			  files = dir.list();
			}


			// Every directory entry becomes a class path URL, jar or not, and all share one
			// loader, so a class in one jar can resolve classes from another.
			URL[] urls = new URL[files.length];
			for (int i = 0; i < files.length; i++) {
				String path = "file:" + dirPath + files[i];
				urls[i] = new URL(path);
			}

			URLClassLoader loader = new URLClassLoader(urls);

			for (int i = 0; i < files.length; i++) {
				File file = new File(dirPath + files[i]);
				// Subdirectories are skipped; an exception while opening a file as a jar leaves
				// through the outer catch, so files after it in the list are not read.
				if (file.isFile()) {
					JarFile jar = new JarFile(file);

					Enumeration<JarEntry> entries = jar.entries();

					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						if (entry.getName().endsWith(".class")) {
							String name = entry.getName();
							// Turns an entry path into a binary class name: com/a/Foo.class drops
							// its six-character suffix to com/a/Foo, then becomes com.a.Foo.
							name = name.substring(0, name.length() - 6);
							name = name.replaceAll("/", ".");

							// Every entry ending in .class is loaded, including ones that do not
							// implement IDao_data.
							// A class that fails to load or to instantiate is reported and the other
							// entries still load.
							try {
								Class<?> clazz = loader.loadClass(name);
								Class<?>[] interfaces = clazz.getInterfaces();
								boolean flag = false;
								for (int ii = 0; ii < interfaces.length; ii++) {
									Class<?> inter = interfaces[ii];
									if (inter.getName().equals("com.brinolix.util.compute_engine.core.IDao_data")) {
										flag = true;
									}
								}

								if (flag) {
									IDao_data function = (IDao_data) clazz.newInstance();
									add(function);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					jar.close();
				}
			}

			loader.close();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Keyed by GetName; put replaces any DAO already registered under that name.
	 */
	Map<String, IDao_data> daoMap = new HashMap<String, IDao_data>();

	private void add(IDao_data function) {
		function.Initialize(agent, database_name);
		daoMap.put(function.GetName(), function);
	}

	public IDao_data Get(String dao_type) {
		// Returns null when no DAO is registered under dao_type.
		return daoMap.get(dao_type);
	}

}
