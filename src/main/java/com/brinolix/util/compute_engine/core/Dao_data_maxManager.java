/*
 * Keeps a name-keyed registry of IDao_data_max implementations, collected first from annotated
 * classes in the dao_data_max extension package and then from jar files in a dao_data_max
 * directory. Initialize has to run before Get returns anything; it records the agent and database
 * name that add passes to each DAO's own Initialize before storing it. A jar class whose GetName
 * matches an earlier one overwrites it.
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

public class Dao_data_maxManager {

	private IZillionAgent agent;
	private String database_name;

	/**
	 * Eager singleton; Instance always returns this object.
	 */
	private static Dao_data_maxManager instance = new Dao_data_maxManager();

	public static Dao_data_maxManager Instance() {
		return instance;
	}

	private Dao_data_maxManager() {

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

			Reflections reflections = new Reflections("com.brinolix.extend.dao_data_max");
			// 获取包下所有注解了AnnotationDescription这个注解的类
			Set<Class<?>> annotated = reflections.getTypesAnnotatedWith(AnnotationDescription.class);

			Iterator<Class<?>> classIter = annotated.iterator();
			while (classIter.hasNext()) {
				Class<?> clazz = classIter.next();
				// getInterfaces lists only directly declared interfaces, so IDao_data_max
				// inherited from a superclass or an extended interface does not qualify.
				Class<?>[] interfaces = clazz.getInterfaces();
				boolean flag = false;
				for (int ii = 0; ii < interfaces.length; ii++) {
					Class<?> inter = interfaces[ii];
					if (inter.getName().equals("com.brinolix.util.compute_engine.core.IDao_data_max")) {
						flag = true;
					}
				}

				if (flag) {
					// Needs a public no-argument constructor; a class that fails is reported and the
					// scan goes on with the next one.
					try {
						IDao_data_max function = (IDao_data_max) clazz.newInstance();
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
			String dirPath = Constant.GetPath() + "/dao_data_max/";
			File dir = new File(dirPath);
			String[] files = new String[0];
			// Falls back to ../lib/dao_data_max when the primary directory is absent; with neither
			// present the loop bodies never run.
			if(!dir.exists())
			{//如果没有dao_data_max则读取lib文件夹
  			  dirPath = Constant.GetPath() + "/../lib/dao_data_max/";
  			  dir = new File(dirPath);
  			if(dir.exists())
  			{
  			  files = dir.list();
  			}
			}else
			{
			  files = dir.list();
			}


			// All directory entries share one URLClassLoader, so a class in one jar can resolve
			// classes from the others.
			URL[] urls = new URL[files.length];
			for (int i = 0; i < files.length; i++) {
				String path = "file:" + dirPath + files[i];
				urls[i] = new URL(path);
			}

			URLClassLoader loader = new URLClassLoader(urls);

			for (int i = 0; i < files.length; i++) {
				File file = new File(dirPath + files[i]);
				// Only regular files are opened as jars; a failure to open one ends the whole scan
				// in the outer catch.
				if (file.isFile()) {
					JarFile jar = new JarFile(file);

					Enumeration<JarEntry> entries = jar.entries();

					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						if (entry.getName().endsWith(".class")) {
							String name = entry.getName();
							// Example: org/x/Max.class loses the six characters of .class and its
							// slashes become dots, giving org.x.Max for loadClass.
							name = name.substring(0, name.length() - 6);
							name = name.replaceAll("/", ".");

							// Loads every class in the jar, not only matching ones.
							// A class that fails to load or to instantiate is reported and the other
							// entries still load.
							try {
								Class<?> clazz = loader.loadClass(name);
								Class<?>[] interfaces = clazz.getInterfaces();
								boolean flag = false;
								for (int ii = 0; ii < interfaces.length; ii++) {
									Class<?> inter = interfaces[ii];
									if (inter.getName().equals("com.brinolix.util.compute_engine.core.IDao_data_max")) {
										flag = true;
									}
								}

								if (flag) {
									IDao_data_max function = (IDao_data_max) clazz.newInstance();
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
	 * Filled only by add; a duplicate GetName overwrites the earlier DAO.
	 */
	Map<String, IDao_data_max> daoMap = new HashMap<String, IDao_data_max>();

	private void add(IDao_data_max function) {
		function.Initialize(agent, database_name);
		daoMap.put(function.GetName(), function);
	}

	public IDao_data_max Get(String dao_type) {
		// Null if nothing was registered under dao_type.
		return daoMap.get(dao_type);
	}

}
