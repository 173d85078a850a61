/*
 * Points compute_engine.conf at a temporary config.xml whose job_thread_count is a word, then
 * reads a ConstantCE static so initialization fails with a wrapped NumberFormatException; this
 * needs ConstantCE uninitialized in the JVM.
 */
package com.brinolix.util.compute_engine.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConstantCETest {

	@Test
	public void a_bad_setting_stops_the_program() throws Exception {
		File dir = Files.createTempDirectory("ce_conf").toFile();
		Files.writeString(new File(dir, "config.xml").toPath(), "<root><database_name>db_test</database_name><job_thread_count>four</job_thread_count></root>");
		System.setProperty("compute_engine.conf", dir.getAbsolutePath());
		try {
			System.out.println(ConstantCE.zk_root);
			throw new AssertionError("no error");
		} catch (ExceptionInInitializerError e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
	}
}
